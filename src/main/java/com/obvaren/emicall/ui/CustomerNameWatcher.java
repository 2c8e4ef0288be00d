/*
 * Shows a warning toast on each text change once the customer name reaches 50 characters; the
 * other two callbacks do nothing.
 */
package com.obvaren.emicall.ui;

import android.text.Editable;
import android.widget.Toast;

import com.obvaren.emicall.R;

final class CustomerNameWatcher implements android.text.TextWatcher {
	final CreateNewCustomerActivity activity;

	CustomerNameWatcher(CreateNewCustomerActivity activity) {
		this.activity = activity;
	}

	public final void onTextChanged(CharSequence charsequence, int i, int j,
			int k) {
		// Lengths 0 to 49 pass silently; at 50 or more, the toast repeats on every change, shown
		// through the application context.
		if (charsequence.length() < 50)
			;
		else
			Toast.makeText(activity.app, R.string.customer_name_warning,
					Toast.LENGTH_SHORT).show();
	}

	public final void beforeTextChanged(CharSequence charsequence, int i, int j,
			int k) {
	}

	public final void afterTextChanged(Editable editable) {
	}
}
