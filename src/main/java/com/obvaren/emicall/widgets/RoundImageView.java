/*
 * Replaces ImageView's drawing with a circle centred in the view: up to two filled border discs,
 * then the drawable cropped to a smaller circle through a bitmap shader scaled to cover it. A
 * colour of 0 switches its ring off, and the picture shrinks by one thickness for each ring that
 * is on. Drawables that cannot be turned into a bitmap fall back to ImageView's own drawing.
 */
package com.obvaren.emicall.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obvaren.emicall.R;

/**
 * A round picture (contact photos), with an optional two-ring border: the outer ring in
 * border_outside_color, the inner one in border_inside_color, each border_thickness wide.
 */
public class RoundImageView extends ImageView {

    /**
     * The border colours and thickness come from the roundedimageview attributes; all three
     * default to 0, which gives a plain round picture.
     */
    private int borderThickness = 0;
    private int insideColor = 0;
    private int outsideColor = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
        borderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
        insideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
        outsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int w = getWidth();
        int h = getHeight();
        if (drawable == null || w == 0 || h == 0) {
            return;
        }
        Bitmap bitmap = toBitmap(drawable);
        if (bitmap == null) {
            super.onDraw(canvas);
            return;
        }
        float cx = w / 2f;
        float cy = h / 2f;
        float radius = Math.min(w, h) / 2f;
        // With both colours set and a thickness of 4 on a 100x80 view, radius is 40, rings is 2
        // and the picture radius is 32.
        int rings = (insideColor != 0 ? 1 : 0) + (outsideColor != 0 ? 1 : 0);
        float imageRadius = radius - rings * borderThickness;

        if (outsideColor != 0 && borderThickness > 0) {
            paint.setShader(null);
            paint.setColor(outsideColor);
            canvas.drawCircle(cx, cy, radius, paint);
        }
        if (insideColor != 0 && borderThickness > 0) {
            paint.setShader(null);
            paint.setColor(insideColor);
            // The inner disc starts one thickness inside the outer one. With both rings, the outer
            // ring shows as a band from radius 36 to 40 and the inner one from 32 to 36.
            canvas.drawCircle(cx, cy, radius - (outsideColor != 0 ? borderThickness : 0), paint);
        }

        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Scales the shorter side to the picture's diameter and centres the result, a centre crop.
        // A 200x100 bitmap with radius 32 gets scale 0.64, becomes 128x64 and is shifted so its
        // middle lies on the view's centre.
        float scale = (2 * imageRadius) / Math.min(bitmap.getWidth(), bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawCircle(cx, cy, imageRadius, paint);
        // The paint is reused, so the shader is dropped after drawing; the ring steps also clear
        // it before setting a colour.
        paint.setShader(null);
    }

    /**
     * A BitmapDrawable gives its bitmap directly. Other drawables are drawn once into a new bitmap
     * at their intrinsic size, and null is returned when that size is not positive.
     */
    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(c);
        return bitmap;
    }
}
