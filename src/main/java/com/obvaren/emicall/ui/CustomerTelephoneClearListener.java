/*
 * Confirms deletion of one customer row and closes the shared dialog. Action values 1 to 3 pick a
 * telephone row and 4 picks the address row. Deleting a telephone row shifts any filled rows below
 * it up, so the filled rows stay at the top.
 */
package com.obvaren.emicall.ui;

import android.view.View;

final class CustomerTelephoneClearListener implements View.OnClickListener {
	final CreateNewCustomerActivity activity;
	final int action;

	CustomerTelephoneClearListener(CreateNewCustomerActivity activity,
			int action) {
		this.activity = activity;
		this.action = action;
	}

	public final void onClick(View view) {
		activity.dialog.dismiss();
		// All three texts are read before any edit, so the shifts below copy the original values.
		String s = activity.telephoneEdit1.getText().toString();
		String s1 = activity.telephoneEdit2.getText().toString();
		String s2 = activity.telephoneEdit3.getText().toString();
		if (action == 1) {
			activity.telephoneEdit1.setText("");
			activity.telephoneLayout1.setVisibility(View.GONE);
			activity.telephoneLine1.setVisibility(View.GONE);

			if (s1 != null && !s1.equals("")) {
				activity.telephoneEdit1.setText(s1);
				activity.telephoneLayout1.setVisibility(View.VISIBLE);
				activity.telephoneLine1.setVisibility(View.VISIBLE);

				activity.telephoneEdit2.setText("");
				activity.telephoneLayout2.setVisibility(View.GONE);
				activity.telephoneLine2.setVisibility(View.GONE);
			}
			// With row 3 filled, row 1 gets the old row 2 text and row 2 the old row 3 text, e.g.
			// deleting A from A, B, C leaves B, C and hides row 3.
			if (s2 != null && !s2.equals("")) {

				activity.telephoneEdit1.setText(s1);
				activity.telephoneLayout1.setVisibility(View.VISIBLE);
				activity.telephoneLine1.setVisibility(View.VISIBLE);

				activity.telephoneEdit2.setText(s2);
				activity.telephoneLayout2.setVisibility(View.VISIBLE);
				activity.telephoneLine2.setVisibility(View.VISIBLE);

				activity.telephoneEdit3.setText("");
				activity.telephoneLayout3.setVisibility(View.GONE);
				activity.telephoneLine3.setVisibility(View.GONE);
			}

		} else if (action == 2) {
			activity.telephoneEdit2.setText("");
			activity.telephoneLayout2.setVisibility(View.GONE);
			activity.telephoneLine2.setVisibility(View.GONE);
			// Row 3's text moves up into row 2, and row 3 is cleared and hidden.
			if (s2 != null && !s2.equals("")) {
				activity.telephoneEdit2.setText(s2);
				activity.telephoneLayout2.setVisibility(View.VISIBLE);
				activity.telephoneLine2.setVisibility(View.VISIBLE);
				activity.telephoneEdit3.setText("");
				activity.telephoneLayout3.setVisibility(View.GONE);
				activity.telephoneLine3.setVisibility(View.GONE);
			}
		} else if (action == 3) {
			// The last row has nothing below it, so it is only cleared and hidden.
			activity.telephoneEdit3.setText("");
			activity.telephoneLayout3.setVisibility(View.GONE);
			activity.telephoneLine3.setVisibility(View.GONE);
		} else if (action == 4) {
			activity.addressEdit.setText("");
			activity.addressLayout.setVisibility(View.GONE);
			activity.addressLineBelow.setVisibility(View.GONE);
		}
	}
}
