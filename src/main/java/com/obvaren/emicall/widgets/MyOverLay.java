/*
 * Draws a pin over a map view at a geographic point, or at the map center, with an address label
 * above it. Each onDraw builds a text view holding info, lays it out offscreen at a fixed size
 * derived from density and text size, and renders it to its drawing cache. It then draws that
 * bitmap and the pin bitmap. setView must be called before the first draw. The pin position is
 * also published in the static markX and markY.
 */
package com.obvaren.emicall.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.obvaren.emicall.R;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.view.AutoScaleTextView;

public class MyOverLay extends View {

	private MapView mapView;// 地图view

	private boolean locked;// 是否locked

	private GeoPoint geoPoint;// 地图坐标
	private String info;// 地名信息
	private Paint paint = new Paint();// 画笔
	public static int markX = -1;
	public static int markY = -1;
	/**
	 * Both constructors replace this default with the display density.
	 */
	float density = 1.5f;
	float textSize = 17;

	private Context context;

	public MyOverLay(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		DisplayMetrics dm = new DisplayMetrics();
		density = getResources().getDisplayMetrics().density;
		Logger.info("MyOverLay", "density :" + density);
	}

	public MyOverLay(Context context) {
		super(context);
		this.context = context;
		DisplayMetrics dm = new DisplayMetrics();
		density = getResources().getDisplayMetrics().density;
		Logger.info("MyOverLay", "density :" + density);
	}

	public MapView getView() {
		return mapView;
	}

	public void setView(MapView mapView) {
		Logger.info("MyOverLay", "setView");
		this.mapView = mapView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Logger.info("MyOverLay", "onDraw");

		AutoScaleTextView autoScaleText = new AutoScaleTextView(context);
		autoScaleText.setText(info);
		autoScaleText.setTextColor(Color.BLACK);
		autoScaleText.setGravity(Gravity.CENTER_HORIZONTAL);
		int lines = (info != null ? info.length() : 0);
		// Top padding grows with the text length. With 10 characters at size 17 and density 2, it
		// is 10 × 22.67 / 14 ≈ 16 px.
		int offset = (int) (lines * (textSize * density * 2 / 3f) / 14f);
		// 设置padding
		autoScaleText.setPadding(30, offset, 30, 10);// 此处由于图片两角部分会覆盖部分文字像素，
		// 所以文字设置以下padding值
		// 设置文字大小
		autoScaleText.setTextSize(textSize);

		autoScaleText.setBackgroundResource(R.drawable.location_address_autofit);
		autoScaleText.setDrawingCacheEnabled(true);
		// Adding 1 << 30 sets the EXACTLY measure mode. The label is therefore forced to density ×
		// 14 × textSize by density × 3 × textSize pixels, which is 476 by 102 at density 2.
		autoScaleText.measure((int) (density * 14 * textSize) + (1 << 30),
				(int) (density * 3 * textSize) + (1 << 30));
		autoScaleText.layout(0, 0, autoScaleText.getMeasuredWidth(),
				autoScaleText.getMeasuredHeight());
		autoScaleText.buildDrawingCache();

		Point myLocationScreenPoint;
		// 通过经纬度坐标获取屏幕坐标
		if (geoPoint != null) {
			myLocationScreenPoint = mapView.getProjection().toPixels(geoPoint,
					null);
			// The point serves one draw only; later draws use the map center.
			geoPoint = null;
		} else {
			myLocationScreenPoint = mapView.getProjection().toPixels(
					mapView.getMapCenter(), null);
		}
		markX = myLocationScreenPoint.x;
		markY = myLocationScreenPoint.y;

		Bitmap itemDrawable = BitmapFactory.decodeResource(getResources(),
				R.drawable.check_in_manager_location_mark_l);
		float originalWidth = itemDrawable.getWidth();
		// Both bitmaps are centered on markX. The label's bottom edge sits at the pin's top, markY
		// minus the pin height, and the pin's tip is at markY.
		float originalHeight = itemDrawable.getHeight();

		// 绘制自动调整大小的文字
		canvas.drawBitmap(autoScaleText.getDrawingCache(), markX
				- autoScaleText.getMeasuredWidth() / 2, markY
				- autoScaleText.getMeasuredHeight() - originalHeight, null);
		// 绘制大头针图标
		canvas.drawBitmap(BitmapFactory.decodeResource(context.getResources(),
				R.drawable.check_in_manager_location_mark_l), markX
				- originalWidth / 2, markY - originalHeight, paint);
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
}
