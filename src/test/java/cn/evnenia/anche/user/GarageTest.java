/*
 * Tests of the garage screens against the backend's ucars table. They cover the editor the centre
 * opens when a user has no car, the list and its default switch, editing a tapped row, and delete
 * mode. Cars are plain maps in that table: addCar seeds rows directly and carsOf reads them back
 * by UserId. Assertions on those map objects see the changes the backend made to them.
 * openFromCentre checks which screen the garage row started, which tells the no-car path from the
 * has-car path.
 */
package cn.evnenia.anche.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.evnenia.anche.AppTestCase;
import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.home.CarBrandActivity;

/** The garage: adding the first car, listing, the default car, editing and deleting. */
@RunWith(RobolectricTestRunner.class)
public class GarageTest extends AppTestCase {

    static List<Map<String, Object>> carsOf(Map<String, Object> user) {
        List<Map<String, Object>> cars = new ArrayList<Map<String, Object>>();
        // All users' cars share one table, so only rows whose UserId matches the user's Id are
        // kept.
        for (Map<String, Object> car : backend.table("ucars")) {
            if (car.get("UserId").equals(user.get("Id"))) cars.add(car);
        }
        return cars;
    }

    /** Taps the garage row of the user centre and opens the screen it starts. */
    static <T extends Activity> T openFromCentre(Class<T> type) throws Exception {
        final UserActivity centre = UserCentreTest.openCentre();
        centre.findViewById(R.id.user_garage_layout).performClick();
        // The centre starts the next screen only after it knows about the cars, so the test waits
        // before it takes the intent.
        waitFor(() -> shadowOf(centre).peekNextStartedActivity() != null);
        Intent intent = shadowOf(centre).getNextStartedActivity();
        // The started class depends on the user's cars: the editor when there are none, the garage
        // otherwise.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void withNoCarTheEditorOpensAndTheCheckedCarIsStored() throws Exception {
        Map<String, Object> user = newUser();
        final ModelEditorActivity editor = openFromCentre(ModelEditorActivity.class);
        // A save with no model is refused before the frame number and plate are checked.
        editor.findViewById(R.id.save).performClick();
        assertEquals("车型不能为空", ShadowToast.getTextOfLatestToast());

        editor.findViewById(R.id.car_model_text).performClick();
        Intent brands = shadowOf(editor).getNextStartedActivity();
        assertEquals(CarBrandActivity.class.getName(), brands.getComponent().getClassName());
        // what the brand screen leaves in the session when a model is tapped
        UserSession.getInstance().setCarBrandId("1");
        UserSession.getInstance().setCarBrandName("奥迪");
        UserSession.getInstance().setCarModelId("101");
        UserSession.getInstance().setCarModelName("奥迪A4L");
        shadowOf(editor).receiveResult(brands, Activity.RESULT_OK, new Intent());
        assertEquals("奥迪 奥迪A4L", text(editor, R.id.car_model_text));

        // The frame number must have 17 characters; "LFV123" has 6, while the next value has
        // exactly 17.
        type(editor, R.id.frame_num, "LFV123");
        editor.findViewById(R.id.save).performClick();
        assertEquals("请正确输入17位车架号", ShadowToast.getTextOfLatestToast());
        type(editor, R.id.frame_num, "LFV2A21K6D3012345");
        // This six-character plate is refused, and the seven-character "沪A12345" is accepted.
        type(editor, R.id.license_plate_edit, "沪A1234");
        editor.findViewById(R.id.save).performClick();
        assertEquals("请正确填写车牌号", ShadowToast.getTextOfLatestToast());
        type(editor, R.id.license_plate_edit, "沪A12345");
        editor.findViewById(R.id.save).performClick();
        waitFor(editor::isFinishing);
        assertEquals(1, carsOf(user).size());
        Map<String, Object> car = carsOf(user).get(0);
        assertEquals("101", car.get("ModelId"));
        assertEquals("LFV2A21K6D3012345", car.get("StructNo"));
        assertEquals("沪A12345", car.get("LicenseNo"));
        // No purchase date was entered, so the stored BuyCarDate is the editor's default.
        assertEquals("2010-01-01", car.get("BuyCarDate"));

        // After the first car is saved, the editor starts the garage list.
        Intent garageIntent = shadowOf(editor).getNextStartedActivity();
        assertEquals(UserGarageAcitivity.class.getName(), garageIntent.getComponent().getClassName());
        final UserGarageAcitivity garage = Robolectric.buildActivity(UserGarageAcitivity.class, garageIntent).setup().get();
        // getChildCount counts only rows that are laid out, so a count of 1 means the list has
        // bound the new car.
        waitFor(() -> ((ListView) garage.findViewById(R.id.car_depot)).getChildCount() == 1);
        assertEquals("奥迪 奥迪A4L", text(garage, R.id.car_model));
    }

