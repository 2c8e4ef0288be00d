/*
 * Draws 27 index labels, A to Z then "#", in equal horizontal bands down the view, and turns the
 * finger's position into a band index. A press or slide into a new band stores it in chosen, calls
 * the listener once with that label and redraws it highlighted. Lifting or cancelling the touch,
 * or a call to hideOverlay(), sets chosen back to -1 so every label is grey again.
 */
package com.obvaren.emicall.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The A-Z (and "#") index bar beside a contact list: touching or sliding over a letter reports
 * it, so the list can jump to its first entry. The touched letter is highlighted until
 * hideOverlay() or the finger is lifted.
 */
public class LetterListView extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener listener;
    /**
     * -1 means no label is highlighted; any other value is an index into LETTERS.
     */
    private int chosen = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LetterListView(Context context) {
        super(context);
    }

    public LetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    /** Clears the highlight of the touched letter. */
    public void hideOverlay() {
        chosen = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        if (height == 0) {
            return;
        }
        // Each label gets an equal band. On a 540-pixel view every band is 20 pixels, the text is
        // at most 16 pixels, and label i sits on the baseline 20*i+16.
        float itemHeight = height / (float) LETTERS.length;
        paint.setTextSize(Math.min(itemHeight * 0.8f, width * 0.8f));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == chosen ? Color.parseColor("#3399ff") : Color.GRAY);
            paint.setFakeBoldText(i == chosen);
            float x = width / 2f - paint.measureText(LETTERS[i]) / 2f;
            float y = itemHeight * i + itemHeight * 0.8f;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Maps the touch height to a band: y=105 on a 540-pixel view gives 105/540*27=5.25,
        // truncated to 5, "F". Points past the bottom, or more than one band above the top, give
        // indices the range check below rejects.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The listener fires only when the band changes, so sliding within one letter
                // reports it once.
                if (index != chosen && index >= 0 && index < LETTERS.length) {
                    chosen = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                hideOverlay();
                return true;
            default:
                return true;
        }
    }
}
