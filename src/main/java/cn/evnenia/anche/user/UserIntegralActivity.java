/*
 * Shows the user's points total and a list of point-earning activities fetched from the server,
 * with links to the points record, the points-spending page and the main screen's question tab.
 * onCreate builds the views before starting the activities request, because the request's callback
 * fills activitiesList and noContentLayout. The activities field is shared with IntegralAdapter,
 * which reads it on every call, and is replaced only when the server returns a non-empty list. A
 * receiver registered in onCreate and removed in onDestroy refreshes the score from the server
 * whenever the login-success broadcast arrives, such as the one UserInfoActivity sends after
 * saving the profile.
 */
package cn.evnenia.anche.user;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.MainActivity;
import cn.evnenia.anche.R;
import cn.evnenia.anche.base.BaseActivity;
import cn.evnenia.anche.server.DialogResponsHandler;
import cn.evnenia.anche.server.ServerAPI;
import cn.evnenia.anche.server.activity.ActivityItemDto;
import cn.evnenia.anche.server.activity.ActivityListDto;
import cn.evnenia.anche.server.item.BaseResult;
import cn.evnenia.anche.server.user.UserInfo;
import cn.evnenia.anche.utils.DeviceUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserIntegralActivity extends BaseActivity {

	TextView scoreView;
	TextView descriptionView;
	ListView activitiesList;
	TextView recordView;
	TextView moreView;
	LinearLayout noContentLayout;
	/**
	 * Starts as an empty list, so initViews shows the no-content layout until the server answers.
	 */
	List<ActivityItemDto> activities = new ArrayList<>();
	BroadcastReceiver loginSuccessReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral);
		initViews();
		loadActivities();
		bindScore();
		registerLoginReceiver();
	}

	void initViews() {
		findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		noContentLayout = (LinearLayout) findViewById(R.id.no_content_layout);
		activitiesList = (ListView) findViewById(R.id.activities_list);

		scoreView = (TextView) findViewById(R.id.score);
		descriptionView = (TextView) findViewById(R.id.description_text);
		recordView = (TextView) findViewById(R.id.record);
		moreView = (TextView) findViewById(R.id.more);
		descriptionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserIntegralActivity.this, IntegralRecordActivity.class);
				startActivity(intent);
			}
		});
		recordView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openIntegrationPage();
			}
		});
		activitiesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Builds the detail URL by appending "?PhoneNo=" with the session user name, then
				// "&DateTime=" with the current time in yyyy-MM-dd HH:mm:ss, concatenated as they
				// are.
				String url = activities.get(position).Url + "?PhoneNo=" + UserSession.getInstance().getUserName() + "&DateTime=" + currentDateTime();
				Log.d("UserIntegralActivity", "url=" + url);
				Intent intent = new Intent(UserIntegralActivity.this, ActivityDetailActivity.class);
				intent.putExtra(ActivityDetailActivity.ACTIVITY_URI, url);
				startActivity(intent);
			}
		});

		// At this point activities is still the empty initial list, so the placeholder is shown.
		if (activities == null || activities.size() == 0) {
			noContentLayout.setVisibility(View.VISIBLE);
		} else {
			noContentLayout.setVisibility(View.GONE);
		}
	}

	void bindScore() {
		// Without session user info the score shows "0".
		if (UserSession.getInstance().getUserInfo() != null) {
			UserInfo info = UserSession.getInstance().getUserInfo();
			scoreView.setText(info.User.Score);
		} else {
			scoreView.setText("0");
		}
		moreView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switches the main screen to its question tab and refreshes it, then closes this
				// screen so it is the one the user sees.
				MainActivity.mSelf.selectQuestionTabAndRefresh();
				finish();
			}
		});
	}

	void loadActivities() {
		String phoneNo = UserSession.getInstance().getUserName();
		String token = UserSession.getInstance().getPassword();
		// Empty phone number or token is turned into null, so the request gets null rather than an
		// empty string.
		if (phoneNo == null || phoneNo.length() == 0) {
			phoneNo = null;
		}
		if (token == null || token.length() == 0) {
			token = null;
		}
		ServerAPI.getActivitys(phoneNo, token,new DialogResponsHandler(this, ActivityListDto.class) {

			@Override
			public void onRequestSuccess(BaseResult result) {
				ActivityListDto rep = (ActivityListDto) result;
				// An empty or missing list returns early, keeping whatever list and placeholder
				// state were shown before.
				if (rep.Activitys == null || rep.Activitys.size() == 0) {
					return;
				}
				activities = rep.Activitys;
				// A new adapter is set because IntegralAdapter reads the activities field, which
				// was just replaced.
				activitiesList.setAdapter(new IntegralAdapter(UserIntegralActivity.this));
				if (activities == null || activities.size() == 0) {
					noContentLayout.setVisibility(View.VISIBLE);
				} else {
					noContentLayout.setVisibility(View.GONE);
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	class IntegralAdapter extends BaseAdapter {
		private Context context;

		public IntegralAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// Counts the shared activities field as it is now, not a copy taken when the adapter
			// was built.
			return activities.size();
		}

		@Override
		public Object getItem(int position) {
			return activities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ActivityItemDto acti = activities.get(position);
			// Recycled rows reuse their views; only the texts and image below are rebound for each
			// position.
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.activity_info_layout, null);
			}
			TextView activityTitle = (TextView) convertView.findViewById(R.id.activity_title);
			TextView activityInfo = (TextView) convertView.findViewById(R.id.activity_info);
			ImageView activityImage = (ImageView) convertView.findViewById(R.id.activity_image);
			TextView userIntegration = (TextView) convertView.findViewById(R.id.user_integration);
			activityImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			activityTitle.setText(acti.Title);
			activityInfo.setText(acti.Content);
			// The score gets the points suffix appended, so a Score of 20 shows as "20积分".
			userIntegration.setText(acti.Score+"积分");
			loadImage(activityImage, acti.ImageUrl, null);
			return convertView;
		}

	}

	@SuppressLint("SimpleDateFormat")
	public static String currentDateTime() {
		// A new formatter on each call, using the device's default time zone and locale.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		return df.format(date);
	}

	void registerLoginReceiver() {
		loginSuccessReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The filter passes only this action, and the check repeats it inside the
				// receiver.
				if (intent.getAction().equals(LoginAcitvity.ACTION_LOGIN_SUCCESS)) {
					refreshScore();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(LoginAcitvity.ACTION_LOGIN_SUCCESS);
		registerReceiver(loginSuccessReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate; without it the receiver would stay registered
		// after the screen is gone.
		unregisterReceiver(loginSuccessReceiver);
		super.onDestroy();
	}

	void refreshScore() {
		// When logged out nothing is requested and the score keeps its previous value.
		if (UserSession.getInstance().isLoggedIn()) {
			String referee = "";
			// A null or "0" referrer is sent as an empty string.
			if (UserSession.getInstance().getTellPeople() == null) {
				referee = "";
			} else {
				referee = UserSession.getInstance().getTellPeople();
				if (referee.equals("0")) {
					referee = "";
				}
			}
			ServerAPI.getUserInfo(this, UserSession.getInstance().getUserName(), UserSession.getInstance().getPassword(), DeviceUtils.getDeviceId(this), UserSession.getInstance().getPushId(), referee,
					new DialogResponsHandler(this, UserInfo.class) {
						@Override
						public void onRequestSuccess(BaseResult result) {
							UserInfo rep = (UserInfo) result;
							// The score from the fresh user info replaces the displayed one.
							scoreView.setText(rep.User.Score);
						}
					});
		}
	}

	void openIntegrationPage() {
		// Users who are not logged in are sent to the login screen instead of the spending page.
		if (UserSession.getInstance().isLoggedIn()) {
			Intent intent = new Intent(this , UsedIntegrationActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, LoginAcitvity.class);
			startActivity(intent);
		}
	}
}
