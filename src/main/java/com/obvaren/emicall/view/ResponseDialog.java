/*
 * Dialog that shows a time text. When the responded flag is set before the content is created, it
 * shows a fixed response message in the name field instead and hides the time.
 */
package com.obvaren.emicall.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obvaren.emicall.R;

public final class ResponseDialog extends Dialog {

	Context context;
	String time;
	boolean responded;

	public ResponseDialog(Context context, String time) {
		super(context, R.style.MyDialog);
		this.context = context;
		this.time = time;
		// Package-private and read only in onCreate, so it must be set before the dialog is first
		// shown to take effect.
		responded = false;
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog);
		TextView texttime = (TextView) findViewById(R.id.tv_dialog_time);
		texttime.setText(time);
		TextView textname = (TextView) findViewById(R.id.tv_dialog_name);
		if (responded) {
			textname.setText(context.getResources().getText(R.string.response_880));
			texttime.setVisibility(View.GONE);
		}
	}
}
