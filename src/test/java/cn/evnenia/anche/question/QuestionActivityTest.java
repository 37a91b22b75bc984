/*
 * Exercises QuestionActivity's three lists (hot, brand and the user's own), each filled from the
 * backend into hotItems, brandItems and userItems and read back through QuestionTests helpers. The
 * tests check which questions land in which list and the new-reply mark that follows the static
 * MainActivity.getReplyQuestionIds set. They also check a trimmed keyword search that pages 10 and
 * then the rest, and that the user tab and asking send a logged-out user to LoginAcitvity.
 */
package cn.evnenia.anche.question;

import static cn.evnenia.anche.question.QuestionTests.position;
import static cn.evnenia.anche.question.QuestionTests.questions;
import static cn.evnenia.anche.question.QuestionTests.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import cn.evnenia.anche.AppTestCase;
import cn.evnenia.anche.MainActivity;
import cn.evnenia.anche.R;
import cn.evnenia.anche.user.LoginAcitvity;

@RunWith(RobolectricTestRunner.class)
public class QuestionActivityTest extends AppTestCase {

    QuestionActivity open() {
        return Robolectric.buildActivity(QuestionActivity.class, new Intent()).setup().get();
    }

    @Test
    public void listsHotBrandAndMyQuestionsAndMarksNewReplies() throws Exception {
        login();
        QuestionTests.useCar();
        // The reply-id set is static and outlives the test, so it is cleared in finally whatever
        // happens.
        MainActivity.getReplyQuestionIds().add("12");
        try {
            final QuestionActivity activity = open();
            // All three lists must have loaded before anything is asserted.
            waitFor(() -> activity.hotItems.size() > 0 && activity.brandItems.size() > 0 && activity.userItems.size() > 0);
            // Later answers could still refill a list, so half a second more passes before rows
            // are read.
            QuestionTests.settle();

            // Exactly once: the hot question is not duplicated by repeated loads.
            assertEquals(1, Collections.frequency(questions(activity.hotListView), "宝马3系多久换一次机油？"));
            // brand owners: 奥迪's brand-only questions and those of the session's model A4L
            assertEquals("奥迪", ((Button) activity.findViewById(R.id.brand_car_question)).getText().toString());
            assertTrue(questions(activity.brandListView).contains("奥迪A4L冷启动时发动机有异响，是什么原因？"));
            assertTrue(questions(activity.brandListView).contains("奥迪保养去4S店还是外面的店？"));
            // Questions of another model or brand stay out of the brand list.
            assertFalse(questions(activity.brandListView).contains("Q5刹车时方向盘抖动怎么办？"));
            assertFalse(questions(activity.brandListView).contains("宝马3系多久换一次机油？"));
            // mine: the seeded user's, with the new-reply mark on question 12
            assertTrue(questions(activity.userListView).contains("大众的DSG变速箱可靠吗？"));
            assertFalse(questions(activity.userListView).contains("宝马3系多久换一次机油？"));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.new_message_mark).getVisibility());
            activity.findViewById(R.id.my_car_question).performClick();
            // position gives adapter positions, which performItemClick below takes as both
            // position and id.
            int marked = position(activity.userListView, "Q5刹车时方向盘抖动怎么办？");
            int plain = position(activity.userListView, "大众的DSG变速箱可靠吗？");
            assertEquals(View.VISIBLE, row(activity.userListView, marked).findViewById(R.id.new_message_image).getVisibility());
            assertEquals(View.GONE, row(activity.userListView, plain).findViewById(R.id.new_message_image).getVisibility());

            activity.userListView.performItemClick(row(activity.userListView, marked), marked, marked);
            Intent detail = shadowOf(activity).getNextStartedActivity();
            assertEquals(QuestionDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals("12", detail.getStringExtra(QuestionDetailActivity.QUESTIONID));
        } finally {
            MainActivity.getReplyQuestionIds().clear();
        }
    }

    @Test
    public void searchReloadsWithTheTrimmedKeywordAndPagesOn() throws Exception {
        // Twelve matching questions, two more than the first page of 10 shows; the + and & check
        // that the keyword survives the request.
        for (int i = 0; i < 12; i++) QuestionTests.addQuestion("换挡+顿挫&异响问题" + i, "2", "");
        QuestionTests.useCar();
        final QuestionActivity activity = open();
        waitFor(() -> activity.hotItems.size() > 0);

        EditText search = (EditText) activity.findViewById(R.id.search_edit);
        shadowOf(activity).setCurrentFocus(search); // the field the user types in
        // The spaces around the keyword are trimmed before the search.
        search.setText("  换挡+顿挫&异响 ");
        activity.findViewById(R.id.search_btn).performClick();
        waitFor(() -> questions(activity.hotListView).size() == 10
                && questions(activity.hotListView).stream().allMatch(q -> q.startsWith("换挡+顿挫&异响问题")));

        activity.hotListView.pullToLoadMore();
        // 12 is the first 10 plus the remaining 2 from the next page.
        waitFor(() -> questions(activity.hotListView).size() == 12);
    }

    @Test
    public void myQuestionsAndAskingNeedLogin() {
        QuestionTests.useCar();
        QuestionActivity activity = open();

        // Page 2 is the user's own questions; without login, turning to it opens the login screen.
        activity.questionViewPager.setCurrentItem(2);
        assertEquals(LoginAcitvity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Asking needs login too.
        activity.findViewById(R.id.right_btn).performClick();
        assertEquals(LoginAcitvity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
