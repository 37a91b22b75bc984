/*
 * Shows the coupon rules layout, and the title_left view closes it. CouponsActivity opens this
 * screen from its use_method view, and nothing else happens here.
 */
package cn.evnenia.anche.user;

import android.os.Bundle;
import android.view.View;

import cn.evnenia.anche.R;
import cn.evnenia.anche.base.BaseActivity;

public class CouponRuleActivity extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_rule);
		
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}
			
		});
	}
	
}
