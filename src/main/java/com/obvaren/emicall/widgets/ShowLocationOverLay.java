/*
 * Draws a marker bitmap over a map view at either a one-off geographic point or, by default, the
 * map centre. Each onDraw converts that point to pixels through the map's projection, stores the
 * result in the static screenX and screenY, and draws the bitmap with its bottom centre on that
 * pixel. A point set with setGeoPoint is used for one draw only. setView must be called before the
 * first draw. info and locked are only stored.
 */
package com.obvaren.emicall.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.obvaren.emicall.R;
import com.obvaren.emicall.utils.Logger;

public class ShowLocationOverLay extends View{

	/**
	 * Used by the next onDraw and then cleared, so getGeoPoint returns null after a draw and later
	 * frames mark the map centre.
	 */
	private GeoPoint pendingPoint;
	private String info;
	private boolean locked;
	private MapView mapView;
	private Paint paint = new Paint();
	private Context context;
	/**
	 * Static and shared by every instance; they stay -1 until the first draw.
	 */
	public static int screenX = -1;
	public static int screenY = -1;	
	/**
	 * Replaced in each constructor by the screen density from the display metrics.
	 */
	float density = 1.5f;
	float labelSize = 17;
	
	public ShowLocationOverLay(Context context) {
		super(context);
		this.context = context;
		DisplayMetrics dm = new DisplayMetrics();
		dm=getResources().getDisplayMetrics();
		density = dm.density ;
		Logger.info("ShowLocationOverLay", "density :" + density);
	}
	public ShowLocationOverLay(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		DisplayMetrics dm = new DisplayMetrics();
		dm=getResources().getDisplayMetrics();
		density = dm.density ;
		Logger.info("ShowLocationOverLay", "density :" + density);
	}
	
	public MapView getView() {
		return mapView;
	}
	public void setView(MapView v) {
		Logger.info("ShowLocationOverLay", "setView");
		this.mapView = v;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Logger.info("ShowLocationOverLay", "onDraw");
		Point p = null;
		if(pendingPoint != null)
		{
			// Cleared right after conversion, so the point applies to this frame only.
			p = mapView.getProjection().toPixels(pendingPoint, null);
			pendingPoint = null;			
		}
		else{
			MapView mapView = this.mapView;
			GeoPoint mapCenter = mapView.getMapCenter();
			p = mapView.getProjection().toPixels(mapCenter, null);			
		}
		screenX = p.x;
		screenY = p.y;
		Bitmap markerBmp = BitmapFactory.decodeResource(getResources(), R.drawable.check_in_manager_location_mark_l);
		float textWidth = markerBmp.getWidth();
		float textHeight = markerBmp.getHeight();
		// Offsetting by half the width and by the full height puts the bitmap's bottom centre on
		// the point; for example, a 40×60 bitmap drawn for (200, 300) has its top-left corner at
		// (180, 240).
		canvas.drawBitmap(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.check_in_manager_location_mark_l), 
				screenX - (textWidth / 2), screenY - textHeight, paint);
	}

	public GeoPoint getGeoPoint() {
		return pendingPoint;
	}

	public void setGeoPoint(GeoPoint geoPoint) {
		pendingPoint = geoPoint;
	}
	

	public String getInfo() {
		return this.info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	

}
