/*
 * Hosts an attendance screen that switches between a calendar view (a week calendar strip above an
 * AttendanceCalendarFragment) and a monthly records view (a MonthViewFragment), both in one
 * container, with two dot images marking which view is shown. Tapping the title or the date hint
 * toggles the views through recordsMode. Tapping a date on the week strip rebuilds selectedDate
 * and pushes its timestamp into the calendar fragment. Both fragments are created once and then
 * hidden or shown, so each keeps its state while the other is visible. RuleActionListener
 * callbacks become a progress dialog or the launch of a detail screen.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.UserSession;
import com.obvaren.emicall.widgets.calendarview.OnCalendarClickListener;
import com.obvaren.emicall.widgets.calendarview.OnCalendarDaySelectListener;
import com.obvaren.emicall.widgets.calendarview.WeekCalendarView;

import org.joda.time.DateTime;

public class AttendanceStatisticActivity extends BaseActivity implements View.OnClickListener, RuleActionListener, OnCalendarClickListener, OnCalendarDaySelectListener {
    private TextView titleView;
    private TextView recordsView;
    private TextView dateHintView;
    private ImageView leftDot;
    private ImageView rightDot;

    /**
     * Set to the current moment in onCreate and to local midnight of the picked day after a
     * calendar tap; onClick uses it when leaving the records view.
     */
    private DateTime selectedDate;
    private AttendanceCalendarFragment calendarFragment;
    private MonthViewFragment recordFragment;

    private ImageView backButton;
    private WeekCalendarView calendarView;

    /**
     * Makes onDaySelected swallow its first call; onDestroy sets it back to true.
     */
    private boolean ignoreNextSelect = true;
    /**
     * False while the calendar view is shown; flipped after every title or date-hint tap.
     */
    private boolean recordsMode = false;  // 是否显示记录界面
    /**
     * Read once when the activity object is constructed; showFragment passes it to the calendar
     * fragment only if it is non-empty.
     */
    private String uid = UserSession.getInstance().getUid();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_attendance_statistic_activity);

        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.statistics);
        titleView.setOnClickListener(this);

        recordsView = (TextView) findViewById(R.id.tv_right);
        recordsView.setText(R.string.records);
        recordsView.setOnClickListener(this);

        dateHintView = (TextView) findViewById(R.id.tv_date_hint);
        selectedDate = new DateTime();
        // Shows only year and month, with a two-digit month, matching the format onClickDate
        // writes later.
        String dateStr = selectedDate.toString("yyyy-MM");
        dateHintView.setText(dateStr);
        dateHintView.setOnClickListener(this);

        calendarView = (WeekCalendarView) findViewById(R.id.wcvCalendar);
        calendarView.registerOnCalendarClickListener(this);

        leftDot = (ImageView) findViewById(R.id.left_dot);
        rightDot = (ImageView) findViewById(R.id.right_dot);

        // Starts in the calendar view for the current time, which agrees with recordsMode starting
        // false.
        showFragment(new DateTime().getMillis());
    }

    /**
     * Shows the calendar view: the strip is made visible and the right dot is highlighted. The
     * first call creates and adds the calendar fragment with its arguments. Later calls forward
     * the timestamp through setDate, but only once the fragment is attached. The records fragment,
     * if it exists, is hidden. recordsMode is left unchanged.
     */
    private void showFragment(long timestamp) {
        calendarView.setVisibility(View.VISIBLE);
        leftDot.setImageResource(R.drawable.dim_dot_shape);
        rightDot.setImageResource(R.drawable.dot_shape);
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);

        if (calendarFragment == null) {
            calendarFragment = new AttendanceCalendarFragment();
            Bundle bundle = new Bundle();
            // With a zero timestamp or no uid, the fragment gets an empty bundle rather than
            // partial arguments.
            if (timestamp != 0 && !TextUtils.isEmpty(uid)) {
                bundle.putLong("timestamp", timestamp);
                bundle.putString("uid", uid);
            }
            calendarFragment.setArguments(bundle);
            transaction.add(R.id.container, calendarFragment);
        } else if (calendarFragment.isAdded()) {
            calendarFragment.setDate(timestamp);
        }

        if (recordFragment != null) {
            transaction.hide(recordFragment);
        }

        transaction.show(calendarFragment).commit();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before calendarView is nulled, because afterwards the reference is gone.
        calendarView.unregisterOnCalendarClickListener(this);
        ignoreNextSelect = true;
        recordFragment = null;
        calendarFragment = null;
        calendarView = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_date_hint:
            case R.id.tv_title:
                // From records mode it returns to the calendar at the last selectedDate; otherwise
                // it hides the strip, swaps the dots, creates the MonthViewFragment on first use
                // and hides the calendar fragment.
                if (recordsMode) {
                    showFragment(selectedDate.getMillis());
                } else {
                    calendarView.setVisibility(View.GONE);
                    leftDot.setImageResource(R.drawable.dot_shape);
                    rightDot.setImageResource(R.drawable.dim_dot_shape);

                    FragmentManager manager = getFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                    if (recordFragment == null) {
                        recordFragment = new MonthViewFragment();
                        transaction.add(R.id.container, recordFragment);
                    }

                    if (calendarFragment != null) {
                        transaction.hide(calendarFragment);
                    }

                    transaction.show(recordFragment).commit();
                }

                // Flipped only after the switch, so the next tap goes the other way.
                recordsMode = !recordsMode;

                break;
            case R.id.tv_right:
                // The check-in query screen opens only with a network connection; without one a
                // short toast is shown instead.
                boolean netAvailable = FileUtils.isNetworkAvailable(app);
                if (netAvailable) {
                    Intent checkInQuery = new Intent(app, AttendanceCheckInQueryActivity.class);
                    startActivity(checkInQuery);
                } else {
                    Toast.makeText(app, getResources().getString(R.string.net_fail), Toast.LENGTH_SHORT)
                            .show();
                }
                break;
        }
    }

    @Override
    public final void onClickDate(int year, int month, int day) {
        Logger.info(AttendanceStatisticActivity.class.getSimpleName(), "year:" + year + ",month:" + month + ",day:" + day);
        // The calendar reports zero-based months and Joda-Time months start at 1, so month 0
        // becomes January; the time is set to 00:00.
        selectedDate = new DateTime(year, month+1, day, 0, 0);
        long timestamp = selectedDate.getMillis();

        // Pads the one-based month to two digits: month 2 gives 3 and prints "03", month 11 gives
        // "12".
        dateHintView.setText(year + "-" +  ((month+1 < 10)? ("0" + (month+1)) : (month+1)));
        showFragment(timestamp);
    }

    // 选中某一天
    @Override
    public final void onDaySelected(int year, int month, int day) {
        Logger.info(AttendanceStatisticActivity.class.getSimpleName(), "onDaySelected");
        // The first call only clears the flag.
        if (ignoreNextSelect) {
            ignoreNextSelect = false; // the first selection is skipped
        } else {
            // Later calls reset the UI to the calendar state and clear recordsMode without a
            // fragment transaction, then ask the strip to click the selected day, passing the
            // month still zero-based.
            calendarView.setNeedClick(false);
            selectedDate = new DateTime(year, month+1, day, 0, 0);

            calendarView.setVisibility(View.VISIBLE);
            leftDot.setImageResource(R.drawable.dim_dot_shape);
            rightDot.setImageResource(R.drawable.dot_shape);

            recordsMode = false;
            calendarView.clickOnSelectedDay(year, month ,day);
        }
    }

    @Override
    public final void onReset() {
        // Paired with onClear, which dismisses the same progress dialog.
        showProgressDialog(getString(R.string.check_in_query_progress), true);
    }

    @Override
    public final void onClear() {
        dismissProgressDialog();
    }

    @Override
    public final void onRangeSet(long statisticsId, long timestamp, String name) {
        // Forwards the three values unchanged as extras; StatisticsDetailActivity reads them under
        // these keys.
        Intent intent = new Intent(this, StatisticsDetailActivity.class);
        intent.putExtra("timestamp", timestamp);
        intent.putExtra("statistics_id", statisticsId);
        intent.putExtra("name", name);
        startActivity(intent);
    }

    @Override
    public final void onNameSet(String statisticIds, String title) {
        // Only a string containing ';' is opened, because SingleStatisticsActivity splits on ';'.
        // A single id or an empty string instead shows a tip built from the title.
        if (!TextUtils.isEmpty(statisticIds) && statisticIds.contains(";")) {
            Intent singleIntent = new Intent(this, SingleStatisticsActivity.class);
            singleIntent.putExtra("SingleStatisticsActivity", statisticIds);
            singleIntent.putExtra("title", title);
            startActivity(singleIntent);
        } else {
            String tip = String.format(getString(R.string.single_statistics_tip), title);
            Toast.makeText(app, tip, Toast.LENGTH_SHORT).show();
        }
    }
}
