/*
 * Lets the user choose or view a check-in location on a Baidu map. The intent extra model picks
 * the mode: -1 lets the map be touched and dragged with the label image shown, 2 animates to a
 * passed point, 1 shows a passed point and address read-only, and every mode except 1 also starts
 * live positioning behind a loading dialog. Each address result resets the hot point list to one
 * own-location row and starts a nearby POI search whose results are appended below it. geoPoint,
 * hotPoints and selectedIndex are shared by these callbacks, selectHotPoint and the confirm
 * button, which returns the chosen address and coordinates.
 */
package com.obvaren.emicall.ui.outsideCheckIn;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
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
import com.obvaren.emicall.R;
import com.obvaren.emicall.models.HotPointBean;
import com.obvaren.emicall.ui.adapters.HotPointAdapter;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.widgets.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class OutsideLocationActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "OutsideLocationActivity";
	/**
	 * Current point in microdegrees: the map centre, the position of the own-location row, and
	 * what confirm sends back.
	 */
	GeoPoint geoPoint;
	List<HotPointBean> hotPoints;
	HotPointAdapter hotPointAdapter;
	MapView mapView;
	MapController mapController;
	MKSearch poiSearch = null;
	LocationClient locationClient = null;

	private Button cancelButton, confirmButton;
	private TextView titleText, addressText;
	private LinearLayout listContainer;
	private ImageView labelImage;
	private ListView pointList;
	private RelativeLayout includeLocationLayout, mapViewLayout; // 大地图布局

	private LoadingDialog progressDialog = null;

	private ItemizedOverlay oldLabelOverlay = null;
	ItemizedOverlay labelOverlay = null;
	/**
	 * Index of the chosen row in hotPoints, or -1 while nothing is chosen; confirm refuses to
	 * return a result while it is -1.
	 */
	int selectedIndex = -1;

	private String myLocationName = "", searchKeyword = "";

	private BDLocationListener locationListener = new LocationReceiver(this);

	@Override
	protected void onStop() {
		super.onStop();
	}

	// 选中列表中指定位置的地点，并将地图中心和标签移到该处
	final void selectHotPoint(int index) {
		// index must lie within hotPoints or get throws. The loop clears the flag on any
		// previously selected row and sets it on the chosen one, so exactly one row ends up marked
		// before the label moves to the new centre.
		selectedIndex = index;
		geoPoint = hotPoints.get(selectedIndex).getPointGeopoint();
		mapController.setCenter(geoPoint);
		for (int i = 0; i < hotPoints.size(); i++) {
			HotPointBean hotPoint = hotPoints.get(i);
			if (hotPoint.isSelected()) {
				hotPoint.setSelected(false);
				hotPoints.set(i, hotPoint);
			}
			if (i == selectedIndex) {
				hotPoint.setSelected(true);
				hotPoints.set(i, hotPoint);
			}
		}
		showLabelAt(geoPoint);
		mapView.refresh();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The map manager is shared through the application and created once; MKSearch.init below needs
		// it to be set up first.
		if (app.mapManager == null) {
			app.mapManager = new BMapManager(getApplicationContext());
			app.mapManager.init(null);
		}

		setContentView(R.layout.outside_location_activity);

		myLocationName = getString(R.string.my_location);
		searchKeyword = getString(R.string.technology);

		cancelButton = (Button) findViewById(R.id.btn_outside_check_location_cancel);
		confirmButton = (Button) findViewById(R.id.btn_outside_check_location_confirm);
		mapView = (MapView) findViewById(R.id.mv_outside_check_in);
		pointList = (ListView) findViewById(R.id.lv_outside_check_location);
		listContainer = (LinearLayout) findViewById(R.id.ll_outside_check_include_listview);
		labelImage = (ImageView) findViewById(R.id.iv_outside_location_label);
		includeLocationLayout = (RelativeLayout) findViewById(R.id.rl_outside_check_include_location);
		addressText = (TextView) findViewById(R.id.tv_outside_location_address);
		titleText = (TextView) findViewById(R.id.outside_check_location_title);
		mapViewLayout = (RelativeLayout) findViewById(R.id.rl_mapview);

		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		pointList.setOnItemClickListener(new LocationItemClickListener(this)); // 地址信息列表的item的点击监听器;

		mapView.setBuiltInZoomControls(false);
		mapController = mapView.getController();
		mapController.setZoom(18);

		poiSearch = new MKSearch();
		poiSearch.init(app.mapManager, new SearchResultListener()); // 获得周围热点信息
		
		// One overlay holds the single label marker; showLabelAt replaces its item rather than
		// adding overlays. It is attached to the map only in mode 1 below.
		labelOverlay = new ItemizedOverlay<OverlayItem>(getResources().getDrawable(
				R.drawable.outside_map_label), mapView);
		
		/* 地图定位相关代码，开始 */
		locationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		// bd09ll asks for Baidu's own latitude/longitude coordinates, matching the map's
		// GeoPoints, and a scan span of 1000 ms requests a new fix about every second.
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		option.setPriority(1);
		locationClient.setLocOption(option);
		// This client has its listener registered but is not started here; in every mode except 1
		// it is replaced below by a second client that is started.
		locationClient.registerLocationListener(locationListener);
		/* 地图定位相关代码，结束 */

		switch (getIntent().getIntExtra("model", 0)) {
		//针对进入模式区分处理
		case -1:
			// Mode -1 shows the label image over the map and hands map touches to the drag
			// listener.
			labelImage.setVisibility(View.VISIBLE);
			mapView.setOnTouchListener(new MapTouchListener(this)); // 地图拖拽触摸监听器
			break;
		case 2:
			double longitude = getIntent().getDoubleExtra("SEND_LONGITUDE", 0);
			double latitude = getIntent().getDoubleExtra("SEND_LATITUDE", 0);
			// Degrees become integer microdegrees, e.g. latitude 31.2304 gives 31230400; the cast
			// truncates any finer fraction. Missing extras default to 0.
			geoPoint = new GeoPoint((int) (latitude * 1000000), (int) (longitude * 1000000));
			mapController.animateTo(geoPoint);
			break;
		// Mode 1 is view-only: it shows the passed point and address, adds the label overlay to
		// the map, hides the list and the confirm button, and skips live positioning below.
		case 1:
			longitude = getIntent().getDoubleExtra("SEND_LONGITUDE", 0);
			latitude = getIntent().getDoubleExtra("SEND_LATITUDE", 0);
			geoPoint = new GeoPoint((int) (latitude * 1000000), (int) (longitude * 1000000));
			mapController.setCenter(geoPoint);
			showLabelAt(geoPoint);
			mapView.getOverlays().add(labelOverlay);
			mapView.invalidate();
			listContainer.setVisibility(View.GONE);
			includeLocationLayout.setVisibility(View.VISIBLE);
			addressText.setText(getIntent().getStringExtra("SEND_ADDRESS"));
			confirmButton.setVisibility(View.GONE);
			titleText.setText(R.string.sign_address);
			break;
		default:
			break;

		}

		hotPoints = new ArrayList<HotPointBean>();

		hotPointAdapter = new HotPointAdapter(this, hotPoints);

		pointList.setAdapter(hotPointAdapter);

		// Every mode but 1 starts positioning with a fresh client and MKSearch, replacing the
		// instances made above, and shows a cancelable loading dialog that onGetAddrResult
		// dismisses.
		if (getIntent().getIntExtra("model", 0) != 1) {
			/* 地图定位相关代码，开始 */
			locationClient = new LocationClient(this);
			LocationClientOption option1 = new LocationClientOption();
			option1.setCoorType("bd09ll");
			option1.setScanSpan(1000);
			option1.setPriority(1);
			locationClient.setLocOption(option1);
			locationClient.start();
			locationClient.registerLocationListener(locationListener);

			poiSearch = new MKSearch();
			poiSearch.init(app.mapManager, new SearchResultListener()); // 获得周围热点信息
			progressDialog = new LoadingDialog(this, getResources().getString(R.string.querying));
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
		// A guide extra equal to attendance relabels the title and the confirm button; a missing
		// extra simply does not match because equals is called on the literal.
		if ("attendance".equals(getIntent().getStringExtra("EXTRA_DISPLAY_GUIDE"))) {
			titleText.setText(R.string.sign_address);
			confirmButton.setText(R.string.group_complete);
		}
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		if (savedState != null) {
			mapView.onRestoreInstanceState(savedState);
		}
	}

	@Override
	protected void onDestroy() {
		mapView.destroy();
		if (locationClient != null)
			locationClient.stop();
		if (poiSearch != null)
			poiSearch.destory();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_outside_check_location_cancel:
			finish();
			break;
		case R.id.btn_outside_check_location_confirm:
			// -1 means no address result has arrived and no row was chosen, so the user is told no
			// location is available.
			if (selectedIndex == -1) {
				Toast.makeText(this, R.string.not_located_tips, Toast.LENGTH_SHORT).show();
				return;
			}
			// The launching intent is reused, so the result carries its original extras plus the
			// address and coordinates, which go back to degrees, e.g. 31230400 / 1E6 = 31.2304.
			// The result code is 1, not RESULT_OK, so callers must test for 1.
			Intent intent = getIntent();
			String addr = hotPoints.get(selectedIndex).getPointAddress();
			Bundle bundle = new Bundle();
			bundle.putString("SEND_ADDRESS", addr);
			bundle.putDouble("SEND_LATITUDE", geoPoint.getLatitudeE6() / 1E6);
			bundle.putDouble("SEND_LONGITUDE", geoPoint.getLongitudeE6() / 1E6);
			intent.putExtras(bundle);

			setResult(1, intent);
			finish();
			Logger.info(TAG, "onClick()..., longtitude:" + geoPoint.getLatitudeE6() + "latitude:"
					+ geoPoint.getLongitudeE6());
		default:
			break;
		}
	}

	final void showLabelAt(GeoPoint geopoint) {
		// Clearing before adding keeps exactly one label on the map.
		labelOverlay.removeAll(); // 移除原来的标签
		OverlayItem item = new OverlayItem(geopoint, "", "");
		labelOverlay.addItem(item);
	}

	/**
	 * 搜索结果监听类
	 */
	public final class SearchResultListener implements MKSearchListener {
		@Override
		public final void onGetBusDetailResult(MKBusLineResult busResult,
				int errCode) {
		}

		@Override
		public final void onGetDrivingRouteResult(MKDrivingRouteResult driveResult,
				int errCode) {
		}

		@Override
		public final void onGetPoiResult(MKPoiResult poiResult, int type, int errCode) {
			getIntent().getIntExtra("model", 0);
			// Each non-null POI becomes an unselected row appended after the rows already present,
			// so the own-location row from onGetAddrResult stays at index 0 and selectedIndex
			// still points at it.
			if (poiResult != null) {
				
				ArrayList<MKPoiInfo> allPoi = poiResult.getAllPoi();
				if (allPoi != null && allPoi.size() > 0) {
					for (MKPoiInfo info : allPoi) {
						if (info != null) {
							HotPointBean hotPoint = new HotPointBean();
							hotPoint.setPointName(info.name);
							hotPoint.setPointAddress(info.address);
							hotPoint.setPointGeopoint(info.pt);
							hotPoint.setSelected(false);
							hotPoints.add(hotPoint);
						}
					}
				}

				mapView.refresh();
				hotPointAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public final void onGetTransitRouteResult(MKTransitRouteResult transitResult,
				int errCode) {

		}

		@Override
		public final void onGetWalkingRouteResult(MKWalkingRouteResult walkingResult,
				int errCode) {

		}

		@Override
		public final void onGetAddrResult(MKAddrInfo addrInfo, int errCode) {
			// Once isDestroyed is set, a late result is ignored so it does not touch the dialog or
			// views.
			if (isDestroyed) {
				return;
			}
			progressDialog.dismiss();
			// A non-zero errCode leaves the list and selection untouched and only shows a failure
			// toast.
			if (errCode != 0) { // 有错误
				String errStr = getString(R.string.query_failed);
				Toast.makeText(OutsideLocationActivity.this, errStr, Toast.LENGTH_LONG).show();
			} else {
				if (addrInfo != null) {
					// Each successful address result rebuilds the list from scratch: one
					// own-location row at index 0, already selected, named with the localized
					// my-location string and placed at geoPoint.
					hotPoints.clear(); //进行移除操作
					HotPointBean hotPointBean = new HotPointBean();
					hotPointBean.setPointName(myLocationName);
					hotPointBean.setPointGeopoint(geoPoint);
					hotPointBean.setPointAddress(addrInfo.strAddr);
					hotPointBean.setSelected(true);
					hotPoints.add(hotPointBean);
					listContainer.setVisibility(View.VISIBLE);
					hotPointAdapter.notifyDataSetChanged();
					selectedIndex = 0;

					if (poiSearch != null) {
						// Searches for the localized keyword within 1000 metres of geoPoint; the
						// results arrive in onGetPoiResult and are appended below the own-location
						// row.
						poiSearch.poiSearchNearBy(searchKeyword, geoPoint, 1000);
					}
				}
			}
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult result, int errCode) {

		}

		@Override
		public void onGetPoiDetailSearchResult(int type, int errCode) {

		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult result, int type, int errCode) {

		}
	}
}
