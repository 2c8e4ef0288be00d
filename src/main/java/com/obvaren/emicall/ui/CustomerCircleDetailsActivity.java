/*
 * Shows one customer's event records in a swipeable list and lets the user sync, delete, open or
 * set alerts on them. onCreate reads the customer id and name from the launching intent and wires
 * the buttons to one shared click listener. It then starts a CursorLoader whose finish callback
 * re-queries the events filtered by that id and rebuilds the adapter. It also starts two worker
 * threads. The background AsyncTasks report progress to the handler through the msg* codes. The
 * alarm-cancel paths and the clock dialog share the recordId, eventName and eventDetail fields,
 * which are filled from the chosen row before each use.
 */
package com.obvaren.emicall.ui;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.ApiUris;
import com.obvaren.emicall.date.DateContext;
import com.obvaren.emicall.date.DateFormatChecker;
import com.obvaren.emicall.date.DateTimePicker;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.CRMItem;
import com.obvaren.emicall.service.receiver.CustomerEventAlarmReceiver;
import com.obvaren.emicall.swipelistview.SwipeListView;
import com.obvaren.emicall.swipelistview.SwipeListViewListener;
import com.obvaren.emicall.ui.adapters.CustomerCircleDetailsAdapter;
import com.obvaren.emicall.ui.adapters.SelectItemAdapter;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.ui.outsideCheckIn.OutsideCheckInDetailActivity;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.utils.ServerUtils;
import com.obvaren.emicall.widgets.LoadingDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements DetailsListener so the adapter's delete and clock callbacks arrive here, and
 * LoaderCallbacks so content changes trigger a reload.
 */
public class CustomerCircleDetailsActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, CustomerCircleDetailsAdapter.DetailsListener {
    private final static String logTag = "CustomerCircleDetailsActivity";
    private Button backButton;
    private TextView titleView;
    private Button menuButton;
    private SwipeListView listView;
    private Button addRecordButton;
    private Button callButton;
    private Button searchButton;

    /**
     * Replaced by a new instance on every finished load; it stays null until the first load
     * completes.
     */
    CustomerCircleDetailsAdapter adapter = null;
    private ToggleButton callSwitch;

    /**
     * Stays 0 when the intent lacks "cid". It is sent as a string in every "cid=?" selection, so 0
     * matches only rows whose cid is 0.
     */
    int customerId;
    String customerName;
    CRMItem customer;
    Cursor cursor = null;
    /**
     * Codes for handler.what: the start codes go out as empty messages from onPreExecute, and the
     * done codes carry the task's integer result in arg1.
     */
    public final int msgDeleteStart = 2;
    public final int msgDeleteDone = 3;
    public final int msgSyncStart = 4;
    public final int msgSyncDone = 5;
    private String[] menuItems = null;
    /**
     * Static and set from display metrics in onCreate; it sizes the swipe offset of the list.
     */
    public static int screenWidth;

    AlertDialog menuDialog;
    AlertDialog confirmDialog;
    LoadingDialog loadingDialog3;
    /**
     * Holds the row's "id" column, not its "_id", from the last onDeleteClick or onClockClick
     * lookup. It is used as the PendingIntent request code and as the key in calcRemainingTime. If
     * a lookup finds no row, it keeps the previous value.
     */
    int recordId;

    /**
     * Copied into alarm intent extras. Because the fields are shared, DeleteCustomerTask puts
     * whatever the last lookup left here into every intent it builds.
     */
    String eventName;
    String eventDetail;

    DateTimePicker dateTimePicker;
    AlarmManager alarmManager = null;
    PendingIntent alarmIntent = null;
    long windowMillis = 2592000L;

    private Handler handler;
    private Thread workerThread = null;

    PreferenceStore preferenceStore;

    /**
     * Built in the constructor so it already exists when onCreate attaches it to the buttons.
     */
    public View.OnClickListener clickListener;

    public CustomerCircleDetailsActivity() {
        clickListener = new CustomerCircleDetailsClickListener(this);
    }

