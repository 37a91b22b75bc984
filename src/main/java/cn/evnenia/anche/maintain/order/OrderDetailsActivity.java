/*
 * Shows the details of one maintenance order and lets the user open the review screen for it.
 * onCreate reads the order id and type from the extras, binds the views, requests the details
 * through ServerAPI.getMaintainDetails, and registers a receiver for "refresh_order" so that a
 * submitted review reloads the details. When a response carries an MTRecord, it is stored in
 * itemDetail and fillViews fills in the car, mileage, dates, address, price and part rows, then
 * swaps the empty placeholder for the scroll view. The evaluation button checks
 * itemDetail.CustomerStatus to block a repeat or premature review. onDestroy unregisters the
 * receiver that onCreate registered.
 */
package cn.evnenia.anche.maintain.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.base.BaseActivity;
import cn.evnenia.anche.server.DialogResponsHandler;
import cn.evnenia.anche.server.ServerAPI;
import cn.evnenia.anche.server.item.BaseResult;
import cn.evnenia.anche.server.maintain.MaintainDetailsDto;
import cn.evnenia.anche.server.maintain.MaintainDetailsItemDto;
import cn.evnenia.anche.utils.DeviceUtils;

/**
 * 订单详情
 */
public class OrderDetailsActivity extends BaseActivity {
	
	/**
	 * Its value, "order_id", is the same extra key that ArtificerEvaluationActivity reads, and
	 * openEvaluation forwards orderId under it.
	 */
	public static final String ORDER_ID = "order_id";
	/**
	 * Expected values are "type1", "type2" or "typePM25"; fillViews uses this to decide which part
	 * rows to show.
	 */
	public static final String ORDER_TYPE = "order_type";
	
	LinearLayout noContentLayout;
	ScrollView scrollView;

	LinearLayout engineOilLayout;
	LinearLayout filterLayout;
	LinearLayout acLayout;
	LinearLayout airLayout;
	LinearLayout pmLayout;

	TextView plateNumber;
	TextView mileage;
	TextView thisTime;
	TextView nextTime;
	TextView address;
	TextView engineOilText;
	TextView filterText;
	TextView acText;
	TextView airText;
	TextView pmText;
	TextView carCheck;
	TextView titleMoney;

	TextView carBrandName;
	TextView carModelName;
	TextView carStylesName;
	ImageView carImage;

	Button evaluationButton;

