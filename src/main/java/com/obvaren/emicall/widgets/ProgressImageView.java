package com.obvaren.emicall.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obvaren.emicall.R;

/**
 * A file's picture in a chat row that shows how far its transfer is: the part not yet done is
 * covered by a grey veil that shrinks from the bottom up as the progress (0-100) grows, inside
 * the insets progress_left/top/right/bottom.
 */
public class ProgressImageView extends ImageView {

    /**
     * 100 means done, so no veil is drawn until setProgress gives less.
     */
    private int progress = 100;
    private int insetLeft;
    private int insetTop;
    private int insetRight;
    private int insetBottom;
    private final Paint veil = new Paint();

    public ProgressImageView(Context context) {
        this(context, null);
    }

    public ProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.progressingview);
        insetLeft = a.getDimensionPixelSize(R.styleable.progressingview_progress_left, 0);
        insetRight = a.getDimensionPixelSize(R.styleable.progressingview_progress_right, 0);
        insetTop = a.getDimensionPixelSize(R.styleable.progressingview_progress_top, 0);
        insetBottom = a.getDimensionPixelSize(R.styleable.progressingview_progress_bottom, 0);
        a.recycle();
        // Black with alpha 0x88, so the picture shows through the veil.
        veil.setColor(0x88000000);
    }

    public void setProgress(int progress) {
        // Clamped to 0..100; values out of range draw as empty or as done.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress < 100) {
            int left = insetLeft;
            int right = getWidth() - insetRight;
            int top = insetTop;
            int bottom = getHeight() - insetBottom;
            // Example: an inset area 200 px tall at progress 25 gives done 50, so the veil covers
            // the top 150 px.
            float done = (bottom - top) * progress / 100f;
            canvas.drawRect(left, top, right, bottom - done, veil);
        }
    }
}
