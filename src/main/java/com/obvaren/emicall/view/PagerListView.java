/*
 * A ListView with a zero-height header and a footer, each holding a hidden spinner, both driven
 * from onTouchEvent. Pulling down while the first row is visible grows the header by the damped
 * finger movement. On release, a header taller than triggerHeight (60dp) that the listener
 * confirms through onCanRefresh starts a refresh; otherwise the header collapses. Pulling up at
 * the last row adds to footerPull, and past triggerHeight on release calls onLoadMore. refreshing
 * and loading block further pulls until onRefreshComplete clears both, so the listener must call
 * it once the page arrives.
 */
package com.obvaren.emicall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A chat list that loads older pages: pulling down at the top past a threshold asks the
 * listener for the earlier messages (onRefresh), shown with a spinner until onRefreshComplete();
 * pulling up at the bottom asks for more (onLoadMore) when that is enabled. Before a pull is
 * accepted the listener may re-check (onCanRefresh) whether older messages remain.
 */
public class PagerListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();

        boolean onCanRefresh();

        boolean isCompanyBBS();

        int getMessageCount();
    }

    /** Pulls are damped by this factor. */
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * Null until setXListViewListener is called; a release then starts neither a refresh nor a
     * load.
     */
    private IXListViewListener listener;
    private LinearLayout headerView;
    private ProgressBar headerProgress;
    /**
     * Current header height in px; 0 means the header is collapsed.
     */
    private int headerVisibleHeight = 0;
    /**
     * 60dp in px, e.g. 180 at density 3.
     */
    private final int triggerHeight;
    View footerView;
    int footerHeight;
    private ProgressBar footerProgress;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;
    private boolean refreshing = false;
    private boolean loading = false;
    /**
     * -1 means no reference point; a move without a preceding down takes its own y as the start,
     * which gives a zero delta.
     */
    private float lastY = -1;
    /**
     * Upward drag collected during one gesture, in damped px; it is reset on each down and each
     * release.
     */
    private int footerPull = 0;

    public PagerListView(Context context) {
        this(context, null);
    }

    public PagerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        triggerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        headerView = new LinearLayout(context);
        headerView.setGravity(Gravity.CENTER);
        headerProgress = new ProgressBar(context);
        headerProgress.setVisibility(View.GONE);
        headerView.addView(headerProgress);
        headerView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // Not selectable, so the header area reports no item.
        addHeaderView(headerView, null, false);

        LinearLayout footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER);
        footerProgress = new ProgressBar(context);
        footerProgress.setVisibility(View.GONE);
        footer.addView(footerProgress);
        footerView = footer;
        addFooterView(footerView, null, false);
        getViewTreeObserver().addOnGlobalLayoutListener(new PagerListViewLayoutListener(this));
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        // While refreshing, the header stays at trigger height with its spinner, so disabling does
        // not collapse it.
        if (!enable && !refreshing) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        footerView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /** The requested page has arrived: the spinners go away. */
    public void onRefreshComplete() {
        refreshing = false;
        loading = false;
        headerProgress.setVisibility(View.GONE);
        footerProgress.setVisibility(View.GONE);
        setHeaderHeight(0);
    }

    private void setHeaderHeight(int height) {
        // Negative heights from upward drags are clamped to 0.
        headerVisibleHeight = Math.max(0, height);
        // Setting the layout params again is what makes the list lay out the header at its new
        // height.
        android.view.ViewGroup.LayoutParams lp = headerView.getLayoutParams();
        lp.height = headerVisibleHeight;
        headerView.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen Y does not depend on the list's own position, so the growing header
                // does not distort the delta.
                lastY = ev.getRawY();
                footerPull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY < 0) {
                    lastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header branch also takes an upward delta while the header is open, so
                // dragging back up shrinks it.
                if (getFirstVisiblePosition() == 0 && pullRefreshEnable && !refreshing
                        && (headerVisibleHeight > 0 || deltaY > 0)) {
                    // Damping example: a 90px finger move adds 50px to the header (90 / 1.8).
                    setHeaderHeight(headerVisibleHeight + (int) (deltaY / OFFSET_RADIO));
                    // Keeps the top of the list in view while the header grows.
                    setSelection(0);
                } else if (getLastVisiblePosition() == getCount() - 1 && pullLoadEnable && !loading && deltaY < 0) {
                    footerPull += (int) (-deltaY / OFFSET_RADIO);
                }
                break;
            // Covers ACTION_UP, ACTION_CANCEL and every other action, each treated as the end of a
            // pull.
            default:
                lastY = -1;
                if (headerVisibleHeight > 0 && !refreshing) {
                    // Example with triggerHeight 180: a header pulled to 200 asks onCanRefresh,
                    // and only a true answer refreshes; a header at 150 or a false answer
                    // collapses it.
                    boolean allowed = headerVisibleHeight > triggerHeight && listener != null && listener.onCanRefresh();
                    if (allowed && pullRefreshEnable) {
                        refreshing = true;
                        headerProgress.setVisibility(View.VISIBLE);
                        // The header snaps to trigger height and stays there, showing the spinner,
                        // until onRefreshComplete.
                        setHeaderHeight(triggerHeight);
                        listener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                // footerPull is checked against the same trigger height as the header.
                if (footerPull > triggerHeight && pullLoadEnable && !loading && listener != null) {
                    loading = true;
                    footerProgress.setVisibility(View.VISIBLE);
                    listener.onLoadMore();
                }
                footerPull = 0;
                break;
        }
        // The list's own scrolling still runs; the pull handling works alongside it, not in its
        // place.
        return super.onTouchEvent(ev);
    }
}
