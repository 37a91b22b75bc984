/*
 * Walks the profile screen through its editors: nickname, name and sex each on their own activity,
 * and birthday through a date dialog. It then saves and checks the backend's user row and the user
 * centre. editor and handBack share the started field, so each editor must be handed back before
 * the next one opens, or the result answers the wrong request. Values with & and + check that such
 * characters reach the backend unchanged.
 */
package cn.evnenia.anche.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import cn.evnenia.anche.AppTestCase;
import cn.evnenia.anche.R;

/** Editing the profile: each field through its screen, then saving it to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTestCase {

    Intent started;

    /** Opens the editor the profile screen started, for the test to act on. */
    <T extends Activity> T editor(UserInfoActivity info, Class<T> type) {
        // The field is kept so handBack can answer the same request the profile screen made.
        started = shadowOf(info).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Hands the editor's result back to the profile screen. */
    void handBack(UserInfoActivity info, Activity editor) {
        // Passes on the editor's own result code and data, as the system would when the editor
        // finishes.
        shadowOf(info).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    @Test
    public void fieldsAreEditedOnTheirScreensAndSaved() throws Exception {
        final Map<String, Object> user = newUser();
        // The centre is opened first so the test can see it refresh after the save.
        final UserActivity centre = UserCentreTest.openCentre();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class)).setup().get();
        assertEquals(user.get("NickName"), text(info, R.id.user_nick));
        // A new user's sex shows as "男" until it is changed.
        assertEquals("男", text(info, R.id.sex_info));

        info.findViewById(R.id.user_info_layout).performClick();
        ModifyNickActvity nick = editor(info, ModifyNickActvity.class);
        assertEquals(user.get("NickName"), text(nick, R.id.nick_name));
        ((EditText) nick.findViewById(R.id.nick_name)).setText(" ");
        nick.findViewById(R.id.save_nick).performClick();
        assertEquals("请填写昵称", ShadowToast.getTextOfLatestToast());
        ((EditText) nick.findViewById(R.id.nick_name)).setText("新&昵称");
        nick.findViewById(R.id.save_nick).performClick();
        handBack(info, nick);

        info.findViewById(R.id.user_name_layout).performClick();
        ModifyNameActivity name = editor(info, ModifyNameActivity.class);
        ((EditText) name.findViewById(R.id.name_edit)).setText("韩+梅梅");
        name.findViewById(R.id.save_name).performClick();
        handBack(info, name);

        info.findViewById(R.id.sex_layout).performClick();
        ModifySexActivity sex = editor(info, ModifySexActivity.class);
        sex.findViewById(R.id.woman_layout).performClick();
        // The sex screen returns its choice when it is left with the title's back button; it has
        // no save button.
        sex.findViewById(R.id.title_left).performClick();
        handBack(info, sex);

        info.findViewById(R.id.birthday_layout).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so (1990, 1, 3) is 3 February, shown as
        // 1990-02-03.
        picker.updateDate(1990, 1, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the dialog's listener, which writes the birthday text.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("新&昵称", text(info, R.id.user_nick));
        assertEquals("韩+梅梅", text(info, R.id.user_name));
        assertEquals("女", text(info, R.id.sex_info));
        assertEquals("1990-02-03", text(info, R.id.birthday_info));

        // Save sends the four edited fields, which the backend keeps as NickName, OwnerName, Sex
        // and Birthday.
        info.findViewById(R.id.save).performClick();
        waitFor(() -> "新&昵称".equals(user.get("NickName")));
        assertEquals("韩+梅梅", user.get("OwnerName"));
        assertEquals("女", user.get("Sex"));
        assertEquals("1990-02-03", user.get("Birthday"));
        // The centre's name line shows the nickname, not the owner name.
        waitFor(() -> text(centre, R.id.user_name).equals("新&昵称"));
    }
}
