/*
 * Animates two phase-shifted sine waves filling the lower part of the view and writes a time
 * string over them. While running, each onDraw advances a tick counter. From that tick it computes
 * the wave height for every pixel column and draws a vertical line down to a fixed bottom, front
 * wave first and back wave over it. start and stop reset the tick, flip the running flag, and send
 * or remove message 0 on a handler built around this view. SavedState carries the tick across
 * state saves.
 */
package com.obvaren.emicall.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.obvaren.emicall.R;

public class ConferenceWaveView extends View { 

    /**
     * Used to save/restore the state of this view. It saves the
     * current wave position, so that the animation continues from
     * where it left.
     *
     */
    static class SavedState extends BaseSavedState {
        /**
         * This field is parcelled as an int. onDraw wraps the long tick below its limit, so the
         * cast in onSaveInstanceState keeps the value.
         */
        int tick;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            tick = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(tick);
        }

        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    private Path wavePath;

    private long tick = 0;

    // Handle for animation
    Handler handler;

    /* actual view width/height */
    private int viewWidth;
    private int viewHeight;

    // phase shift per tick, as a fraction of the view width
    private final float waveFrequency = 0.033f;

    /**
     * The wave swings this many pixels above and below waterHeight. It is a raw pixel count, not
     * scaled by density.
     */
    private float waveAmplitude = 60f;
    // water level percent of actual wave height, have to be (0-1)
    private float waterLevel = 0.3f;

    private int textColor = Color.WHITE;
    private Paint textPaint;
    // MD style blue color: (60,200,250)
    private int backWaveColor = Color.rgb(60, 200, 250);
    private int frontWaveColor = Color.rgb(196, 237, 255);

    private Paint backWavePaint;
    private Paint frontWavePaint;

    private String timeText = "00:00:00";

    private Context context;
    public ConferenceWaveView(Context context){
        super(context);
        this.context = context;
        initPaints(this.context);
    }

	public ConferenceWaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
        initPaints(this.context);
    }

	public ConferenceWaveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
        initPaints(this.context);
    }

	public void setText(String text) {
        timeText = text;
    }

    /**
     * The new level shows on the next draw. The value is not clamped.
     */
    public void setmWaterLevel(float waterlevel) {
        this.waterLevel = waterlevel;
    }

    private void initPaints(Context context) {
        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize((float) context.getResources().getDimension(R.dimen.tele_conference_start_time));

        backWavePaint = new Paint();
        backWavePaint.setStrokeWidth(1);
        backWavePaint.setColor(backWaveColor);

        frontWavePaint = new Paint();
        frontWavePaint.setStrokeWidth(1);
        frontWavePaint.setColor(frontWaveColor);

        wavePath = new Path();

        handler = new WaveHandler(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureSize(widthMeasureSpec, true),
                measureSize(heightMeasureSpec, false));
    }

    /**
     * EXACTLY uses the given size, and UNSPECIFIED uses the suggested minimum plus padding. Under
     * AT_MOST, width takes the larger of desired and available size while height takes the
     * smaller. With 1080 px of available width and 20 desired, width is 1080; with 500 available
     * height, height is 20. Any other mode yields 0.
     */
    private int measureSize(int measureSpec, boolean isWidth) {
        int size = 0;
        int padding = isWidth ? getPaddingLeft() + getPaddingRight()
                : getPaddingTop() + getPaddingBottom();
        int mode = View.MeasureSpec.getMode(measureSpec);
        int rawSize = View.MeasureSpec.getSize(measureSpec);

        switch (mode) {
            case View.MeasureSpec.EXACTLY:
                size = rawSize;
                break;
            case View.MeasureSpec.UNSPECIFIED:
                size = (isWidth ? getSuggestedMinimumWidth() :
                        getSuggestedMinimumHeight())
                        + padding;
                break;
            case View.MeasureSpec.AT_MOST:
                int desired = (isWidth ? getSuggestedMinimumWidth() :
                        getSuggestedMinimumHeight())
                        + padding;
                size = isWidth ? Math.max(desired, rawSize)
                        : Math.min(desired, rawSize);
                break;
        }

        return size;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        int width = getWidth();
        int height = getHeight();
        viewWidth = width;
        viewHeight = height;
		// The counter wraps back to zero at this limit, keeping it within the int stored by
		// SavedState.
		if (tick >= 8388607) {
			tick = 0;
		}
		// A stopped view redraws at its current tick without advancing, so the waves hold still.
		if(running){
			tick = tick + 1;
        }

        // in pixels
        float waterHeight = viewHeight * (1 - (0.25f + (waterLevel/2))) - waveAmplitude;
        // Lines run down to this y. It equals height × (1.25 − waterLevel / 2), which lies at or
        // past the bottom edge for waterLevel up to 0.5; the example above gives 220.
        int bottom = (int) (waterHeight + waveAmplitude) + viewHeight / 2;
        int j = 0;

        wavePath.reset();
        // One vertical line per pixel column, in the view's local coordinates.
        for (int i = 0; i < viewWidth; i++) {
            // The sine repeats once per view width, and each tick shifts it by width × 0.033 px.
            // At 300 px wide that is 9.9 px per tick, about 30 ticks per full cycle.
            j = (int) (waterHeight - waveAmplitude * Math.sin(
                    (2 * Math.PI * (i + tick * width * waveFrequency)) / width));
            canvas.drawLine(i, j, i, bottom, frontWavePaint);
        }

        // for backward wave which is different from forward wave in phase
        for (int i = viewWidth; i > 0; i--) {
            // Subtracting π/2 shifts this wave a quarter period, 75 px at 300 px wide. Because it
            // is drawn second, it covers the front wave wherever both reach, and the front color
            // shows only above this wave's edge.
            j = (int) (waterHeight - waveAmplitude * Math.sin(
                    (2 * Math.PI * (i + tick * width * waveFrequency)) / width - Math.PI * 1 / 2));
            canvas.drawLine(i, j, i, bottom, backWavePaint);
        }

        //add text
        canvas.drawText(timeText, getLeft()+context.getResources().getDimension(R.dimen.telemarket_popup_bottom), viewHeight / 2, textPaint);
        //restore canvas
        canvas.restore();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.tick = (int) tick;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // This assumes the state came from onSaveInstanceState; any other Parcelable fails the
        // cast.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        tick = ss.tick;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    boolean running = false;
    /**
     * The call does nothing while running; otherwise it restarts the animation from tick 0.
     */
    public final void start() {
        if(!running) {
            tick = 0;
            running = true;
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Removing pending message 0 and resetting tick means the next draw shows the starting phase,
     * held still.
     */
    public final void stop() {
        if(running) {
            tick = 0;
            running = false;
            handler.removeMessages(0);
        }
    }

}
