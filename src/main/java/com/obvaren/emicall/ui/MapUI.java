/*
 * Shows a Baidu map in one of two modes, chosen by whether the Intent carries a "long" extra. With
 * coordinates, it shows a fixed point from the long, lat and address extras under an overlay and
 * hides the send button. Without them, it starts a LocationClient, shows a loading dialog and
 * schedules a 30-second timer that posts message 3. Reverse-address results reach
 * MapSearchListener, which posts the address as message 0 and, once, message 4 to the shared
 * handler. The flags isFixedLocation, addressSent and locating control which messages are posted,
 * and touches are dropped until touchEnabled is set.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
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
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.widgets.MyOverLay;

import java.util.Timer;
import java.util.TimerTask;

public class MapUI extends BaseActivity {
	String address;
	MapView mapView;
	MapController mapController;
	MKSearch search;
	/**
	 * Set only in fixed mode, from the extras converted to integer microdegrees.
	 */
	GeoPoint geoPoint;
	MyOverLay overlay;
	
	Toast toast;
	/**
	 * True only when opened with coordinates. It changes how address results are forwarded.
	 */
	boolean isFixedLocation = false;
	/**
	 * In fixed mode, a true value stops further address results from being posted as message 0.
	 */
	boolean addressSent = false;

	
	/**
	 * Created only in locating mode, so it stays null in fixed mode; hence the null check before
	 * cancel.
	 */
	com.obvaren.emicall.widgets.LoadingDialog loadingDialog7 = null;
	
	private TextView sendButton;
	private ImageView backButton;

	LocationClient locationClient = null;
	/**
	 * Starts true and becomes false after the first successful address result, or immediately in
	 * fixed mode. This keeps message 4 to a single post.
	 */
	private boolean locating = true;
	LocationData locationData = null;
	/**
	 * Exists only in locating mode and is cancelled in onDestroy.
	 */
	Timer quitTimer; 
	
	BDLocationListener locationListener = new MapLocationListener(this);

	/**
	 * Only onGetAddrResult has a body; the other search callbacks are ignored.
	 */
	public final class MapSearchListener implements MKSearchListener {

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
			
		}

		@Override
		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
		}

		@Override
		public void onGetAddrResult(MKAddrInfo result, int iError) {
			// A non-zero iError shows query_failed and closes the loading dialog. Nothing is
			// posted and locating stays true, so a later successful result can still send message
			// 4.
			if(iError != 0){
				String str = MapUI.this.getString(R.string.query_failed);
				Toast.makeText(MapUI.this, str, Toast.LENGTH_LONG).show();
				if (loadingDialog7 != null) {
					loadingDialog7.cancel();
				}
			}else{
				// In locating mode, every successful result posts message 0 with the address. In
				// fixed mode, results are posted only while addressSent is false.
				if(isFixedLocation == false){
					Message msg = handler.obtainMessage(0);
					msg.obj = result.strAddr;
					handler.sendMessage(msg);
				}else{
					if(addressSent == false){
						Message msg = handler.obtainMessage(0);
						msg.obj = result.strAddr;
						handler.sendMessage(msg);
					}
				}
				if(locating == true){
					Message msg = handler.obtainMessage(4);
					handler.sendMessage(msg);
					locating = false;
				}
			}
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
		}

		@Override
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {
		}
		@Override
		public void onGetShareUrlResult(MKShareUrlResult arg0, int iError,
				int arg2) {
		}
	}
	
	/**
	 * Runs on the timer's thread and posts message 3 through the handler instead of acting there.
	 */
	private final class QuitTimerTask extends TimerTask {
		
		@Override
		public void run() {
			Message msg = handler.obtainMessage(3);
			handler.sendMessage(msg);			
		}
		
	}
	boolean touchEnabled = false;
	Handler handler = new MapMessageHandler(this);
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		 // Returning false drops every touch, including taps on the buttons, before any view sees
		 // it. The back key is not a touch event, so onBackPressed still runs.
		 if (touchEnabled) {
			 return super.dispatchTouchEvent(ev);	
		 } else {
			 return false;
		 }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.info("MapUI", "onCreate!");
		
		super.onCreate(savedInstanceState);
		// The BMapManager lives on the Application, so it is created and initialised once and
		// shared across instances. This happens before setContentView, so the manager exists when
		// the layout's MapView is inflated.
		if(((EmiCallApplication) getApplication()).mapManager == null){
			((EmiCallApplication) getApplication()).mapManager = new BMapManager(getApplicationContext());
			((EmiCallApplication) getApplication()).mapManager.init(null);
		}
		setContentView(R.layout.map_ui);
		if(DeviceUtils.isTablet()){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		mapView = (MapView)findViewById(R.id.map_View);
		mapView.setBuiltInZoomControls(false);
		mapView.setOnTouchListener(new MapTouchListener2(this));
		// The map stays disabled in locating mode and is enabled only when fixed coordinates are
		// given.
		mapView.setEnabled(false);
		if(mapController == null){
			mapController = mapView.getController();					
			mapController.setZoom(18.0f);												
		}
		
		search = new MKSearch();		
		search.init(((EmiCallApplication) getApplication()).mapManager, new MapSearchListener());
		
		overlay = (MyOverLay) findViewById(R.id.location_view);
		overlay.setVisibility(View.GONE);
		overlay.setView(mapView);
		
		sendButton = (TextView) findViewById(R.id.btn_send);
		sendButton.setOnClickListener(new MapConfirmClickListener(this));
		
		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new MapBackClickListener(this));		
		
		Intent intent = getIntent();
		// Only the presence of "long" chooses the mode, so an explicit 0.0 longitude still counts
		// as fixed.
		if(intent.hasExtra("long")){
			locating = false;
			sendButton.setVisibility(View.GONE);
			sendButton.setTextColor(this.getResources().getColor(R.color.bt_disabled));
			
			isFixedLocation = true;
			mapView.setEnabled(true);
			double longtitude = intent.getDoubleExtra("long", 0);
			double latitude = intent.getDoubleExtra("lat", 0);
			// The constructor takes latitude first, in integer microdegrees. For example, 39.915
			// becomes 39915000; the cast truncates any remaining fraction.
			geoPoint = new GeoPoint((int)(latitude * 1e6),(int)(longtitude * 1e6));
			
			overlay.setVisibility(View.VISIBLE);
			overlay.setGeoPoint(geoPoint);
			overlay.setInfo(intent.getStringExtra("address"));
			overlay.invalidate();		
			
			mapController.setCenter(geoPoint);
		}
		else{
			locationClient = new LocationClient(this);
			locationData = new LocationData();
			
			LocationClientOption option = new LocationClientOption();
			option.setCoorType("bd09ll");
			// A scan span of 1000 ms requests a location fix about once per second until stop is
			// called in onDestroy.
			option.setScanSpan(1000);
			option.setPriority(1);
			option.setProdName("LocationDemo");
			locationClient.setLocOption(option);
			locationClient.start();
			locationClient.registerLocationListener( locationListener );
			
			loadingDialog7 = new com.obvaren.emicall.widgets.LoadingDialog(
					this, getResources().getString(R.string.querying));
			loadingDialog7.setCancelable(true);
			loadingDialog7.show();
			quitTimer = new Timer("Quit-timer");
			// 30 * 1000 = 30000 ms, so message 3 is posted once, thirty seconds after start,
			// unless onDestroy cancels the timer first.
			quitTimer.schedule(new QuitTimerTask(), 30 * 1000);
		}		
		// Started in both modes.
		new MapLocationThread(this).start();
	}
	
	/**
	 * An address is known, so the location can be sent.
	 */
	final void enableSendButton() {
		// Only the text colour changes. Visibility is untouched, so in fixed mode the button stays
		// hidden.
		sendButton.setTextColor(getResources().getColor(R.color.bt_abled));
	}

	@Override
	public void onBackPressed() {
		if(toast != null){
			toast.cancel();
		}
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		// Releases the location client, the search and the map, then cancels the timer so message
		// 3 is not posted after the screen is gone.
		if(locationClient != null){
			locationClient.stop();
		}
		if(search != null){
			search.destory();
		}
		mapView.destroy();
		if(quitTimer != null){
			quitTimer.cancel();
		}		
		
		// These are static fields on MyOverLay. Resetting them to -1 keeps the next map screen
		// from starting with this one's values.
		MyOverLay.markX = -1;
		MyOverLay.markY = -1;
		super.onDestroy();
		
		//回收资源
		mapView.setBackgroundDrawable(null);
		overlay.setBackgroundDrawable(null);
		sendButton.setBackgroundDrawable(null);
		backButton.setBackgroundDrawable(null);
	}
	@Override
	protected void onPause() {
		// The MapView is paused before the activity, and in onResume it is resumed before the
		// activity.
		mapView.onPause();			
		super.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		 super.onSaveInstanceState(outState);
		 // The map's own state is written into the same Bundle that onRestoreInstanceState later
		 // hands back.
		 mapView.onSaveInstanceState(outState);		 
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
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
}
