/*
 * Shows, creates or edits a check-in place on a Baidu map: its name, its map address, its
 * coordinates and a radius of 50, 100 or 150 metres. The intent's "mode" extra picks the starting
 * screen ("new", "show" or "edit1"), and onClick moves between "show" and "edit". Location fixes
 * and MKSearch callbacks write the shared coordinate and address fields, then pass address text to
 * the UI thread through uiHandler messages. Add, edit, delete and reload each run on a fresh Timer
 * thread. Touches are ignored until touchEnabled is set, and a quit timer posts message 1 after 30
 * seconds.
 */
package com.obvaren.emicall.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.R;
import com.obvaren.emicall.models.CheckInAddr;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.widgets.CheckInOverLay;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Many fields are package-private, and the listeners, watchers and tasks built in onCreate and
 * onClick each receive this activity as a reference.
 */
public class CheckInModifyActivity extends BaseActivity implements View.OnClickListener {
    private static final String LOG_TAG = "CheckInModifyActivity";

    // 地图相关
    MapView mapView = null;
    TextView mapLocationView;
    MapController mapController = null;
    MKSearch mkSearch;
    GeoPoint centerPoint;
    String mapAddr;
    /**
     * Read by onGetAddrResult: a reverse-geocode address is posted as message 0 unless both flags
     * are true, so "show" mode, which leaves both true, never gets address updates.
     */
    boolean addrReady = false;
    boolean poiReady = false;
    /**
     * Scheduled for 30 s in onCreate and cancelled in onDestroy, so QuitTask cannot fire after the
     * activity is gone.
     */
    Timer quitTimer;

    // 地图搜索相关
    RelativeLayout searchLayout;
    RelativeLayout searchAddrLayout;
    EditText searchAddrInput;
    ImageView searchEnterButton;

    // 当前位置
    private LocationData locationData = null;
    LocationClient locationClient = null;
    private TextView titleView;
    private ImageView imageView = null;
    private ImageView returnLocationButton;

    private Button backButton;
    Button saveButton;
    private EditText nameInput;
    private ImageView searchButton;

    RelativeLayout commitLayout;
    private SeekBar radiusSeekBar;
    private RelativeLayout showLayout;
    private Button showEditButton;
    private Button showDeleteButton;
    private TextView addrNameView;
    private TextView addrDetailView;
    private Toast toast;
    AlertDialog confirmDialog;
    private LayoutInflater layoutInflater = null;
    private FrameLayout frameLayout = null;

    /**
     * Radius in metres as text. Only "50", "100" and "150" map to seek-bar positions 0/50/100 and
     * overlay circle indexes 1/2/3; any other value leaves both unchanged.
     */
    String range = "100"; // m
    /**
     * Own position used by the return-to-location button; both stay 0 until a fix is stored, so an
     * early press centres the map on (0, 0).
     */
    double currentLongitude = 0; // 经度
    double currentLatitude = 0; // 纬度
    private String currentAddr = "";
    /**
     * Only the first successful reverse lookup is copied into currentAddr, which the
     * return-to-location button shows again later.
     */
    private boolean firstLookup = true;

    /**
     * Stays "edit" when the intent has no "mode" extra, and then onCreate parses no coordinates
     * and leaves centerPoint null.
     */
    String mode = "edit";
    String source = "touch";
    /**
     * Place coordinates in degrees; the save branch needs both to be non-zero before it schedules
     * an add or edit task.
     */
    double longitude = 0.0;
    double latitude = 0.0;
    String addrId = "";
    String addrName = "";
    CheckInOverLay checkInOverlay;
    List<CheckInAddr> addrList = null;

    /**
     * 在后台任务中处理指定地址
     */
    void deleteAddr(String id) {
        // Each call makes its own Timer with delay 0, so DeleteAddrTask runs on that timer's
        // background thread and this method returns at once.
        new Timer().schedule(new DeleteAddrTask(this, id), 0);
    }

    /**
     * The first address is shown: later location fixes only update the coordinates.
     */
    static void markAddrReady(CheckInModifyActivity activity) {
        // After this, onGetAddrResult keeps posting address text only while poiReady is still
        // false.
        activity.addrReady = true;
    }

