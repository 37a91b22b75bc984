/*
 * Vertical picker built from plain child rows. showItems rebuilds visibleItems rows around
 * currentItem on every change, and a GestureDetector turns taps, drags and flings into
 * setCurrentItem calls. setCurrentItem clamps the index, redraws and notifies the listeners, so
 * every input path shares one change point. Row height comes from the view's laid-out height, so
 * drags and flings do nothing before layout.
 */
package cn.evnenia.anche.wheel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: shows visibleItems items of its adapter with the current one in the middle
 * (the others dimmed). Dragging or flinging moves the current item, and so does tapping an item.
 * Changing listeners are told of every change of the current item.
 */
public class WheelView extends LinearLayout {
	private AbstractWheelTextAdapter adapter;
	private int currentItem = 0;
	/**
	 * With 5, the rows show currentItem-2 through currentItem+2, so the current item sits in the
	 * middle row.
	 */
	private int visibleItems = 5;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private GestureDetector gestureDetector;
	/** Drag distance not yet turned into whole items. */
	private float scrolled;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Each touch starts with no leftover drag, so remainders never carry over between
				// gestures.
				scrolled = 0;
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					// Child i shows item firstShownItem()+i. A tap on a blank row is clamped by
					// setCurrentItem to the first or last item.
					if (e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
						setCurrentItem(firstShownItem() + i);
						break;
					}
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				int itemHeight = itemHeight();
				if (itemHeight > 0) {
					// Dragging up by one item height shows the next item.
					scrolled += distanceY;
					// Casting truncates toward zero and leaves the partial item in scrolled: with
					// 100-pixel rows, a 250-pixel upward drag moves two items and keeps 50.
					int steps = (int) (scrolled / itemHeight);
					if (steps != 0) {
						scrolled -= steps * itemHeight;
						setCurrentItem(currentItem + steps);
					}
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				int itemHeight = itemHeight();
				if (itemHeight > 0) {
					// Velocity is divided by five row heights: with 100-pixel rows, an upward
					// fling at -2000 px/s gives -(−2000/500) = 4 items forward.
					setCurrentItem(currentItem - (int) (velocityY / (itemHeight * 5)));
				}
				return true;
			}
		});
		// Quick taps and slow drags move the wheel too, so double taps and long presses are not
		// told apart.
		gestureDetector.setOnDoubleTapListener(null);
		gestureDetector.setIsLongpressEnabled(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Always returns true, so the wheel keeps receiving the rest of the gesture.
		gestureDetector.onTouchEvent(event);
		return true;
	}

	public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
		adapter = viewAdapter;
		// Clamps a current item that the new adapter no longer has; with an empty adapter it
		// becomes 0.
		if (currentItem >= adapter.getItemsCount()) {
			currentItem = Math.max(0, adapter.getItemsCount() - 1);
		}
		showItems();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		showItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Makes index (kept within the items) the current item, telling the listeners if it changed. */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		// Rows are rebuilt before the listeners run, so a listener that reads the wheel already
		// sees the new state.
		showItems();
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int firstShownItem() {
		return currentItem - visibleItems / 2;
	}

	private int itemHeight() {
		// Rows share the wheel's height equally.
		return getHeight() / visibleItems;
	}

	/** Rebuilds the rows; rows before the first or after the last item are kept blank. */
	private void showItems() {
		removeAllViews();
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int first = firstShownItem();
		for (int i = first; i < first + visibleItems; i++) {
			boolean inRange = i >= 0 && i < adapter.getItemsCount();
			// Blank rows still get a real, invisible view, so every row keeps the same weight and
			// height and the current row stays centred.
			View item = adapter.getItemView(inRange ? i : currentItem, null, this);
			item.setVisibility(inRange ? View.VISIBLE : View.INVISIBLE);
			item.setAlpha(i == currentItem ? 1f : 0.4f);
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		}
	}
}
