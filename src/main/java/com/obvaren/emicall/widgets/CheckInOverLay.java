/*
 * Draws a location pin on top of a map view, at a geographic point or else at the map center, and
 * lets taps toggle the pin when not in show mode. onDraw converts the point to screen pixels and
 * stores them in the static markScreenX and markScreenY. It then draws the chosen bitmap with its
 * bottom-center on that pixel. onTouchEvent hit-tests a finger-down against those stored
 * coordinates and sends a check_in_edit broadcast. attachMap must run before the first draw, and
 * setMode, setMarkIndex and setGeoPoint only show on the next draw.
 */
package com.obvaren.emicall.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.obvaren.emicall.R;
import com.obvaren.emicall.utils.Logger;

@SuppressLint("DrawAllocation") @SuppressWarnings("deprecation")
public class CheckInOverLay extends View {
	int screenWidth, screenHeight;
	private Context context;
	private MapView mapView;// 地图view

	private boolean locked;// 是否locked

	private GeoPoint geoPoint;// 地图坐标
	private String info;// 地名信息
	private Paint paint = new Paint();// 画笔
	
	private int markIndex = 0;
	private int circleIndex = 0;
	/**
	 * These are static, so all instances share one pin position. They hold -1 until the first
	 * draw, then each onDraw overwrites them and the hit test in onTouchEvent reads them back.
	 */
	public static float markScreenX = -1;
	public static float markScreenY = -1;
	
	/**
	 * These bitmaps are indexed by markIndex outside show mode. onDraw draws nothing for an index
	 * outside 0 to 3.
	 */
	private int[] markDrawables = new int[]{
			R.drawable.check_in_location_green_mark_before,
			R.drawable.check_in_location_green_mark_after,
			R.drawable.check_in_location_red_mark_before,
			R.drawable.check_in_location_red_mark_after
	};
	
	private int[][] markOffsets = new int[][]{
			{0,0},
			{92,23},
			{175,93},
			{240,172}
	};
	private int[][] circleOffsets = new int[][]{
			{0,0},
			{130,3},
			{255,105},
			{368,225}
	};
	
	/**
	 * "show" draws the small pin and consumes touches without acting. Any other value draws from
	 * markDrawables and enables tapping. "new" versus any other value picks the "set" extra of the
	 * broadcast.
	 */
	private String mode = "show";
	
	/**
	 * This is the tap toggle. True means the next hit switches to mark 2; false means it switches
	 * back to mark 0.
	 */
	private boolean touched = true;

	public CheckInOverLay(Context context) {
		super(context);
		this.context = context;
		WindowManager wm = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
		Point screenSize = new Point();
		wm.getDefaultDisplay().getSize(screenSize);
		screenWidth = screenSize.x;
		screenHeight = screenSize.y;
	}

	public CheckInOverLay(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		WindowManager wm = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
		Point screenSize = new Point();
		wm.getDefaultDisplay().getSize(screenSize);
		screenWidth = screenSize.x;
		screenHeight = screenSize.y;
	}

	public MapView getView() {
		return mapView;
	}

	/**
	 * onDraw dereferences mapView on every pass, so this must run before the view is first drawn.
	 */
	public final void attachMap(Context context, MapView mapView) {
		this.context = context;
		this.mapView = mapView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Logger.info("CheckInOverLay", "onDraw()..., mMarkIndex:" + markIndex + ", Height():" + this.getHeight() 
				+ ", Width():" + this.getWidth() + ", x:" + markScreenX + ", y:" + markScreenY);
		
		if(mode.equals("show")) {
			Point screenPoint;
			// A set geoPoint serves one draw only and is then cleared, so later redraws, such as
			// the one after a tap, fall back to the current map center.
			if (geoPoint != null) {
				screenPoint = mapView.getProjection().toPixels(geoPoint, null);
				geoPoint = null;
			} else {
				screenPoint = mapView.getProjection().toPixels(
						mapView.getMapCenter(), null);
			}
			markScreenX = screenPoint.x;
			markScreenY = screenPoint.y;

			// The pin is anchored at its bottom-center. A 40 by 60 px bitmap with the point at
			// (200, 300) is drawn from (180, 240), so its tip touches the point.
			Bitmap markDrawable = BitmapFactory.decodeResource(getResources(), 
					R.drawable.check_in_manager_location_mark_little);
			float originalWidth = markDrawable.getWidth();
			float originalHeight = markDrawable.getHeight();
			
			canvas.drawBitmap(
					BitmapFactory.decodeResource(context.getResources(), R.drawable.check_in_manager_location_mark_little),
					markScreenX - originalWidth / 2, 
					markScreenY - originalHeight, paint);
		} else {
			// Indices 0 and 1 and indices 2 and 3 follow the same projection and anchoring steps;
			// only the bitmap taken from markDrawables differs.
			if(markIndex == 0 || markIndex == 1) {
				Point screenPoint;
				if (geoPoint != null) {
					screenPoint = mapView.getProjection().toPixels(geoPoint, null);
					geoPoint = null;
				} else {
					screenPoint = mapView.getProjection().toPixels(
							mapView.getMapCenter(), null);
				}
				markScreenX = screenPoint.x;
				markScreenY = screenPoint.y;

				Bitmap markDrawable = BitmapFactory.decodeResource(getResources(), 
						markDrawables[markIndex]);
				float originalWidth = markDrawable.getWidth();
				float originalHeight = markDrawable.getHeight();
				
				canvas.drawBitmap(
						BitmapFactory.decodeResource(context.getResources(), markDrawables[markIndex]),
						markScreenX - originalWidth / 2, 
						markScreenY - originalHeight, paint);
			} else if(markIndex == 2 || markIndex == 3) {
				Point screenPoint;
				if (geoPoint != null) {
					screenPoint = mapView.getProjection().toPixels(geoPoint, null);
					geoPoint = null;
				} else {
					screenPoint = mapView.getProjection().toPixels(
							mapView.getMapCenter(), null);
				}
				markScreenX = screenPoint.x;
				markScreenY = screenPoint.y;

				Bitmap markDrawable = BitmapFactory.decodeResource(getResources(), 
						markDrawables[markIndex]);
				float originalWidth = markDrawable.getWidth();
				float originalHeight = markDrawable.getHeight();
				
				canvas.drawBitmap(
						BitmapFactory.decodeResource(context.getResources(), markDrawables[markIndex]),
						markScreenX - originalWidth / 2, 
						markScreenY - originalHeight, paint);
			}
		}
	}

