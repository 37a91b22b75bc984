/*
 * Collects a maintenance booking and submits it to the server. onCreate binds the views and
 * pre-fills the district and street from UserSession, then reads the maintenance type, accessory
 * flag and coupon from the Intent. The address row opens a dialog with a province wheel and a city
 * wheel; saving a new city there updates province, city and cityIndex. The schedule button runs
 * submitBooking, which checks the phone and address, maps the type label to a type code and sends
 * the order. A successful response opens a dialog that returns to MainActivity.
 */
package cn.evnenia.anche.maintain;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evnenia.anche.MainActivity;
import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.base.BaseActivity;
import cn.evnenia.anche.base.CityData;
import cn.evnenia.anche.base.IntentKeys;
import cn.evnenia.anche.base.ResultDialog;
import cn.evnenia.anche.server.DialogResponsHandler;
import cn.evnenia.anche.server.ServerAPI;
import cn.evnenia.anche.server.item.BaseResult;
import cn.evnenia.anche.server.maintain.OrderDto;
import cn.evnenia.anche.utils.DeviceUtils;
import cn.evnenia.anche.wheel.view.AbstractWheelTextAdapter;
import cn.evnenia.anche.wheel.view.ArrayWheelAdapter;
import cn.evnenia.anche.wheel.view.DialogBuilder;
import cn.evnenia.anche.wheel.view.OnWheelChangedListener;
import cn.evnenia.anche.wheel.view.WheelView;

import java.io.UnsupportedEncodingException;

