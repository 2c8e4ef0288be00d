/*
 * Caps AddNewRecordActivity's title input at 20 characters. When an edit makes the title longer,
 * it shows a toast, keeps the first 20 characters and puts the cursor back where it was, clamped
 * to the new end.
 */
package com.obvaren.emicall.ui;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.Toast;

import com.obvaren.emicall.R;

final class TitleLengthWatcher implements TextWatcher {

    final AddNewRecordActivity activity;

    TitleLengthWatcher(AddNewRecordActivity addnewrecordactivity)
    {
        activity = addnewrecordactivity;
    }

    @Override
    public final void afterTextChanged(Editable editable)
    {
    }

    @Override
    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    @Override
    public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
        Editable text = activity.titleInput.getText();
        if (text.length() > 20)
        {
            Toast.makeText(activity, R.string.max_record_title_length, Toast.LENGTH_LONG).show();
            int l = Selection.getSelectionEnd(text);
            // setText fires this watcher again, but the 20-character text no longer exceeds the
            // limit, so the recursion stops there.
            activity.titleInput.setText(text.toString().substring(0, 20));
            Editable trimmed = activity.titleInput.getText();
            j = trimmed.length();
            // For example, a 23-character title with the cursor at 23 leaves the cursor at 20,
            // while a cursor at 5 stays at 5.
            Selection.setSelection(trimmed, l > j ? j : l);
        }
    }
}
