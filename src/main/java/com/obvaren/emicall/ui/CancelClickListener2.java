/*
 * Click handler that only cancels the activity dialog reached through the given
 * IvrRingsClickListener.
 */
package com.obvaren.emicall.ui;

import android.view.View;

final class CancelClickListener2 implements View.OnClickListener {

	final  IvrRingsClickListener dialog;
	
	CancelClickListener2(IvrRingsClickListener initDialog) {
		dialog=initDialog;
		
	}
	
	@Override
	public final void onClick(View view) {
		dialog.activity.dialog.cancel();
	}
}