	/**
	 * Stays null until a response arrives with a non-null MTRecord. fillViews and the evaluation
	 * button both read it.
	 */
	MaintainDetailsItemDto itemDetail;
	String orderId;
	String orderType;
	/**
	 * Kept in a field so that onDestroy can unregister the same instance.
	 */
	BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		orderId = getIntent().getStringExtra(ORDER_ID);
		orderType = getIntent().getStringExtra(ORDER_TYPE);
		bindViews();
		loadDetails(orderId);
		registerRefreshReceiver();
	}

	void bindViews() {

		noContentLayout = (LinearLayout) findViewById(R.id.no_content_layout);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		engineOilLayout = (LinearLayout) findViewById(R.id.engine_oil_layout);
		filterLayout = (LinearLayout) findViewById(R.id.filter_layout);
		acLayout = (LinearLayout) findViewById(R.id.ac_layout);
		airLayout = (LinearLayout) findViewById(R.id.air_layout);
		pmLayout = (LinearLayout) findViewById(R.id.pm_layout);
		plateNumber = (TextView) findViewById(R.id.plate_number);
		mileage = (TextView) findViewById(R.id.mileage);
		thisTime = (TextView) findViewById(R.id.this_time);
		nextTime = (TextView) findViewById(R.id.next_time);
		address = (TextView) findViewById(R.id.address);
		engineOilText = (TextView) findViewById(R.id.engine_oil);
		filterText = (TextView) findViewById(R.id.filter);
		acText = (TextView) findViewById(R.id.ac);
		airText = (TextView) findViewById(R.id.air);
		pmText = (TextView) findViewById(R.id.pm);
		carCheck = (TextView) findViewById(R.id.car_check);
		titleMoney = (TextView) findViewById(R.id.title_money);
		carBrandName = (TextView) findViewById(R.id.car_brand_name);
		carModelName = (TextView) findViewById(R.id.car_model_name);
		carStylesName = (TextView) findViewById(R.id.car_styles_name);
		carImage = (ImageView) findViewById(R.id.car_image);
		evaluationButton = (Button) findViewById(R.id.evaluation);

		evaluationButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A "commented" order and a "submitted" order each get a refusal message, and any
				// other status opens the review screen.
				if (itemDetail.CustomerStatus.equals("commented")) {
					Toast.makeText(OrderDetailsActivity.this,
							"您已评价过了", Toast.LENGTH_LONG).show();
				} else {
					if (itemDetail.CustomerStatus.equals("submitted")) {
						Toast.makeText(OrderDetailsActivity.this,
								"订单尚未完成，无法评价", Toast.LENGTH_LONG).show();
					} else {
						openEvaluation();
					}
				}
			}
		});

		findViewById(R.id.title_left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	/**
	 * 处理订单评价
	 */
	void openEvaluation() {
		// The review screen broadcasts "refresh_order" after posting, and this activity's receiver
		// catches it to reload the order.
		Intent evaluationIntent = new Intent(this, ArtificerEvaluationActivity.class);
		evaluationIntent.putExtra("order_id", orderId);
		startActivity(evaluationIntent);
	}

	/**
	 * 填充 订单详情 view布局
	 */
	void fillViews() {
		// Fills the text fields straight from the server strings, with no formatting. The series
		// name gets a leading space so it reads apart from the brand.
		carBrandName.setText(itemDetail.FactoryName);
		carModelName.setText(" " + itemDetail.SeriesName);
		carStylesName.setText(itemDetail.ModelName);
		loadImage(carImage, itemDetail.ImageUrl, null);
		plateNumber.setText(itemDetail.CarNumber);
		mileage.setText(itemDetail.Mileage);
		thisTime.setText(itemDetail.MaintainTime);
		nextTime.setText(itemDetail.NextMaintainTip);
		address.setText(itemDetail.Address);
		carCheck.setText(itemDetail.CheckResult);
		titleMoney.setText(itemDetail.TotlePrice);

		// When IsSelfParts is "1", all five part rows are hidden, whatever the order type.
		if(itemDetail.IsSelfParts.equals("1")){ // 用户自带备件
			engineOilLayout.setVisibility(View.GONE);
			filterLayout.setVisibility(View.GONE);
			acLayout.setVisibility(View.GONE);
			airLayout.setVisibility(View.GONE);
			pmLayout.setVisibility(View.GONE);
		}else{
			// "type1" shows oil and filter, "type2" adds AC and air and hides PM, and "typePM25"
			// shows only the PM row. Rows a branch does not set keep the visibility they already
			// have.
			if (orderType.equals("type1")) {
				engineOilLayout.setVisibility(View.VISIBLE);
				filterLayout.setVisibility(View.VISIBLE);
				engineOilText.setText(itemDetail.OilBrand + " "
						+ itemDetail.OilDisplayName);
				filterText.setText(itemDetail.FilterBrand);
			} else if (orderType.equals("type2")) {
				engineOilLayout.setVisibility(View.VISIBLE);
				filterLayout.setVisibility(View.VISIBLE);
				acLayout.setVisibility(View.VISIBLE);
				airLayout.setVisibility(View.VISIBLE);
				pmLayout.setVisibility(View.GONE);
				engineOilText.setText(itemDetail.OilBrand + " "
						+ itemDetail.OilDisplayName);
				filterText.setText(itemDetail.FilterBrand);
				acText.setText(itemDetail.ACFBrand);
				airText.setText(itemDetail.AFBrand);
			} else if (orderType.equals("typePM25")) {
				pmLayout.setVisibility(View.VISIBLE);
				pmText.setText(itemDetail.PM25ACFBrand);
			}
		}

		// The content replaces the placeholder only after the fields are filled, so an order that
		// never loads keeps showing the empty state.
		noContentLayout.setVisibility(View.GONE);
		scrollView.setVisibility(View.VISIBLE);
	}

	/**
	 * 加载订单详情数据
	 */
	void loadDetails(String orderId) {
		// The request is authenticated with the UserSession name and password plus the device id.
		// DialogResponsHandler is built with MaintainDetailsDto.class, which is why the result is
		// cast to that type.
		ServerAPI.getMaintainDetails(this, orderId, UserSession.getInstance()
				.getUserName(), UserSession.getInstance().getPassword(),
				DeviceUtils.getDeviceId(this),
				new DialogResponsHandler(this, MaintainDetailsDto.class) {

					@Override
					public void onRequestSuccess(BaseResult result) {
						handleDetails((MaintainDetailsDto) result);
					}

					public void handleDetails(MaintainDetailsDto dto) {
						// A response without MTRecord leaves itemDetail and the views as they
						// were.
						if (dto.MTRecord != null) {
							itemDetail = dto.MTRecord;
							fillViews();
						}
					}

				});
	}
	
	/**
	 * Reloads the same orderId whenever a "refresh_order" broadcast arrives while this activity is
	 * alive.
	 */
	void registerRefreshReceiver(){
		receiver = new BroadcastReceiver(){

			@Override
			public void onReceive(Context context, Intent intent) {
				loadDetails(orderId);
			}
		
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("refresh_order");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; the receiver is unregistered before the base
		// class tears down.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

}
