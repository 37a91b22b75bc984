/*
 * Picks the user's sex from two rows, each of which shows its own check icon and hides the other
 * one. The value arrives in the SEX extra and is changed by taps. It goes back only through the
 * title's back button, under SEX with result code UserInfoActivity.USER_SEX.
 */
package cn.evnenia.anche.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.evnenia.anche.R;
import cn.evnenia.anche.base.BaseActivity;

public class ModifySexActivity extends BaseActivity {
	RelativeLayout womanLayout;
	RelativeLayout manLayout;
	ImageView manSelectedIcon;
	ImageView womanSelectedIcon;
	/**
	 * Holds "男" or "女" after a tap; until then it is the value passed in, which may be null.
	 */
	String sex;
	
	public static final String SEX="SEX";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sex_acaitvity);
		sex=getIntent().getStringExtra(SEX);
		initViews();
	}
	void initViews(){
		womanLayout=(RelativeLayout) findViewById(R.id.woman_layout);
		manLayout=(RelativeLayout) findViewById(R.id.man_layout);
		
		manSelectedIcon=(ImageView) findViewById(R.id.selected_man);
		womanSelectedIcon=(ImageView) findViewById(R.id.selected_woman);
		
		womanLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				manSelectedIcon.setVisibility(View.GONE);
				womanSelectedIcon.setVisibility(View.VISIBLE);
				sex="女";
			}
		});
		manLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				manSelectedIcon.setVisibility(View.VISIBLE);
				womanSelectedIcon.setVisibility(View.GONE);
				sex="男";
			}
		});
		//返回
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving through this button is what saves; the result carries sex even when no
				// row was tapped.
				Intent dataIntent=new Intent();
				dataIntent.putExtra(SEX, sex);
				setResult(UserInfoActivity.USER_SEX, dataIntent);
				finish();
			}
		});
		
		// Any value other than "男", including null, shows the woman icon, though sex itself stays
		// unchanged until a row is tapped.
		if ("男".equals(sex)) {
			manSelectedIcon.setVisibility(View.VISIBLE);
			womanSelectedIcon.setVisibility(View.GONE);
		}else {
			manSelectedIcon.setVisibility(View.GONE);
			womanSelectedIcon.setVisibility(View.VISIBLE);
		}
	}
}
