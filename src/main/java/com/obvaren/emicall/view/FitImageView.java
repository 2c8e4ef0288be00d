/*
 * Image view that stretches its drawable to fill its bounds and sets its own height from the
 * drawable's aspect ratio, taking the width from the parent's measure spec.
 */
package com.obvaren.emicall.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 *@ClassName: FitImageView
 *@Description: 自定义ImageView
 */
public class FitImageView extends ImageView {
    public FitImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
    }

    public FitImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_XY);
    }

    public FitImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.FIT_XY);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {

        super.setImageDrawable(drawable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        Drawable d = getDrawable();
        if (null != d) {
            // Height follows the drawable's proportions whatever the height spec says; e.g. width
            // 1080 with a 400×300 drawable gives 1080 × 300 / 400 = 810. Without a drawable the
            // default height from the spec is kept.
            h = (int) ((float) (w * d.getIntrinsicHeight()) / (float) d.getIntrinsicWidth());
        }

        setMeasuredDimension(w, h);
    }

}
