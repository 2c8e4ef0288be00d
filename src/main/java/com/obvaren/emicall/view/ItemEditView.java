/*
 * Builds a labelled input row from its layout: a title text, an editable content field and a
 * "more" text, all public fields, with setTitleText as a shortcut for the label.
 */
package com.obvaren.emicall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvaren.emicall.R;

public class ItemEditView extends LinearLayout {

	public ItemEditView(Context context,AttributeSet attrs) {
		super(context,attrs);
		LayoutInflater.from(context).inflate(R.layout.item_edit,this,true);
		titleView = (TextView)findViewById(R.id.ctitle);
		contentEdit = (EditText)findViewById(R.id.ccontent);
		moreView = (TextView)findViewById(R.id.cmore);
	}
	public void setTitleText(String txt){
		titleView.setText(txt);
	}
	public TextView titleView;
	public EditText contentEdit;
	public TextView moreView;
}
