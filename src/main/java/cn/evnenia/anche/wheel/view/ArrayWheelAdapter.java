/*
 * Wheel adapter over a fixed array: the count is the array length, and each row is a plain centred
 * TextView showing the element's toString.
 */
package cn.evnenia.anche.wheel.view;

import android.content.Context;

/**
 * Wheel items from an array, shown by their toString.
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context, 0, 0);
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return items[index].toString();
	}
}
