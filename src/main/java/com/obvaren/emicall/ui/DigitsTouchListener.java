/*
 * Passes touches on the digits field to the field itself while keeping the soft keyboard hidden.
 */
package com.obvaren.emicall.ui;

import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;

final class DigitsTouchListener implements View.OnTouchListener {
    final ChooseContactsActivity activity;

    DigitsTouchListener(ChooseContactsActivity chooseContactsActivity) {
        activity = chooseContactsActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent) {
        // Temporarily disable the input type so touching doesn't bring up the soft keyboard
        int inputType = activity.digits.getInputType();
        activity.digits.setInputType(InputType.TYPE_NULL);
        activity.digits.onTouchEvent(motionevent);
        // Restoring the saved type keeps the field's normal input rules for typed text; returning
        // true stops the event from being handled a second time.
        activity.digits.setInputType(inputType);
        return true;
    }

}
