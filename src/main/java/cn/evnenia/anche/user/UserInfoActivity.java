/*
 * Shows the profile held in UserSession (nickname, owner name, sex and birthday) and lets each
 * field be changed in its own editor screen or in a date picker. Edits live only in the TextViews
 * until save: saveUserInfo reads the displayed text, not userInfo, so whatever the views show is
 * what is sent. On success it broadcasts the login-success action, which UserIntegralActivity's
 * receiver uses to refresh the score, then closes.
 */
package cn.evnenia.anche.user;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.base.BaseActivity;
import cn.evnenia.anche.base.DatePickerHelper;
import cn.evnenia.anche.server.DialogResponsHandler;
import cn.evnenia.anche.server.ServerAPI;
import cn.evnenia.anche.server.item.BaseResult;
import cn.evnenia.anche.server.user.ModifyUserDto;
import cn.evnenia.anche.server.user.UserInfo;
import cn.evnenia.anche.utils.DeviceUtils;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
	RelativeLayout userInfoLayout;
	RelativeLayout userNameLayout;
	RelativeLayout sexLayout;
	RelativeLayout birthdayLayout;

	TextView nickView;
	TextView userNameView;
	TextView sexView;
	TextView birthdayView;

	UserInfo userInfo;

	/**
	 * All three editors are launched with request code NICK_NAME; onActivityResult compares these
	 * values with the result code instead.
	 */
	public static int NICK_NAME = 1;
	public static int USER_NAME = 2;
	public static int USER_SEX = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		userInfo = UserSession.getInstance().getUserInfo();
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	void initViews() {
		userInfoLayout = (RelativeLayout) findViewById(R.id.user_info_layout);
		userNameLayout = (RelativeLayout) findViewById(R.id.user_name_layout);
		sexLayout = (RelativeLayout) findViewById(R.id.sex_layout);
		birthdayLayout = (RelativeLayout) findViewById(R.id.birthday_layout);

		nickView = (TextView) findViewById(R.id.user_nick);
		userNameView = (TextView) findViewById(R.id.user_name);
		sexView = (TextView) findViewById(R.id.sex_info);
		birthdayView = (TextView) findViewById(R.id.birthday_info);

		userInfoLayout.setOnClickListener(this);
		userNameLayout.setOnClickListener(this);
		sexLayout.setOnClickListener(this);
		birthdayLayout.setOnClickListener(this);
		// Without session user info, the fields keep the text from the layout.
		if (userInfo != null) {
			nickView.setText(userInfo.User.NickName);
			userNameView.setText(userInfo.User.OwnerName);
			sexView.setText(userInfo.User.Sex);
			birthdayView.setText(userInfo.User.Birthday);
		}
		findViewById(R.id.title_left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveUserInfo();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.user_info_layout) {
			openNickEditor();
		} else if (v.getId() == R.id.user_name_layout) {
			openNameEditor();
		} else if (v.getId() == R.id.sex_layout) {
			openSexEditor();
		} else if (v.getId() == R.id.birthday_layout) {
			openBirthdayPicker();
		}
	}

	void openNameEditor() {
		String name = userNameView.getText().toString();
		Intent nameIntent = new Intent(this, ModifyNameActivity.class);
		// The current text is passed so the editor opens showing it.
		nameIntent.putExtra("USERNAME", name);
		startActivityForResult(nameIntent, NICK_NAME);

	}

	void openNickEditor() {
		String nick = nickView.getText().toString();
		Intent nickIntent = new Intent(this, ModifyNickActvity.class);
		nickIntent.putExtra("NICKNAME", nick);
		startActivityForResult(nickIntent, NICK_NAME);
	}

	void openSexEditor() {
		String sex = sexView.getText().toString();
		Intent sexIntent = new Intent(this, ModifySexActivity.class);
		sexIntent.putExtra(ModifySexActivity.SEX, sex);
		startActivityForResult(sexIntent, NICK_NAME);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Picks the field from the result code set by the returning editor and reads that editor's
		// own extra key.
		if (resultCode == NICK_NAME) {
			String nickName = data.getExtras().getString(ModifyNickActvity.NICK_CORD);
			nickView.setText(nickName);
		} else if (resultCode == USER_NAME) {
			String userName = data.getExtras().getString(ModifyNameActivity.NAME);
			// A null or empty name clears the field to an empty string.
			if (userName != null && userName.length() != 0) {
				userNameView.setText(userName);
			} else {
				userNameView.setText("");
			}
		} else if (resultCode == USER_SEX) {
			String userSex = data.getExtras().getString(ModifySexActivity.SEX);
			sexView.setText(userSex);
		}
	}

	void saveUserInfo() {
		// Values are trimmed; a field left empty is sent as an empty string.
		String sex = sexView.getText().toString().trim();
		String nickName = nickView.getText().toString().trim();
		String userName = userNameView.getText().toString().trim();
		String birthday = birthdayView.getText().toString().trim();
		ServerAPI.modifyUserInfo(UserSession.getInstance().getUserName(), UserSession.getInstance().getPassword(), UserSession.getInstance().getUserId(), DeviceUtils.getDeviceId(this), nickName, birthday, sex, userName, new DialogResponsHandler(this, ModifyUserDto.class) {

			@Override
			public void onRequestSuccess(BaseResult result) {
				// Other screens registered for this action reload user data from it.
				sendBroadcast(new Intent(LoginAcitvity.ACTION_LOGIN_SUCCESS));
				Toast.makeText(UserInfoActivity.this, "保存成功", Toast.LENGTH_LONG).show();
				finish();
			}
		});
	}

	@TargetApi(11)
	void openBirthdayPicker() {
		String selectedBirthday = birthdayView.getText().toString().trim();
		// The picker is seeded with the birthday reformatted for display, or null when the field
		// is empty.
		DatePickerHelper picker = new DatePickerHelper(this, formatBirthday(selectedBirthday));
		picker.show(birthdayView);
	}

	/**
	 * Turns text shaped like yyyy-MM-dd into yyyy年MM月dd日 by fixed offsets 0-4, 5-7 and 8-10, so
	 * the input needs at least ten characters; null or empty input gives null.
	 */
	String formatBirthday(String birthday){
 		if(birthday==null || birthday.length()==0){
			return null;
		}
		return birthday.substring(0, 4) + "年" +birthday.substring(5, 7)+"月" + birthday.substring(8, 10)+"日"; 
	}
}
