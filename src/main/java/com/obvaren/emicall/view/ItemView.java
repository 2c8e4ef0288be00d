/*
 * Builds a list row from the same item layout the display row uses, keeping the title, content and
 * "more" texts and an avatar image as public fields; setTitleText sets the title.
 */
package com.obvaren.emicall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvaren.emicall.R;

public class ItemView extends LinearLayout {

	public ItemView(Context context,AttributeSet attrs) {
		super(context,attrs);
		LayoutInflater.from(context).inflate(R.layout.item_view,this,true);
		titleView = (TextView)findViewById(R.id.ctitle);
		contentView = (TextView)findViewById(R.id.ccontent);
		moreView = (TextView)findViewById(R.id.cmore);
		avatarImage = (ImageView)findViewById(R.id.iv_avatar);
	}
	public void setTitleText(String txt){
		titleView.setText(txt);
	}
	public TextView titleView;
	public TextView contentView;
	public TextView moreView;
	public ImageView avatarImage;
}
