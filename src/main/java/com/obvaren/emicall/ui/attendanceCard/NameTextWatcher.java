/*
 * Watches the attendance name field. It shows the clear icon while the text is non-empty and warns
 * with a hint toast once the text is longer than 15 characters. Only onTextChanged does any work.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import com.obvaren.emicall.R;

final class NameTextWatcher implements TextWatcher {
    final AttendanceNameEditActivity activity;

    NameTextWatcher(AttendanceNameEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        // Example: one typed character makes the icon visible; deleting back to zero characters
        // sets it to GONE.
        if (text.length() > 0) {
            this.activity.clearIcon.setVisibility(View.VISIBLE);
        } else {
            this.activity.clearIcon.setVisibility(View.GONE);
        }
        // The text is not cut short here. Every change that leaves 16 or more characters shows the
        // toast again, so typing a 16th and then a 17th character shows it twice.
        if (text.length() > 15) {
            Toast.makeText(this.activity, R.string.attendance_name_hint, Toast.LENGTH_SHORT).show();
        }
    }
}
