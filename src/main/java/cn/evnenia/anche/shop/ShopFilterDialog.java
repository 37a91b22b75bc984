/*
 * Offers six shop categories as tappable layouts. A tap cancels the dialog, stores the chosen
 * label in selectedType and sends an "AC_SHOP_FILTER_RESULTS" broadcast with no extras. Receivers
 * read the label through getSelectedType, which returns TYPE_ALL until a tap. toTypeCode turns a
 * label into the numeric string code, with TYPE_ALL mapping to "6" like any other category.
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

public class ShopFilterDialog extends Dialog implements View.OnClickListener{

	Context context;
	int theme;
	public static final String TYPE_4S = "4S店";
	public static final String TYPE_REPIR = "维修保养";
	public static final String TYPE_BEAUTY = "洗车美容";
	public static final String TYPE_TIRE = "轮胎";
	public static final String TYPE_LACKER = "喷漆";
	public static final String TYPE_ALL = "全部分类";
	LinearLayout fourSLayout;
	LinearLayout serviceLayout;
	LinearLayout cosmetologyLayout;
	LinearLayout tireLayout;
	LinearLayout sprayPaintingLayout;
	LinearLayout allShopLayout;
	String selectedType = TYPE_ALL;
	public ShopFilterDialog(Context context, int theme) {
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
		setContentView(R.layout.shop_filter_dialog);
		DeviceInfo.adjustDialog(this, context);
		
		fourSLayout = (LinearLayout) findViewById(R.id.four_s_layout);
		serviceLayout = (LinearLayout) findViewById(R.id.service_layout);
		cosmetologyLayout = (LinearLayout) findViewById(R.id.cosmetology_layout);
		tireLayout = (LinearLayout) findViewById(R.id.tire_layout);
		sprayPaintingLayout = (LinearLayout) findViewById(R.id.spray_painting_layout);
		allShopLayout = (LinearLayout) findViewById(R.id.all_shop_layout);
		
		// The dialog listens on all six layouts itself, and onClick matches the clicked view's id.
		fourSLayout.setOnClickListener(this);
		serviceLayout.setOnClickListener(this);
		cosmetologyLayout.setOnClickListener(this);
		tireLayout.setOnClickListener(this);
		sprayPaintingLayout.setOnClickListener(this);
		allShopLayout.setOnClickListener(this);
		
		// An outside touch cancels with no broadcast, so selectedType keeps its previous value.
		setCanceledOnTouchOutside(true);
		
	}

	@Override
	public void onClick(View v) {
		// The dialog is cancelled first in every case; an id matching none of the six only cancels
		// it.
		cancel();
		if(v.getId() == R.id.four_s_layout){
			broadcastType(TYPE_4S);
		}else if(v.getId() == R.id.service_layout){
			broadcastType(TYPE_REPIR);
		}else if(v.getId() == R.id.cosmetology_layout){
			broadcastType(TYPE_BEAUTY);
		}else if(v.getId() == R.id.tire_layout){
			broadcastType(TYPE_TIRE);
		}else if(v.getId() == R.id.spray_painting_layout){
			broadcastType(TYPE_LACKER);
		}else if(v.getId() == R.id.all_shop_layout){
			broadcastType(TYPE_ALL);
		}
		
	}
	
	
	private void broadcastType(String type){
		Intent intent = new Intent("AC_SHOP_FILTER_RESULTS");
		// The field is set before sending, so a receiver calling getSelectedType on delivery sees
		// the new label.
		selectedType = type;
		context.sendBroadcast(intent);
	}
	
	
	/**
	 * This returns the last tapped label, or TYPE_ALL if none was tapped, so passing the result to
	 * toTypeCode always gives a code from "1" to "6".
	 */
	public String getSelectedType() {
		return selectedType;
	}


	// Maps a type label to its numeric code; null if the label is unknown
	public static String toTypeCode(String type){
		String code = null;
		
		// type must be non-null because equals is called on it. For example, TYPE_TIRE gives "4"
		// and TYPE_ALL gives "6".
		if(type.equals(TYPE_4S)){
			code = "1";
		}else if(type.equals(TYPE_REPIR)){
			code = "2";
		}else if(type.equals(TYPE_BEAUTY)){
			code = "3";
		}else if(type.equals(TYPE_TIRE)){
			code = "4";
		}else if(type.equals(TYPE_LACKER)){
			code = "5";
		}else if(type.equals(TYPE_ALL)){
			code = "6";
		}
		
		return code;
		
	}

}
