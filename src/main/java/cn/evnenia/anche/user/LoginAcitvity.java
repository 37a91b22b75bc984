/*
 * Runs a phone-number login screen where the user requests a code, types it or has it filled from
 * an incoming SMS, optionally adds a referral code, and logs in. A tap on the code button checks
 * the number, starts a 60-second countdown and sends a register request. The checkbox listener and
 * the countdown share the agreedToProtocol and codeSendable flags to decide how that button is
 * drawn and whether it works. An SMS content observer, registered in onCreate and removed in
 * onDestroy, reads the newest recent message into the code field. A successful login fills
 * UserSession, broadcasts ACTION_LOGIN_SUCCESS and closes the screen.
 */
package cn.evnenia.anche.user;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evnenia.anche.MainActivity;
import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.base.BaseActivity;
import cn.evnenia.anche.server.DialogResponsHandler;
import cn.evnenia.anche.server.ServerAPI;
import cn.evnenia.anche.server.item.BaseResult;
import cn.evnenia.anche.server.user.UserInfo;
import cn.evnenia.anche.utils.DeviceInfo;
import cn.evnenia.anche.utils.DeviceUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
* @ClassName: LoginAcitvity
* @Description: 登录或者输入推荐码
*/
public class LoginAcitvity extends BaseActivity implements View.OnClickListener{
	
	EditText phoneNum;
	EditText passwordInput; //验证码
	EditText recommendInput;
	Button loginButton;
	TextView automobileServiceView,forgetPasswordView;
	CheckBox readCheckBox;
	ImageView backImage;
	
	RelativeLayout phoneLayout,passwordLayout,recommendLayout;
	TextView billText;
	/**
	 * Cleared while the countdown runs and set again in onFinish, so re-ticking the checkbox
	 * leaves the code button dimmed and still disabled mid-countdown.
	 */
	boolean codeSendable = true;
	/**
	 * Mirrors the checkbox, which starts ticked; onFinish reads it to choose whether the code
	 * button comes back enabled.
	 */
	boolean agreedToProtocol = true;
	static String logTag = LoginAcitvity.class.getSimpleName();
	
	public final static String ACTION_LOGIN_SUCCESS = "ACTION_LOGIN_SUCCESS";
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		initViews();
		
