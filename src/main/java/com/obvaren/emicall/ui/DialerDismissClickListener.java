/*
 * Closes the dialer fragment's open dialog on click, leaving any pending action in that dialog
 * unperformed.
 */
package com.obvaren.emicall.ui;

import android.view.View;

final class DialerDismissClickListener implements View.OnClickListener {
    final DialerFragment fragment;

    DialerDismissClickListener(DialerFragment dialerFragment) {
        fragment = dialerFragment;
    }


    @Override
    public final void onClick(View view) {
        fragment.dialog.cancel();
    }
}
