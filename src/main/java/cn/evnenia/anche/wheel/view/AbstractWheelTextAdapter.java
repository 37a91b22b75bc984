/*
 * Base for wheel adapters whose rows are text only. A subclass supplies the item count and each
 * item's text, and getItemView builds a row and fills and styles its TextView.
 */
package cn.evnenia.anche.wheel.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Gives a WheelView its items as text. Each item is the layout itemResource (0: a plain TextView)
 * with its text in the TextView itemTextResource (0: the item view itself).
 */
public abstract class AbstractWheelTextAdapter {
	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;
	/**
	 * Passed to TextView.setTextSize(int), which takes scaled pixels; stays 18 unless setTextSize
	 * is called.
	 */
	private int textSize = 18;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	/** Text size of the items, in sp. */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	/**
	 * A non-null convertView is reused as it is, so it must already have the current layout.
	 * WheelView always passes null, so every row it shows is built new.
	 */
	public View getItemView(int index, View convertView, ViewGroup parent) {
		if (convertView == null) {
			if (itemResourceId == 0) {
				convertView = new TextView(context);
			} else {
				convertView = inflater.inflate(itemResourceId, parent, false);
			}
		}
		// With a text id set, the row must contain a TextView with that id, or the cast or setText
		// fails.
		TextView textView = (TextView) (itemTextResourceId == 0 ? convertView
				: convertView.findViewById(itemTextResourceId));
		textView.setText(getItemText(index));
		textView.setTextSize(textSize);
		textView.setGravity(Gravity.CENTER);
		return convertView;
	}
}
