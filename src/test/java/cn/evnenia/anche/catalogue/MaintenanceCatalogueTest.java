/*
 * Robolectric tests of two flows: picking a brand, a series and a style to store a home car in
 * UserSession, and sending the car-not-found form. Each screen is built from the intent the
 * previous one started, so the chain follows the app's own navigation. List contents come from the
 * backend server's tables, and waitForRows idles until the asynchronous load fills each list.
 */
package cn.evnenia.anche.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import cn.evnenia.anche.AppTestCase;
import cn.evnenia.anche.MainActivity;
import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.base.ResultDialog;
import cn.evnenia.anche.home.AddNewCarActivity;
import cn.evnenia.anche.home.CarBrandNewActivity;
import cn.evnenia.anche.home.CarModelNewActivity;
import cn.evnenia.anche.home.CarStylesActivity;

/** The maintenance catalogue (brand, series, style → home car) and the "car not found" form. */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceCatalogueTest extends AppTestCase {

    /**
     * Waits until the list has an adapter with exactly the expected row count; any other count
     * times out after ten seconds.
     */
    static ListView waitForRows(android.app.Activity activity, int listId, final int rows) throws Exception {
        final ListView list = (ListView) activity.findViewById(listId);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    @Test
    public void pickingBrandSeriesAndStyleStoresHomeCarAndReturnsToMain() throws Exception {
        CarBrandNewActivity brands = Robolectric.buildActivity(CarBrandNewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CarBrandNewActivity.class)).setup().get();
        ListView brandList = waitForRows(brands, R.id.car_brand_list, 3);
        // Layout is needed before getChildAt returns rows; child 2 shows a letter header followed
        // by the brand name.
        layout(brands);
        assertEquals(Arrays.asList("D", "大众"), texts(brandList.getChildAt(2)));
        // Position 2 is the same row as the child checked above, so the tap picks that brand.
        tap(brandList, 2);
        Intent next = shadowOf(brands).getNextStartedActivity();
        assertEquals(CarModelNewActivity.class.getName(), next.getComponent().getClassName());

        CarModelNewActivity series = Robolectric.buildActivity(CarModelNewActivity.class, next).setup().get();
        ListView seriesList = waitForRows(series, R.id.car_model_list, 3);
        List<String> shown = Screens.shown(series);
        // Only the span from the brand to the last series is compared, so other text on the screen
        // doesn't matter; the full list is the failure message.
        assertEquals(shown.toString(), Arrays.asList("大众", "上汽大众", "朗逸", "帕萨特", "一汽-大众", "速腾"),
                shown.subList(shown.indexOf("大众"), shown.indexOf("速腾") + 1));
        // Position 0 is the first series, which the styles screen then names in its header.
        tap(seriesList, 0);
        next = shadowOf(series).getNextStartedActivity();
        assertEquals(CarStylesActivity.class.getName(), next.getComponent().getClassName());

        CarStylesActivity styles = Robolectric.buildActivity(CarStylesActivity.class, next).setup().get();
        ListView styleList = waitForRows(styles, R.id.car_styles_view, 2);
        assertTrue(Screens.shown(styles).containsAll(Arrays.asList("大众>朗逸", "2013款 1.6L 自动舒适版", "2013款 1.4TSI 自动豪华版")));
        // Position 1 is the second style, whose name and id 1312 the session must then hold
        // together with the brand and series.
        tap(styleList, 1);
        UserSession session = UserSession.getInstance();
        assertEquals(Arrays.asList("大众", "13", "朗逸", "131", "2013款 1.4TSI 自动豪华版", "1312",
                "http://img.catalogue.example/mtbrand/vw.png"), Arrays.asList(session.getHomeCarBrandName(),
                session.getHomeCarBrandId(), session.getHomeCarModelName(), session.getHomeCarModelId(),
                session.getHomeCarStylesName(), session.getHomeCarStylesId(), session.getHomeCarImage()));
        assertTrue(session.isHomeCarComplete());
        assertTrue(session.isCarBrandBack());
        // Picking a style leads on to MainActivity rather than back to the series screen.
        assertEquals(MainActivity.class.getName(), shadowOf(styles).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void carNotFoundFormChecksInputSendsItAndLeadsBackToMain() throws Exception {
        AddNewCarActivity activity = Robolectric.buildActivity(AddNewCarActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddNewCarActivity.class)).setup().get();
        EditText model = (EditText) activity.findViewById(R.id.car_brand_model);
        EditText phone = (EditText) activity.findViewById(R.id.phone);
        phone.setText("13912345678");
        // Model empty with a valid phone: only the model message appears.
        activity.findViewById(R.id.add_car).performClick();
        assertEquals("请正确输入您的车型", ShadowToast.getTextOfLatestToast());

        // The model text has spaces, '+' and '&' to show it reaches the server unchanged; the
        // seven-digit phone is refused.
        model.setText("哈弗 H6 2014款 1.5T+电机 & C&C");
        phone.setText("1391234");
        activity.findViewById(R.id.add_car).performClick();
        assertEquals("请正确输入您的联系方式", ShadowToast.getTextOfLatestToast());

        phone.setText("13912345678");
        activity.findViewById(R.id.add_car).performClick();
        // The dialog field is polled as the sign that the submit was answered, after which the
        // stored row can be read.
        waitFor(() -> ReflectionHelpers.getField(activity, "resultDialog") != null);
        Map<String, Object> stored = backend.find("notfoundcars", "PhoneNumber", "13912345678");
        assertEquals("哈弗 H6 2014款 1.5T+电机 & C&C", stored.get("Model"));
        ResultDialog dialog = ReflectionHelpers.getField(activity, "resultDialog");
        // Confirming the result dialog leads to MainActivity.
        dialog.getOkButton().performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
