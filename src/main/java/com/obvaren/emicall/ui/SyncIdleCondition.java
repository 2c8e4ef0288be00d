/*
 * Lets MessageCache hold the CLEAR_ACCOUNT message until no sync data is loading. The condition
 * reports true exactly when SyncServiceHelper stops loading.
 */
package com.obvaren.emicall.ui;

import android.content.Context;

import com.obvaren.emicall.service.SyncServiceHelper;
import com.obvaren.emicall.utils.MessageCache;

final class SyncIdleCondition implements MessageCache.Condition {

    SyncIdleCondition(HomeActionReceiver homeactionreceiver) {
        this.receiver = homeactionreceiver;
    }

    @Override
    public final boolean isSatisfied() {
        Context context = this.receiver.home.getApplicationContext();
        // Each call checks isDataLoading afresh rather than storing the result, so the answer
        // tracks the current sync state.
        boolean flag = !SyncServiceHelper.getInstance(context).isDataLoading();
        return flag;
    }

    final HomeActionReceiver receiver;
}
