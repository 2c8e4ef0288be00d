/*
 * Toggles the bound switch on each click by passing the inverse of its current flag to setStatus,
 * which also updates the image.
 */
package com.obvaren.emicall.view;

import android.view.View;

final class AutoCheckSwitchClickListener implements View.OnClickListener {

	final AutoCheckSwitch autoCheckSwitch;

	AutoCheckSwitchClickListener(AutoCheckSwitch autoCheckSwitch1) {
		autoCheckSwitch = autoCheckSwitch1;
	}

	@Override
	public final void onClick(View view) {
		autoCheckSwitch.setStatus(!autoCheckSwitch.checked);
	}
}
