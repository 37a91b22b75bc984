/*
 * Shows the app's home page as a pull-to-refresh XListView whose adapter returns exactly one row,
 * holding service tiles, an advert carousel with dot indicators and three hot-recommendation
 * images. loadAdvertisement fetches adverts into newsItems and then calls loadRecommendations.
 * That call stores hotRecommend and calls notifyDataSetChanged, so the row's getView rewires every
 * view, rebuilds the carousel pages and restarts the auto-scroll timer. The title buttons show the
 * city and car brand from the UserSession singleton. They are refreshed when a located broadcast
 * arrives and on resume after a brand change. A GestureDetector on the flipper turns flings into
 * page changes and single taps into opening the current news item.
 */
package cn.evnenia.anche.home;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.evnenia.anche.MainActivity;
import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.base.BaseActivity;
import cn.evnenia.anche.base.RefreshTimeHelper;
import cn.evnenia.anche.server.DialogResponsHandler;
import cn.evnenia.anche.server.ServerAPI;
import cn.evnenia.anche.server.home.HomeAdvertDto;
import cn.evnenia.anche.server.home.HomeAdvertItemDto;
import cn.evnenia.anche.server.home.HomeHotRecommendDto;
import cn.evnenia.anche.server.home.HomeNewsDtoItem;
import cn.evnenia.anche.server.item.BaseResult;
import cn.evnenia.anche.shop.ShopActivity;
import cn.evnenia.anche.shop.ShopDetailActivity;
import cn.evnenia.anche.user.ActivityDetailActivity;
import cn.evnenia.anche.user.LoginAcitvity;
import cn.evnenia.anche.user.UserIntegralActivity;
import cn.evnenia.anche.utils.DeviceInfo;
import cn.evnenia.anche.utils.DeviceUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.maxwin.view.XListView;

public class HomeActivity extends BaseActivity implements GestureDetector.OnGestureListener{

    public static final String TAG = "HomeActivity";
    /**
     * Intent actions that onServiceClick sets on the ShopActivity intent, one per shop tile.
     */
    public static final String AC_SHOP_TIRE = "AC_SHOP_TIRE";
    public static final String AC_SHOP_REPAIR = "AC_SHOP_REPAIR";
    public static final String AC_SHOP_CAR_WASH = "AC_SHOP_CAR_WASH";
    public static final String AC_SHOP_FOURS = "AC_SHOP_FOURS";

    /**
     * Assigned in HomeAdapter.getView the first time the row is inflated.
     */
    private LayoutInflater inflater;
    HomeAdapter adapter;
    /**
     * Tile views returned by createEntryView; each tile's icon forwards its layout id to
     * onServiceClick.
     */
    View foursView;
    View repairMaintenanceView;
    View carCosmetologyView;
    View tireView;
    View troubleLightView;
    View carQuotesView;
    RelativeLayout adContainer;
    ViewFlipper adFlipper;
    LinearLayout pointContainer;
    /**
     * One dot per carousel page, kept in the same order as adPageViews, the flipper children and
     * newsItems, so selectDot can use one index across all of them.
     */
    ArrayList<ImageView> dotImages = new ArrayList<ImageView>();
    /**
     * Null when no auto-scroll is running; stopAutoScroll resets it and startAutoScroll replaces
     * it.
     */
    private Timer autoScrollTimer;
    DisplayMetrics displayMetrics;
    TextView adNameView;

    LinearLayout indulgenceShopView;

    // 热门推荐图片
    ImageView hotImage0;
    ImageView hotImage1;
    ImageView hotImage2;
    /**
     * Shop ids copied from Hots entries by bindHotRecommend. A slot keeps its previous id when a
     * later response has fewer entries, because nothing clears these fields.
     */
    String hotShopId0;
    String hotShopId1;
    String hotShopId2;
    /**
     * Null until the first recommendation request succeeds; openHotItem and bindHotRecommend both
     * read it.
     */
    HomeHotRecommendDto hotRecommend;


    XListView listView;
    GestureDetector gestureDetector;
    Button leftButton;
    Button middleButton;
    Button rightButton;

    /**
     * Carousel page views in the order they were added to adFlipper; indexOfPage matches against
     * them by reference.
     */
    List<View> adPageViews = new ArrayList<View>();

