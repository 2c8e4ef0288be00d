/*
 * Caps the remark field of CheckInShowLocationActivity at 100 characters by rewriting the text
 * from onTextChanged and restoring the cursor. A toast tells the user about the limit each time
 * the text is cut.
 */
package com.obvaren.emicall.ui;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.Toast;

import com.obvaren.emicall.R;

final class RemarkLengthWatcher implements TextWatcher {

    final CheckInShowLocationActivity activity;

    RemarkLengthWatcher(CheckInShowLocationActivity checkinshowlocationactivity) {
        activity = checkinshowlocationactivity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
    }

    @Override
    public final void onTextChanged(CharSequence charsequence, int i, int j, int k) {
        Editable editable = activity.remarkEdit.getText();
        int i1 = editable.length();
        // Remarks are cut to 100 characters, keeping the cursor inside the text
        if (i1 > 100) {
            Toast.makeText(activity, R.string.max_check_in_remark_length, Toast.LENGTH_LONG).show();
            // The cursor end is read before setText replaces the text. With 105 characters and the
            // cursor at 103, it is clamped to 100.
            int l = Selection.getSelectionEnd(editable);
            String s = editable.toString().substring(0, 100);
            // setText fires this watcher again, but the new length of 100 fails the check, so the
            // recursion stops there.
            activity.remarkEdit.setText(s);
            editable = activity.remarkEdit.getText();
            int j1 = editable.length();
            if (l > j1) {
                l = editable.length();
            }
            Selection.setSelection(editable, l);
        }
    }
}
