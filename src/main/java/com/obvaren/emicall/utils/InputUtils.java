/*
 * Hides the soft keyboard. hideSoftInput takes the front screen from AppActivityManager and hands
 * it to hideKeyboard, which asks the input method manager to close the keyboard for that screen's
 * window.
 */
package com.obvaren.emicall.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.obvaren.emicall.ui.AppActivityManager;

/**
 * Closing the soft keyboard of a screen.
 */
public final class InputUtils {

    public static void hideKeyboard(Activity activity) {
        // With no screen in front, nothing is done.
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            // With no focused view, the decor view still gives the window token, so the keyboard
            // still closes.
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Closes the keyboard of the screen in front. */
    public static void hideSoftInput() {
        hideKeyboard(AppActivityManager.getTopActivity());
    }
}
