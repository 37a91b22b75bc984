/*
 * Edits one of the user's cars through a form of model, frame number, plate and purchase date,
 * which either adds a new car or modifies an existing one. The mode is fixed in onCreate by the
 * CAR_INFO extra: a JSON car parsed into carInfo means edit, and no extra leaves carInfo null and
 * means add. The model is chosen in CarBrandActivity, and the choice comes back through
 * UserSession rather than the result intent. save validates the form before calling addCar or
 * updateCar, and both server calls end in finishWithResult, which routes by the ENTER_JUDGE extra.
 */
package cn.evnenia.anche.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.base.BaseActivity;
import cn.evnenia.anche.base.DatePickerHelper;
import cn.evnenia.anche.home.CarBrandActivity;
import cn.evnenia.anche.server.DialogResponsHandler;
import cn.evnenia.anche.server.ServerAPI;
import cn.evnenia.anche.server.item.BaseResult;
import cn.evnenia.anche.server.user.ModifyCarTypeDto;
import cn.evnenia.anche.server.user.UserAddCarDto;
import cn.evnenia.anche.server.user.UserCarItemDto;
import cn.evnenia.anche.utils.DeviceInfo;
import cn.evnenia.anche.utils.DeviceUtils;

import com.google.gson.Gson;

/**
 * 服务器需要提供：添加车信息、修改车信息
 */
public class ModelEditorActivity extends BaseActivity{
	Button saveButton;
	TextView carModelText;
	EditText frameNumEdit;
	EditText plateNumEdit;
	TextView timeText;
	
	/**
	 * Caller tag read from ENTER_JUDGE; only the value "user" changes how finishWithResult leaves
	 * the screen.
	 */
	String enterJudge;
	public static final String ENTER_JUDGE="ENTER_JUDGE";
	
	public static final String CAR_INFO="CAR_INFO";
	/**
	 * Car being edited, or null in add mode; fillForm and save branch on it, and updateCar sends
	 * its Id, BrandId and ModelId.
	 */
	UserCarItemDto carInfo;
	Gson gson=new Gson();
	
