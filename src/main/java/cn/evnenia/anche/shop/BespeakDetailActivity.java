/*
 * Screen for booking a service at a shop. The user types name, phone, plate and time, and ticks
 * repair, maintenance or both. Check-box listeners keep two string fields holding each chosen
 * service's label or empty text. submitBespeak joins them, validates the input and sends a
 * reservation through ServerAPI.subscribeMenu; on success it shows a toast and closes the screen.
 */
package cn.evnenia.anche.shop;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.base.BaseActivity;
import cn.evnenia.anche.server.DialogResponsHandler;
import cn.evnenia.anche.server.ServerAPI;
import cn.evnenia.anche.server.item.BaseResult;
import cn.evnenia.anche.server.shop.ShopReservationDto;
import cn.evnenia.anche.utils.DeviceInfo;
import cn.evnenia.anche.utils.DeviceUtils;

/**
 * 
 *	预约详情页面
 */
public class BespeakDetailActivity extends BaseActivity {
	Button subscribeButton;	//预约按钮
	EditText userNameEdit;	//用户名
	EditText phoneNumberEdit;	//电话
	EditText plateNumberEdit;	//车牌号
	EditText timeNumberEdit;   //预约时间
	CheckBox maintainCheckBox; //维修
	CheckBox keepCheckBox;     //保养
	/**
	 * Both service fields are empty when unticked and hold a label when ticked; submitBespeak
	 * reads their lengths, so they must never be null.
	 */
	String maintainService = ""; //维修服务
	String keepService = ""; //保养服务
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set the layout before initViews, or findViewById returns null and the listener calls
		// throw.
		setContentView(R.layout.activity_bespeak);
		initViews();		
	}
	
	void initViews(){
		subscribeButton = (Button) findViewById(R.id.subscribe);
		subscribeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitBespeak();
			}
		});
		
		userNameEdit = (EditText) findViewById(R.id.user_name_edit);
		phoneNumberEdit = (EditText) findViewById(R.id.phone_number_edit); //手机号
		plateNumberEdit = (EditText) findViewById(R.id.plate_number_edit); //车牌号
		timeNumberEdit = (EditText) findViewById(R.id.time_number_edit);
		keepCheckBox = (CheckBox) findViewById(R.id.keep);
		maintainCheckBox = (CheckBox) findViewById(R.id.maintain);
		maintainCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Toast.makeText(BespeakDetailActivity.this, 
						isChecked ? "选中了" : "取消了选中", 
						Toast.LENGTH_LONG).show();
				if(isChecked){
					maintainService ="维修";
				}else{
					maintainService="";
				}
			}
		});
		keepCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					keepService = "保养";
				}else{
					keepService = "";
				}
			}
		});
	}
	
	/**
	 * Checks run in order and stop at the first failure, so one toast appears; an empty name with
	 * a bad phone shows only the name prompt. Returns true only when all four pass.
	 */
	boolean checkInput(String name, String phoneNumber, String plateNumber,String time){
		boolean checksuccess = false;
		if(name == null || name.length() == 0){
			showToast("请填写姓名");
		}else if(!DeviceInfo.isMobileNumber(phoneNumber)){
			showToast("请正确填写手机号");
		}else if(plateNumber== null || plateNumber.length() == 0){
			showToast("请正确填写车牌号");
		}else if(time== null || time.length() == 0){
			showToast("请正确填写时间");
		}else{
			checksuccess = true;
		}
		return checksuccess;
	}
	
	void showToast(String content){
		Toast.makeText(this, content, Toast.LENGTH_LONG).show();
	}

	void submitBespeak(){
		String name = userNameEdit.getText().toString().trim();
		String phone = phoneNumberEdit.getText().toString().trim();
		String plateNumber = plateNumberEdit.getText().toString().trim();
		String time = timeNumberEdit.getText().toString().trim();
		String userId = UserSession.getInstance().getUserId();
		String userName = UserSession.getInstance().getUserName();
		String password = UserSession.getInstance().getPassword();
		// Empty only when neither box is ticked; with both ticked it is the maintenance label
		// followed by the repair label.
		String service = keepService + maintainService;
		// The shop id comes from UserSession, not from this activity's intent.
		String shopId = UserSession.getInstance().getShopId();
		// Service choice is checked first, so with none ticked no field prompts appear.
		if(service == null || service.length() ==0){
			Toast.makeText(this, "请选择服务项目", Toast.LENGTH_LONG).show();
		}else if(checkInput(name, phone, plateNumber, time)){ //信息正确，发起请求
			// Credentials come from UserSession. The count argument is the number of ticked
			// services as text: both ticked gives 1 + 1 = 2, sent as "2". Addition runs left to
			// right, so the int sum is formed before + "".
			ServerAPI.subscribeMenu(userId,userName,password,DeviceUtils.getDeviceId(this), name, phone, plateNumber, shopId,
					(keepService.length() > 0 ? 1 : 0) + (maintainService.length() > 0 ? 1 : 0) + "", time,new DialogResponsHandler(this,ShopReservationDto.class) {
				
				// The handler was built with ShopReservationDto.class, and the result is cast to
				// it here.
				@Override
				public void onRequestSuccess(BaseResult result) {
					handleReservation((ShopReservationDto)result);
				}

				public void handleReservation(ShopReservationDto reservationDto){
					Toast.makeText(BespeakDetailActivity.this, "预约成功", Toast.LENGTH_LONG).show();
					// finish is called only here, after a successful reply.
					BespeakDetailActivity.this.finish();
				}
				
			});
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

}
