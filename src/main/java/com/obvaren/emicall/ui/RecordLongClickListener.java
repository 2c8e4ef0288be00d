/*
 * Starts recording on a long press: it sets recordToggle, passes true to onRecord, marks recording
 * as enabled and swaps the tip text to the finish hint.
 */
package com.obvaren.emicall.ui;

import android.view.View;

import com.obvaren.emicall.R;
import com.obvaren.emicall.utils.Logger;

final class RecordLongClickListener implements View.OnLongClickListener {
	final IVRRingsActivity activity;
	
	RecordLongClickListener(IVRRingsActivity activityRef) {
		activity=activityRef;
	}
	
	

	@Override
	public final boolean onLongClick(View view)
    {
        // 使用语音录制进行个人彩铃录制
		Logger.info("IVRRingsActivity", "OnLongClickListener");
		activity.recordToggle = true;
		   
		activity.onRecord(activity.recordToggle);
		activity.recordEnabled = true;
				
		activity.recordTipsView.setText(activity.getResources().getString(R.string.record_rings_finish_tips));
        // Returning false leaves the long press unconsumed, so the view's normal click handling
        // can still follow.
        return false;
    }

}
