/*
 * Runnable that refreshes the OK text and then notifies the selected-contacts adapter, the same
 * steps as AdapterRefresher.
 */
package com.obvaren.emicall.ui;

final class TxtOkRefresher implements Runnable {
    final ChooseContactsActivity activity;

    TxtOkRefresher(ChooseContactsActivity chooseContactsActivity) {
        activity = chooseContactsActivity;
    }

    @Override
    public final void run() {
        activity.refreshTxtOK();
        activity.selectContactAdapter.notifyDataSetChanged();
    }
}
