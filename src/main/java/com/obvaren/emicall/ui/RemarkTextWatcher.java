/*
 * Keeps CheckInRemarkActivity's remark field in step with the input after every edit, and logs the
 * arguments of each TextWatcher stage.
 */
package com.obvaren.emicall.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.obvaren.emicall.utils.Logger;

final class RemarkTextWatcher implements TextWatcher {
    final CheckInRemarkActivity activity;

    RemarkTextWatcher(CheckInRemarkActivity checkInRemarkActivity) {
        activity = checkInRemarkActivity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // remark is overwritten with the full text on each change, so it always matches the field
        // after the last edit.
        activity.remark = editable.toString();
        Logger.info("CheckInRemarkActivity", (new StringBuilder()).append("afterTextChanged()..., length:").append(activity.remark.length()).append(", mRemarkContent:").append(activity.remark).toString());
    }

    @Override
    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
        // Per TextWatcher, i, j and k are the start, the count being replaced and the new length;
        // here they are only logged.
        Logger.info("CheckInRemarkActivity", (new StringBuilder()).append("beforeTextChanged:").append(charsequence).append("-").append(i).append("-").append(j).append("-").append(k).toString());
    }

    @Override
    public final void onTextChanged(CharSequence charsequence, int i, int j, int k) {
        // In onTextChanged, j is the old length and k the new count at start i; logging only.
        Logger.info("CheckInRemarkActivity", (new StringBuilder()).append("onTextChanged:").append(charsequence).append("--").append(i).append("-").append(j).append("-").append(k).toString());
    }
}
