/*
 * Dismiss listener holding a record button; its handler body is empty, so dismissing the dialog
 * causes no action here.
 */
package com.obvaren.emicall.widgets;

import android.content.DialogInterface;

final class RecordButtonDismissListener implements DialogInterface.OnDismissListener {
    final RecordButton recordButton;

    RecordButtonDismissListener(final RecordButton recordButton) {
        this.recordButton = recordButton;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
    }
}
