/*
 * Shows or hides the keyboard for the edit screen's input view. It is a Runnable so the call can
 * be posted to run later.
 */
package com.obvaren.emicall.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

final class SoftInputRunnable implements Runnable {
    final EditActivity activity;
    final boolean show;

    SoftInputRunnable(EditActivity editActivity, boolean flag) {
        activity = editActivity;
        show = flag;
    }

    @Override
    public final void run() {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.inputView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Showing uses toggleSoftInput with flag 2 (HIDE_NOT_ALWAYS), which flips the current
        // state; if the keyboard is already open, this closes it.
        if (show)
            inputMethodManager.toggleSoftInput(0, 2);
        else
            inputMethodManager.hideSoftInputFromWindow(activity.inputView.getWindowToken(), 0);
    }
}