    /**
     * Index of the page whose dot is focused. Only selectDot writes it, and a single tap opens the
     * news item at this index.
     */
    int currentPosition;

    /**
     * 新闻列表
     */
    List<HomeNewsDtoItem> newsItems = new ArrayList<HomeNewsDtoItem>();

    /**
     * initViews must run before updateTitle, because updateTitle writes to the title buttons that
     * initViews looks up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        initViews();

        // 加载首页广告条
        loadAdvertisement();

        updateTitle();

        // 注册位置监听
        registerLocationReceiver();

    }

    /**
     * Looks up the list and title buttons and installs the single-row adapter; the row's own views
     * are wired later in initContentView.
     */
    void initViews(){

        listView = (XListView)findViewById(R.id.home_view);
        listView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onLoadMore() {}

            @Override
            public void onRefresh() {
                // stopRefresh is called right after the request is started, not when it completes,
                // so the pull header closes before new data arrives.
                RefreshTimeHelper.updateRefreshTime(HomeActivity.this, listView);
                loadAdvertisement();
                listView.stopRefresh();
            }
        });

        leftButton = (Button)findViewById(R.id.left_btn);
        middleButton = (Button)findViewById(R.id.middle_btn);
        rightButton = (Button)findViewById(R.id.right_btn);
        leftButton.setOnClickListener(titleClickListener);
        middleButton.setOnClickListener(titleClickListener);
        rightButton.setOnClickListener(titleClickListener);

        adapter = new HomeAdapter(this);
        listView.setAdapter(adapter);
        // Loading more is turned off, which is why onLoadMore is empty.
        listView.setPullLoadEnable(false);
    }

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    BroadcastReceiver receiver;
    void registerLocationReceiver(){

        receiver = new BroadcastReceiver(){

            public void onReceive(Context context, Intent intent) {
                // 收到广播后，判断是否相关的广播，若是，则根据广播的action做相应的处理。
                if (intent.getAction().equals(MainActivity.AC_BROADCAST_LOCATED)) {
                    updateTitle();
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(MainActivity.AC_BROADCAST_LOCATED);
        registerReceiver(receiver, filter);
    }

    /**
     * Called from getView each time the single row is bound. It rewires listeners and creates a
     * new GestureDetector on every call, and it must set displayMetrics before
     * initHotRecommendViews uses it.
     */
    public void initContentView(View rowView)
    {
        // 设置背景颜色为白色
        getWindow().setBackgroundDrawableResource(R.color.white);
        displayMetrics = getResources().getDisplayMetrics();

        foursView = createEntryView(R.id.fours, R.string.fours, R.drawable.fours, rowView);

        // 保养维修
        repairMaintenanceView = createEntryView(R.id.repair_maintenance, R.string.car_repair, R.drawable.repair_maintenance, rowView);

        // 汽车美容
        carCosmetologyView = createEntryView(R.id.car_repair, R.string.car_cosmetology, R.drawable.car_repair, rowView);

        // 轮胎
        tireView = createEntryView(R.id.tire, R.string.tire, R.drawable.tire, rowView);

        // 故障灯检测
        troubleLightView = createEntryView(R.id.trouble_light, R.string.trouble_light, R.drawable.trouble_light, rowView);

        carQuotesView = createEntryView(R.id.car_quotes, R.string.car_quotes, R.drawable.car_quotes, rowView);

        /**
         * 广告条
         */
        pointContainer = (LinearLayout)rowView.findViewById(R.id.point_image);
        // The carousel container is later sized to the screen width with a 16:9 height. For
        // example, a width of 1080 px gives 1080 * 9 / 16 = 607 px.
        adContainer = (RelativeLayout)rowView.findViewById(R.id.viewpager_container);
        adNameView = (TextView)rowView.findViewById(R.id.advert_name);

        adFlipper = (ViewFlipper)rowView.findViewById(R.id.viewflipper);
        // 滑动
        gestureDetector = new GestureDetector(HomeActivity.this);
        adFlipper.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector's result is returned; because onDown returns true, the flipper
                // keeps receiving the rest of each gesture.
                return HomeActivity.this.gestureDetector.onTouchEvent(event);
            }
        });
        

        /**
         * 广告窗口
         */
        adContainer.setLayoutParams(new RelativeLayout.LayoutParams(displayMetrics.widthPixels, displayMetrics.widthPixels * 9 / 16));

        /**
         * 更多按钮，打开新闻列表
         */
        rowView.findViewById(R.id.more).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The more link opens the full news list.
                Intent i=new Intent(HomeActivity.this, NewsListActivity.class);
                HomeActivity.this.startActivity(i);
            }
        });

        /**
         * 消费项目（热门推荐）
         */
        initHotRecommendViews(rowView);
    }

    /**
     * The middle button shows the session's brand name, or the main page label when the name is
     * null or empty. The left button shows the city name.
     */
    @SuppressLint("NewApi")
    void updateTitle(){

        String brandName = UserSession.getInstance().getCarBrandName();
        String cityName = UserSession.getInstance().getCityName();
        if(brandName != null && !brandName.isEmpty()){
            middleButton.setText(brandName);
        }else{
            middleButton.setText(this.getResources().getString(R.string.main_page));
        }

        // When the name contains '#' or '*' anywhere, only its first character is removed. For
        // example, "#Wuhan" becomes "Wuhan".
        if(cityName.contains("#") || cityName.contains("*")){
            cityName = cityName.substring(1,cityName.length());
        }
        leftButton.setText(cityName);
    }

    /**
     * Shared by all three title buttons; titleBtnOnclick tells them apart by view id.
     */
    OnClickListener titleClickListener = new OnClickListener(){

        public void onClick(View v){

            titleBtnOnclick(v);
        }
    };

    /**
     * Right opens HomeNewsActivity, left opens CityListActivity and middle opens CarBrandActivity
     * with the price-inquiry flag cleared. Any other id does nothing.
     */
    public void titleBtnOnclick(View v){
        Intent i = new Intent();
        switch (v.getId()) {
            case R.id.right_btn:
                // Replaces the empty intent created above; the other two cases reuse it through
                // setClass.
                i = new Intent(this, HomeNewsActivity.class);
                startActivity(i);
                break;
            case R.id.left_btn:
                i.setClass(this, CityListActivity.class);
                startActivity(i);
                break;
            case R.id.middle_btn:
                UserSession.getInstance().setCarPriceInquiry(false);
                i.setClass(this, CarBrandActivity.class);
                startActivity(i);
                break;
            default:
                break;
        }
    }

    /**
     * Same brand-picker path as the middle title button; ensureCarBrand uses it when no brand is
     * set.
     */
    void openCarBrand(){

        Intent i = new Intent();
        UserSession.getInstance().setCarPriceInquiry(false);
        i.setClass(this, CarBrandActivity.class);
        startActivity(i);
    }

    /**
     * Sizes the recommendation strip and gives each of the three images a click handler that goes
     * through ensureCarBrand and then openHotItem.
     */
    void initHotRecommendViews(View rowView){

        indulgenceShopView = (LinearLayout) rowView.findViewById(R.id.indulgence_shop);
        // The height is width * 139 / 315 with integer division. For example, 1080 px wide gives
        // 150120 / 315 = 476 px.
        indulgenceShopView.setLayoutParams(new RelativeLayout.LayoutParams(displayMetrics.widthPixels, displayMetrics.widthPixels * 139 / 315));

        hotImage0 = (ImageView)rowView.findViewById(R.id.hot_recommend_image0);
        hotImage1 = (ImageView)rowView.findViewById(R.id.hot_recommend_image1);
        hotImage2 = (ImageView)rowView.findViewById(R.id.hot_recommend_image2);
        hotImage0.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Image 0 also ignores taps while its shop id is null or empty. Images 1 and 2 go
                // straight to the brand check and openHotItem, whose size check stops taps on
                // missing slots.
                if(hotShopId0==null || hotRecommend.Hots==null){
                    return;
                }
                if(hotShopId0.length() <= 0){
                    return;
                }
                if(!ensureCarBrand()){
                    return;
                }

                openHotItem(0,hotShopId0);
            }
        });
        hotImage1.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                if(!ensureCarBrand()){
                    return;
                }

                openHotItem(1,hotShopId1);
            }
        });
        hotImage2.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                if(!ensureCarBrand()){
                    return;
                }

                openHotItem(2,hotShopId2);
            }
        });
    }

    /**
     * position indexes hotRecommend.Hots, so a tap on a slot the last response did not fill does
     * nothing. Content containing "http" is treated as a web activity that needs a login. Any
     * other content opens the shop detail for shopId.
     */
    void openHotItem(int position, String shopId){
        if(hotRecommend != null && hotRecommend.Hots != null && hotRecommend.Hots.size() > position){
            String content = hotRecommend.Hots.get(position).Content;
            if (content.contains("http")) {// 活动
                if (UserSession.getInstance().isLoggedIn()) {
                    openActivityUrl(content);
                } else {
                    openLogin();
                }
            } else {// 商家详情
                openShopDetail(shopId);
            }
        }
    }

    void openLogin(){

        Intent intent = new Intent(this, LoginAcitvity.class);
        startActivity(intent);
    }

    /**
     * Appends "?PhoneNo=<user name>&DateTime=<current time from UserIntegralActivity>" to the url
     * and passes the result to ActivityDetailActivity under ACTIVITY_URI.
     */
    void openActivityUrl(String url){

        String activityUrl = url + "?PhoneNo=" + UserSession.getInstance().getUserName() + "&DateTime=" + UserIntegralActivity.currentDateTime();
        Log.d("UserIntegralActivity", "url=" + activityUrl);
        Intent intent = new Intent(this, ActivityDetailActivity.class);
        intent.putExtra("ACTIVITY_URI", activityUrl);
        startActivity(intent);
    }

    /**
     * The shop id travels through UserSession rather than as an intent extra.
     */
    void openShopDetail(String shopId){
        UserSession.getInstance().setShopId(shopId);
        Intent intent = new Intent(this,ShopDetailActivity.class);
        startActivity(intent);
    }

    /**
     * Finds the tile by its layout id and sets its icon and label. Only the icon gets the click
     * listener, which captures the final id and passes it to onServiceClick.
     */
    View createEntryView(final int id, int txtResId, int imgResId, View parentView){

        View entryView = parentView.findViewById(id);
        ImageView imageView = (ImageView)entryView.findViewById(R.id.car_icon);
        imageView.setImageDrawable(getResources().getDrawable(imgResId));
        imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                onServiceClick(id);
            }
        });

        TextView textView = (TextView)entryView.findViewById(R.id.car_icon_text);
        textView.setText(getResources().getString(txtResId));

        return entryView;
    }

    /**
     * The four shop categories require a chosen brand. They open the shop list with the category
     * action, which its receiver handles.
     */
    void onServiceClick(final int id){

        // The trouble-light and car-quotes tiles skip the brand check; the four shop tiles below
        // require one.
        if(id == R.id.trouble_light){
            Intent intent = new Intent(HomeActivity.this,LightActivity.class);
            startActivity(intent);
        }else if( id == R.id.car_quotes){
            // 选择车型
            UserSession.getInstance().setCarPriceInquiry(true);
            // Unlike the title-button path, this sets the price-inquiry flag to true before
            // opening the same brand screen.
            Intent intent = new Intent(this,CarBrandActivity.class);
            startActivity(intent);
        }else if(id == R.id.tire){

            if(ensureCarBrand()){
                // Mapping from tile to action: tire to AC_SHOP_TIRE, car_repair to AC_SHOP_REPAIR,
                // repair_maintenance to AC_SHOP_CAR_WASH and fours to AC_SHOP_FOURS.
                startActivity(new Intent(this, ShopActivity.class).setAction(AC_SHOP_TIRE));
            }
            
        }else if(id == R.id.car_repair){

            if(ensureCarBrand()){
                startActivity(new Intent(this, ShopActivity.class).setAction(AC_SHOP_REPAIR));
            }
            

        }else if(id == R.id.repair_maintenance){
            
            if(ensureCarBrand()){
                startActivity(new Intent(this, ShopActivity.class).setAction(AC_SHOP_CAR_WASH));
            }
            
        }else if(id == R.id.fours){
            if(ensureCarBrand()){
                startActivity(new Intent(this, ShopActivity.class).setAction(AC_SHOP_FOURS));
            }
        }
    }

    /**
     * Passes only when a car brand is set. Otherwise it opens the brand picker and returns false,
     * so the caller does nothing more.
     */
    boolean ensureCarBrand(){

        // Both a null name and an empty name count as no brand.
        if(UserSession.getInstance().getCarBrandName() == null
            || UserSession.getInstance().getCarBrandName().length() == 0){

            openCarBrand();
            return false;
        }

        return true;
    }

    /**
     * 从ViewPagerDot集合中找出当前图片下标对应的小圆点，设置为选中状态
     * @param selectIndex
     */
    private void selectDot(int selectIndex){
        // Resets every dot, focuses the one at selectIndex and shows the matching news title.
        // selectIndex must be below the sizes of both dotImages and newsItems. When there are no
        // dots, currentPosition is left unchanged.
        if(dotImages.size()>0){
            for(int i=0;i<dotImages.size();i++){
                dotImages.get(i).setImageResource(R.drawable.top_share_dot);
            }
            adNameView.setText(newsItems.get(selectIndex).Title);
            dotImages.get(selectIndex).setImageResource(R.drawable.top_share_dot_focused);
        }else{
            return;
        }

        currentPosition = selectIndex;
    }

    /**
     * Fills at most three slots in order. Entries after the third are ignored, and slots beyond a
     * shorter list keep their earlier image and id.
     */
    void bindHotRecommend(HomeHotRecommendDto hotRecommend){

        // A null or empty response leaves every slot as it was.
        if(hotRecommend == null || hotRecommend.Hots == null || hotRecommend.Hots.size() == 0){
            return;
        }

        if(hotRecommend.Hots.size()>0){
            hotShopId0 = hotRecommend.Hots.get(0).ShopId;
            loadImage(hotImage0, hotRecommend.Hots.get(0).ImageUrl, null);
        }
        if(hotRecommend.Hots.size()>1){
            hotShopId1 = hotRecommend.Hots.get(1).ShopId;
            loadImage(hotImage1, hotRecommend.Hots.get(1).ImageUrl, null);
        }
        if(hotRecommend.Hots.size()>2){
            hotShopId2 = hotRecommend.Hots.get(2).ShopId;
            loadImage(hotImage2, hotRecommend.Hots.get(2).ImageUrl, null);
        }
    }

    void loadAdvertisement(){
        
        // Starts the refresh chain: the advert response fills newsItems, then recommendations are
        // requested. The page is redrawn only after that second request succeeds, because only
        // bindRecommendations calls notifyDataSetChanged.
        ServerAPI.getAdvertisement(this,
                                    UserSession.getInstance().getUserName(),
                                    UserSession.getInstance().getPassword(),
                                    DeviceUtils.getDeviceId(this),
                                    new DialogResponsHandler(this, HomeAdvertDto.class) {

                                        @Override
                                        public void onRequestSuccess(BaseResult info) {

                                            bindAdvert((HomeAdvertDto)info);
                                        }

                                        public void bindAdvert(HomeAdvertDto advert){
                                            // Clears the old data first so a pull-to-refresh does
                                            // not append duplicate pages.
                                            clearAdvertisement();

                                            int index;
                                            // Takes the first news entry whose Index is "0" from
                                            // each scroll info. A scroll info without such an
                                            // entry adds no page, so three scroll infos with one
                                            // lacking it give two pages.
                                            for(HomeAdvertItemDto item : advert.ScrollInfos){
                                                for(index=0; index<item.News.size(); index++){
                                                    if(item.News.get(index).Index.equals("0")){
                                                        newsItems.add(item.News.get(index));
                                                        break;
                                                    }
                                                }
                                            }

                                            // 加载推荐内容
                                            loadRecommendations();
                                        }
                                    });
    }

    /**
     * Clears newsItems together with the flipper, dots and page list; clearAdvertViews, by
     * contrast, keeps newsItems.
     */
    void clearAdvertisement(){
        if(newsItems != null && newsItems.size()>0){
            newsItems.clear();
        }
        if(adFlipper != null){
            adFlipper.removeAllViews();
        }
        if(dotImages != null && dotImages.size()>0){
            dotImages.clear();
            pointContainer.removeAllViews();
        }
        if(adPageViews != null && adPageViews.size()>0){
            adPageViews.clear();
        }
    }

    /**
     * Removes carousel views but keeps newsItems so buildAdPages can recreate them. It returns
     * early when there are no news items, because there is nothing to rebuild.
     */
    void clearAdvertViews(){
        if(adFlipper == null || newsItems == null || newsItems.size() == 0){
            return;
        }

        // 广告页面列表
        if(adPageViews != null && adPageViews.size()>0){
            adPageViews.clear();
        }

        if(adFlipper != null){
            adFlipper.removeAllViews();
        }

        // 小点
        if(dotImages != null && dotImages.size()>0){
            dotImages.clear();
        }
        if(pointContainer != null){
            pointContainer.removeAllViews();
        }
    }

    /**
     * Runs on every getView. It creates one image page and one dot per news item in matching
     * order. It then stops any running timer before starting a new one, so each build leaves a
     * single timer.
     */
    void buildAdPages(){

        clearAdvertViews();

        // 添加广告条
        ImageView pageView;
        for(int i=0; i<newsItems.size(); i++){

            // 页面
            pageView = new ImageView(HomeActivity.this);

            // 添加到控件的viewFlipper中
            adFlipper.addView(pageView);

            // 加载图片
            loadImage(pageView, newsItems.get(i).ImageUrl, null);

            // Kept in step with the flipper so indexOfPage can map the flipper's current view back
            // to an index.
            adPageViews.add(pageView);

            // 添加到下面小点中
            addDot();
        }

        // 停止原有的自动滚动
        stopAutoScroll();

        // Focuses the first page. With no news items dotImages is empty, so this does nothing.
        selectDot(0);

        // 开启自动滚动，四秒切换一个
        startAutoScroll();
    }

    /**
     * 更多推荐
     */
    void loadRecommendations(){

        // Second step of the refresh chain, started from the advert response handler.
        ServerAPI.getRecommendations(
            UserSession.getInstance().getUserName(),
            UserSession.getInstance().getPassword(),
            DeviceUtils.getDeviceId(this),
            new DialogResponsHandler(this, HomeHotRecommendDto.class){

                @Override
                public void onRequestSuccess(BaseResult info 
                ) {
                    bindRecommendations((HomeHotRecommendDto)info);
                }

                public void bindRecommendations(HomeHotRecommendDto recommend){
                    // Stores the response before notifying, so the rebuilt row's bindHotRecommend
                    // reads the new data.
                    hotRecommend = recommend;
                    adapter.notifyDataSetChanged();
                }
            }
        );
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 监听车型更新
        if(UserSession.getInstance().isBrandChanged()){
            // Consumes the brand-changed flag: the title is refreshed once and the flag is reset
            // so later resumes skip it.
            updateTitle();
            UserSession.getInstance().setBrandChanged(false);
        }
    }

    /**
     * A position at or beyond the list size is ignored, so a stale currentPosition after a shorter
     * refresh opens nothing.
     */
    void onNewsClick(int position){
        // Content containing "http" opens as a web activity when logged in, and the login screen
        // otherwise. Other items open NewsDetailActivity with a share URL and the item serialized
        // as JSON.
        Log.d(TAG,"position=" + position);
        if(newsItems == null || newsItems.size() == 0 || position >= newsItems.size()){
                return;
        }
        Gson gson = new Gson();
        String uri = newsItems.get(position).Content;

        if (uri.contains("http")) {
            if (UserSession.getInstance().isLoggedIn()) {
                openActivityUrl(uri);
            } else {
                openLogin();
            }

        } else {

            // The share URL is built from the news id, the fixed "0", the device id as text and
            // the session's user id.
            uri = ServerAPI.getnewsShare(newsItems.get(position).Id, "0", "" + DeviceInfo.getId(this),UserSession.getInstance().getUserId());

            Intent intent = new Intent(this ,NewsDetailActivity.class);
            intent.putExtra("NEWS_URL", uri);
            intent.putExtra("NEWS_DETAIL", gson.toJson(newsItems.get(position)));
            startActivity(intent);
        }
    }

    /**
     * Puts the whole home page into one list row so XListView's pull-to-refresh covers all of it.
     */
    class HomeAdapter extends BaseAdapter {

        Context context;
        public HomeAdapter(Context context){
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            
            // The row is inflated once and then reused, but the code below re-runs on every bind.
            if(convertView == null){
                inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.homepager_fragment, null);
            }

            // Order matters: initContentView looks up adFlipper, pointContainer and the hot images
            // before buildAdPages and bindHotRecommend use them.
            initContentView(convertView);
            buildAdPages();
            bindHotRecommend(hotRecommend);

            return convertView;
        }
    }

    /**
     * 添加轮播显示中的小点
     */
    void addDot(){
        // Margins are 5 px on each side, in raw pixels. The dot is also recorded in dotImages so
        // selectDot can reach it by page index.
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundResource(R.drawable.top_share_dot);

        LayoutParams params=new LayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        params.leftMargin=5;
        params.rightMargin=5;
        pointContainer.addView(imageView,params);

        // 添加到小点集合中
        dotImages.add(imageView);
    }

    /**启动定时切换图片的方法*/
    private void startAutoScroll(){
        // The daemon timer fires first after 3000 ms and then every 4000 ms. Each tick posts to
        // the UI thread, because the flipper and dots can only be changed there.
        autoScrollTimer = new Timer(true);
        autoScrollTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // With fewer than two pages there is nothing to rotate, so the tick does
                        // nothing.
                        if(adFlipper.getChildCount()>=2){
                            int nowIndex=indexOfPage(adFlipper.getCurrentView());
                            int newIndex;
                            // Wraps from the last page to the first. For example, with three
                            // pages, index 2 goes to 0.
                            if (nowIndex==(adFlipper.getChildCount()-1)) {//如果当前是最后一张
                                newIndex=0;
                            }else {//否则下一张
                                newIndex=nowIndex+1;
                            }
                            //设置动画
                            adFlipper.setInAnimation(AnimationUtils.loadAnimation(HomeActivity.this, R.anim.push_right_in));
                            adFlipper.setOutAnimation(AnimationUtils.loadAnimation(HomeActivity.this, R.anim.push_left_out));
                            adFlipper.showNext();
                            // newIndex was computed from the page shown before showNext, so dot
                            // and page stay in step.
                            selectDot(newIndex);
                        }
                    }
                });
            }
        }, 3000, 4000);
    }

    /**
     * 返回当前导航点对应图片的下标
     * @return
     */
    int indexOfPage(View pageView){
        // Compares by reference and returns 0 when the view is not found, for example when the
        // flipper shows nothing.
        int index = 0;

        for(index=0; index<adPageViews.size(); index++){
            if(pageView == adPageViews.get(index)){
                return index;
            }
        }

        return 0;
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        //禁止ViewFlipper的父控件拦截事件
        adFlipper.getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {

        // The index is read before the flip so the dot can be moved relative to it.
        int currentIndex = indexOfPage(adFlipper.getCurrentView());

        // A leftward drag of more than 60 px shows the next page. For example, going from x=300 to
        // x=200 gives 100. A rightward drag of more than 60 px shows the previous page, and
        // smaller or vertical motions change nothing.
        if (e1.getX() - e2.getX() > 60) {  
            adFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));  
            adFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));  
            adFlipper.showNext();  

            if(currentIndex == adFlipper.getChildCount()-1){
                selectDot(0);
            }else{
                selectDot(currentIndex+1);
            }
        }
          
        else if (e1.getX() - e2.getX() < -60) {  
            adFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));  
            adFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));  
            adFlipper.showPrevious();

            // Wraps backwards: from page 0 the focus moves to the last dot.
            if(currentIndex == 0){
                selectDot(adFlipper.getChildCount()-1);
            }else{
                selectDot(currentIndex-1);
            }
        }
        // The fling is reported as consumed even when neither threshold was crossed.
        return true;  
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        // Scrolls are not consumed here; page changes happen only on fling.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A tap opens the news item of the focused dot, which may differ from the page shown if no
        // selectDot has run yet.
        onNewsClick(currentPosition);
        return true;
    }

    /**停止自动滚动的方法*/
    void stopAutoScroll(){
        // Cancels the timer and nulls it, so a second call does nothing.
        if (autoScrollTimer!=null) {
            autoScrollTimer.cancel();
            autoScrollTimer=null;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver added in onCreate and cancels the auto-scroll timer so no
        // further ticks are scheduled.
        unregisterReceiver(receiver);
        super.onDestroy();
        stopAutoScroll();
    }
}
