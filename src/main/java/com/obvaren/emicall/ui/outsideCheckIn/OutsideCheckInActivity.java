/*
 * Runs the outside check-in screen. It shows a clock built from server-adjusted time, tracks the
 * device location and a chosen address, and lets the user attach a camera photo and a customer
 * before submitting. The address and coordinates come from the location picker result and the map
 * address search, and the photo comes back from the camera into a file under the upload path.
 * Pressing check-in needs a network, nonzero coordinates and an address; it then either uploads
 * the photo through UploadPhotoTask, which signals the handler, or calls startCheckIn at once. A
 * background thread ticks elapsedSeconds until onDestroy clears running, and onDestroy also
 * releases the receiver, location client and map search that onCreate sets up.
 */
package com.obvaren.emicall.ui.outsideCheckIn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.obvaren.emicall.R;
import com.obvaren.emicall.account.CheckInResult;
import com.obvaren.emicall.account.FileUploadTask;
import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.models.FileTransferHelper;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.DateUtils;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.utils.JsonOperations;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.utils.PreferenceStore2;
import com.obvaren.emicall.utils.ToastUtils;
import com.obvaren.emicall.utils.UserSession;
import com.obvaren.emicall.widgets.FirstEnterDialog;
import com.obvaren.emicall.widgets.LoadingDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 外勤签到界面,实现上传图片
 */
