/*
 * Edits the user's name. The current value from the USERNAME extra fills the field with the cursor
 * at its end, and saving returns the trimmed text under NAME with result code
 * UserInfoActivity.USER_NAME.
 */
package cn.evnenia.anche.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.evnenia.anche.R;
import cn.evnenia.anche.base.BaseActivity;

public class ModifyNameActivity extends BaseActivity {
	TextView saveNameText;
	EditText nameEdit;
	public static final String NAME="NAME";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_name);
		
		initViews();
	}
	
	void initViews(){
		String name=getIntent().getStringExtra("USERNAME");
		nameEdit=(EditText) findViewById(R.id.name_edit);
		if (name!=null && name.length()>0) {
			nameEdit.setText(name);
			// The cursor goes after the existing text, so typing continues the name.
			nameEdit.setSelection(name.length());
		}
		saveNameText=(TextView) findViewById(R.id.save_name);
		saveNameText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String name=nameEdit.getText().toString().trim();
				// An empty entry just closes the screen without setResult, so the caller gets the
				// default canceled result and keeps the old name.
				if (name!=null && name.length()!=0) {
					returnName(name);
				}else {
					finish();
				}
			}
		});
		
		View backView=findViewById(R.id.title_left);
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 把已经编辑好的用户名称返回出去
	 */
	void returnName(String name){
		Intent datIntent=new Intent();
		datIntent.putExtra(NAME, name);
		// The result code is USER_NAME rather than RESULT_OK, which tells the caller which field
		// came back.
		setResult(UserInfoActivity.USER_NAME, datIntent);
		finish();
	}
	
}
