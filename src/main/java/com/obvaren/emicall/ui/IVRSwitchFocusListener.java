/*
 * Moves the cursor to the end of the name field on every focus change, whether the field gains or
 * loses focus.
 */
package com.obvaren.emicall.ui;

import android.view.View;

final class IVRSwitchFocusListener implements View.OnFocusChangeListener {

    final IVRSwitchActivity activity;

    IVRSwitchFocusListener(IVRSwitchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        activity.inputEditText.setSelection(activity.inputEditText.getText().length());
    }
}
