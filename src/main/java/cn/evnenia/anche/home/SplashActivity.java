/*
 * Shows the splash layout for two seconds, then opens either the main screen or the guide screen
 * and finishes itself. It goes to the main screen only when the value saved in UserSession equals
 * the current DeviceInfo.getInfo result. A missing or different value leads to the guide.
 */
package cn.evnenia.anche.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.evnenia.anche.MainActivity;
import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.base.BaseActivity;
import cn.evnenia.anche.utils.DeviceInfo;

public class SplashActivity extends BaseActivity {

	/**
	 * Created on the main thread, so the delayed routing also runs there.
	 */
	Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				routeNext();
			}

		}, 2000);

	}

	void openMainActivity() {
		startActivity(new Intent(this, MainActivity.class));
	}

	// 保存的信息与当前信息一致时进入主页，否则进入引导页
	void routeNext() {
		String upData = UserSession.getInstance().getUpData();
		if (null != upData && upData.equals(DeviceInfo.getInfo(this))) {
			UserSession.getInstance().setUpData(DeviceInfo.getInfo(this));
			openMainActivity();
		} else {
			startActivity(new Intent(this, GuideAcitivity.class));
		}
		finish();

	}

	@Override
	protected void onDestroy() {
		// Leaving the splash before the delay ends cancels the routing.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
