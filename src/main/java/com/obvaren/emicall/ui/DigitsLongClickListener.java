/*
 * A long press on the digits field clears it; returning true consumes the press, so no regular
 * click follows.
 */
package com.obvaren.emicall.ui;

import android.view.View;

final class DigitsLongClickListener implements View.OnLongClickListener {
    final ChooseContactsActivity activity;

    DigitsLongClickListener(ChooseContactsActivity chooseContactsActivity) {
        activity = chooseContactsActivity;
    }

    @Override
    public final boolean onLongClick(View view) {
        activity.digits.setText("");
        return true;
    }

}