	/**
	 * Request code for the model picker, matched again in onActivityResult.
	 */
	public static final int MODELEDITOR=1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_model_editor);
		
		enterJudge = getIntent().getStringExtra(ENTER_JUDGE);
		
		String carInfoJson=getIntent().getStringExtra(CAR_INFO);
		// Gson returns null for a null JSON string, so a missing extra leaves carInfo null and the
		// screen in add mode.
		carInfo=gson.fromJson(carInfoJson, UserCarItemDto.class);
		
		// Views must be bound before fillForm writes into them.
		initViews();
		fillForm();
	}
	
	void initViews(){
		carModelText=(TextView) findViewById(R.id.car_model_text);
		frameNumEdit=(EditText) findViewById(R.id.frame_num);
		plateNumEdit=(EditText) findViewById(R.id.license_plate_edit);
		timeText=(TextView) findViewById(R.id.time_num);
		saveButton=(Button) findViewById(R.id.save);
		
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				save();
			}
		});
		
		carModelText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openCarBrand();
			}
		});
		
		View backView=findViewById(R.id.title_left_button);
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		timeText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pickDate();
			}
		});
	}

	void pickDate(){
		String formatedDate=timeText.getText().toString().trim();
		// The picker gets the date rewritten with Chinese markers, e.g. 2010-01-01 becomes
		// 2010年01月01日; an empty field passes null instead.
		formatedDate=formatDate(formatedDate);
		DatePickerHelper datePickerHelper=new DatePickerHelper(this, formatedDate);
		datePickerHelper.show(timeText);
	}
	String formatDate(final String date){
		if(date==null || date.length()==0){
			return null;
		}
		StringBuilder sb=new StringBuilder();
		// Cuts fixed positions 0-4, 5-7 and 8-10, so the text is expected in yyyy-MM-dd form, as
		// fillForm sets it.
		sb.append(date.substring(0, 4)).append("年").append(date.substring(5, 7)).append("月").append(date.substring(8, 10)).append("日");
		return sb.toString();
	}
	
	/**
	 * 根据carInfo填充表格
	 */
	void fillForm(){
		if (carInfo!=null) {
			// Label is the brand name, a space, then the model name, the same form that
			// onActivityResult builds from the session.
			String carModel=new StringBuilder().append(carInfo.Model.BrandName).append(" ").append(carInfo.Model.ModelName).toString();
			carModelText.setText(carModel);
			
			frameNumEdit.setText(carInfo.StructNo);
			plateNumEdit.setText(carInfo.LicenseNo);
			timeText.setText(carInfo.BuyCarDate);
		}else {
			// Add mode starts with a preset purchase date, so the field is not blank and
			// formatDate gets a full date.
			timeText.setText("2010-01-01");
		}
	}
	
	/**
	 * 打开车型选择界面
	 */
	void openCarBrand(){
		// Clears the session's price-inquiry flag before the model picker opens.
		UserSession.getInstance().setCarPriceInquiry(false);
		Intent intent=new Intent(this, CarBrandActivity.class);
		startActivityForResult(intent, MODELEDITOR);
	}
	
	void save(){
		String carModel=carModelText.getText().toString().trim();
		String frameNum=frameNumEdit.getText().toString().trim();
		String plateNum=plateNumEdit.getText().toString().trim();
		String time=timeText.getText().toString().trim();
		//判断各种情况
		if (carModel== null || carModel.length()==0) {
			Toast.makeText(this, "车型不能为空", Toast.LENGTH_LONG).show();
			return;
		}
		if (frameNum==null || frameNum.length()==0) {
			frameNum="";
		}else if (frameNum.length()<17) {
			Toast.makeText(this, "请正确输入17位车架号", Toast.LENGTH_LONG).show();
			return;
		}
		if (plateNum==null || plateNum.length()==0) {
			plateNum="";
		}else if(!DeviceInfo.isValidPlateNumber(plateNum)){
			Toast.makeText(this, "请正确填写车牌号", Toast.LENGTH_LONG).show();
			return;
		}
		if (time==null || time.length()==0) {
			time="";
		}
		// The mode chosen in onCreate decides the call: with no carInfo the car is added,
		// otherwise the existing car is modified.
		if (carInfo == null) {
			//调用接口，添加车
			addCar(frameNum, plateNum, time);
		}else{
			//调用接口，修改车
			updateCar(frameNum, plateNum, time);
		}
	}
	
	/**
	 * 编辑页面完成，结束时携带参数
	 */
	void finishWithResult(){
		Intent datIntent=new Intent();
		// Opened with the tag "user", the garage screen is started and this one closes; any other
		// caller, including one with no tag, gets RESULT_OK with an empty intent.
		if (enterJudge!=null && enterJudge.equals("user")) {
			
			datIntent.setClass(this, UserGarageAcitivity.class);
			startActivity(datIntent);
			finish();
		}else {
			setResult(RESULT_OK, datIntent);
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a chosen model (RESULT_OK) is taken; back from the picker keeps the form. Brand and
		// model come from UserSession rather than from data. In edit mode the IDs are copied into
		// carInfo, which updateCar sends; add mode has no carInfo, so addCar reads them from the
		// session.
		if(requestCode == MODELEDITOR && resultCode == RESULT_OK){
			if (carInfo != null) {
				carInfo.BrandId=UserSession.getInstance().getCarBrandId();
				carInfo.ModelId=UserSession.getInstance().getCarModelId();
			}
			carModelText.setText(new StringBuilder().append(UserSession.getInstance().getCarBrandName()).append(" ").append(UserSession.getInstance().getCarModelName()).toString());
		}
	}
	
	
	/**
	 * 添加车
	 */
	void addCar(String frameNumber, String plateNumber, String time) {
		// Brand and model IDs are read from the session, where the picker leaves them, not from
		// any field of this form.
		ServerAPI.addCar(UserSession.getInstance().getUserName(),
				UserSession.getInstance().getPassword(),
				UserSession.getInstance().getUserId(),
				UserSession.getInstance().getCarBrandId(),
				UserSession.getInstance().getCarModelId(), 
				frameNumber, 
				plateNumber, 
				DeviceUtils.getDeviceId(this),
				time,
				new DialogResponsHandler(this, UserAddCarDto.class) {
			
			@Override
			public void onRequestSuccess(BaseResult result) {
				onAddCarSuccess((UserAddCarDto)result);
			}
			
			public void onAddCarSuccess(UserAddCarDto carItemDto){
				finishWithResult();
			}
		});
	}
	
	/**
	 * 修改车
	 */
	void updateCar(String frameNumber, String plateNumber, String time){
		
		// Sends carInfo's IDs, which onActivityResult replaces only when a new model was picked,
		// so an unchanged model keeps the car's stored IDs.
		ServerAPI.modifyUserCar(UserSession.getInstance().getUserName(), 
				UserSession.getInstance().getPassword(), 
				carInfo.Id, carInfo.BrandId, carInfo.ModelId, 
				frameNumber, plateNumber, DeviceUtils.getDeviceId(this), 
				time,new DialogResponsHandler(this, ModifyCarTypeDto.class) {
			
			@Override
			public void onRequestSuccess(BaseResult result) {
				onModifyCarSuccess((ModifyCarTypeDto)result);
				
			}
			public void onModifyCarSuccess(ModifyCarTypeDto modifyCarTypeDto){
				//发送广播
				sendBroadcast(new Intent(LoginAcitvity.ACTION_LOGIN_SUCCESS));
				// After the login-success broadcast, the screen is left the same way as after
				// adding a car.
				finishWithResult();
			}
		});
	}
}