	public GeoPoint getGeoPoint() {
		return geoPoint;
	}

	public void setGeoPoint(GeoPoint geoPoint) {
		this.geoPoint = geoPoint;
	}

	public String getInfo() {
		return info;
	}
	
	public void setInfo(String info) {
		this.info = info;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}
	
	public void setMarkIndex(int index) {
		markIndex = index;
	}
	
	public void setCircleIndex(int index) {
		circleIndex = index;
	}

	// 处理手势事件：点中标记时切换标记并发送编辑广播
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Logger.info("CheckInOverLay",
				"onTouchEvent()..., event type:" + event.getActionMasked());
		Logger.info("CheckInOverLay", "mode  :" + mode);
		boolean isEdited = true;
		
		// In show mode every event returns true, so the view swallows gestures without changing
		// any state.
		if(mode.equals("show")) {
			return isEdited;
		} else {
			// The hit box is sized from the small pin bitmap, which is decoded again on each
			// event.
			Bitmap markDrawable = BitmapFactory.decodeResource(getResources(), 
					R.drawable.check_in_manager_location_mark_little);
			float originalWidth = markDrawable.getWidth();
			float originalHeight = markDrawable.getHeight();
			
			float startX = event.getX();
			float startY = event.getY();
			float endX = 0;
			float endY = 0;
			
			Logger.info(
					"CheckInOverLay",
					"onTouchEvent()..., startX:" + startX + ",startY:" + startY
							+ ", endX:" + endX + ", endY:" + endY + ", w:"
							+ screenWidth + ", h:" + screenHeight
							+ ", scale:{x:300 ~ 490, y:610 ~ 640}x-originalWidth/2" + (markScreenX - originalWidth / 2) + 
							"x+originalWidth/2" + (markScreenX + originalWidth / 2));
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A tap counts only when it is strictly inside the pin's drawn rectangle. With a
				// 40 by 60 bitmap and the pin at (200, 300), x must lie in (180, 220) and y in
				// (240, 300).
				Logger.info("CheckInOverLay", "onTouchEvent()...,ACTION_UP");
				/** Check for screen point on Mark */
				if(startX > markScreenX - originalWidth / 2 && 
						startX < markScreenX + originalWidth / 2 &&
						startY > markScreenY - originalHeight &&
						startY < markScreenY) {
					Logger.info("CheckInOverLay", "onTouchEvent()...,ACTION_UP  mMarkIndex:" + markIndex);
					
					Intent intent = new Intent("check_in_edit");
					if(mode.equals("new")) {
						intent.putExtra("set", "new");
					} else {
						intent.putExtra("set", "edit");
					}

					// On the first hit, the code shows mark 2, clears touched, sends
					// "untouch"="untouch" below and returns true.
					if(touched) {
						setMarkIndex(2);
						this.invalidate();
						Logger.info("CheckInOverLay", "onTouchEvent().2..,ACTION_UP  mMarkIndex:" + markIndex);
						touched = false;
					} else {
						// On the second hit, the code returns to mark 0, sends "untouch"="touch"
						// and returns false. The break skips the broadcast below, so each tap
						// sends exactly one broadcast.
						setMarkIndex(0);
						this.invalidate();
						Logger.info("CheckInOverLay", "onTouchEvent() 0...,ACTION_UP  mMarkIndex:" + markIndex);
						touched = true;
						intent.putExtra("untouch", "touch");
						context.sendBroadcast(intent);
						isEdited = false;
						
						break;
					}
					
					intent.putExtra("untouch", "untouch");
					context.sendBroadcast(intent);
				} else {
					// A finger-down outside the pin returns false, so Android delivers no further
					// events of that gesture to this view.
					isEdited = false;
				}
				break;
			default:
				// Only ACTION_DOWN is handled; move and up events return false.
				isEdited = false;
				break;
			}
		}
		
		
		return isEdited;
	}

}
