/*
 * Single-row adapter: the count is always 1, getItem returns the hint, and getView builds a new
 * centred TextView padded by 20 dip on each side. Both enable checks return false, so the row
 * takes no clicks and cannot be selected.
 */
package cn.evnenia.anche.base;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evnenia.anche.utils.DeviceInfo;

/**
 * Stands in for a list's adapter while the list is empty: one row showing the hint, which cannot
 * be chosen.
 */
public class EmptyHintAdapter extends BaseAdapter {
	Context context;
	String hint;

	public EmptyHintAdapter(Context context, String hint) {
		this.context = context;
		this.hint = hint;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return hint;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused; a new TextView is built on each call, and with one row only
		// one is ever shown.
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		int padding = DeviceInfo.dipToPx(context, 20);
		textView.setPadding(padding, padding, padding, padding);
		textView.setText(hint);
		return textView;
	}
}