    /**
     * Reads the company places again after an add or edit; LoadAddrsTask reports with message 5.
     */
    static void reloadAddrs(CheckInModifyActivity activity, String type) {
        // Same pattern as deleteAddr: a new Timer with delay 0, so the reload runs off the UI
        // thread.
        new Timer().schedule(new LoadAddrsTask(activity, type), 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // touchEnabled 置位前屏蔽触摸
        if (touchEnabled) {
            return super.dispatchTouchEvent(event);
        } else {
            return false;
        }
    }

    boolean flagX = true;
    boolean flagY = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once and kept on app, so later instances reuse it; it exists before the layout
        // with the MapView is inflated and before mkSearch.init receives it.
        if (app.mapManager == null) {
            app.mapManager = new BMapManager(getApplicationContext());
            app.mapManager.init(null);
        }
        setContentView(R.layout.check_in_modify_activity);

        if (DeviceUtils.isTablet()) {
            // 设置页面为横屏
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        Logger.info(LOG_TAG, "initCtrol()");
        layoutInflater = LayoutInflater.from(this);

        titleView = (TextView) findViewById(R.id.tv_check_in_modify_title);

        backButton = (Button) findViewById(R.id.btn_check_in_modify_back);
        backButton.setOnClickListener(this);

        nameInput = (EditText) findViewById(R.id.et_check_in_modify_input);
        nameInput.setText("");

        saveButton = (Button) findViewById(R.id.btn_check_in_modify_save);
        // Starts hidden; the show-mode setup and the back-to-show branch also keep it invisible.
        saveButton.setVisibility(View.INVISIBLE);
        saveButton.setOnClickListener(this);

        commitLayout = (RelativeLayout) findViewById(R.id.rl_check_in_modify_commit);

        searchButton = (ImageView) findViewById(R.id.check_in_modify_search);
        searchButton.setOnClickListener(this);

        radiusSeekBar = (SeekBar) findViewById(R.id.sb_check_in_modify_commit_seek);
        // Position 50 matches the default range "100" under the 50→0, 100→50, 150→100 mapping used
        // below.
        radiusSeekBar.setProgress(50);
        radiusSeekBar.setOnSeekBarChangeListener(new SeekBarListener(this));

        // 地图搜索相关
        searchLayout = (RelativeLayout) findViewById(R.id.ll_check_in_modify_search);
        searchAddrLayout = (RelativeLayout) findViewById(R.id.ll_check_in_modify_search_addr);
        searchAddrInput = (EditText) findViewById(R.id.et_check_in_modify_search_addr);
        searchAddrInput.setOnEditorActionListener(new EditorActionListener(this));
        searchAddrInput.addTextChangedListener(new SearchTextWatcher(this));
        searchEnterButton = (ImageView) findViewById(R.id.iv_check_in_modify_search_enter);
        searchEnterButton.setVisibility(View.GONE);
        searchEnterButton.setOnClickListener(this);

        showLayout = (RelativeLayout) findViewById(R.id.rl_check_in_modify_show);
        addrNameView = (TextView) findViewById(R.id.tv_check_in_modify_show_addr_name);
        addrDetailView = (TextView) findViewById(R.id.tv_check_in_modify_show_addr_detail);
        showEditButton = (Button) findViewById(R.id.btn_check_in_modify_show_edit);
        showEditButton.setOnClickListener(this);
        showDeleteButton = (Button) findViewById(R.id.btn_check_in_modify_show_delete);
        showDeleteButton.setOnClickListener(this);
        // 地图
        mapView = (MapView) findViewById(R.id.mv_check_in_modify_location);
        mapLocationView = (TextView) findViewById(R.id.tv_check_in_modify_maplocation);
        returnLocationButton = (ImageView) findViewById(R.id.iv_check_in_modify_return_my_location);
        returnLocationButton.setOnClickListener(this);
        mapView.setBuiltInZoomControls(false);
        mapView.setOnTouchListener(new MapTouchListener(this));

        // Stays disabled in "new" mode; the branch for existing places enables it once it has
        // coordinates.
        mapView.setEnabled(false);
        // The controller is fetched only once, so zoom 17 is the starting level.
        if (mapController == null) {
            mapController = mapView.getController();
            mapController.setZoom(17);
        }

        hintText = getResources().getString(R.string.check_in_modify_hint);
        hintText1 = getResources().getString(R.string.check_in_modify_hint1);

        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("check_in_modify_set");
        intentfilter.addAction("check_in_edit");
        // Paired with unregisterReceiver in onDestroy; an activity that skipped that call would
        // leak the receiver.
        registerReceiver(checkInReceiver, intentfilter);

        mkSearch = new MKSearch();
        // This listener gets both the reverse-geocode results and the POI results of search2.
        mkSearch.init(app.mapManager, new AddrSearchListener());

        // 覆盖物
        checkInOverlay = (CheckInOverLay) findViewById(R.id.ol_check_in_modify_location);
        checkInOverlay.requestLayout();

        // Hidden until a position is known; the show, edit1 and POI-result paths make it visible.
        // attachMap links it to mapView.
        checkInOverlay.setVisibility(View.GONE);
        checkInOverlay.attachMap(CheckInModifyActivity.this, mapView);

        Intent intent = getIntent();
        if (intent.hasExtra("mode")) {
            mode = intent.getStringExtra("mode");
            // Pass mode to check in overlay
            checkInOverlay.setMode(mode);

            // set default info
            if (mode.equals("new")) {
                checkInOverlay.setInfo(hintText);
            }

            if (!mode.equals("new")) {
                // parseDouble throws on a missing or non-numeric extra, so every non-"new" caller
                // must supply "longt" and "lati" as numeric strings.
                longitude = Double.parseDouble(intent.getStringExtra("longt"));
                latitude = Double.parseDouble(intent.getStringExtra("lati"));
                addrId = intent.getStringExtra("id");
                range = intent.getStringExtra("range");
                mapAddr = intent.getStringExtra("addr");
                addrName = intent.getStringExtra("name");

                Logger.info(LOG_TAG, "onCreate()..., model:" + mode + ", location:" + addrName + ", map_location:" + mapAddr
                        + ", id:" + addrId + ", rang:" + range + ", longtitude:" + longitude + ", latitude:" + latitude);

                // Set true here for every existing place; "edit1" resets both to false below so
                // address callbacks update the label while editing.
                addrReady = true;
                poiReady = true;

                mapView.setEnabled(true);

                // GeoPoint takes microdegrees: latitude 31.2304 becomes (int) 31230400.0 =
                // 31230400, and the cast truncates any remaining fraction.
                centerPoint = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
                if (mode.equals("show")) {
                    titleView.setText(R.string.check_in_show_address);
                    mapLocationView.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.GONE);
                    searchAddrLayout.setVisibility(View.GONE);
                    commitLayout.setVisibility(View.GONE);
                    saveButton.setVisibility(View.INVISIBLE);

                    checkInOverlay.setVisibility(View.VISIBLE);

                    showLayout.setVisibility(View.VISIBLE);
                    addrNameView.setText(addrName);
                    addrDetailView.setText(mapAddr);

                    returnLocationButton.setVisibility(View.GONE);

                    mapView.setBuiltInZoomControls(false);

                    Logger.info(LOG_TAG, "show!");

                    // Show mode draws the mark at index 0 and a circle index 1–3 chosen from the
                    // radius; edit mode uses circle index 0 instead.
                    checkInOverlay.setMarkIndex(0);
                    if (range.equals("50")) {
                        checkInOverlay.setCircleIndex(1);
                    } else if (range.equals("100")) {
                        checkInOverlay.setCircleIndex(2);
                    } else if (range.equals("150")) {
                        checkInOverlay.setCircleIndex(3);
                    }

                    mapController.setCenter(centerPoint);
                    checkInOverlay.invalidate();

                } else if (mode.equals("edit1")) {
                    titleView.setText(R.string.check_in_edit_address);
                    nameInput.setText(addrName);
                    checkInOverlay.setVisibility(View.VISIBLE);

                    checkInOverlay.setInfo(hintText);
                    mapController.setCenter(centerPoint);

                    returnLocationButton.setVisibility(View.VISIBLE);
                    addrReady = false;
                    poiReady = false;
                    mapLocationView.setText(mapAddr);
                }

                // init seekbar
                if (range.equals("50")) {
                    radiusSeekBar.setProgress(0);
                } else if (range.equals("100")) {
                    radiusSeekBar.setProgress(50);
                } else if (range.equals("150")) {
                    radiusSeekBar.setProgress(100);
                }
                mapController.setCenter(centerPoint);
                mapView.refresh();
            } else {
                // The "new" path only reads the existing places and logs their count; the cast
                // gives null when the extra is absent.
                addrList = (ArrayList<CheckInAddr>) getIntent().getSerializableExtra("addrs");
                if (addrList != null && addrList.size() > 0) {
                    Logger.info(LOG_TAG, "onCreate()..., , mAddrs.size():" + addrList.size());
                }
            }
        }

        Logger.info(LOG_TAG, "onCreate()..., 设置定位条件...");
        // 定位初始化
        locationClient = new LocationClient(this);
        locationData = new LocationData();
        LocationClientOption option = new LocationClientOption();
        // bd09ll coordinates with a 1000 ms scan span. Only "new" starts the client here; in other
        // modes the return-to-location button starts it.
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        option.setPriority(1);
        option.setProdName("LocationDemo");
        locationClient.setLocOption(option);
        if (mode.equals("new")) {
            locationClient.start();
        }
        locationClient.registerLocationListener(locationListener);
        // QuitTask posts message 1 to uiHandler 30000 ms after creation.
        quitTimer = new Timer("Quit-timer");
        quitTimer.schedule(new QuitTask(), 30000);
        new LocationThread(this).start();

    }

