/*
 * Shows a check-in spot on a Baidu map. The label and coordinates arrive as intent extras, the map
 * is centred there at zoom 18, and the overlay draws the label. A location client is started
 * alongside the map. Touches are swallowed until touchEnabled is set, and onCreate ends by
 * starting CheckInLocationFetcher. The map view is told of each pause, resume, save and restore,
 * while onDestroy releases the client and the overlay's static mark.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.obvaren.emicall.R;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.widgets.MyOverLay;

/**
 * 查看地址位置
 * */

public class CheckInLocationActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "CheckInLocationActivity";

	private String location;// 签到位置
	private double longitude = 0,latitude = 0;
	
	private RelativeLayout titleLayout;
	private Button backButton, refreshButton;
	private MapView mapView;
	private MapController mapController;
	GeoPoint centerPoint;
	private MyOverLay overlay;
	
	LocationClient locationClient = null;
	LocationData locationData = null;
	BDLocationListener locationListener = new CheckInLocationListener(this);
	 
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Returning false without calling super drops the event for the whole window, so no view,
		// the map included, receives it while touchEnabled is false.
		return touchEnabled  ? super.dispatchTouchEvent(event) : false;
	}
	// 在后台线程完成后才允许触摸
	boolean touchEnabled = false ;
	 
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_in_location_activity);
		
		if (DeviceUtils.isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		mapView = (MapView)findViewById(R.id.mv_check_in_location);
		mapView.setBuiltInZoomControls(false);
		mapView.setOnTouchListener(new CheckInLocationTouchListener(this));
		mapView.setEnabled(true);
		// mapController is null on a fresh instance, so the controller is fetched and zoom 18 is
		// set once here; centring waits until the coordinates are read below.
		if(null == mapController) {
			mapController = mapView.getController();
			mapController.setZoom(18);
		}
		
		Logger.info(TAG, "onCreate()!");
		
		overlay = (MyOverLay) findViewById(R.id.ol_check_in_location);
		overlay.setVisibility(View.VISIBLE);
		overlay.setView(mapView);
		refreshButton = (Button) findViewById(R.id.btn_check_in_location_refresh2);
		refreshButton.setVisibility(View.GONE);
		
		titleLayout = (RelativeLayout) findViewById(R.id.check_in_location_title);
		titleLayout.setBackgroundColor(getResources().getColor(R.color.navigation_title_color));
		backButton = (Button) findViewById(R.id.btn_check_in_location_back);
		backButton.setOnClickListener(this);
		
		Intent intent = getIntent();
		location = intent.getStringExtra("location");
		// The key is spelled "longtitude", so the sender must use that exact spelling; a missing
		// extra gives 0, and with both missing the map centres on the point (0, 0).
		longitude = intent.getDoubleExtra("longtitude", 0);
		// Below, these become GeoPoint microdegrees: latitude 39.915 gives 39915000, and the int
		// cast drops anything finer than a millionth of a degree.
		latitude = intent.getDoubleExtra("latitude", 0);
		
		//把经纬度从double转换为GeoPoint的结构
		centerPoint = new GeoPoint((int) (latitude * 1E6), (int)(longitude * 1E6));
		
		overlay.setInfo(location);
		mapController.setCenter(centerPoint);// 设置地图中心点
		
		locationClient = new LocationClient(this);	
		 locationData = new LocationData();
		
		// Fixes are requested in the "bd09ll" coordinate type every 1000 ms, with GPS preferred.
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		option.setPriority(LocationClientOption.GpsFirst);
		option.setProdName("LocationDemo");
		locationClient.setLocOption(option);
		locationClient.start();
		
		// The listener is registered after start() and stays attached until onDestroy removes it.
		locationClient.registerLocationListener(locationListener);
		
		// Started last, once the map, overlay and location client all exist.
		new CheckInLocationFetcher(this).start();
	}

	@Override
	protected void onDestroy() {
		// Unregister before stopping, then null the field so a repeated call skips this block.
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(locationListener);
			locationClient.stop();
			locationClient = null;
		}
		mapView.destroy();
        // markX and markY are static, so they outlive this activity; -1 is written back here so a
        // later screen does not start with this one's values.
        MyOverLay.markX = -1;
        MyOverLay.markY = -1;
		super.onDestroy();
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
	public void onClick(View v) {
		Logger.info(TAG, "onClick()");
		switch (v.getId())
		{
			case R.id.btn_check_in_location_back:
			{
				Logger.info(TAG, "onClick()... btn_check_in_back.");
				// The title back button behaves exactly like the system back key.
				onBackPressed();
				break;
			}
		}
	}
}
