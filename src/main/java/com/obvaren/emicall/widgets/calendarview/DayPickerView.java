/*
 * Draws one month as a seven-column grid that starts on Sunday, below a yyyy-MM title, with the
 * grid height split evenly over as many rows as the month needs. month holds the first day of the
 * shown month. A GestureDetector turns taps and horizontal flings into changes of selected or
 * month, each followed by a redraw. Taps map a point to a day with the same grid arithmetic onDraw
 * uses, and only days that enabled() accepts are selected and reported.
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

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * A month of days in a grid under the month's name; swiping moves a month back or on, tapping a
 * day reports it to the controller (month from 0). Days before today or after it are offered
 * only when enablePreviousDay / enableFutureDay allow them (both do unless set). With
 * currentDaySelected, today is reported to the controller as the first selection.
 */
public class DayPickerView extends View {

    private DayPickerController controller;
    /**
     * Kept on day 1 of the shown month, so adding months never overflows into the next one and
     * DAY_OF_WEEK gives the grid's offset.
     */
    private final Calendar month = Calendar.getInstance();
    /**
     * Starts at the time of construction. When currentDaySelected is false it is cleared, which
     * reads as 1 January 1970, so no day is drawn selected until a tap unless that month is shown.
     */
    private final Calendar selected = Calendar.getInstance();

    private int colorCurrentDay;
    private int colorSelectedDayBackground;
    private int colorSelectedDayText;
    private int colorPreviousDay;
    private int colorFutureDay;
    private int colorNormalDay;
    private int colorMonthName;
    private float textSizeDay;
    private float textSizeMonth;
    private int headerMonthHeight;
    private float selectedDayRadius;
    private int calendarHeight;
    private boolean enablePreviousDay;
    private boolean enableFutureDay;
    private boolean currentDaySelected;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;

    public DayPickerView(Context context) {
        this(context, null);
    }

