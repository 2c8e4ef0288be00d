/*
 * Touch input runs through two entry points: onInterceptTouchEvent records the down point and row
 * and schedules a long-press open, while onTouchEvent also sees moves that no child consumed.
 * startSwipeIfDragging is shared by both and decides when a drag becomes a swipe. From then on,
 * onTouchEvent clamps the front to the row's allowed range, moves it, and on release snaps it open
 * or shut. The opened map is the shared state: openAnimate, the release path and closeAnimate
 * write it, layoutChildren reapplies it to recycled rows, and performItemClick reads it to tell a
 * front tap from a back tap. Each row's mode comes from the listener's onChangeSwipeMode, falling
 * back to swipeMode.
 */
package com.obvaren.emicall.swipelistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obvaren.emicall.R;

import java.util.HashMap;
import java.util.Map;

/**
 * A list whose rows slide sideways: each row holds a back view (buttons) under a front view. A
 * horizontal drag moves the front; let go past half way it opens (to the left it stops with
 * swipeOffsetLeft of the front still showing, to the right with swipeOffsetRight), else it
 * closes. A tap on the front or on the uncovered back is reported as such. The front and back
 * are the views with the ids swipeFrontView and swipeBackView, or else the row's last and first
 * child.
 */
public class SwipeListView extends ListView {

    /**
     * A listener returns SWIPE_MODE_DEFAULT from onChangeSwipeMode to fall back to the list-wide
     * swipeMode. With SWIPE_MODE_NONE, only an already open row can be dragged, and the clamp
     * range is 0..0.
     */
    public static final int SWIPE_MODE_DEFAULT = -1;
    public static final int SWIPE_MODE_NONE = 0;
    public static final int SWIPE_MODE_BOTH = 1;
    public static final int SWIPE_MODE_RIGHT = 2;
    public static final int SWIPE_MODE_LEFT = 3;

    private SwipeListViewListener listener;
    /**
     * The list-wide mode: both directions unless the swipeMode XML attribute or setSwipeMode sets
     * another.
     */
    private int swipeMode = SWIPE_MODE_BOTH;
    private boolean openOnLongPress = true;
    /**
     * Starts as the platform short animation time; the XML attribute can replace it, and
     * setAnimationTime ignores values of zero or less.
     */
    private long animationTime;
    /**
     * Pixels of the front still showing when a row rests open. openedAt takes them off the row
     * width: with width 400 and offsetLeft 100, a left-open front rests at -300.
     */
    private float offsetLeft = 0;
    private float offsetRight = 0;
    private int frontViewId = 0;
    private int backViewId = 0;
    /**
     * How far a finger must move before a drag counts as a swipe; moving past it in either
     * direction also cancels the long-press open.
     */
    private final int touchSlop;

    /** Opened rows: position and where their front rests. */
    private final Map<Integer, Float> opened = new HashMap<Integer, Float>();

