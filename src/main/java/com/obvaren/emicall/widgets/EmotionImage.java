/*
 * An image view with a public selected flag. Only the XML-inflation constructor attaches click and
 * touch listeners that receive this view. resetBackground clears the background only while
 * selected is true.
 */
package com.obvaren.emicall.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class EmotionImage extends ImageView {

	public boolean selected = false;
	Context context;

	public EmotionImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOnClickListener(new EmotionImageClickListener(this));
		setOnTouchListener(new EmotionImageTouchListener(this));
	}

	public EmotionImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EmotionImage(Context context) {
		super(context);
	}
 
	public final void resetBackground() {
		if (selected) {
			setBackgroundResource(0);
		}
	}
}