    static Map<String, Object> addCar(Map<String, Object> user, String modelId, String isDefault) {
        Map<String, Object> car = new LinkedHashMap<String, Object>();
        car.put("Id", backend.nextId());
        car.put("UserId", user.get("Id"));
        car.put("BrandId", "1");
        car.put("ModelId", modelId);
        car.put("StructNo", "");
        car.put("LicenseNo", "沪C00001");
        car.put("BuyCarDate", "2012-05-01");
        // IsDefault is the string "1" or "0", the form the assertions below compare with.
        car.put("IsDefault", isDefault);
        backend.table("ucars").add(car);
        return car;
    }

    @Test
    public void theGarageSetsTheDefaultEditsAndDeletes() throws Exception {
        Map<String, Object> user = newUser();
        final Map<String, Object> first = addCar(user, "101", "1");
        final Map<String, Object> second = addCar(user, "102", "0");
        addCar(user, "103", "0");
        final UserGarageAcitivity garage = openFromCentre(UserGarageAcitivity.class);
        final ListView list = (ListView) garage.findViewById(R.id.car_depot);
        assertEquals(3, list.getChildCount());

        // Tapping the default control on row 1 moves the default to the second car: it becomes
        // "1", the first car becomes "0", and one car stays the default.
        list.getChildAt(1).findViewById(R.id.default_car).performClick();
        waitFor(() -> ShadowToast.showedToast("已设为默认"));
        assertEquals("1", second.get("IsDefault"));
        assertEquals("0", first.get("IsDefault"));

        // A row tap opens the editor filled with that car. The editor's save updates the same row
        // in place and finishes with RESULT_OK.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent edit = shadowOf(garage).getNextStartedActivity();
        final ModelEditorActivity editor = Robolectric.buildActivity(ModelEditorActivity.class, edit).setup().get();
        assertEquals("沪C00001", text(editor, R.id.license_plate_edit));
        type(editor, R.id.license_plate_edit, "沪B54321");
        editor.findViewById(R.id.save).performClick();
        waitFor(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("沪B54321", first.get("LicenseNo"));

        // The editor button enters delete mode, which shows the remove button.
        garage.findViewById(R.id.editor).performClick();
        assertEquals(View.VISIBLE, garage.findViewById(R.id.remove).getVisibility());
        waitFor(() -> list.getChildCount() == 3);
        // a tick given up with 取消 is not deleted later
        list.getChildAt(0).findViewById(R.id.selected).performClick();
        // The first click leaves delete mode and the second enters it again. The list is rebound,
        // and the earlier tick must not carry over.
        garage.findViewById(R.id.editor).performClick();
        garage.findViewById(R.id.editor).performClick();
        waitFor(() -> list.getChildCount() == 3);
        // The reset makes the count below include only toasts from the remove taps that follow.
        ShadowToast.reset();
        garage.findViewById(R.id.remove).performClick();
        View secondTick = list.getChildAt(1).findViewById(R.id.selected);
        secondTick.performClick();
        // Ticking and unticking the same row leaves nothing selected, so this remove is refused
        // too.
        secondTick.performClick();
        garage.findViewById(R.id.remove).performClick();
        // Both remove taps found nothing ticked, and each shows one toast.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("请选择您要删除的车型", ShadowToast.getTextOfLatestToast());
        secondTick.performClick();
        list.getChildAt(2).findViewById(R.id.selected).performClick();
        // The ticks on rows 1 and 2 must still count after the list is bound again.
        bindAgain(list);
        garage.findViewById(R.id.remove).performClick();
        waitFor(() -> carsOf(user).size() == 1);
        // Only the untouched first car remains, and the list shrinks to its single row.
        assertEquals(first, carsOf(user).get(0));
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("奥迪 奥迪A4L", text(garage, R.id.car_model));
    }

    @Test
    public void backFromTheBrandPickerKeepsTheCarsModel() throws Exception {
        Map<String, Object> user = newUser();
        Map<String, Object> car = addCar(user, "101", "1");
        UserGarageAcitivity garage = openFromCentre(UserGarageAcitivity.class);
        ListView list = (ListView) garage.findViewById(R.id.car_depot);
        list.performItemClick(list.getChildAt(0), 0, 0);
        ModelEditorActivity editor = Robolectric.buildActivity(ModelEditorActivity.class,
                shadowOf(garage).getNextStartedActivity()).setup().get();
        editor.findViewById(R.id.car_model_text).performClick();
        // A cancelled picker returns no data. The editor must keep the car's own brand and model,
        // not whatever brand and model the session holds, both on screen and when it saves.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("奥迪 奥迪A4L", text(editor, R.id.car_model_text));
        editor.findViewById(R.id.save).performClick();
        waitFor(editor::isFinishing);
        assertEquals("101", car.get("ModelId"));
        assertEquals("1", car.get("BrandId"));
    }
}
