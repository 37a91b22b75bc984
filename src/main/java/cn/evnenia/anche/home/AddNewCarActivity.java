/*
 * A form screen where the user submits a car model and a phone number. The form's two input frames
 * switch highlight with focus. Submit checks the model first, then the phone number, and shows one
 * toast for the first failure. Valid input is sent to the server with the session credentials and
 * the device id. On success a result dialog appears, and pressing its OK button or cancelling it
 * opens MainActivity.
 */
package cn.evnenia.anche.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.evnenia.anche.MainActivity;
import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.base.BaseActivity;
import cn.evnenia.anche.base.ResultDialog;
import cn.evnenia.anche.server.DialogResponsHandler;
import cn.evnenia.anche.server.ServerAPI;
import cn.evnenia.anche.server.brandormodel.AddCarDto;
import cn.evnenia.anche.server.item.BaseResult;
import cn.evnenia.anche.utils.DeviceInfo;
import cn.evnenia.anche.utils.DeviceUtils;

/**
 * 添加车型
 */
public class AddNewCarActivity extends BaseActivity {

    EditText carBrandInput, phoneInput;
    /**
     * Set when the success dialog is shown, and cleared by the cancel listener after it navigates
     * once.
     */
    boolean submitted;
    RelativeLayout carBrandLayout, phoneLayout;
    ResultDialog resultDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_car);
        initViews();
    }

    void initViews(){
        carBrandLayout = (RelativeLayout)findViewById(R.id.car_brand_layout);
        phoneLayout = (RelativeLayout)findViewById(R.id.phone_layout);
        findViewById(R.id.add_car).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        carBrandInput = (EditText)findViewById(R.id.car_brand_model);
        phoneInput = (EditText)findViewById(R.id.phone);
        // The focused field's frame gets the blue background and the other frame the alternate
        // drawable. The phone listener below mirrors this.
        carBrandInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    carBrandLayout.setBackgroundResource(R.drawable.import_blue);
                    phoneLayout.setBackgroundResource(R.drawable.import_gay);
                }
            }
        });
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    phoneLayout.setBackgroundResource(R.drawable.import_blue);
                    carBrandLayout.setBackgroundResource(R.drawable.import_gay);
                }
            }
        });
    }

    void submit(){
        // toString never returns null, so in practice only the empty check can reject the model.
        String brandMode = carBrandInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        if (brandMode == null || brandMode.length() == 0) {
            Toast.makeText(this, "请正确输入您的车型", Toast.LENGTH_LONG).show();
        }else if(!DeviceInfo.isPhoneNumber(phone) || phone.length() < 11){
            Toast.makeText(this, "请正确输入您的联系方式", Toast.LENGTH_LONG).show();
        } else {
            this.addNewCar(phone,brandMode);
        }
    }

    void addNewCar(String phone,String brandMode){
        // The request carries the phone, the model, an empty string, the session user name and
        // password and the device id. The success callback casts the result to AddCarDto.
        ServerAPI.addNewCar(this,phone,brandMode,"", UserSession.getInstance().getUserName(),UserSession.getInstance().getPassword(), DeviceUtils.getDeviceId(getApplicationContext()), new DialogResponsHandler(this,AddCarDto.class) {
            @Override
            public void onRequestSuccess(BaseResult result) {
                handleSuccess((AddCarDto)result);
            }
            public void handleSuccess(AddCarDto data){
                showSuccessDialog();
            }
        });
    }

    void showSuccessDialog(){
        submitted = true;
        // A new dialog is built on each successful submit.
        resultDialog = new ResultDialog(this);


        resultDialog.setCancelButtonVisible(false);
        resultDialog.setTitleVisible(true);
        resultDialog.setOkButtonVisible(true);
        resultDialog.getIconView().setVisibility(View.VISIBLE);
        resultDialog.setTitle("提交成功");
        resultDialog.setMessage("稍后客服将会与您联系");
        resultDialog.getOkButton().setBackgroundResource(R.drawable.maintain_dialog_ok_bg);

        resultDialog.show();
        resultDialog.getOkButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                // Dismissing does not fire the cancel listener, so OK opens MainActivity exactly
                // once.
                goToMain();
            }
        });
        // Cancelling by back key or by an outside touch takes the same route to MainActivity,
        // guarded by the submitted flag.
        resultDialog.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(submitted){
                    submitted = false;
                    goToMain();
                }
            }
        });
    }

    void goToMain(){
        Intent intent = new Intent(this,MainActivity.class);
        // This activity is not finished here.
        startActivity(intent);
    }
}
