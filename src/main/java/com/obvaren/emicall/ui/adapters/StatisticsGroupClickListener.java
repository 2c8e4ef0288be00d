/*
 * On click, reads the StatisticsGroup at the stored position from the adapter's items and passes
 * its agid, timestamp and agName to the adapter's callback through onRangeSet.
 */
package com.obvaren.emicall.ui.adapters;

import android.view.View;

import com.obvaren.emicall.models.StatisticsGroup;

/**
 * 统计
 */
final class StatisticsGroupClickListener implements View.OnClickListener {
    final StatisticsAdapter holder;
    final int position;

    StatisticsGroupClickListener(StatisticsAdapter holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // position is fixed when the listener is created, so the items list must still hold that
        // group when the click arrives.
        long ariatorGroupId = ((StatisticsGroup) this.holder.items.get(position)).agid;
        long ariatorTime = ((StatisticsGroup) this.holder.items.get(position)).timestamp;
        String ariatorGroupName = ((StatisticsGroup) this.holder.items.get(position)).agName;
        this.holder.callback.onRangeSet(ariatorGroupId, ariatorTime, ariatorGroupName);
    }
}