    /**
     * Down point in list coordinates, taken on ACTION_DOWN; every later drag distance is measured
     * from here.
     */
    private float downX;
    private float downY;
    /**
     * Adapter position under the down point, or INVALID_POSITION when the touch fell between or
     * below rows, which disables both swiping and the long-press open.
     */
    private int downPosition = INVALID_POSITION;
    /**
     * True from the moment a drag is claimed until up or cancel; while set, layoutChildren leaves
     * the dragged row alone.
     */
    private boolean swiping = false;
    /**
     * The front's translation when the swipe began, so dragging an open row continues from where
     * it rests rather than from 0.
     */
    private float startTranslation = 0;
    /**
     * The pending long-press open, or null when none is scheduled.
     */
    private Runnable longPressOpen;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Default duration, used when no attributes are given or the XML leaves swipeAnimationTime
        // out.
        animationTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeListView);
            swipeMode = a.getInt(R.styleable.SwipeListView_swipeMode, SWIPE_MODE_BOTH);
            openOnLongPress = a.getBoolean(R.styleable.SwipeListView_swipeOpenOnLongPress, true);
            animationTime = a.getInteger(R.styleable.SwipeListView_swipeAnimationTime, (int) animationTime);
            offsetLeft = a.getDimension(R.styleable.SwipeListView_swipeOffsetLeft, 0);
            offsetRight = a.getDimension(R.styleable.SwipeListView_swipeOffsetRight, 0);
            frontViewId = a.getResourceId(R.styleable.SwipeListView_swipeFrontView, 0);
            backViewId = a.getResourceId(R.styleable.SwipeListView_swipeBackView, 0);
            a.recycle();
        }
    }

    public void setSwipeListViewListener(SwipeListViewListener listener) {
        this.listener = listener;
    }

    public void setOffsetLeft(float offsetLeft) {
        this.offsetLeft = offsetLeft;
    }

    public void setOffsetRight(float offsetRight) {
        this.offsetRight = offsetRight;
    }

    public void setAnimationTime(long animationTime) {
        this.animationTime = animationTime > 0 ? animationTime : this.animationTime;
    }

    public void setSwipeOpenOnLongPress(boolean openOnLongPress) {
        this.openOnLongPress = openOnLongPress;
    }

    public void setSwipeMode(int swipeMode) {
        this.swipeMode = swipeMode;
    }

    /** Slides the row at the position shut. */
    public void closeAnimate(int position) {
        // The entry is removed even when the row is scrolled out of view, so it shows closed when
        // it comes back. onClosed fires only if the row had been open, and at > 0 means it had
        // opened to the right.
        Float at = opened.remove(position);
        View front = frontOf(rowAt(position));
        if (front != null) {
            front.animate().translationX(0).setDuration(animationTime);
        }
        if (listener != null && at != null) {
            listener.onClosed(position, at > 0);
        }
    }

    /** Slides the row at the position open, to the left unless only right swipes are allowed. */
    public void openAnimate(int position) {
        View row = rowAt(position);
        View front = frontOf(row);
        if (front == null) {
            return;
        }
        // A row opens to the right only when its mode is RIGHT; BOTH, LEFT and NONE all open it to
        // the left.
        boolean toRight = modeFor(position) == SWIPE_MODE_RIGHT;
        float to = openedAt(front, toRight);
        // Recorded before the animation starts, because layoutChildren reapplies this value on the
        // next layout.
        opened.put(position, to);
        front.animate().translationX(to).setDuration(animationTime);
        if (listener != null) {
            listener.onOpened(position, toRight);
        }
    }

    private View rowAt(int position) {
        // Converts an adapter position to a child index: with first visible position 10, position
        // 12 is child 2. Off-screen rows give null.
        int index = position - getFirstVisiblePosition();
        return index >= 0 && index < getChildCount() ? getChildAt(index) : null;
    }

    private View frontOf(View row) {
        if (row == null) {
            return null;
        }
        // The id lookup wins; failing that, a group with two or more children uses its last child
        // as the front, and anything else is treated as its own front.
        if (frontViewId != 0) {
            View v = row.findViewById(frontViewId);
            if (v != null) {
                return v;
            }
        }
        if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1) {
            ViewGroup g = (ViewGroup) row;
            return g.getChildAt(g.getChildCount() - 1);
        }
        return row;
    }

    private int modeFor(int position) {
        // Asked for every position on each check, so the listener can give rows different modes.
        int mode = listener == null ? SWIPE_MODE_DEFAULT : listener.onChangeSwipeMode(position);
        return mode == SWIPE_MODE_DEFAULT ? swipeMode : mode;
    }

    private float openedAt(View front, boolean toRight) {
        int width = front.getWidth();
        // Right-open rest = width - offsetRight and left-open rest = -(width - offsetLeft); with
        // width 400 and offsetRight 80, a right-open front rests at 320.
        return toRight ? width - offsetRight : -width + offsetLeft;
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // Recycled rows keep their translation: set each from the open state of its position.
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            View front = frontOf(getChildAt(i));
            // The row being dragged is skipped, so a layout pass mid-swipe doesn't snap it back to
            // its stored position.
            if (front != null && !(swiping && first + i == downPosition)) {
                Float at = opened.get(first + i);
                front.setTranslationX(at == null ? 0 : at);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                swiping = false;
                // A new down replaces any earlier pending open; movement past the slop, up and
                // cancel (the default branch) remove it.
                scheduleLongPressOpen();
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true takes the rest of the gesture away from the row's children, and
                // later events arrive at onTouchEvent.
                if (startSwipeIfDragging(ev)) {
                    return true;
                }
                break;
            default:
                cancelLongPressOpen();
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean startSwipeIfDragging(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
            cancelLongPressOpen();
        }
        // The drag must pass the slop horizontally and be more horizontal than vertical: with slop
        // 16, dx 30 and dy 10 start a swipe, but dx 30 and dy 40 leave it to list scrolling.
        if (!swiping && downPosition != INVALID_POSITION && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            int mode = modeFor(downPosition);
            boolean isOpen = opened.containsKey(downPosition);
            // An open row can always be dragged (to close it), whatever its mode; otherwise LEFT
            // allows only leftward drags and RIGHT only rightward ones.
            boolean allowed = mode == SWIPE_MODE_BOTH || isOpen
                    || (mode == SWIPE_MODE_LEFT && dx < 0) || (mode == SWIPE_MODE_RIGHT && dx > 0);
            View front = frontOf(rowAt(downPosition));
            if (allowed && front != null) {
                swiping = true;
                startTranslation = front.getTranslationX();
                if (listener != null) {
                    if (isOpen) {
                        listener.onStartClose(downPosition, startTranslation > 0);
                    } else {
                        listener.onStartOpen(downPosition, 0, dx > 0);
                    }
                }
                // Stops parent views from taking the gesture once the row is being swiped.
                requestDisallowInterceptTouchEvent(true);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Moves reach here without passing through the intercept when no child took the down, so
        // the drag check runs here as well.
        if (!swiping && action == MotionEvent.ACTION_MOVE) {
            startSwipeIfDragging(ev);
        }
        if (!swiping) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                cancelLongPressOpen();
            }
            return super.onTouchEvent(ev);
        }
        // If the row scrolled out mid-swipe, the swipe is dropped and the event goes to normal
        // list handling.
        View front = frontOf(rowAt(downPosition));
        if (front == null) {
            swiping = false;
            return super.onTouchEvent(ev);
        }
        int mode = modeFor(downPosition);
        float openLeft = openedAt(front, false);
        float openRight = openedAt(front, true);
        // Each side's limit is its open rest position when that direction is allowed, else 0. With
        // width 400, no offsets and mode BOTH, the range is -400..400, so a start of 0 and a
        // finger moved 150 left give x = -150.
        float min = (mode == SWIPE_MODE_BOTH || mode == SWIPE_MODE_LEFT) ? openLeft : 0;
        float max = (mode == SWIPE_MODE_BOTH || mode == SWIPE_MODE_RIGHT) ? openRight : 0;
        float x = Math.max(min, Math.min(max, startTranslation + ev.getX() - downX));
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                front.setTranslationX(x);
                if (listener != null) {
                    listener.onMove(downPosition, x);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                int position = downPosition;
                // The row opens only past half its open distance: with openLeft = -300, release at
                // x = -160 opens it (below -150), while x = -120 closes it.
                if (x < 0 && x < openLeft / 2) {
                    opened.put(position, openLeft);
                    front.animate().translationX(openLeft).setDuration(animationTime);
                    if (listener != null) {
                        listener.onOpened(position, false);
                    }
                } else if (x > 0 && x > openRight / 2) {
                    opened.put(position, openRight);
                    front.animate().translationX(openRight).setDuration(animationTime);
                    if (listener != null) {
                        listener.onOpened(position, true);
                    }
                } else {
                    // closeAnimate fires onClosed only for rows already in the map, so a drag from
                    // closed that falls short reports nothing.
                    closeAnimate(position);
                }
                return true;
            // Other actions, such as extra pointers, are consumed while a swipe is active.
            default:
                return true;
        }
    }

    /** A tap on a row: on its front, or on the back its open front uncovers. */
    @Override
    public boolean performItemClick(View view, int position, long id) {
        // super runs first so any OnItemClickListener still fires; when a swipe listener exists,
        // the click is reported handled.
        boolean handled = super.performItemClick(view, position, id);
        if (listener != null) {
            View front = frontOf(view);
            // The visible edges of the front after translation, tested against the last down
            // point. Left 0 and right 400 translated by -300 give -300..100, so a tap at x 250 on
            // an open row counts as a back click.
            float left = front.getLeft() + front.getTranslationX();
            float right = front.getRight() + front.getTranslationX();
            if (opened.containsKey(position) && (downX < left || downX > right)) {
                listener.onClickBackView(position);
            } else {
                listener.onClickFrontView(position);
            }
            handled = true;
        }
        return handled;
    }

    private void scheduleLongPressOpen() {
        cancelLongPressOpen();
        // Nothing is scheduled when long-press opening is off or the touch hit no row.
        if (!openOnLongPress || downPosition == INVALID_POSITION) {
            return;
        }
        final int position = downPosition;
        longPressOpen = new Runnable() {
            @Override
            public void run() {
                // Checked when it fires: a swipe that has started, or a row already open, skips
                // the open.
                if (!swiping && !opened.containsKey(position)) {
                    openAnimate(position);
                }
            }
        };
        // Fires after the system long-press timeout unless cancelled first.
        postDelayed(longPressOpen, ViewConfiguration.getLongPressTimeout());
    }

    private void cancelLongPressOpen() {
        if (longPressOpen != null) {
            removeCallbacks(longPressOpen);
            longPressOpen = null;
        }
    }
}