    /**
     * Static helper that stores the dialog in activity.confirmDialog, so the confirm and cancel
     * listeners can reach it through the activity.
     */
    static void showDeleteCustomerDialog(CustomerCircleDetailsActivity activity) {
        activity.confirmDialog = new AlertDialog.Builder(activity, R.style.MyDialogStyle).create();
        View layout = LayoutInflater.from(activity).inflate(R.layout.confirm_dialog, null);
        TextView confirm = (TextView) layout.findViewById(R.id.txt_confirm);
        TextView cancel = (TextView) layout.findViewById(R.id.txt_cancel);
        TextView info = (TextView) layout.findViewById(R.id.txt_info);
        info.setText(R.string.delete_customer_tips);
        cancel.setOnClickListener(new CustomerCircleDetailsCancelListener(activity));
        confirm.setOnClickListener(new CustomerCircleDetailsConfirmListener(activity));

        Window window = activity.confirmDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        // setContentView follows show() because AlertDialog installs its own layout when first
        // shown, which would replace an earlier content view.
        activity.confirmDialog.show();
        activity.confirmDialog.setContentView(layout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.customer_circle_details_activity);
        Logger.info(logTag, "initCtrl...");

        backButton = (Button) findViewById(R.id.btn_customer_circle_details_back);
        backButton.setOnClickListener(clickListener);

        titleView = (TextView) findViewById(R.id.tv_customer_circle_details_title);

        menuButton = (Button) findViewById(R.id.btn_customer_circle_details_menu);
        menuButton.setOnClickListener(clickListener);

        addRecordButton = (Button) findViewById(R.id.btn_add_new_record);
        addRecordButton.setOnClickListener(clickListener);

        callButton = (Button) findViewById(R.id.btn_customer_details_call);
        callButton.setOnClickListener(clickListener);

        searchButton = (Button) findViewById(R.id.btn_customer_circle_details_search);
        searchButton.setOnClickListener(clickListener);

        listView = (SwipeListView) findViewById(R.id.slv_customer_circle_details);
        // The left offset is the width minus the converted 56dp. For example, if dpToPx returns
        // 168 on a 1080px-wide screen, the offset is 912px.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        listView.setSwipeListViewListener(new RecordSwipeListener());
        listView.setOffsetLeft(screenWidth - ServerUtils.dpToPx(this, 56.0F));
        listView.setOffsetRight(0);
        listView.setAnimationTime(30);
        listView.setSwipeOpenOnLongPress(false);

        // Without a "cid" extra the title stays empty and customer stays null. With "cid" equal to
        // 0 the title is set, but no customer is read from the database.
        Intent intent = getIntent();
        if (intent.hasExtra("cid")) {
            customerId = intent.getIntExtra("cid", 0);
            customerName = intent.getStringExtra("cm_name");
            titleView.setText(customerName);
            if (customerId != 0) {
                customer = DBHelper.getInstance().getCustomer(customerId);
            }
        }

        callSwitch = (ToggleButton) findViewById(R.id.tb_telephone_call_switch);
        callSwitch.setOnCheckedChangeListener(new CustomerCircleDetailsCheckedListener(this));

        // Loader id 0 must match the destroyLoader(0) call in onDestroy.
        getLoaderManager().initLoader(0, null, this);
        new CustomerCircleDetailsLoadThread(this).start();

        preferenceStore = new PreferenceStore(this);
        workerThread = new Thread(new CustomerCircleAlertChecker(this));
        workerThread.start();


        // Assigned after the loader and both threads have started; the AsyncTasks read it in
        // onPreExecute and onPostExecute.
        handler = new CustomerCircleDetailsHandler(this);
    }

