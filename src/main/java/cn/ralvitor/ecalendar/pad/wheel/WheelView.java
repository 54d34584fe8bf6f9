/*
 * Adapts the framework's NumberPicker to this package's adapter and listener model. setAdapter
 * loads the adapter's labels as displayed values over the range 0 to count-1, so a wheel value is
 * always an item index. Value changes, whether made by the user or by setCurrentItem, and the
 * start and end of scrolling go to the listeners in the order they were added.
 */
package cn.ralvitor.ecalendar.pad.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel on the framework's NumberPicker: it shows a WheelAdapter's items and reports a new item
 * (turned by hand or set with setCurrentItem) and the start and end of a scroll to its listeners.
 */
public class WheelView extends NumberPicker {
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private boolean scrolling;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Items are chosen by turning the wheel, not typed in.
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				notifyChangingListeners(oldVal, newVal);
			}
		});
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChange(NumberPicker view, int scrollState) {
				// NumberPicker reports touch scrolling, flinging and idle; going from touch to
				// fling is not a new scroll, so only a change between idle and moving is passed
				// on.
				boolean now = scrollState != SCROLL_STATE_IDLE;
				if (now == scrolling) {
					return;
				}
				scrolling = now;
				for (OnWheelScrollListener listener : scrollingListeners) {
					if (scrolling) {
						listener.onScrollingStarted(WheelView.this);
					} else {
						listener.onScrollingFinished(WheelView.this);
					}
				}
			}
		});
	}

	/** Shows the adapter's items; the current item stays where it was, or on the last one. */
	public void setAdapter(WheelAdapter adapter) {
		// The adapter needs at least one item, since NumberPicker refuses a maximum below zero.
		String[] items = new String[adapter.getItemsCount()];
		for (int i = 0; i < items.length; i++) {
			items[i] = adapter.getItem(i);
		}
		// NumberPicker checks the displayed values against the range, so they go last.
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(items.length - 1);
		setDisplayedValues(items);
	}

	/** Turns the wheel to item index (kept within the items) and tells the listeners. */
	public void setCurrentItem(int index) {
		int old = getValue();
		// NumberPicker does not call its own change listener for setValue, so the listeners are
		// told here; index 40 on a 31-item wheel lands on 30, and index -1 lands on 0.
		setValue(Math.max(0, Math.min(index, getMaxValue())));
		if (getValue() != old) {
			notifyChangingListeners(old, getValue());
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}
}
