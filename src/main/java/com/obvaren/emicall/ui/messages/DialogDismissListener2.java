/*
 * Clears the message adapter's dialog-shown flag when a popup window closes, so the adapter no
 * longer treats a dialog as open.
 */
package com.obvaren.emicall.ui.messages;

import android.widget.PopupWindow;

final class DialogDismissListener2 implements PopupWindow.OnDismissListener {
    final MessageActivity activity;

    DialogDismissListener2(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        // The adapter may not exist yet, so the flag is cleared only when it does.
        if (activity.messageAdapter != null) {
            activity.messageAdapter.setDialogShow(false);
        }
    }
}
