/*
 * Shows the user's position on a map while they check in, lets them add a remark and optionally a
 * camera photo, and returns both to the calling screen. onResume starts a location client and a
 * reverse-address search. The address listener posts message 4 to the handler, and
 * ElapsedTimerThread posts message 17 once a second. updateElapsedTime renders the check-in time
 * captured in onCreate plus elapsedSeconds. A photo goes through initPhotoUri, the camera (request
 * code 23), onActivityResult and showPhoto, and its URI, file and the remark text are carried
 * across recreation in the saved-state bundle. Commit proceeds only when locationDesc holds
 * non-empty text and finishes with result code 12.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.Ground;
import com.baidu.mapapi.map.GroundOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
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
import com.obvaren.emicall.account.FileUploadTask;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.models.AttendanceRecord;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.utils.JsonOperations;
import com.obvaren.emicall.utils.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CheckInShowLocationActivity extends BaseActivity implements
		View.OnClickListener {

	MapView mapView = null;
	MKSearch search = null;
	MapController mapController = null;
	Ground ground;
	GroundOverlay groundOverlay;
	private com.baidu.platform.comapi.basestruct.GeoPoint locationPoint = null;
	LocationClient locationClient = null;
	private String addressText = "";
	private double cachedLatitude = 0;
	private double cachedLongitude = 0;
	double latitude = 0;
	double longitude = 0;
	GeoPoint targetPoint = null;
	public String defaultType = "1";
	String distance = "";
	List<AttendanceRecord> records = null;
	/**
	 * Read from WebUrlManager once, when the activity object is constructed.
	 */
	String userId = WebUrlManager.getInstance().getUserName();
	String locationDesc = null;
	private RelativeLayout headerLayout = null;
	private Button backButton = null;
	private Button commitButton = null;
	TextView myLocationTitleView = null;
	private String remarkText = null;
	ImageView photoView;
	String checkInType = null;
	TextView addressDescView;
	TextView addressTypeView;
	TextView timeDescView;
	EditText remarkEdit;
	String emptyText = "";
	private ItemizedOverlay markerOverlay = null;
	ItemizedOverlay pointOverlay = null;
	/**
	 * Loop condition of ElapsedTimerThread; onDestroy clears it so the thread exits after its
	 * current one-second sleep.
	 */
	boolean running = true;

	private File imageFile = null;
	private String imageFileName = "";
	/**
	 * Both URIs start as Uri.EMPTY rather than null, so getPath() and logging have an object to
	 * call before any photo is taken.
	 */
	private Uri lastPhotoUri = Uri.EMPTY;
	private Uri photoUri = Uri.EMPTY;

	/**
	 * Replaced in onCreate by an HH:mm:ss string; updateElapsedTime splits it on ':' and reads
	 * parts 0 to 2, so it must keep that shape.
	 */
	String checkInTime = "0";
	/**
	 * Incremented once per second by ElapsedTimerThread and reset to 0 in onDestroy.
	 */
	int elapsedSeconds = 0;
	/**
	 * Registered with each new LocationClient in onResume and unregistered in onStop.
	 */
	private BDLocationListener locationListener = new LocationUpdateListener(
			this);
	Handler handler = new ShowLocationHandler(this);

	/**
	 * Returns the start of today (00:00:00) as a unix timestamp in seconds.
	 */
	static String getTodayBeginTime() {
		// MILLISECOND is not reset, but the integer division by 1000 drops it, so 09:30:15.250
		// today yields the whole-second value of midnight in the default time zone.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		String timestamp = "" + calendar.getTime().getTime() / 1000L;
		Logger.info("CheckInShowLocationActivity",
				"getTodayBeginTime(), timestamp\uff1a" + timestamp);
		return timestamp;
	}

	static void queryRecordType(CheckInShowLocationActivity activity,
			double latitude, double longitude) {
		// Returns at once; the query runs on its own thread with the given coordinates.
		new CheckInTypeQueryThread(activity, "queryRecordType", latitude,
				longitude).start();
	}

	/**
	 * Shows the check-in time plus the elapsed seconds as HH:mm:ss.
	 */
	static void updateElapsedTime(CheckInShowLocationActivity activity) {
		// Carries seconds into minutes and minutes into hours, then wraps at 24. Example:
		// checkInTime "23:59:50" with 15 elapsed gives seconds (15+50)%60=5, totalMinutes
		// 65/60+59=60, totalHours 60/60+23=24, so minutes 0, hours 0 and the text "00:00:05".
		int seconds = (activity.elapsedSeconds + Integer
				.parseInt(activity.checkInTime.split(":")[2])) % 60;
		int totalMinutes = (activity.elapsedSeconds + Integer
				.parseInt(activity.checkInTime.split(":")[2])) / 60
				+ Integer.parseInt(activity.checkInTime.split(":")[1]);
		int totalHours = totalMinutes / 60
				+ Integer.parseInt(activity.checkInTime.split(":")[0]);
		int minutes = totalMinutes % 60;
		int hours = totalHours % 24;
		String secondText = "" + seconds;
		String minuteText = "" + minutes;
		String hourText = "" + hours;
		String paddedSeconds = seconds < 10 ? "0" + seconds : secondText;
		String paddedMinutes = minutes < 10 ? "0" + minutes : minuteText;
		String timeText = (hours < 10 ? "0" + hours : hourText) + ":"
				+ paddedMinutes + ":" + paddedSeconds;
		activity.timeDescView.setText(timeText);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map manager lives on the application object and is created only once; onResume
		// passes it to MKSearch.init, so it must exist before then.
		if (app.mapManager == null) {
			app.mapManager = new BMapManager(getApplicationContext());
			app.mapManager.init(null);
		}
		setContentView(R.layout.check_in_show_location_activity);
		if (DeviceUtils.isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		mapView = (MapView) findViewById(R.id.mv_check_in_show_location);
		mapView.setBuiltInZoomControls(false);
		Logger.info("CheckInShowLocationActivity", "onCreate()!");

		backButton = (Button) findViewById(R.id.btn_check_in_show_location_back);
		backButton.setOnClickListener(this);

		myLocationTitleView = (TextView) findViewById(R.id.check_in_my_location_address_title);

		mapController = (MapController) mapView.getController();
		mapController.setZoom(18);

		checkInType = getIntent().getStringExtra("type");
		// The device clock is shifted by the offset from JsonOperations.getTimeDiff before
		// formatting, so the displayed clock starts from that adjusted time, not the raw device
		// time.
		long currentTimeMillis = System.currentTimeMillis()
				- JsonOperations.getTimeDiff(this);
		Date mDate = new Date(currentTimeMillis);
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("HH:mm:ss");
		checkInTime = mSimpleDateFormat.format(mDate);

		photoView = (ImageView) findViewById(R.id.iv_check_in_show_location_photo);
		photoView.setOnClickListener(this);
		addressDescView = (TextView) findViewById(R.id.tv_check_in_show_location_addr_desc);
		addressTypeView = (TextView) findViewById(R.id.tv_check_in_show_location_addr_type);
		timeDescView = (TextView) findViewById(R.id.tv_check_in_show_location_time_desc);
		remarkEdit = (EditText) findViewById(R.id.et_check_in_show_location_remark);
		remarkEdit.addTextChangedListener(new RemarkLengthWatcher(this));
		// With no "type" extra, the remark field and photo button keep their layout visibility;
		// the office type hides both.
		if (checkInType != null) {
			if (checkInType
					.equals(getResources().getString(R.string.check_in_office))) {
				remarkEdit.setVisibility(View.GONE);
				photoView.setVisibility(View.GONE);
			} else {
				remarkEdit.setVisibility(View.VISIBLE);
				photoView.setVisibility(View.VISIBLE);
			}
		}
		commitButton = (Button) findViewById(R.id.btn_check_in_show_location_commit);
		commitButton.setOnClickListener(this);
		// A new timer thread starts with every onCreate and runs until onDestroy clears running.
		ElapsedTimerThread elapsedTimerThread = new ElapsedTimerThread();
		elapsedTimerThread.start();
	}

	@Override
	protected void onDestroy() {
		// Clearing running ends the timer loop. Resetting elapsedSeconds means a later instance
		// does not inherit the count.
		mapView.destroy();
		running = false;
		elapsedSeconds = 0;
		super.onDestroy();
		Logger.info("CheckInShowLocationActivity", "onDestroy()");
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
		Logger.info("CheckInShowLocationActivity", "onPause()");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
		// Only the path is stored; onRestoreInstanceState parses it back into photoUri and redraws
		// the photo from it.
		outState.putString("StrmPhotoUri", photoUri.getPath());
		outState.putSerializable("imageFile", imageFile);
		outState.putString("mark", remarkEdit.getText().toString());
		Logger.info("CheckInShowLocationActivity", "onSaveInstanceState()");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.info("CheckInShowLocationActivity", "onStart()");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.info("CheckInShowLocationActivity", "onStop()");
		// The location client and search are rebuilt in every onResume, so they are released here
		// and the overlays are emptied.
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(locationListener);
			locationClient.stop();
			locationClient = null;
		}
		if (search != null) {
			search = null;
		}
		if (markerOverlay != null) {
			markerOverlay.removeAll();
		}
		if (pointOverlay != null) {
			pointOverlay.removeAll();
		}
	}

	@Override
	protected void onRestart() {
		Logger.info("CheckInShowLocationActivity", "onRestart!");
		super.onRestart();
	}

	private void showPhoto() {
		// Compresses the captured file, decodes it, shrinks it to a fifth per side (a 2000×1500
		// bitmap becomes 400×300), rounds its corners and sets it as the photo button background.
		// If no bitmap can be loaded, the placeholder drawable is shown instead.
		lastPhotoUri = photoUri;
		File file = new File(photoUri.getPath());
		File compressedFile = FileUtils.compressImageFile(file, app, "");
		Logger.info("CheckInShowLocationActivity",
				"onActivityResult(), requestCode:23 ,mPhotoUri:" + photoUri);

		Bitmap bitmap = FileUtils.loadSampledBitmap(compressedFile
				.getAbsolutePath());
		if (bitmap != null) {
			bitmap = FileUtils.scaleBitmap(bitmap, bitmap.getWidth() / 5,
					bitmap.getHeight() / 5);
			Bitmap mBitmap = FileUtils.roundBitmapCorners(bitmap, 5f);
			Logger.info("CheckInShowLocationActivity",
					"onActivityResult(), getRoundedCornerBitmap, here... mPhotoUri.getPath():"
							+ photoUri.getPath());
			BitmapDrawable drawable = new BitmapDrawable(getResources(), mBitmap);
			photoView.setBackgroundDrawable(drawable);
		} else {
			Drawable drawable = getBaseContext().getResources().getDrawable(
					R.drawable.btn_checkin_photo_selecter);
			photoView.setBackgroundDrawable(drawable);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// showPhoto needs only photoUri, so it can run before imageFile and the remark are
		// restored.
		if (savedInstanceState != null) {
			mapView.onRestoreInstanceState(savedInstanceState);
			photoUri = Uri.parse(savedInstanceState.getString("StrmPhotoUri"));
			showPhoto();
			imageFile = (File) savedInstanceState.getSerializable("imageFile");
			remarkEdit.setText(savedInstanceState.getString("mark"));
		}
		Logger.info("CheckInShowLocationActivity", "onRestoreInstanceState()");
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		Logger.info("CheckInShowLocationActivity", "reLocation");
		// Requests bd09ll coordinates every 1000 ms with GPS preferred. The listener registered
		// here feeds the handler until onStop removes it.
		locationClient = new LocationClient(this);

		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		option.setPriority(LocationClientOption.GpsFirst);
		locationClient.setLocOption(option);
		locationClient.start();
		locationClient.registerLocationListener(locationListener);
		search = new MKSearch();
		search.init(app.mapManager, new AddressSearchListener());
		super.onResume();
		Logger.info("CheckInShowLocationActivity", "onResume()");
	}

	private void initPhotoUri() {
		Logger.info("CheckInShowLocationActivity", "initPhotoUri()..., enter");
		// Names each photo after the current millisecond time, so every capture gets a new file,
		// and creates it empty beforehand. A failure is only printed, and the URI is still built
		// from imageFile.
		File folder = new File(FileUploadTask.UPLOAD_PATH);
		if (!folder.exists())
			folder.mkdirs();
		try {
			imageFileName = System.currentTimeMillis() + ".jpg";
			imageFile = new File(FileUploadTask.UPLOAD_PATH, "" + imageFileName);
			if (!imageFile.exists()) {
				imageFile.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		photoUri = Uri.fromFile(imageFile);
	}

	protected void takePhoto() {
		initPhotoUri();
		Logger.info("CheckInShowLocationActivity", "takePhoto()");
		// EXTRA_OUTPUT makes the camera write into the prepared file; request code 23 is the value
		// onActivityResult checks.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(intent, 23);
	}

	/**
	 * Only the reverse-address callback does anything. A non-zero error code shows a "query
	 * failed" toast; success sends the address string to the handler as message 4.
	 */
	public final class AddressSearchListener implements MKSearchListener {

		@Override
		public final void onGetAddrResult(MKAddrInfo paramMKAddrInfo,
				int paramInt) {
			if (paramInt != 0) {
				String str = CheckInShowLocationActivity.this
						.getString(R.string.query_failed);
				Toast.makeText(CheckInShowLocationActivity.this, str,
						Toast.LENGTH_LONG).show();
			} else {
				Logger.info("CheckInShowLocationActivity",
						"onGetAddrResult(), location:"
								+ paramMKAddrInfo.strAddr);
				Message msg = handler.obtainMessage(4);
				msg.obj = paramMKAddrInfo.strAddr;
				handler.sendMessage(msg);
			}
		}

		@Override
		public final void onGetBusDetailResult(
				MKBusLineResult paramMKBusLineResult, int paramInt) {
			// Nothing
		}

		@Override
		public final void onGetDrivingRouteResult(
				MKDrivingRouteResult paramMKDrivingRouteResult, int paramInt) {
			// Nothing
		}

		@Override
		public final void onGetPoiDetailSearchResult(int paramInt1,
				int paramInt2) {
			// Nothing
		}

		@Override
		public final void onGetPoiResult(MKPoiResult paramMKPoiResult,
				int paramInt1, int paramInt2) {
			// Nothing
		}

		@Override
		public final void onGetShareUrlResult(
				MKShareUrlResult paramMKShareUrlResult, int paramInt1,
				int paramInt2) {
			// Nothing
		}

		@Override
		public final void onGetSuggestionResult(
				MKSuggestionResult paramMKSuggestionResult, int paramInt) {
			// Nothing
		}

		@Override
		public final void onGetTransitRouteResult(
				MKTransitRouteResult paramMKTransitRouteResult, int paramInt) {
			// Nothing
		}

		@Override
		public final void onGetWalkingRouteResult(
				MKWalkingRouteResult paramMKWalkingRouteResult, int paramInt) {
			// Nothing
		}
	}

	@Override
	public void onClick(View v) {
		Logger.info("CheckInShowLocationActivity", "onClick()");
		int i = v.getId();
		switch (i) {
		case R.id.btn_check_in_show_location_back:
			Logger.info("CheckInShowLocationActivity",
					"onClick()... btn_check_in_show_location_back.");
			onBackPressed();
			break;
		case R.id.iv_check_in_show_location_photo:
			Logger.info("CheckInShowLocationActivity",
					"onClick()... iv_check_in_show_location_photo.");
			// Tapping the photo button does nothing on tablets.
			if (!DeviceUtils.isTablet()) {
				takePhoto();
			}
			break;
		case R.id.btn_check_in_show_location_commit:
			Logger.info("CheckInShowLocationActivity",
					"onClick()... btn_check_in_show_location_commit.");
			// A remark equal to the placeholder string counts as empty. Otherwise the text is
			// taken and the field is reset to the placeholder in gray (97,97,97).
			if (locationDesc != null && !locationDesc.equals("")) {
				if (!remarkEdit.getText().toString().equals(
						getResources().getString(R.string.check_in_add_remark))) {
					remarkText = remarkEdit.getText().toString();
					remarkEdit.setText(getResources().getString(
							R.string.check_in_add_remark));
					remarkEdit.setTextColor(Color.rgb(97, 97, 97));
				} else {
					remarkText = "";
				}
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("remark", remarkText);
				// initPhotoUri creates the file empty, so a zero length means nothing was written;
				// the caller then receives a null imageFile and an empty data URI.
				if (imageFile != null && imageFile.length() != 0) {
					bundle.putSerializable("imageFile", imageFile);
				} else {
					imageFile = null;
					photoUri = Uri.EMPTY;
					bundle.putSerializable("imageFile", imageFile);
				}
				intent.putExtras(bundle);
				intent.setData(photoUri);
				// Result code 12 and the bundle go back to the caller before onBackPressed closes
				// the screen.
				setResult(12, intent);
				onBackPressed();
			} else {
				Toast.makeText(
						CheckInShowLocationActivity.this,
						getResources().getString(
								R.string.check_in_display_location_is_null),
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null data intent is only logged; the photo is located through photoUri, not through
		// the returned intent.
		if (data == null) {
			Logger.info("CheckInShowLocationActivity",
					"onActivityResult()... ,data:null");
		}
		Logger.info("CheckInShowLocationActivity",
				"onActivityResult()... "
						+ ",requestCode:" + requestCode + " ,resultCode:"
						+ resultCode);
		Logger.info("CheckInShowLocationActivity",
				"onActivityResult()... "
						+ ",mPhotoUri.getPath():" + photoUri.getPath());
		// Runs for any resultCode; showPhoto falls back to the placeholder when no bitmap can be
		// loaded.
		if (requestCode == 23) {
			showPhoto();
		}
	}

	/**
	 * 开启一个线程，每一秒更新用户一次在地图上的操作时间
	 */
	public final class ElapsedTimerThread extends Thread {
		@Override
		public final void run() {
			// Sleeps before each tick, so the first message 17 arrives about a second after start.
			// An interrupt is only printed, and the loop keeps going while running is true.
			do {
				try {
					Thread.sleep(1000L);
					elapsedSeconds++;
					Message msg = new Message();
					msg.what = 17;
					handler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} while (running);
		}
	}
}
