/*
 * Builds a home screen as a pull-to-refresh list with a single row that holds an advert carousel,
 * a car info panel and maintenance shortcuts. onCreate and each pull-to-refresh call
 * loadAdvertisement. It fetches adverts, keeps one news item per scroll group in newsItems, then
 * fetches recommendations and calls notifyDataSetChanged. The adapter's getView then re-binds the
 * row through initContentView and rebuilds the ViewFlipper from newsItems with buildFlipper. A
 * Timer and fling gestures both move the carousel, and selectPage keeps the dots, title and
 * selectedPosition in step; a tap opens the selected item.
 */
package cn.evnenia.anche.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.evnenia.anche.MainActivity;
import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.base.BaseActivity;
import cn.evnenia.anche.base.RefreshTimeHelper;
import cn.evnenia.anche.maintain.MainTainDetailsActivity;
import cn.evnenia.anche.server.DialogResponsHandler;
import cn.evnenia.anche.server.ServerAPI;
import cn.evnenia.anche.server.home.HomeAdvertDto;
import cn.evnenia.anche.server.home.HomeAdvertItemDto;
import cn.evnenia.anche.server.home.HomeHotRecommendDto;
import cn.evnenia.anche.server.home.HomeNewsDtoItem;
import cn.evnenia.anche.server.item.BaseResult;
import cn.evnenia.anche.user.ActivityDetailActivity;
import cn.evnenia.anche.user.LoginAcitvity;
import cn.evnenia.anche.user.UserActivity;
import cn.evnenia.anche.user.UserIntegralActivity;
import cn.evnenia.anche.utils.DeviceInfo;
import cn.evnenia.anche.utils.DeviceUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.maxwin.view.XListView;

public class HomePagerActivity extends BaseActivity implements GestureDetector.OnGestureListener{

         public static final String TAG = "HomeActivity";
	 public static final String AC_SHOP_CAR_WASH = "AC_SHOP_CAR_WASH";
	 public static final String AC_SHOP_REPAIR = "AC_SHOP_REPAIR";
	 public static final String AC_SHOP_TIRE = "AC_SHOP_TIRE";
	 public static final String AC_SHOP_FOURS = "AC_SHOP_FOURS";


	/**
	 * Set lazily by the adapter's getView the first time it inflates the row.
	 */
	private LayoutInflater inflater;
	/**
	 * The running auto-scroll timer, or null when none is running; startAutoScroll sets it and
	 * stopAutoScroll cancels and clears it.
	 */
	private Timer timer;
	RelativeLayout viewPagerContainer;
	LinearLayout pointContainer;

	/**
	 * dotViews, pageViews and newsItems run in parallel: index i in each refers to the same
	 * advert, because buildFlipper fills them together and selectPage reads them by one index.
	 */
	ArrayList<ImageView> dotViews = new ArrayList<>();
	List<View> pageViews = new ArrayList<>();
	List<HomeNewsDtoItem> newsItems = new ArrayList<>();

