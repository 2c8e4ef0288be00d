/*
 * Draws the Sunday-to-Saturday week that contains selected as seven equal cells in one row,
 * finding the Sunday with weekStart() on every draw. Taps and horizontal flings go through a
 * GestureDetector into userSelect(), which moves selected and redraws, and reports only while
 * needClick is true. clickOnSelectedDay() moves the selection and reports it regardless, then sets
 * needClick back to true. Reports go to every registered listener in registration order, and
 * sameDay() is also used by DayPickerView.
 */
package com.obvaren.emicall.widgets.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.obvaren.emicall.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One week (Sunday to Saturday) of days in a row; the selected day sits in a circle, today is
 * marked. Tapping a day selects it, swiping moves a week back or on (keeping the weekday); each
 * selection by the user is reported to the listeners (month from 0) while clicks are wanted
 * (setNeedClick). clickOnSelectedDay selects a day for the app, reports it and wants clicks again.
 */
public class WeekCalendarView extends View {

    /**
     * Registration ignores null and duplicates, so each listener is called at most once per
     * report.
     */
    private final List<OnCalendarClickListener> listeners = new ArrayList<OnCalendarClickListener>();
    private final Calendar selected = Calendar.getInstance();
    /**
     * When false, the user's taps and swipes still move the selection and redraw but report
     * nothing.
     */
    private boolean needClick = true;

    private int selectedTextColor;
    private int selectedCircleColor;
    private int selectedTodayCircleColor;
    private int normalTextColor;
    private int todayTextColor;
    private float dayTextSize;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;

    public WeekCalendarView(Context context) {
        this(context, null);
    }

    public WeekCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WeekCalendarView);
        selectedTextColor = a.getColor(R.styleable.WeekCalendarView_week_selected_text_color, Color.WHITE);
        selectedCircleColor = a.getColor(R.styleable.WeekCalendarView_week_selected_circle_color, Color.parseColor("#3399ff"));
        selectedTodayCircleColor = a.getColor(R.styleable.WeekCalendarView_week_selected_circle_today_color, Color.parseColor("#ff8800"));
        normalTextColor = a.getColor(R.styleable.WeekCalendarView_week_normal_text_color, Color.DKGRAY);
        todayTextColor = a.getColor(R.styleable.WeekCalendarView_week_today_text_color, Color.parseColor("#ff8800"));
        dayTextSize = a.getDimension(R.styleable.WeekCalendarView_week_day_text_size,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics()));
        a.recycle();
        setMinimumHeight((int) (48 * density));
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The cell comes from the x position, clamped to 0..6 so a tap on the right edge
                // still lands on Saturday. On a 700-pixel view x=450 gives cell 4, the Thursday of
                // the shown week.
                int index = (int) (e.getX() / (getWidth() / 7f));
                Calendar day = weekStart();
                day.add(Calendar.DAY_OF_MONTH, Math.max(0, Math.min(6, index)));
                userSelect(day);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (Math.abs(vx) > Math.abs(vy)) {
                    Calendar day = (Calendar) selected.clone();
                    // Moving by WEEK_OF_YEAR keeps the weekday: a selected Wednesday becomes the
                    // Wednesday of the next week on a leftward fling, or of the previous week on a
                    // rightward one.
                    day.add(Calendar.WEEK_OF_YEAR, vx < 0 ? 1 : -1);
                    userSelect(day);
                    return true;
                }
                return false;
            }
        });
    }

    public void registerOnCalendarClickListener(OnCalendarClickListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterOnCalendarClickListener(OnCalendarClickListener listener) {
        listeners.remove(listener);
    }

    /** Whether the user's taps and swipes report the day. */
    public void setNeedClick(boolean needClick) {
        this.needClick = needClick;
    }

    /** Selects the day (month from 0), shows its week and reports it. */
    public void clickOnSelectedDay(int year, int month, int day) {
        selected.set(year, month, day);
        invalidate();
        report();
        // Reports even while needClick is false, then turns user reporting back on.
        needClick = true;
    }

    private void userSelect(Calendar day) {
        // Copies the time, so the caller's Calendar object is not kept by the view.
        selected.setTimeInMillis(day.getTimeInMillis());
        invalidate();
        if (needClick) {
            report();
        }
    }

    private void report() {
        int y = selected.get(Calendar.YEAR);
        int m = selected.get(Calendar.MONTH);
        int d = selected.get(Calendar.DAY_OF_MONTH);
        // Iterates over a copy so a listener may register or unregister during its callback
        // without breaking the loop.
        for (OnCalendarClickListener l : new ArrayList<OnCalendarClickListener>(listeners)) {
            l.onClickDate(y, m, d);
        }
    }

    private Calendar weekStart() {
        Calendar start = (Calendar) selected.clone();
        // Steps back to Sunday: a Wednesday has DAY_OF_WEEK 4, so it adds 1-4=-3 days, and a
        // Sunday adds 0.
        start.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - start.get(Calendar.DAY_OF_WEEK));
        return start;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = getWidth() / 7f;
        float cy = getHeight() / 2f;
        // Each circle's radius is 40% of the smaller of the cell width and the view height, so it
        // fits both ways.
        float radius = Math.min(cell, getHeight()) * 0.4f;
        Calendar today = Calendar.getInstance();
        Calendar day = weekStart();
        paint.setTextSize(dayTextSize);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < 7; i++) {
            float cx = cell * i + cell / 2f;
            boolean isSelected = sameDay(day, selected);
            boolean isToday = sameDay(day, today);
            if (isSelected) {
                // A selected today gets its own circle colour; an unselected today is marked by
                // text colour only.
                paint.setColor(isToday ? selectedTodayCircleColor : selectedCircleColor);
                canvas.drawCircle(cx, cy, radius, paint);
                paint.setColor(selectedTextColor);
            } else {
                paint.setColor(isToday ? todayTextColor : normalTextColor);
            }
            canvas.drawText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), cx, cy - (paint.ascent() + paint.descent()) / 2f, paint);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    static boolean sameDay(Calendar a, Calendar b) {
        // Compares the calendar date only, ignoring time of day, so two instants on the same day
        // match.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
