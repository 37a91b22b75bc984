/*
 * Shows one maintenance package for the user's current car: which parts it includes, the service
 * fee and a total price, with an optional coupon code and a "bring your own parts" checkbox.
 * onCreate binds the views, then loadServerList either reuses the static cached service data or
 * requests it, and loadCallback picks the package's parts, sums the price and fills the list.
 * State is kept in static fields (mMaintainServer, mServerPice, mTitlePice, mServerInfoList,
 * mServerChoiceList) so it outlives this screen, and the adapter reads the choice list directly.
 * Tapping a part opens ProductsActivity, and a RESULT_FIRST_USER reply redraws the list and price
 * from those statics.
 */
package cn.evnenia.anche.maintain;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.base.BaseActivity;
import cn.evnenia.anche.base.EmbedListView;
import cn.evnenia.anche.base.IntentKeys;
import cn.evnenia.anche.server.DialogResponsHandler;
import cn.evnenia.anche.server.ServerAPI;
import cn.evnenia.anche.server.item.BaseResult;
import cn.evnenia.anche.server.maintain.CouponDto;
import cn.evnenia.anche.server.maintain.MaintainServerDto;
import cn.evnenia.anche.server.maintain.MaintainServerListDto;
import cn.evnenia.anche.server.maintain.OilFiltersDto;
import cn.evnenia.anche.utils.DeviceUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 *保养详情
 *
 */
public class MainTainDetailsActivity extends BaseActivity {

	ImageView carImageView;//车图片
	TextView carBrandName;//车品牌名称
	TextView carModelName;//车车型名称
	TextView carStylesName;//车型名称
	Button nextStepButton;//下一步
	Button inspectionButton;
	EmbedListView serviceListView;//保养列表
	MaintainDetailsAdapter adapter;
	CheckBox selfCheckBox;//保养项目是否自己带的checkBox
	TextView serverMoneyText;//服务费
	TextView priceText;//价格
	/**
	 * The whole service response from the last successful load. Its ModelId decides whether
	 * loadServerList can reuse the cached lists.
	 */
	public static MaintainServerListDto mMaintainServer;//保养的信息
	/**
	 * Service fee for the chosen package, kept as the server's string. It is read as a number
	 * through getServicePrice.
	 */
	public static String mServerPice;//保养 的价格

	/**
	 * Default parts only, in category order: oil, oil filter, air filter, AC filter, PM2.5 filter.
	 * loadCallback reads them by index 0 to 4.
	 */
	public static List<MaintainItem> mServerInfoList = new ArrayList<MaintainItem>();//整个服务的信息
	/**
	 * The subset of mServerInfoList that belongs to the current package. It is the adapter's data
	 * source.
	 */
	public static List<MaintainItem> mServerChoiceList = new ArrayList<MaintainItem>();//选中的服务项目
	String serverProject;//保养项目
	EditText couponEditText;//优惠码输入
	TextView couponInfo;//优惠码
	/**
	 * Trimmed coupon text from the last verify attempt. It stays null until the inspection button
	 * is pressed and is then passed on unchanged to booking.
	 */
	String couponNum;
	LinearLayout blankLayout;
	RelativeLayout nextLayout;
	public final String TAG = "MainTainDetailsActivity";


	/**
	 * Sum of the chosen parts' prices plus the service fee, before any coupon. For example, parts
	 * at 300 and 50 with a fee of 100 give 450.
	 */
	public static int mTitlePice = 0;

	/**
	 * Mirrors the self checkbox. When true, the shown price is the service fee alone and rows are
	 * drawn greyed.
	 */
	boolean withAccessory = false;//有配件
	/**
	 * Starts true, so the first edit of the coupon field also clears the coupon display.
	 */
	boolean priceResetPending = true;//需要重置价格

	/**
	 * Cut from the last successful coupon check, or 0. Every price shown subtracts it.
	 */
	int couponDiscount = 0;

