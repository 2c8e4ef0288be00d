/*
 * Draws one bitmap that can be panned with one finger and zoomed with a pinch or with zoomIn and
 * zoomOut. Touch handling and those calls only update shared state (zoomStatus, scale, ratio,
 * focus point, drag deltas) and then invalidate. onDraw rebuilds the matrix from that state and
 * writes the image's top-left offset and displayed size back for the next event. Status 1 fits the
 * bitmap to the view sizes taken in onLayout and fixes minScale; scale is kept between minScale
 * and four times it.
 */
package com.obvaren.emicall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obvaren.emicall.utils.Logger;

public class ZoomImageView extends View {

	private static final String TAG = "PhotoBrowser";

	/**
	 * onDraw branches on this value: 1 refits, 2 and 3 rescale around the focus point, and 4
	 * applies the pending drag.
	 */
	private int zoomStatus;// 1：第一次进行缩放,2：正在放大,3：正在缩小,4：正在拖动

	private Bitmap bitmap;

	private Matrix matrix = new Matrix();// 用于缩放、拖动的matrix

	private int viewWidth;// 缩放窗口宽度，即图片视图宽度
	private int viewHeight;// 缩放窗口高度，即图片视图高度

	/**
	 * Absolute factor from bitmap pixels to screen, not relative to the previous step.
	 */
	private float scale;// 图片缩放比率
	/**
	 * Set only by the fit in onDraw: 1 when the bitmap fits inside the view, otherwise the fit
	 * ratio.
	 */
	private float minScale;// 图片最小缩放比率
	private float imageWidth;// 图片宽度
	private float imageHeight;// 图片高度

	/* 用于缩放 */
	private double lastSpan;// 上一次两个手指间的距离
	private float scaleRatio;// 缩放的比例，相对于上一次的比例而言
	private float focusX;// 缩放的中心点，为两个手指触点的中点
	private float focusY;// 缩放的中心点

	/* 用于拖动的 */
	private float downX = -1f;// 手指在手机屏幕上的横坐标
	private float downY = -1f;// 手指在手机屏幕上的纵坐标
	private float offsetX;// 图片左上角的横坐标
	private float offsetY;// 图片左上角的纵坐标
	private float dragDx;// 一次拖动中手指在x方向上的偏移量
	private float dragDy;// 一次拖动中手指在y方向上的偏移量

	private Context context;

