/*
 * Lists the user's coupons page by page, lets the user redeem a code, and in pick mode returns a
 * chosen unused coupon to the caller. Pages come from ServerAPI.getCoupons into couponItems, which
 * CouponAdapter renders; pageNumber holds the next page to request, and coupons holds the last
 * response, whose PageCount limits load-more. Pull-to-refresh and a successful exchange reset
 * pageNumber to 0, so the next page replaces the list instead of extending it. In pick mode, where
 * the use_coupons extra equals COUPONS, a list passed as JSON in select_coupon is shown without a
 * request.
 */
package cn.evnenia.anche.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evnenia.anche.MainActivity;
import cn.evnenia.anche.MyApp;
import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.base.BaseActivity;
import cn.evnenia.anche.base.EmptyHintAdapter;
import cn.evnenia.anche.base.RefreshTimeHelper;
import cn.evnenia.anche.server.DialogResponsHandler;
import cn.evnenia.anche.server.ServerAPI;
import cn.evnenia.anche.server.UnifiedDataDto;
import cn.evnenia.anche.server.item.BaseResult;
import cn.evnenia.anche.server.user.CouponInfoDto;
import cn.evnenia.anche.server.user.CouponsDto;
import cn.evnenia.anche.utils.DeviceUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

public class CouponsActivity extends BaseActivity {
	/**
	 * Used both to parse the select_coupon extra and to serialize the picked coupon into the
	 * result.
	 */
	Gson gson;
	
	XListView listView;
	CouponAdapter adapter;
	/**
	 * Rows shown by CouponAdapter; each non-empty page is appended to it, and page 0 replaces its
	 * contents.
	 */
	List<CouponInfoDto> couponItems = new ArrayList<CouponInfoDto>();
	/**
	 * Last page response, or the list passed in pick mode; onLoadMore reads its PageCount only
	 * once couponItems is non-empty, and by then it has been set.
	 */
	CouponsDto coupons;
	EditText couponCodeInput;
	Button exchangeButton;
	LinearLayout couponCodeLayout;

	String couponsMode;
	
