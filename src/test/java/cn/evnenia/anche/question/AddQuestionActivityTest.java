/*
 * Walks AddQuestionAcitvity from picking images to a stored question. addImage taps the grid's
 * trailing add cell and picks a dialog item; answer writes a PNG where the started intent asks and
 * returns RESULT_OK. The main test chains camera then crop, then a gallery pick with crop, deletes
 * one image, submits, and reads the row back from the backend's questions table and
 * QuestionActivity's user list. The second test covers the login and empty-text checks and the car
 * switch.
 */
package cn.evnenia.anche.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import cn.evnenia.anche.AppTestCase;
import cn.evnenia.anche.R;
import cn.evnenia.anche.base.ACGridView;
import cn.evnenia.anche.home.CarBrandActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddQuestionActivityTest extends AppTestCase {

    AddQuestionAcitvity open() {
        return Robolectric.buildActivity(AddQuestionAcitvity.class, new Intent()).setup().get();
    }

    /** Taps the grid's "add" cell and picks the source ("相册" 0, "拍照" 1) in the dialog. */
    static Intent addImage(AddQuestionAcitvity activity, int source) {
        ACGridView grid = activity.imageGrid;
        // The add cell sits after the images, at position count - 1.
        int last = grid.getAdapter().getCount() - 1;
        grid.getAdapter().getView(last, null, grid).findViewById(R.id.add_question_image).performClick();
        // Dialog item 0 is the gallery and item 1 the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Plays the picker, camera or crop screen: writes a picture where the intent asks and answers OK. */
    static void answer(AddQuestionAcitvity activity, Intent intent) throws Exception {
        // Every intent answered here must carry EXTRA_OUTPUT, or out is null and the write throws.
        Uri out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(out.getPath()).toPath(), QuestionTests.png());
        // receiveResult pairs the result with the request code the intent was started with, so it
        // reaches onActivityResult as a real answer would.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
    }

    @Test
    public void asksWithCroppedImagesAndTheStandInListsIt() throws Exception {
        login();
        QuestionTests.useCar();
        AddQuestionAcitvity activity = open();
        // The car label joins the brand and model names set by useCar with a space.
        assertEquals("奥迪 奥迪A4L", ((TextView) activity.findViewById(R.id.car_brand)).getText().toString());
        ((EditText) activity.findViewById(R.id.user_question)).setText(" 后视镜折叠不了怎么办？ ");

        Intent camera = addImage(activity, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        answer(activity, camera);
        // After the camera result, the activity starts a crop on its own.
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        answer(activity, crop);
        Intent gallery = addImage(activity, 0);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("true", gallery.getStringExtra("crop"));
        answer(activity, gallery);
        // 3 cells are two images plus the add cell; after the delete, 2 means one image plus the
        // add cell.
        assertEquals(3, activity.imageGrid.getAdapter().getCount());
        // the first image is removed again
        View first = activity.imageGrid.getAdapter().getView(0, null, activity.imageGrid);
        first.findViewById(R.id.add_question_image_del).performClick();
        assertEquals(2, activity.imageGrid.getAdapter().getCount());

        activity.findViewById(R.id.right_btn).performClick();
        assertEquals("已提交", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // The question is looked up without the spaces it was typed with, so it is stored trimmed;
        // the screen finishes before the row exists, hence the poll.
        waitFor(() -> backend.find("questions", "Question", "后视镜折叠不了怎么办？") != null);
        Map<String, Object> q = backend.find("questions", "Question", "后视镜折叠不了怎么办？");
        assertEquals("1", q.get("OwnerId"));
        assertEquals("奥迪", q.get("BrandName"));
        assertEquals("奥迪A4L", q.get("ModelName"));
        // Only one image is left, so it is uploaded under the backend's files path as ImageUrl0
        // and the next slot stays empty.
        assertTrue(((String) q.get("ImageUrl0")).startsWith(backend.url() + "/files/"));
        assertEquals("", q.get("ImageUrl1"));
        QuestionActivity list = Robolectric.buildActivity(QuestionActivity.class, new Intent()).setup().get();
        waitFor(() -> QuestionTests.questions(list.userListView).contains("后视镜折叠不了怎么办？"));
    }

    @Test
    public void submittingNeedsLoginAndTextAndTheCarSwitchOpensTheBrands() {
        QuestionTests.useCar();
        AddQuestionAcitvity activity = open();

        activity.findViewById(R.id.right_btn).performClick();
        assertEquals("请登录", ShadowToast.getTextOfLatestToast());
        login();
        ((EditText) activity.findViewById(R.id.user_question)).setText("   ");
        // Blanks alone count as no question.
        activity.findViewById(R.id.right_btn).performClick();
        assertEquals("请输入问题", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.car_switch).performClick();
        assertEquals(CarBrandActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
