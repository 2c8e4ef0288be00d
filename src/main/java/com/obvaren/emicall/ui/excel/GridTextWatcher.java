/*
 * Limits the text in the activity's pointInput to 20 characters, warning with a toast and trimming
 * any excess after each change.
 */
package com.obvaren.emicall.ui.excel;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.Toast;

import com.obvaren.emicall.R;

final class GridTextWatcher implements TextWatcher {
    final ExcelActivity activity;

    GridTextWatcher(ExcelActivity activity) {
        this.activity = activity;
    }

    public final void onTextChanged(CharSequence charsequence, int i, int j, int k) {

        Editable editable = activity.pointInput.getText();
        if (editable.length() > 20) {
            Toast.makeText(activity, R.string.max_excel_grid_length, Toast.LENGTH_LONG).show();
            int l = Selection.getSelectionEnd(editable);
            // Only the first 20 characters are kept. Setting the text fires this watcher again,
            // but the new text is 20 long, so it does not trim twice.
            String s = editable.toString().substring(0, 20);
            activity.pointInput.setText(s);
            editable = activity.pointInput.getText();
            int j2;
            // The old cursor is clamped to the shortened text. A cursor at 22 in 22 characters
            // moves to 20.
            if (l > editable.length())
                j2 = editable.length();
            else
                j2 = l;
            Selection.setSelection(editable, j2);
        }
    }

    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
    }

    public final void afterTextChanged(Editable editable) {
    }
}