    /**
     * The labels are built once and cached in menuItems. Item positions follow this array order,
     * so reordering it moves each label to another position.
     */
    public final void showMenuDialog() {
        if (menuItems == null) {
            menuItems = new String[]{
                    getResources().getString(R.string.customer_circle_details_menu_show_customer_details),
                    getResources().getString(R.string.customer_circle_details_menu_edit_customer_details),
                    getResources().getString(R.string.customer_circle_details_menu_refresh_customer_details),
                    getResources().getString(R.string.customer_circle_details_menu_delete_customer)
            };
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.room_dialog, null);
        menuDialog = new AlertDialog.Builder(this, R.style.MyDialogStyle).create();

        ListView menu_list = (ListView) layout.findViewById(R.id.room_listview);
        TextView cancel = (TextView) layout.findViewById(R.id.txt_cancel);
        cancel.setOnClickListener(clickListener);
        SelectItemAdapter selectItemAdapter = new SelectItemAdapter(this, menuItems,
                menuItems[3].toString());
        menu_list.setAdapter(selectItemAdapter);
        menu_list.setOnItemClickListener(new CustomerCircleDetailsItemClickListener(this));

        menuDialog.show();

        // The window attributes are changed after show() so the dialog spans the full display
        // width.
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = menuDialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        menuDialog.getWindow().setAttributes(lp);

        Window window = menuDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        menuDialog.setContentView(layout);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases loader 0 started in onCreate.
        getLoaderManager().destroyLoader(0);
        if (adapter != null) {
            adapter = null;
        }
        dateTimePicker = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(this, ApiUris.customerEventsUri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        Logger.info(logTag, "onLoadFinished!");
        activateCursorOnMainThread();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.changeCursor(null);
    }

    /**
     * Only resultCode 0 is handled. A reply with "delete_customer_info" finishes the screen. A
     * reply with both "update_data" and "cm_name" sets the title and reloads the customer twice:
     * once in each block.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String update;
        if (data == null) {
            Logger.info(logTag, "onActivityResult()... ,data:null");
        }
        Logger.info(logTag, "onActivityResult()... ,requestCode:" + requestCode + " ," + "resultCode:" + resultCode);
        if (resultCode == 0) {
            if (data == null) {
                return;
            } else if (data.hasExtra("delete_customer_info")) {
                finish();
            }
            if (data != null && data.hasExtra("update_data")) {
                update = data.getStringExtra("cm_name");
                titleView.setText(update);
                if (customerId != 0) {
                    customer = DBHelper.getInstance().getCustomer(customerId);
                }
            }
        }
        if (resultCode == 0 && data != null && data.hasExtra("cm_name")) {
            update = data.getStringExtra("cm_name");
            titleView.setText(update);
            if (customerId != 0) {
                customer = DBHelper.getInstance().getCustomer(customerId);
            }
        }
    }

    /**
     * Queries this customer's events, newest modify_time first, and replaces both the cursor and
     * the adapter fields. The activity is registered as the adapter's listener, so delete and
     * clock clicks come back here.
     */
    private void activateCursorOnMainThread() {
        cursor = getContentResolver().query(
                ApiUris.customerEventsUri,
                null,
                "cid=?",
                new String[]{customerId + ""},
                "modify_time DESC"
        );
        adapter = new CustomerCircleDetailsAdapter(this, cursor, listView);
        adapter.setCustomerCircleDetailsListener(this);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Raw AsyncTask whose doInBackground returns an Integer, which onPostExecute casts back and
     * unboxes into arg1.
     */
    public final class LoadRecordsTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            handler.sendEmptyMessage(msgSyncStart);
        }

        @Override
        protected Integer doInBackground(Object[] objects) {

            // When the device is online, the result is whatever getCustomerEvents returns for this
            // customer, given the local record count and 10. Offline, the result is -1.
            if (DBHelper.getInstance().isNetworkConnected(CustomerCircleDetailsActivity.this)) {
                return WebService.getInstance().getCustomerEvents(customerId, DBHelper.getInstance().countCustomerRecords(customerId),
                        10);
            } else {
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            Integer integer = (Integer) result;
            Message message = new Message();
            message.what = msgSyncDone;
            message.arg1 = integer;
            handler.sendMessage(message);

            super.onPostExecute(integer);
        }
    }

    /**
     * Before deleting the customer remotely, cancels the alarms of every record of this customer
     * whose e_clock is "1".
     */
    public final class DeleteCustomerTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            handler.sendEmptyMessage(msgDeleteStart);
        }

