/*
 * Image getter for Html-rendered text that treats each image source as a numeric drawable resource
 * id and loads it from the adapter's resources.
 */
package com.obvaren.emicall.ui.adapters;

import android.graphics.drawable.Drawable;
import android.text.Html;

final class ResourceImageGetter implements Html.ImageGetter {
	final MessageAdapter adapter;
	ResourceImageGetter(MessageAdapter adapter) {
		this.adapter = adapter;
	}
	@Override
	public Drawable getDrawable(String source) {
		int id = Integer.parseInt(source);
        Drawable drawable = adapter.context.getResources().getDrawable(id);
        // Bounds at the intrinsic size are needed because a drawable with empty bounds draws
        // nothing in the text.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
        return drawable;
	}
}
