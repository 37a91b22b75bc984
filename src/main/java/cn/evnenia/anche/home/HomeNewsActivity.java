/*
 * Message list screen: after a login check, onCreate asks the server for unread messages and shows
 * one row per message id, grouped by kind. Three lists run in parallel, the adapter's row texts,
 * msgIds and msgTypes, and every add or remove touches all three at the same index, so a tapped
 * position maps to the right id and kind. A tap sends the read request, and the row is removed
 * only in that request's success callback.
 */
package cn.evnenia.anche.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.base.BaseActivity;
import cn.evnenia.anche.question.QuestionActivity;
import cn.evnenia.anche.server.DialogResponsHandler;
import cn.evnenia.anche.server.ServerAPI;
import cn.evnenia.anche.server.item.BaseResult;
import cn.evnenia.anche.server.user.NewMessageDto;
import cn.evnenia.anche.server.user.ReadMessageDto;
import cn.evnenia.anche.user.LoginAcitvity;
import cn.evnenia.anche.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息: the user's unread messages from ServerAPI.getMessage, one row per message id. Tapping a row
 * marks it read with ServerAPI.readMessage (MsgType is the list's name) and drops it from the list.
 */
public class HomeNewsActivity extends BaseActivity {

	ListView messageListView;
	ArrayAdapter<String> adapter;
	/**
	 * Kept in step with the adapter rows and msgTypes: index i in each describes the same message.
	 */
	List<String> msgIds = new ArrayList<String>();
	List<String> msgTypes = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_news);
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		messageListView = (ListView) findViewById(R.id.news_view);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		messageListView.setAdapter(adapter);
		messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				readMessage(position);
			}
		});
		// Without a login the screen opens the login screen and closes itself, so no request is
		// sent.
		if (UserSession.getInstance().isLoggedIn()) {
			loadMessages();
		} else {
			startActivity(new Intent(this, LoginAcitvity.class));
			finish();
		}
	}

	void loadMessages() {
		ServerAPI.getMessage(UserSession.getInstance().getUserName(), UserSession.getInstance().getPassword(),
				UserSession.getInstance().getUserId(), DeviceUtils.getDeviceId(this),
				new DialogResponsHandler(this, NewMessageDto.class) {

					@Override
					public void onRequestSuccess(BaseResult result) {
						NewMessageDto messages = (NewMessageDto) result;
						// All three lists are cleared together before refilling, so they stay
						// aligned when messages are loaded again.
						adapter.clear();
						msgIds.clear();
						msgTypes.clear();
						addMessages("FavShops", "预约消息", messages.FavShops);
						addMessages("CommentShops", "点评消息", messages.CommentShops);
						addMessages("OwnerQuestions", "提问消息", messages.OwnerQuestions);
						addMessages("ReplayQuestions", "回答消息", messages.ReplayQuestions);
						addMessages("FavQuestions", "关注消息", messages.FavQuestions);
					}
				});
	}

	/**
	 * Appends each id with its server type name and a row reading the label, a space, then the id;
	 * a null list adds nothing. For example ids ["7", "9"] under FavShops give the rows "预约消息 7"
	 * and "预约消息 9", with FavShops stored twice as their type.
	 */
	void addMessages(String type, String label, List<String> ids) {
		if (ids == null) {
			return;
		}
		for (String id : ids) {
			msgTypes.add(type);
			msgIds.add(id);
			adapter.add(label + " " + id);
		}
	}

	void readMessage(final int position) {
		ServerAPI.readMessage(UserSession.getInstance().getUserName(), UserSession.getInstance().getPassword(),
				UserSession.getInstance().getUserId(), msgIds.get(position), msgTypes.get(position),
				DeviceUtils.getDeviceId(this), new DialogResponsHandler(this, ReadMessageDto.class) {

					@Override
					public void onRequestSuccess(BaseResult result) {
						// Removes by the position captured at tap time, from all three lists, so
						// they stay aligned.
						adapter.remove(adapter.getItem(position));
						msgIds.remove(position);
						msgTypes.remove(position);
						// MainActivity polls again and updates its red marks.
						sendBroadcast(new Intent(QuestionActivity.AC_READ_QUESTION_MESSAGE));
					}
				});
	}
}
