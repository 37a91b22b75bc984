/*
 * Screen that only shows the user protocol layout; it has no listeners and no other logic.
 */
package cn.evnenia.anche.user;

import android.os.Bundle;

import cn.evnenia.anche.R;
import cn.evnenia.anche.base.BaseActivity;

/**
 * 用户服务协议
 */
public class UserProtocolActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_protocol);
	}
}