    private String hintText = " ";
    private String hintText1 = " ";

    /**
     * 地址搜索
     */
    final void search2() {
        // Text with a "+" is split into city and keyword: "Shanghai+Bund" searches "Bund" in
        // "Shanghai". "Shanghai+" splits to one element, because trailing empty strings are
        // dropped, so nothing is searched.
        String addr = searchAddrInput.getText().toString();

        if (addr.contains("+")) {
            // The regex escape matches a literal plus sign, which would otherwise be a quantifier.
            String[] addrs = addr.split("\\u002B");
            if (addrs.length > 1) {
                mkSearch.poiSearchInCity(addrs[0], addrs[1]);
                Logger.info(LOG_TAG, "search()..., city:" + addrs[0] + ", addr:" + addrs[1]);
            }
        } else {
            // Without a "+" the same text serves as both city and keyword; the log line runs only
            // when the call returns -1.
            if (-1 == mkSearch.poiSearchInCity(addr, addr)) {
                Logger.info(LOG_TAG, "search()..., key:" + addr);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Cancels any toast still on screen so it does not outlive the activity.
        if (toast != null) {
            toast.cancel();
        }

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (locationClient != null) {
            // The listener is unregistered before the client stops, and the field is nulled so
            // nothing uses the stopped client.
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
            locationClient = null;
        }

        mapView.destroy();
        if (quitTimer != null) {
            quitTimer.cancel();
        }
        // These are static, so they are reset to -1 here; otherwise the next instance of the
        // activity would start from this one's mark position.
        CheckInOverLay.markScreenX = CheckInOverLay.markScreenY = -1;
        unregisterReceiver(checkInReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The MapView gets pause, resume and state callbacks forwarded from the activity
        // lifecycle.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mapView.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        Logger.info(LOG_TAG, "onClick()");
        switch (view.getId()) {
        case R.id.btn_check_in_modify_back:
            // In "edit", back restores the show layout instead of leaving; in "new", "show" and
            // "edit1" it ends the activity.
            if (mode.equals("edit")) {
                titleView.setText(R.string.check_in_show_address);
                mode = "show";
                checkInOverlay.setMode(mode);

                searchLayout.setVisibility(View.GONE);
                searchAddrLayout.setVisibility(View.GONE);

                commitLayout.setVisibility(View.GONE);
                saveButton.setVisibility(View.INVISIBLE);

                checkInOverlay.setVisibility(View.VISIBLE);
                checkInOverlay.setMarkIndex(0);

                if (range.equals("50")) {
                    checkInOverlay.setCircleIndex(1);
                } else if (range.equals("100")) {
                    checkInOverlay.setCircleIndex(2);
                } else if (range.equals("150")) {
                    checkInOverlay.setCircleIndex(3);
                }

                mapController.setCenter(centerPoint);
                checkInOverlay.invalidate();

                showLayout.setVisibility(View.VISIBLE);
                returnLocationButton.setVisibility(View.INVISIBLE);

            } else {
                onBackPressed();
            }

            break;
        case R.id.btn_check_in_modify_save:
            // Without a network a toast is shown and the break skips the save and the closing
            // onBackPressed.
            if (!FileUtils.isNetworkAvailable(app)) {
                Toast.makeText(CheckInModifyActivity.this, getResources().getString(R.string.net_fail), Toast.LENGTH_SHORT).show();
                break;
            }

            // An empty name falls back to the default name string.
            if (!nameInput.getText().toString().equals("")) {
                addrName = nameInput.getText().toString();
            } else {
                // default addr name
                addrName = getString(R.string.check_in_addr_name_default);
            }

            if (!range.equals("")) {
                Logger.info(LOG_TAG, "onClick(), case: comit,, Circle:" + range + ", mMode:" + mode);
                if (mode.equals("new")) {
                    // A task is scheduled only when the name, address and non-zero coordinates are
                    // all present; onBackPressed below runs either way.
                    if (addrName != null && mapAddr != null && longitude != 0 && latitude != 0 && range != null) {
                        new Timer().schedule(new AddAddrTask(this), 0);
                    }
                } else if (mode.equals("edit") || mode.equals("edit1")) {
                    if (addrName != null && mapAddr != null && longitude != 0 && latitude != 0 && range != null) {
                        new Timer().schedule(new EditAddrTask(this), 0);
                    }
                }
            }

            onBackPressed();
            break;
        case R.id.btn_check_in_modify_show_edit:
            if (!FileUtils.isNetworkAvailable(app)) {
                Toast.makeText(CheckInModifyActivity.this, getResources().getString(R.string.net_fail), Toast.LENGTH_SHORT).show();
                break;
            }

            Logger.info(LOG_TAG, "onClick()..., case:edit");
            titleView.setText(R.string.check_in_edit_address);
            mode = "edit";
            checkInOverlay.setMode(mode);
            // Resetting both flags lets address callbacks rewrite the location label while
            // editing.
            addrReady = false;
            poiReady = false;
            nameInput.setText(addrName);

            if (range.equals("50")) {
                radiusSeekBar.setProgress(0);
            } else if (range.equals("100")) {
                radiusSeekBar.setProgress(50);
            } else if (range.equals("150")) {
                radiusSeekBar.setProgress(100);
            }

            showLayout.setVisibility(View.GONE);

            checkInOverlay.setVisibility(View.VISIBLE);

            mapLocationView.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.VISIBLE);
            mapLocationView.setText(mapAddr);
            checkInOverlay.setInfo(hintText);

            mapController.setCenter(centerPoint);
            checkInOverlay.setMarkIndex(0);
            // Circle index 0 is used while editing, unlike the 1–3 radius indexes of show mode.
            checkInOverlay.setCircleIndex(0);
            checkInOverlay.invalidate();
            returnLocationButton.setVisibility(View.VISIBLE);
            break;
        case R.id.btn_check_in_modify_show_delete:
            if (!FileUtils.isNetworkAvailable(app)) {
                Toast.makeText(CheckInModifyActivity.this, getResources().getString(R.string.net_fail), Toast.LENGTH_SHORT).show();
                break;
            }

            // Built with create() and given its content after show(), once its window exists, so
            // the inflated confirm layout replaces the default dialog content.
            confirmDialog = new AlertDialog.Builder(this, R.style.MyDialogStyle).create();
            // Inflate and set the layout for the dialog
            // Pass null as the parent view because its going in the dialog
            // layout
            View confirmView = LayoutInflater.from(this).inflate(R.layout.confirm_dialog, null);
            TextView confirmBtn = (TextView) confirmView.findViewById(R.id.txt_confirm);
            TextView cancelBtn = (TextView) confirmView.findViewById(R.id.txt_cancel);
            TextView infoText = (TextView) confirmView.findViewById(R.id.txt_info);
            infoText.setText(R.string.check_in_modify_addr_remove_comfirm);
            // Cancel and confirm each get a listener holding this activity; the delete itself runs
            // in deleteAddr.
            cancelBtn.setOnClickListener(new CancelClickListener(this));
            confirmBtn.setOnClickListener(new DeleteClickListener(this));
            Window dialogWindow = confirmDialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setWindowAnimations(R.style.mystyle);
            confirmDialog.show();
            confirmDialog.setContentView(confirmView);
            break;
        case R.id.check_in_modify_search:
            // searchVisible tracks the state of the search panel, so each tap flips it.
            if (searchVisible == false) {
                searchAddrLayout.setVisibility(View.VISIBLE);
                searchVisible = true;
            } else {
                searchAddrLayout.setVisibility(View.GONE);
                searchVisible = false;
            }

            break;

        case R.id.iv_check_in_modify_search_enter:
            if (!FileUtils.isNetworkAvailable(app)) {
                Toast.makeText(CheckInModifyActivity.this, getResources().getString(R.string.net_fail), Toast.LENGTH_SHORT).show();
                break;
            }

            search2();
            break;

        case R.id.iv_check_in_modify_return_my_location:
            // 激活定位
            locationClient.start();

            // Using last location
            GeoPoint pointCurrent = new GeoPoint((int) (currentLatitude * 1E6), (int) (currentLongitude * 1E6));
            mapController.setCenter(pointCurrent);
            mapLocationView.setText(currentAddr);

            break;

        default:
            break;
        }
    }

    boolean touchEnabled = false;
    /**
     * Message codes seen here: 0 carries address text, 1 comes from QuitTask, and 5 comes from
     * LoadAddrsTask.
     */
    Handler uiHandler = new CheckInModifyHandler(this);

    /**
     * 注册通知
     */
    private BroadcastReceiver checkInReceiver = new CheckInModifyReceiver(this);

    private boolean searchVisible = false;

    /**
     * 定位SDK监听函数
     */
    BDLocationListener locationListener = new CheckInModifyLocationListener(this);

    /**
     * 地址检索监听
     */
    public final class AddrSearchListener implements MKSearchListener {
        /**
         * A non-zero error gives a long toast. On success the first address is kept in
         * currentAddr, and the text is posted as message 0 unless addrReady and poiReady are both
         * true.
         */
        public final void onGetAddrResult(MKAddrInfo info, int error) {
            if (error != 0) {
                String str = getString(R.string.query_failed);
                Toast.makeText(CheckInModifyActivity.this, str, Toast.LENGTH_LONG).show();
            } else {
                // 第一次使用定位，记下当前位置
                if (firstLookup) {
                    firstLookup = false;
                    currentAddr = info.strAddr;
                }
                // 使用不是初始化定位，地址更新
                if (!addrReady) {
                    Message msg = uiHandler.obtainMessage(0);
                    msg.obj = info.strAddr;
                    uiHandler.sendMessage(msg);
                } else {
                    if (!poiReady) {
                        Message msg = uiHandler.obtainMessage(0);
                        msg.obj = info.strAddr;
                        uiHandler.sendMessage(msg);
                    }
                }
            }
        }

        /**
         * Only the first POI is used. Its microdegrees become degrees (31230400 / 1E6 = 31.2304)
         * and overwrite longitude, latitude, centerPoint and mapAddr, which the save branch reads.
         * An empty result list changes nothing and shows no toast.
         */
        public final void onGetPoiResult(MKPoiResult result, int type, int error) {
            if (error != 0) {
                Logger.info(LOG_TAG, "onGetPoiResult()..., error != 0 =>");
                Toast.makeText(CheckInModifyActivity.this, "抱歉，未查找到结果", Toast.LENGTH_SHORT).show();
            } else if (result == null) {
                Toast.makeText(CheckInModifyActivity.this, "抱歉，您填写的搜索条件，未查找到结果，换个条件试试！", Toast.LENGTH_SHORT)
                        .show();
            } else {

                if (result.getNumPois() > 0) {

                    MKPoiInfo info = result.getPoi(0);

                    longitude = info.pt.getLongitudeE6() / 1E6;
                    latitude = info.pt.getLatitudeE6() / 1E6;
                    centerPoint = new GeoPoint(info.pt.getLatitudeE6(), info.pt.getLongitudeE6());
                    mapAddr = info.address;

                    checkInOverlay.setVisibility(View.VISIBLE);

                    mapController.setCenter(centerPoint);
                    checkInOverlay.invalidate();
                    Logger.info(LOG_TAG, "onGetPoiResult()..., city:" + info.city + ", long:" + info.pt.getLongitudeE6() + ", lati:"
                            + info.pt.getLatitudeE6());
                }
            }
        }

        /**
         * Route, bus, suggestion, share and detail results are not used; the interface still
         * requires these methods.
         */
        public final void onGetDrivingRouteResult(MKDrivingRouteResult result, int error) {
        }

        public final void onGetTransitRouteResult(MKTransitRouteResult result, int error) {
        }

        public final void onGetWalkingRouteResult(MKWalkingRouteResult result, int error) {
        }

        public final void onGetBusDetailResult(MKBusLineResult result, int iError) {
        }

        public final void onGetSuggestionResult(MKSuggestionResult result, int iError) {
        }

        public final void onGetShareUrlResult(MKShareUrlResult result, int arg1, int arg2) {
        }

        @Override
        public void onGetPoiDetailSearchResult(int type, int iError) {
        }
    }

    /**
     * Runs on the Quit-timer thread, so it touches no views and hands message 1 to uiHandler for
     * the UI thread.
     */
    private final class QuitTask extends TimerTask {
        @Override
        public final void run() {
            Message msg = uiHandler.obtainMessage(1);
            uiHandler.sendMessage(msg);
        }
    }

}
