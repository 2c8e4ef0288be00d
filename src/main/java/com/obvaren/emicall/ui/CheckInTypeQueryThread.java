/*
 * Background thread that queries WebService for check-in records near a given latitude and
 * longitude, starting from the beginning of today, and stores the list on the
 * CheckInShowLocationActivity. The first record's status becomes the activity's defaultType and
 * its distance the activity's distance. A missing record or a null status leaves defaultType at
 * "1". Once these shared fields are set, it sends message 0 with defaultType to the activity's
 * handler, so the receiver sees the values already written.
 */
package com.obvaren.emicall.ui;

import android.os.Message;

import com.obvaren.emicall.models.AttendanceRecord;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.WebContactInfo;
import com.obvaren.emicall.account.WebService;

final class CheckInTypeQueryThread extends Thread {

    final CheckInShowLocationActivity activity;
    final double latitude;
    final double longitude;

    /**
     * s is the thread name handed to Thread; d and d1 are the latitude and longitude used for the
     * nearby query.
     */
    CheckInTypeQueryThread(CheckInShowLocationActivity checkinshowlocationactivity, String s, double d, double d1) {
        super(s);
        activity = checkinshowlocationactivity;
        latitude = d;
        longitude = d1;
    }

    @Override
    public final void run() {
        com.obvaren.emicall.utils.Logger.info("CheckInShowLocationActivity", "queryRecordType(), check in query record type thread is runing... ");
        CheckInShowLocationActivity checkinshowlocationactivity = activity;
        Object obj = CheckInShowLocationActivity.getTodayBeginTime();
        // The query uses the contact's n_uid when WebContactInfo knows the account; otherwise it
        // uses the raw userId.
        ContactItem contactitem = WebContactInfo.getInstance().getContactByAccount(activity.userId);
        String s = activity.userId;
        if (contactitem != null) {
            s = String.valueOf(contactitem.n_uid);
        }
        com.obvaren.emicall.utils.Logger.info("CheckInShowLocationActivity", (new StringBuilder()).append("queryRecordType(), userName:").append(activity.userId).append(" ,Uid:").append(s).toString());
        CheckInShowLocationActivity checkinshowlocationactivity1 = activity;
        WebService.getInstance(activity.getApplicationContext());
        // obj holds today's begin time from getTodayBeginTime, which is passed as the query start
        // together with the stored coordinates.
        checkinshowlocationactivity1.records = WebService.getNearbyCheckInRecords(s, ((String) (obj)), "", latitude, longitude);
        // A null or empty list, or a null first entry, falls back to type "1".
        if (activity.records == null || activity.records.isEmpty() || activity.records.get(0) == null) {
            activity.defaultType = "1";
            com.obvaren.emicall.utils.Logger.info("CheckInShowLocationActivity", (new StringBuilder()).append("queryRecordType(), userName:").append(activity.userId).append(" ,Uid:").append(s).append(", \u67e5\u8be2\u7b7e\u5230\u7c7b\u578b\u5931\u8d25, \u8bbe\u7f6e\u7f3a\u7701\u7c7b\u578b:1").toString());
        } else {
            activity.defaultType = ((AttendanceRecord)activity.records.get(0)).getS_status();
            // distance is set only on this branch; on the fallback branch it keeps its previous
            // value.
            activity.distance = ((AttendanceRecord)activity.records.get(0)).getDistance();
            com.obvaren.emicall.utils.Logger.info("CheckInShowLocationActivity", (new StringBuilder()).append("queryRecordType(), userName:").append(activity.userId).append(", Uid:").append(s).append(", typeList size:").append(activity.records.size()).append(", \u67e5\u8be2\u7b7e\u5230\u6210\u529f\uff0c\u8bbe\u7f6e\u7c7b\u578b:").append(activity.defaultType).append(",distance :").append(activity.distance).toString());
            // A record with a null status also falls back to "1", so the message below never
            // carries null.
            if (activity.defaultType == null) {
                activity.defaultType = "1";
                com.obvaren.emicall.utils.Logger.info("CheckInShowLocationActivity", (new StringBuilder()).append("queryRecordType(), userName:").append(activity.userId).append(" ,Uid:").append(s).append(", typeList size:").append(activity.records.size()).append(", mCheckInType == null, mCheckInType:\u8bbe\u7f6e\u7f3a\u7701\u7c7b\u578b:1").toString());
            }
        }
        // obj is reused to hold the outgoing message; what 0 marks the type-query result.
        obj = new Message();
        ((Message) (obj)).what = 0;
        ((Message) (obj)).obj = activity.defaultType;
        activity.handler.sendMessage(((Message) (obj)));
    }
}
