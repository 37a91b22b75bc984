/*
 * List adapter that inflates rows from the callback's layout, keeps the holder the callback makes
 * as the row view's tag, and binds each item through callback.bindHolder. The count and the items
 * are read live from the shared list, so changes to its size only show after notifyDataSetChanged.
 */
package cn.evnenia.anche.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Shows a list of T, one row per item, through a BaseAdapterCallback. The caller's list is kept
 * by reference: callers change it and then call notifyDataSetChanged.
 */
public class BaseListAdapter<T, H> extends BaseAdapter {
	LayoutInflater inflater;
	List<T> items;
	BaseAdapterCallback<T, H> callback;

	public BaseListAdapter(Context context, List<T> items, BaseAdapterCallback<T, H> callback) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.callback = callback;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item gets a new id when an earlier item is removed.
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row view is made with its holder once, then reused with that holder.
		if (convertView == null) {
			convertView = inflater.inflate(callback.getLayoutId(), parent, false);
			convertView.setTag(callback.createHolder(convertView));
		}
		// The cast is unchecked: the tag holds whatever createHolder returned for this row's view,
		// and that may be null.
		callback.bindHolder(getItem(position), (H) convertView.getTag());
		return convertView;
	}
}