public class BookingDetailsActivity extends BaseActivity{
	ScrollView scrollView;
	TextView cityText;
	String city,maintainType,province,couponNum;
	/**
	 * cityIndex is the city wheel's starting position and the CITIES[0] index taken into the
	 * address. pickedIndex holds the wheel's latest position until Save copies it into cityIndex.
	 */
	int pickedIndex,cityIndex=0;
	private String selectedCity;
	EditText phoneEdit,addressEdit,remarksEdit,nameEdit;
	RelativeLayout addressLayout; 
	ResultDialog resultDialog;
	public final String tag="BookingDetailsActivity";
	/**
	 * dialogShown makes the dialog's cancel listener start MainActivity at most once per success
	 * dialog. withAccessory decides whether submitBooking sends "1" or "0".
	 */
	boolean dialogShown = false,withAccessory;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booking_details);
		initViews();
		// The extras are read after the views are set up; they are needed only when submitBooking
		// runs.
		readIntentExtras();
	
	}
	void readIntentExtras(){
		Intent intent = getIntent();
		maintainType = intent.getStringExtra(IntentKeys.MAINTAIN_TYPE);
		withAccessory = intent.getBooleanExtra("with_accessory", false);
		couponNum = intent.getStringExtra("coupon_num");
	}
	void initViews(){
		scrollView = (ScrollView)findViewById(R.id.scroll);
		cityText = (TextView)findViewById(R.id.address_city);
		addressLayout = (RelativeLayout)findViewById(R.id.address_layout);
		phoneEdit = (EditText)findViewById(R.id.phone_number_edit);
		remarksEdit = (EditText)findViewById(R.id.remarks_edit);
		addressEdit = (EditText)findViewById(R.id.address_edit);
		nameEdit = (EditText)findViewById(R.id.name_edit);
		findViewById(R.id.schedule).setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					submitBooking();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
		findViewById(R.id.title_left).setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addressLayout.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(android.view.View arg0) {
				View view = buildCityPicker();
				DialogBuilder dialogBuilder = new DialogBuilder(BookingDetailsActivity.this)
						.builder()
						.setView(view)
						.setNegativeButton("取消", new android.view.View.OnClickListener() {

							@Override
							public void onClick(android.view.View v) {
								
							}
						});
				dialogBuilder.setPositiveButton("保存", new android.view.View.OnClickListener() {

							@Override
							public void onClick(android.view.View v) {
								// Saving a turned wheel stores the picked index, so the wheel reopens there, takes its
								// province and district into the address and shows selectedCity. Cancel, or saving an
								// unturned wheel, leaves them unchanged.
								if(selectedCity == null) return;
								cityIndex = pickedIndex;
								province = CityData.PROVINCES[0];
								city = CityData.CITIES[0][cityIndex];
								cityText.setText(selectedCity);
							}
						});
				dialogBuilder.show();
				
			}
		});
		initCityInfo();
	}
	void showBookingSuccessDialog(){
		// The flag is set before the dialog is built, so a cancel from a back press or an outside
		// touch finds it true.
		dialogShown = true;
		resultDialog = new ResultDialog(this);
		resultDialog.setShowCancelButton(false);
		resultDialog.setShowOkButton(true);
		resultDialog.setCanceledOnTouchOutside(true);
		resultDialog.getIconView().setVisibility(View.VISIBLE);
		resultDialog.setTitle("预约成功");
		resultDialog.setTitleVisible(true);
		resultDialog.setMessage("稍后客服将会与您联系");
		resultDialog.getOkButton().setBackgroundResource(R.drawable.maintain_dialog_ok_bg);
		resultDialog.show();
		// The listener is attached after show(), once the dialog exists. OK dismisses the dialog
		// and then starts MainActivity itself.
		resultDialog.getOkButton().setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(android.view.View v) {
				resultDialog.dismiss();
				goToMain();
			}
		});
		// A cancel starts MainActivity and clears the flag, so repeated cancel callbacks do not
		// start it again.
		resultDialog.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if(dialogShown){
					dialogShown = false;
					goToMain();
				}
			}
		});
	}
	/**
	 * Starts MainActivity without finishing this activity.
	 */
	void goToMain(){
		Intent intent = new Intent(this,MainActivity.class);
		startActivity(intent);
	}
	/**
	 * Static, so any Context can use it; messages stay up for Toast.LENGTH_LONG.
	 */
	public static void showToast(Context ctx,String msg){
		Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
	}
	
	void submitBooking() throws UnsupportedEncodingException{
		String phone = phoneEdit.getText().toString().trim();
		// The address is province, city and the trimmed street joined without separators. With
		// province "上海市" it begins "上海市" + city.
		String address = province+city+addressEdit.getText().toString().trim();
		
		// These parts come from the IntentKeys constants themselves, not from values read from the
		// Intent.
		String oilId = IntentKeys.OIL_ID;
		String oilFilterId = IntentKeys.OIL_FILTER_ID;
		String airFilterId = IntentKeys.ARI_FILTER_ID;
		String acFilterId = IntentKeys.AC_FILTER_ID;
		String pm25FilterId = IntentKeys.PM25_ID;
		String client = nameEdit.getText().toString().trim();
		String remarks = remarksEdit.getText().toString().trim();
		String carStyleId = UserSession.getInstance().getHomeCarStylesId();
		
		// The flag is sent as the string "1" when the accessory extra was true and "0" otherwise,
		// including when the extra was absent.
		String isWithID = "0";
		
		if (!withAccessory) {
			isWithID = "0";
		} else {
			isWithID = "1";
		}
		
		// Validation comes before any request: an empty phone stops here, then an empty street
		// stops below, each with a toast.
		if(phone == null || phone.length() == 0){
			showToast(this, "请正确输入您的联系方式");
			return;
		}
		
		if(addressEdit.getText().toString() == null || addressEdit.getText().toString().trim().length() == 0){
			showToast(this, "请输入预约地址");
			return;
		}
		// Three Chinese labels map to type1, type2 and typePM25; any other value is sent
		// unchanged.
		if(maintainType.equals("小保养")){
			 maintainType ="type1";
		}else if(maintainType.equals("大保养")){
			 maintainType ="type2";
		}else if(maintainType.equals("更换pm2.5空调滤芯")){
			 maintainType ="typePM25";
		}
		// Credentials and the device id come from the session and the device at submit time. Only
		// a success callback, cast to OrderDto, opens the success dialog.
		ServerAPI.submitOrder(this, carStyleId, maintainType, oilId, oilFilterId, airFilterId, acFilterId, pm25FilterId,isWithID,couponNum,phone,client, address, remarks,UserSession.getInstance().getUserName(),UserSession.getInstance().getPassword(), DeviceUtils.getDeviceId(this),new DialogResponsHandler(this, OrderDto.class){
			@Override
			public void onRequestSuccess(BaseResult result) {
				handleOrderResult((OrderDto)result);
			}

			public void handleOrderResult(OrderDto dto) {
				showBookingSuccessDialog();
			}
		});
	}
	void initCityInfo(){
		// The session city name, less a leading * or #, with 市 appended serves as the province. It
		// is shown in cityText and prefixes the submitted address.
		province = UserSession.getInstance().getCityName().replaceFirst("^[*#]", "") + "市";
		city = UserSession.getInstance().getAreaName();
		if(province==null||province.length()==0){
			cityText.setText(CityData.PROVINCES[0]+CityData.CITIES[0][0]);
		}else{
			// The district is looked up in CITIES[0] only for a province containing 上海. If no
			// entry matches, cityIndex keeps its current value; for any other province it is reset
			// to 0.
			if(province.contains("上海")){
				for(int i=0;i<CityData.CITIES[0].length;i++){
					if(city.equals(CityData.CITIES[0][i])){
						cityIndex = i;
						break;
					}
				}
			}else{
				cityIndex = 0;
			}
			// A saved street from the session pre-fills the street field, so the user only needs
			// to edit it.
			if(UserSession.getInstance().getStreet()!=null){
				addressEdit.setText(UserSession.getInstance().getStreet());
			}
			cityText.setText(province+" "+city);
		}
	}
	/**
	 * Feeds the province wheel one item per CityData.PROVINCES entry, each shown as the entry's
	 * text in wheelcity_country_layout.
	 */
	private class ProvinceWheelAdapter extends AbstractWheelTextAdapter {
		private String[] provinces = CityData.PROVINCES;
		protected ProvinceWheelAdapter(Context context) {
			super(context, R.layout.wheelcity_country_layout, 0);
			setItemTextResource(R.id.wheelcity_country_name);
		}
		@Override
		public android.view.View getItemView(int index, android.view.View cachedView,
				ViewGroup parent) {
			return super.getItemView(index, cachedView, parent);
		}
		@Override
		public int getItemsCount() {
			return provinces.length;
		}
		@Override
		protected CharSequence getItemText(int index) {
			return provinces[index];
		}
	}
	/**
	 * Always lists cites[0], whatever province is selected, and moves the wheel to index. It is
	 * called again from the change listener with the new position.
	 */
	private void setupCityWheel(WheelView wheelView, String cites[][], 
    		int index) {
        ArrayWheelAdapter<String> adapter = 
            new ArrayWheelAdapter<String>(this, cites[0]);
            adapter.setTextSize(16);
        wheelView.setViewAdapter(adapter);
        wheelView.setCurrentItem(index);
	}
	/** 城市选择器 */
	private android.view.View buildCityPicker() {
		android.view.View view = LayoutInflater.from(this)
				.inflate(R.layout.wheelcity_cities_layout, null);
		final WheelView provinceWheel = (WheelView) view.findViewById(R.id.wheelcity_country);
		provinceWheel.setViewAdapter(new ProvinceWheelAdapter(this));
		final String cites[][] = CityData.CITIES;
		final WheelView cityWheel = (WheelView) view.findViewById(R.id.wheelcity_city);
		// The province wheel always starts at item 0. selectedCity pairs the current province item
		// with a city taken from CITIES[0]; it is null until the city wheel moves.
		selectedCity = null;
		// Both wheels show three rows at a time. The city wheel opens at cityIndex, so a saved
		// choice is preselected next time.
		provinceWheel.setVisibleItems(3);
        cityWheel.setVisibleItems(3);
        provinceWheel.setCurrentItem(0);
        setupCityWheel(cityWheel, cites, cityIndex);
        cityWheel.addChangingListener(new OnWheelChangedListener() {
        	@Override
        	public void onChanged(WheelView wheel, int oldValue, int newValue) {
            	setupCityWheel(cityWheel, cites, newValue);
            	// Each change records newValue for Save and rebuilds selectedCity from the current
            	// items of both wheels.
            	pickedIndex = newValue;//用于作出城市选中时显示正确UI
            	selectedCity = CityData.PROVINCES[provinceWheel.getCurrentItem()]+" "+
            	CityData.CITIES[0][cityWheel.getCurrentItem()];
        	}
        });
		return view;
	}
	
}
