/*
 * Reacts to edits of the activity's title: the first change while the creator guide is showing
 * only hides the guide; later changes make the send button blue and clickable and mark the record
 * unsaved. It also limits the title to 20 characters, trimming the excess and keeping the cursor
 * within the shortened text.
 */
package com.obvaren.emicall.ui.excel;

import android.graphics.Color;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.utils.Logger;

final class TitleTextWatcher implements TextWatcher {
    final ExcelActivity activity;

    TitleTextWatcher(ExcelActivity activity) {
        this.activity = activity;
    }

    public final void onTextChanged(CharSequence charsequence, int i, int j, int k) {
        if (activity.showCreatorGuide)
			activity.hideCreatorGuide();
		else
        {
			Logger.info("ExcelActivity","onTextChanged");
        	activity.sendButton.setTextColor(Color.parseColor("#18aeed"));
        	activity.sendButton.setClickable(true);
        	activity.setUnsaved();
        }

        Editable editable = activity.titleInput.getText();
        if (editable.length() > 20) {
            Toast.makeText(activity, R.string.max_record_title_length, Toast.LENGTH_LONG).show();
            int l = Selection.getSelectionEnd(editable);
            String s = editable.toString().substring(0, 20);
            // Setting the trimmed text fires this watcher again, which marks the record unsaved
            // again, but does not trim because the text is now 20 characters.
            activity.titleInput.setText(s);
            editable = activity.titleInput.getText();
            int j2;
            if (l > editable.length())
                j2 = editable.length();
            else
                j2 = l;
            Selection.setSelection(editable, j2);
        }
    }

    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
        Logger.info("ExcelActivity", "beforeTextChanged");
    }

    public final void afterTextChanged(Editable editable) {
        Logger.info("ExcelActivity", "afterTextChanged");
    }
}
