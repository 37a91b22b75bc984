/*
 * Drives ModelEditorActivity, the violation car editor, through its pickers and city rules against
 * the shared backend. pick plays both sides of a started-for-result screen: it clicks the field,
 * builds the picker from the started intent, taps a row and feeds the picker's result code and
 * intent back to the editor. chooseCity skips the picker and hands back a city name directly. The
 * save button checks its fields in order, plate first and then city, before the car is written for
 * the user.
 */
package cn.evnenia.anche.illegal;

import static cn.evnenia.anche.illegal.IllegalScreens.carsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import cn.evnenia.anche.AppTestCase;
import cn.evnenia.anche.R;
import cn.evnenia.anche.user.illegal.CityListNewActivity;
import cn.evnenia.anche.user.illegal.DrivingLicenceActivity;
import cn.evnenia.anche.user.illegal.IllegalQueryActivity;
import cn.evnenia.anche.user.illegal.ModelEditorActivity;
import cn.evnenia.anche.user.illegal.PlateNumberSelectActivity;

/** The car editor with its plate and city pickers, the city rules for the engine and frame fields, and the licence sample. */
@RunWith(RobolectricTestRunner.class)
public class IllegalCarEditorTest extends AppTestCase {

    static ModelEditorActivity openEditor() {
        // the garage's 添加车辆 starts the editor with no extras
        return Robolectric.buildActivity(ModelEditorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ModelEditorActivity.class)).setup().get();
    }

    /** Taps the view that opens a picker, taps the picker's row at the position, and hands its result back. */
    static void pick(ModelEditorActivity editor, int id, Class<? extends Activity> picker, int listId, int position) {
        editor.findViewById(id).performClick();
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(picker.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(picker, intent).setup().get();
        AdapterView<?> list = (AdapterView<?>) screen.findViewById(listId);
        // The row view, position and id are all passed so the list's item click listener runs as
        // for a real tap; here the id is the same as the position.
        list.performItemClick(list.getChildAt(position), position, position);
        // The picker must finish itself on the tap, and only then are its result code and intent
        // read.
        assertTrue(screen.isFinishing());
        shadowOf(editor).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    static String hint(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getHint().toString();
    }

    @Test
    public void addsTheCarFromThePickedPlateAndCity() throws Exception {
        // A fresh user from newUser owns no cars, so the saved car is the only one carsOf finds.
        final Map<String, Object> user = newUser();
        ModelEditorActivity editor = openEditor();
        // Saving with nothing filled in stops at the plate check first.
        editor.findViewById(R.id.save).performClick();
        assertEquals("请输入车牌号", ShadowToast.getTextOfLatestToast());

        // Row 2 of the province grid gives 沪 and row 1 of the letter grid gives B; both pickers
        // are the same activity started with different intents.
        pick(editor, R.id.province, PlateNumberSelectActivity.class, R.id.gv, 2);
        pick(editor, R.id.letter, PlateNumberSelectActivity.class, R.id.gv, 1);
        assertEquals("沪", text(editor, R.id.province));
        assertEquals("B", text(editor, R.id.letter));
        ((EditText) editor.findViewById(R.id.license_plate_edit)).setText("12345");
        editor.findViewById(R.id.save).performClick();
        assertEquals("请选择查询城市", ShadowToast.getTextOfLatestToast());

        pick(editor, R.id.city_name, CityListNewActivity.class, R.id.city_list, 0);
        assertEquals("上海", text(editor, R.id.city_name));
        // 上海's rule asks for the last six engine digits and no frame number, so the frame row
        // stays hidden.
        assertEquals("请填写发动机号后6位", hint(editor, R.id.engine_edit));
        assertEquals(View.GONE, editor.findViewById(R.id.frame_layout).getVisibility());
        ((EditText) editor.findViewById(R.id.engine_edit)).setText("654321");
        editor.findViewById(R.id.save).performClick();
        waitFor(() -> carsOf(user).size() == 1);
        Map<String, Object> car = carsOf(user).get(0);
        // The stored plate joins province, letter and digits: 沪 + B + 12345.
        assertEquals("沪B12345", car.get("LicenseNo"));
        assertEquals("654321", car.get("EngineNo"));
        assertEquals("上海", car.get("QueryCity"));
        waitFor(editor::isFinishing);
        // Once the car is saved, the editor finishes with ADD_CAR for the query screen.
        assertEquals(IllegalQueryActivity.ADD_CAR, shadowOf(editor).getResultCode());
    }

    @Test
    public void theCityAtPositionOneIsPickedWithoutAFix() {
        ModelEditorActivity editor = openEditor();
        // Row 1 of the city list hands back 北京 as it is.
        pick(editor, R.id.city_name, CityListNewActivity.class, R.id.city_list, 1);
        assertEquals("北京", text(editor, R.id.city_name));
    }

    /** Opens the city list and hands back the name it returns for a tapped row. */
    static void chooseCity(ModelEditorActivity editor, String name) {
        editor.findViewById(R.id.city_name).performClick();
        Intent intent = shadowOf(editor).getNextStartedActivity();
        // The result goes back under the CITY_NAME code with the name in the illegal_city extra.
        shadowOf(editor).receiveResult(intent, ModelEditorActivity.CITY_NAME, new Intent().putExtra("illegal_city", name));
    }

    @Test
    public void theCitysRulesShowAndHideTheEngineAndFrameFields() {
        ModelEditorActivity editor = openEditor();
        // A leading asterisk is dropped from the shown name; 北京's rule asks for the full engine
        // number and no frame number.
        chooseCity(editor, "*北京");
        assertEquals("北京", text(editor, R.id.city_name));
        assertEquals("请填写完整发动机号", hint(editor, R.id.engine_edit));
        assertEquals(View.GONE, editor.findViewById(R.id.frame_layout).getVisibility());

        // 杭州 needs the last six characters of the frame number and no engine number, so the two
        // rows swap visibility.
        chooseCity(editor, "杭州");
        assertEquals(View.GONE, editor.findViewById(R.id.engine_layout).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.frame_layout).getVisibility());
        assertEquals("请填写车架号后6位", hint(editor, R.id.frame_num));
    }

    @Test
    public void theLicenceSampleClosesOnATouch() {
        ModelEditorActivity editor = openEditor();
        // The licence sample opens from icon_2, and a single touch-down anywhere finishes it.
        editor.findViewById(R.id.icon_2).performClick();
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(DrivingLicenceActivity.class.getName(), intent.getComponent().getClassName());
        DrivingLicenceActivity licence = Robolectric.buildActivity(DrivingLicenceActivity.class, intent).setup().get();
        long now = SystemClock.uptimeMillis();
        licence.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(licence.isFinishing());
    }
}
