/*
 * Confirm callback that deletes a location row once the user agrees.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.view.View;
import android.widget.LinearLayout;

import com.obvaren.emicall.widgets.ConfirmAlertDialog;

final class DeleteLocationConfirmListener
        implements ConfirmAlertDialog.ConfirmCallback {
    final DeleteLocationClickListener parentListener;
    final View view;
    final ConfirmAlertDialog dialog;

    DeleteLocationConfirmListener(DeleteLocationClickListener listener, View view, ConfirmAlertDialog dialog) {
        parentListener = listener;
        this.view = view;
        this.dialog = dialog;
    }


    /**
     * The button is fetched from placeViews by its hash code. Its grandparent LinearLayout is the
     * row, which is removed from its own parent, and that row's hash code is the key dropped from
     * locations, keeping the view and data in step.
     */
    @Override
    public final void onConfirm() {
        ((LinearLayout) ((View) (parentListener.activity).placeViews.get(view.hashCode()))
                .getParent().getParent().getParent())
                .removeView((LinearLayout) ((View) (parentListener.activity).placeViews.get(view.hashCode()))
                        .getParent().getParent());
        (parentListener.activity).locations
                .remove(((View) (parentListener.activity).placeViews.get(view.hashCode()))
                        .getParent().getParent().hashCode());
    }

    /**
     * Cancelling only closes the dialog, and the row and locations stay as they were.
     */
    @Override
    public final void onCancel() {
        dialog.dismiss();
    }
}
