/*
 * Callback base class that BaseListAdapter drives: it supplies the row layout, makes a holder once
 * per row view and binds each item into it. The create and bind methods pass the call down a fixed
 * chain. Overriding any one link catches every call, unless a link earlier in the chain is
 * overridden and does not call on.
 */
package cn.evnenia.anche.base;

import android.view.View;

/**
 * What a BaseListAdapter asks of its screen: the row layout, how to make a holder for a row view
 * and how to show an item in it. The screens name these steps differently, so the names hand on
 * to each other: createHolder to createViewHolder, and bindHolder to bindItem to bindView to
 * bindViewHolder. A screen overrides whichever one it uses. The remaining flags keep their
 * defaults in the adapter.
 */
public abstract class BaseAdapterCallback<T, H> {

	public abstract int getLayoutId();

	public H createHolder(View view) {
		return createViewHolder(view);
	}

	/**
	 * The default gives a null holder, so a screen that overrides no create method gets null as
	 * the holder in its bind method.
	 */
	public H createViewHolder(View view) {
		return null;
	}

	public void bindHolder(T item, H holder) {
		bindItem(item, holder);
	}

	public void bindItem(T item, H holder) {
		bindView(item, holder);
	}

	public void bindView(T item, H holder) {
		bindViewHolder(item, holder);
	}

	/**
	 * End of the bind chain; unless a screen overrides a link, binding shows nothing.
	 */
	public void bindViewHolder(T item, H holder) {
	}

	public int getHeaderLayoutId() {
		return 0;
	}

	public int getFooterLayoutId() {
		return 0;
	}

	public boolean hasHeader() {
		return false;
	}

	public boolean hasFooter() {
		return false;
	}

	public int getHeadViewId() {
		return 0;
	}

	public int getEmptyViewId() {
		return 0;
	}

	public boolean isAsyncBind() {
		return false;
	}

	public boolean isSingleChoice() {
		return false;
	}

	public boolean isClickable() {
		return true;
	}

	public int getAnchorViewId() {
		return 0;
	}

	public int getExtraViewId() {
		return 0;
	}

	public boolean isDividable() {
		return false;
	}
}
