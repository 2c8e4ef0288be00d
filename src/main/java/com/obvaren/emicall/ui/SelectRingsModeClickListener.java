/*
 * Handles the back and confirm buttons of SelectRingsMode. Back closes the screen. Confirm works
 * out which mode is checked and closes the screen if it matches the current modeName; otherwise it
 * opens the matching rings activity with the rings info and default state, then finishes.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.view.View;

import com.obvaren.emicall.R;
import com.obvaren.emicall.utils.Logger;

final class SelectRingsModeClickListener implements View.OnClickListener {
    final SelectRingsMode mode;

    SelectRingsModeClickListener(SelectRingsMode selectringsmode) {
        super();
        mode = selectringsmode;
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_select_rings_mode_back:
                Logger.info("SelectRingsMode", "onClick ：btn_select_rings_mode_back");
                mode.finish();
                return;
            case R.id.tv_select_rings_mode_ok:
                Logger.info("SelectRingsMode", "onClick ：tv_select_rings_mode_ok");
                // When both boxes are checked, the IVR name wins here; with neither checked, ts
                // stays empty and matches only an empty modeName.
                String ts = "";
                if (mode.autoSwitchCheck.isChecked()) {
                    ts = "EnterpriseRingsActivity";
                }

                if (mode.ivrModeCheck.isChecked()) {
                    ts = "IVRRingsActivity";
                }
                final String cs = ts;

                if (mode.modeName.equals(cs)) {
                    mode.finish();
                    return;
                }

                final Intent intent;
                // Launch order differs from the name check above: with both boxes checked,
                // auto-switch is opened. With neither checked, no activity starts and the screen
                // stays open.
                if (mode.autoSwitchCheck.isChecked()) {
                    intent = new Intent(mode, EnterpriseRingsActivity.class);
                    intent.putExtra("rings_info", mode.ringsInfo);
                    intent.putExtra("CustomerServiceHotline", RingsTypeActivity.defaultEnringState);
                    intent.putExtra("default_display", "");
                    mode.startActivity(intent);
                    mode.finish();

                } else if (mode.ivrModeCheck.isChecked()) {
                    intent = new Intent(mode, IVRRingsActivity.class);
                    intent.putExtra("rings_info", mode.ringsInfo);
                    // IVRRingsActivity receives the default state under the key "2".
                    intent.putExtra("2", RingsTypeActivity.defaultEnringState);
                    mode.startActivity(intent);
                    mode.finish();
                }
                return;
            default:
                return;
        }
    }
}
