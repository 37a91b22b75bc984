/*
 * Hosts the app's bottom-tab shell and, on creation, starts the background work other screens rely
 * on: user-info sync, analytics and update checks, push registration, Baidu location and car-brand
 * preloading. Location fixes flow from LocationReceiver into broadcastLocation, which writes them
 * into the UserSession singleton and announces them with an AC_BROADCAST_LOCATED broadcast; a
 * relocate broadcast restarts that cycle. IDs of updated questions fetched from the server are
 * kept in static lists and static badge views, and other screens read them through the static
 * getters and the mSelf reference. The static badge views must be bound by initViews before
 * fetchNewMessages results arrive.
 */
package cn.evnenia.anche;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.Toast;

import cn.evnenia.anche.base.ResultDialog;
import cn.evnenia.anche.base.TroubleLightLoader;
import cn.evnenia.anche.home.CarBrandActivity;
import cn.evnenia.anche.home.CarBrandNewActivity;
import cn.evnenia.anche.home.HomePagerActivity;
import cn.evnenia.anche.maintain.order.OrderRecordActivity;
import cn.evnenia.anche.question.QuestionActivity;
import cn.evnenia.anche.server.DialogResponsHandler;
import cn.evnenia.anche.server.ServerAPI;
import cn.evnenia.anche.server.ServerRequest;
import cn.evnenia.anche.server.item.BaseResult;
import cn.evnenia.anche.server.user.NewMessageDto;
import cn.evnenia.anche.server.user.UserInfo;
import cn.evnenia.anche.user.LoginAcitvity;
import cn.evnenia.anche.user.UserActivity;
import cn.evnenia.anche.utils.DeviceUtils;
import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends TabActivity {
	public static final String TAG = "MainActivity";
	public static final String AC_QUESTION_MESSAGE = "AC_QUESTION_MESSAGE";
	public LocationClient locationClient = null;
	/**
	 * Receives fixes from locationClient; its flags decide which network fixes get broadcast and
	 * are cleared by relocate().
	 */
	public LocationReceiver locationListener = new LocationReceiver();

	LocationManager locationManager;
	TroubleLightLoader lightLoader;
	/**
	 * Set in onCreate so other screens can reach the tab host; it holds the most recently created
	 * instance.
	 */
	public static MainActivity mSelf;

	public static String AC_BROADCAST_LOCATED="AC_BROADCAST_LOCATED";
	/**
	 * Set to AC_BROADCAST_RELOCATE by the relocate receiver and cleared by broadcastLocation after
	 * one fix, which makes that single fix skip the city comparison and dialog.
	 */
	public static String mAction;
	
	/**
	 * Static so the static updateNewsMarks can toggle them; bound in initViews. mNewsImageMark
	 * reflects owner and reply updates, mNewsImageMarkUser reflects favourite updates.
	 */
	public static ImageView mNewsImageMark;
	public static ImageView mNewsImageMarkUser;
	
	/**
	 * Question IDs with updates from the last successful fetchNewMessages; each success clears and
	 * refills them, and other screens share them through the getters.
	 */
	public static List<String> mUpdateOwnerQIdList = new ArrayList<String>();
	public static List<String> mUpdateReplyQIdList = new ArrayList<String>();
	public static List<String> mUpdateFavQIdList = new ArrayList<String>();
	
	// TabActivity center container & selections
	private TabHost tabHost;
	private RadioButton homeTab;
	private RadioButton questionTab;
	private RadioButton recordTab;
	private RadioButton userTab;

	/**
	 * Binds the radio buttons and badges, builds the tabs, then selects tab 0 and syncs the radio
	 * checks to it.
	 */
	private void initViews() {
		tabHost = getTabHost();
		homeTab = (RadioButton) findViewById(R.id.tab_home);
		questionTab = (RadioButton) findViewById(R.id.tab_qestion);
		recordTab = (RadioButton) findViewById(R.id.tab_record);
		userTab = (RadioButton) findViewById(R.id.tab_user);

		homeTab.setOnClickListener(tabClickListener);
		questionTab.setOnClickListener(tabClickListener);
		recordTab.setOnClickListener(tabClickListener);
		userTab.setOnClickListener(tabClickListener);
		
		mNewsImageMark = (ImageView)findViewById(R.id.news_image_Mark);
		mNewsImageMarkUser = (ImageView)findViewById(R.id.news_image_Mark_user);

		setupTabs();
		tabHost.setCurrentTab(0);
		updateTabCheckState();
		
	}
	/**
	 * Shared by all four radio buttons; questionTab has no case in tabClickHandler, so a click on
	 * it only resyncs the checks.
	 */
	View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			tabClickHandler(v);
		}
	};
	/**
	 * Makes the radio buttons mirror the host's current index, so a click that did not change the
	 * tab, such as the record tab while logged out, is visually undone. Index 0 is home, 1 order
	 * records, 2 user; questionTab is never changed here.
	 */
	public void updateTabCheckState(){
		switch (tabHost.getCurrentTab()) {
		case 0:
			homeTab.setChecked(true);
			recordTab.setChecked(false);
			userTab.setChecked(false);
			break;
		case 1:
			homeTab.setChecked(false);
			recordTab.setChecked(true);
			userTab.setChecked(false);
			break;
		case 2:
			homeTab.setChecked(false);
			recordTab.setChecked(false);
			userTab.setChecked(true);
			break;
		case 3:
			homeTab.setChecked(false);
			recordTab.setChecked(false);
			userTab.setChecked(true);
			break;
		default:
			break;
		}
	}
	/**
	 * Rebuilds the three tabs in index order home (0), order records (1), user (2);
	 * tabClickHandler, updateTabCheckState and the selectQuestionTab methods rely on these
	 * positions.
	 */
	public void setupTabs() {

		// Moves to the first tab before clearing, so the host's current index refers to a position
		// the rebuilt list will have.
		tabHost.setCurrentTab(0);
		tabHost.clearAllTabs();
		
		Intent homeIntent = new Intent(this, HomePagerActivity.class);
		TabHost.TabSpec homeSpec = tabHost.newTabSpec("tab_one");
		homeSpec.setIndicator("Tab0", getResources().getDrawable(R.drawable.tab_home));
		homeSpec.setContent(homeIntent);
		tabHost.addTab(homeSpec);
		
		Intent recordIntent = new Intent(this, OrderRecordActivity.class);
		TabHost.TabSpec recordSpec = tabHost.newTabSpec("tab_thrid");
		recordSpec.setIndicator("Tab2", getResources().getDrawable(R.drawable.tab_home));
		recordSpec.setContent(recordIntent);
		tabHost.addTab(recordSpec);
		
		Intent userIntent = new Intent(this, UserActivity.class);
		TabHost.TabSpec userSpec = tabHost.newTabSpec("tab_four");
		userSpec.setIndicator("Tab3", getResources().getDrawable(R.drawable.tab_home));
		userSpec.setContent(userIntent);
		tabHost.addTab(userSpec);
		
	}

	/**
	 * Order matters: mSelf and initViews run before fetchNewMessages so its result can reach the
	 * static badge views, and initLocation runs before registerRelocateReceiver so relocate()
	 * finds a client. syncUserInfo runs before initPush, so it sends the push ID stored on an
	 * earlier launch.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		lightLoader = new TroubleLightLoader(this);
		
		syncUserInfo();
		initAnalytics();
		initPush();
		mSelf = this;
		initViews();
		initLocation();
		registerRelocateReceiver();
		fetchNewMessages(this);
		
		loadCarBrands();
		loadCarBrandsNew();
		
	}
	/**
	 * Sets up analytics, feedback sync and a silent update check that also runs over mobile data,
	 * then registers the update listener through initUpdate.
	 */
	void initAnalytics(){
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.setDebugMode(true);
		
		FeedbackAgent agent = new FeedbackAgent(this);
		agent.sync();

		UmengUpdateAgent.silentUpdate(this);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		
		initUpdate();
	}
	
	BroadcastReceiver relocateReceiver;
	/**
	 * One receiver handles both actions: a relocate request marks mAction and restarts location,
	 * and a read-message notice refetches the question IDs so the badges update. It is
	 * unregistered in onDestroy.
	 */
	void registerRelocateReceiver() {
		relocateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("AC_BROADCAST_RELOCATE")) {
					mAction = "AC_BROADCAST_RELOCATE";
					relocate();
				}
				if (action.equals(QuestionActivity.AC_READ_QUESTION_MESSAGE)) {
					MainActivity.fetchNewMessages(MainActivity.this);
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("AC_BROADCAST_RELOCATE");
		intentFilter.addAction(QuestionActivity.AC_READ_QUESTION_MESSAGE);
		registerReceiver(relocateReceiver, intentFilter);
	}

	/**
	 * Requests high-accuracy fixes in bd09ll coordinates with address and direction, repeating
	 * every 5000 ms while started; requestLocation() additionally asks for a fix right after
	 * start().
	 */
	void initLocation() {
		// Used by LocationReceiver only to check whether the GPS provider is enabled.
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		locationClient = new LocationClient(getApplicationContext());
		locationClient.registerLocationListener(locationListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		locationClient.setLocOption(option);
		locationClient.start();
		locationClient.requestLocation();
	}

	/**
	 * Clears the receiver's flags so the next network fix is broadcast again, and restarts the
	 * client, which LocationReceiver stops after a GPS fix or, with GPS disabled, after the first
	 * network fix.
	 */
	void relocate() {
		if (locationClient == null) {
			Toast.makeText(this, "请检查是否开启定位服务", Toast.LENGTH_LONG).show();
		}else{
			locationListener.reset();
			if (!locationClient.isStarted()) {
				locationClient.start();
			}
			locationClient.requestLocation();
		}
	}
	
	/**
	 * Home and user switch directly; the record tab is gated on login. The checks are resynced
	 * afterwards in every case, including unknown IDs.
	 */
	public void tabClickHandler(View view) {
		switch (view.getId()) {
		case R.id.tab_home:
			tabHost.setCurrentTab(0);
			break;
		case R.id.tab_record:
			gotoRecordTab();
			break;
		case R.id.tab_user:
			tabHost.setCurrentTab(2);
			break;
		}
		updateTabCheckState();
	}

	/**
	 * Intercepts the first down event of a back press (repeat count 0) for the double-press exit;
	 * held-key repeats and other keys get default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			handleBackPress();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Catches the first back down event at dispatch, before any view receives it; super is skipped
	 * for it, so onKeyDown is not reached for that event.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN&& event.getRepeatCount() == 0) {
			handleBackPress();
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}

	}

	/**
	 * Logged-out users are sent to the login screen and the current tab stays unchanged.
	 */
	void gotoRecordTab(){
		if (UserSession.getInstance().isLoggedIn()) {
			tabHost.setCurrentTab(1);
		} else {
			Intent i = new Intent(this,LoginAcitvity.class);
			startActivity(i);
		}
	}
	/**
	 * Stores the fix in the session. The city name and its area (the fix's district) are only
	 * seeded from the fix while no location city was stored before.
	 */
	public static void broadcastLocation(Context context, BDLocation location) {
		Log.d(TAG, "broadcastLocated-" + AC_BROADCAST_LOCATED);
		String locationCity = UserSession.getInstance().getLocationCity();
		if(locationCity==null||locationCity.length()==0){
			UserSession.getInstance().setCityName(location.getCity());
			UserSession.getInstance().setAreaName(location.getDistrict());
		}
		// Every fix overwrites address, coordinates (stored as strings), location city and street
		// plus street number.
		UserSession.getInstance().setUserAddress(location.getAddrStr());
		UserSession.getInstance().setCurrentLat(location.getLatitude()+"");
		UserSession.getInstance().setCurrentLng(location.getLongitude()+"");
		UserSession.getInstance().setLocationCity(location.getCity());
		UserSession.getInstance().setStreet(location.getStreet()+""+location.getStreetNumber());
		
		Log.d(TAG, "addr="+UserSession.getInstance().getUserAddress()+",lon="+UserSession.getInstance().getCurrentLng()+",lat="+UserSession.getInstance().getCurrentLat()+",city="+location.getCity());
		// A fix answering a relocate request is only announced and mAction is cleared, so later
		// fixes go through the city comparison again.
		if(mAction!=null&& mAction.equals("AC_BROADCAST_RELOCATE")){
			Intent intent = new Intent(AC_BROADCAST_LOCATED);
			context.sendBroadcast(intent);
			mAction =null;
		}else{
			// When the stored name contains '#' or '*' anywhere, its first character is dropped,
			// e.g. "*北京" becomes "北京".
			String currentCityName = UserSession.getInstance().getCityName();
			if(currentCityName.contains("#")||currentCityName.contains("*")){
				currentCityName = currentCityName.substring(1,currentCityName.length());
			}
			
			// Containment rather than equality lets a stored name without the suffix match: stored
			// "北京" against fix "北京市" takes the else branch and stores "北京市". A different city asks
			// the user before switching.
			if (!location.getCity().contains(currentCityName)) {
				showCityConfirmDialog(location, context);
			} else {

				UserSession.getInstance().setCityName(location.getCity());
			}

			// Sent in both branches, so listeners are notified even while the confirm dialog is
			// still open.
			Intent intent = new Intent(AC_BROADCAST_LOCATED);
			context.sendBroadcast(intent);
		}

	}

	/**
	 * Picked up by the receiver from registerRelocateReceiver, which restarts location through
	 * relocate().
	 */
	public static void sendRelocateBroadcast(Context context) {
		Intent in = new Intent("AC_BROADCAST_RELOCATE");
		context.sendBroadcast(in);
	}

	/**
	 * Paired with onResume to time the page under the name "SplashScreen".
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(relocateReceiver);
		super.onDestroy();
	}
	
	
	/**
	 * Does nothing when logged out, leaving lists and badges as they were. On success the three
	 * lists are replaced by the server's lists (a null or empty one leaves its list empty), the
	 * badges are updated and AC_QUESTION_MESSAGE is broadcast so other screens can reread the
	 * getters.
	 */
	public static void fetchNewMessages(final Context context){
		if(!UserSession.getInstance().isLoggedIn()){
			return;
		}
		ServerAPI.getMessage(UserSession.getInstance().getUserName(), UserSession.getInstance()
				.getPassword(), UserSession.getInstance().getUserId(), DeviceUtils.getDeviceId(context), new DialogResponsHandler(context, NewMessageDto.class) {
			@Override
			public void onRequestSuccess(BaseResult result) {
				handleNewMessages((NewMessageDto)result);
			}
			public void handleNewMessages(NewMessageDto result){
				mUpdateOwnerQIdList.clear();
				mUpdateReplyQIdList.clear();
				mUpdateFavQIdList.clear();
				if(result.OwnerQuestions!=null && result.OwnerQuestions.size()>0){
					mUpdateOwnerQIdList.addAll(result.OwnerQuestions);
				}
				if(result.ReplayQuestions!=null && result.ReplayQuestions.size()>0){
					mUpdateReplyQIdList.addAll(result.ReplayQuestions);
				}
				if(result.FavQuestions!=null && result.FavQuestions.size()>0){
					mUpdateFavQIdList.addAll(result.FavQuestions);
				}
				updateNewsMarks();
				context.sendBroadcast(new Intent(AC_QUESTION_MESSAGE));
			}
	
		});
	}
	/**
	 * Relies on the static views set by initViews. The main badge shows when owner or reply lists
	 * have entries; the user badge only when favourites do.
	 */
	static void updateNewsMarks() {
		if(mUpdateOwnerQIdList.size()>0||mUpdateReplyQIdList.size()>0){
			mNewsImageMark.setVisibility(View.VISIBLE);
		}else{
			mNewsImageMark.setVisibility(View.GONE);
		}
		if(mUpdateFavQIdList.size()>0){
			mNewsImageMarkUser.setVisibility(View.VISIBLE);
		}else{
			mNewsImageMarkUser.setVisibility(View.GONE);
		}
	}
	/**
	 * Returns the live shared list, not a copy; its contents change on each successful fetch.
	 */
	public static List<String> getOwnerQuestionIds(){
		return mUpdateOwnerQIdList;
	}
	public static List<String> getReplyQuestionIds(){
		return mUpdateReplyQIdList;
	}
	public static List<String> getFavQuestionIds(){
		return mUpdateFavQIdList;
	}
	
	/**
	 * Both select index 1, which setupTabs assigns to the order-record tab, and resync the radio
	 * checks.
	 */
	public void selectQuestionTab() {
		tabHost.setCurrentTab(1);
		updateTabCheckState();
	}
	
	public void selectQuestionTabAndRefresh() {
		tabHost.setCurrentTab(1);
		updateTabCheckState();
	}
	
	/**
	 * Starts brand preloading at start-up, passing null as the second argument.
	 */
	void loadCarBrands() {
		CarBrandActivity.loadBrands(this, null);
	}
	void loadCarBrandsNew() {
		CarBrandNewActivity.loadBrands(this, null);
	}
	/**
	 * Offers to switch the stored city to the fix's city. Dismissing keeps the current city;
	 * confirming sets city and area from the fix and broadcasts AC_BROADCAST_LOCATED again, after
	 * the one broadcastLocation already sent.
	 */
	static void showCityConfirmDialog(final BDLocation location, final Context context) {
		final ResultDialog dialog = new ResultDialog(context);
		
		dialog.setMessage("当前城市为："+stripCitySuffix(location.getCity())+"，是否切换到"+stripCitySuffix(location.getCity())+"？");
		dialog.getContentView().setTextSize(14);
		dialog.getTitleView().setVisibility(View.VISIBLE);
		dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.getRightButton().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UserSession.getInstance().setCityName(location.getCity());
						UserSession.getInstance().setAreaName(location.getDistrict());
						Intent in = new Intent(AC_BROADCAST_LOCATED);
						context.sendBroadcast(in);
						dialog.dismiss();
					}
				});
		dialog.show();
	}
	/**
	 * Drops the last character when the name contains 市 anywhere, e.g. "上海市" becomes "上海"; names
	 * without it are returned unchanged.
	 */
	static String stripCitySuffix(String currentCity) {
		if (currentCity.contains("市")) {
			return currentCity.substring(0, currentCity.length() - 1);
		} else {
			return currentCity;
		}
	}
	
	
	/**
	 * Turns SDK callbacks into session updates. A GPS fix is always broadcast and stops the
	 * client. A network fix is broadcast only once until reset(), and stops the client only when
	 * the GPS provider is disabled, so with GPS on the client keeps scanning. Fixes of other types
	 * are ignored silently.
	 */
	public class LocationReceiver implements BDLocationListener {
		boolean gpsFixed = false;
		boolean networkFixed = false;

		public void reset(){
			gpsFixed = false;
			networkFixed = false;
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix only shows a toast; the client keeps running.
			if (location == null) {
				Toast.makeText(MainActivity.this, "请检查是否开启定位服务",
						Toast.LENGTH_LONG).show();
				return;
			}
			int locType = location.getLocType();
			if (locType != BDLocation.TypeGpsLocation
					&& locType != BDLocation.TypeNetWorkLocation) {

				return;
			}
			// Read on every accepted fix, so turning GPS on or off affects the next network fix.
			boolean gpsEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);

			if (locType == BDLocation.TypeGpsLocation) {
				broadcastLocation(MainActivity.this, location);
				gpsFixed = true;
				locationClient.stop();
			} else if (locType == BDLocation.TypeNetWorkLocation) {
				if (!gpsEnabled && !networkFixed) {
					locationClient.stop();
				}
				if (!networkFixed) {
					broadcastLocation(MainActivity.this, location);
					networkFixed = true;
				}
			}
		}

	}
	
	/**
	 * Static, so the pending second-press window is shared by all instances.
	 */
	private static Boolean isExit = false;

	/**
	 * A first press opens a 2000 ms window and shows a prompt; a second press within it finishes
	 * the activity. The reset runs on a Timer thread, not the UI thread.
	 */
	private void handleBackPress(){
		if (isExit == false) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_LONG).show();
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		}else {
			// System.exit is reached only if finish() throws.
			try {
				finish();
			} catch (Exception e) {
				System.exit(0);
			}
		}

	}
	
	/**
	 * With the automatic popup off, the listener decides: a found update shows the dialog, and a
	 * timeout shows a toast only when no network is available.
	 */
	void initUpdate(){
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
					@Override
					public void onUpdateReturned(int updateStatus,
							UpdateResponse updateInfo) {
						switch (updateStatus) {
						case 0: // has update  
							UmengUpdateAgent.showUpdateDialog(MainActivity.this,
									updateInfo);
							break;
						case 3: // time out
							 if (!ServerRequest.isNetworkAvailable(MainActivity.this)) {
								Toast.makeText(MainActivity.this, "下载超时", Toast.LENGTH_LONG).show();
							}
							break;
						}
					}
				});
		UmengUpdateAgent.update(this);
	}
	/**
	 * Stores the registration ID only when non-empty; otherwise the previously stored ID stays and
	 * is what syncUserInfo sends.
	 */
	void initPush(){
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
		String pushId = JPushInterface.getRegistrationID(this);
		if(pushId!=null&&pushId.length()>0){
			UserSession.getInstance().setPushId(pushId);
		}
		
		initPushNotification();
	}
	/**
	 * Registers the custom notification layout under builder ID 2, using one drawable for both
	 * status-bar and layout icon.
	 */
	void initPushNotification(){
		CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(MainActivity.this,R.layout.customer_notitfication_layout, R.id.icon, R.id.title, R.id.text);
		builder.statusBarDrawable =R.drawable.icon_board;
		builder.layoutIconDrawable =R.drawable.icon_board;
		JPushInterface.setPushNotificationBuilder(Integer.valueOf(2), builder);
		
	}

	/**
	 * 从后台同步用户信息
	 */
	void syncUserInfo() {
		// Runs only with a stored non-empty user name and password. A referrer of null or "0" is
		// sent as an empty string. On success it broadcasts ACTION_LOGIN_SUCCESS, then stores the
		// returned phone number as user name, plus ID, nickname, referrer and the whole info
		// object; password and push ID are written back unchanged.
		final String password = UserSession.getInstance().getPassword();
		final String userName = UserSession.getInstance().getUserName();
		if ((password != null && password.length() != 0)&&(userName != null && userName.length() != 0)) {
			String tellPeople = UserSession.getInstance().getTellPeople();
			if(tellPeople==null){
				tellPeople = "";
			}else{
				if(tellPeople.equals("0")){
					tellPeople = "";
				}
			}
			ServerAPI.getUserInfo(this, UserSession.getInstance().getUserName(), UserSession.getInstance()
					.getPassword(), DeviceUtils.getDeviceId(this),UserSession.getInstance().getPushId(), tellPeople, new DialogResponsHandler(this, UserInfo.class) {
				@Override
				public void onRequestSuccess(BaseResult result) {
					handleUserInfo((UserInfo)result);
				}
				
				public void handleUserInfo(UserInfo result){
					
					MainActivity.this.sendBroadcast(new Intent("ACTION_LOGIN_SUCCESS"));
					UserSession.getInstance().setUserName(result.User.PhoneNo);
					UserSession.getInstance().setPassword(UserSession.getInstance().getPassword());
					UserSession.getInstance().setUserId(result.User.Id);
					UserSession.getInstance().setUserInfo(result);
					UserSession.getInstance().setPushId(UserSession.getInstance().getPushId());
					UserSession.getInstance().setUserNickName(result.User.NickName);
					UserSession.getInstance().setTellPeople(result.User.Referee);
				}
			});
		}
	}

}
