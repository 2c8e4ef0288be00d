/*
 * Shows a user's check-in records for one of the last three calendar months, and lets an admin
 * switch to another account's records. A month button or the contact picker calls queryRecords.
 * That clears the rows, shows the loading dialog and starts a QueryThread over a start and end
 * range in Unix seconds. readQueryResult then turns the records into DayAndTime rows five at a
 * time, walking backward from currentIndex and placing each page in front of items before posting
 * message 200 to handler. Photo links are mapped to files under the sender's download folder, and
 * missing files are fetched in the background.
 */
package com.obvaren.emicall.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.account.HttpDownloader;
import com.obvaren.emicall.account.FileDownloadTask;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.models.AttendanceRecord;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.DayAndTime;
import com.obvaren.emicall.models.FileTransferHelper;
import com.obvaren.emicall.models.WebContactInfo;
import com.obvaren.emicall.ui.adapters.CheckInListAdapter;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.widgets.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CheckInQueryActivity extends BaseActivity implements View.OnClickListener
{
    private RelativeLayout titleLayout;

    private Button backButton;

    private TextView queryButton;

    private TextView titleText;

    private Button oneMonthButton;

    private Button twoMonthButton;

    private Button threeMonthButton;

    /**
     * Raw records for the queried range; readQueryResult reads them by index from currentIndex
     * downward and needs the list to be set before it runs.
     */
    List<AttendanceRecord> records = null;

    /**
     * Rows in display order: each new page goes in front of the rows already here, then
     * markFirstOfDay runs over the whole list.
     */
    ArrayList<DayAndTime> items = new ArrayList<DayAndTime>();

    /**
     * Rows built for the current page only, collected from the highest index down and reversed
     * before being merged into items.
     */
    ArrayList<DayAndTime> resultItems = new ArrayList<DayAndTime>();

    /**
     * Copy of items taken just before a merge, so the old rows can be appended after the new page.
     */
    ArrayList<DayAndTime> previousItems = new ArrayList<DayAndTime>();

    ListView listView;

    CheckInListAdapter adapter;

    LoadingDialog progressDialog = null;

    private String previousSender;

    String sender;

    /**
     * Month choice of the last query (1 is the current month, 2 the previous one, 3 the one
     * before); it stays -1 until the first query, which onCreate issues.
     */
    private int previousMonth = -1;

    private boolean isEditing = false;

    private String currentAccount;

    /**
     * Current month as 1 to 12, from Calendar.MONTH plus one.
     */
    private int currentMonth = -1;

    private PreferenceStore preferences;

    /**
     * Lowest record index of the page being built, derived from currentIndex and pageSize in
     * readQueryResult.
     */
    int startIndex;

    /**
     * Number of records turned into rows per call to readQueryResult.
     */
    int pageSize = 5;

    private String epId = "";

    /**
     * Highest record index not yet shown; it drops by pageSize after each page and goes negative
     * once record 0 has been listed, which stops further paging.
     */
    int currentIndex;

    private boolean isSuperIp = false;

    /**
     * The receiver, handler and list listeners each get this activity at construction; the
     * receiver is registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver = new CheckInReceiver(this);

    Handler handler = new CheckInHandler(this);

    private AbsListView.OnScrollListener scrollListener = new ListScrollListener(this);

    private AdapterView.OnItemClickListener itemClickListener = new ListItemClickListener(this);

    public CheckInQueryActivity()
    {
        // Reads the account name when the activity is constructed, before onCreate runs; onCreate
        // copies it into sender as the first account to query.
        currentAccount = WebUrlManager.getInstance().getUserName();
    }

    // Builds the next page of records and puts it in front of the items already listed.
    static void readQueryResult(CheckInQueryActivity activity, String account)
    {
        Logger.info("CheckInQueryActivity", "readQueryResult()..., account：" + account);
        activity.resultItems.clear();
        activity.previousItems.clear();
        // An empty record list leaves items unchanged and posts no message.
        if (activity.records.size() > 0) {
            // With pageSize 5 and currentIndex 12 the page covers records 12 down to 8; with
            // currentIndex 2 the lower bound is clamped to 0, giving three records.
            activity.startIndex = activity.currentIndex - (activity.pageSize - 1) >= 0
                ? activity.currentIndex - (activity.pageSize - 1) : 0;
            Logger.info("showList",
                String.valueOf(activity.currentIndex) + "----------------------"
                    + String.valueOf(activity.startIndex));
            // A negative currentIndex means every record has already been paged in, so nothing is
            // built or posted.
            if (activity.currentIndex >= 0) {
                // Walks backward and also stops early at the first null record.
                for (int index = activity.currentIndex;
                    index >= activity.startIndex && activity.records.get(index) != null; index--) {
                    String sTime = activity.records.get(index).getS_time();
                    DayAndTime item;
                    // Only timestamps of exactly 19 characters, as in the yyyy-MM-dd HH:mm:ss
                    // layout, are split by position: characters 5-6 give the month, 8-9 the day
                    // and 11-18 the time, so the day label is month, a dot, then day.
                    if (sTime != null && sTime.length() == 19) {
                        Logger.info("CheckInQueryActivity",
                            "Date2Time(), date：" + sTime + ", length:" + sTime.length());
                        String timeText = sTime.substring(11, 19);
                        Logger.info("CheckInQueryActivity", "Date2Time(), Time:" + timeText);
                        String month = sTime.substring(5, 7);
                        String day = sTime.substring(8, 10);
                        Logger.info("CheckInQueryActivity",
                            "Date2Time(), Day:" + month + activity.getString(R.string.month) + day
                                + activity.getString(R.string.day));
                        item = new DayAndTime(month + "." + day, timeText, false);
                    }
                    else {
                        if (sTime != null && sTime.length() != 19) {
                            Logger.error("CheckInQueryActivity",
                                "Date2Time(), ParseException:date exceed length：" + sTime.length());
                        }
                        // A null or wrong-length time yields no row for this record.
                        item = null;
                    }
                    if (item == null) {
                        Logger.info("CheckInQueryActivity",
                            "readQueryResult()..., mQueryRecord.size():" + activity.records.size()
                                + ", add item:" + index + ", == null");
                    }
                    else {
                        // The pattern uses HH, a 24-hour field, so the parsed timestamp matches
                        // the displayed time text.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // The full time string is parsed again to get epoch milliseconds for the
                        // row's timestamp; if parsing fails, the row is dropped without being
                        // added.
                        try {
                            Date date = format.parse(activity.records.get(index).getS_time());
                            String timestamp = "" + date.getTime();
                            item.setTimestamp(timestamp);
                            item.setLocation(activity.records.get(index).getS_location());
                            item.setLongtitudeAndLatitude(activity.records.get(index).getLongtitude(),
                                activity.records.get(index).getLatitude());
                            item.setPhotoNamstoUrl(activity.records.get(index).getPhoto_link());
                            item.setRemark(activity.records.get(index).getInfo());
                            item.setType(activity.records.get(index).getS_status());
                            Logger.info("CheckInQueryActivity",
                                "readQueryResult()..., mQueryRecord.size():" + index + ", timestamp:"
                                    + date.toString() + ", getPhotoNamstoUrl:" + item.getPhotoNamstoUrl());
                            // Links that contain neither ';' nor 'path', are empty, are file URIs,
                            // or already equal the default placeholder all get the default photo;
                            // because && binds tighter than ||, the first test needs both
                            // substrings to be absent.
                            if (!item.getPhotoNamstoUrl().contains(";") && !item.getPhotoNamstoUrl().contains("path")
                                || item.getPhotoNamstoUrl().equals("")
                                || item.getPhotoNamstoUrl().startsWith("file://")
                                || item.getPhotoNamstoUrl()
                                    .equals(activity.getResources().getString(R.string.check_in_photo_default))) {
                                item.setPhotoLocalUrl(
                                    activity.getResources().getString(R.string.check_in_photo_default));
                            }
                            else if (item.getPhotoNamstoUrl().contains("path")) {
                                // Links containing 'path' take the file name from the text after
                                // the last '=' and are fetched with ImageDownloadTask.
                                Logger.info("CheckInQueryActivity", "解析link IOS");
                                String[] parts = activity.records.get(index).getPhoto_link().split("=");
                                String displayName = parts[parts.length - 1];
                                Logger.info("CheckInQueryActivity", "displayName :" + displayName);
                                String path = FileDownloadTask.downloadDir + activity.sender + "/" + displayName;
                                File file = new File(path);
                                // The built path must resolve inside the sender's folder;
                                // otherwise the row keeps the default photo and no download
                                // starts.
                                if (!isInsideFolder(new File(FileDownloadTask.downloadDir + activity.sender), file)) {
                                    item.setPhotoLocalUrl(
                                        activity.getResources().getString(R.string.check_in_photo_default));
                                    activity.resultItems.add(item);
                                    continue;
                                }
                                // Creates the sender folder before the download writes into it.
                                if (!file.getParentFile().exists()) {
                                    file.getParentFile().mkdirs();
                                }
                                // A file already on disk is reused, so a photo at a given path is
                                // not fetched again.
                                if (file.exists() && file.isFile()) {
                                    Logger.info("CheckInQueryActivity", "file existed!");
                                    item.setPhotoLocalUrl(path);
                                    activity.resultItems.add(item);
                                    continue;
                                }
                                // The row points at the target path before the file exists;
                                // ImageDownloadTask refreshes the adapter once its download
                                // returns.
                                item.setPhotoLocalUrl(path);
                                activity.new ImageDownloadTask(activity,
                                    activity.records.get(index).getPhoto_link(), path).execute(new String[0]);
                                Logger.info("CheckInQueryActivity",
                                    "readQueryResult()...IOS, links:" + activity.records.get(index).getPhoto_link()
                                        + ", displayName:" + displayName + ", path:" + path + ", sender:"
                                        + activity.sender + ", existed:false");
                            }
                            else {
                                // The remaining links contain ';': the part before it is a remote
                                // path and the part after it a display name.
                                String[] parts = activity.records.get(index).getPhoto_link().split(";");
                                String remotePath = parts[0];
                                String displayName = parts[1];
                                // A remote path without '/' is skipped outright, so this record
                                // produces no row at all.
                                if (!remotePath.contains("/")) {
                                    continue;
                                }
                                // The local name is the second '/'-separated segment of the remote
                                // path followed by the display name; for remote path a/b and
                                // display name c.jpg the file is bc.jpg in the sender's folder.
                                String name = remotePath.split("/")[1];
                                String path = FileDownloadTask.downloadDir + activity.sender + "/" + name + displayName;
                                File file = new File(path);
                                if (!isInsideFolder(new File(FileDownloadTask.downloadDir + activity.sender), file)) {
                                    item.setPhotoLocalUrl(
                                        activity.getResources().getString(R.string.check_in_photo_default));
                                    activity.resultItems.add(item);
                                    continue;
                                }
                                if (file.exists() && file.isFile()) {
                                    item.setPhotoLocalUrl(path);
                                    activity.resultItems.add(item);
                                    Logger.info("CheckInQueryActivity",
                                        "readQueryResult()..., links:" + activity.records.get(index).getPhoto_link()
                                            + ", displayName:" + displayName + ", path:" + path + ", name:" + name
                                            + ", sender:" + activity.sender + ", existed:true");
                                    continue;
                                }
                                // Until the file arrives, the row shows the loading placeholder;
                                // the transfer is registered with FileTransferHelper and started
                                // with the row's millisecond timestamp.
                                item.setPhotoLocalUrl(
                                    activity.getResources().getString(R.string.check_in_photo_loading));
                                FileTransferHelper.getInstance().setContext(activity.getApplicationContext());
                                FileTransferHelper.getInstance()
                                    .insertCheckIntoFile(activity.records.get(index).getPhoto_link(), name,
                                        activity.sender);
                                FileTransferHelper.getInstance()
                                    .downloadFile(path, name, activity.sender, "30/" + timestamp);
                                Logger.info("CheckInQueryActivity",
                                    "readQueryResult()..., links:" + activity.records.get(index).getPhoto_link()
                                        + ", displayName:" + displayName + ", path:" + path + ", name:" + name
                                        + ", sender:" + activity.sender + ", existed:false");
                            }
                            Logger.info("CheckInQueryActivity",
                                "readQueryResult(), mRecord item:" + index + ", mRecord.s_status:"
                                    + activity.records.get(index).getS_status() + ", mRecord.UID:"
                                    + activity.records.get(index).getUID() + ", mRecord.s_time:"
                                    + activity.records.get(index).getS_time() + ", mRecord.s_location:"
                                    + activity.records.get(index).getS_location() + ", mRecord.longtitude:"
                                    + activity.records.get(index).getLongtitude() + ", mRecord.latitude:"
                                    + activity.records.get(index).getLatitude() + ", mRecord.info:"
                                    + activity.records.get(index).getInfo() + ", mRecord.photo_link:"
                                    + activity.records.get(index).getPhoto_link());
                            // Rows reaching this point are added after their photo URL is set; the
                            // earlier continue branches add their own row where they keep one.
                            activity.resultItems.add(item);
                        }
                        catch (ParseException e) {
                            Logger.error("CheckInQueryActivity",
                                "readQueryResult()..., mQueryRecord.get(i).getS_time(), ParseException...");
                            e.printStackTrace();
                        }
                    }
                }
                Message message = new Message();
                // Records were visited from high index to low, so reversing puts the page in
                // ascending index order before it is placed ahead of the existing rows.
                Collections.reverse(activity.resultItems);
                activity.previousItems = (ArrayList<DayAndTime>)activity.items.clone();
                activity.items.clear();
                activity.items.addAll(activity.resultItems);
                activity.items.addAll(activity.previousItems);
                // Flags are recomputed over the merged list because the new page's last row may
                // now border a row from another day.
                markFirstOfDay(activity.items);
                message.what = 200;
                // Moves to the next older page; with currentIndex 12 and pageSize 5 the next call
                // starts at 7.
                activity.currentIndex -= activity.pageSize;
                // Message 200 is sent only after items has been fully rebuilt.
                activity.handler.sendMessage(message);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        preferences = new PreferenceStore(this);
        // epId is read only when the IS_SUPER_IP preference is set; otherwise it stays empty and
        // isSuperIp stays false.
        if(preferences.getBoolean("IS_SUPER_IP", false)){
            isSuperIp = true;
            epId = preferences.getString("ep_id", "");
        }
        setContentView(R.layout.check_in_query_activity);
        if (DeviceUtils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        Logger.info("CheckInQueryActivity", "On onCreate!");

        // Calendar.MONTH is zero-based, so adding one gives 1 for January through 12 for December.
        currentMonth = (Calendar.getInstance().get(Calendar.MONTH)) + 1;
        Logger.info("CheckInQueryActivity", "getCurrentMonth(), month：" + currentMonth);
        Logger.info("CheckInQueryActivity", "initCtrol");

        titleLayout = (RelativeLayout)findViewById(R.id.check_in_query_title);
        titleLayout.setBackgroundColor(getResources().getColor(R.color.navigation_title_color));
        
        backButton = (Button)this.findViewById(R.id.btn_check_in_query_back);
        queryButton = (TextView)this.findViewById(R.id.btn_check_in_query_query);
        titleText = (TextView)this.findViewById(R.id.tv_check_in_query_title);
        oneMonthButton = (Button)this.findViewById(R.id.check_in_query_one_month);
        oneMonthButton.setText(currentMonth + getResources().getString(R.string.month));
        oneMonthButton.setOnClickListener(this);
        twoMonthButton = (Button)this.findViewById(R.id.check_in_query_two_month);
        twoMonthButton.setOnClickListener(this);
        threeMonthButton = (Button)this.findViewById(R.id.check_in_query_three_month);
        threeMonthButton.setOnClickListener(this);

        // Labels the other two buttons with the two months before, wrapping past January: in
        // January they read 12 and 11, in February 1 and 12.
        if (currentMonth == 1) {
            twoMonthButton.setText("12" + getResources().getString(R.string.month));
            threeMonthButton.setText("11" + getResources().getString(R.string.month));
        }
        else if (currentMonth == 2) {
            twoMonthButton.setText((currentMonth - 1) + getResources().getString(R.string.month));
            threeMonthButton.setText("12" + getResources().getString(R.string.month));
        }
        else {
            twoMonthButton.setText((currentMonth - 1) + getResources().getString(R.string.month));
            threeMonthButton.setText((currentMonth - 2) + getResources().getString(R.string.month));
        }
        // The one-month button starts highlighted to match the initial query below.
        oneMonthButton.setTextColor(0xff3cb3ee);
        twoMonthButton.setTextColor(Color.BLACK);
        threeMonthButton.setTextColor(Color.BLACK);
        backButton.setOnClickListener(this);
        queryButton.setOnClickListener(this);
        // The signed-in account is both the first account queried and the starting previous
        // sender.
        sender = currentAccount;
        previousSender = sender;
        listView = (ListView)this.findViewById(R.id.lv_check_in_query_listview);
        listView.setVisibility(View.INVISIBLE);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(scrollListener);
        adapter = new CheckInListAdapter(this, listView, "query");
        listView.setAdapter(adapter);
        progressDialog =
            new LoadingDialog(this, getResources().getString(R.string.check_in_query_progress));
        progressDialog.setCancelable(true);
        // Only an account with the admin role sees the button that opens the contact picker for
        // another account.
        if (WebContactInfo.getInstance().getContactByAccount(currentAccount).isAdminRole()) {
            queryButton.setVisibility(View.VISIBLE);
        }
        else {
            queryButton.setVisibility(View.GONE);
        }

        // Covers the current month: getMonthStart takes a zero-based month, so currentMonth - 1 is
        // this month, and getMonthEnd(currentMonth) ends on this month's last day.
        queryRecords(sender,
            1,
            getMonthStart(currentMonth - 1),
            getMonthEnd(currentMonth));
        // Registered after the first query starts; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.service.ACTION_AUTO_DOWNLOAD_CHECKIN");
        registerReceiver(receiver, filter);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Logger.info("CheckInQueryActivity", "On onStart!");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Logger.info("CheckInQueryActivity", "On resume!");
    }

    @Override
    public void onStop()
    {
        super.onStop();
        isEditing = false;
        Logger.info("CheckInQueryActivity", "On Stop!");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Logger.info("CheckInQueryActivity", "onDestroy");
        // Stops photo transfers started through FileTransferHelper before the receiver is removed.
        FileTransferHelper.getInstance().stopAllTransfer(false);
        unregisterReceiver(receiver);
    }

    private void queryRecords(String from, int month, String startTime, String endTime)
    {
        Logger.info("CheckInQueryActivity",
            "queryRecord2(), self:" + currentAccount + ", previous:" + previousSender + ", who:"
                + from + ", previous month:" + previousMonth + ", query month:" + month);
        // Clears rows from any earlier query so the new results are not merged with them.
        if (items != null && items.size() > 0) {
            items.clear();
        }
        progressDialog.show();
        // The thread gets only the time range; from and month are stored in previousSender and
        // previousMonth right after it starts.
        new Thread(new QueryThread(this, startTime, endTime)).start();
        previousSender = from;
        previousMonth = month;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Result code 0 is Activity.RESULT_CANCELED, so a cancelled picker changes nothing.
        if (resultCode == 0) {
            return;
        }
        else if (requestCode == 204) {
            // Request 204 is the contact picker launched from onClick; only its first chosen
            // contact is used, and an empty selection leaves account empty.
            String account = "";
            ArrayList<ContactItem> items = (ArrayList<ContactItem>)data.getSerializableExtra("sender");
            String displayName = "";
            if (items.size() > 0) {
                account = items.get(0).number;
                displayName = items.get(0).displayname;
            }
            // Re-runs the month range last queried, now for the chosen account; a previousMonth
            // outside 1 to 3 starts no query.
            if (null != account) {
                previousSender = sender;
                sender = account;
                titleText.setText(displayName
                    + getResources().getString(R.string.check_in_query_de)
                    + getResources().getString(R.string.check_in_query));
                Logger.info("CheckInQueryActivity", "mQueryMonth:" + previousMonth);
                if (previousMonth == 1) {
                    queryRecords(sender,
                        1,
                        getMonthStart(currentMonth - 1),
                        getMonthEnd(currentMonth));
                }
                else if (previousMonth == 2) {
                    queryRecords(sender,
                        2,
                        getMonthStart(currentMonth - 2),
                        getMonthEnd(currentMonth - 1));
                }
                else if (previousMonth == 3) {
                    queryRecords(sender,
                        3,
                        getMonthStart(currentMonth - 3),
                        getMonthEnd(currentMonth - 2));
                }
            }
            isEditing = false;
            Logger.info("CheckInQueryActivity",
                "onActivityResult(), requestCode: CHECK_IN_QUERY_ADD_USER..., previous:"
                    + previousSender + ", account:" + account + ", isEditing:" + isEditing);
            if (isEditing) {
                previousSender = sender;
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch (id) {
            case R.id.btn_check_in_query_back:
                onBackPressed();
                break;

            case R.id.btn_check_in_query_query:
                // Opens the picker in single-contact mode; its result comes back through
                // onActivityResult with request code 204.
                Intent intent = new Intent(this, ChooseContactsActivity.class);
                Bundle extras = new Bundle();
                extras.putString("invite_type", "choose_one_contact");
                extras.putString("only_display_local_contacts",
                    "CHECK_IN_QUERY_ACTIVITY");
                intent.putExtras(extras);
                startActivityForResult(intent, 204);
                break;

            case R.id.check_in_query_one_month:
                Logger.info("CheckInQueryActivity", "onClick ..check_in_query_one_month");
                oneMonthButton.setTextColor(0xff3cb3ee);
                twoMonthButton.setTextColor(Color.BLACK);
                threeMonthButton.setTextColor(Color.BLACK);
                // Each month button highlights itself, queries its range for the current sender
                // and scrolls the list back to the top.
                queryRecords(sender,
                    1,
                    getMonthStart(currentMonth - 1),
                    getMonthEnd(currentMonth));
                listView.setSelection(0);

                break;

            case R.id.check_in_query_two_month:
                Logger.info("CheckInQueryActivity", "onClick ..check_in_query_two_month");
                oneMonthButton.setTextColor(Color.BLACK);
                twoMonthButton.setTextColor(0xff3cb3ee);
                threeMonthButton.setTextColor(Color.BLACK);
                queryRecords(sender,
                    2,
                    getMonthStart(currentMonth - 2),
                    getMonthEnd(currentMonth - 1));
                listView.setSelection(0);
                break;

            case R.id.check_in_query_three_month:
                Logger.info("CheckInQueryActivity", "onClick ..check_in_query_three_month");
                oneMonthButton.setTextColor(Color.BLACK);
                twoMonthButton.setTextColor(Color.BLACK);
                threeMonthButton.setTextColor(0xff3cb3ee);
                queryRecords(sender,
                    3,
                    getMonthStart(currentMonth - 3),
                    getMonthEnd(currentMonth - 2));
                listView.setSelection(0);

                break;

            default:
                break;
        }
    }

    /**
     * Returns the first second of a month in Unix seconds, with the month zero-based as Calendar
     * expects. Calendar is lenient by default, so -1 rolls back to December of the previous year.
     * Milliseconds are not cleared, but the division by 1000 drops them.
     */
    private static String getMonthStart(int month)
    {
        final SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);

        Logger.info("CheckInQueryActivity",
            "getFirstDayOfMonth Month() ,time:" + dateformat.format(c.getTime()));

        String timestamp = c.getTime().getTime() / 1000 + "";
        Logger.info("CheckInQueryActivity", "getFirstDayOfMonth(), timestamp：" + timestamp);
        return timestamp;
    }

    /**
     * Returns 23:59:59 on the last day of the month before the zero-based month given, in Unix
     * seconds. Passing currentMonth, which is this month's index plus one, yields the end of the
     * current month.
     */
    private static String getMonthEnd(int month)
    {
        final SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();

        // Day 0 of the given month is the last day of the month before it
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, 0);
        // The end is the last whole second of that day; as in getMonthStart, the division by 1000
        // drops the unset milliseconds.
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);

        Logger.info("CheckInQueryActivity",
            "getLastDayof Month() ,time:" + dateformat.format(c.getTime()));

        String timestamp = c.getTime().getTime() / 1000 + "";
        Logger.info("CheckInQueryActivity", "getLastDayOfMonth(), timestamp：" + timestamp);
        return timestamp;
    }

    /**
     * Inner, non-static task, so onPostExecute can reach the activity's adapter; it downloads one
     * photo URL to a local path off the main thread.
     */
    final class ImageDownloadTask extends AsyncTask<Object, Object, Object>
    {
        private Context context;

        private String url;

        private String localPath;

        public ImageDownloadTask(Context context, String url, String savePath)
        {
            this.context = context;
            this.url = url;
            this.localPath = savePath;
        }

        @Override
        protected final Object doInBackground(Object[] params)
        {
            Logger.info("CheckInQueryActivity", "start download image");
            HttpDownloader downloader = new HttpDownloader();
            downloader.downloadFile(this.url, this.localPath);
            // Returns true whatever the download did; the value is only passed on to the
            // superclass.
            return true;
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            super.onPostExecute((Boolean)result);
            // Runs on the main thread, so the list can be redrawn to pick up the new file.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Compares canonical paths so '..' segments and links are resolved first. The added separator
     * stops a sibling folder whose name merely starts with the same text, such as ab versus abc,
     * from passing. Any IOException counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file)
    {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        }
        catch (IOException e) {
            return false;
        }
    }

    /**
     * Sets the flag on each row whose next row has a different day label; for days A, A, B, B only
     * the second row is flagged. The last row is never flagged here, and flags already set are
     * never cleared.
     */
    private static void markFirstOfDay(List<DayAndTime> items)
    {
        Logger.info("CheckInQueryActivity", "setFirstofDay()...");
        for (int i = 0; i < items.size() - 1; i++) {
            DayAndTime item = items.get(i);
            DayAndTime nextItem = items.get(i + 1);
            if (!item.getDay().equals(nextItem.getDay())) {
                Logger.info("CheckInQueryActivity", "setFirstofDay(), setFirstOfDay()...");
                item.setFirstOfDay(true);
            }
        }
    }
}
