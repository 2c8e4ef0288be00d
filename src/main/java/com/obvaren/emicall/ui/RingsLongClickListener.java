/*
 * A long press starts recording through onRecord(true), sets saving and swaps the tip text; the
 * handler's case 50 later clears saving.
 */
package com.obvaren.emicall.ui;

import android.view.View;

import com.obvaren.emicall.R;
import com.obvaren.emicall.utils.Logger;

final class RingsLongClickListener implements View.OnLongClickListener {
    final EnterpriseRingsActivity activity;

    RingsLongClickListener(EnterpriseRingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View v) {
        Logger.info("EnterpriseRingsActivity", "OnLongClickListener");
        activity.recordEnabled = true;
        activity.onRecord(activity.recordEnabled);
        activity.saving = true;
        activity.recordTipsView.setText(activity.getResources().getString(R.string.record_rings_finish_tips));
        // Returning false reports the long click as not consumed, so the view may still deliver
        // its normal click on release.
        return false;
    }
}
