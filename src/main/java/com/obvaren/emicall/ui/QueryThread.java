/*
 * Runnable that fetches the check-in records of the activity's sender between beginTime and
 * endTime. It resolves the sender to a uid through ContactCache and replaces the activity's
 * records list with the WebService result. On a non-empty result it points currentIndex at the
 * last record and calls readQueryResult. Otherwise it clears items and sends code 201 to the
 * activity's handler.
 */
package com.obvaren.emicall.ui;

import android.os.Message;

import com.obvaren.emicall.cache.contact.ContactCache;
import com.obvaren.emicall.models.AttendanceRecord;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.account.WebService;

final class QueryThread implements Runnable {
    final CheckInQueryActivity activity;
    final String beginTime;
    final String endTime;

    QueryThread(CheckInQueryActivity checkInQueryActivity, String beginTime, String endTime) {
        activity = checkInQueryActivity;
        this.beginTime = beginTime;
        this.endTime = endTime;
    }

    @Override
    public final void run() {
        Logger.info("CheckInQueryActivity", "queryRecord2(), Thread is runing... ");
        String beginTy = beginTime;
        String endTy = endTime;
        // sender is looked up as a phone number; with no cached contact it is used unchanged as
        // the uid.
        ContactItem contactItem = ContactCache.getInstance().getContactByNumber(activity.sender);
        String Uid;
        if (contactItem != null) {
            Uid = String.valueOf(contactItem.n_uid);
        } else {
            Uid = activity.sender;
        }
        Logger.info("CheckInQueryActivity", (new StringBuilder()).append("userName:").append(activity.sender).append(",Uid:").append(Uid).toString());
        // The old list is emptied and dropped before the query, so stale records are not kept
        // across queries.
        if (activity.records != null) {
            activity.records.clear();
            activity.records = null;
        }
        CheckInQueryActivity queryActivity = activity;
        WebService.getInstance(activity.getApplicationContext());
        queryActivity.records = WebService.getInstance().getCheckinRecord(Uid, beginTy, endTy);
        if (activity.records != null && !activity.records.isEmpty()) {
            // Logs only the first record; an empty list is handled as no result below.
            Logger.info("CheckInQueryActivity", (new StringBuilder()).append("queryRecord2(), mRecord.size():").append(activity.records.size()).append(", mRecord.s_status:").append(((AttendanceRecord) activity.records.get(0)).getS_status()).append(", mRecord.UID:").append(((AttendanceRecord) activity.records.get(0)).getUID()).append(", mRecord.s_time:").append(((AttendanceRecord) activity.records.get(0)).getS_time()).append(", mRecord.s_location:").append(((AttendanceRecord) activity.records.get(0)).getS_location()).append(", mRecord.longtitude:").append(((AttendanceRecord) activity.records.get(0)).getLongtitude()).append(", mRecord.info:").append(((AttendanceRecord) activity.records.get(0)).getInfo()).append(", mRecord.photo_link:").append(((AttendanceRecord) activity.records.get(0)).getPhoto_link()).toString());
            // With 5 records, currentIndex becomes 4, the last index.
            activity.currentIndex = activity.records.size() - 1;
            CheckInQueryActivity.readQueryResult(activity, activity.sender);
        } else {
            // An empty list is also replaced by null, so null is the only no-result state after
            // this method.
            activity.records = null;
            Logger.info("CheckInQueryActivity", "queryRecord2(), mQueryRecord == null");
            // items is emptied before 201 is sent, so the handler rebinds the adapter to an empty
            // list.
            activity.items.clear();
            Message msg = new Message();
            msg.what = 201;
            activity.handler.sendMessage(msg);
        }
    }
}