		// notifyForDescendants is true, so any change under the SMS tree while this screen exists
		// triggers readSmsCode until onDestroy unregisters the observer.
		smsObserver = new SmsObserver(this, handler);
	    getContentResolver().registerContentObserver(smsUri, true, smsObserver);
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super stops further SMS callbacks from reaching a destroyed screen.
		getContentResolver().unregisterContentObserver(smsObserver);
		super.onDestroy();
	}

	void initViews(){
		billText = (TextView) findViewById(R.id.bill_text);
		phoneNum = (EditText) findViewById(R.id.phone_num);
		passwordInput = (EditText) findViewById(R.id.car_owner_pass);
		recommendInput = (EditText) findViewById(R.id.recommend);
		loginButton = (Button) findViewById(R.id.login);
		automobileServiceView = (TextView) findViewById(R.id.automobile_service);
		forgetPasswordView = (TextView) findViewById(R.id.forget_password);
		forgetPasswordView.setOnClickListener(this);
		
		automobileServiceView.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		readCheckBox = (CheckBox) findViewById(R.id.im_read);
		readCheckBox.setChecked(true);
		backImage = (ImageView) findViewById(R.id.left_btn);
		readCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
				// Unticking makes both buttons unclickable and dims them; ticking restores the
				// login button, but restores the code button only when no countdown is running.
				agreedToProtocol = isChecked;
				if (isChecked) {
					loginButton.setClickable(true);
					forgetPasswordView.setClickable(true);
					loginButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.landing_bg));
					if (codeSendable == false) {
						forgetPasswordView.setBackgroundDrawable(getResources().getDrawable(R.drawable.landing_bg_dead));
					} else {
						forgetPasswordView.setEnabled(true);
						forgetPasswordView.setBackgroundDrawable(getResources().getDrawable(R.drawable.landing_bg));
					}
				} else {
					loginButton.setClickable(false);
					forgetPasswordView.setClickable(false);
					loginButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.landing_bg_dead));
					forgetPasswordView.setBackgroundDrawable(getResources().getDrawable(R.drawable.landing_bg_dead));
				}
			}
		});
		backImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Prefills the phone field with the saved user name, which a successful login sets to the
		// phone number.
		String userName = UserSession.getInstance().getUserName();
		if(null != userName && userName.length() > 0){
			phoneNum.setText(userName);
		}
		// Must run after the EditTexts above are found, since the focus listeners attach to them.
		initFocusListeners();
	}
	
	void initFocusListeners() {
		phoneLayout = (RelativeLayout) findViewById(R.id.user_landing);
		passwordLayout = (RelativeLayout) findViewById(R.id.user_landing_password);
		recommendLayout = (RelativeLayout) findViewById(R.id.recommend_num_layout);
		// Each listener highlights its own row and greys the other two; losing focus does nothing,
		// because the next field to gain focus repaints all three.
		phoneNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean focusable) {
				if (focusable) {
					phoneLayout.setBackgroundResource(R.drawable.import_blue);
					passwordLayout.setBackgroundResource(R.drawable.import_gay);
					recommendLayout.setBackgroundResource(R.drawable.import_gay);
				}
			}
		});
		
		passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean focusable) {
				if (focusable) {
					phoneLayout.setBackgroundResource(R.drawable.import_gay);
					passwordLayout.setBackgroundResource(R.drawable.import_blue);
					recommendLayout.setBackgroundResource(R.drawable.import_gay);
				}
			}
		});
		recommendInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean focusable) {
				if (focusable) {
					phoneLayout.setBackgroundResource(R.drawable.import_gay);
					passwordLayout.setBackgroundResource(R.drawable.import_gay);
					recommendLayout.setBackgroundResource(R.drawable.import_blue);
				}
			}
		});
	}
	
	/**
	* @Title: submitLogin
	* @Description: 提交登录信息
	*/
	void submitLogin(){
		String mPhoneNum = phoneNum.getText().toString().trim();
		String mPassword = passwordInput.getText().toString().trim();
		String recommend = recommendInput.getText().toString().trim();
		Log.d(logTag, "mPhoneNum = " + mPhoneNum);
		// A number must pass DeviceInfo.isMobileNumber and also be at least 11 characters long; a
		// 10-digit entry is rejected here whatever the first check says.
		if (false == DeviceInfo.isMobileNumber(mPhoneNum) 
				|| mPhoneNum.length() < 11) {
			Toast.makeText(this, "请正确输入您的联系方式", Toast.LENGTH_LONG).show();
		} else if(mPassword.length() == 0){
			Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
		} else {
			// The text is already trimmed, so an empty referral code is sent as an empty string.
			if(null == recommend || recommend.length() == 0) {
				recommend = "";
			}
			login(mPhoneNum, mPassword, recommend);
		}
	}
	
	void sendPasswordCode() {
		String mPhoneNum = phoneNum.getText().toString().trim();
		if (false == DeviceInfo.isMobileNumber(mPhoneNum) 
				|| mPhoneNum.length() < 11) {
			Toast.makeText(this, "请正确输入您的联系方式", Toast.LENGTH_LONG).show();
		} else {
			// The countdown starts before the request, so the button stays locked for 60 seconds
			// whether or not the request succeeds.
			startCountdown();
			register(mPhoneNum);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Dispatch is by view id; the forget_password view acts as the send-code button.
		if (v.getId() == R.id.login) {
			submitLogin();
		} else if (v.getId() == R.id.automobile_service) {
			openUserProtocol();
		} else if (v.getId() == R.id.forget_password) {
			sendPasswordCode();
		}
	}
	
	void openUserProtocol() {
		Intent intent = new Intent(this, UserProtocolActivity.class);
		startActivity(intent);
	}
	
	void startCountdown() {
		// 60000 ms in total with a 1000 ms tick gives a 60-second lockout whose label updates once
		// per second.
		PasswordCountdownTimer timer = new PasswordCountdownTimer(60000, 1000);
		forgetPasswordView.setEnabled(false);
		forgetPasswordView.setBackgroundDrawable(getResources().getDrawable(R.drawable.landing_bg_dead));
		codeSendable = false;
		timer.start();
	}
	
	class PasswordCountdownTimer extends CountDownTimer {


		public PasswordCountdownTimer(long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// The label is restored, and whether the button works depends on the checkbox state at
			// the moment the countdown ends.
			forgetPasswordView.setText("获取密码");
			if (agreedToProtocol == false) {
				forgetPasswordView.setEnabled(false);
				forgetPasswordView.setBackgroundDrawable(getResources().getDrawable(R.drawable.landing_bg_dead));
			} else {
				forgetPasswordView.setEnabled(true);
				forgetPasswordView.setBackgroundDrawable(getResources().getDrawable(R.drawable.landing_bg));
			}
			codeSendable = true;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction; for example, 59400 ms left shows "(59)".
			forgetPasswordView.setText("(" + millisUntilFinished / 1000 + ")重新获取");
			
		}
		
	}
	
	/**
	 * Created with the activity on the main thread, so the observer's onChange calls are delivered
	 * on that thread and may touch views.
	 */
	public Handler handler = new Handler(){

	};
	
	// 短信接收监听器
	SmsObserver smsObserver;
	// 短信Uri
	private Uri smsUri = Uri.parse("content://sms/");
	class SmsObserver extends ContentObserver {
		public SmsObserver(Context context, Handler handler) {
			// The context argument is not kept; only the handler reaches the superclass.
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			Log.d("TAG", "短信");
			// 读取短信内容
			readSmsCode();
		}
	}
	
	void login(final String userPhoneNum, final String mPassword, final String recommend){
		// The password goes to the server and into the session only in the form returned by
		// DeviceInfo.encodePassword.
		final String passwordStr=DeviceInfo.encodePassword(mPassword);
        Log.d("LandOrRegisterAcitvity", "userPhoneNum = " + userPhoneNum);
        Log.d("LandOrRegisterAcitvity", "recommend = " + recommend);
        // Besides the phone number and encoded password, the request carries the device id, the
        // stored push id and the referral code; the handler is built with UserInfo.class, which
        // the cast in onRequestSuccess relies on.
        ServerAPI.getUserInfo(this, userPhoneNum, passwordStr ,DeviceUtils.getDeviceId(this),UserSession.getInstance().getPushId(),recommend,new DialogResponsHandler(this,UserInfo.class) {
            @Override
            public void onRequestSuccess(BaseResult baseResult) {
                handleUserInfo((UserInfo)baseResult);
            }
            public void handleUserInfo(UserInfo userInfo){
                // A null result leaves the screen open with nothing saved.
                if(userInfo!=null){
                	UserSession.getInstance().setUserName(userInfo.User.PhoneNo);
                	UserSession.getInstance().setPassword(passwordStr);
                	UserSession.getInstance().setUserId(userInfo.User.Id);
                	UserSession.getInstance().setUserInfo(userInfo);
                	UserSession.getInstance().setPushId(UserSession.getInstance().getPushId());
                	UserSession.getInstance().setTellPeople(userInfo.User.Referee);
                	// MainActivity.fetchNewMessages is called with this activity once the session
                	// holds the new user.
                	MainActivity.fetchNewMessages(LoginAcitvity.this);
                    Toast.makeText(LoginAcitvity.this, "登录成功", Toast.LENGTH_LONG).show();
                    UserSession.getInstance().setUserNickName(userInfo.User.NickName);
                    // The session is filled before finishLogin broadcasts, so receivers already
                    // see the logged-in user.
                    finishLogin();
                }
            }
        });
	}
	
	void register(final String userPhoneNum){
        ServerAPI.getRegister(this, userPhoneNum, null ,DeviceUtils.getDeviceId(this),new DialogResponsHandler(this,UserInfo.class) {
            @Override
            public void onRequestSuccess(BaseResult baseResult) {
            	handleUserInfo((UserInfo)baseResult);
            }
            public void handleUserInfo(UserInfo userInfo){
            	// Whatever password the server returns is placed in the code field, ready for
            	// submitLogin.
            	passwordInput.setText(userInfo.User.Password);
            }
        });
	}

	/**
	* @Title: finishLogin
	* @Description: 完成登录操作
	*/
	void finishLogin(){
		sendBroadcast(new Intent(ACTION_LOGIN_SUCCESS));
		finish();
	}
	
	public void readSmsCode() {  
	    Cursor cursor = null;// 光标  
	    
	    ContentResolver cr = getContentResolver();
	    String[] projection = new String[] { "body" };// 只需要短信内容  
	    // Keeps messages dated within the last ten minutes; for example, at a current time of
	    // 1,000,000,000 ms only dates above 999,400,000 qualify.
	    String where = "date > "  
	            + (System.currentTimeMillis() - 10 * 60 * 1000);//查询条件：十分钟以内的短信  
	    cursor = cr.query(smsUri, projection, where, null, "date desc");//按照时间降序排列，只取最新的一条  
	    
		    // Only the first row is examined, which the descending date order makes the newest
		    // message.
		    if (cursor != null && cursor.moveToNext()) {  
		            String smsbody = cursor.getString(cursor.getColumnIndex("body"));  
		            // A message containing the fixed marker text has its code copied into the
		            // field, while any other newest message clears the field.
		            if(smsbody.contains("快点养车")){
			            Pattern p = Pattern.compile("[0-9]{6}");  
			            Matcher m = p.matcher(smsbody);  
			            // find returns the first run of six consecutive digits, even inside a
			            // longer number; for example, "1234567" yields 123456, and substring(0,6)
			            // leaves that six-character match unchanged.
			            if (m.find()) {  
			                String verificationCode = m.group().substring(0,6);
			                passwordInput.setText(verificationCode);
			            }  
		            } else {
		            	passwordInput.setText("");
		            }
		    }
		    // The cursor is closed whether or not a row was found.
		    if (cursor != null) {
		    	cursor.close();
		    }
	}
}
