/*
 * Clears the phone or address row chosen in the customer edit screen's confirm dialog and closes
 * the dialog. Phone numbers are kept packed toward row 1. Values 1 to 3 pick a phone row and 4 the
 * address, matching the numbers EditCustomerClickListener passes to showDeleteConfirmDialog.
 */
package com.obvaren.emicall.ui;

import android.view.View;

final class TelephoneClearListener implements View.OnClickListener {
    final int which;
    final EditCustomerInfoDetailsActivity activity;


    TelephoneClearListener(EditCustomerInfoDetailsActivity editCustomerInfoDetailsActivity, int clickWhich) {
        activity = editCustomerInfoDetailsActivity;
        which = clickWhich;
    }

    @Override
    public final void onClick(View view) {
        activity.confirmDialog.dismiss();
        activity.phoneEdit1.getText().toString();
        // Rows 2 and 3 are read before any setText, so the shifts below use the values from before
        // the delete.
        String str2 = activity.phoneEdit2.getText().toString();
        String str3 = activity.phoneEdit3.getText().toString();
        // Deleting row 1 shifts the later numbers up. Example: A, B, C becomes B, C with row 3
        // hidden; A, B with row 3 empty becomes B with row 2 hidden.
        if (which == 1) {
            activity.phoneEdit1.setText("");
            activity.phoneLayout1.setVisibility(View.GONE);
            activity.phoneLineBelow1.setVisibility(View.GONE);
            if (str2 != null && !str2.equals("")) {
                activity.phoneEdit1.setText(str2);
                activity.phoneLayout1.setVisibility(View.VISIBLE);
                activity.phoneLineBelow1.setVisibility(View.VISIBLE);
                activity.phoneEdit2.setText("");
                activity.phoneLayout2.setVisibility(View.GONE);
                activity.phoneLineBelow2.setVisibility(View.GONE);
            }
            // When row 3 is filled, rows 1 and 2 take the old rows 2 and 3 and row 3 is emptied
            // and hidden.
            if (str3 != null && !str3.equals("")) {
                activity.phoneEdit1.setText(str2);
                activity.phoneLayout1.setVisibility(View.VISIBLE);
                activity.phoneLineBelow1.setVisibility(View.VISIBLE);
                activity.phoneEdit2.setText(str3);
                activity.phoneLayout2.setVisibility(View.VISIBLE);
                activity.phoneLineBelow2.setVisibility(View.VISIBLE);
                activity.phoneEdit3.setText("");
                activity.phoneLayout3.setVisibility(View.GONE);
                activity.phoneLineBelow3.setVisibility(View.GONE);
            }
        } else if (which == 2) {
            activity.phoneEdit2.setText("");
            activity.phoneLayout2.setVisibility(View.GONE);
            activity.phoneLineBelow2.setVisibility(View.GONE);
            if (str3 != null && !str3.equals("")) {
                activity.phoneEdit2.setText(str3);
                activity.phoneLayout2.setVisibility(View.VISIBLE);
                activity.phoneLineBelow2.setVisibility(View.VISIBLE);
                activity.phoneEdit3.setText("");
                activity.phoneLayout3.setVisibility(View.GONE);
                activity.phoneLineBelow3.setVisibility(View.GONE);
            }
        } else if (which == 3) {
            // Row 3 is last, so it is just emptied and hidden.
            activity.phoneEdit3.setText("");
            activity.phoneLayout3.setVisibility(View.GONE);
            activity.phoneLineBelow3.setVisibility(View.GONE);
        } else if (which == 4) {
            // Value 4 clears and hides the address row and leaves the phone rows untouched.
            activity.addressEdit.setText("");
            activity.addressLayout.setVisibility(View.GONE);
            activity.addressLineBelow.setVisibility(View.GONE);
        }
    }
}
