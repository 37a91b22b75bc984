/*
 * Drives the car-quote screens under Robolectric and checks what they show and where they lead.
 * brandList and openModels are the shared entry steps. The first builds CarBrandActivity and waits
 * for its four brands. The second taps a brand and waits for the sliding model panel to fill and
 * settle. Each test then follows one path: from a model to CarDeployActivity in price-inquiry
 * mode, or back to the caller with the choice stored in UserSession otherwise; from the brand info
 * to BrandIntroduceActivity; from a quote style to CarPartDetailActivity; and from the older
 * CarModelActivity to CarStylesActivity.
 */
package cn.evnenia.anche.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.evnenia.anche.AppTestCase;
import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.home.BrandIntroduceActivity;
import cn.evnenia.anche.home.CarBrandActivity;
import cn.evnenia.anche.home.CarDeployActivity;
import cn.evnenia.anche.home.CarModelActivity;
import cn.evnenia.anche.home.CarPartDetailActivity;
import cn.evnenia.anche.home.CarStylesActivity;
import cn.evnenia.anche.server.brandormodel.CarModelItemDto;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** The quote catalogue: brands, model panel, brand introduction, quote, part details, older model list. */
@RunWith(RobolectricTestRunner.class)
public class QuoteCatalogueTest extends AppTestCase {

