/*
 * Moves focus to RegCodeActivity's second code input once the watched field holds at least one
 * character, so filling one field advances to the next. The other two callbacks do nothing.
 */
package com.obvaren.emicall.ui.wizards;

import android.text.Editable;
import android.text.TextWatcher;

final class FocusOnInputWatcher implements TextWatcher {

    final RegCodeActivity activity;

    FocusOnInputWatcher(RegCodeActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public final void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public final void afterTextChanged(Editable arg0) {
        if (arg0 != null && arg0.toString().length() > 0) {
            activity.codeInput2.requestFocus();
        }
    }
}
