/*
 * Supplies drawables for HTML image tags by reading each image source string as an integer
 * resource id and loading that drawable through the MessageListAdapter's context.
 */
package com.obvaren.emicall.ui.adapters;

import android.graphics.drawable.Drawable;
import android.text.Html;

final class ResourceImageGetter2 implements Html.ImageGetter {
  ResourceImageGetter2(MessageListAdapter messagelistadapter) {
    super();
    this.adapter = messagelistadapter;
  }
  
  public final Drawable getDrawable(String s) {
    // A source that is not a decimal integer throws NumberFormatException.
    int i = Integer.parseInt(s);

    Drawable d = this.adapter.context.getResources().getDrawable(i);
    // Bounds are set to the drawable's intrinsic size so it has a size when laid out in the text.
    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
    return d;
  }

  final MessageListAdapter adapter;
}
