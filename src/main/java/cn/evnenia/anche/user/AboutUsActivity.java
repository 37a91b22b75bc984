/*
 * Shows the app's version on the about screen and closes when the title's left button is pressed.
 * The static getAppName reads the app name string resource and needs no instance of this activity.
 */
package cn.evnenia.anche.user;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.evnenia.anche.R;
import cn.evnenia.anche.base.BaseActivity;
import cn.evnenia.anche.utils.DeviceInfo;

/**
 * 关于我们：应用名称和当前版本
 */
public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivity_about_us);
		TextView versionText = (TextView) findViewById(R.id.version_name);
		// Prefixed with V; when the package info cannot be read the version is empty and the text
		// is just "V".
		versionText.setText("V" + DeviceInfo.getVersionName(this));
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 应用名称，用于分享文字
	 */
	public static String getAppName(Context context) {
		return context.getString(R.string.app_name);
	}
}