public class OutsideCheckInActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "OutsideCheckInActivity";
    private static final int COUNT_VIEW_ID = R.id.tv_outside_check_count;
    /**
     * Preference key for the one-time intro dialog; onCreate reads it through flagStore and writes
     * false after the dialog is shown.
     */
    private String firstInKey = "is_first_in";
    PreferenceStore flagStore;
    private boolean firstIn = true;
    private Button backButton;
    private RelativeLayout toLocationLayout;
    private TextView addressView;
    private Button queryButton;
    TextView timeView;
    private String timeString = "0";
    int elapsedSeconds = 0;
    /**
     * Receives what=1 once a second from ElapsedTimeThread and what=2 with the uploaded photo file
     * from UploadPhotoTask.
     */
    Handler handler = new CheckInHandler(this);
    private final int stateIdle = 1;
    private final int stateRunning = 2;
    private final int stateDone = 3;
    private final int stateFailed = 6;
    private final int stateCancelled = 7;
    private Button checkInButton;
    File photoFile = null;
    private String photoFileName = "";
    private Uri photoUri = Uri.EMPTY;
    /**
     * Loop flag for ElapsedTimeThread; onDestroy sets it false, and the thread stops after its
     * current one-second tick.
     */
    boolean running = true;
    private final String addressExtraKey = "SEND_ADDRESS";
    private BDLocationListener locationListener = new CheckInLocationListener(this);
    private BroadcastReceiver checkInReceiver = new CheckInBroadcastReceiver(this);
    private MapSearchListener mapSearchListener;
    private final int defaultMode = 1;
    /**
     * Address passed on to the check-in thread; startCheckIn stores it here just before that
     * thread starts.
     */
    String checkInAddress = null;
    String address;
    double longitude;
    double latitude;
    GeoPoint geoPoint;
    WebService.FetchCallback fetchCallback;

    LoadingDialog mProgressDialog = null;
    MKSearch mapSearch = null;
    LocationClient locationClient = null;
    private RelativeLayout customerLayout;
    TextView customerNameView;
    /**
     * Holds the customer picked last, so that picking the same customer again in the request 24
     * result clears the selection instead of keeping it.
     */
    int lastCustomerId = 0;
    /**
     * Selected customer id, where 0 means none; onClick sends it to the customer picker as "cid"
     * only when it is nonzero.
     */
    int customerId;
    TextView countView;
    PreferenceStore2 preferences;
    ImageButton photoButton;
    EditText remarkEditText;
    CheckInResult mCheckInResult;

    /**
     * Static helpers that let other code in the package reset one field of the given activity to 0
     * or null and get that value back.
     */
    static int access$10600(OutsideCheckInActivity activity) {
        activity.customerId = 0;
        return 0;
    }

    static File access$11000(OutsideCheckInActivity activity) {
        activity.photoFile = null;
        return null;
    }

    static int access$11100(OutsideCheckInActivity activity) {
        activity.lastCustomerId = 0;
        return 0;
    }

    static int access$11700(OutsideCheckInActivity activity) {
        activity.elapsedSeconds = 0;
        return 0;
    }

    /**
     * The customer row shows only when getCustomerCircleShowType() returns 1; whatever
     * getCallinType() returns, both inner branches make it visible, and any other show type hides
     * it.
     */
    final void refreshCustomerLayout()
    {
        if (app.getCustomerCircleShowType() == 1)
        {
            if (app.getCallinType() != 4 && app.getCallinType() != -1)
            {
                this.customerLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                this.customerLayout.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            this.customerLayout.setVisibility(View.GONE);
        }
    }

    /* 初始化界面和事件，注册广播接收者，启动定时器 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info(TAG, "onCreate...");
        setContentView(R.layout.outside_check_in_activity);
        if (DeviceUtils.isTablet())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        flagStore = new PreferenceStore(OutsideCheckInActivity.this);
        backButton = (Button) findViewById(R.id.btn_outside_check__back);
        timeView = (TextView) findViewById(R.id.tv_outside_check_in_time);
        toLocationLayout = (RelativeLayout) findViewById(R.id.rl_outside_check_to_location);
        photoButton = (ImageButton) findViewById(R.id.ib_outside_check_choose_img);
        addressView = (TextView) findViewById(R.id.tv_outside_check_in_location);
        queryButton = (Button) findViewById(R.id.btn_outside_check_query);
        countView = (TextView) findViewById(COUNT_VIEW_ID);
        checkInButton = (Button) findViewById(R.id.btn_outside_check_in_check);
        customerLayout = (RelativeLayout) findViewById(R.id.rl_associate_customer);
        refreshCustomerLayout();
        customerNameView = (TextView) findViewById(R.id.tv_display_customer);
        remarkEditText = (EditText) findViewById(R.id.editText);
        // The remark field's watcher is built with this activity so it can work against the
        // activity's own views.
        TextWatcher txtWatcher = new MaxLengthTextWatcher(OutsideCheckInActivity.this);
        remarkEditText.addTextChangedListener(txtWatcher);
        mProgressDialog = new LoadingDialog(OutsideCheckInActivity.this,
                getResources().getString(R.string.check_in_progress));
        mProgressDialog.setCancelable(true);
        queryButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        toLocationLayout.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        checkInButton.setOnClickListener(this);
        customerLayout.setOnClickListener(this);
        // Captures the start time once. After this, the displayed clock is this string plus
        // elapsedSeconds, so changes to the device clock made later do not move it.
        markTime();
        new ElapsedTimeThread().start();
        preferences = new PreferenceStore2(OutsideCheckInActivity.this);
        // The cached count is used only if it was saved today and is neither empty nor "0". In
        // every other case the monthly count is fetched from the server.
        String dataString = preferences.getString("outside_check_in_current_date");
        Logger.info(TAG, "setCurrentCheckCount()...,dataString:" + dataString);
        if (DateUtils.isToday(dataString)) {
            String outsideCheckInNums = preferences.getString("outside_check_count");
            if (TextUtils.isEmpty(outsideCheckInNums) || outsideCheckInNums.equals("0")) {
                loadMonthlyCheckInCount(app);
            } else {
                countView.setText(outsideCheckInNums);
            }
        } else {
            loadMonthlyCheckInCount(app);
        }
        // These actions are registered together with one receiver, which onDestroy must
        // unregister. Registering it here and skipping the unregister would leak it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.service.ACTION_AUTO_UPLOAD_CHECKIN");
        filter.addAction("download_image_finish");
        filter.addAction("download_finish");
        filter.addAction("check_show_change");
        filter.addAction("callcenter_show_change");
        filter.addAction("customer_circle_permission_change");
        registerReceiver(checkInReceiver, filter);
        initLocation();
        // The dialog is shown only while the stored flag is true, and the flag is set false first,
        // so it appears once per install of the preferences.
        firstIn = flagStore.getBoolean(firstInKey);
        if (firstIn) {
            flagStore.put(firstInKey, false);
            final FirstEnterDialog dialog = new FirstEnterDialog(OutsideCheckInActivity.this);
            dialog.show();
            dialog.hideTips2();
            dialog.hideTips3();
            dialog.setCallback(new DialogCancelListener(this, dialog));
        }
    }

    /**
     * description: 上传签到到服务器
     *
     * @param address
     */
    protected final synchronized void startCheckIn(String address) {
        // The field is set before the thread starts, so the value is in place for anything the
        // runnable reads from this activity.
        checkInAddress = address;
        new Thread(new CheckInRunnable(this)).start();
    }

    @Override
    protected void onDestroy() {
        Logger.info("OutsideCheckInActivity", "onDestroy...");
        // Ends the ticking loop; the thread may still post one more tick before it sees the flag.
        running = false;
        elapsedSeconds = 0;
        unregisterReceiver(checkInReceiver);
        // The listener is removed and the client stopped before the reference is dropped, so no
        // location callbacks reach a destroyed activity.
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
            locationClient = null;
        }
        if (mapSearch != null) {
            mapSearch.destory();
            mapSearch = null;
        }
        super.onDestroy();
    }

    private void markTime() {
        long samp_time = System.currentTimeMillis() - JsonOperations.getTimeDiff(OutsideCheckInActivity.this);//adjusted by server time
        Date now = new Date(samp_time);
        // The "HH:mm:ss" pattern matters because refreshTimeDisplay splits this string on ":" and
        // reads exactly three fields.
        SimpleDateFormat sdFormat = new SimpleDateFormat("HH:mm:ss");
        timeString = sdFormat.format(now);
        refreshTimeDisplay();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_outside_check__back:
                finish();
                break;
            case R.id.btn_outside_check_query:
                if (FileUtils.isNetworkAvailable(app)) {
                    Intent intent = new Intent(this, OutsideCheckInQueryActivity.class);
                    String account = UserSession.getInstance().getUserName();
                    intent.putExtra("account_to_query", account);
                    intent.putExtra("request_from_outside_check_in_activity", true);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.net_fail), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_outside_check_to_location:
                // Request code 22 opens the location picker in mode 2. Its reply is only accepted
                // in onActivityResult when resultCode is 1.
                Intent intent3 = new Intent(OutsideCheckInActivity.this, OutsideLocationActivity.class);
                intent3.putExtra("model", 2);
                startActivityForResult(intent3, 22);
                break;
            case R.id.rl_associate_customer:
                Intent intent4 = new Intent();
                // Sends the current customer only when one is selected, so the picker opens with
                // no preselection when customerId is 0.
                if (customerId != 0)
                    intent4.putExtra("cid", customerId);
                intent4.setClass(OutsideCheckInActivity.this, AssociateCustomersActivity.class);
                startActivityForResult(intent4, 24);
                break;
            case R.id.btn_outside_check_in_check:
                // Without a network the check-in stops here with a toast, before any photo is
                // compressed or uploaded.
                if (!FileUtils.isNetworkAvailable(app)) {
                    Toast.makeText(this, getResources().getString(R.string.net_fail), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Coordinates and address are filled by the request 22 result; the map address
                // search sets only the address. Zero coordinates are taken to mean no location was
                // chosen yet.
                if (longitude != 0 && latitude != 0 && !TextUtils.isEmpty(address)) {
                    mProgressDialog.show();
                    // The file from initPhotoUri is created empty before the camera runs, so a
                    // zero length means no photo was taken and the check-in goes on without an
                    // upload.
                    if (photoFile != null && photoFile.length() > 0L) {
                        UploadPhotoTask uploadImageAsyncTask = new UploadPhotoTask(OutsideCheckInActivity.this,
                                FileUtils.compressImageFile(photoFile, app, ""));
                        // The upload runs off the UI thread. On success its onPostExecute hands
                        // the file to the handler as message what=2 instead of calling
                        // startCheckIn here.
                        uploadImageAsyncTask.execute(new String[0]);
                    } else {
                        startCheckIn(checkInAddress);
                    }
                } else {
                    ToastUtils.showToast(getApplicationContext(), R.string.check_in_query_today);
                }
                break;
            case R.id.ib_outside_check_choose_img: {
                // Photos can only be taken on non-tablet devices; on tablets the button does
                // nothing.
                if (!DeviceUtils.isTablet())
                    takePhoto();
                break;
            }

        }
    }

    /**
     * Ticks once a second: it sleeps, increments elapsedSeconds, then posts what=1. The do-while
     * runs at least one tick even if running is already false, and an interrupt only skips that
     * tick's message.
     */
    public final class ElapsedTimeThread extends java.lang.Thread {
        @Override
        public final void run() {
            do {
                try {
                    Thread.sleep(1000);
                    elapsedSeconds++;
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (running);
        }
    }

    /**
     * 刷新显示的时间
     */
    final void refreshTimeDisplay() {
        int hour;
        int minute;
        try {
            // Rebuilds hours and minutes from the start time plus elapsed seconds. For example,
            // "09:58:30" with elapsedSeconds 95 gives minute 58 + (95+30)/60 = 60 and hour 9 +
            // 60/60 = 10, shown as "10 : 00". A part that is not a number counts as 0.
            minute = Integer.parseInt(timeString.split(":")[1]);
            minute += (elapsedSeconds + Integer.parseInt(timeString.split(":")[2])) / 60;
        } catch (NumberFormatException e) {
            minute = 0;
            e.printStackTrace();
        }

        try {
            hour = Integer.parseInt(timeString.split(":")[0]);
            hour += minute / 60;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            hour = 0;
        }

        // Wraps the totals into range, so 61 minutes shows as 01 and hour 24 shows as 00. The zero
        // padding below then keeps two digits.
        minute %= 60;
        hour %= 24;

        String minuteStr = minute + "";
        String hourStr = hour + "";

        if (minute < 10)
            minuteStr = "0" + minute;

        if (hour < 10)
            hourStr = "0" + hour;

        String timeStr = hourStr + " : " + minuteStr;
        timeView.setText(timeStr);

    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info(TAG, "onResume...");
    }

    final void takePhoto() {
        // Creates the empty target file first, because the camera writes into the Uri passed as
        // EXTRA_OUTPUT. That empty file is why the check-in click treats zero length as no photo.
        initPhotoUri();
        Logger.info(TAG, "takePhoto()");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, 23);
    }

    /**
     * 初始化地址信息，注册回调函数
     */
    final void initLocation() {
        locationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        // Asks for coordinates in the "bd09ll" system, with a new fix every 1000 ms and GPS
        // preferred.
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        option.setPriority(LocationClientOption.GpsFirst);
        locationClient.setLocOption(option);
        locationClient.start();
        // The listener is registered after start(); onDestroy undoes both in reverse order.
        locationClient.registerLocationListener(locationListener);
        mapSearch = new MKSearch();
        mapSearchListener = new MapSearchListener();
        // Address lookups run through mapSearch, and their results arrive in
        // MapSearchListener.onGetAddrResult.
        mapSearch.init(app.mapManager, mapSearchListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 23 is the camera. The preview uses the file returned by compressImageFile, while
        // photoFile still points at the camera's file, which the check-in click compresses again
        // before upload.
        if (requestCode == 23) {
            File f = FileUtils.compressImageFile(new File(photoUri.getPath()), app, "");
            Logger.info("OutsideCheckInActivity", "onActivityResult(), requestCode:" + requestCode + " ,mPhotoUri:" + photoUri);
            Bitmap bitmap = FileUtils.loadSampledBitmap(f.getAbsolutePath());
            if (bitmap != null) {
                // Scales the bitmap to its own width and height, then rounds its corners with
                // radius 5 before showing it on the photo button. If decoding returns null, the
                // button keeps its old image.
                bitmap = FileUtils.scaleBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight());
                bitmap = FileUtils.roundBitmapCorners(bitmap, 5.0F);
                Logger.info("OutsideCheckInActivity", "onActivityResult(), getRoundedCornerBitmap, here... mPhotoUri.getPath():" + photoUri.getPath());
                photoButton.setImageBitmap(bitmap);
            }
        } else if (resultCode == 1 && requestCode == 22) {
            Bundle extra = data.getExtras();
            address = extra.getString(addressExtraKey);
            longitude = extra.getDouble("SEND_LONGITUDE");
            latitude = extra.getDouble("SEND_LATITUDE");
            if (address != null) {
                addressView.setText(address);
                return;
            }
        } else if (requestCode == 24 && resultCode == android.app.Activity.RESULT_OK) {
            String customerName = data.getStringExtra("customerName");
            customerId = data.getIntExtra("cid", 0);
            if (lastCustomerId != customerId) {
                lastCustomerId = customerId;
                customerNameView.setText(customerName);
            } else {
                lastCustomerId = 0;
                customerId = 0;
                customerNameView.setText("");
            }
        }
    }

    /**
     * Uploads the compressed photo in the background. Its boolean result, together with the file
     * length read again afterwards, picks one of three outcomes in onPostExecute.
     */
    private final class UploadPhotoTask extends AsyncTask {

        Context context;
        File photoFile;

        public UploadPhotoTask(Context context, File file) {
            this.context = context;
            photoFile = file;
            Logger.info("OutsideCheckInActivity", "f.lenth1:" + file.length());
        }

        @Override
        protected final Object doInBackground(Object[] avoid) {
            boolean result = false;
            Logger.info("OutsideCheckInActivity", "f.lenth2:" + photoFile.length());
            // Sends only files between 1 and 0x3200000 bytes inclusive. The result turns true once
            // the request is made, and the return value of requestSendCheckInPhoto is not checked.
            if (0 < photoFile.length() && photoFile.length() <= 0x3200000) {
                FileTransferHelper.getInstance().requestSendCheckInPhoto(context, photoFile);
                Logger.info(TAG, "requestSendCheckInPhoto");
                result = true;
                Logger.info("OutsideCheckInActivity", "f.lenth3:" + photoFile.length());
            }
            return result;
        }

        @Override
        protected final void onPostExecute(Object obj) {
            boolean result = ((Boolean) obj).booleanValue();
            Logger.info("OutsideCheckInActivity", "f.length():" + photoFile.length());
            Logger.info("OutsideCheckInActivity", "result:" + result);
            // A non-empty file that gave false was over the size limit. For example, 0x3200001
            // bytes shows the max-size toast.
            if (0 < photoFile.length() && !result) {
                Toast.makeText(context, R.string.message_send_max_file_size, Toast.LENGTH_SHORT).show();
            }
            // An empty file gives false and shows the min-size toast instead.
            if (0 == photoFile.length() && !result) {
                Toast.makeText(context, R.string.message_send_min_file_size, Toast.LENGTH_SHORT).show();
            }
            // Only a non-empty file that was sent goes on to the handler, as what=2 with the file
            // as obj.
            if (0 < photoFile.length() && result) {
                Logger.info(TAG, "UploadImageAsyncTask<>, onPostExecute()...");
                Message message = new Message();
                message.what = 2;
                message.obj = photoFile;
                handler.sendMessage(message);
            }
            super.onPostExecute(obj);
        }
    }

    public final class MapSearchListener implements MKSearchListener {
        public final void onGetAddrResult(MKAddrInfo addrResult, int result) {
            // A result of 0 means the lookup succeeded. On success only address and its text view
            // are updated; longitude and latitude stay as they were.
            if (result != 0) {
                String str = OutsideCheckInActivity.this.getString(R.string.query_failed);
                Toast.makeText(OutsideCheckInActivity.this, str, Toast.LENGTH_LONG).show();
            } else {
                address = addrResult.strAddr;
                addressView.setText(address);
            }
        }

        /**
         * Only address results are used; the other search callbacks are required by the interface
         * and do nothing.
         */
        public final void onGetBusDetailResult(MKBusLineResult busRes, int result) {
        }

        public final void onGetDrivingRouteResult(MKDrivingRouteResult busRes, int result) {
        }

        public final void onGetPoiDetailSearchResult(int p1, int result) {
        }

        public final void onGetPoiResult(MKPoiResult busRes, int p1, int result) {
        }

        public final void onGetShareUrlResult(MKShareUrlResult busRes, int p1, int result) {
        }

        public final void onGetSuggestionResult(MKSuggestionResult busRes, int result) {
        }

        public final void onGetTransitRouteResult(MKTransitRouteResult busRes, int result) {
        }

        public final void onGetWalkingRouteResult(MKWalkingRouteResult busRes, int result) {
        }
    }

    private void initPhotoUri() {
        Logger.info("OutsideCheckInActivity", "initPhotoUri()..., enter");
        File dirFile = new File(FileUploadTask.UPLOAD_PATH);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        try {
            // The file is named by the current time in milliseconds, so each call to takePhoto
            // gets a new file in the upload directory.
            photoFileName = System.currentTimeMillis() + ".jpg";
            photoFile = new File(FileUploadTask.UPLOAD_PATH, "" +photoFileName);
            if (!photoFile.exists()) {
                // An exception while creating the file is only printed. photoUri is still built
                // from photoFile, which has already been assigned by then.
                photoFile.createNewFile();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        photoUri = Uri.fromFile(photoFile);
    }

    final void loadMonthlyCheckInCount(final Context context) {
        Logger.info(TAG, "queryRecord2(), Thread is runing... " );
        // The query start is the first day of the current month at 00:00:00, sent in epoch
        // seconds. For example 1,700,000,000,000 ms is sent as "1700000000".
        Calendar calendar = Calendar.getInstance();
        // Adding one and then subtracting one leaves calendar2 in the current month. The date and
        // time fields are then reset to the month's first day at midnight.
        int month = calendar.get(Calendar.MONTH) + 1;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar2 = Calendar.getInstance();
        calendar2.set(Calendar.MONTH, month - 1);
        calendar2.set(Calendar.DATE, 1);
        calendar2.set(Calendar.HOUR_OF_DAY, 0);
        calendar2.set(Calendar.MINUTE, 0);
        calendar2.set(Calendar.SECOND, 0);
        Logger.info(TAG, "getFirstDayOfMonth Month() ,time:" + simpleDateFormat.format(calendar2.getTime()));
        // Dividing by 1000 gives whole seconds and drops any leftover milliseconds from
        // getInstance().
        String startTime = calendar2.getTime().getTime() / 1000 + "";
        Logger.info(TAG, "getFirstDayOfMonth(), timestamp：" + startTime);
        Logger.info(TAG, "initOutsideCheckInNum...startTime:" + startTime);
        // The session uid, not the user name, is what the count query is sent.
        String userName = UserSession.getInstance().getUid();
        Logger.info(TAG, "initOutsideCheckInNum...,Uid:" + userName);
        // The reply goes to InitCheckInNumCallback, built with this activity and the given
        // context. That callback, not this method, receives the count.
        WebService.getInstance().queryOutsideCheckInCount(userName, startTime, new InitCheckInNumCallback(this, context));
    }
}
