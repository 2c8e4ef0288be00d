/*
 * Derives the resource_id of a message row from the list's first visible position and stores it in
 * maxVisibleRid on the activity. The activity's fields are read and written directly, so this runs
 * against whatever list and adapter the activity holds at that moment.
 */
package com.obvaren.emicall.ui.messages;

import android.database.Cursor;

import com.obvaren.emicall.utils.AppLog;

final class MaxVisibleRidUpdater implements Runnable {
    final MessageActivity activity;

    MaxVisibleRidUpdater(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AppLog.info("MessageActivity",
                "onLoadFinished()...,firstPosition:" + activity.lv_message.getFirstVisiblePosition());
        int firstVisiblePos = activity.lv_message.getFirstVisiblePosition();
        // Positions below 2 are clamped to 2, so the offset is never negative.
        if (firstVisiblePos < 2) {
            firstVisiblePos = 2;
        }
        // The index counts back from the last adapter item. With 20 items, a first visible
        // position of 0 gives offset 0 and item 19, and a position of 5 gives offset 3 and item
        // 16.
        int offset = firstVisiblePos - 2;
        try {
            Cursor temp = (Cursor) activity.lv_message.getAdapter().getItem(
                    activity.lv_message.getAdapter().getCount() - 1 - offset);
            if (temp != null) {
                int name = temp.getColumnIndex("resource_id");
                String ridStr = temp.getString(name);
                activity.maxVisibleRid = Integer.valueOf(ridStr);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLog.info("MessageActivity", "onLoadFinished()...,maxVisibleRid:" + activity.maxVisibleRid);
    }
}