	/**
	 * Set true by any accepted drag step or any two-finger move; only setZoom clears it.
	 */
	private boolean zoomed = false;// when touch or scroll,means that user zoomed

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		zoomStatus = 1;
	}


	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		// Back to 1 so the next draw refits and recomputes minScale and the offsets for the new
		// bitmap.
		zoomStatus = 1;
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			viewWidth = getWidth();
			viewHeight = getHeight();
		}
	}


	public final boolean isZoomed() {
		return zoomed;
	}


	public void setZoom(boolean zoomned){
		this.zoomed = zoomned;
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Logger.info(TAG, "onTouchEvent()..., event type:" + event.getActionMasked());
		float newX,newY;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			/* 记录第一个手指按下的位置 */
			downX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			/**** 单手指拖动 ****/
			// 单点触控，拖动
			if (event.getPointerCount() == 1) {
				newX = event.getX();
				newY = event.getY();
				// -1 marks "no anchor", set after ACTION_UP or when two fingers drop to one. The
				// first move then becomes the anchor, giving a zero delta instead of a jump.
				if (downX == -1f && downY == -1f) {// 第一个down事件，记录第一个手指在手机屏幕上的横坐标
					downX = newX;
					downY = newY;
				}
				zoomStatus = 4;
				// Deltas are per event because the anchor advances after each accepted step. An
				// axis whose step would pull an edge inside the view is zeroed: with viewWidth
				// 1080, imageWidth 1600 and offsetX -500, a dx of -100 leaves the right edge at
				// 1000, so dx becomes 0.
				dragDx = newX - downX;
				dragDy = newY - downY;

				/* 处理水平方向超出图片边界的情况 */
				if (offsetX + dragDx > 0) {
					dragDx = 0;
				} else if ((viewWidth - (offsetX + dragDx)) > imageWidth) {
					dragDx = 0;
				}
				// 处理上下位置
				if (offsetY + dragDy > 0) {
					dragDy = 0;
				} else if ((viewHeight - (offsetY + dragDy)) > imageHeight) {
					dragDy = 0;
				}

				// 如果图片在水平和竖直方向都已经没有画布，则拖动无效
				if (dragDx == 0 && dragDy == 0)
					break;
				else
					zoomed = true;

				invalidate();
				downX = newX;
				downY = newY;
				break;
			}

			/**** 双手指处理 ****/
			else if (event.getPointerCount() == 2) {

				// 定义View的左上角为坐标原点（0, 0）,正常坐标系
				zoomed = true;// 说明已经放大缩小

				float x0 = event.getX(0);
				float y0 = event.getY(0);
				float x1 = event.getX(1);
				float y1 = event.getY(1);

				/* 缩放中以两个手指触屏的点直接的中点为中心点 */
				focusX = (x0 + x1) / 2f;
				focusY = (y0 + y1) / 2f;
				// Compared with lastSpan, which was taken when the second finger landed or at the
				// last applied step; e.g. 200 then 240 gives a ratio of 1.2, taking scale 1.0 to
				// 1.2 before clamping.
				double span = spacing(event);

				/* 1：处理放大的情况 */
				if (span > lastSpan) {
					zoomStatus = 2;
				}
				/* 2：处理缩小的情况 */
				else {
					zoomStatus = 3;
				}

				/* A：放大的情况特有的处理 */
				if ((zoomStatus == 2 && scale < 4 * minScale)
					/* B：缩小的情况特有的处理 */
					|| (zoomStatus == 3 && scale > minScale)) {

					// 一次缩放中对应的一个比率
					scaleRatio = (float) (span / lastSpan);
					// 新的缩放比率,始终对于原始图片来言
					scale *= scaleRatio;

					// 如果超出最大缩放比，则以最大缩放比为缩放比
					if (scale > 4 * minScale)
						scale = 4 * minScale;
					// 如果超出最小缩放比，则以最小缩放比为缩放比
					else if (scale < minScale) {
						scale = minScale;
					}

					invalidate();

					// Updated only when the scale changed. If the scale is already at the limit in
					// the gesture's direction, neither value moves.
					lastSpan = span;

					break;// 跳出MotionEvent.ACTION_MOVE
				}

			}
			break;
		case MotionEvent.ACTION_UP:
			downX = -1f;// x
			downY = -1f;// y
			break;
		/**** 判断多手指按下的动作 ****/
		case MotionEvent.ACTION_POINTER_DOWN:
			// The count includes the pointer going down, so 2 means the second finger just landed.
			if (event.getPointerCount() == 2)
			/**** 第二个手指放到屏幕上，记录下两个手指间的距离 ****/
				lastSpan = spacing(event);
			break;
		/**** 判断多个手指离开屏幕 ****/
		case MotionEvent.ACTION_POINTER_UP:
			// The count still includes the lifting pointer, so 2 means one finger remains.
			// Clearing the anchor stops that finger's position being measured from the other
			// finger's.
			if (event.getPointerCount() == 2) {
				// 如果一个手指离开屏幕
				downX = -1f;
				downY = -1f;
			}
			break;
		}
		// Returning true for ACTION_DOWN is what keeps the following move and up events coming to
		// this view.
		return true;
	}

	/**
	 * @Title: getZoomStatus
	 * @Description: 获取图片缩放状态
	 * @return int
	 */
	public int getZoomStatus() {
		return zoomStatus;
	}

	/**
	 * @Title: zoomOut
	 * @Description: 缩小图片
	 */
	public final void zoomOut() {
		zoomStatus = 3;// 缩小按钮监听
		// Shrinks the scale by a fifth per call, clamped like a pinch. The ratio and focus point
		// are left from the last pinch, and onDraw's zoom branch reads them.
		scale *= 0.8f;
		// 如果超出最大缩放比，则以最大缩放比为缩放比
		if (scale > 4 * minScale)
			scale = 4 * minScale;
			// 如果超出最小缩放比，则以最小缩放比为缩放比
		else if (scale < minScale)
			scale = minScale;
		invalidate();
	}

	/**
	 * @Title: zoomIn
	 * @Description: 放大图片
	 */
	public final void zoomIn() {
		zoomStatus = 2;// 表示正在放大
		scale *= 1.2f;
		// 如果超出最大缩放比，则以最大缩放比为缩放比
		if (scale > 4 * minScale)
			scale = 4 * minScale;
			// 如果超出最小缩放比，则以最小缩放比为缩放比
		else if (scale < minScale) {
			scale = minScale;

		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		switch (zoomStatus) {
		case 1:
			/* 第一次进入的初始化 */
			if (null != bitmap) {
				matrix.reset();// 将matrix重置为单位矩阵

				// While zoomStatus stays 1, every redraw refits from scratch. The axis that
				// exceeds the view by more pixels sets the ratio: a 3000×2000 bitmap in a
				// 1080×1920 view gives scale 0.36, drawn height 720 and dy = (1920 − 720) / 2 =
				// 600.
				int iBmpWidth = bitmap.getWidth();
				int iBmpHeight = bitmap.getHeight();

				// 如果图片宽度和高度都小于view的宽度和高度，则按照居中对齐，原始大小显示
				if (iBmpWidth <= viewWidth && iBmpHeight <= viewHeight) {
					float fdx = (viewWidth - bitmap.getWidth()) / 2f;// 图片左上角应放置的横坐标
					float fdy = (viewHeight - bitmap.getHeight()) / 2f;// 图片左上角应放置的纵坐标
					matrix.postTranslate(fdx, fdy);
					offsetX = fdx;
					offsetY = fdy;
					minScale = 1f;// 图片缩放的最小比为1.0，即保持原始大小
					scale = 1f;
					imageWidth = iBmpWidth;
					imageHeight = iBmpHeight;
				} else {

					// 缩放比，由于是等比例缩放，则宽高缩放比例一致
					float scale = 1f;

					/************
					 * 1.宽度超出较多，按宽度缩放，竖直方向居中
					 ****************/
					if (iBmpWidth - viewWidth > iBmpHeight - viewHeight) {
						scale = viewWidth / (float) iBmpWidth;
						matrix.postScale(scale, scale);

						float dy = (viewHeight - iBmpHeight * scale) / 2f;// 图片竖直方向上位于框中的中部
						matrix.postTranslate(0f, dy);// 图片左上角应放置的横纵坐标
						offsetY = dy;

						minScale = scale;
						this.scale = scale;
					}

					/************
					 * 2.高度超出较多，按高度缩放，水平方向居中
					 ****************/
					else {
						// 图片水平方向居中对齐
						scale = viewHeight / (float) iBmpHeight;
						matrix.postScale(scale, scale);

						float dx = (viewWidth - iBmpWidth * scale) / 2f;// 图片水平方向上位于框中的中部
						matrix.postTranslate(dx, 0f);// 图片左上角应放置的横纵坐标
						offsetX = dx;

						minScale = scale;
						this.scale = scale;
					}
					imageWidth = iBmpWidth * minScale;
					imageHeight = iBmpHeight * minScale;
				}
				canvas.drawBitmap(bitmap,matrix,null);
			}
		default:
			if (null != bitmap)
			{
				canvas.drawBitmap(bitmap, matrix, null);
			}
			break;
		case 2:
		case 3:
			if (null != bitmap) {
				matrix.reset();// 将matrix重置为单位矩阵
				matrix.postScale(scale, scale);// 根据scale处理图片

				float newWidth = bitmap.getWidth() * scale;// 现在图片的宽度
				float newHeight = bitmap.getHeight() * scale;// 现在图片的高度

				/* 处理图片左上角水平方向放置的位置 */
				float dx = 0f;
				// Tests the width from the previous draw; a narrower image is simply centred at
				// its new width.
				if (imageWidth < viewWidth) {
					dx = (viewWidth - newWidth) / 2f;// newWidth原始图片水平方向放大后占满的宽度
				} else {

					// Keeps the bitmap point under the focus fixed: offsetX -200, focusX 500 and
					// ratio 1.2 give -240 - 100 = -340. The result is then clamped so that the
					// left edge is at most 0 and the right edge reaches viewWidth.
					dx = offsetX * scaleRatio + focusX * (1 - scaleRatio);// 图片左上角应放置的横坐标

					// dx应该小于等于0
					if (dx > 0) {
						dx = 0;
					} else if (viewWidth - dx > newWidth) {
						dx = viewWidth - newWidth;

					}
				}

				/* 处理图片左上角竖直方向放置的位置 */
				float dy = 0f;
				if (imageHeight < viewHeight) {
					dy = (viewHeight - newHeight) / 2f;
				} else {
					float temp = offsetY * scaleRatio
						+ focusY * (1 - scaleRatio);// 图片左上角应放置的纵坐标
					if (temp > 0) {
						dy = 0;
					} else if (viewHeight - temp > newHeight) {
						dy = viewHeight - newHeight;
					} else {
						dy = offsetY * scaleRatio
							+ focusY * (1 - scaleRatio);
					}
				}
				/**** dx,dy确定完毕 ****/

				matrix.postTranslate(dx, dy);
				offsetX = dx;// 记录左上角横坐标
				offsetY = dy;// 记录左上角纵坐标

				imageWidth = newWidth;// 图片当前的宽
				imageHeight = newHeight;// 图片当前的高

				canvas.drawBitmap(bitmap, matrix, null);
			}
			break;
		case 4:// 正在拖动
			if (null != bitmap) {
				matrix.reset();// 将matrix重置为单位矩阵

				float dx = 0f;
				float dy = 0f;

				dx = offsetX + dragDx;
				dy = offsetY + dragDy;
				matrix.postScale(scale, scale);// 根据scale处理图片

				matrix.postTranslate(dx, dy);// 图片左上角横纵坐标
				offsetX = dx;// 记录左上角横坐标
				offsetY = dy;// 记录左上角纵坐标

				canvas.drawBitmap(bitmap, matrix, null);
			}
			break;
		}

	}

	/**
	 * 使用勾股定理，计算两点之间欧式距离
	 *
	 * @param event
	 * @return spacing distance between two points
	 */
	private static double spacing(MotionEvent event) {
		// Reads pointers 0 and 1, so at least two must be down; e.g. gaps of 3 and 4 give 5.
		float x = Math.abs(event.getX(0) - event.getX(1));
		float y = Math.abs(event.getY(0) - event.getY(1));
		return Math.sqrt(x * x + y * y);
	}

}
