/*
 * Ends the edit screen when Done is pressed: it hides the keyboard, returns a result and finishes
 * the activity.
 */
package com.obvaren.emicall.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class EditActivityDoneListener implements View.OnClickListener {
    final EditActivity activity;

    EditActivityDoneListener(EditActivity editActivity) {
        activity = editActivity;
    }

    @Override
    public final void onClick(View view) {
        InputMethodManager imm;
        // Without a focused view there is no window token to hide the keyboard from, so that step
        // is skipped; flag 2 is InputMethodManager.HIDE_NOT_ALWAYS.
        if (activity.getCurrentFocus() != null) {
            imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 2);
        }
        final Intent resultData = new Intent();
        // The result carries originalText and name, with IS_CLICK_BACK_KEY set to true, under
        // result code 10.
        resultData.putExtra(EditActivity.DATA_KEY, activity.originalText);
        resultData.putExtra(EditActivity.NAME_KEY, activity.name);
        resultData.putExtra(EditActivity.IS_CLICK_BACK_KEY, true);
        activity.setResult(10, resultData);
        // Resetting toastShown lets TextLimitWatcher show its over-limit toast again next time the
        // screen is used.
        activity.toastShown = false;
        activity.finish();
    }
}