    public DayPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        android.util.DisplayMetrics dm = context.getResources().getDisplayMetrics();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DayPickerView);
        colorCurrentDay = a.getColor(R.styleable.DayPickerView_colorCurrentDay, Color.parseColor("#ff8800"));
        colorSelectedDayBackground = a.getColor(R.styleable.DayPickerView_colorSelectedDayBackground, Color.parseColor("#3399ff"));
        colorSelectedDayText = a.getColor(R.styleable.DayPickerView_colorSelectedDayText, Color.WHITE);
        colorPreviousDay = a.getColor(R.styleable.DayPickerView_colorPreviousDay, Color.DKGRAY);
        colorFutureDay = a.getColor(R.styleable.DayPickerView_colorFutureDay, Color.LTGRAY);
        colorNormalDay = a.getColor(R.styleable.DayPickerView_colorNormalDay, Color.DKGRAY);
        colorMonthName = a.getColor(R.styleable.DayPickerView_colorMonthName, Color.BLACK);
        textSizeDay = a.getDimension(R.styleable.DayPickerView_textSizeDay,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, dm));
        textSizeMonth = a.getDimension(R.styleable.DayPickerView_textSizeMonth,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
        headerMonthHeight = a.getDimensionPixelSize(R.styleable.DayPickerView_headerMonthHeight, (int) (40 * dm.density));
        selectedDayRadius = a.getDimension(R.styleable.DayPickerView_selectedDayRadius, 16 * dm.density);
        calendarHeight = a.getDimensionPixelSize(R.styleable.DayPickerView_calendarHeight, (int) (240 * dm.density));
        enablePreviousDay = a.getBoolean(R.styleable.DayPickerView_enablePreviousDay, true);
        enableFutureDay = a.getBoolean(R.styleable.DayPickerView_enableFutureDay, true);
        currentDaySelected = a.getBoolean(R.styleable.DayPickerView_currentDaySelected, false);
        a.recycle();
        if (!currentDaySelected) {
            selected.clear();
        }
        month.set(Calendar.DAY_OF_MONTH, 1);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Calendar day = dayAt(e.getX(), e.getY());
                if (day != null && enabled(day)) {
                    // The tapped day's time is copied into selected rather than keeping the clone,
                    // and the controller gets a month counted from 0.
                    selected.setTimeInMillis(day.getTimeInMillis());
                    invalidate();
                    if (controller != null) {
                        controller.onDaySelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                                day.get(Calendar.DAY_OF_MONTH));
                    }
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // Only mostly horizontal flings turn the page: a leftward swipe (negative
                // velocity) shows the next month and a rightward one the previous; vertical flings
                // return false.
                if (Math.abs(vx) > Math.abs(vy)) {
                    month.add(Calendar.MONTH, vx < 0 ? 1 : -1);
                    invalidate();
                    return true;
                }
                return false;
            }
        });
    }

    /** With currentDaySelected, today starts selected and is reported to the new controller. */
    public void setController(DayPickerController controller) {
        this.controller = controller;
        // selected still holds the construction date unless a tap changed it, and that day is
        // reported at once to the newly set controller; a null controller is just stored.
        if (currentDaySelected && controller != null) {
            controller.onDaySelected(selected.get(Calendar.YEAR), selected.get(Calendar.MONTH),
                    selected.get(Calendar.DAY_OF_MONTH));
        }
    }

    private boolean enabled(Calendar day) {
        Calendar today = Calendar.getInstance();
        // Today is always selectable whatever the flags. The same-date check comes first because
        // day and today carry different times of day, which before() would compare.
        if (WeekCalendarView.sameDay(day, today)) {
            return true;
        }
        return day.before(today) ? enablePreviousDay : enableFutureDay;
    }

    private int rows() {
        // The offset is the weekday of the 1st counted from Sunday, 0 to 6. A month starting on
        // Wednesday (offset 3) with 31 days needs (3+31+6)/7=5 rows; one starting on Saturday
        // needs (6+31+6)/7=6.
        int offset = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        return (offset + month.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7;
    }

    private Calendar dayAt(float x, float y) {
        if (y < headerMonthHeight) {
            return null;
        }
        float cellW = getWidth() / 7f;
        float cellH = (getHeight() - headerMonthHeight) / (float) rows();
        int col = (int) (x / cellW);
        int row = (int) ((y - headerMonthHeight) / cellH);
        int offset = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        // Inverts the grid. On a 700-pixel-wide view the cells are 100 wide, so a tap at x=250 in
        // the second row of a month with offset 3 gives col 2, row 1 and day 7+2-3+1=7.
        int dayOfMonth = row * 7 + col - offset + 1;
        // Taps on the blank cells before the 1st or after the last day, or at the right edge where
        // col reaches 7, give null.
        if (col > 6 || dayOfMonth < 1 || dayOfMonth > month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return null;
        }
        Calendar day = (Calendar) month.clone();
        day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        return day;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Takes the full width offered and asks for the header plus the calendar height, 40 dp
        // plus 240 dp by default, within the parent's limit.
        setMeasuredDimension(width, resolveSize(headerMonthHeight + calendarHeight, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events go to the detector first; the View's own handling runs only if the detector did
        // not consume the event.
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSizeMonth);
        paint.setColor(colorMonthName);
        String title = new SimpleDateFormat("yyyy-MM").format(month.getTime());
        // Centres the title vertically in the header. Ascent is negative, so subtracting half of
        // ascent plus descent moves the baseline to where the text's middle meets the header's
        // middle.
        canvas.drawText(title, getWidth() / 2f, headerMonthHeight / 2f - (paint.ascent() + paint.descent()) / 2f, paint);

        int rows = rows();
        float cellW = getWidth() / 7f;
        float cellH = (getHeight() - headerMonthHeight) / (float) rows;
        int offset = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        Calendar today = Calendar.getInstance();
        Calendar day = (Calendar) month.clone();
        paint.setTextSize(textSizeDay);
        for (int d = 1; d <= month.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
            day.set(Calendar.DAY_OF_MONTH, d);
            // index is the day's cell counted from the grid's first cell; index%7 gives the column
            // and index/7 the row.
            int index = offset + d - 1;
            float cx = (index % 7) * cellW + cellW / 2f;
            float cy = headerMonthHeight + (index / 7) * cellH + cellH / 2f;
            // Colour priority: the selected day wins over today, and today wins over a day outside
            // the allowed range, which is greyed as a past or future day.
            if (WeekCalendarView.sameDay(day, selected)) {
                paint.setColor(colorSelectedDayBackground);
                canvas.drawCircle(cx, cy, selectedDayRadius, paint);
                paint.setColor(colorSelectedDayText);
            } else if (WeekCalendarView.sameDay(day, today)) {
                paint.setColor(colorCurrentDay);
            } else if (!enabled(day)) {
                paint.setColor(day.before(today) ? colorPreviousDay : colorFutureDay);
            } else {
                paint.setColor(colorNormalDay);
            }
            canvas.drawText(String.valueOf(d), cx, cy - (paint.ascent() + paint.descent()) / 2f, paint);
        }
    }
}
