/*
 * Forwards each height change of this layout to a single listener, passing the new height first,
 * and ignores width-only changes.
 */
package com.obvaren.emicall.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that reports height changes (the soft keyboard opening or closing) as
 * onResize(newHeight, oldHeight).
 */
public class ResizeLinearLayout extends LinearLayout {

    public interface OnResizeListener {
        void onResize(int height, int oldHeight);
    }

    private OnResizeListener listener;

    public ResizeLinearLayout(Context context) {
        super(context);
    }

    public ResizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnResizeListener(OnResizeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // oldh is 0 on the first layout pass, so the initial sizing is not reported as a resize;
        // with no listener set nothing is sent.
        if (listener != null && oldh != 0 && h != oldh) {
            listener.onResize(h, oldh);
        }
    }
}
