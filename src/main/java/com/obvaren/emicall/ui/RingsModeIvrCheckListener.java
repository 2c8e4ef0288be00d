/*
 * Keeps the IVR checkbox opposite to the box this listener is attached to: checking that box
 * clears IVR mode, and unchecking it checks IVR mode again.
 */
package com.obvaren.emicall.ui;

import android.widget.CompoundButton;

final class RingsModeIvrCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SelectRingsMode mode;


    RingsModeIvrCheckListener(SelectRingsMode selectringsmode) {
        mode = selectringsmode;
    }

    @Override
    public final void onCheckedChanged(CompoundButton ringmodeview, boolean ischeck) {
        if (ischeck) {
            mode.ivrModeCheck.setChecked(false);
        } else
        {
            mode.ivrModeCheck.setChecked(true);
        }
    }
}
