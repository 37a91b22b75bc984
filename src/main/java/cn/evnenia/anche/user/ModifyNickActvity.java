/*
 * Edits the nickname. The NICKNAME extra fills the field, and a non-empty trimmed entry is
 * returned under NICK_CORD with result code UserInfoActivity.NICK_NAME. An empty entry does not
 * close the screen; it stays open and shows a toast.
 */
package cn.evnenia.anche.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.evnenia.anche.R;
import cn.evnenia.anche.base.BaseActivity;

public class ModifyNickActvity extends BaseActivity {
	EditText nickEdit;
	public static final String NICK_CORD="NICK_CORD";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_nick);
		
		initViews();
	}
	
	void initViews(){
		String nick=getIntent().getStringExtra("NICKNAME");
		nickEdit=(EditText) findViewById(R.id.nick_name);
		nickEdit.setText(nick);
		if (nick!=null && nick.length()>0) {
			nickEdit.setText(nick);
			// The cursor goes after the existing text, so typing continues the nickname.
			nickEdit.setSelection(nick.length());
		}
		
		findViewById(R.id.save_nick).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String nick=nickEdit.getText().toString().trim();
				if (nick!=null && nick.length()>0) {
					returnNick(nick);
				}else {
					Toast.makeText(ModifyNickActvity.this, "请填写昵称", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 返回数据，处理用户昵称等
	 */
	void returnNick(String nick){
		Intent datIntent=new Intent();
		datIntent.putExtra(NICK_CORD, nick);
		// The result code, not RESULT_OK, tells UserInfoActivity which field was edited.
		setResult(UserInfoActivity.NICK_NAME, datIntent);
		finish();
	}
	
	
}
