/*
 * Draws a vertical picker whose centre row is the adapter item at currentItem, with its neighbours
 * above and below, all shifted by scrollingOffset pixels. Touches go to a GestureDetector built
 * with WheelGestureListener, and animation steps run through animationHandler, a ScrollHandler;
 * both are handed this view. doScroll turns accumulated pixels into whole-item moves, and justify
 * animates what remains to an item boundary before finishScrolling zeroes the offset. Changes of
 * currentItem made through setCurrentItem reach the changing listeners.
 */
package com.obvaren.emicall.date;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择控件：竖直滚动的数值列表，中间一行为当前项。
 * Scrolling is driven by WheelGestureListener and ScrollHandler.
 */
public class WheelView extends View {

    /** Scrolling duration of the justify animation. */
    private static final int SCROLLING_DURATION = 400;

    /** Minimum delta for scrolling. */
    private static final int MIN_DELTA_FOR_SCROLLING = 1;

    /** Messages: 0 scrolls (then justifies), 1 justifies (then finishes). */
    private static final int MESSAGE_SCROLL = 0;
    /**
     * setNextMessage removes both message kinds before sending, so this class leaves at most one
     * of them pending.
     */
    private static final int MESSAGE_JUSTIFY = 1;

    /** Visible items count. */
    private static final int VISIBLE_ITEMS = 5;

    /** Text size of the items, set by the pickers. */
    public int textSize;

    WheelAdapter adapter;
    int currentItem;
    boolean isCyclic;
    boolean isScrollingPerformed;
    /**
     * Pixel shift of all rows, added to the centre y in onDraw; doScroll moves whole items into
     * currentItem, so the offset usually stays under one row height.
     */
    int scrollingOffset;
    int lastScrollY;
    Scroller scroller;
    final android.os.Handler animationHandler = new ScrollHandler(this);

    private String label;
    private final GestureDetector gestureDetector;
    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<WheelChangeListener> changingListeners = new LinkedList<WheelChangeListener>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new GestureDetector(context, new WheelGestureListener(this));
        gestureDetector.setIsLongpressEnabled(false);
        scroller = new Scroller(context, (Interpolator) null);
        itemPaint.setColor(Color.GRAY);
        valuePaint.setColor(Color.BLACK);
        valuePaint.setFakeBoldText(true);
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // A shorter new adapter pulls currentItem to its last index (30 with 28 items becomes 27;
        // an empty adapter gives 0) without notifying listeners.
        if (adapter != null && currentItem >= adapter.getItemsCount()) {
            currentItem = Math.max(0, adapter.getItemsCount() - 1);
        }
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public void addChangingListener(WheelChangeListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        // Out-of-range indices wrap only in cyclic mode: with 12 items, -1 becomes 11 and 13
        // becomes 1; otherwise the call does nothing.
        if (index < 0 || index >= count) {
            if (isCyclic) {
                while (index < 0) {
                    index += count;
                }
                index %= count;
            } else {
                return;
            }
        }
        if (index != currentItem) {
            currentItem = index;
            scrollingOffset = 0;
            for (WheelChangeListener listener : changingListeners) {
                listener.onChanged(index);
            }
            invalidate();
        }
    }

