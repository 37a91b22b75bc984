/*
 * Shows three paged question lists (hot, brand and the user's own) in a ViewPager whose pages
 * follow three tab buttons. Each list has its own item list, adapter, page counter and last server
 * result. refreshQuestions resets every counter to 0 and requests page 0 of each list, asking for
 * the user list only when logged in. The response handler clears a list when its counter is 0,
 * appends the returned questions and advances the counter, and pull-to-load-more asks for another
 * page only while the counter is below the server's PageCount. Tab clicks and page swipes both go
 * through onClick, which keeps colours, underline and the empty-state layout in step with the
 * visible page. A broadcast receiver registered in onCreate and unregistered in onDestroy reloads
 * or redraws the lists on login, message and the remaining action.
 */
package cn.evnenia.anche.question;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evnenia.anche.MainActivity;
import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.base.ACGridView;
import cn.evnenia.anche.base.BaseActivity;
import cn.evnenia.anche.base.BaseAdapterCallback;
import cn.evnenia.anche.base.BaseListAdapter;
import cn.evnenia.anche.base.CircleImageView;
import cn.evnenia.anche.base.RefreshTimeHelper;
import cn.evnenia.anche.home.CarBrandActivity;
import cn.evnenia.anche.server.DialogResponsHandler;
import cn.evnenia.anche.server.ServerAPI;
import cn.evnenia.anche.server.item.BaseResult;
import cn.evnenia.anche.server.question.CarQuestionItemDto;
import cn.evnenia.anche.server.question.CarQuestionListDto;
import cn.evnenia.anche.user.LoginAcitvity;
import cn.evnenia.anche.utils.DeviceInfo;
import cn.evnenia.anche.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

/**
 * The activity is also the click listener for the three tab buttons and the blank-click listener
 * of every row's image grid.
 */
public class QuestionActivity extends BaseActivity implements View.OnClickListener, ACGridView.OnBlankClickListener{

	static String TAG = "QuestionActivity";	

	/**
	 * Request code passed to startActivityForResult when opening login; onActivityResult compares
	 * requestCode against it to decide whether to reload.
	 */
	public static final int RESULT_LOGIN = 1;

	public static String  AC_READ_QUESTION_MESSAGE="AC_QUESTION__NEW_MESSAGE";

