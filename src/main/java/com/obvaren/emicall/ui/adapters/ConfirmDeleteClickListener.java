/*
 * Carries out a confirmed address delete: it reports the id to the listener, drops the row at the
 * captured position, then closes the dialog.
 */
package com.obvaren.emicall.ui.adapters;

import android.view.View;

final class ConfirmDeleteClickListener
        implements View.OnClickListener {
    ConfirmDeleteClickListener(DeleteAddrClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View view) {
        // When no listener is set, none of these steps run and the dialog stays open.
        if (this.parent.adapter.listener != null) {
            this.parent.adapter.listener.onAddrRemoved(this.parent.addrId);
            this.parent.adapter.removeItem(this.parent.position);
            this.parent.adapter.deleteDialog.cancel();
        }
    }

    final DeleteAddrClickListener parent;
}
