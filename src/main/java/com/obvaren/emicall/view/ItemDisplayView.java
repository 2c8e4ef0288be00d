/*
 * Inflates the shared item layout and keeps its title, content and "more" texts, plus the inflated
 * root, as public fields.
 */
package com.obvaren.emicall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvaren.emicall.R;

public class ItemDisplayView extends LinearLayout {

	public ItemDisplayView(Context context,AttributeSet attrs) {
		super(context,attrs);
		// With attachToRoot true, inflate returns this view itself, so rootView refers to this
		// layout.
		rootView = LayoutInflater.from(context).inflate(R.layout.item_view, this, true);
		titleView = (TextView)findViewById(R.id.ctitle);
		contentView = (TextView)findViewById(R.id.ccontent);
		moreView = (TextView)findViewById(R.id.cmore);
		// Content may wrap but is cut to two lines.
		contentView.setSingleLine(false);
		contentView.setMaxLines(2);
	}
	public View rootView;
	public TextView titleView;
	public TextView contentView;
	public TextView moreView;
}
