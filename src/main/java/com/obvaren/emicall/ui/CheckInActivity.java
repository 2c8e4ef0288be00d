/*
 * Shows the employee check-in screen: the signed-in user's avatar and name, a list of check-in
 * records read from the server, and buttons for checking in, querying history and, for admins,
 * setting check-in points. A Baidu LocationClient and an MKSearch reverse-geocoder supply
 * coordinates and an address, and helper objects built with this activity run background threads
 * and post numbered messages to the handler. A check-in starts from the button, passes through
 * CheckInShowLocationActivity (request 12), then relocates under a timeout, and ends in
 * examCheckinParam, which uploads a photo first or submits straight away through checkIn2. Most
 * fields are package-private so that these helpers can read and write the pending check-in state
 * directly.
 */
package com.obvaren.emicall.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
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
import com.obvaren.emicall.cache.ImageLoader;
import com.obvaren.emicall.account.FileDownloadTask;
import com.obvaren.emicall.account.HttpDownloader;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.account.CheckInResult;
import com.obvaren.emicall.models.AttendanceRecord;
import com.obvaren.emicall.models.CheckInAddr;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.DayAndTime;
import com.obvaren.emicall.models.FileTransferHelper;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.models.WebContactInfo;
import com.obvaren.emicall.ui.adapters.CheckInListAdapter;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.widgets.LoadingDialog;
import com.obvaren.emicall.widgets.RoundImageView;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CheckInActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Read once when the activity is constructed; it is used for the admin-role lookup, the photo
	 * download folder and the SIP URI built for photo upload.
	 */
	String account = WebUrlManager.getInstance().getUserName();
	
	private RoundImageView accountImageView;			// 签到人头像
	private TextView accountNameView;						// 员工签到人名
	
	private Button backButton;								// 返回按钮
	private Button queryButton;								// 查询按钮
	TextView noRecordView;									// "暂无记录"信息
	Button checkInButton;									// 签到按钮
	private TextView	managerView;								// 签到点设置文字
	private TextView adminView = null;
	ListView listView = null; // 签到记录列表
	private LayoutInflater inflater;
	private RelativeLayout titleLayout;
	
	CheckInListAdapter adapter = null; // 签到列表适配器
	ArrayList<DayAndTime> checkInItems = new ArrayList<DayAndTime>(); // 保存所有的签到记录

	List<AttendanceRecord> queryRecords = null; // 查询到的签到记录
	List<CheckInAddr> addressList = null;  // 签到地址列表
	
	LocationClient locationClient = null;	// 定位服务
	/**
	 * Zero in either coordinate means no fix yet; onClick and examCheckinParam both refuse to go
	 * on while either value is 0.
	 */
	double longitude = 0, latitude = 0;	// 经纬度
	String location = null;				// 签到地址
	File imageFile = null;					// 照片
	/**
	 * A millisecond timestamp string; examCheckinParam replaces it with the stored
	 * "checkin_randkey" value when that value falls on the same date.
	 */
	String randKey = null;					// 随机字符串
	String photoLink = null;				// 签到照片存在服务器上的URL
	String info = null;						// 默认信息是空，即没有信息
	String remark = null;
	GeoPoint geoPoint = null; 				// 经纬度坐标
	MKSearch searchEngine = null;	// 搜索引擎
	/**
	 * Uri.EMPTY means no photo is attached; examCheckinParam tests this through
	 * photoUri.toString() being empty.
	 */
	Uri photoUri =  Uri.EMPTY;
	/**
	 * Restored into photoUri when a launched activity returns with result code 0.
	 */
	Uri previousPhotoUri = Uri.EMPTY;
	String sipUri = null;
	LoadingDialog progressDialog = null;
	String type;
	String distance = "";
	/**
	 * Keeps TimeoutThread looping; cancelProgressDialog clears it so the thread exits after its
	 * current one-second sleep.
	 */
	boolean timing = false;
	/**
	 * Shared with TimeoutThread, which adds one each second; onActivityResult resets it to 0
	 * before starting a new timer.
	 */
	int elapsedSeconds = 0; // 已计时的秒数
	private int timeoutSeconds = 20; // 超时秒数
	public String checkInMode = "1";

	private String remarkDraft = "";
	/**
	 * Set when a check-in waits for a fresh location (request 12 result); cleared by finishCheckIn
	 * and cancel.
	 */
	boolean uploading = false;
	CheckInResult session = null;
	PreferenceStore checkInPrefs;
	private PreferenceStore superIpPrefs;
	private String superIpEpId = "";
	private boolean isSuperIp = false;
	boolean addressExists = true;  // 签到地址是否存在，不存在时提示管理员未设置签到地址
	/**
	 * When true, onResume builds a new MKSearch and restarts locating once, then clears the flag.
	 */
	boolean relocate = false;   // 恢复时是否需要重新定位
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		superIpPrefs = new PreferenceStore(this);
		// Super-IP mode and its enterprise id come from stored preferences; both stay at their
		// defaults unless the flag is stored as true.
		if (superIpPrefs.getBoolean("IS_SUPER_IP", false)) {
			isSuperIp = true;
			superIpEpId = superIpPrefs.getString("ep_id", "");
		}

		// The map manager is shared through the application and created once. It must exist before
		// MKSearch.init in initCtrol.
		if (app.mapManager == null) {
			app.mapManager = new BMapManager(getApplicationContext());
			app.mapManager.init(null);
		}
		
		setContentView(R.layout.check_in_activity);
		
		// Tablets are locked to landscape; other devices keep the manifest orientation.
		if (DeviceUtils.isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //横屏
		}

		Logger.info(CheckInActivity.class.getSimpleName(), "onCreate()!");

		// 统计
		EmiSipHome.increaseCheckIn();
		// Runs before checkInPrefs and progressDialog are created, so nothing in initCtrol may use
		// either of them.
		initCtrol();

		checkInPrefs = new PreferenceStore(this);
		progressDialog = new LoadingDialog(CheckInActivity.this, getResources().getString(R.string.check_in_progress));
        progressDialog.setCancelable(true);
		
		// onStart also calls queryCheckInData, so a first launch starts two background refreshes.
		queryCheckInData();
		
		// 广播接收者
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.service.ACTION_AUTO_DOWNLOAD_CHECKIN"); // 自动下载签到数据的回复
		filter.addAction("com.service.ACTION_AUTO_UPLOAD_CHECKIN");   // 上传签到进程
		// The receiver is unregistered in onDestroy; the two calls must stay paired to keep the
		// registration balanced.
		this.registerReceiver(receiver, filter);
	}

	/**
	 * 初始化方法
	 */
	private void initCtrol() {
		Logger.info(CheckInActivity.class.getSimpleName(), "initCtrol()");
		titleLayout = (RelativeLayout) findViewById(R.id.check_in_title);
		titleLayout.setBackgroundResource(R.drawable.top_body_bg);
		
		inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.check_in_dialog, null);
		
		backButton = (Button) findViewById(R.id.btn_check_in_back);		// 返回按钮
		accountNameView = (TextView) findViewById(R.id.txt_checkin_account_name);	// 员工签到人名
		noRecordView = (TextView) findViewById(R.id.tv_check_in_no_record);			// "暂无记录"信息
		
		accountImageView=(RoundImageView) findViewById(R.id.img_checkin_account_image);
 		// The avatar first gets the round default icon and a tag of the account; only a local
 		// contact with an image triggers ImageLoader, otherwise the contact's own default resource
 		// replaces it.
 		String web_account=WebUrlManager.getInstance().getUserName();
 		ContactItem contact =LocalContactDBHelper.getInstance().getContactByPhone(web_account);
 		accountImageView.setImageDrawable(getResources().getDrawable(R.drawable.default_head_icon_round));
 		accountImageView.setTag(web_account);
 		if(contact!=null){
 			if(contact.hasImage){
 				ImageLoader.getInstance().displayImage(web_account, accountImageView, "web contact_number");
 			} else {
 				accountImageView.setImageResource(contact.getDefaultImageRes());
 			}
 		
 		} 
		
		
		queryButton = (Button) findViewById(R.id.btn_check_in_query);	// 查询按钮
		
		backButton.setOnClickListener(this);
		queryButton.setOnClickListener(this);
		
		// 开启定位服务
		locationClient = new LocationClient(this);
		// Coordinates are requested in bd09ll, a new fix every 1000 ms, with full address details.
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		option.setProdName("LocationDemo");
		option.setAddrType("all");
		option.setPriority(1);
		locationClient.setLocOption(option);
		// The client is started before the listener is registered; locationListener is already set
		// because field initialisers run when the activity is constructed, before onCreate.
		locationClient.start();
		locationClient.registerLocationListener(locationListener);  // 注册位置监听器
		
		searchEngine = new MKSearch();
		// app.mapManager is guaranteed non-null here because onCreate creates it before calling
		// this method.
		searchEngine.init(app.mapManager, new SearchListener()); // 搜索引擎初始化
		
		checkInButton = (Button) findViewById(R.id.btn_check_in);	// 签到按钮
		checkInButton.setOnClickListener(this);
		checkInButton.setVisibility(View.VISIBLE);
		
		managerView = (TextView) findViewById(R.id.tv_check_in_manager); // 签到点设置文字
		managerView.setOnClickListener(this);  // 管理员可见
		
		adminView = (TextView) findViewById(R.id.txt_checkin_admin);
		
		// Only a contact flagged with the admin role sees the check-in point settings; an unknown
		// account hides them like a normal employee.
		ContactItem contactItem = WebContactInfo.getInstance().getContactByAccount(account);
		if (contactItem != null && contactItem.isAdminRole()) {  // 管理员角色
			managerView.setVisibility(View.VISIBLE);
			adminView.setVisibility(View.VISIBLE);
		} else {
			managerView.setVisibility(View.GONE);  // 普通员工隐藏
			adminView.setVisibility(View.GONE);
		}
		
		if (contactItem != null) {
			accountNameView.setText(contactItem.displayname); 	// 签到人人名
		}

		listView = (ListView) findViewById(R.id.lv_check_listview);
		// The list starts invisible and is shown only through later handler messages.
		listView.setVisibility(View.INVISIBLE);
		listView.setOnItemClickListener(itemClickListener);
		adapter = new CheckInListAdapter(this, listView, "checkin");
		listView.setAdapter(adapter);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Every return to the foreground starts another background refresh of the check-in data.
		queryCheckInData();
		Logger.info("CheckInActivity", "onStart()");		
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		Logger.info("CheckInActivity", "onRestart()");	
	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.info("CheckInActivity", "onStop()");
		// Locating stops whenever the screen is hidden; it restarts only through onResume with
		// relocate set or through the request 12 and 18 results.
		locationClient.stop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.info("CheckInActivity", " onResume() ");
		if (relocate) {
			Logger.info("CheckInActivity", " onResume()  relocate");
			searchEngine = new MKSearch();
			searchEngine.init(app.mapManager, new SearchListener());
			locationClient.start();
			relocate = false;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Logger.info("CheckInActivity", " onPause() ");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Logger.info("CheckInActivity", " onRestoreInstanceState() "); 
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Logger.info("CheckInActivity", " onSaveInstanceState() "); 
	}

	/**
	 * 定位监听器
	 */
	private BDLocationListener locationListener = new CheckInLocationListener2(this);
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// 停止定位服务
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(locationListener);  // 取消定位
			locationClient.stop();										  // 关闭定位服务
			locationClient = null;
		}

		// Cancels every running transfer, including a check-in photo upload still in progress.
		FileTransferHelper.getInstance().stopAllTransfer(false);  // 取消所有传输
		unregisterReceiver(receiver);
		Logger.info(CheckInActivity.class.getSimpleName(), "onDestroy()");
		// Drops the title background so the drawable is no longer held by the view.
		titleLayout.setBackgroundResource(0);// 把标题图片引用释放
	}
	
	/**
	 * 广播接收者
	 */
	private BroadcastReceiver receiver = new CheckInReceiver2(this);

	/**
	 * Receives the numbered messages used here: 1 no records, 4 address found, 5 records ready, 6
	 * photo upload started, 13 parameter request, 19 timeout.
	 */
	Handler handler = new CheckInHandler2(this);

	private AdapterView.OnItemClickListener itemClickListener = new CheckInItemClickListener(this);

	/**
	 * 在后台线程中查询签到数据
	 */
	private void queryCheckInData(){
		// Each call starts an independent thread; concurrent refreshes are not merged.
		new Thread(new  CheckInAddrsRefresher(this)).start();
	}
	
	/**
	 * 签到
	 * @param photo  签到照片在服务器上的URL地址
	 */
	void checkIn2(String photo) {
		// The link is stored on the field first because CheckInRunnable receives only the activity
		// and reads its fields.
		this.photoLink = photo;
		Logger.info("CheckInActivity", "checkIn()..., mLongtitude:" + longitude + ", mLatitude:" + latitude + ", mLocation:" + location + ", mRandkey:" + randKey + ", mPhotoLink:" + photoLink + ", mInfo:" + info);
		
		// Submission runs on a new thread so the network call stays off the UI thread.
		new Thread(new CheckInRunnable(this)).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data == null){
			Logger.info("CheckInActivity", "onActivityResult()... ,data:null");
		}
		Logger.info("CheckInActivity", "onActivityResult()... ,requestCode:" + requestCode + " ,resultCode:" + resultCode);
		// 0 is Activity.RESULT_CANCELED; the image is dropped and the photo that was set before
		// the launch comes back.
		if (resultCode == 0) {
			Logger.info("CheckInActivity", "onActivityResult()... ,resultCode:" + resultCode + " ,mPreviousPhotoUri:" + previousPhotoUri.getPath());
			imageFile = null;
			photoUri = previousPhotoUri;
		} else {
			if (requestCode == 11) {
				// Any other result code is taken to carry an intent with extras; "delete_photo"
				// equal to "Yes" removes the current photo.
				Bundle extras = data.getExtras();
				String delete = extras.getString("delete_photo");
				if (delete.equals("Yes")) {
					photoUri = Uri.EMPTY;
				}
				Logger.info("CheckInActivity", "onActivityResult(), requestCode:11, delete:" + delete);
			}

			// Result of CheckInShowLocationActivity: the remark, image file and photo URI are
			// kept, uploading is marked, and a fresh MKSearch plus a restart of locating force a
			// new fix under the 20-second timer before submission.
			if (requestCode == 12) { 
				Logger.info("CheckInActivity", "onActivityResult :CHECK_IN_SHOW_LOCATION");
				Bundle extras = data.getExtras();
				remark = extras.getString("remark");
				imageFile = (File) extras.getSerializable("imageFile");
				photoUri = data.getData();
				uploading = true;
				progressDialog.show();
				timing = true;
				elapsedSeconds = 0;
				new TimeoutThread(timeoutSeconds).start();
				searchEngine = new MKSearch();
				searchEngine.init(app.mapManager, new SearchListener());
				locationClient.start();  // 启动定位
			}
			// Returning from the admin screen only restarts address search and locating.
			if (requestCode == 18) {   //管理员返回按钮事监听
				Logger.info("CheckInActivity","onActivityResult :CHECK_IN_MANAGER_BACK");
				searchEngine = new MKSearch();
				searchEngine.init(app.mapManager, new SearchListener());
				locationClient.start();

			}
		}
	}

	@Override
	public void onClick(View v) {
		Logger.info("CheckInActivity", "onClick()");
		switch (v.getId()) {
		case R.id.btn_check_in_back:
			onBackPressed();
			break;
		case R.id.btn_check_in_query: // 查询
			// Each network action checks connectivity first and shows a toast instead of
			// continuing when offline.
			if (!FileUtils.isNetworkAvailable(app)) {
				Toast.makeText(CheckInActivity.this,getResources().getString(R.string.net_fail), Toast.LENGTH_SHORT).show();
				break;
			}
			Intent intent = new Intent(this, CheckInQueryActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_check_in_manager: // 签到点设置
			if (!FileUtils.isNetworkAvailable(app)) {
				Toast.makeText(CheckInActivity.this,getResources().getString(R.string.net_fail), Toast.LENGTH_SHORT).show();
				break;
			}
			// The address list is loaded on a background thread before anything is shown.
			new Thread(new CheckInAddrsLoader(this)).start();
			break;
		case R.id.btn_check_in: // 签到
			Logger.info("CheckInActivity", "onClick()..., btn_check_in, ");
			if (!FileUtils.isNetworkAvailable(app)) {
				Toast.makeText(CheckInActivity.this,getResources().getString(R.string.net_fail), Toast.LENGTH_SHORT).show();
				break;
			}
			if(!addressExists){
				Toast.makeText(CheckInActivity.this, getResources().getString(R.string.check_in_is_mananger_address_exist), Toast.LENGTH_SHORT).show();
				break;
			}
			
			// Without a fix the tap is ignored silently; the user can tap again once the listener
			// has set coordinates.
			if(longitude==0 || latitude==0){
				break;
			}
			Intent intentLocation = new Intent(this, CheckInShowLocationActivity.class);
			Bundle bundel = new Bundle();
			// The key is spelled "longtitude" here and in the address branch below; a receiving
			// activity must read the same spelling.
			bundel.putDouble("longtitude", longitude);
			bundel.putDouble("latitude", latitude);
			bundel.putString("location", location);
			bundel.putString("type", type);
			bundel.putString("distance", distance);
			intentLocation.putExtras(bundel);
			startActivityForResult(intentLocation, 12);
			break;
		case R.id.tv_check_in_dialog_addr_desc: // 地址描述
			if (!FileUtils.isNetworkAvailable(app)) {
				Toast.makeText(CheckInActivity.this,getResources().getString(R.string.net_fail), Toast.LENGTH_SHORT).show();
				break;
			}
			// Opens the map view only when both an address and a fix exist; otherwise the tap does
			// nothing.
			if (location != null && longitude!=0 && latitude != 0) {
				Intent newIntent = new Intent(this, CheckInLocationActivity.class);
				Bundle bundle = new Bundle();
				bundle.putDouble("longtitude", longitude);
				bundle.putDouble("latitude", latitude);
				bundle.putString("location", location);
				newIntent.putExtras(bundle);
				startActivity(newIntent);
			}
			break;
		default:
			break;
		}

	}
	
	/**
	 * 把服务器时间转化成需要显示的日期或是时间字符串  yyyy-MM-dd HH:mm:ss
	 */
	final DayAndTime parseRecordTime(String rawdate) {
		DayAndTime item = null;
		String weekName = "";
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date1 = null;
		try {
			date1 = sdf1.parse(rawdate);
			weekName = getWeekdayName(date1);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		if (rawdate == null || rawdate.length() != 19) {
			Logger.error("CheckInActivity", "Date2Time(), ParseException:date exceed length："+ rawdate.length());
		}else { //格式： 2014-09-09 11:11:25
			Logger.info("CheckInActivity", "Date2Time(), date："	+ rawdate + ", length:" + rawdate.length());
			String rawTime = rawdate.substring(11, 19);
			Logger.info("CheckInActivity", "Date2Time(), Time:" + rawTime);
			String monthStr = rawdate.substring(5, 7);
			String dayStr = rawdate.substring(8, 10);
			Logger.info("CheckInActivity", "Date2Time(), Day:" + monthStr + getString(R.string.month)+ dayStr + getString(R.string.day));
			item = new DayAndTime(monthStr + getString(R.string.month)+ dayStr + getString(R.string.day) + weekName,rawTime, false);
		}
		return item;
	}
	
	/** 
     * 返回日期对应的星期名称，日期为空时取当前日期
     */  
    public static String getWeekdayName(final Date iDate) {  
        String[] weekNames = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五",  
                "星期六" };  
        String tempName = "";  
        Calendar calen = Calendar.getInstance();  
        if (iDate != null) {
            calen.setTime(iDate);  
        }
        int weekDay = calen.get(Calendar.DAY_OF_WEEK) - 1;  
  
        // 处理,防止越界  
        if (weekDay < 0) {  
            weekDay = 0;  
        }  
        tempName = weekNames[weekDay];  
        return tempName;  
    }  

	/**
	 * 根据签到时间戳（秒）等信息生成一条签到记录
	 */
	DayAndTime createCheckinItem(String timestamp, String checkType, String loc, String lng, String lat,
			String photoUrl, String remarkText, String localPath) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
		Logger.info("CheckInActivity", "createCheckinItem(), timestamp：" + timestamp);
		Date date = new Date(Long.parseLong(timestamp) * 1000L);
		// "MM月dd日" always formats to six characters, so characters 0 to 2 are the month and 3 to 5
		// the day.
		String monthStr = sdf.format(date).substring(0, 2);
		String dayStr = sdf.format(date).substring(3, 5);
		String weekName = getWeekdayName(date);
		String day = monthStr + getString(R.string.month) + dayStr + getString(R.string.day) + weekName;
		Logger.info("CheckInActivity", "createCheckinItem(), Day:" + day);
		String time = new SimpleDateFormat("HH:mm:ss").format(date);
		Logger.info("CheckInActivity", "createCheckinItem(), Time:" + time);
		DayAndTime item = new DayAndTime(day, time, false);
		item.setType(checkType);
		item.setLocation(loc);
		item.setLongtitudeAndLatitude(lng, lat);
		item.setPhotoNamstoUrl(photoUrl);
		item.setPhotoLocalUrl(localPath);
		item.setRemark(remarkText);
		Logger.info("CheckInActivity", "createCheckinItem(), curDate:" + date + "week:" + weekName);
		return item;
	}

	/**
	 * Stops the timeout counter of a pending check-in.
	 */
	void cancelProgressDialog() {
		timing = false;
	}

	/**
	 * Ends the pending check-in, so further location updates do not submit it again.
	 */
	void finishCheckIn() {
		uploading = false;
	}

	/**
	 * Reads today's records again from the server after a check-in was added.
	 */
	static void syncServer(CheckInActivity activity) {
		// Uses whatever coordinates are current when it is called.
		activity.queryRecordType(activity.longitude, activity.latitude);
	}

	/**
	 * The location of a pending check-in is known: locating stops and the check-in is submitted
	 * (photo upload first when there is one).
	 */
	static void cancel(CheckInActivity activity) {
		// uploading is cleared before stopping so that later location callbacks see no pending
		// check-in, and the submission runs last.
		activity.uploading = false;
		activity.locationClient.stop();
		activity.examCheckinParam();
	}

	/**
	 * Drops parameter requests still queued for the check-in just submitted.
	 */
	static void removeRequestMsg(CheckInActivity activity) {
		activity.handler.removeMessages(13);
	}

	/**
	 * 在后台线程中查询签到类型
	 */
	void queryRecordType(double lng, double lat) {
		new RecordTypeQueryThread(this, "queryRecordType", lng, lat).start();
	}

	/**
	 * 标记每天的第一条和最后一条签到记录
	 */
	static void setFirstOfDay(List<DayAndTime> items) {
		Logger.info("CheckInActivity", "setFirstofDay()...");
		for (int i = 0; i < items.size() - 1; i++) {
			DayAndTime current = items.get(i);
			DayAndTime next = items.get(i + 1);
			current.setFirstOfDay(false);
			next.setFirstOfDay(false);
			if (!current.getDay().equals(next.getDay())) {
				Logger.info("CheckInActivity", "setFirstofDay(), setFirstOfDay()...");
				current.setFirstOfDay(true);
				next.setLastOfDay(true);
			}
		}
		items.get(0).setLastOfDay(true);
	}

	/**
	 * 把查询到的签到记录转换为列表数据，缺少的照片在后台下载
	 */
	void queryRecord(List<AttendanceRecord> records) {
		if (records != null && records.size() > 0) {
			if (!checkInItems.isEmpty()) {
				checkInItems.clear();
			}
			// The loop stops at the first null entry counted from the end, so earlier records are
			// not processed.
			for (int i = records.size() - 1; i >= 0 && records.get(i) != null; i--) {
				AttendanceRecord record = records.get(i);
				if (record != null && record.getS_time() != null) {
					DayAndTime item = parseRecordTime(record.getS_time());
					if (item == null) {
						Logger.info("CheckInActivity", "queryRecord.size():" + records.size() + ", add item:" + i + ", == null");
					} else {
						// This uses "HH" (24-hour) like parseRecordTime, so the timestamp matches
						// the displayed time.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						try {
							// Stored in milliseconds, unlike createCheckinItem, which is given
							// seconds.
							item.setTimestamp("" + sdf.parse(record.getS_time()).getTime());
							item.setLocation(record.getS_location());
							item.setLongtitudeAndLatitude(record.getLongtitude(), record.getLatitude());
							item.setPhotoNamstoUrl(record.getPhoto_link());
							item.setRemark(record.getInfo());
							item.setType(record.getS_status());
							Logger.info("CheckInActivity", "record.get(i).getInfo():" + record.getInfo());
							Logger.info("CheckInActivity", "queryRecord.size():, getPhotoNamstoUrl:" + item.getPhotoNamstoUrl());
							// Only a link containing "=" that is neither a local file URL nor the
							// default-photo string is treated as a server photo to fetch.
							if (item.getPhotoNamstoUrl().contains("=") && !item.getPhotoNamstoUrl().equals("")
									&& !item.getPhotoNamstoUrl().startsWith("file://")
									&& !item.getPhotoNamstoUrl().equals(getResources().getString(R.string.check_in_photo_default))) {
								// The file name is the text after the last "=": a link ending in
								// "?name=abc.jpg" gives "abc.jpg". Trailing empty pieces are
								// dropped by split, so "a=b=" gives "b".
								String[] parts = record.getPhoto_link().split("=");
								String displayName = parts[parts.length - 1];
								String userName = WebUrlManager.getInstance().getUserName();
								String path = FileDownloadTask.downloadDir + account + "/" + displayName;
								File file = new File(path);
								// The name comes from the server, so the resolved path must stay
								// under downloadDir/account. A name such as "../x" resolves outside
								// that folder and falls back to the default photo without any
								// download.
								if (!isInsideFolder(new File(FileDownloadTask.downloadDir + account), file)) {
									item.setPhotoLocalUrl(getResources().getString(R.string.check_in_photo_default));
									checkInItems.add(item);
									continue;
								}
								// Creates the per-account folder on first use so the download has
								// somewhere to write.
								if (!file.getParentFile().exists()) {
									file.getParentFile().mkdirs();
								}
								// A photo already on disk is reused and no download starts.
								if (file.exists() && file.isFile()) {
									item.setPhotoLocalUrl(path);
									checkInItems.add(item);
									Logger.info("CheckInActivity", "queryRecord()   file is exist..., links:"
											+ queryRecords.get(i).getPhoto_link() + ", displayName:" + displayName + ", path:" + path
											+ ", name:" + userName + ", sender:" + account + ", existed:true");
									continue;
								}
								// The path is set before the file exists; DownloadImageTask
								// refreshes the adapter once the download finishes so the list can
								// show it.
								item.setPhotoLocalUrl(path);
								new DownloadImageTask(this, queryRecords.get(i).getPhoto_link(), path).execute(new String[0]);
								Logger.info("CheckInActivity", "queryRecord()..., links:" + record.getPhoto_link()
										+ ", displayName:" + displayName + ", path:" + path + ", name:" + userName + ", sender:"
										+ account + ", existed:false");
							} else {
								item.setPhotoLocalUrl(getResources().getString(R.string.check_in_photo_default));
							}
							checkInItems.add(item);
						} catch (ParseException e1) {
							Logger.error("CheckInActivity", "queryRecord.get(i).getS_time(), ParseException...");
							e1.printStackTrace();
						}
						Logger.info("CheckInActivity", "queryRecord.size():" + records.size() + ", add item:" + i
								+ ", mRecord.s_time:" + record.getS_time());
					}
				}
			}
			Message msg = new Message();
			msg.what = 5;
			handler.sendMessage(msg);
		} else {
			queryRecords = null;
			Logger.info("CheckInActivity", "queryRecord(), mQueryRecord == null");
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 判断文件是否位于指定目录之下
	 */
	private static boolean isInsideFolder(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			// Canonical paths resolve "..", and the added separator keeps a sibling such as
			// "/d/user2" from matching the base "/d/user". The base folder itself is not counted
			// as inside, and an IOException counts as outside.
			return filePath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 检查签到参数，有照片时先上传照片，否则直接签到
	 */
	void examCheckinParam() {
		// A check-in needs an address and both coordinates; otherwise only a toast is shown.
		if (location != null && longitude != 0 && latitude != 0) {
			randKey = "" + System.currentTimeMillis();
			// The default "0" gives the epoch date. A stored key is reused only when DATE_FORMAT
			// renders it the same as now, so all check-ins on one day share one key.
			String prefRandKey = checkInPrefs.getString("checkin_randkey", "0");
			Date date = new Date(Long.parseLong(prefRandKey));
			Date now = new Date();
			Logger.info("CheckInActivity", "isToday(), sdate：" + prefRandKey + ", time:" + date);
			String nowDate = DATE_FORMAT.get().format(now);
			Logger.info("CheckInActivity", "isToday(), nowDate：" + nowDate);
			String timeDate = DATE_FORMAT.get().format(date);
			Logger.info("CheckInActivity", "isToday(), timeDate：" + timeDate);
			boolean isToday = nowDate.equals(timeDate);
			Logger.info("CheckInActivity", "isToday(), result：" + isToday);
			if (isToday) {
				Logger.info("CheckInActivity", "examCheckinParam(), prefRandKey is today...");
				randKey = prefRandKey;
			}
			info = remark;
			// With a photo attached, an existing image is compressed and uploaded and both photo
			// URIs are cleared; checkIn2 is not called from this branch, and UploadPhotoTask
			// reports the started upload as message 6.
			if (!photoUri.toString().equals("")) {
				Logger.info("CheckInActivity", "examCheckinParam(), mPhotoUri\u3000isn't EMPTY..., mPhotoLink:" + photoUri.toString());
				if (imageFile != null && imageFile.exists()) {
					Logger.info("CheckInActivity", "examCheckinParam()... ,外勤上传拍照图片至网盘..., mImageFile.size:"
							+ imageFile.length() / 1024L + "kB");
					// Built from the account and server host before the upload task is created.
					sipUri = "sip:" + account + "@" + WebUrlManager.getInstance().getServerHost();
					new UploadPhotoTask(this, FileUtils.compressImageFile(imageFile, app, "")).execute(new String[0]);
					Logger.info("CheckInActivity", "upload finished!");
				}
				photoUri = Uri.EMPTY;
				previousPhotoUri = Uri.EMPTY;
			} else {
				// Both branches submit the default-photo string as the photo link.
				if (photoUri == Uri.EMPTY) {
					Logger.info("CheckInActivity", "examCheckinParam(), mPhotoUri\u3000is EMPTY...");
					photoLink = getResources().getString(R.string.check_in_photo_default);
				} else {
					Logger.info("CheckInActivity", "examCheckinParam(), mPhotoUri\u3000is EMPTY2...");
					photoLink = getResources().getString(R.string.check_in_photo_default);
				}
				checkIn2(photoLink);
			}
		} else {
			Toast.makeText(this, R.string.check_in_examination, Toast.LENGTH_SHORT).show();
		}
	}
    
    /**
     * 获取定位的搜索地址
     */
    public final class SearchListener implements MKSearchListener {
    	
		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
			if (error != 0) {
				String str = getString(R.string.query_failed);
				Toast.makeText(CheckInActivity.this, str, Toast.LENGTH_LONG).show();
				return;
			} else {
				Logger.info("CheckInActivity", "onGetAddrResult(), location:"+ res.strAddr);
				Message msg = handler.obtainMessage(4);
				msg.obj = res.strAddr;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {

		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {

		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {

		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {

		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int iError) {

		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {

		}

		@Override
		public void onGetPoiDetailSearchResult(int type, int iError) {

		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult result, int type,
				int error) {
		}
		

	}
    
    /**
	 * 计时线程，超过限定秒数后发送超时消息
	 * 
	 */
	public final class TimeoutThread extends Thread {
	    private int limit;  // 超时秒数
		private boolean running = true;

		public TimeoutThread(int seconds) {
			limit  = seconds;
		}
		
		@Override
		public final void run() {
			while(timing){
				try {
					sleep(1000);
					elapsedSeconds ++;
					Logger.info("CheckInActivity", "Time Thread update "+ 1);
					if(elapsedSeconds > limit){
						Message msg = new Message();
						msg.what =  19;
						handler.sendMessage(msg);
					}
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				} 
			}
		}

	}
		
	// 每个线程各自的日期格式，用于判断是否同一天
	static final ThreadLocal<SimpleDateFormat> DATE_FORMAT = new DateFormatHolder();
	

	/**
	 * 异步上传照片
	 * 
	 */
	final class UploadPhotoTask extends AsyncTask {
		File file = null;
		Context context = null;

		public UploadPhotoTask(Context context, File file) {
			this.context = context;
			this.file = file;
			Logger.info("CheckInActivity", "f.lenth1:" + file.length());
		}

		@Override
		protected final Object doInBackground(Object[] args) {
			Logger.info("CheckInActivity", "f.lenth2:" + file.length());
			if (0 < file.length()
					&& file.length() <= 52428800L) {
				FileTransferHelper.getInstance().requestSendCheckInPhoto(context, file);
				Logger.info("CheckInActivity", "requestSendCheckInPhoto");
				Logger.info("CheckInActivity", "f.lenth3:" + file.length());
				return true;
			}
			return false;
		}

		@Override
		protected final void onPostExecute(Object result) {
			boolean hasImage = (Boolean) result;
			Logger.info("CheckInActivity", "f.length():" + file.length());
			Logger.info("CheckInActivity", "result:" + hasImage);
			if (0 < file.length()
					&& hasImage == false) {
				 Toast.makeText(context, R.string.message_send_max_file_size,
				 Toast.LENGTH_SHORT).show();
				
			}
			if (0 == file.length() && hasImage == false) {
				 Toast.makeText(context, R.string.message_send_min_file_size,
				 Toast.LENGTH_SHORT).show();
			}
			// 上传中
			if (0 < file.length() && hasImage == true) {
				Logger.info("CheckInActivity", "UploadImageAsyncTask<>, onPostExecute()...");
				Message msg = new Message();
				msg.what = 6;
				msg.obj = file;
				handler.sendMessage(msg);

			}

			super.onPostExecute(hasImage);
		}
	}
	
	/**
	 * 异步下载图片
	 * 
	 */
	final class DownloadImageTask extends AsyncTask {
		private String url = null;
		private String localPath = null;
		private Context context = null;

		public DownloadImageTask(Context context, String url, String localPath) {
			this.context = context;
			this.url = url;
			this.localPath = localPath;
		}

		@Override
		protected final Object doInBackground(Object[] args) {
			Logger.info("CheckInActivity", "start download image");
			HttpDownloader httpDownloader = new HttpDownloader();

			httpDownloader.downloadFile(url, localPath);
			return true;
		}

		@Override
		protected final void onPostExecute(Object result) {
			boolean hasImage = (Boolean) result;
			Logger.info("CheckInActivity", "download finished!");

			super.onPostExecute(hasImage);
			adapter.notifyDataSetChanged();
		}
	}
	
}
