/*
 * Stand-in for the video engine's view com.mibevo.LmiDeviceManager.LmiDeviceManagerView (the
 * GL surface of a Vidyo-style SDK that is not available). A plain view that shows no video and
 * passes its events to the callback as the engine's view does: c() on each draw, a(w, h) on a
 * size change, a(id, action, y) on a touch and d() when it goes away.
 */
package com.mibevo.LmiDeviceManager;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

public class LmiDeviceManagerView extends View {

    public interface a {
        void c();

        void a(int width, int height);

        void d();

        void a(int id, int action, int y);
    }

    private final a callback;
    private boolean paused = false;

    public LmiDeviceManagerView(Context context, a callback) {
        super(context);
        this.callback = callback;
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!paused && callback != null) {
            callback.c();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (callback != null) {
            callback.a(w, h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (callback != null) {
            callback.a(event.getPointerId(event.getActionIndex()), event.getActionMasked(), (int) event.getY());
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (callback != null) {
            callback.d();
        }
        super.onDetachedFromWindow();
    }
}
