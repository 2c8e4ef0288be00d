/*
 * Classifies a layout resize against a display-derived threshold and posts what=44 with the class
 * in arg1; the handler hides the record controls on 1 and shows them on 2.
 */
package com.obvaren.emicall.ui;

import android.os.Message;

import com.obvaren.emicall.utils.DisplayUtils;
import com.obvaren.emicall.widgets.ResizeLinearLayout;

final class LayoutResizeListener implements ResizeLinearLayout.OnResizeListener {
    final EnterpriseRingsActivity activity;

    LayoutResizeListener(EnterpriseRingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResize(int w, int h) {
        int keyboardHeight = DisplayUtils.getResizeThreshold(activity.app);
        // 1: 布局变大, 2: 布局变小, 0: 无明显变化
        int type = 0;
        // With a threshold of 200: w=1000, h=700 gives 1; w=700, h=1000 gives 2; w=800, h=700
        // gives 0.
        if (w > h + keyboardHeight) {
            type = 1;
        } else if (w < h - keyboardHeight) {
            type = 2;
        }
        Message msg = new Message();
        msg.what = 44;
        msg.arg1 = type;
        activity.messageHandler.sendMessage(msg);
    }
}
