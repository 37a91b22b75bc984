/*
 * Checks UserGarageAcitivity, the list of a user's cars for violation queries, against the shared
 * backend. Each test makes a fresh user, adds cars through IllegalScreens.addCar, opens the garage
 * and waits for the list to show them, then compares each row's fields through
 * IllegalScreens.texts. Changes made on the screens are checked on the same backend maps the test
 * holds. Results pass from editor to garage by hand with receiveResult.
 */
package cn.evnenia.anche.illegal;

import static cn.evnenia.anche.illegal.IllegalScreens.carsOf;
import static org.junit.Assert.assertEquals;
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

import java.util.Arrays;
import java.util.Map;

import cn.evnenia.anche.AppTestCase;
import cn.evnenia.anche.R;
import cn.evnenia.anche.user.illegal.IllegalQueryActivity;
import cn.evnenia.anche.user.illegal.ModelEditorActivity;
import cn.evnenia.anche.user.illegal.UserGarageAcitivity;

/** The violation garage: the cars with their counts, the default car, editing, deleting. */
@RunWith(RobolectricTestRunner.class)
public class IllegalGarageTest extends AppTestCase {

    /** The garage as the query screen's title button opens it, once its cars are listed. */
    static UserGarageAcitivity openGarage(int cars) throws Exception {
        final UserGarageAcitivity garage = Robolectric.buildActivity(UserGarageAcitivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserGarageAcitivity.class)).setup().get();
        final ListView list = (ListView) garage.findViewById(R.id.car_depot);
        // The wait is on the list's child count because the rows appear only after the cars are
        // fetched.
        waitFor(() -> list.getChildCount() == cars);
        return garage;
    }

    @Test
    public void listsTheCarsAndATappedCarBecomesTheDefault() throws Exception {
        Map<String, Object> user = newUser();
        // The last argument is the IsDefault flag, so the first car starts as the default.
        Map<String, Object> first = IllegalScreens.addCar(user, "沪A12345", "654321", "上海", "1");
        Map<String, Object> second = IllegalScreens.addCar(user, "京B67890", "1234567", "北京", "0");
        final UserGarageAcitivity garage = openGarage(2);
        ListView list = (ListView) garage.findViewById(R.id.car_depot);
        assertEquals(Arrays.asList("沪A12345", "京B67890"), IllegalScreens.texts(list, R.id.license_plate));
        // Each car shows one violation with a 200 fine, worth 2 and 3 points.
        assertEquals(Arrays.asList("1", "1"), IllegalScreens.texts(list, R.id.number));
        assertEquals(Arrays.asList("2", "3"), IllegalScreens.texts(list, R.id.fraction));
        assertEquals(Arrays.asList("200", "200"), IllegalScreens.texts(list, R.id.penalize_money));

        // Tapping the second row makes it the default, clears the first car's flag and finishes
        // with CHANGE_CAR.
        list.performItemClick(list.getChildAt(1), 1, 1);
        waitFor(garage::isFinishing);
        assertEquals(IllegalQueryActivity.CHANGE_CAR, shadowOf(garage).getResultCode());
        assertEquals("1", second.get("IsDefault"));
        assertEquals("0", first.get("IsDefault"));
    }

    @Test
    public void modifiesAndDeletesCars() throws Exception {
        Map<String, Object> user = newUser();
        Map<String, Object> first = IllegalScreens.addCar(user, "沪A12345", "654321", "上海", "1");
        Map<String, Object> second = IllegalScreens.addCar(user, "京B67890", "1234567", "北京", "0");
        IllegalScreens.addCar(user, "苏E24680", "2468", "苏州", "0");
        final UserGarageAcitivity garage = openGarage(3);
        final ListView list = (ListView) garage.findViewById(R.id.car_depot);

        // The modify button in row 1 opens the editor on the second car; its plate field holds
        // only the digits after the province and letter.
        list.getChildAt(1).findViewById(R.id.modify).performClick();
        Intent edit = shadowOf(garage).getNextStartedActivity();
        assertEquals(ModelEditorActivity.class.getName(), edit.getComponent().getClassName());
        final ModelEditorActivity editor = Robolectric.buildActivity(ModelEditorActivity.class, edit).setup().get();
        assertEquals("67890", ((EditText) editor.findViewById(R.id.license_plate_edit)).getText().toString());
        assertEquals("1234567", ((EditText) editor.findViewById(R.id.engine_edit)).getText().toString());
        ((EditText) editor.findViewById(R.id.engine_edit)).setText("7654321");
        editor.findViewById(R.id.save).performClick();
        waitFor(editor::isFinishing);
        // Editing an existing car finishes with CHANGE_CAR rather than ADD_CAR and keeps the car's
        // query city.
        assertEquals(IllegalQueryActivity.CHANGE_CAR, shadowOf(editor).getResultCode());
        assertEquals("7654321", second.get("EngineNo"));
        assertEquals("北京", second.get("QueryCity"));
        // Passing the editor's result to the garage makes it list the cars again, and the counts
        // follow the edited engine number.
        shadowOf(garage).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // 7654321 is not the end of the car's engine number K1234567: its violation is not found any more
        waitFor(() -> IllegalScreens.texts(list, R.id.number).equals(Arrays.asList("1", "0", "0")));

        // a tick given up with 取消 is not deleted later
        garage.findViewById(R.id.editor).performClick();
        // Row 0 is ticked in edit mode; the next two taps on the editor button leave edit mode and
        // enter it again.
        list.getChildAt(0).findViewById(R.id.selected).performClick();
        garage.findViewById(R.id.editor).performClick();
        garage.findViewById(R.id.editor).performClick();
        garage.findViewById(R.id.remove).performClick();
        // Remove with nothing ticked only shows the prompt and deletes nothing.
        assertEquals("请选择您要删除的车型", ShadowToast.getTextOfLatestToast());
        list.getChildAt(1).findViewById(R.id.selected).performClick();
        list.getChildAt(2).findViewById(R.id.selected).performClick();
        // The list is bound again before removing, so the ticks on rows 1 and 2 must outlast a
        // rebind.
        bindAgain(list);
        garage.findViewById(R.id.remove).performClick();
        // Only the default first car is left, both in the backend and in the list.
        waitFor(() -> carsOf(user).size() == 1);
        assertEquals(first, carsOf(user).get(0));
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(Arrays.asList("沪A12345"), IllegalScreens.texts(list, R.id.license_plate));
    }
}
