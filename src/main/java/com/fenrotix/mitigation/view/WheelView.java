package com.fenrotix.mitigation.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: shows visibleItems items of its adapter around the current one, which is in
 * the middle and highlighted. Dragging up or down moves one item per row height; tapping an item
 * makes it current. Changing listeners hear every change of the current item.
 */
public class WheelView extends LinearLayout {
	private static final int SELECTED_BACKGROUND = 0x3333B5E5;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private boolean isCyclic = false;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private float lastTouchY;
	private float dragDistance;
	private boolean moved;

	public WheelView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		currentItem = 0;
		rebuild();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Out-of-range indexes wrap on a cyclic wheel and are ignored otherwise. */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			index = ((index % count) + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			rebuild();
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		rebuild();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuild();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void rebuild() {
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		int half = visibleItems / 2;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			int index = i;
			if (isCyclic && count > 0) {
				index = ((i % count) + count) % count;
			}
			View item = null;
			if (index >= 0 && index < count) {
				item = viewAdapter.getItem(index, null, this);
			} else {
				item = viewAdapter.getEmptyItem(null, this);
			}
			if (item == null) {
				item = new View(getContext());
			}
			item.setBackgroundColor(i == currentItem ? SELECTED_BACKGROUND : Color.TRANSPARENT);
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	private int itemHeight() {
		View first = getChildAt(0);
		if (first != null && first.getHeight() > 0) {
			return first.getHeight();
		}
		return (int) (40 * getResources().getDisplayMetrics().density);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				getParent().requestDisallowInterceptTouchEvent(true);
				lastTouchY = event.getY();
				dragDistance = 0;
				moved = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				dragDistance += event.getY() - lastTouchY;
				lastTouchY = event.getY();
				int steps = (int) (dragDistance / itemHeight());
				if (steps != 0) {
					moved = true;
					dragDistance -= steps * itemHeight();
					setCurrentItem(currentItem - steps);
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (!moved) {
					int row = (int) (event.getY() / itemHeight());
					setCurrentItem(currentItem + row - visibleItems / 2);
				}
				return true;
			default:
				return true;
		}
	}
}
