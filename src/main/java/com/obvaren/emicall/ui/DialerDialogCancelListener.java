/*
 * Cancels the dialer fragment's current dialog when the bound view is clicked; it makes no other
 * changes.
 */
package com.obvaren.emicall.ui;

import android.view.View;

final class DialerDialogCancelListener implements View.OnClickListener {
    final DialerFragment fragment;

    DialerDialogCancelListener(DialerFragment dialerFragment) {
        fragment = dialerFragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.dialog.cancel();
    }
}
