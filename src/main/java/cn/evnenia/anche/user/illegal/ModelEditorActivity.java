/*
 * Edits an existing car or adds a new one for violation queries. When the CAR_INFO extra holds a
 * car as JSON, the form is filled from it and saving calls modifyUserCar; without it, car stays
 * null and saving calls addCar. The province, letter and city fields open picker screens for a
 * result, and onActivityResult writes the returned values back; choosing a city also sets which
 * engine and frame fields are shown and their hints, taken from the CityData rows. After a
 * successful save, finishWithResult uses the ENTER_JUDGE value to choose between setting a result
 * code for the caller and opening IllegalQueryActivity before closing.
 */
package cn.evnenia.anche.user.illegal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.base.BaseActivity;
import cn.evnenia.anche.base.CityData;
import cn.evnenia.anche.server.DialogResponsHandler;
import cn.evnenia.anche.server.ServerAPI;
import cn.evnenia.anche.server.UnifiedDataDto;
import cn.evnenia.anche.server.item.BaseResult;
import cn.evnenia.anche.server.user.UserCarItemDto;
import cn.evnenia.anche.utils.DeviceUtils;

import com.google.gson.Gson;

public class ModelEditorActivity extends BaseActivity {
    /** 修改车信息 */
    public static final String CAR_INFO = "CAR_INFO";
    /** 进入来源 */
    public static final String ENTER_JUDGE="ENTER_JUDGE";
    Gson gson = new Gson();
    /**车辆*/
    UserCarItemDto car;

    Button licenceIconLeft;
    Button licenceIconRight;

