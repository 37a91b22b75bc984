/*
 * Offers four sort options as tappable layouts. A tap cancels the dialog, stores the chosen label
 * and sends an "AC_SORT_FILTER_RESULTS" broadcast with no extras. Receivers read the label through
 * getSelectedSequence, which returns TYPE_SMART until a tap. toSequenceCode converts a stored
 * label into its numeric string code.
 */
package cn.evnenia.anche.shop;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.evnenia.anche.R;
import cn.evnenia.anche.utils.DeviceInfo;

public class SequenceFilterDialog extends Dialog implements View.OnClickListener{

	Context context;
	int theme;
	public static final String TYPE_SMART = "智能排序";
	public static final String TYPE_DISTANCE = "离我最近";
	public static final String TYPE_SCORE = "评分最高";
	public static final String TYPE_POP = "人气最高";
	String selectedSequence = TYPE_SMART;
	LinearLayout wittyLayout;
	LinearLayout recentlyLayout;
	LinearLayout scoreLayout;
	LinearLayout clinchLayout;
	
	public SequenceFilterDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		this.theme = theme;
	}

	@Override
	public void cancel() {
		super.cancel();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sequence_filter);
		DeviceInfo.adjustDialog(this, context);
		wittyLayout = (LinearLayout) findViewById(R.id.witty_sequence);
		recentlyLayout = (LinearLayout) findViewById(R.id.recently_layout);
		scoreLayout = (LinearLayout) findViewById(R.id.score_layout);
		clinchLayout = (LinearLayout) findViewById(R.id.clinch_layout);
		
		// The dialog itself listens on all four layouts, and onClick tells them apart by view id.
		wittyLayout.setOnClickListener(this);
		recentlyLayout.setOnClickListener(this);
		scoreLayout.setOnClickListener(this);
		clinchLayout.setOnClickListener(this);
		
		// An outside touch cancels without broadcasting, so the previous selection stays.
		setCanceledOnTouchOutside(true);
		
	}

	@Override
	public void onClick(View v) {
		// The dialog is cancelled before the broadcast; a click on any other id only cancels it.
		cancel();
		if(v.getId() == R.id.witty_sequence){
			broadcastSequence(TYPE_SMART);
		}else if(v.getId() == R.id.recently_layout){
			broadcastSequence(TYPE_DISTANCE);
		}else if(v.getId() == R.id.score_layout){
			broadcastSequence(TYPE_SCORE);
		}else if(v.getId() == R.id.clinch_layout){
			broadcastSequence(TYPE_POP);
		}
		
	}
	
	private void broadcastSequence(String sequence){
		Intent intent = new Intent("AC_SORT_FILTER_RESULTS");
		// The field is set before sending, so a receiver reading getSelectedSequence on delivery
		// gets this label.
		selectedSequence = sequence;
		context.sendBroadcast(intent);
	}
	
	public String getSelectedSequence() {
		return selectedSequence;
	}


	// Maps a sort label to its numeric code; null if the label is unknown
	public static String toSequenceCode(String sequence){
		String code = null;
		
		// sequence must be non-null because equals is called on it. For example, the default
		// TYPE_SMART maps to "4", not "1".
		if(sequence.equals(TYPE_DISTANCE)){
			code = "1";
		}else if(sequence.equals(TYPE_SCORE)){
			code = "2";
		}else if(sequence.equals(TYPE_POP)){
			code = "3";
		}else if(sequence.equals(TYPE_SMART)){
			code = "4";
		}
		
		return code;
		
	}

}