	DisplayMetrics displayMetrics;
	TextView advertName;
	LinearLayout indulgenceShop;
    LinearLayout bigMaintainLayout;
	RelativeLayout smallMaintainLayout;
	RelativeLayout pmLayout;
	RelativeLayout carInfoLayout;
	TextView carBrandName;
	TextView carModelName;
	TextView carStylesName;
	ImageView carImage;
	Button rightButton;
	XListView homeListView;
	HomeHotRecommendDto recommendation;
	HomePagerAdapter adapter;
    ViewFlipper viewFlipper;
    GestureDetector gestureDetector;
	/**
	 * Index of the page shown in the carousel, written by selectPage and read by onSingleTapUp.
	 */
	int selectedPosition;
	TextView addCarBrand;
	TextView serverFlow;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// Only the adapter is installed here; the row's views are inflated later, when the list
		// asks for getView, so fields such as carBrandName stay null until then.
		initViews();
		loadAdvertisement();
		registerLocationReceiver();
	}

	void initViews(){
		homeListView = (XListView)findViewById(R.id.home_view);
		homeListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onLoadMore() {

			}

			@Override
			public void onRefresh() {
				// stopRefresh runs at once, before the request returns; the row is rebuilt later,
				// when the chained callbacks call notifyDataSetChanged.
				RefreshTimeHelper.updateRefreshTime(HomePagerActivity.this, homeListView);
				loadAdvertisement();
				homeListView.stopRefresh();
			}
		});

		rightButton = (Button)findViewById(R.id.right_btn);
		rightButton.setOnClickListener(titleClickListener);

		adapter = new HomePagerAdapter(HomePagerActivity.this);
		homeListView.setAdapter(adapter);
		// Only pull-to-refresh is used, so the empty onLoadMore has nothing to load.
		homeListView.setPullLoadEnable(false);
	}

	/**
	 * Reads the chosen car from UserSession and, only when isHomeCarComplete holds, fills the
	 * labels, loads the image and swaps the add-car prompt for the car panel; otherwise the views
	 * keep their state. Needs initContentView to have run, since the view fields are null before
	 * that.
	 */
	void refreshCarInfo(){
		String brandName = UserSession.getInstance().getHomeCarBrandName();
		String modelName = UserSession.getInstance().getHomeCarModelName();
		String stylesName = UserSession.getInstance().getHomeCarStylesName();
		String carImageUrl = UserSession.getInstance().getHomeCarImage();
		if(UserSession.getInstance().isHomeCarComplete()){
			carBrandName.setText(brandName);
			carModelName.setText(" " + modelName);
			carStylesName.setText(stylesName);
			loadImage(carImage, carImageUrl, null);
			carInfoLayout.setVisibility(View.VISIBLE);
			addCarBrand.setVisibility(View.GONE);
		}
	}

	BroadcastReceiver receiver;
	/**
	 * Registered once from onCreate and paired with unregisterReceiver in onDestroy.
	 */
	void registerLocationReceiver(){
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals(MainActivity.AC_BROADCAST_LOCATED)){
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(MainActivity.AC_BROADCAST_LOCATED);
		registerReceiver(receiver, filter);
	}

	/**
	 * Called from the adapter's getView on every bind of the row, so it looks up views inside the
	 * inflated row and re-creates the gesture detector and listeners each time. It ends with
	 * refreshCarInfo, which needs the views found here.
	 */
	public void initContentView(View parent){

		getWindow().setBackgroundDrawableResource(R.color.white);
		displayMetrics = getResources().getDisplayMetrics();

		pointContainer = (LinearLayout)parent.findViewById(R.id.point_image);
        viewPagerContainer = (RelativeLayout)parent.findViewById(R.id.viewpager_container);
		advertName = (TextView)parent.findViewById(R.id.advert_name);
        viewFlipper = (ViewFlipper) parent.findViewById(R.id.viewflipper);
        // The activity itself is the gesture listener, so flipper touches forwarded below reach
        // onDown, onFling and onSingleTapUp.
        gestureDetector = new GestureDetector(this);
        viewFlipper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        // Height is width times 11/32 in integer pixels; a screen 1080 px wide gives 1080*11/32 =
        // 11880/32 = 371 px.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(displayMetrics.widthPixels,
                displayMetrics.widthPixels * 11 / 32);//宽和高的比例是32:11
        viewPagerContainer.setLayoutParams(params);

		//更多资讯入口
		parent.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomePagerActivity.this, NewsListActivity.class);
				startActivity(intent);
			}
		});

		//车辆选择入口
		RelativeLayout carBrandLayout = (RelativeLayout)parent.findViewById(R.id.car_brand);
		carBrandLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCarBrandPage();
			}
		});
		// Must run before refreshCarInfo, which uses carInfoLayout and addCarBrand found in
		// bindContentViews.
		bindContentViews(parent);

		//车信息显示
		carBrandName = (TextView)parent.findViewById(R.id.car_brand_name);
		carModelName = (TextView)parent.findViewById(R.id.car_model_name);
		carStylesName = (TextView)parent.findViewById(R.id.car_styles_name);
		carImage = (ImageView)parent.findViewById(R.id.car_image);
		refreshCarInfo();
	}

	void openCarBrandPage(){
		Intent intent = new Intent(HomePagerActivity.this, CarBrandNewActivity.class);
		startActivity(intent);
	}

	View.OnClickListener titleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			titleBtnOnclick(v);
		}
	};

	/**
	 * Dispatches on the clicked view's id; any other id takes no action.
	 */
	public void titleBtnOnclick(View v){
		switch (v.getId()){
			case R.id.left_btn:
				openUserPage();
				break;
			case R.id.right_btn:
				Intent intent = new Intent(this, HomeNewsActivity.class);
				startActivity(intent);
				break;
		}
	}

	void openUserPage(){
		Intent intent = new Intent(this, UserActivity.class);
		startActivity(intent);
	}

	/**
	 * Finds the car panel and shortcut views and gives each maintenance tile its project name for
	 * openMaintainDetails. It then picks the starting visibility from isCarBrandBack: the car
	 * panel when true, the add-car prompt otherwise. refreshCarInfo can still switch to the panel
	 * afterwards.
	 */
	void bindContentViews(View parent){
		carInfoLayout = (RelativeLayout)parent.findViewById(R.id.car_info);
		indulgenceShop = (LinearLayout)parent.findViewById(R.id.indulgence_shop);
		smallMaintainLayout = (RelativeLayout) parent.findViewById(R.id.small_maintian);
		bigMaintainLayout = (LinearLayout) parent.findViewById(R.id.big_maintian);
		pmLayout = (RelativeLayout) parent.findViewById(R.id.pm);
		smallMaintainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMaintainDetails("小保养");
			}
		});
		bigMaintainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMaintainDetails("大保养");
			}
		});
		pmLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMaintainDetails("更换pm2.5空调滤芯");
			}
		});
		addCarBrand = (TextView)parent.findViewById(R.id.add_car_brand);
		serverFlow=(TextView)parent.findViewById(R.id.server_flow);
		serverFlow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomePagerActivity.this, ServiceProcessActivity.class);
				startActivity(intent);
			}
		});
		if(UserSession.getInstance().isCarBrandBack()){
			carInfoLayout.setVisibility(View.VISIBLE);
			addCarBrand.setVisibility(View.GONE);
		}else{
			carInfoLayout.setVisibility(View.GONE);
			addCarBrand.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Without a complete car in the session, the user is sent to the car brand picker instead, and
	 * the project name is not passed on.
	 */
	void openMaintainDetails(String projectName){
		Intent intent = new Intent();
		if(UserSession.getInstance().isHomeCarComplete()){
			intent.setClass(HomePagerActivity.this, MainTainDetailsActivity.class);
			intent.putExtra("server_project",projectName);
		}else{
			intent.setClass(HomePagerActivity.this, CarBrandNewActivity.class);
		}
		startActivity(intent);
	}

	/**
	 * Sends the session credentials and device id; on success the advert list is rebuilt and then
	 * the recommendations request is chained.
	 */
	void loadAdvertisement(){
		String userName = UserSession.getInstance().getUserName();
		String password = UserSession.getInstance().getPassword();
		String imei = DeviceUtils.getDeviceId(this);
		ServerAPI.getAdvertisement(HomePagerActivity.this, userName, password, imei, new DialogResponsHandler(HomePagerActivity.this, HomeAdvertDto.class) {
			@Override
			public void onRequestSuccess(BaseResult result) {
				handleAdvert((HomeAdvertDto) result);
			}

			public void handleAdvert(HomeAdvertDto responseBody){
				clearAdvertData();
				// From each scroll group only the first News entry whose Index is "0" is kept; a
				// group with none adds nothing. For example, groups with Index values
				// ["1","0","0"] and ["2"] yield one item: the second entry of the first group.
				for(HomeAdvertItemDto advertItemDto : responseBody.ScrollInfos){
					for(int i=0;i<advertItemDto.News.size();i++){
						if(advertItemDto.News.get(i).Index.equals("0")){
							newsItems.add(advertItemDto.News.get(i));
							break;
						}
					}
				}
				// Recommendations are requested only after adverts succeed; their
				// notifyDataSetChanged makes the list rebind the row, which builds the carousel
				// from the newsItems just filled.
				loadRecommendations();
			}
		});
	}

	/**
	 * Unlike clearPageViews, this also empties newsItems. The dot container is emptied only when
	 * dotViews is non-empty.
	 */
	void clearAdvertData(){
		if(newsItems != null && newsItems.size() > 0){
			newsItems.clear();
		}
		if(viewFlipper != null){
            viewFlipper.removeAllViews();
		}
		if(dotViews != null && dotViews.size() > 0){
			dotViews.clear();
			pointContainer.removeAllViews();
		}
		if(pageViews != null && pageViews.size()>0){
			pageViews.clear();
		}
	}

	/**
	 * Does nothing when there are no news items. Otherwise it clears the page, flipper and dot
	 * views so buildFlipper can add fresh ones.
	 */
	void clearPageViews(){
		if(viewFlipper==null ||newsItems==null || newsItems.size()==0){
			return;
		}else{
			if(pageViews != null && pageViews.size()>0){
				pageViews.clear();
			}
			if(viewFlipper!=null){
				viewFlipper.removeAllViews();
			}
			if(dotViews != null && dotViews.size()>0){
				dotViews.clear();
			}
			if(pointContainer!=null){
				pointContainer.removeAllViews();
			}

		}
	}

	/**
	 * Adds one FIT_XY image and one dot per news item in list order, so the indexes line up across
	 * pageViews, dotViews and newsItems. With zero items the loop adds nothing and selectPage(0)
	 * has no effect, because dotViews is empty.
	 */
	void buildFlipper(){
        clearPageViews();
		for(int i=0;i<newsItems.size();i++){
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            viewFlipper.addView(imageView);

            loadImage(imageView, newsItems.get(i).ImageUrl, null);
			pageViews.add(imageView);
			addDot();
		}
		// Stopping first means each rebuild replaces the running timer rather than adding a second
		// one.
		stopAutoScroll();
		selectPage(0);
		startAutoScroll();
	}

	/**
	 * Stores the response and asks the adapter to rebind; because getView rebuilds the carousel,
	 * this is what refreshes the row after each load.
	 */
	void loadRecommendations(){
		ServerAPI.getRecommendations(UserSession.getInstance().getUserName(), UserSession.getInstance().getPassword(), DeviceUtils.getDeviceId(this), new DialogResponsHandler(HomePagerActivity.this, HomeHotRecommendDto.class) {
			@Override
			public void onRequestSuccess(BaseResult result) {
				handleRecommendations((HomeHotRecommendDto) result);
			}
			public void handleRecommendations(HomeHotRecommendDto responseBody){
				HomePagerActivity.this.recommendation = responseBody;
				HomePagerActivity.this.adapter.notifyDataSetChanged();

			}
		});
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// The null check covers a return before the row has been bound. The flag is cleared so
		// that coming back from the picker refreshes the panel once.
		if(UserSession.getInstance().isCarBrandBack() && carBrandName != null){
			UserSession.getInstance().setCarBrandBack(false);
			refreshCarInfo();
		}
	}

	/**
	 * Content containing "http" is treated as a web page and needs a login, otherwise the login
	 * screen opens. Any other item gets a share URL built from its Id, "0", the app version code
	 * and the user id, and is passed with its Gson JSON to NewsDetailActivity.
	 */
	void onNewsClicked(int position){
        Log.d(TAG, "position=" + position);
        // A position at or beyond the list size is ignored, which also covers an empty list.
        if(newsItems==null || newsItems.size()==0 || position>=newsItems.size()){
            return;
        }
		Gson gson = new Gson();
        String content=newsItems.get(position).Content;
		if ((newsItems.get(position).Content).contains("http")){
			if (UserSession.getInstance().isLoggedIn()) {
				openActivityUrl(content);
			}else{
                openLogin();
			}
		}else{
			String url = ServerAPI.getnewsShare(newsItems.get(position).Id, "0", "" + DeviceInfo.getVersionCode(this), UserSession.getInstance().getUserId());
			Intent intent = new Intent(this, NewsDetailActivity.class);
			intent.putExtra("NEWS_URL", url);
			intent.putExtra("NEWS_DETAIL", gson.toJson(newsItems.get(position)));
			startActivity(intent);
		}
	}

	/**
	 * Margins are raw pixels, 5 px on each side of every dot.
	 */
	void addDot(){
		ImageView view=new ImageView(this);
		view.setBackgroundResource(R.drawable.top_share_dot);
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		params.leftMargin=5;
		params.rightMargin=5;
		pointContainer.addView(view, params);
		dotViews.add(view);
	}

	/**
	 * Daemon timer that first fires after 3000 ms and then every 4000 ms; the work is posted to
	 * the UI thread because it touches views. With fewer than two pages nothing moves. The index
	 * wraps, so with three pages index 2 goes to 0, matching showNext's own wrap.
	 */
	private void startAutoScroll(){
		timer = new Timer(true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (viewFlipper.getChildCount() >= 2) {
							int selectedIndex = indexOfPage(viewFlipper.getCurrentView());
							if (selectedIndex == viewFlipper.getChildCount() - 1) {
								selectedIndex = 0;
							} else {
								selectedIndex++;
							}
                            viewFlipper.setInAnimation(AnimationUtils.loadAnimation(HomePagerActivity.this,
                                    R.anim.push_right_in));
                            viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(HomePagerActivity.this,
                                    R.anim.push_left_out));
                            viewFlipper.showNext();
                            selectPage(selectedIndex);
						}

					}
				});
			}
		}, 3000, 4000);
	}

	/**
	 * Resets every dot, then highlights selectIndex and shows that item's title. selectIndex must
	 * be below dotViews.size(), and newsItems must be at least as long.
	 */
	private void selectPage(int selectIndex) {
		if(dotViews.size()>0){
			for(int i=0;i<dotViews.size();i++){
				dotViews.get(i).setImageResource(R.drawable.top_share_dot);
			}
			advertName.setText(newsItems.get(selectIndex).Title);
			dotViews.get(selectIndex).setImageResource(R.drawable.top_share_dot_focused);
            selectedPosition = selectIndex;
		}
	}

	/**
	 * Compares by identity against pageViews; a view not found gives 0.
	 */
	int indexOfPage(View page){
		for(int i = 0;i < pageViews.size();i++){
			if(page == pageViews.get(i)){
				return i;
			}
		}
		return 0;
	}

    @Override
    public boolean onDown(MotionEvent e) {
        // Stops the enclosing list from taking over the gesture, so horizontal swipes reach the
        // flipper; returning true lets the detector go on to report the fling or tap.
        viewFlipper.getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
        // A swipe only counts when it travels more than 60 px horizontally; for example, down at
        // x=400 and up at x=300 gives 100, so it moves to the next page. Shorter swipes change
        // nothing but are still consumed. Going back from index 0 selects the last page.
        int currentIndex = indexOfPage(viewFlipper.getCurrentView());
        if (e1.getX() - e2.getX() > 60) {//向左
            viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.push_right_in));
            viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.push_left_out));
            viewFlipper.showNext();
            if (currentIndex == viewFlipper.getChildCount() - 1) {
                selectPage(0);
            } else {
                currentIndex++;
                selectPage(currentIndex);
            }
        } else if (e1.getX() - e2.getX() < -60) {//向右
            viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.push_left_in));
            viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.push_right_out));
            viewFlipper.showPrevious();
            if (currentIndex == 0) {
                selectPage(viewFlipper.getChildCount() - 1);
            } else {
                currentIndex--;
                selectPage(currentIndex);
            }
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Opens whatever page selectPage last marked.
        onNewsClicked(selectedPosition);
        return true;
    }

	void openLogin(){
		Intent intent = new Intent(this, LoginAcitvity.class);
		startActivity(intent);
	}
	/**
	 * Appends the user name and current time as PhoneNo and DateTime query parameters; for
	 * example, a url ending in /a becomes /a?PhoneNo=<user name>&DateTime=<time text>.
	 */
	void openActivityUrl(String url){
        String finalUrl;
        String phoneNumber = UserSession.getInstance().getUserName();
        String dateTime = UserIntegralActivity.currentDateTime();
        finalUrl = url+"?PhoneNo="+phoneNumber+"&DateTime="+dateTime;
        Log.d("UserIntegralActivity", "url=" + finalUrl);
		Intent intent = new Intent(this, ActivityDetailActivity.class);
		intent.putExtra("ACTIVITY_URI", finalUrl);
		startActivity(intent);
	}

	/**
	 * Calling it again after a stop is harmless, because the timer is nulled.
	 */
	void stopAutoScroll(){
		if(timer != null){
			timer.cancel();
			timer = null;
		}
	}
	@Override
	protected void onDestroy()
	{
		// Undoes registerLocationReceiver; stopping the timer ends further UI posts from the
		// auto-scroll task.
		unregisterReceiver(receiver);
		super.onDestroy();
		stopAutoScroll();
	}

	/**
	 * Always has exactly one row. getView inflates it once and reuses convertView, but re-runs
	 * initContentView and buildFlipper on every bind. The row is sized to the list's current width
	 * and height so it fills the list.
	 */
	class HomePagerAdapter extends BaseAdapter{
		Context context;

		public HomePagerAdapter(Context context){
			this.context = context;
		}
		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.home_pager_fragment, null);
			}
			initContentView(convertView);

			buildFlipper();
			convertView.setLayoutParams(new AbsListView.LayoutParams(parent.getWidth(), parent.getHeight()));

			return convertView;
		}
	}
}
