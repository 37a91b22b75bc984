/*
 * Opens QuestionDetailActivity with a question id, as QuestionActivity does, and waits for
 * questionDetails. Its list shows the question at position 1 and the replies from position 2 on,
 * so reply i of replies sits at row i + 2 and the last at replies.size() + 1. The tests post plain
 * replies and replies to a reply, check the login and empty-text guards, page in replies without
 * moving the list, and let the owner adopt a reply. They also collect and share a question and
 * open an image full screen, reading results from the backend's replies, favs and questions
 * tables.
 */
package cn.evnenia.anche.question;

import static cn.evnenia.anche.question.QuestionTests.row;
import static cn.evnenia.anche.question.QuestionTests.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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
import cn.evnenia.anche.base.ACGridView;
import cn.evnenia.anche.base.ZoomImageView;
import cn.evnenia.anche.user.LoginAcitvity;
import cn.sharesdk.onekeyshare.OnekeyShare;

@RunWith(RobolectricTestRunner.class)
public class QuestionDetailActivityTest extends AppTestCase {

    /** Opens the question as QuestionActivity does and waits for its details. */
    static QuestionDetailActivity open(String questionId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionDetailActivity.class);
        intent.putExtra(QuestionDetailActivity.QUESTIONID, questionId);
        final QuestionDetailActivity activity = Robolectric.buildActivity(QuestionDetailActivity.class, intent).setup().get();
        // questionDetails turning non-null is the sign that the question has loaded.
        waitFor(() -> activity.questionDetails != null);
        return activity;
    }

    /** The reply with the content in the stand-in, or null. */
    static Map<String, Object> reply(String content) {
        return backend.find("replies", "Content", content);
    }

    @Test
    public void showsTheQuestionWithItsRepliesAndPostsAReply() throws Exception {
        login();
        final QuestionDetailActivity activity = open("11");
        assertTrue(texts(row(activity.listView, 1)).contains("奥迪A4L冷启动时发动机有异响，是什么原因？"));
        assertTrue(texts(row(activity.listView, 2)).contains("可能是液压挺杆的问题，建议先检查机油。"));

        EditText input = (EditText) activity.findViewById(R.id.answer_content);
        shadowOf(activity).setCurrentFocus(input); // the field the user types in
        input.setText("换了机油以后就好了");
        activity.findViewById(R.id.send_out).performClick();
        waitFor(() -> activity.replies.size() > 0 && activity.replies.get(activity.replies.size() - 1).Content.equals("换了机油以后就好了"));
        // A reply to the question itself stores an empty PreOwnerId.
        assertEquals("", reply("换了机油以后就好了").get("PreOwnerId"));
        // With n replies, the newest is at row n + 1.
        assertTrue(texts(row(activity.listView, activity.replies.size() + 1)).contains("换了机油以后就好了"));
    }

    @Test
    public void tappingAReplyRepliesToItsAuthor() throws Exception {
        login();
        final QuestionDetailActivity activity = open("11");
        EditText input = (EditText) activity.findViewById(R.id.answer_content);

        // Row 2 is the first reply; tapping it aims the next message at that reply's author, who
        // is named in the hint.
        activity.listView.performItemClick(row(activity.listView, 2), 2, 2); // reply 21 by 老司机
        assertEquals("回复老司机：", input.getHint().toString());
        shadowOf(activity).setCurrentFocus(input);
        input.setText("是哪一个挺杆？");
        activity.findViewById(R.id.send_out).performClick();
        waitFor(() -> reply("是哪一个挺杆？") != null);
        // Here PreOwnerId is "1", not the empty value that a plain reply gets.
        assertEquals("1", reply("是哪一个挺杆？").get("PreOwnerId"));
        waitFor(() -> activity.replies.get(activity.replies.size() - 1).Content.equals("是哪一个挺杆？"));
        // Such a reply's row carries the "回复 " prefix.
        assertTrue(texts(row(activity.listView, activity.replies.size() + 1)).contains("回复 "));
    }

    @Test
    public void sendingNeedsLoginAndText() throws Exception {
        QuestionDetailActivity activity = open("11");
        activity.findViewById(R.id.send_out).performClick();
        // Logged out, sending opens the login screen instead of posting.
        assertEquals(LoginAcitvity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        login();
        ((EditText) activity.findViewById(R.id.answer_content)).setText("  ");
        activity.findViewById(R.id.send_out).performClick();
        // Blank text counts as none.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLaterPageOfRepliesKeepsTheListWhereItWasAndNoneLoadsBeforeTheFirst() throws Exception {
        String id = QuestionTests.addQuestion("刹车片多久换一次？", "2", "");
        // 25 copies of reply 21 under fresh ids, moved to the new question; copying leaves the
        // seeded reply 21 as the other tests find it.
        for (int i = 0; i < 25; i++) {
            Map<String, Object> r = new java.util.LinkedHashMap<String, Object>(backend.find("replies", "Id", "21"));
            r.put("Id", backend.nextId());
            r.put("QuestionId", id);
            r.put("Content", "回答" + i);
            backend.table("replies").add(r);
        }
        final QuestionDetailActivity activity = open(id);
        // Idling after setSelection lets the list apply the scroll before paging.
        activity.listView.setSelection(12);
        shadowOf(Looper.getMainLooper()).idle();
        activity.listView.pullToLoadMore();
        // Reaching 25 means the later page was appended to the first.
        waitFor(() -> activity.replies.size() == 25);
        shadowOf(Looper.getMainLooper()).idle();
        // Appending kept the first visible row at 12 instead of jumping.
        assertEquals(12, activity.listView.getFirstVisiblePosition());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionDetailActivity.class);
        intent.putExtra(QuestionDetailActivity.QUESTIONID, "999999"); // a question that isn't there
        QuestionDetailActivity missing = Robolectric.buildActivity(QuestionDetailActivity.class, intent).setup().get();
        // drainRequests lets the requests for the absent question finish first; loading more
        // afterwards still adds nothing.
        drainRequests();
        missing.listView.pullToLoadMore();
        assertEquals(0, missing.replies.size());
    }

    @Test
    public void theOwnerAdoptsAReply() throws Exception {
        login(); // the owner of question 12
        final QuestionDetailActivity activity = open("12");
        TextView adopt = (TextView) row(activity.listView, 2).findViewById(R.id.adoption);
        assertEquals(View.VISIBLE, adopt.getVisibility());
        assertEquals("采纳", adopt.getText().toString());

        adopt.performClick();
        // The backend marks reply 23 first, and the screen's own copy follows; reply 23 is
        // replies.get(0), shown at row 2.
        waitFor(() -> "1".equals(backend.find("replies", "Id", "23").get("IsAdopted")));
        waitFor(() -> "1".equals(activity.replies.get(0).IsAdopted));
        assertEquals("已采纳", ((TextView) row(activity.listView, 2).findViewById(R.id.adoption)).getText().toString());
        // Once a reply is adopted, the next row offers no adopt button.
        assertEquals(View.GONE, row(activity.listView, 3).findViewById(R.id.adoption).getVisibility());
    }

    @Test
    public void collectsAndSharesTheQuestion() throws Exception {
        login();
        // The question belongs to user 2, while the fav below is stored for UserId "1".
        final String id = QuestionTests.addQuestion("奔驰的自动启停可以关掉吗？", "2", "");
        QuestionDetailActivity activity = open(id);

        activity.findViewById(R.id.collect_btn).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        boolean stored = false;
        for (Map<String, Object> fav : backend.table("favs")) {
            // Scans every fav row; any row matching the user, type 1 and this question id sets
            // stored.
            stored |= "1".equals(fav.get("UserId")) && "1".equals(fav.get("FavType")) && id.equals(fav.get("FavId"));
        }
        assertTrue(stored);

        // lastShared is static, so it is cleared first to tell this share apart from earlier ones.
        OnekeyShare.lastShared = null;
        activity.findViewById(R.id.right_btn).performClick();
        assertEquals("2", OnekeyShare.lastShared.get("param"));
        assertEquals("来自示例应用提问", OnekeyShare.lastShared.get("title"));
        assertTrue(OnekeyShare.lastShared.get("text").startsWith("奔驰的自动启停可以关掉吗？——点击进入<"));
        // The link points at the backend's question page for this id, with more query parameters
        // after it.
        assertTrue(OnekeyShare.lastShared.get("url").startsWith(backend.url() + "/web/app/question?QId=" + id + "&"));
    }

    @Test
    public void aThumbnailOpensFullScreenWhenNoViewerTakesIt() throws Exception {
        // storeFile returns the URL the file is served at, used here as the question's only image.
        String url = backend.storeFile(QuestionTests.png());
        QuestionDetailActivity activity = open(QuestionTests.addQuestion("这个仪表灯是什么意思？", "2", url));
        ACGridView grid = (ACGridView) row(activity.listView, 1).findViewById(R.id.images_gridlayout);
        assertEquals(View.VISIBLE, grid.getVisibility());

        // With activity checking on, startActivity throws ActivityNotFoundException for an intent
        // that no activity resolves, so no outside viewer can take the image.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        grid.getAdapter().getView(0, null, grid).performClick();
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionImageActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(url, full.getStringExtra(QuestionImageActivity.QUESTION_IMAGE_URL));

        final QuestionImageActivity image = Robolectric.buildActivity(QuestionImageActivity.class, full).setup().get();
        final ViewGroup root = (ViewGroup) image.findViewById(R.id.question_large_imageview_root);
        // The full-screen image counts as loaded once a ZoomImageView is the root's last child;
        // the plain image view is then hidden.
        waitFor(() -> root.getChildAt(root.getChildCount() - 1) instanceof ZoomImageView);
        assertEquals(View.GONE, image.findViewById(R.id.question_large_imageview).getVisibility());
    }
}