	/**
	 * Zero-based index of the next page to request.
	 */
	int pageNumber = 0;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupons);
		
		gson = new Gson();
		
		couponsMode = getIntent().getStringExtra("use_coupons");
		// Gson returns null for a missing extra, and initViews then requests page 0 instead.
		coupons = gson.fromJson(getIntent().getStringExtra("select_coupon"), CouponsDto.class);
		
		initViews();
	}

	void initViews() {
		couponCodeLayout = (LinearLayout) findViewById(R.id.coupon_code_layout);
		couponCodeInput = (EditText) findViewById(R.id.coupon_code);
		exchangeButton = (Button) findViewById(R.id.exchange);
		
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}
			
		});
		
		listView = (XListView) findViewById(R.id.coupons_view);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onLoadMore() {
				RefreshTimeHelper.updateRefreshTime(CouponsActivity.this, listView);
				// With PageCount 3, after pages 0 and 1 pageNumber is 2, so page 2 loads;
				// pageNumber then becomes 3 and load-more stops requesting.
				if (couponItems != null && couponItems.size() > 0 && pageNumber < coupons.PageCount) {
					loadCoupons();
				}
				// Called right after loadCoupons returns, whether or not a request was made.
				listView.stopLoadMore();
			}

			@Override
			public void onRefresh() {
				RefreshTimeHelper.updateRefreshTime(CouponsActivity.this, listView);
				// Page 0 makes onCouponsLoaded clear the list before it adds the new rows.
				pageNumber = 0;
				loadCoupons();
				listView.stopRefresh();
			}
		});
		listView.setPullLoadEnable(true);
		

		exchangeButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				exchangeCoupon();
			}
			
		});
		couponCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					// Highlights the input on focus; the plain background returns only after a
					// successful exchange.
					couponCodeLayout.setBackgroundResource(R.drawable.coupon_input_click_left);
				}
			}
			
		});

		// The hint adapter stays until a non-empty page attaches the coupon adapter.
		listView.setAdapter(new EmptyHintAdapter(this,"暂无优惠券"));
		adapter = new CouponAdapter(this);

		// Pick mode shows the passed coupons if there are any and otherwise loads page 0; other
		// modes load page 0 and ignore item clicks.
		if (couponsMode != null && couponsMode.equals("COUPONS")) {
			if(coupons != null && coupons.Coupons != null && coupons.Coupons.size() > 0){
				couponItems.addAll(coupons.Coupons);
				listView.setAdapter(adapter);
			}else{
				loadCoupons();
			}
			setItemClickListener();
		} else {
			loadCoupons();
		}
		
		findViewById(R.id.use_method).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				openCouponRule();
			}
			
		});
	}

	void openCouponRule(){
		startActivity(new Intent(this,CouponRuleActivity.class));
	}
	
	void setItemClickListener() {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int location, long id) {
				// 列表带头部视图，位置需减 1
				int index = location - 1;
				CouponInfoDto coupon = couponItems.get(index);

				// Only unused coupons can be picked; tapping any other row does nothing.
				if(coupon.Status.equals("unused")){
					Intent intent = new Intent();
					intent.putExtra("use_coupon", gson.toJson(coupon));
					// The caller gets result code 2, with the coupon as JSON under use_coupon.
					setResult(2, intent);
					finish();
				}
			}
		});
	}

	void loadCoupons() {

		// Sends the current pageNumber as text together with the app's page size, so the response
		// is the page that pageNumber points at.
		ServerAPI.getCoupons(UserSession.getInstance().getUserId(), UserSession.getInstance().getPassword(), DeviceUtils.getDeviceId(this), String.valueOf(pageNumber),MyApp.LISTVIEW_PAGE_SIZE, new DialogResponsHandler(this, CouponsDto.class) {

			@Override
			public void onRequestSuccess(BaseResult result) {
				onCouponsLoaded((CouponsDto) result);
			}

			public void onCouponsLoaded(CouponsDto coupons) {
				if(MainActivity.getFavQuestionIds().size() > 0){
					sendBroadcast(new Intent("new_red_message"));
				}
				
				// Kept even when the page is empty, so PageCount stays current for onLoadMore.
				CouponsActivity.this.coupons = coupons;
				// An empty page changes neither the list nor pageNumber.
				if (coupons.Coupons != null && coupons.Coupons.size() != 0) {
					if (pageNumber == 0) {
						couponItems.clear();
					}

					// 返回的首条与已有首条相同时，从头重新加载
					if(couponItems != null && couponItems.size() > 0){
						// Page 0 has just emptied the list, so this check fires only on later
						// pages. For example, if the list holds A, B and the response starts with
						// A, the list is cleared and restarts at page 0, leaving pageNumber at 1
						// after this page.
						if(coupons.Coupons.get(0).Id.equals(couponItems.get(0).Id)){
							couponItems.clear();
							pageNumber = 0;
						}
					}
					
					
					couponItems.addAll(coupons.Coupons);

					pageNumber++;

					// Re-attaching the adapter redraws the list from couponItems and replaces the
					// empty hint.
					listView.setAdapter(adapter);
					listView.stopLoadMore();
				}
			}
		});
	}

	String formatDate(String date) {
		// Keeps the first ten characters and turns dashes into dots, so yyyy-MM-dd HH:mm becomes
		// yyyy.MM.dd; a string shorter than ten characters throws.
		return date.substring(0, 10).replace("-", ".");
	}

	class CouponAdapter extends BaseAdapter {
		Context context;

		public CouponAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return couponItems.size();
		}

		@Override
		public Object getItem(int position) {
			return couponItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, not coupon ids.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			CouponInfoDto coupon = couponItems.get(position);
			// A recycled row view is reused, so its text, colors and spacing are set again on each
			// call.
			if (view == null) {
				LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = layoutInflater.inflate(R.layout.coupons_layout, null);
			}

			TextView blankSpacing = (TextView) view.findViewById(R.id.blank_spacing);
			TextView couponsName = (TextView) view.findViewById(R.id.coupons_name);
			TextView symbol = (TextView) view.findViewById(R.id.symbol);
			TextView couponSum = (TextView) view.findViewById(R.id.coupon_sum);
			ImageView couponTitleImage = (ImageView) view.findViewById(R.id.coupon_title_image);
			TextView couponsInfo = (TextView) view.findViewById(R.id.coupons_info);
			TextView couponType = (TextView) view.findViewById(R.id.coupon_type);
			TextView validityPeriod = (TextView) view.findViewById(R.id.validity_period);

			// Reset before the last-row check, because a recycled view may still show the spacing
			// from an earlier last row.
			blankSpacing.setVisibility(View.GONE);
			couponsName.setText(coupon.Title);
			couponSum.setText(coupon.CutPrice);
			couponsInfo.setText(coupon.Detail);
			// Shows the start and end dates joined by 至.
			validityPeriod.setText(formatDate(coupon.StartTime) + "至" + formatDate(coupon.EndTime));

			applyCouponStyle(couponsName, couponsInfo, couponSum, symbol, couponTitleImage, coupon.Status, couponType);

			if (position == couponItems.size() - 1) {
				blankSpacing.setVisibility(View.VISIBLE);
			}

			return view;
		}

	}

	void applyCouponStyle(TextView couponName, TextView info, TextView sumView, TextView symbol, ImageView couponTitleImageView, String status, TextView couponType) {

		// Unused gets the active colors and image; undue, used, expired and any other status get
		// the grey style.
		if (status.equals("unused")) {
			couponType.setText("未使用");
			couponName.setTextColor(getResources().getColor(R.color.coupon_text_color_true));
			info.setTextColor(getResources().getColor(R.color.coupon_text_color_true));
			sumView.setTextColor(getResources().getColor(R.color.coupon_money));
			symbol.setTextColor(getResources().getColor(R.color.coupon_money));

			couponTitleImageView.setBackgroundResource(R.drawable.coupon_bitmap);
		} else {
			if (status.equals("undue")) {
				couponType.setText("未到期");
			} else if (status.equals("used")) {
				couponType.setText("已使用");
			} else if (status.equals("expired")) {
				couponType.setText("已过期");
			}

			couponName.setTextColor(getResources().getColor(R.color.coupon_text_color_false));
			info.setTextColor(getResources().getColor(R.color.coupon_text_color_false));
			sumView.setTextColor(getResources().getColor(R.color.coupon_text_color_false));
			symbol.setTextColor(getResources().getColor(R.color.coupon_text_color_false));

			couponTitleImageView.setBackgroundResource(R.drawable.coupon_bitmap_two);
		}
	}

	void exchangeCoupon() {
		String code = couponCodeInput.getText().toString().trim();

		// trim turns input made only of spaces into an empty string, so that input also gets the
		// enter-code toast.
		if (code == null || code.length() == 0) {
			Toast.makeText(this, "请输入优惠码", Toast.LENGTH_LONG).show();
		} else {
			ServerAPI.getExchangeCoupon(UserSession.getInstance().getUserId(), UserSession.getInstance().getPassword(), code, DeviceUtils.getDeviceId(this), new DialogResponsHandler(this, UnifiedDataDto.class) {

				@Override
				public void onRequestSuccess(BaseResult result) {
					onExchangeSucceeded((UnifiedDataDto) result);
				}

				public void onExchangeSucceeded(UnifiedDataDto dto) {
					Toast.makeText(CouponsActivity.this, "兑换成功", Toast.LENGTH_LONG).show();
					// Resetting to 0 makes the reload replace the list from the first page.
					pageNumber = 0;
					couponCodeInput.setText("");
					// Undoes the focus highlight.
					couponCodeLayout.setBackgroundResource(R.drawable.coupon_input_left);

					loadCoupons();
					CouponsActivity.this.hideKeyboard();
				}
			});
		}
	}

	/**
	 * Closes the soft keyboard attached to the code input's window.
	 */
	void hideKeyboard() {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(couponCodeInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

}
