package com.obvaren.emicall.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class SearchTextWatcher implements TextWatcher {
    final CheckInModifyActivity activity;

    SearchTextWatcher(CheckInModifyActivity checkInModifyActivity) {
        activity = checkInModifyActivity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // The enter button stays visible only while the address input holds text and is gone
        // when it is empty.
        if (activity.searchAddrInput.getText().length() > 0) {
            activity.searchEnterButton.setVisibility(View.VISIBLE);
            return;
        } else {
            activity.searchEnterButton.setVisibility(View.GONE);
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
