/*
 * Confirm callback for deleting a saved location. It removes the row as for a new location and
 * also records the location's id on the activity.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.view.View;
import android.widget.LinearLayout;

import com.obvaren.emicall.models.Id;
import com.obvaren.emicall.widgets.ConfirmAlertDialog;

final class DeleteSavedLocationConfirmListener
        implements ConfirmAlertDialog.ConfirmCallback {
    final DeleteSavedLocationClickListener parentListener;
    final View view;
    final ConfirmAlertDialog dialog;

    DeleteSavedLocationConfirmListener(DeleteSavedLocationClickListener listener, View view, ConfirmAlertDialog dialog) {
        parentListener = listener;
        this.view = view;
        this.dialog = dialog;
    }


    /**
     * The row is the button's grandparent, found through placeViews by hash code. It is removed
     * from its parent, and its hash code is the key dropped from locations.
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
        // A saved location has its own id, which is wrapped in an Id and appended to memberIds
        // after the row is gone.
        Id finishId = new Id();
        finishId.setId(parentListener.location.getId());
        parentListener.activity.memberIds.add(finishId);
    }

    @Override
    public final void onCancel() {
        dialog.dismiss();
    }
}
