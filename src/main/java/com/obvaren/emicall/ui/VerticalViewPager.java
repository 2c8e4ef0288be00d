/*
 * Holds at most three adapter pages, the current one and its neighbours, laid out one pager height
 * apart, so a scroll offset of position times height shows that page. Drags move the offset
 * directly. On release a page is chosen by rounding or by fling direction, and setCurrentItem
 * animates the Scroller there. computeScroll drives that animation and posts settleRunnable when
 * it ends.
 */
package com.obvaren.emicall.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.obvaren.emicall.ui.adapters.PageAdapter;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Pager whose pages are stacked vertically: a drag up or down moves to the next or previous page
 * and the pager settles on a whole page. Pages come from a PageAdapter; the current page and its
 * neighbours are kept instantiated.
 */
public class VerticalViewPager extends ViewGroup {

	/**
	 * One instantiated page: the adapter's object for it and its adapter position, which layout
	 * uses to place the matching child.
	 */
	static final class PageItem {
		Object object;
		int position;
	}

	private static final ViewPagerItemComparator COMPARATOR = new ViewPagerItemComparator();

	private PageAdapter adapter;
	private final ArrayList<PageItem> items = new ArrayList<PageItem>();
	private int currentItem = 0;
	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private final int touchSlop;
	private final int minimumVelocity;
	private float lastMotionY;
	private float initialMotionY;
	private boolean dragging = false;
	/**
	 * True from the start of an animated page change until computeScroll sees the Scroller finish;
	 * while it is set, onLayout does not snap the scroll offset.
	 */
	private boolean settling = false;
	private final Runnable settleRunnable = new ViewPagerSettleRunnable(this);

	public VerticalViewPager(Context context) {
		this(context, null);
	}

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context, new ViewPagerInterpolator());
		ViewConfiguration configuration = ViewConfiguration.get(context);
		// Distance a finger must travel from the down point before a move counts as a drag.
		touchSlop = configuration.getScaledTouchSlop();
		minimumVelocity = configuration.getScaledMinimumFlingVelocity();
	}

	public void setAdapter(PageAdapter pageAdapter) {
		if (adapter != null) {
			for (PageItem item : items) {
				adapter.destroyItem(this, item.position);
			}
			items.clear();
		}
		adapter = pageAdapter;
		currentItem = 0;
		scrollTo(0, 0);
		refreshPages();
	}

	public PageAdapter getAdapter() {
		return adapter;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int item) {
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		// Clamps to the valid range: with 5 pages, 7 becomes 4 and -1 becomes 0.
		item = Math.max(0, Math.min(item, adapter.getCount() - 1));
		currentItem = item;
		refreshPages();
		// Example: item 1, height 800 and scrollY 500 give dy 300, scrolled over 400 ms.
		int dy = item * getHeight() - getScrollY();
		if (dy == 0) {
			return;
		}
		scroller.startScroll(0, getScrollY(), 0, dy, 400);
		settling = true;
		invalidate();
	}

	/** Ends a finished settle: no scroll is running any more. */
	void resetScrollState() {
		settling = false;
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
	}

	/** Instantiates the current page and its neighbours and drops the pages further away. */
	void refreshPages() {
		if (adapter == null) {
			return;
		}
		int count = adapter.getCount();
		// Window of kept positions. With no pages, last is -1, so every item is destroyed and none
		// is created.
		int first = Math.max(0, currentItem - 1);
		int last = Math.min(count - 1, currentItem + 1);
		// Walks backwards so that removing an entry does not shift the ones still to check.
		for (int i = items.size() - 1; i >= 0; i--) {
			PageItem item = items.get(i);
			if (item.position < first || item.position > last) {
				adapter.destroyItem(this, item.position);
				items.remove(i);
			}
		}
		for (int position = first; position <= last; position++) {
			if (findItem(position) == null) {
				PageItem item = new PageItem();
				item.position = position;
				item.object = adapter.instantiateItem(this, position);
				items.add(item);
			}
		}
		Collections.sort(items, COMPARATOR);
		requestLayout();
	}

	private PageItem findItem(int position) {
		for (PageItem item : items) {
			if (item.position == position) {
				return item;
			}
		}
		return null;
	}

	private PageItem itemForChild(View child) {
		for (PageItem item : items) {
			if (adapter.isViewFromObject(child, item.object)) {
				return item;
			}
		}
		return null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children the adapter does not match to a kept item are not laid out.
			PageItem item = adapter == null ? null : itemForChild(child);
			if (item != null) {
				int top = item.position * height;
				child.layout(0, top, r - l, top + height);
			}
		}
		// Snapping mid-animation would make the page jump, so it only happens when no scroll is
		// running.
		if (!settling && scroller.isFinished()) {
			scrollTo(0, currentItem * height);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastMotionY = initialMotionY = ev.getY();
			// A down during a running scroll is intercepted at once, so the finger can catch the
			// moving page.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getY() - initialMotionY) > touchSlop) {
				dragging = true;
				lastMotionY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		// Returning true routes the rest of the gesture to onTouchEvent instead of the child page.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (adapter == null || adapter.getCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		int height = getHeight();
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastMotionY = initialMotionY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE: {
			float y = ev.getY();
			if (!dragging && Math.abs(y - initialMotionY) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				int maxScroll = (adapter.getCount() - 1) * height;
				// Moving the finger up (y falling) increases the offset, which is kept between the
				// first and the last page.
				int target = (int) (getScrollY() + lastMotionY - y);
				scrollTo(0, Math.max(0, Math.min(target, maxScroll)));
			}
			lastMotionY = y;
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getYVelocity();
			// Nearest page by rounding: height 800 and scrollY 500 give (500 + 400) / 800 = 1.
			int page = height == 0 ? currentItem : (getScrollY() + height / 2) / height;
			if (Math.abs(velocity) > minimumVelocity && Math.abs(ev.getY() - initialMotionY) > touchSlop) {
				// A fast enough fling that also passed the slop overrides rounding: upward
				// velocity is negative and goes to the next page, and setCurrentItem clamps the
				// result.
				page = velocity < 0 ? currentItem + 1 : currentItem - 1;
			}
			dragging = false;
			velocityTracker.recycle();
			velocityTracker = null;
			setCurrentItem(page);
			break;
		}
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		} else if (settling) {
			settling = false;
			post(settleRunnable);
		}
	}
}
