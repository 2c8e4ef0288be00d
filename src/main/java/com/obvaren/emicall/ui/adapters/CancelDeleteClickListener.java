/*
 * Closes the check-in address delete dialog without removing anything, by cancelling the dialog
 * the owning adapter currently holds.
 */
package com.obvaren.emicall.ui.adapters;

import android.view.View;

final class CancelDeleteClickListener
        implements View.OnClickListener {
    CancelDeleteClickListener(DeleteAddrClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View paramView) {
        this.parent.adapter.deleteDialog.cancel();
    }

    final DeleteAddrClickListener parent;
}
