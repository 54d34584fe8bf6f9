/*
 * A ViewFlipper that turns pages on horizontal swipes. Touch events pass through two handlers:
 * onInterceptTouchEvent watches a gesture over a child and claims it once it turns horizontal, and
 * onTouchEvent then receives the rest and flips the page on release. track records the down
 * position that both handlers share, and isSwipe measures later positions against it.
 */
package cn.ralvitor.ecalendar.pad.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import cn.ralvitor.ecalendar.pad.R;

/**
 * Horizontal pager: each page added with addMyView fills the view, one shows at a time, and a
 * horizontal swipe moves to the next or the previous page (no wrap at either end). A swipe that
 * starts on a page's own list or grid is taken over once it moves sideways.
 */
public class CustomAdView extends ViewFlipper {
	private final int touchSlop;
	private float downX, downY;

	public CustomAdView(Context context) {
		this(context, null);
	}

	public CustomAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void addMyView(View page) {
		addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Recording here matters: when a child takes the down event, onTouchEvent never sees it.
		track(ev);
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && isSwipe(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		track(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && isSwipe(ev)) {
			boolean next = ev.getX() < downX;
			int page = getDisplayedChild() + (next ? 1 : -1);
			if (page >= 0 && page < getChildCount()) {
				setInAnimation(getContext(), next ? R.anim.push_left_in : R.anim.push_right_in);
				setOutAnimation(getContext(), next ? R.anim.push_left_out : R.anim.push_right_out);
				setDisplayedChild(page);
			}
		}
		// Returning true claims the gesture from its down event onwards, so the up event reaches
		// this method.
		return true;
	}

	private void track(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		}
	}

	private boolean isSwipe(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		// Example with a touch slop of 16: dx 40 and dy 30 counts as a swipe, while dx 10 never
		// does.
		return dx > touchSlop && dx > Math.abs(ev.getY() - downY);
	}
}
