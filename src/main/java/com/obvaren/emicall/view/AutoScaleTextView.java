/*
 * Keeps a single-line TextView's text within its width by lowering the font size in 1px steps from
 * the preferred size until the text fits or the minimum is reached. preferredTextSize holds the
 * size the caller asked for, so each refit starts from there and not from the last shrunk size.
 * Refits run when the text changes and when the width changes.
 */
package com.obvaren.emicall.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.obvaren.emicall.R;

/**
 * A one-line text that shrinks its font until it fits the width, down to minTextSize (8sp
 * unless set).
 */
public class AutoScaleTextView extends TextView {

    private float preferredTextSize;
    private float minTextSize;
    private Paint testPaint;

    public AutoScaleTextView(Context context) {
        this(context, null);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float defaultMin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8,
                context.getResources().getDisplayMetrics());
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoScaleTextView);
        minTextSize = a.getDimension(R.styleable.AutoScaleTextView_minTextSize, defaultMin);
        a.recycle();
        testPaint = new Paint();
        // The size from XML or the theme at construction is where refits start.
        preferredTextSize = getTextSize();
        setSingleLine(true);
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // Only this public setter updates preferredTextSize; refitText calls super.setTextSize, so
        // shrinking never overwrites the preferred size.
        preferredTextSize = getTextSize();
    }

    private void refitText(String text, int textWidth) {
        // Called from TextView's constructor too, before this view is set up.
        if (testPaint == null || textWidth <= 0 || text == null) {
            return;
        }
        // Padding is excluded: a width of 200 with 10 of padding on each side leaves 180px for the
        // text.
        int available = textWidth - getPaddingLeft() - getPaddingRight();
        float size = preferredTextSize;
        testPaint.set(getPaint());
        testPaint.setTextSize(size);
        // Example: preferred 40px, text measuring 200px and 180 available; the size goes 39, 38,
        // and so on until the text fits or the minimum is reached. The minimum is applied even if
        // the text still overflows.
        while (size > minTextSize && testPaint.measureText(text) > available) {
            size -= 1;
            testPaint.setTextSize(Math.max(size, minTextSize));
        }
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, minTextSize));
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        // getWidth() is 0 before the first layout, so this refit is skipped then and onSizeChanged
        // does it.
        refitText(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends only on width, so height-only changes skip the refit.
        if (w != oldw) {
            refitText(getText().toString(), w);
        }
    }
}
