/*
 * Drives an AnimationDrawable from its ImageView's pre-draw callback. While the flag is true, each
 * pass starts the animation. When it is false, the next pass stops it, shows the frame picked by
 * setLastDrawable and unregisters the listener. setLastDrawable must be called before that pass,
 * or the image is set to null.
 */
package com.obvaren.emicall.widgets;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.obvaren.emicall.utils.Log;

public class VoiceMsgAnim implements ViewTreeObserver.OnPreDrawListener {

	private static final String TAG = "VoiceMsgAnim";
	private boolean isStart = true;
	private AnimationDrawable animDrawable;
	private Drawable lastDrawable;
	private ImageView img_context;

	public VoiceMsgAnim(AnimationDrawable animationDrawable, ImageView image_context, boolean flag) {
		this.animDrawable = animationDrawable;
		this.img_context = image_context;
		isStart = flag;
	}

	public void setLastDrawable(int index) {
		lastDrawable = animDrawable.getFrame(index);
	}

	@Override
	public boolean onPreDraw() {
		Log.i(TAG, "VoiceMsgAnim, onPreDraw()..., start：" + isStart);
		if (isStart) {
			animDrawable.start();
		} else {
			animDrawable.stop();
			img_context.setImageDrawable(lastDrawable);
			img_context.getViewTreeObserver().removeOnPreDrawListener(this);
		}
		// Returning true lets the pending draw go ahead.
		return true;
	}

}