	ScrollView scrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintain_details);
		// initViews must run before loading, because a cached load calls loadCallback
		// synchronously and that callback writes into these views.
		initViews();
		initServiceList();
		loadServerList(this, loadCallback);
	}

	/**
	 * 初始化，
	 */
	void initServiceList(){
		serviceListView   = (EmbedListView)findViewById(R.id.sales_list_gv);
		serviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// The position indexes mServerChoiceList because the adapter is backed by it.
				String type = mServerChoiceList.get(position).type;
				Gson g = new Gson();
				Intent intent = new Intent(MainTainDetailsActivity.this,ProductsActivity.class);
				intent.putExtra("server_type",type);
				// ProductsActivity receives the whole service as JSON plus the tapped part's type,
				// so it can list the alternatives in that category.
				intent.putExtra("commodity",g.toJson(mMaintainServer));
				startActivityForResult(intent, 1);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so any child returning RESULT_FIRST_USER triggers the
		// refresh. The price is rebuilt from the static mTitlePice rather than recomputed here.
		if(resultCode == RESULT_FIRST_USER){
			adapter.notifyDataSetChanged();
			priceText.setText(mTitlePice-couponDiscount+"");
		}
	}

	/**
	 * 初始化
	 */
	void initViews(){
		blankLayout = (LinearLayout)findViewById(R.id.maintain_blank_layout);
		nextLayout = (RelativeLayout)findViewById(R.id.next_layout);
		scrollView = (ScrollView)findViewById(R.id.scroll_view);
		couponInfo = (TextView)findViewById(R.id.coupon_info);
		TextView titleText = (TextView)findViewById(R.id.center);
		couponEditText = (EditText)findViewById(R.id.coupon_edt);
		serverProject = getIntent().getStringExtra("server_project");
		titleText.setText(serverProject);
		carImageView = (ImageView)findViewById(R.id.car_image);
		carBrandName = (TextView)findViewById(R.id.car_brand_name);
		carModelName = (TextView)findViewById(R.id.car_model_name);
		carStylesName = (TextView)findViewById(R.id.car_styles_name);
		nextStepButton = (Button)findViewById(R.id.next_step);
		inspectionButton = (Button)findViewById(R.id.inspection);
		serverMoneyText = (TextView)findViewById(R.id.server_money);
		priceText = (TextView)findViewById(R.id.price);
		carBrandName.setText(UserSession.getInstance().getHomeCarBrandName());
		carModelName.setText(" "+UserSession.getInstance().getHomeCarModelName());
		carStylesName.setText(UserSession.getInstance().getHomeCarStylesName());
		loadImage(carImageView,UserSession.getInstance().getHomeCarImage(),null);

		selfCheckBox = (CheckBox)findViewById(R.id.self);
		selfCheckBox.setChecked(false);
		selfCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Before the list has loaded there are no rows and the adapter is still null, so
				// toggling does nothing.
				if(mServerChoiceList == null || mServerChoiceList.size() == 0){
					return;
				}
				adapter.notifyDataSetChanged();
				if(isChecked){
					serviceListView.setEnabled(false);
					// With own parts, only the fee is charged. For example, a fee of 100 and a
					// coupon of 30 show 70, and the list is disabled so parts cannot be swapped.
					priceText.setText((getServicePrice() - couponDiscount)+"");
					withAccessory = isChecked;
				}else{
					serviceListView.setEnabled(true);
					priceText.setText((mTitlePice-couponDiscount)+"");
					withAccessory = isChecked;
				}
			}
		});
		nextStepButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToBooking();
			}
		});
		inspectionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-arm the watcher so the next edit after this check drops the discount again.
				priceResetPending = true;//重置状态
				verifyCoupon();
			}
		});
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		couponEditText.addTextChangedListener(couponTextWatcher);

	}
	/**
	 * 获取服务价格
	 */
	public static int getServicePrice(){
		// A null or empty fee counts as 0. Any other non-numeric string makes parseInt throw
		// NumberFormatException.
		return mServerPice==null||mServerPice.length()==0? 0 : Integer.parseInt(mServerPice);
	}


	/**
	 * 保养适配器
	 *
	 */
	class MaintainDetailsAdapter extends BaseAdapter {
		Context context;

		public MaintainDetailsAdapter(Context context){
			this.context = context;
		}
		@Override
		public int getCount() {
			return mServerChoiceList.size();
		}

		@Override
		public Object getItem(int i) {
			return mServerChoiceList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {

			MaintainItem item = mServerChoiceList.get(i);

			// Rows are recycled, so every field below is set on each call, not just when the row
			// is inflated.
			if(view == null){
				LayoutInflater inflater = (LayoutInflater)context.getSystemService
						(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.maintain_details_item, null);
			}
			RelativeLayout maintainLayout = (RelativeLayout)view.findViewById(R.id.maintain_layout);
			TextView engineName = (TextView)view.findViewById(R.id.engine_name);
			TextView engineBrandName = (TextView)view.findViewById(R.id.engine_brand);
			TextView engineModelName = (TextView)view.findViewById(R.id.engine_model);
			ImageView imageView = (ImageView)view.findViewById(R.id.engine_image);
			TextView price = (TextView)view.findViewById(R.id.money1);
			// Greys the row and price when the user brings their own parts, and restores orange on
			// a transparent background otherwise.
			if(withAccessory){
				price.setTextColor(getResources().getColor(R.color.bottom_tab_text_color));
				maintainLayout.setBackgroundColor(getResources().getColor(R.color.maintain_bg));
			}else{
				price.setTextColor(getResources().getColor(R.color.orange));
				maintainLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
			}
			// Hidden first because a recycled row may have been an oil row. Only oil shows its
			// display name.
			engineModelName.setVisibility(View.GONE);
			// The compared constants are filled from the server response in loadServerList, so
			// labels match only after a load. A type matching none of them keeps the label the
			// recycled row already had.
			if(item.type.equals(IntentKeys.OIL)){
				engineName.setText("机油");
				engineModelName.setVisibility(View.VISIBLE);
				engineModelName.setText(item.displayName);
			}else if(item.type.equals(IntentKeys.OIL_FILTER)){
				engineName.setText("机滤");
			}else if(item.type.equals(IntentKeys.ARI_FILTER)){
				engineName.setText("空气滤芯");
			}else if(item.type.equals(IntentKeys.AC_FILTER)){
				engineName.setText("空调滤芯");
			}else if(item.type.equals(IntentKeys.PM25)){
				engineName.setText("PM2.5防霾滤芯");
			}
			engineBrandName.setText(item.brand);
			price.setText("¥"+item.price);
			loadImage(imageView,item.imageUrl,null);

			return view;
		}
	}

	/**
	 * 跳转到选择预约时间的页面
	 */
	void goToBooking(){
		Intent intent = new Intent(this, BookingDetailsActivity.class);
		intent.putExtra("with_accessory", withAccessory);
		intent.putExtra(IntentKeys.MAINTAIN_TYPE, serverProject);
		// couponNum is the text last submitted for checking, whether or not the server accepted
		// it.
		intent.putExtra("coupon_num", couponNum);
		startActivity(intent);
	}

	/**
	 * 保养列表回调接口
	 *
	 */
	public interface OnServerListLoadedListener{
		void onServerListReady();
	}
	
	/**
	 * Static so other code can reuse the same loading and caching. The callback runs synchronously
	 * on a cache hit and from the response handler otherwise.
	 */
	static public void loadServerList(Context c, final OnServerListLoadedListener callback){
		String homeCarStyleId = UserSession.getInstance().getHomeCarStylesId();
		// The lists are static, so a second visit for the style the cached service belongs to
		// (its ModelId) reuses what an earlier one loaded and calls back at once without a request.
		// Another style, or a cleared mServerInfoList, loads them again.
		if(mServerInfoList.size()>0 && homeCarStyleId.equals(mMaintainServer.ModelId)){
			if(callback != null){
				callback.onServerListReady();
			}
			return;
		}else{
			ServerAPI.getServerList(c, homeCarStyleId, UserSession.getInstance().getUserName(),
					UserSession.getInstance().getPassword(), DeviceUtils.getDeviceId(c),
					new DialogResponsHandler(c, MaintainServerDto.class) {
						@Override
						public void onRequestSuccess(BaseResult result) {
							handleServerList((MaintainServerDto) result);
						}
				
						public void handleServerList(MaintainServerDto serverList) {
							// Without MTService the callback is never called, so the screen keeps
							// its blank layout.
							if (serverList.MTService != null) {
								mMaintainServer = serverList.MTService;
								// The list is cleared before rebuilding so a new style does not
								// append to the previous style's parts.
								mServerInfoList.clear();
								buildServerInfoList(mMaintainServer);

								// Each category's type string is taken from its first entry. An
								// empty category list makes get(0) throw.
								IntentKeys.OIL = mMaintainServer.EngineOils.get(0).Type;
								IntentKeys.OIL_FILTER = mMaintainServer.OilFilters.get(0).Type;
								IntentKeys.ARI_FILTER = mMaintainServer.AirFilters.get(0).Type;
								IntentKeys.AC_FILTER = mMaintainServer.AirCondFilters.get(0).Type;
								IntentKeys.PM25 = mMaintainServer.PM25ACFilters.get(0).Type;
								if(callback != null){
									callback.onServerListReady();
								}
							}
						}
					});
		}
	}
	
	/**
	 * 封装服务信息
	 */
	static void buildServerInfoList(MaintainServerListDto serverList) {
		// Concatenating in this fixed order is what gives mServerInfoList its category-by-index
		// layout.
		List<OilFiltersDto> parts = new ArrayList<OilFiltersDto>();
		parts.addAll(serverList.EngineOils);//机油
		parts.addAll(serverList.OilFilters);//机滤
		parts.addAll(serverList.AirFilters);//空气滤芯
		parts.addAll(serverList.AirCondFilters);//空调滤芯
		parts.addAll(serverList.PM25ACFilters);//PM2.5防雾霾

		for (int i = 0; i < parts.size(); i++) {
			OilFiltersDto oilFiltersDto = parts.get(i);
			// Only entries flagged "1" are kept. If a category had two defaults or none, the
			// indexes used in loadCallback would shift to the wrong parts.
			if(oilFiltersDto.IsDefault.equals("1")) {
				MaintainItem item = new MaintainItem();
				item.brand = oilFiltersDto.Brand;
				item.displayName = oilFiltersDto.DisplayName;
				item.imageUrl = oilFiltersDto.ImageUrl;
				item.isDefault = oilFiltersDto.IsDefault;
				item.price = oilFiltersDto.Price;
				item.type = oilFiltersDto.Type;
				item.itemId = oilFiltersDto.Id;
				mServerInfoList.add(item);
			}

		}
	}

	void verifyCoupon(){
		// Cleared first, so an empty input or a failed request leaves no stale discount, although
		// the price text is not redrawn here.
		couponDiscount = 0;
		couponNum = couponEditText.getText().toString().trim();
		if(couponNum == null || couponNum.length() == 0){
			Toast.makeText(this,"请输入优惠码",Toast.LENGTH_LONG).show();
			return;
		}
		ServerAPI.verificationCoupon(this,couponNum, UserSession.getInstance().getUserName(),
				UserSession.getInstance().getPassword(), DeviceUtils.getDeviceId(this),
				new DialogResponsHandler(this, CouponDto.class) {
			@Override
			public void onRequestSuccess(BaseResult result) {
				handleCouponResult((CouponDto)result);
			}

			public void handleCouponResult(CouponDto couponList) {
				// Only the first promo entry is used. Its cut price must be an integer string, or
				// parseInt throws.
				couponDiscount = Integer.parseInt(couponList.PromoCode.get(0).PromoCutPrice);
				if(withAccessory){
					// Same rule as the checkbox: fee minus discount with own parts, full total
					// minus discount otherwise.
					priceText.setText(getServicePrice() - couponDiscount +"");
				}else{
					priceText.setText((mTitlePice-couponDiscount)+"");
				}
				couponInfo.setVisibility(View.VISIBLE);
				couponInfo.setText("优惠金额：¥"+couponDiscount);
				hideKeyboard();
			}
		});
	}
	
	
	
	/**
	 *  隐藏键盘
	 */
	void hideKeyboard(){
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	OnServerListLoadedListener loadCallback = new OnServerListLoadedListener() {
		@Override
		public void onServerListReady() {
			// Reset because mTitlePice is static and would otherwise add to the previous visit's
			// total.
			mTitlePice = 0;
			if(mServerChoiceList != null && mServerChoiceList.size() >0){
				mServerChoiceList.clear();
			}
			// The package is chosen by exact match on the title string. "小保养" uses the first two
			// parts, "大保养" the first four, and the PM2.5 option uses index 4 only. Any other
			// string selects no parts.
			if(serverProject.equals("小保养")){
				mServerChoiceList.add(mServerInfoList.get(0));
				mServerChoiceList.add(mServerInfoList.get(1));
				serverMoneyText.setText("¥"+mMaintainServer.M1ServicePrice);
				mServerPice = mMaintainServer.M1ServicePrice;
			}else if(serverProject.equals("大保养")){
				mServerChoiceList.add(mServerInfoList.get(0));
				mServerChoiceList.add(mServerInfoList.get(1));
				mServerChoiceList.add(mServerInfoList.get(2));
				mServerChoiceList.add(mServerInfoList.get(3));
				serverMoneyText.setText("¥"+mMaintainServer.M2ServicePrice);
				mServerPice = mMaintainServer.M2ServicePrice;
			}else if(serverProject.equals("更换pm2.5空调滤芯")){
				mServerChoiceList.add(mServerInfoList.get(4));
				serverMoneyText.setText("¥"+mMaintainServer.PM25ServicePrice);
				mServerPice = mMaintainServer.PM25ServicePrice;
			}
			// All five IDs are published whatever the package, which requires mServerInfoList to
			// hold at least five entries.
			IntentKeys.OIL_ID = mServerInfoList.get(0).itemId;
			IntentKeys.OIL_FILTER_ID = mServerInfoList.get(1).itemId;
			IntentKeys.ARI_FILTER_ID = mServerInfoList.get(2).itemId;
			IntentKeys.AC_FILTER_ID = mServerInfoList.get(3).itemId;
			IntentKeys.PM25_ID = mServerInfoList.get(4).itemId;
			Log.d(TAG,"oilID = "+IntentKeys.OIL_ID);
			Log.d(TAG,"OIL_FILTER_ID = "+IntentKeys.OIL_FILTER_ID);
			Log.d(TAG,"ARI_FILTER_ID = "+IntentKeys.ARI_FILTER_ID);
			Log.d(TAG,"AC_FILTER_ID = "+IntentKeys.AC_FILTER_ID);
			Log.d(TAG,"PM25_ID = "+IntentKeys.PM25_ID);

			// Prices are strings summed with parseInt. For example, 300 + 50 + a fee of 100 gives
			// mTitlePice 450.
			for (int i = 0; i < mServerChoiceList.size(); i++) {
				mTitlePice = Integer.parseInt(mServerChoiceList.get(i).price) + mTitlePice;
			}
			mTitlePice = mTitlePice + getServicePrice();
			priceText.setText(mTitlePice+"");
			// The adapter is created only here, after the choice list is filled, which is why the
			// earlier handlers check for an empty list first.
			adapter = new MaintainDetailsAdapter(MainTainDetailsActivity.this);
			serviceListView.setAdapter(adapter);
			// Swaps the placeholder for the real content once data is ready.
			blankLayout.setVisibility(View.GONE);
			nextLayout.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.VISIBLE);
		}
	};

	TextWatcher couponTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			// Fires only on the first change after a verify, or on the first change ever. Later
			// keystrokes leave the price alone until the inspection button re-arms it.
			if(priceResetPending){
				priceResetPending = false;
				couponInfo.setVisibility(View.GONE);
				couponDiscount = 0;
				if(withAccessory){
					// Shows the raw fee string here, where the other paths format an int.
					priceText.setText(mServerPice);
				}else{
					priceText.setText(mTitlePice+"");
				}
			}
		}

		@Override
		public void afterTextChanged(Editable editable) {

		}
	};

	/**
	 * Flat string copy of one default part from OilFiltersDto. price must parse as an int for the
	 * total.
	 */
	static public class MaintainItem{
		public String itemId;
		public String type;
		public String brand;
		public String displayName;
		public String imageUrl;
		public String isDefault;
		public String price;
	}
}
