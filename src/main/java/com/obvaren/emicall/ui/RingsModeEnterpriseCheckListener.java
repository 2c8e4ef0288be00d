/*
 * Keeps the auto-switch checkbox opposite to the box this listener watches, so checking that box
 * clears auto-switch and unchecking it checks auto-switch.
 */
package com.obvaren.emicall.ui;

import android.widget.CompoundButton;

final class RingsModeEnterpriseCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SelectRingsMode mode;


    RingsModeEnterpriseCheckListener(SelectRingsMode selectringsmode) {
        mode = selectringsmode;
    }

    @Override
    public final void onCheckedChanged(CompoundButton ringmodeview, boolean ischeck) {
        // 如果被选中,将自动转接勾上取消
        if (ischeck) {
            mode.autoSwitchCheck.setChecked(false);
        } else // 否则自动转接勾上
        {
            mode.autoSwitchCheck.setChecked(true);
        }
    }
}
