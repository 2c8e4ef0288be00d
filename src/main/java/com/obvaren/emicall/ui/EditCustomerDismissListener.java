/*
 * Closes the customer edit screen's confirmation dialog without acting on it when the bound view
 * is clicked.
 */
package com.obvaren.emicall.ui;

import android.view.View;

final class EditCustomerDismissListener implements View.OnClickListener {
    final EditCustomerInfoDetailsActivity activity;

    EditCustomerDismissListener(EditCustomerInfoDetailsActivity editCustomerInfoDetailsActivity) {
        activity = editCustomerInfoDetailsActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.confirmDialog.dismiss();
    }
}