    int getItemHeight() {
        // Rows are twice the text size: 24, the default when textSize is unset, gives 48 px, and
        // onMeasure then asks for 240 px for five rows.
        int size = textSize > 0 ? textSize : 24;
        return size * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getItemHeight() * VISIBLE_ITEMS;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int itemHeight = getItemHeight();
        float size = textSize > 0 ? textSize : 24;
        itemPaint.setTextSize(size);
        valuePaint.setTextSize(size);
        float centerY = getHeight() / 2f + scrollingOffset;
        // half is 3, so seven rows (-3 to 3) are drawn, one more on each side than are visible, so
        // rows entering during a scroll are already painted.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            String text = getItemText(currentItem + i);
            if (text == null) {
                continue;
            }
            // Only the centre row gets the label and the bold black paint; the others use gray.
            if (i == 0 && label != null) {
                text = text + label;
            }
            Paint paint = i == 0 ? valuePaint : itemPaint;
            float x = (getWidth() - paint.measureText(text)) / 2f;
            float y = centerY + i * itemHeight + size / 2f;
            canvas.drawText(text, x, y, paint);
        }
    }

    private String getItemText(int index) {
        int count = adapter.getItemsCount();
        // Rows beyond either end come back null in non-cyclic mode and onDraw skips them; onDraw
        // calls this only after checking the adapter has items, which the wrapping below needs.
        if ((index < 0 || index >= count) && !isCyclic) {
            return null;
        }
        while (index < 0) {
            index += count;
        }
        return adapter.getItem(index % count);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) {
            return true;
        }
        // An ACTION_UP the detector did not consume still ends in justify, so such a release snaps
        // to an item boundary.
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            justify();
        }
        return true;
    }

    /** Scrolls the wheel by delta pixels; whole items passed change the current item. */
    void doScroll(int delta) {
        scrollingOffset += delta;
        int itemHeight = getItemHeight();
        // With 48 px rows, an offset of 100 gives count 2 and moves two items toward lower
        // indices, leaving 4 px; a negative offset moves toward higher indices.
        int count = scrollingOffset / itemHeight;
        int pos = currentItem - count;
        int itemsCount = adapter.getItemsCount();
        if (isCyclic && itemsCount > 0) {
            while (pos < 0) {
                pos += itemsCount;
            }
            pos %= itemsCount;
        } else if (isScrollingPerformed) {
            if (pos < 0) {
                count = currentItem;
                pos = 0;
            } else if (pos >= itemsCount) {
                count = currentItem - itemsCount + 1;
                pos = itemsCount - 1;
            }
        } else {
            // Outside a drag the position is clamped but count is not, so the full count of rows
            // is still taken off the offset.
            pos = Math.max(pos, 0);
            pos = Math.min(pos, itemsCount - 1);
        }
        int offset = scrollingOffset;
        if (pos != currentItem) {
            setCurrentItem(pos);
        } else {
            invalidate();
        }
        scrollingOffset = offset - count * itemHeight;
        // Offsets beyond the view height are folded: with a 240 px view, 500 becomes 260.
        if (getHeight() > 0 && scrollingOffset > getHeight()) {
            scrollingOffset = scrollingOffset % getHeight() + getHeight();
        }
    }

    void setNextMessage() {
        setNextMessage(MESSAGE_SCROLL);
    }

    private void setNextMessage(int message) {
        clearMessages();
        animationHandler.sendEmptyMessage(message);
    }

    void clearMessages() {
        animationHandler.removeMessages(MESSAGE_SCROLL);
        animationHandler.removeMessages(MESSAGE_JUSTIFY);
    }

    /** Scrolls to the nearest whole item. */
    void justify() {
        if (adapter == null) {
            return;
        }
        lastScrollY = 0;
        int offset = scrollingOffset;
        int itemHeight = getItemHeight();
        // For a positive offset this holds whenever currentItem is below the item count; for a
        // negative one, only when currentItem is above 0.
        boolean needToIncrease = offset > 0 ? currentItem < adapter.getItemsCount() : currentItem > 0;
        // More than half a row away, the target becomes the neighbouring row plus 1 px: with 48 px
        // rows an offset of 30 becomes -19.
        if ((isCyclic || needToIncrease) && Math.abs((float) offset) > (float) itemHeight / 2) {
            if (offset < 0) {
                offset += itemHeight + MIN_DELTA_FOR_SCROLLING;
            } else {
                offset -= itemHeight + MIN_DELTA_FOR_SCROLLING;
            }
        }
        // Distances of 1 px or less end the scroll at once instead of starting the 400 ms scroller
        // run.
        if (Math.abs(offset) > MIN_DELTA_FOR_SCROLLING) {
            scroller.startScroll(0, 0, 0, offset, SCROLLING_DURATION);
            setNextMessage(MESSAGE_JUSTIFY);
        } else {
            finishScrolling();
        }
    }

    void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
        }
    }

    void finishScrolling() {
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
        }
        scrollingOffset = 0;
        invalidate();
    }
}
