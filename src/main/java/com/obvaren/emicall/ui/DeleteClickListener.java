/*
 * Handles the delete action on the modify screen: it calls onBackPressed, then opens the manager
 * screen with the current address id in the "remove" extra. The deletion itself is not done here.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.view.View;

import com.obvaren.emicall.utils.Logger;

final class DeleteClickListener implements View.OnClickListener {
    final CheckInModifyActivity activity;

    DeleteClickListener(final CheckInModifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.onBackPressed();
        final Intent intent = new Intent(this.activity,
                CheckInManagerActivity.class);
        // addrId is read after onBackPressed, so it must still hold the id at that point.
        intent.putExtra("remove", this.activity.addrId);
        Logger.info("CheckInModifyActivity", "onClick(), case: delete, remove:" + this.activity.addrId);
        activity.startActivity(intent);
    }
}
