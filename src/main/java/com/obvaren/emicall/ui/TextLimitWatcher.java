/*
 * Keeps an edit field within a character limit. It shows the remaining count in the edit screen's
 * tips view, truncates text past the limit and warns once with a toast. The new text passes from
 * onTextChanged to afterTextChanged through the activity's pendingText field.
 */
package com.obvaren.emicall.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

final class TextLimitWatcher implements TextWatcher {
    final EditActivity activity;
    final int maxLength;
    final EditText editText;
    final String overLimitMessage;

    TextLimitWatcher(EditActivity editActivity, int max, EditText text, String message) {
        activity = editActivity;
        maxLength = max;
        editText = text;
        overLimitMessage = message;
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        activity.pendingText = charSequence;
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        // This counts the text before the change. afterTextChanged overwrites it with the new
        // length, so the final display reflects the edit.
        activity.tipsView.setText("" + (maxLength - charSequence.length()) + "/" + maxLength);
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        activity.tipsView.setText("" + (maxLength - activity.pendingText.length()) + "/" + maxLength);
        // Example with max 10: pasting to 12 characters first shows -2/10. setText then cuts the
        // text to 10 and fires this watcher again, which shows 0/10.
        if (activity.pendingText.length() > maxLength) {
            editText.setText(editable.toString().substring(0, maxLength));
            // The cursor is placed at the end of the truncated text.
            editText.setSelection(maxLength);
            // The toast shows once until toastShown is reset, which EditActivityDoneListener does
            // when the screen closes.
            if (!activity.toastShown) {
                Toast.makeText(activity, overLimitMessage, Toast.LENGTH_SHORT).show();
                activity.toastShown = true;
            }
        }
    }
}
