/*
 * Renders a LinearLayout offscreen by measuring it with no size limit, laying it out at its
 * measured size and drawing it onto a canvas backed by a new ARGB_8888 bitmap.
 */
package com.obvaren.emicall.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A layout drawn into a bitmap (the map markers are made this way).
 */
public final class ViewBitmapUtils {

    public static Bitmap createBitmap(LinearLayout layout) {
        layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Width and height are at least 1, because Bitmap.createBitmap rejects a zero size, which
        // an empty layout measures to.
        int w = Math.max(1, layout.getMeasuredWidth());
        int h = Math.max(1, layout.getMeasuredHeight());
        layout.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(bitmap));
        return bitmap;
    }
}
