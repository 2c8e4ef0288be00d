package com.obvaren.emicall.ui.teleMarketHelper;

import com.obvaren.emicall.models.Callback;

/**
 * Whatever the server answers, reloads the customer list from local data and closes the progress
 * dialog.
 */
final class RefreshCallback implements Callback {
    final TeleMarketActivity activity;

    RefreshCallback(TeleMarketActivity teleMarketActivity) {
        activity = teleMarketActivity;
    }

    @Override
    public final void onFailture(Integer code, String msg) {
        if (activity.isDestroyed) {
            return;
        } else {
            // A result that did not reach the server leaves its customer first in the list, so
            // the reload must not dial the same customer again on its own.
            activity.autoDialPending = false;
            // Uses the same loader id 1010100 as the other listeners, so the existing customer
            // query is restarted instead of a second one being added.
            activity.getLoaderManager().restartLoader(1010100, null, this.activity.cursorCallbacks);
            activity.dismissProgressDialog();
            return;
        }
    }

    @Override
    public final void onSuccess(Object t) {
        if (activity.isDestroyed) {
            return;
        } else {
            activity.getLoaderManager().restartLoader(1010100, null, this.activity.cursorCallbacks);
            activity.dismissProgressDialog();
            return;
        }
    }

}
