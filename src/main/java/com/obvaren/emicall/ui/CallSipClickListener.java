/*
 * Starts a SIP call from the dialer through call_sip with argument 1, then cancels the fragment's
 * current dialog.
 */
package com.obvaren.emicall.ui;

import android.view.View;

final class CallSipClickListener implements View.OnClickListener {
    final DialerFragment fragment;

    CallSipClickListener(DialerFragment dialerFragment) {
        fragment = dialerFragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.call_sip(1);
        fragment.dialog.cancel();
    }
}
