/*
 * Inflates a row layout with a title, an image, a names text and a "more" text, and hands them out
 * as public fields; setTitleText is a shortcut for the title.
 */
package com.obvaren.emicall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvaren.emicall.R;

public class ItemContactImageView extends LinearLayout {

	public ItemContactImageView(Context context,AttributeSet attrs) {
		super(context,attrs);
		LayoutInflater.from(context).inflate(R.layout.item_contact_image_view,this,true);
		// The lookups run after inflation, so the fields are set once the constructor returns.
		titleView = (TextView)findViewById(R.id.ctitle);
		contentImage = (ImageView)findViewById(R.id.cimagecontent);
		namesView = (TextView)findViewById(R.id.cnames);
		moreView = (TextView)findViewById(R.id.cmore);
	}

	public void setTitleText(String txt){
		titleView.setText(txt);
	}
	public TextView titleView;
	public ImageView contentImage;
	public TextView namesView;
	public TextView moreView;
}
