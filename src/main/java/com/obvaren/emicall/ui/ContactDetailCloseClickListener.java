/*
 * Closes the contact detail screen by finishing ContactDetailActivity when the bound view is
 * clicked.
 */
package com.obvaren.emicall.ui;

import android.view.View;

final class ContactDetailCloseClickListener implements View.OnClickListener {
    final ContactDetailActivity activity;

    ContactDetailCloseClickListener(ContactDetailActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        activity.finish();
    }
}