    TextView titleText;
    TextView cityNameText;
    EditText frameNumberEdit;
    EditText plateNumberEdit;
    EditText engineNumberEdit;
    Button saveButton;
    RelativeLayout plateLayout;
    RelativeLayout engineLayout;
    RelativeLayout frameLayout;
    /**
     * Value of the ENTER_JUDGE extra, read in finishWithResult to choose how the screen is left.
     */
    String enterSource;
    TextView provinceText;
    TextView letterText;
    /**
     * Request codes for the city and plate pickers; onActivityResult compares them with
     * resultCode, and CITY_NAME is also the result code that CityListNewActivity returns.
     */
    public static final int CITY_NAME=2;
    public static final int PLATE_NUMBER=3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model_editor);
        enterSource=getIntent().getStringExtra(ModelEditorActivity.ENTER_JUDGE);
        String carInfoJson=getIntent().getStringExtra(ModelEditorActivity.CAR_INFO);
        // Gson returns null for a missing extra, which leaves car null and puts the screen in add
        // mode.
        car=gson.fromJson(carInfoJson, UserCarItemDto.class);
        initViews();
        fillForm();
    }
    void initViews(){
        licenceIconLeft=(Button)findViewById(R.id.icon_1);
        licenceIconRight=(Button)findViewById(R.id.icon_2);
        // Both licence icons open the same picture screen.
        licenceIconLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDrivingLicence();
            }
        });
        licenceIconRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDrivingLicence();
            }
        });


        titleText=(TextView)findViewById(R.id.title);
        cityNameText=(TextView)findViewById(R.id.city_name);
        frameNumberEdit=(EditText)findViewById(R.id.frame_num);
        plateNumberEdit=(EditText)findViewById(R.id.license_plate_edit);
        engineNumberEdit=(EditText)findViewById(R.id.engine_edit);
        saveButton=(Button)findViewById(R.id.save);
        plateLayout=(RelativeLayout)findViewById(R.id.license_plate_layout);
        engineLayout=(RelativeLayout)findViewById(R.id.engine_layout);
        frameLayout=(RelativeLayout)findViewById(R.id.frame_layout);
        provinceText=(TextView)findViewById(R.id.province);
        letterText=(TextView)findViewById(R.id.letter);
        provinceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlateNumberSelect("Province");
            }
        });
        letterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlateNumberSelect("Character");
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });


        cityNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ModelEditorActivity.this, CityListNewActivity.class);
                ModelEditorActivity.this.startActivityForResult(intent, CITY_NAME);
            }
        });
        findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    void openDrivingLicence() {
        Intent intent = new Intent(this, DrivingLicenceActivity.class);
        startActivity(intent);
    }
    void openPlateNumberSelect(String type){
        Intent intent=new Intent(this,PlateNumberSelectActivity.class);
        intent.putExtra("plate_number_type", type);
        startActivityForResult(intent, PLATE_NUMBER);
    }
    void fillForm(){
        if(car!=null){
            // LicenseNo is split into its first character, its second character and the rest; e.g.
            // a seven-character plate puts characters 0 and 1 in the province and letter views and
            // characters 2 to 6 in the edit box, so it needs at least two characters.
            provinceText.setText(car.LicenseNo.substring(0,1));
            letterText.setText(car.LicenseNo.substring(1,2));
            frameNumberEdit.setText(car.StructNo);
            plateNumberEdit.setText(car.LicenseNo.substring(2, car.LicenseNo.length()));
            engineNumberEdit.setText(car.EngineNo);
            cityNameText.setText(car.QueryCity);
            // Applies the saved query city's engine and frame hints as well as showing the city.
            updateCityHints(car.QueryCity);
            titleText.setText("修改车辆信息");
        }
    }
    void submit(){
        /**车牌号*/
        String plateNumber=provinceText.getText().toString()+letterText.getText().toString().trim()+plateNumberEdit.getText().toString();
        String licenceCodePart = plateNumberEdit.getText().toString().trim();
        String frameNum = frameNumberEdit.getText().toString().trim();
        String engineNum = engineNumberEdit.getText().toString().trim();
        String city = cityNameText.getText().toString().trim();
        if (frameNum == null) {
            frameNum = "";
        }
        if (engineNum == null) {
            engineNum = "";
        }

        // Validation stops at the first empty field, shows a toast and sends nothing.
        if(licenceCodePart==null||licenceCodePart.length()==0){
            Toast.makeText(this, "请输入车牌号", Toast.LENGTH_LONG).show();
        }else if(city==null||city.length()==0){
            Toast.makeText(this, "请选择查询城市", Toast.LENGTH_LONG).show();
        }else{
            // A null car means add mode; otherwise the update uses the car's Id.
            if(car==null){
                ServerAPI.addCar(UserSession.getInstance().getUserId(), UserSession.getInstance().getPassword(), plateNumber, frameNum, engineNum, city, DeviceUtils.getDeviceId(this), UserSession.getInstance().getUserName(),new DialogResponsHandler(this,UnifiedDataDto.class){

                    @Override
                    public void onRequestSuccess(BaseResult result) {
                        handleResult((UnifiedDataDto)result);
                    }
                    void handleResult(UnifiedDataDto dto){
                        finishWithResult();
                    }
                });
            }else{
                updateCar(engineNum, frameNum, plateNumber, city);
            }
        }
    }
    /**把信息返回相应的Activity*/
    void finishWithResult(){
        Intent intent=new Intent();
        // "IllegalQuery" returns ADD_CAR to the caller, "USER_ACTVITY" opens the query screen
        // instead of setting a result, and any other non-null value sets no result before the
        // screen finishes.
        if(enterSource!=null){
            if(enterSource.equals("IllegalQuery")){
                setResult(IllegalQueryActivity.ADD_CAR,intent);
            }else if(enterSource.equals("USER_ACTVITY")){//需要跳转到IllegalQueryActivity
                intent.setClass(this, IllegalQueryActivity.class);
                startActivity(intent);
            }
        }else{//修改或添加，都设置resultCode
            // With no source given, the result tells the caller whether an edit or an add
            // happened; IllegalQueryActivity reloads on either.
            if(car!=null){//说明是修改车辆信息
                setResult(IllegalQueryActivity.CHANGE_CAR,intent);
            }else{//说明是添加车辆
                setResult(IllegalQueryActivity.ADD_CAR,intent);
            }
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the picked city contains "#", its first character is dropped before the hints are
        // updated.
        if(resultCode == CITY_NAME){
            String tempCity = data.getStringExtra("illegal_city");
            if(tempCity.contains("#")){
                tempCity=tempCity.substring(1, tempCity.length());
            }
            updateCityHints(tempCity);
        }
        if(resultCode==PLATE_NUMBER){
            String type=data.getStringExtra("plate_number_type");
            // The picker sends back plate_number_type, so one branch fills either the province or
            // the letter view with the returned character.
            if(type.equals("Province")){
                provinceText.setText(data.getStringExtra("frist_character"));
            }else{
                letterText.setText(data.getStringExtra("frist_character"));
            }
        }
    }
    /**
     * 根据城市更新提示文字
     */
    void updateCityHints(String city) {
        String engineHint = "";
        String frameHint = "";
        // Both fields are made visible first, so picking a city whose rules hide neither field
        // undoes an earlier hide.
        engineLayout.setVisibility(View.VISIBLE);
        frameLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < CityData.illegalCarNo.length; i++) {
            String[] cityinfo = CityData.illegalCarNo[i];
            // The loop does not stop on a match, so the last row whose name contains the city
            // supplies the hints.
            if (cityinfo[0].contains(city)) {
                engineHint = cityinfo[2];
                frameHint = cityinfo[3];
            }
        }
        // Row indexes 2 and 3 hold the engine and frame rules: "0" hides the field, "-1" asks for
        // the full number, and any other value is the count of trailing characters, e.g. "6" asks
        // for the last 6.
        if (engineHint.equals("0")) {
            engineLayout.setVisibility(View.GONE);
        } else if (engineHint.equals("-1")) {
            engineNumberEdit.setHint("请填写完整发动机号");
        } else {
            engineNumberEdit.setHint("请填写发动机号后" + engineHint + "位");

        }
        if (frameHint.equals("0")) {
            frameLayout.setVisibility(View.GONE);
        }else if(frameHint.equals("-1")){
            frameNumberEdit.setHint("请填写完整车架号");
        } else {
            frameNumberEdit.setHint("请填写车架号后" + frameHint + "位");
        }
        // When the city contains "*" or "#", its first character is dropped from the shown name.
        if(city.contains("*")||city.contains("#")){
            cityNameText.setText(city.substring(1, city.length()));
        }else{
            cityNameText.setText(city);
        }
    }
    void updateCar(String engineNo,String frameNo,String licenseNo,String city){
        // Sends the edited plate, frame, engine and city with the existing car's Id, and on
        // success ends through the same finishWithResult path as adding.
        ServerAPI.modifyUserCar(UserSession.getInstance().getUserName(), UserSession.getInstance().getPassword(),licenseNo, frameNo, engineNo, city, car.Id, DeviceUtils.getDeviceId(this),new DialogResponsHandler(this,UnifiedDataDto.class){

            @Override
            public void onRequestSuccess(BaseResult result) {
                handleResult((UnifiedDataDto)result);
            }
            void handleResult(UnifiedDataDto dto){
                finishWithResult();
            }
        });
    }
}
