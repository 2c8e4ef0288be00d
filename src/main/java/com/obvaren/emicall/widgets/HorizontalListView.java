/*
 * Lays out adapter views left to right; scrollPosition is the target scroll and currentX the
 * scroll of the last layout. Each onLayout computes dx = currentX - scrollPosition, recycles
 * children that lie fully past either edge, fills gaps on the right and then the left from the
 * adapter, reusing recycled views, and shifts every child by dx. Flings drive a Scroller that is
 * read on each layout, and a posted runnable repeats layout until the scroller finishes. The
 * scroll limit maxX is known only once the last adapter item has been laid out.
 */
package com.obvaren.emicall.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * A list that scrolls sideways (the member pictures of a call log or customer). Only the items
 * in view are laid out; items scrolled out are recycled. Touches go through a gesture detector
 * (HorizontalListGestureListener): a drag moves scrollPosition, a fling runs the scroller, a tap
 * reports the item under it.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    /**
     * Set by setAdapter, which moves the data observer from the old adapter to the new one.
     */
    ListAdapter adapter;
    /** Adapter position of the item just left of the first child (-1 before the first item). */
    int leftViewIndex = -1;
    /**
     * Adapter position of the next item to add at the right edge.
     */
    private int rightViewIndex = 0;
    /**
     * Scroll used by the last layout; it differs from scrollPosition while a scroll is pending.
     */
    private int currentX;
    /** Where the list is to scroll to on the next layout. */
    int scrollPosition;
    /**
     * Unbounded until the last item is measured; then it is the furthest scroll that still ends at
     * that item's right edge.
     */
    private int maxX = Integer.MAX_VALUE;
    /**
     * Left coordinate of the first child, 0 or negative once items have scrolled out on the left.
     */
    private int displayOffset = 0;
    private Scroller scroller;
    private GestureDetector gestureDetector;
    /**
     * Views scrolled out, passed back to adapter.getView as convertView; poll gives null when the
     * queue is empty, so the adapter then makes a new view.
     */
    private final Queue<View> removedViewQueue = new LinkedList<View>();
    OnItemSelectedListener onItemSelectedListener;
    OnItemClickListener onItemClickListener;
    OnItemLongClickListener onItemLongClickListener;
    /**
     * Set by the data observer; the next layout rebuilds the children but keeps the scroll
     * position.
     */
    boolean mDataChanged = false;
    private final DataSetObserver dataObserver = new HorizontalListDataObserver(this);

    public HorizontalListView(Context context) {
        super(context);
        initView();
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Shared by construction, reset and data changes; it clears the scroll state and creates a new
     * Scroller and GestureDetector.
     */
    private synchronized void initView() {
        leftViewIndex = -1;
        rightViewIndex = 0;
        displayOffset = 0;
        currentX = 0;
        scrollPosition = 0;
        maxX = Integer.MAX_VALUE;
        scroller = new Scroller(getContext());
        gestureDetector = new GestureDetector(getContext(), new HorizontalListGestureListener(this));
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public View getSelectedView() {
        // No selection is tracked, so there is no selected view.
        return null;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataObserver);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        // The new adapter starts at position 0 with no children.
        reset();
    }

    @Override
    public void setSelection(int position) {
    }

    /** Drops all children and scrolls back to the start. */
    synchronized void reset() {
        initView();
        removeAllViewsInLayout();
        requestLayout();
    }

    private void addAndMeasureChild(View child, int viewPos) {
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            // Children without layout params wrap their width and fill the height.
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, viewPos, params, true);
        // AT_MOST lets each child be as wide as its content, up to the list's width.
        child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
    }

    @Override
    protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        if (mDataChanged) {
            // currentX is saved before initView zeroes it, so the rebuilt list scrolls back to the
            // same place.
            int oldCurrentX = currentX;
            initView();
            removeAllViewsInLayout();
            scrollPosition = oldCurrentX;
            mDataChanged = false;
        }
        // While a fling runs, the scroller's current x becomes the target.
        if (scroller.computeScrollOffset()) {
            scrollPosition = scroller.getCurrX();
        }
        if (scrollPosition <= 0) {
            scrollPosition = 0;
            scroller.forceFinished(true);
        }
        // Example: a fling past the end with maxX 300 stops at 300 and ends the scroller.
        if (scrollPosition >= maxX) {
            scrollPosition = maxX;
            scroller.forceFinished(true);
        }
        // Example: currentX 100 and scrollPosition 140 give dx -40, so every child moves 40px
        // left.
        int dx = currentX - scrollPosition;
        // The order matters: removal and filling test edges already shifted by dx, and
        // positionItems then adds dx to displayOffset.
        removeNonVisibleItems(dx);
        fillList(dx);
        positionItems(dx);
        currentX = scrollPosition;
        // A fling still running schedules another layout pass.
        if (!scroller.isFinished()) {
            post(new HorizontalListLayoutRunnable(this));
        }
    }

    private void fillList(int dx) {
        int edge = 0;
        // The right fill starts at the last child's right edge, or at 0 when there are no
        // children.
        View child = getChildAt(getChildCount() - 1);
        if (child != null) {
            edge = child.getRight();
        }
        fillListRight(edge, dx);
        edge = 0;
        child = getChildAt(0);
        if (child != null) {
            edge = child.getLeft();
        }
        fillListLeft(edge, dx);
    }

    private void fillListRight(int rightEdge, int dx) {
        // Example: width 480, last child's right edge 400 and dx -100 give 300 < 480, so items are
        // added until the edge plus dx reaches 480.
        while (rightEdge + dx < getWidth() && rightViewIndex < adapter.getCount()) {
            View child = adapter.getView(rightViewIndex, removedViewQueue.poll(), this);
            addAndMeasureChild(child, -1);
            rightEdge += child.getMeasuredWidth();
            if (rightViewIndex == adapter.getCount() - 1) {
                // Example: currentX 0, items totalling 800px and a 480px view give maxX 320; if
                // the items do not fill the view, the check below clamps it to 0.
                maxX = currentX + rightEdge - getWidth();
            }
            if (maxX < 0) {
                maxX = 0;
            }
            rightViewIndex++;
        }
    }

    private void fillListLeft(int leftEdge, int dx) {
        // leftViewIndex -1 stops the fill at the first adapter item.
        while (leftEdge + dx > 0 && leftViewIndex >= 0) {
            View child = adapter.getView(leftViewIndex, removedViewQueue.poll(), this);
            addAndMeasureChild(child, 0);
            leftEdge -= child.getMeasuredWidth();
            leftViewIndex--;
            // Each item added on the left moves the first child's left coordinate back by its
            // width.
            displayOffset -= child.getMeasuredWidth();
        }
    }

    private void removeNonVisibleItems(int dx) {
        View child = getChildAt(0);
        while (child != null && child.getRight() + dx <= 0) {
            // Removing the first child moves displayOffset forward by its width, so the next child
            // keeps its place.
            displayOffset += child.getMeasuredWidth();
            removedViewQueue.offer(child);
            removeViewInLayout(child);
            leftViewIndex++;
            child = getChildAt(0);
        }
        child = getChildAt(getChildCount() - 1);
        while (child != null && child.getLeft() + dx >= getWidth()) {
            removedViewQueue.offer(child);
            removeViewInLayout(child);
            // rightViewIndex steps back, so items removed on the right are fetched again when they
            // scroll back into view.
            rightViewIndex--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    private void positionItems(int dx) {
        if (getChildCount() > 0) {
            // After the shift, displayOffset is the left edge of the first child.
            displayOffset += dx;
            int left = displayOffset;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int childWidth = child.getMeasuredWidth();
                child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
                left += childWidth + child.getPaddingRight();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children get each event first; the gesture detector also sees every event, so dragging
        // over an item scrolls the list.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= gestureDetector.onTouchEvent(ev);
        return handled;
    }

    /** A fling: the scroller runs from where the list is, within its bounds. */
    boolean handleFling(float velocityX) {
        synchronized (this) {
            // The velocity is negated because a leftward swipe (negative velocity) scrolls toward
            // larger x; the result stays within 0 to maxX.
            scroller.fling(scrollPosition, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
        }
        // The layout pass reads the scroller and posts further passes until the fling ends.
        requestLayout();
        return true;
    }

    /** A touch stops a running fling. */
    boolean handleDown() {
        // Stops the fling where it is; the next layout keeps the last scroll position.
        scroller.forceFinished(true);
        return true;
    }
}
