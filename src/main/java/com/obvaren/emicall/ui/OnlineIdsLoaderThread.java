/*
 * A background thread asks WebService for online user ids with an empty argument and appends each
 * one to the activity's onLineIds list.
 */
package com.obvaren.emicall.ui;

import com.obvaren.emicall.account.WebService;

final class OnlineIdsLoaderThread extends Thread {

    final ChooseContactsActivity activity;

    OnlineIdsLoaderThread(ChooseContactsActivity chooseActivity, String threadName) {
        super(threadName);
        activity = chooseActivity;
    }

    @Override
    public final void run() {
        // Collect the ids currently online into the activity's list
        String ids[] = WebService.getInstance().getOnlineUser("");
        // A null or empty result leaves onLineIds unchanged, and ids are appended in the order
        // they are returned, duplicates included.
        if (ids != null && ids.length > 0) {
            int count = ids.length;
            for (int index = 0; index < count; index++) {
                String id = ids[index];
                activity.onLineIds.add(id);
            }
        }
    }

}
