package com.obvaren.emicall.ui;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {
    final CheckInModifyActivity activity;

    SearchTextWatcher(CheckInModifyActivity checkInModifyActivity) {
        activity = checkInModifyActivity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // The enter button stays visible (0) only while the address input holds text and is gone
        // (8) when it is empty.
        if (activity.searchAddrInput.getText().length() > 0) {
            activity.searchEnterButton.setVisibility(0);
            return;
        } else {
            activity.searchEnterButton.setVisibility(8);
            return;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
    }

    @Override
    public final void onTextChanged(CharSequence charsequence, int i, int j, int k) {
    }
}