	DisplayMetrics metrics;
	EditText searchEdit;
	Button everyoneQuestionButton;
	Button brandCarQuestionButton;
	Button myCarQuestionButton;
	LinearLayout noContentLayout;
	ViewPager questionViewPager;
	LinearLayout questionListLayout;
	XListView hotListView;
	XListView brandListView;
	XListView userListView;
	/**
	 * Last response per list; onLoadMore reads its Questions and Status.PageCount to decide
	 * whether another page may be requested.
	 */
	CarQuestionListDto hotQuestionList;
	CarQuestionListDto brandQuestionList;
	CarQuestionListDto userQuestionList;
	/**
	 * Filled in initViews in the order hot, brand, user, so pager positions 0, 1 and 2 match the
	 * indices used by onClick, onPageSelected and bindItem.
	 */
	List<View> pageViews = new ArrayList<View>();
	/**
	 * These lists are handed by reference to their adapters and item-click listeners, so they are
	 * only cleared and refilled in place, never reassigned.
	 */
	List<CarQuestionItemDto> hotItems = new ArrayList<CarQuestionItemDto>();
	BaseListAdapter<CarQuestionItemDto, ItemViewHolder> hotAdapter;
	List<CarQuestionItemDto> brandItems = new ArrayList<CarQuestionItemDto>();
	BaseListAdapter<CarQuestionItemDto, ItemViewHolder> brandAdapter;
	List<CarQuestionItemDto> userItems = new ArrayList<CarQuestionItemDto>();
	BaseListAdapter<CarQuestionItemDto, ItemViewHolder> userAdapter;
	Drawable underlineDrawable;
	/**
	 * Number of the next page to request for each list; 0 also tells the response handler to
	 * replace the list instead of appending.
	 */
	int hotPage = 0;
	int brandPage = 0;
	int userPage = 0;
	String keyword = "";
	int currentPage = 0;
	BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		// initViews must run first because it creates the adapters the response handlers notify,
		// and setupSearch must run before refreshQuestions because loadQuestions reads searchEdit.
		initViews();
		setupTopButtons();
		setupSearch();
		UserSession.getInstance().setModelChanged(false); // loaded here for the current car, so onResume does not load page 0 twice
		refreshQuestions();
		updateNewMessageMark();
		registerReceivers();
	}

	void registerReceivers() {
		// INTEGRAL_RECEIVE empties the user list at once and reloads everything; the message
		// action only redraws, so bindItem recomputes each row's new-message icon; login success
		// returns to the first tab and reloads, which now includes the user list.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("INTEGRAL_RECEIVE")) {
					if (userItems != null && userItems.size() > 0) {
						// Clearing before the request leaves no stale rows of the user list on
						// screen while the reload is pending.
						userItems.clear();
						userAdapter.notifyDataSetChanged();
					}
					refreshQuestions();
				} else if (intent.getAction().equals("AC_QUESTION_MESSAGE")) {
					updateNewMessageMark();
					hotAdapter.notifyDataSetChanged();
					brandAdapter.notifyDataSetChanged();
					userAdapter.notifyDataSetChanged();
				} else if (intent.getAction().equals("ACTION_LOGIN_SUCCESS")) {
					// 用户登录后跳到第一个tab
					onClick(everyoneQuestionButton);
					refreshQuestions();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("AC_QUESTION_MESSAGE");
		filter.addAction("INTEGRAL_RECEIVE");
		filter.addAction("ACTION_LOGIN_SUCCESS");
		registerReceiver(receiver, filter);
	}

	// 如果该用户登录了，其用户问答列表中存在问答信息有新问答消息小红点，那么显示小红点，反之，不显示
	void updateNewMessageMark() { 
		ImageView mark = (ImageView)findViewById(R.id.new_message_mark);
		if (UserSession.getInstance().isLoggedIn()) {
			if (MainActivity.getOwnerQuestionIds().size() > 0 || MainActivity.getReplyQuestionIds().size() > 0) {
				mark.setVisibility(View.VISIBLE);
			}
			else {
				mark.setVisibility(View.GONE);
			}
		}
		else {
			mark.setVisibility(View.GONE);
		}
	}

	void setupTopButtons() {
		// The left button opens the brand picker with the price-inquiry flag cleared; on return,
		// onResume reloads only if the session's model-changed flag is set.
		Button addQuestionButton = (Button) findViewById(R.id.right_btn);
		findViewById(R.id.left).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				UserSession.getInstance().setCarPriceInquiry(false);
				Intent intent=new Intent(QuestionActivity.this, CarBrandActivity.class);
				QuestionActivity.this.startActivity(intent);
			}
		});
		addQuestionButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Adding a question needs a logged-in user; otherwise the login screen is opened
				// for a result.
				if (UserSession.getInstance().isLoggedIn()) {
					Intent intent=new Intent(QuestionActivity.this,AddQuestionAcitvity.class);
					QuestionActivity.this.startActivity(intent);
				}
				else {
					openLogin();
				}
			}});
	}

	void setupSearch() {
		searchEdit = (EditText) this.findViewById(R.id.search_edit);
		Button searchBtn=(Button) findViewById(R.id.search_btn);
		// Searching reloads all lists from page 0, since loadQuestions reads the trimmed text of
		// searchEdit on every call.
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				focusSearchInput();
				refreshQuestions();
			}
		});
	}

	/**
	 * Gives the field focus and sets its hint, then hides the soft keyboard from the window of the
	 * focused view.
	 */
	void focusSearchInput() {
		searchEdit.setHint("请描述你的问题");
		searchEdit.setFocusable(true);
		searchEdit.requestFocus();
		//获取输入法管理器
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		//隐藏输入法键盘
		imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	//刷新问答列表
	@SuppressLint("NewApi")
	void refreshQuestions() {
		// Resetting the counters first makes every handler clear its list, so results replace the
		// old rows instead of being appended.
		hotPage = 0;
		brandPage = 0;
		userPage = 0;
		loadQuestions(ServerAPI.QUESTION_LIST_TYPTE_HOT);
		loadQuestions(ServerAPI.QUESTION_LIST_TYPTE_BRAND);
		// When logged out the user list is not requested and keeps whatever items it already had.
		if (UserSession.getInstance().isLoggedIn()) {
			loadQuestions(ServerAPI.QUESTION_LIST_TYPTE_USER);
		}
	}
	
	/**
	 * Finds the views, wires the tabs, list listeners and adapters, then hands the three list
	 * views to the pager as its pages.
	 */
	public void initViews() {
		
		metrics = getResources().getDisplayMetrics();
		questionListLayout = (LinearLayout)findViewById(R.id.question_list_layout);
		questionViewPager = (ViewPager)findViewById(R.id.question_view);
		hotListView = (XListView)findViewById(R.id.question_list_hots);
		brandListView = (XListView)findViewById(R.id.question_list_cust);
		userListView = (XListView)findViewById(R.id.question_list_user);

		noContentLayout = (LinearLayout)findViewById(R.id.no_content_layout);
		noContentLayout.setVisibility(View.GONE);

		underlineDrawable = getResources().getDrawable(R.drawable.voltage_underline);
		everyoneQuestionButton = (Button)findViewById(R.id.everyone_question);
		brandCarQuestionButton = (Button)findViewById(R.id.brand_car_question);
		myCarQuestionButton = (Button)findViewById(R.id.my_car_question);
		brandCarQuestionButton.setText(UserSession.getInstance().getCarBrandName());

		everyoneQuestionButton.setOnClickListener(this);
		brandCarQuestionButton.setOnClickListener(this);
		myCarQuestionButton.setOnClickListener(this);
		// Selects the first tab at start; it must come after the buttons, metrics and
		// underlineDrawable are assigned, because onClick and updateTabUnderline use them.
		onClick(everyoneQuestionButton);

		// Enables the pull-up footer on every list, so onLoadMore can fire; whether a request is
		// actually sent is decided in setupLoadListener.
		hotListView.setPullLoadEnable(true);
		brandListView.setPullLoadEnable(true);
		userListView.setPullLoadEnable(true);

		setupItemClick(hotListView, hotItems);
		setupItemClick(brandListView, brandItems);
		setupItemClick(userListView, userItems);
		setupLoadListener(hotListView, ServerAPI.QUESTION_LIST_TYPTE_HOT);
		setupLoadListener(brandListView, ServerAPI.QUESTION_LIST_TYPTE_BRAND);
		setupLoadListener(userListView, ServerAPI.QUESTION_LIST_TYPTE_USER);

		hotAdapter = createAdapter(hotItems, hotListView);
		brandAdapter = createAdapter(brandItems, brandListView);
		userAdapter = createAdapter(userItems, userListView);

		// Empties this layout before the list views go to the pager, which adds each one as a
		// child in instantiateItem; Android will not add a view that already has a parent.
		questionListLayout.removeAllViews();
		pageViews.add(hotListView);
		pageViews.add(brandListView);
		pageViews.add(userListView);
		questionViewPager.setAdapter(new QuestionPagerAdapter());
		setupPageListener();
		
		findViewById(R.id.left_image).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				QuestionActivity.this.finish();
			}

		});
	}
	
	void setupPageListener() {
		// Swiping routes through onClick so the tab styling follows the page; swiping to page 2
		// while logged out opens login instead, and onActivityResult then returns to the first
		// tab.
		questionViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int pagePosition) {
				currentPage = pagePosition;
				if (currentPage == 0) {
					onClick(everyoneQuestionButton);
				}
				else if (currentPage == 1) {
					onClick(brandCarQuestionButton);
				}
				else if (currentPage == 2) {
					if (UserSession.getInstance().isLoggedIn()) {
						onClick(myCarQuestionButton);
					}
					else {
						openLogin();
					}
					
				}
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			public void onPageScrollStateChanged(int state) {}
		});
	}
	
	void setupItemClick(XListView myList, final List<CarQuestionItemDto> items) {
		myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions are shifted by one: position 0 is ignored and position 3 opens
				// items.get(2).
				int index = position - 1;
				if (index >= 0) {
					CarQuestionItemDto item = items.get(index);
					openDetail(item.Id);
				}
			}
			
		});
	}


	/**
	 * 展示问答详细记录界面
	 */
	public void openDetail(String qid){
		// Opens the detail screen with the question id as the only extra.
		Intent intent = new Intent(QuestionActivity.this,QuestionDetailActivity.class);
		intent.putExtra(QuestionDetailActivity.QUESTIONID, qid);
		QuestionActivity.this.startActivity(intent);
	}






	// 切换问答列表tab
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.everyone_question) {
			updateTabColors(R.id.everyone_question);
			updateTabUnderline(underlineDrawable, R.id.everyone_question);
			noContentLayout.setVisibility(View.GONE);
			questionViewPager.setCurrentItem(0);
		}
		else if (view.getId() == R.id.brand_car_question) {
			updateTabColors(R.id.brand_car_question);
			updateTabUnderline(underlineDrawable, R.id.brand_car_question);
			noContentLayout.setVisibility(View.GONE);
			questionViewPager.setCurrentItem(1);
		}
		else if (view.getId() == R.id.my_car_question) {
			// The user tab shows the empty-state layout whenever userItems is empty; the other two
			// tabs always hide it.
			if (userItems != null && userItems.size() > 0) {
				noContentLayout.setVisibility(View.GONE);
			}
			else {
				noContentLayout.setVisibility(View.VISIBLE);
			}
			updateTabColors(R.id.my_car_question);
			updateTabUnderline(underlineDrawable, R.id.my_car_question);
			questionViewPager.setCurrentItem(2);
		}
	}

	/**
	 * Pages are the three fixed list views: instantiateItem adds the stored view and returns that
	 * same view as the key, and isViewFromObject matches by identity.
	 */
	class QuestionPagerAdapter extends PagerAdapter {

		public int getCount() {
			return pageViews.size();
		}

		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView(pageViews.get(position));
		}

		public void finishUpdate(View container) {}

		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}

		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
			// so all pages are rebuilt.
			return POSITION_NONE;
		}

		public Parcelable saveState() {
			// Returning null means the pager has no adapter state to save or restore.
			return null;
		}
	}

	/**
	 * Gives every tab the plain underline, then gives the chosen tab the highlighted one; ids
	 * other than the three tabs leave all plain.
	 */
	void updateTabUnderline(Drawable underlineDrawable, int id) {
		Drawable plainUnderline = this.getResources().getDrawable(R.drawable.voltage_underline_two);
		// setCompoundDrawables draws with the bounds already on the drawable, so both are sized
		// here to a third of the screen width by 2 dp; on a 1080 px wide screen that is 360 px by
		// dpToPx(2).
		plainUnderline.setBounds(0, 0, metrics.widthPixels / 3, 
				DeviceInfo.dpToPx(this, 2.0F));
		underlineDrawable.setBounds(0, 0, metrics.widthPixels / 3 , 
				DeviceInfo.dpToPx(this, 2.0F));

		everyoneQuestionButton.setCompoundDrawables(null, null, null, plainUnderline);
		brandCarQuestionButton.setCompoundDrawables(null, null, null, plainUnderline);
		myCarQuestionButton.setCompoundDrawables(null, null, null, plainUnderline);

		if (id == R.id.everyone_question) {
			everyoneQuestionButton.setCompoundDrawables(null, null, null, underlineDrawable);
		}
		else if (id == R.id.brand_car_question) {
			brandCarQuestionButton.setCompoundDrawables(null, null, null, underlineDrawable);
		}
		else if (id == R.id.my_car_question) {
			myCarQuestionButton.setCompoundDrawables(null, null, null, underlineDrawable);
		}
	}

	/**
	 * Resets all three tab texts to the normal colour, then colours only the chosen tab light
	 * blue.
	 */
	void updateTabColors(int id) {
		everyoneQuestionButton.setTextColor(getResources().getColor(R.color.service_content_color));
		brandCarQuestionButton.setTextColor(getResources().getColor(R.color.service_content_color));
		myCarQuestionButton.setTextColor(getResources().getColor(R.color.service_content_color));

		if (id == R.id.everyone_question) {
			everyoneQuestionButton.setTextColor(getResources().getColor(R.color.light_blue));
		}
		else if (id == R.id.brand_car_question) {
			brandCarQuestionButton.setTextColor(getResources().getColor(R.color.light_blue));
		}
		else if (id == R.id.my_car_question) {
			myCarQuestionButton.setTextColor(getResources().getColor(R.color.light_blue));
		}
	}

	/**
	 * Builds the row adapter for one list, attaches it to the view and returns it, so each list
	 * keeps its own adapter over its own item list.
	 */
	BaseListAdapter<CarQuestionItemDto, ItemViewHolder> createAdapter(final List<CarQuestionItemDto> items, XListView myList) {
		BaseListAdapter<CarQuestionItemDto, ItemViewHolder> listAdapter = new BaseListAdapter<CarQuestionItemDto, ItemViewHolder>(this,items,
				new BaseAdapterCallback() {
					@Override
					public Object createViewHolder(View view) {
						return buildViewHolder(view);
					}
					@Override
					public void bindViewHolder(Object data, Object holder) {
						bindItem((CarQuestionItemDto)data, (ItemViewHolder)holder);
					}
					@Override
					public int getLayoutId() {
						return R.layout.question_item;
					}

					@Override
					public int getHeadViewId() {
						return R.id.user_head;
					}

					@Override
					public int getEmptyViewId() {
						return 0;
					}

					@Override
					public boolean isAsyncBind() {
						return true;
					}

					@Override
					public boolean isSingleChoice() {
						return false;
					}

					public ItemViewHolder buildViewHolder(View view){
						ItemViewHolder holder = new ItemViewHolder();
						holder.answerCount = (TextView)view.findViewById(R.id.answer_number);
						holder.content = (TextView)view.findViewById(R.id.question_content);
						holder.time = (TextView)view.findViewById(R.id.question_time);
						holder.userName = (TextView)view.findViewById(R.id.user_name);
						holder.userHead = (CircleImageView)view.findViewById(R.id.user_head);
						holder.newMessageIcon = (ImageView)view.findViewById(R.id.new_message_image);
						holder.imageGrid = (ACGridView)view.findViewById(R.id.images_gridlayout);
						// A click on empty space in the grid reaches onBlankClick, which opens the
						// detail screen for the grid's question id.
						holder.imageGrid.blankListener = QuestionActivity.this;
						holder.extraText = (TextView)view.findViewById(R.id.car_category);

						return holder;
					}

					public void bindItem(CarQuestionItemDto item, ItemViewHolder holder){
						// The reply count gets the text suffix appended, so a count of 5 shows as
						// "5人回答".
						holder.answerCount.setText(item.ReplyCount+"人回答");
						holder.content.setText(item.Question);
						holder.time.setText(QuestionReplyAdapter.formatTime(item.LastReplyTime));
						holder.userName.setText(item.Owner.NickName);

						// The new-message icon and empty-state layout are updated here only while
						// the pager shows page 2, using the pager's current page to decide.
						if (questionViewPager.getCurrentItem() == 2) {
							if (hasNewMessage(item.Id)) {
								holder.newMessageIcon.setVisibility(View.VISIBLE);
							}
							else {
								holder.newMessageIcon.setVisibility(View.GONE);
							}
							if (userItems != null && userItems.size() > 0) {
								noContentLayout.setVisibility(View.GONE);
							}
							else {
								noContentLayout.setVisibility(View.VISIBLE);
							}
						}

						// The head image is loaded only for a non-null, non-empty URL.
						if (item.Owner.HeadUrl != null && item.Owner.HeadUrl.length() != 0) {
							QuestionActivity.this.loadImage(holder.userHead, item.Owner.HeadUrl, null);
						}

						// 品牌问答
						if (item.Type.equals("1")) {
							holder.extraText.setText(item.BrandName);
						}
						else {
							holder.extraText.setText(item.BrandName+"-"+item.ModelName);
						}

						holder.imageGrid.bind(item, QuestionActivity.this);
					}});
		myList.setAdapter(listAdapter);
		return listAdapter;
	}

	/**
	 * Linear scan of both id lists held by MainActivity; true if the id is in either. A null
	 * questionId never matches, because equals is called on the stored id.
	 */
	public static boolean hasNewMessage(String questionId) {
		for (String id : MainActivity.getOwnerQuestionIds()) {
			if (id.equals(questionId)) {
				return true;
			}
		}
		for (String id : MainActivity.getReplyQuestionIds()) {
			if (id.equals(questionId)) {
				return true;
			}
		}
		return false;
	}

	void loadQuestions(final String type) {
		// The keyword is read again from the field on every call, so load-more pages use whatever
		// text is in the field at that moment.
		keyword = searchEdit.getText().toString().trim();
		int page = 0;
		// Chooses the counter for this list type; an unrecognised type requests page 0. The page
		// size sent is always 10.
		if (type.equals(ServerAPI.QUESTION_LIST_TYPTE_HOT)) {
			page = hotPage;
		}
		else if (type.equals(ServerAPI.QUESTION_LIST_TYPTE_BRAND)) {
			page = brandPage;
		}
		else if (type.equals(ServerAPI.QUESTION_LIST_TYPTE_USER)) {
			page = userPage;
		}
		ServerAPI.getQuestionList(this, type, keyword, UserSession.getInstance().getCarBrandId(), 
				UserSession.getInstance().getCarModelId(), String.valueOf(page), "10", UserSession.getInstance().getUserId(), UserSession.getInstance().getUserName(), 
				UserSession.getInstance().getPassword(), DeviceUtils.getDeviceId(this), 
				new DialogResponsHandler(this, CarQuestionListDto.class) {
			@Override
			public void onRequestSuccess(BaseResult basicResult) {
				// Only a successful response reaches this handler, which stores the result and
				// updates the list matching the type captured by this call.
				handleResult((CarQuestionListDto)basicResult);
			}

			public void handleResult(CarQuestionListDto result) {
				if (type.equals(ServerAPI.QUESTION_LIST_TYPTE_HOT)) {
					hotQuestionList = result;
					// A counter of 0 means a fresh load, so old rows are dropped; otherwise the
					// page is appended.
					if (hotPage == 0) {
						hotItems.clear();
					}
					// The counter advances only on a non-empty page. For example, with hotPage at
					// 2, page "2" is requested, its rows are appended and hotPage becomes 3.
					if (result.Questions != null && result.Questions.size() > 0) {			
						hotItems.addAll(result.Questions);
						hotPage++;						
					}
					hotAdapter.notifyDataSetChanged();
					// Closes the load-more footer once the list has been updated.
					hotListView.stopLoadMore();
				}
				else if (type.equals(ServerAPI.QUESTION_LIST_TYPTE_BRAND)) {
					brandQuestionList = result;
					if (brandPage == 0) {
						brandItems.clear();
					}
					if (result.Questions != null && result.Questions.size() > 0) {			
						brandItems.addAll(result.Questions);
						brandPage++;						
					}
					brandAdapter.notifyDataSetChanged();
					brandListView.stopLoadMore();
				}
				else if (type.equals(ServerAPI.QUESTION_LIST_TYPTE_USER)) {
					userQuestionList = result;
					if (userPage == 0) {
						userItems.clear();
					}
					if (result.Questions != null && result.Questions.size() > 0) {			
						userItems.addAll(result.Questions);
						userPage++;						
					}
					userAdapter.notifyDataSetChanged();
					userListView.stopLoadMore();
				}
			}
		});
	}

	/**
	 * Pull-to-refresh resets only this list's counter and reloads it; load-more asks for the next
	 * page only when the last response exists, was non-empty and the counter is below PageCount.
	 */
	void setupLoadListener(final XListView listView, final String type) {
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				RefreshTimeHelper.updateRefreshTime(QuestionActivity.this, listView);

				if (type.equals(ServerAPI.QUESTION_LIST_TYPTE_HOT)) {					
					hotPage = 0;
				}
				else if (type.equals(ServerAPI.QUESTION_LIST_TYPTE_BRAND)) {					
					brandPage = 0;
				}
				else if (type.equals(ServerAPI.QUESTION_LIST_TYPTE_USER)) {					
					userPage = 0;
				}
				loadQuestions(type);
				// The refresh header is closed as soon as the request is sent, not when the
				// response arrives.
				listView.stopRefresh();
			}

			@Override
			public void onLoadMore() {				
				RefreshTimeHelper.updateRefreshTime(QuestionActivity.this, listView);
				if (type.equals(ServerAPI.QUESTION_LIST_TYPTE_HOT)) {			
					// With PageCount 3 and pages 0 to 2 loaded, hotPage is 3, so no further
					// request is made.
					if (hotQuestionList != null && hotQuestionList.Questions != null && hotQuestionList.Questions.size() > 0 
							&& hotPage < hotQuestionList.Status.PageCount) {
						loadQuestions(type);
					}
				}
				else if (type.equals(ServerAPI.QUESTION_LIST_TYPTE_BRAND)) {			
					if (brandQuestionList != null && brandQuestionList.Questions != null && brandQuestionList.Questions.size() > 0 
							&& brandPage < brandQuestionList.Status.PageCount) {
						loadQuestions(type);
					}
				}
				else if (type.equals(ServerAPI.QUESTION_LIST_TYPTE_USER)) {			
					if (userQuestionList != null && userQuestionList.Questions != null && userQuestionList.Questions.size() > 0
							&& userPage < userQuestionList.Status.PageCount) {
						loadQuestions(type);
					}
				}
				// The footer is closed here as well, covering the case where no request was sent;
				// the response handler closes it again after a load.
				listView.stopLoadMore();
			}
		});
	}

	/**
	 * Opens the same detail screen as a row click, for the question shown in the grid.
	 */
	@Override
	public void onBlankClick(ACGridView grid) {
		openDetail(grid.questionId);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The flag is cleared before reloading, so the reload runs once per change; the brand tab
		// label is refreshed from the session at the same time.
		if(UserSession.getInstance().isModelChanged()){
			brandCarQuestionButton.setText(UserSession.getInstance().getCarBrandName());
			UserSession.getInstance().setModelChanged(false);
			refreshQuestions();
		}

		// A logged-out user is always returned to the first tab, since the user list needs a
		// login.
		if (!UserSession.getInstance().isLoggedIn()) {
			onClick(everyoneQuestionButton);
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceivers in onCreate; without it the receiver would stay registered
		// after the activity is destroyed.
		unregisterReceiver(receiver);
		super.onDestroy();
	}


	void openLogin(){
		// Started for a result with RESULT_LOGIN, so onActivityResult can tell this request apart.
		Intent intent=new Intent(this, LoginAcitvity.class);		
		startActivityForResult(intent,RESULT_LOGIN);
	}

	/**响应登录结果**/
	protected void onActivityResult (int requestCode, int resultCode, Intent data){
		// Any returning activity brings the pager back to the first tab; only a login result also
		// reloads the lists, and that reload includes the user list when the session is now logged
		// in.
		onClick(everyoneQuestionButton);
		if (requestCode == RESULT_LOGIN){	
			onClick(everyoneQuestionButton);
			refreshQuestions();
		}
	}
}
