/*
 * Click handler that cancels the confirmDialog of the CheckInModifyActivity passed in at
 * construction; it holds no other state.
 */
package com.obvaren.emicall.ui;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    final CheckInModifyActivity activity;

    CancelClickListener(CheckInModifyActivity checkInModifyActivity) {
        activity = checkInModifyActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.confirmDialog.cancel();
    }
}