    /** Opens the brand list and waits until the stand-in's four brands are listed. */
    static ActivityController<CarBrandActivity> brandList() throws Exception {
        // setup() takes the activity through create, start and resume, but the brand list is
        // filled later. waitFor therefore polls until four brands are there, so callers never read
        // an empty adapter.
        final ActivityController<CarBrandActivity> controller = Robolectric.buildActivity(CarBrandActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CarBrandActivity.class)).setup();
        final ListView brands = (ListView) controller.get().findViewById(R.id.car_brand_list);
        waitFor(() -> brands.getAdapter() != null && brands.getAdapter().getCount() == 4);
        return controller;
    }

    /** Taps a brand and waits for its model panel to fill and finish sliding in. */
    static ListView openModels(Activity activity, int brandPosition, final int models) throws Exception {
        tap((ListView) activity.findViewById(R.id.car_brand_list), brandPosition);
        final ListView list = (ListView) activity.findViewById(R.id.car_model_list);
        // The expected count depends on the mode. Brand 0 shows 2 models in price-inquiry mode and
        // 3 in choose mode, so waiting for the exact number also checks the filter.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == models);
        // The panel slides in with an animation. Ending it first puts the panel in its final place
        // before any tap or layout reads it.
        Screens.endAnimation(activity.findViewById(R.id.car_model));
        return list;
    }

    @Test
    public void brandListGroupsByLetterAndOpensQuoteOfShownModel() throws Exception {
        // The price-inquiry flag must be set before the brand list opens. It decides which models
        // the panel lists and what a tap on a model does.
        UserSession.getInstance().setCarPriceInquiry(true);
        ActivityController<CarBrandActivity> controller = brandList();
        CarBrandActivity activity = controller.get();
        // Laying out the window gives the list real child rows, which getChildAt needs, and gives
        // the letter index its slot heights.
        layout(activity);
        controller.windowFocusChanged(true);
        ListView brands = (ListView) activity.findViewById(R.id.car_brand_list);
        // A row shows a letter only when the first letter changes. 奔驰 follows 宝马 under B, so its
        // row carries no letter.
        assertEquals(Arrays.asList("A", "奥迪"), texts(brands.getChildAt(0)));
        assertEquals(Arrays.asList("B", "宝马"), texts(brands.getChildAt(1)));
        assertEquals(Arrays.asList("奔驰"), texts(brands.getChildAt(2)));
        assertEquals(Arrays.asList("D", "大众"), texts(brands.getChildAt(3)));

        LinearLayout index = (LinearLayout) activity.findViewById(R.id.layout_char_index);
        assertEquals(28, index.getChildCount());
        TextView hint = (TextView) activity.findViewById(R.id.zimu);
        float slot = index.getChildAt(0).getLayoutParams().height; // each letter's share of the index
        long t = SystemClock.uptimeMillis();
        // A y of 5.5 slot heights falls in the middle of the entry at index 5, which the assertion
        // expects to be D. The half slot keeps the touch clear of slot edges.
        index.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, slot * 5.5f, 0)); // "D"
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("D", hint.getText().toString());
        // Lifting the finger at the same spot hides the letter hint again.
        index.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, slot * 5.5f, 0));
        assertEquals(View.GONE, hint.getVisibility());

        // Price-inquiry mode: the model hidden in price (奥迪R8) is left out.
        ListView models = openModels(activity, 0, 2);
        // The panel groups models under their maker (一汽奥迪) and shows a price range for each listed
        // model.
        assertTrue(Screens.shown(activity).containsAll(Arrays.asList("一汽奥迪", "奥迪A4L", "27.28-40.08万", "奥迪Q5")));
        // Position 1 is 奥迪Q5, whose id is 102. The quote screen is started with it instead of a
        // result being returned.
        tap(models, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CarDeployActivity.class.getName(), next.getComponent().getClassName());
        // The CAR_MODEL_ID extra carries the whole CarModelItemDto as JSON, not a bare id. The
        // test parses it and reads Id, and the quote test builds the same JSON by hand.
        assertEquals("102", new Gson().fromJson(next.getStringExtra("CAR_MODEL_ID"), CarModelItemDto.class).Id);
    }

    @Test
    public void chooseModeStoresBrandAndModelAndReturns() throws Exception {
        // Choose mode lists all three models of brand 0, including 奥迪R8.
        UserSession.getInstance().setCarPriceInquiry(false);
        CarBrandActivity activity = brandList().get();
        ListView models = openModels(activity, 0, 3);
        // Position 2 is 奥迪R8 (id 103). Tapping it stores the brand and model in UserSession,
        // finishes with RESULT_OK and sends the ISCHANGE broadcast.
        tap(models, 2);
        assertEquals("1", UserSession.getInstance().getCarBrandId());
        assertEquals("奥迪", UserSession.getInstance().getCarBrandName());
        assertEquals("103", UserSession.getInstance().getCarModelId());
        assertEquals("奥迪R8", UserSession.getInstance().getCarModelName());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Robolectric records sent broadcasts on the application's shadow. Any one with the
        // ISCHANGE action passes.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> CarBrandActivity.ISCHANGE.equals(i.getAction())));
    }

    @Test
    public void brandIntroductionShowsNameAndDescription() throws Exception {
        CarBrandActivity brands = brandList().get();
        // Brand position 1 is 宝马, which has a single model. The brand_info button then opens the
        // introduction of that brand.
        openModels(brands, 1, 1); // 宝马
        brands.findViewById(R.id.brand_info).performClick();
        Intent intent = shadowOf(brands).getNextStartedActivity();
        // Robolectric only records started activities, so the recorded intent is replayed into a
        // new BrandIntroduceActivity.
        final BrandIntroduceActivity activity = Robolectric.buildActivity(BrandIntroduceActivity.class, intent).setup().get();
        final TextView text = (TextView) activity.findViewById(R.id.brand_introduce);
        // The description arrives after a load, so the test waits for non-empty text before
        // reading the title and body.
        waitFor(() -> text.getText().length() > 0);
        assertEquals("宝马", ((TextView) activity.findViewById(R.id.title_content)).getText().toString());
        assertEquals("宝马是德国的豪华汽车品牌，总部位于慕尼黑。", text.getText().toString());
    }

    @Test
    public void quoteShowsModelAndStylesAndOpensPartDetails() throws Exception {
        // Id 101 selects the A4L, whose two styles the quote list is expected to show.
        CarModelItemDto model = new CarModelItemDto();
        model.Id = "101";
        model.ModelName = "奥迪A4L";
        model.ImageUrl = "http://img.catalogue.example/model/a4l.png";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarDeployActivity.class)
                .putExtra(CarDeployActivity.CAR_MODEL_ID, new Gson().toJson(model));
        CarDeployActivity activity = Robolectric.buildActivity(CarDeployActivity.class, intent).setup().get();
        final ListView styles = (ListView) activity.findViewById(R.id.car_parameter);
        waitFor(() -> styles.getAdapter() != null && styles.getAdapter().getCount() == 3); // header + 2 styles
        List<String> shown = Screens.shown(activity);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("奥迪A4L", "一汽奥迪", "中型车", "6.4L/100km",
                "2015款 30 TFSI 舒适型", "27.28万", "2015款 35 TFSI 豪华型", "33.20万")));
        // Position 0 of the styles list is the header row, so position 2 is the second style. The
        // part-details intent therefore carries style id 1012.
        tap(styles, 2);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CarPartDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1012", next.getStringExtra(CarPartDetailActivity.CAR_STYLE_ID));
    }

    @Test
    public void partDetailsShowGroupsUnderStickyHeadersWithOptionsHint() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarPartDetailActivity.class)
                .putExtra(CarPartDetailActivity.CAR_STYLE_ID, "1011");
        // Style 1011 is the first A4L style, and its name becomes the screen title.
        CarPartDetailActivity activity = Robolectric.buildActivity(CarPartDetailActivity.class, intent).setup().get();
        final StickyListHeadersListView parts = (StickyListHeadersListView) activity.findViewById(R.id.car_part);
        waitFor(() -> parts.getAdapter() != null);
        List<String> shown = Screens.shown(activity);
        assertEquals("2015款 30 TFSI 舒适型", ((TextView) activity.findViewById(R.id.title_content)).getText().toString());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("基本参数", "厂商", "一汽奥迪", "变速箱", "无级变速",
                "安全装备", "前/后排侧气囊", "前● / 后○", "ISOFIX儿童座椅接口")));
        // The options hint shows under 安全装备 (values with ●/○/-) and not under 基本参数.
        View basic = parts.getAdapter().getHeaderView(0, null, parts);
        // Headers are looked up by row position. With style 1011, row 0 falls under 基本参数 and row 2
        // under 安全装备.
        View safety = parts.getAdapter().getHeaderView(2, null, parts);
        assertEquals(View.GONE, basic.findViewById(R.id.car_info_options).getVisibility());
        assertEquals(View.VISIBLE, safety.findViewById(R.id.car_info_options).getVisibility());
        assertEquals("安全装备", ((TextView) safety.findViewById(R.id.car_info)).getText().toString());
    }

    @Test
    public void partDetailsPairParametersWithinTheirGroups() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarPartDetailActivity.class)
                .putExtra(CarPartDetailActivity.CAR_STYLE_ID, "1012"); // groups of 3, 2 and 1 parameters
        CarPartDetailActivity activity = Robolectric.buildActivity(CarPartDetailActivity.class, intent).setup().get();
        final StickyListHeadersListView parts = (StickyListHeadersListView) activity.findViewById(R.id.car_part);
        waitFor(() -> parts.getAdapter() != null);
        List<List<String>> rows = new ArrayList<List<String>>(); // each row: its group header, then its parameters
        // Each adapter row holds up to two parameters of one group, and a pair never crosses into
        // the next group. Groups of 3, 2 and 1 parameters thus give 2 + 1 + 1 = 4 rows.
        for (int i = 0; i < parts.getAdapter().getCount(); i++) {
            // The header is fetched for every row, so both rows of 基本参数 repeat that group name.
            List<String> row = new ArrayList<String>(Arrays.asList(text(parts.getAdapter().getHeaderView(i, null, parts), R.id.car_info)));
            row.addAll(texts(parts.getAdapter().getView(i, null, parts)));
            rows.add(row);
        }
        assertEquals(Arrays.asList(Arrays.asList("基本参数", "厂商", "一汽奥迪", "发动机", "2.0T 180马力 L4"),
                Arrays.asList("基本参数", "变速箱", "7挡双离合"),
                Arrays.asList("安全装备", "胎压监测装置", "●", "ISOFIX儿童座椅接口", "●"),
                Arrays.asList("操控配置", "上坡辅助", "●")), rows);
    }

    @Test
    public void olderModelListOpensStylesOfTappedModel() throws Exception {
        // The brand is passed as two string extras, an id and a name, which decide the models
        // listed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarModelActivity.class)
                .putExtra("car_brand_id", "1").putExtra("car_brand_name", "奥迪");
        CarModelActivity activity = Robolectric.buildActivity(CarModelActivity.class, intent).setup().get();
        final ListView models = (ListView) activity.findViewById(R.id.car_model_list);
        // Three models of brand 1 are listed, grouped under the makers 一汽奥迪 and 奥迪(进口).
        waitFor(() -> models.getAdapter() != null && models.getAdapter().getCount() == 3);
        assertTrue(Screens.shown(activity).containsAll(Arrays.asList("一汽奥迪", "奥迪A4L", "奥迪Q5", "奥迪(进口)", "奥迪R8")));
        // Row 1 is 奥迪Q5 (id 102). The styles screen receives its id and name in separate extras.
        tap(models, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CarStylesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("102", next.getStringExtra("car_model_id_new"));
        assertEquals("奥迪Q5", next.getStringExtra("car_new_model_name"));
    }
}