        @Override
        protected Integer doInBackground(Object[] objects) {
            int ret = 0;
            if (DBHelper.getInstance().isNetworkConnected(CustomerCircleDetailsActivity.this)) {
                ArrayList<CRMItem> customers = new ArrayList<>();
                String selection = "cid=?" + " and e_clock=?";
                Cursor cursor = getContentResolver().query(
                        ApiUris.customerEventsUri, null, selection, new String[]{customerId + "", "1"}, null
                );
                // cancel every alarm set for this customer's records
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        int recordId = cursor.getInt(cursor.getColumnIndex("id"));
                        Intent intent = new Intent(CustomerCircleDetailsActivity.this, CustomerEventAlarmReceiver.class);
                        intent.putExtra("cm_name", customerName);
                        intent.putExtra("id", recordId);
                        intent.putExtra("e_name", eventName);
                        intent.putExtra("e_detail", eventDetail);
                        // AlarmManager matches a PendingIntent by its receiver class and request
                        // code, not by extras, so the row's "id" must equal the request code used
                        // when the alarm was set.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(CustomerCircleDetailsActivity.this, recordId, intent, 0);
                        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                        if (alarmManager != null) {
                            alarmManager.cancel(pendingIntent);
                        }
                    }
                    cursor.close();
                }
                Logger.info(logTag, "Start to delete customer!");
                // The customer field is sent as a one-item list; it is null if onCreate never
                // loaded it.
                customers.add(customer);
                ret = WebService.getInstance().deleteCustomers(customers);
                if (ret == 0) {
                    DBHelper.getInstance().sync(app, WebUrlManager.getInstance().getUserName(), WebUrlManager.getInstance()
                            .getSipUri(), WebUrlManager.getInstance().getServerPort());
                }
                Logger.info(logTag, "delete customer End!");
            } else {
                ret = 1;
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Object result) {
            Integer integer = (Integer) result;
            Message message = new Message();
            message.what = msgDeleteDone;
            message.arg1 = integer;
            handler.sendMessage(message);
            super.onPostExecute(integer);
        }
    }

    /**
     * Deletes one local row by its "_id" only when the network is connected. It returns 1 either
     * way and sends no handler message.
     */
    public final class DeleteRecordTask extends AsyncTask {
        String recordId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Object[] objects) {
            if (DBHelper.getInstance().isNetworkConnected(CustomerCircleDetailsActivity.this)) {
                Logger.info(logTag, "Start to delete customer record!");
                Logger.info(logTag, "id:" + recordId);
                getContentResolver().delete(ApiUris.customerEventsUri, "_id=?",
                        new String[]{recordId});
                Logger.info(logTag, "delete customer record End!");
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute((Integer) result);
        }

        DeleteRecordTask(String id) {
            recordId = id;
        }
    }

    /**
     * Formats now to whole seconds and parses it back, which drops milliseconds. The method
     * returns true when dateStr is at or before the current second. For example, a time 30 seconds
     * earlier gives diff -30000, so the result is true. If dateStr does not parse, d2 stays null
     * and the subtraction throws NullPointerException.
     */
    static boolean isNotInFuture(String dateStr) {
        Date d1 = null;
        Date d2 = null;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String str = f.format(new Date());
        try {
            d1 = f.parse(str);
            Logger.info(logTag, "d1:" + d1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            d2 = f.parse(dateStr);
            Logger.info(logTag, "d2:" + d2);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Long diff = d2.getTime() - d1.getTime();


        Logger.info(logTag, "diff:" + diff);
        return diff <= 0;
    }

    @Override
    public final void onDeleteClick(String eventId) {
        Cursor cursor = getContentResolver().query(ApiUris.customerEventsUri, null,
                "_id=?", new String[]{eventId}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                recordId = cursor.getInt(cursor.getColumnIndex("id"));
                eventName = cursor.getString(cursor.getColumnIndex("e_name"));
                eventDetail = cursor.getString(cursor.getColumnIndex("e_detail"));
            }
            cursor.close();
        }

        Intent intent = new Intent(this, CustomerEventAlarmReceiver.class);
        intent.putExtra("cm_name", customerName);
        // The "id" extra here is the "_id" string, but matching ignores extras, so only recordId
        // as the request code decides which alarm is cancelled.
        intent.putExtra("id", eventId);
        intent.putExtra("e_name", eventName);
        intent.putExtra("e_detail", eventDetail);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(CustomerCircleDetailsActivity.this, recordId, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }

        new DeleteRecordTask(eventId).execute();
    }


    @Override
    public final void onClockClick(String eventId) {
        Cursor cursor = getContentResolver().query(ApiUris.customerEventsUri, null,
                "_id=?", new String[]{eventId}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                recordId = cursor.getInt(cursor.getColumnIndex("id"));
                eventName = cursor.getString(cursor.getColumnIndex("e_name"));
                eventDetail = cursor.getString(cursor.getColumnIndex("e_detail"));
            }
            cursor.close();
        }

        View dialogView = LayoutInflater.from(this).inflate(R.layout.month_day_hour_minute_timer_picker_dialog, null);
        DateContext dateContext = new DateContext(this);
        dateTimePicker = new DateTimePicker(dialogView);
        dateTimePicker.textSize = dateContext.getScreenHeight();

        // Round-trips the current time through the format so the calendar holds now truncated to
        // whole seconds.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String str = f.format(new Date());
        Calendar calendar = Calendar.getInstance();
        if (DateFormatChecker.isValidDate(str, "yyyy-MM-dd")) {
            try {
                calendar.setTime(f.parse(str));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        int year1 = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, for example 0 for January, and is passed to the picker as
        // is.
        int month1 = calendar.get(Calendar.MONTH);
        int day1 = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // start the picker at the current time
        dateTimePicker.initPickers(year1, month1, day1, hour, minute);

        AlertDialog dialog = new AlertDialog.Builder(this, R.style.MyDialogStyle).create();

        TextView title = (TextView) dialogView.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.please_select_alert_time));
        TextView positiveButton = (TextView) dialogView.findViewById(R.id.btn_positive);
        TextView negativeButton = (TextView) dialogView.findViewById(R.id.btn_negative);

        positiveButton.setOnClickListener(new CustomerCircleAlarmSetListener(this, dialog, dialogView));
        negativeButton.setOnClickListener(new CustomerCircleDialogDismissListener(this, dialog, dialogView));

        Window window = dialog.getWindow();
        // The dialog sits mid-screen, unlike the bottom menus.
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.mystyle);
        dialog.show();
        dialog.setContentView(dialogView);
    }

    /**
     * end has no seconds field, for example "…10:20". The current seconds are appended before
     * parsing with the full pattern. Afterwards it returns the time from now to end in whole
     * minutes and stores end, with the added seconds, as this record's clock.
     */
    final Long calcRemainingTime(String end) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String cur = f.format(new Date());
        // the picked time has no seconds; take them from the current time
        String[] ary = cur.split(":");
        String last = ary[ary.length - 1];
        // With cur at 10:15:42 and end at 10:20, end becomes 10:20:42. The diff is then exactly
        // 300000 ms, giving 0 days, 0 hours and 5 minutes.
        end = end + ":" + last;

        Date d1 = null;
        Date d2 = null;

        try {
            d1 = f.parse(cur);
            Logger.info(logTag, "d1:" + d1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            d2 = f.parse(end);
            Logger.info(logTag, "d2:" + d2);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // If end does not parse, d2 is null and this line throws NullPointerException.
        Long diff = d2.getTime() - d1.getTime();
        Long day = diff / (1000 * 60 * 60 * 24);
        Long hour = (diff - day * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        Long minute = (diff - day * (1000 * 60 * 60 * 24) - hour * (1000 * 60 * 60)) / (1000 * 60);

        Logger.info(logTag, day + "天" + hour + "小时" + minute + "分");

        Long remainingTime = 0L;
        // For a past end, diff is negative and integer division truncates toward zero, so every
        // part is at most 0 and none of the parts is added. The method then returns 0, but the
        // clock is still written below.
        if (day > 0) {
            remainingTime += day * 24 * 60 * 60 * 1000;
        }
        if (hour > 0) {
            remainingTime += hour * 60 * 60 * 1000;
        }
        if (minute > 0) {
            remainingTime += minute * 60 * 1000;
        }
        // Marks the record's e_clock as "1", which is the flag DeleteCustomerTask uses to find
        // records with alarms to cancel.
        DBHelper.getInstance().updateEventClock(recordId, "1", end);
        return remainingTime;
    }

    /**
     * A tap on the back view only closes that row again.
     */
    final class RecordSwipeListener extends SwipeListViewListener {

        @Override
        public void onClickBackView(int position) {
            super.onClickBackView(position);
            listView.closeAnimate(position);
        }

        @Override
        public void onClickFrontView(int position) {
            super.onClickFrontView(position);
            Cursor cursor = getContentResolver().query(ApiUris.customerEventsUri, null,
                    "_id=?", new String[]{"" + adapter.getItemId(position)}, null);
            String detail = "";
            String record = "";
            int recordId = -1;
            String location = "";
            String longitude = "";
            String latitude = "";
            String photoLink = "";
            long modifyTime = 0;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    recordId = cursor.getInt(cursor.getColumnIndex("id"));
                    record = cursor.getString(cursor.getColumnIndex("e_name"));
                    detail = cursor.getString(cursor.getColumnIndex("e_detail"));
                    int type = cursor.getInt(cursor.getColumnIndex("type"));
                    // Despite its name, outsideType holds the row's cid column and is sent as the
                    // "cid" extra.
                    int outsideType = cursor.getInt(cursor.getColumnIndex("cid"));
                    location = cursor.getString(cursor.getColumnIndex("location"));
                    // "longtitude" is both the column name and the extra key, so it must be
                    // written exactly this way.
                    longitude = cursor.getString(cursor.getColumnIndex("longtitude"));
                    latitude = cursor.getString(cursor.getColumnIndex("latitude"));
                    photoLink = cursor.getString(cursor.getColumnIndex("photo_link"));
                    modifyTime = cursor.getLong(cursor.getColumnIndex("modify_time"));
                    if (type != 1) {
                        // A missing or empty title falls back to the no_title string; only the
                        // RecordDetailsActivity intent uses it.
                        if (record == null || record.equals("")) {
                            record = getResources().getString(R.string.no_title);
                        }
                        Intent intent;
                        if (type == 2) {
                            intent = new Intent(CustomerCircleDetailsActivity.this, OutsideCheckInDetailActivity.class);
                            intent.putExtra("cid", outsideType);
                            intent.putExtra("location", location);
                            intent.putExtra("longtitude", longitude);
                            intent.putExtra("latitude", latitude);
                            intent.putExtra("photo_link", photoLink);
                            intent.putExtra("e_detail", detail);
                            intent.putExtra("modify_time", modifyTime);
                            intent.putExtra("mode", "CUSTOMER_DETAIL_MODE");
                            startActivity(intent);
                        } else {
                            intent = new Intent(CustomerCircleDetailsActivity.this, RecordDetailsActivity.class);
                            intent.putExtra("id", recordId);
                            intent.putExtra("e_name", record);
                            intent.putExtra("e_detail", detail);
                            intent.putExtra("cm_name", customerName);
                            intent.putExtra("cid", customerId);
                            startActivity(intent);
                        }
                    }
                }
                cursor.close();
            }
        }
    }
}
