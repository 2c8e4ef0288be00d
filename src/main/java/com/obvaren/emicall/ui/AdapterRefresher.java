/*
 * Runnable that updates the OK text first and then tells the selected-contacts adapter that its
 * data changed, so both show the current selection.
 */
package com.obvaren.emicall.ui;

final class AdapterRefresher implements Runnable {
    final ChooseContactsActivity activity;

    AdapterRefresher(ChooseContactsActivity chooseContactsActivity) {
        activity = chooseContactsActivity;
    }

    @Override
    public final void run() {
        activity.refreshTxtOK();
        activity.selectContactAdapter.notifyDataSetChanged();
    }
}
