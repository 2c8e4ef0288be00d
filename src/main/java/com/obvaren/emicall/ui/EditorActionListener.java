/*
 * Runs the activity's search2 when the keyboard sends action id 6 (EditorInfo.IME_ACTION_DONE) and
 * reports the action as handled. Any other action returns false, so the default handling applies.
 */
package com.obvaren.emicall.ui;

import android.view.KeyEvent;
import android.widget.TextView;

import com.obvaren.emicall.utils.Logger;

final class EditorActionListener implements TextView.OnEditorActionListener {
    final CheckInModifyActivity activity;

    EditorActionListener(CheckInModifyActivity checkInModifyActivity) {
        activity = checkInModifyActivity;
    }

    @Override
    public final boolean onEditorAction(TextView textview, int actionId, KeyEvent keyevent) {
        if (actionId == 6) {
            Logger.info("CheckInModifyActivity", "onEditorAction()...");
            activity.search2();
            return true;
        } else {
            return false;
        }
    }
}
