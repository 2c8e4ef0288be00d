/*
 * Caps the ring-content input at 85 characters: any change that goes over the limit shows a toast,
 * truncates the text and restores the cursor, clamped to the new length.
 */
package com.obvaren.emicall.ui;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.Toast;

import com.obvaren.emicall.R;

/**
 * 录制环铃内容文本框的文字改变监听
 */
final class ContentLengthWatcher implements TextWatcher {
    final AddNewRecordActivity activity;

    ContentLengthWatcher(AddNewRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        Editable e = activity.contentInput.getText();
        // 内容最多 85 个字符，超出部分截掉
        if (e.length() > 85) {
            Toast.makeText(activity, R.string.max_record_content_length, Toast.LENGTH_LONG).show();
            // The cursor end is read before setText replaces the content. For example, pasting up
            // to 90 characters with the cursor at 90 leaves 85 characters and the cursor at 85.
            int selEndIndex = Selection.getSelectionEnd(e);
            String str = e.toString();
            str = str.substring(0, 85);
            // setText fires this watcher again, but the 85-character text fails the length check,
            // so the truncation stops there.
            activity.contentInput.setText(str);
            e = activity.contentInput.getText();
            if (selEndIndex > e.length()) {
                selEndIndex = e.length();
            }
            Selection.setSelection(e, selEndIndex);
        }

    }

    @Override
    public final void afterTextChanged(Editable s) {}
}
