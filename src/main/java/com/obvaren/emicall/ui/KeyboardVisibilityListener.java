/*
 * Turns layout size changes into keyboard show and hide signals for the rings screen. Each resize
 * is classified against a threshold from DisplayUtils and posted as message 44 with the class in
 * arg1. The handler then hides the record controls on 1 and shows them on 2.
 */
package com.obvaren.emicall.ui;

import android.os.Message;

import com.obvaren.emicall.utils.DisplayUtils;
import com.obvaren.emicall.widgets.ResizeLinearLayout;

final class KeyboardVisibilityListener  implements ResizeLinearLayout.OnResizeListener {


	 final IVRRingsActivity activity;
	    
	    KeyboardVisibilityListener(IVRRingsActivity activityRef) {
			activity=activityRef;
		}


	@Override
    public final void onResize(int height, int oldHeight)
    {                                                       
		// The change must exceed this threshold: with a threshold of 100 and an old height of 800,
		// a new height of 950 gives 1, 650 gives 2, and 850 gives 0.
		int tmpExtractHeight = DisplayUtils.getResizeThreshold(activity.app);

        // 1: grew past the threshold, 2: shrank past it, 0: unchanged
        int screenVarible = height > (tmpExtractHeight + oldHeight) ? 1 : height
            < (oldHeight - tmpExtractHeight) ? 2 : 0;
        Message msg = new Message();
        msg.what = 44;
        msg.arg1 = screenVarible;
        activity.handler.sendMessage(msg);
    }

}
