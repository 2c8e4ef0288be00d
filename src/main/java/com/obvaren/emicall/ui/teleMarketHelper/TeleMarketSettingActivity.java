/*
 * Shows daily outgoing-call statistics and the continuous-dialing preference. Setup selects today,
 * shows placeholders and calls loadCallRecords, whose result CallRecordCallback writes into the
 * count and duration views. Tapping the date opens a picker dialog. DatePickConfirmListener stores
 * the new year, month and day and calls loadCallRecords again, while DatePickCancelListener only
 * closes the dialog. The toggle is saved under "tele_market_continue_call".
 */
package com.obvaren.emicall.ui.teleMarketHelper;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.date.DatePickerView;
import com.obvaren.emicall.date.DateContext;
import com.obvaren.emicall.models.Callback;
import com.obvaren.emicall.models.TeleMarketCallRecord;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.PreferenceStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TeleMarketSettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private PreferenceStore prefs;

    private View headerView;
    private TextView backButton;
    private TextView titleView;
    TextView conclusionDateView;
    TextView conclusionCountView;
    TextView conclusionTimeView;
    //连续外呼
    private ToggleButton continueToggle;
    //datapickerView 必要字段
    int year;
    int month;
    int day;
    //datePicker
    DatePickerView datePicker;
    /**
     * Reused while non-null; both dialog buttons dismiss it and set it to null, so a later tap
     * creates a fresh dialog.
     */
    AlertDialog datePickerDialog;
    //webservice
    private Callback<TeleMarketCallRecord> callRecordCallback = new CallRecordCallback(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.info("TeleMarketSettingActivity", "onCreate");
        super.onCreate(savedInstanceState);
        initActivityResources();

        initViews();
    }

    @Override
    protected void onDestroy() {
        Logger.info("TeleMarketSettingActivity", "onDestroy");
        super.onDestroy();
    }

    private void initActivityResources() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.tele_market_setting_activity);

        if (DeviceUtils.isTablet()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        prefs = new PreferenceStore(this);
        //今天
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    private void initViews() {
        headerView = (View) this.findViewById(R.id.inc_header);
        backButton = (TextView) headerView.findViewById(R.id.tv_header_back);
        titleView = (TextView) headerView.findViewById(R.id.tv_header_title);
        backButton.setOnClickListener(this);
        titleView.setText(this.getString(R.string.tele_market_settings));

        Logger.info("TeleMarketSettingActivity", "initViews");

        conclusionDateView = (TextView) this.findViewById(R.id.tv_conclusion_date);
        conclusionCountView = (TextView) this.findViewById(R.id.tv_conclusion_count_data);
        conclusionTimeView = (TextView) this.findViewById(R.id.tv_conclusion_time_data);

        //获取数据
        conclusionCountView.setText("-");
        conclusionTimeView.setText(formatDuration(0));
        loadCallRecords(year, month, day);

        conclusionDateView.setText(getString(R.string.tele_market_conclusion_date, year, month, day));
        conclusionDateView.setOnClickListener(this);

        continueToggle = (ToggleButton) findViewById(R.id.tb_dial_mode_continue);
        // Defaults to true when nothing has been stored yet.
        boolean continueIsChecked = prefs.getBoolean("tele_market_continue_call", true);
        continueToggle.setChecked(continueIsChecked);
        continueToggle.setOnCheckedChangeListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_header_back:
                finish();
                break;
            case R.id.tv_conclusion_date:
                View dialogView = LayoutInflater.from(this).inflate(R.layout.year_month_day_timer_picker_dialog, null);
                // 新建prenker对象，通过该对象可以获取所选对象
                DateContext dateContext = new DateContext(this);
                // A new picker is built on every tap, bound to freshly inflated views and preset
                // to the current selection.
                datePicker = new DatePickerView(dialogView);
                datePicker.scale = dateContext.getScreenHeight();
                datePicker.setDate(year, month - 1, day);

                // 新建dialog对象，dialog内容为datepicker
                if (datePickerDialog == null) {
                    datePickerDialog = new AlertDialog.Builder(this, R.style.MyDialogStyle).create();
                }
                //设置标题
                TextView title = (TextView) dialogView.findViewById(R.id.title);
                title.setText(getResources().getString(R.string.tele_market_pick_date));

                TextView btnPositive = (TextView) dialogView.findViewById(R.id.btn_positive);
                TextView btnNegative = (TextView) dialogView.findViewById(R.id.btn_negative);
                btnPositive.setOnClickListener(new DatePickConfirmListener(this));
                btnNegative.setOnClickListener(new DatePickCancelListener(this, dialogView));
                Window window = datePickerDialog.getWindow();
                window.setGravity(Gravity.CENTER);
                window.setWindowAnimations(R.style.mystyle);
                // AlertDialog installs its own layout when first shown, so the custom view is set
                // after show() to replace it.
                datePickerDialog.show();
                datePickerDialog.setContentView(dialogView);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.tb_dial_mode_continue:
                continueToggle.setChecked(isChecked);
                // Persisted so initViews reads the same state the next time the screen opens.
                prefs.put("tele_market_continue_call", isChecked);
                break;
        }
    }

    /**
     * 获取特定日期的统计数据
     */
    final void loadCallRecords(int year, int month, int day) {
        // Builds a one-day window from midnight to the next midnight in local time and sends both
        // ends as Unix seconds. The next day is computed by hand: if day equals the month's
        // length, it rolls to the 1st of the next month, and after December to January 1 of year +
        // 1. February's length follows the Gregorian rule: year divisible by 4 and not by 100, or
        // by 400. For example, Feb 28 of a non-leap year gives 28, so the end is March 1.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Fields are not zero-padded, for example "-3-5", which SimpleDateFormat still parses
        // because its numeric fields accept single digits.
        String strBeginDate = year + "-" + month + "-" + day + " " + "00:00:00";
        String strEndDate;

        String[] elarry31 = {"1", "3", "5", "7", "8", "10", "12"};
        String[] elarry30 = {"4", "6", "9", "11"};
        List<String> elist31 = Arrays.asList(elarry31);
        List<String> elist30 = Arrays.asList(elarry30);
        if (day == (
                elist31.contains(String.valueOf(month))
                        ? 31
                        : elist30.contains(String.valueOf(month))
                        ? 30
                        : year % 4 == 0 && year % 100 != 0 || year % 400 == 0
                        ? 29 : 28)
                ) {
            if (month == 12) {
                year++;
                month = 1;
                day = 1;
            } else {
                month++;
                day = 1;
            }
        } else {
            day = day + 1;
        }

        strEndDate = year + "-" + month + "-" + day + " 00:00:00";

        Logger.info("TeleMarketSettingActivity", "strEndDate:" + strEndDate);

        try {
            long beginDate = formatter.parse(strBeginDate).getTime();
            // getTime returns milliseconds; dividing by 1000 gives the seconds the request takes.
            String strTeleMarketBeginDate = String.valueOf(beginDate / 1000);
            long endDate = formatter.parse(strEndDate).getTime();
            String strTeleMarketEndDate = String.valueOf(endDate / 1000);
            Logger.info("TeleMarketSettingActivity", "strEndDate:" + strTeleMarketEndDate);
            WebService.fetchTeleMarketCallRecord(strTeleMarketBeginDate, strTeleMarketEndDate, callRecordCallback);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * 格式化外呼统计结果
     */
    final String formatDuration(int times) {
        // Splits a seconds count into hours, minutes and seconds. For example, 3725 gives second 5
        // and leaves 62, then minute 2 and leaves 1, then hour 1. Zero or negative input leaves
        // all three at 0. Hours are not capped at 24, so 90000 gives 25. Each part is zero-padded
        // to two digits and passed to the tele_market_conclusion_time string.
        int second = 0;
        int minute = 0;
        int hour = 0;

        if (times > 0) {
            second = times % 60;
            times = times / 60;
        }
        if (times > 0) {
            minute = times % 60;
            times = times / 60;
        }
        if (times > 0) {
            hour = times;
        }

        return getString(R.string.tele_market_conclusion_time,
                String.format("%02d", hour >= 0 ? hour : 0),        //Hour
                String.format("%02d", minute),
                String.format("%02d", second));
    }
}
