/*
 * Check listener that ignores changes. FileAdapter installs it while resetting a recycled row's
 * checkbox, so the reset does not alter the selection.
 */
package com.obvaren.emicall.filemanager;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

final class NoOpCheckListener implements OnCheckedChangeListener {
	final FileAdapter adapter;
	NoOpCheckListener(FileAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		//do nothing
	}
	
}
