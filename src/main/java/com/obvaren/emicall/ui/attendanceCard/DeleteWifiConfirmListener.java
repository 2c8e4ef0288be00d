/*
 * Confirm callback that removes a wifi row after the user agrees.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.view.View;
import android.widget.LinearLayout;

import com.obvaren.emicall.widgets.ConfirmAlertDialog;

final class DeleteWifiConfirmListener
        implements ConfirmAlertDialog.ConfirmCallback {
    final DeleteWifiClickListener parentListener;
    final View view;
    final ConfirmAlertDialog dialog;

    DeleteWifiConfirmListener(DeleteWifiClickListener listener, View view, ConfirmAlertDialog dialog) {
        parentListener = listener;
        this.view = view;
        this.dialog = dialog;
    }


    /**
     * The button is looked up in wifiViews by its hash code. Its grandparent LinearLayout is the
     * row, which is removed from the enclosing layout, and that row's hash code is the key taken
     * out of wifiAddrs, so the view tree and data stay in step.
     */
    @Override
    public final void onConfirm() {
        ((LinearLayout) ((View) (parentListener.activity).wifiViews.get(view.hashCode()))
                .getParent().getParent().getParent())
                .removeView((LinearLayout) ((View) (parentListener.activity).wifiViews.get(view.hashCode()))
                        .getParent().getParent());
        (parentListener.activity).wifiAddrs
                .remove(((View) (parentListener.activity).wifiViews.get(view.hashCode()))
                        .getParent().getParent().hashCode());
    }

    /**
     * Cancelling closes the dialog and leaves the row and wifiAddrs untouched.
     */
    @Override
    public final void onCancel() {
        dialog.dismiss();
    }
}
