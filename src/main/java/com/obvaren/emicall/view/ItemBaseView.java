/*
 * Builds a header row from a layout holding a back button, an info text and a toggle, and exposes
 * the three as public fields for callers to wire up. A click on the row's own background makes the
 * row request focus.
 */
package com.obvaren.emicall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obvaren.emicall.R;

public class ItemBaseView extends LinearLayout {

	public ItemBaseView(Context context, AttributeSet attrs) {
		super(context,attrs);
		LayoutInflater.from(context).inflate(R.layout.top_base,this,true);
		backButton=(Button) findViewById(R.id.cback);
		infoText=(TextView) findViewById(R.id.cinfo);
		addToggle=(ToggleButton) findViewById(R.id.cadd);
		setOnClickListener(new ItemBaseViewClickListener(this));
	}
	public Button backButton;
	public TextView infoText;
	public ToggleButton addToggle;
}
