/*
 * Looks up the signed-in user's contact by account number, fetches nearby check-in records for the
 * given coordinates, and takes the check-in mode from the first record. The mode is posted to the
 * activity handler as message 0, and the full record list is then passed to queryRecord on this
 * thread. The mode falls back to "1" when no usable first record or status exists.
 */
package com.obvaren.emicall.ui;

import android.os.Message;

import com.obvaren.emicall.cache.CacheRegistry;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.account.WebService;

final class RecordTypeQueryThread extends Thread {
    final CheckInActivity activity;
    final double latitude;
    final double longitude;

    RecordTypeQueryThread(final CheckInActivity activity, final String name,
            final double latitude, final double longitude) {
        super(name);
        this.activity = activity;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public final void run() {
        Logger.info("CheckInActivity",
                "queryRecordType(), check in query record type thread is runing... ");
        // The uid of the cached contact identifies the user to the server; the log line below
        // reads it, so the contact must be in the cache.
        final ContactItem mContact = CacheRegistry.ContactCache.getInstance().getContactByNumber(
                activity.account);
        Logger.info("CheckInActivity", "queryRecordType(), userName:"
                + activity.account + " ,Uid:" + mContact.n_uid);
        activity.queryRecords = WebService
                .getInstance(activity.getApplicationContext()).getNearbyCheckInRecords(
                        String.valueOf(mContact.n_uid), "", "", this.latitude,
                        this.longitude);
        // Only the first record counts; a null or empty list falls back to the default mode.
        if ((activity.queryRecords == null)
                || (activity.queryRecords.size() == 0)
                || (activity.queryRecords.get(0) == null)) {
            activity.checkInMode = "1";
            Logger.info("CheckInActivity", "queryRecordType(), userName:"
                    + activity.account + " ,Uid:" + mContact.n_uid
                    + ", 查询签到失败, 设置缺省类型:" + 1);
        } else {
            // The first record supplies both the mode and the stored distance.
            activity.checkInMode = activity.queryRecords.get(0).getS_status();
            activity.distance = activity.queryRecords.get(0).getDistance();
            Logger.info("CheckInActivity", "queryRecordType(), userName:"
                    + activity.account + ", Uid:" + mContact.n_uid
                    + ", typeList size:" + activity.queryRecords.size()
                    + ", 查询签到成功，设置类型:" + activity.checkInMode
                    + ",ckType:" + activity.queryRecords.get(0).getInfo()
                    + ",distance:"
                    + activity.queryRecords.get(0).getDistance());
            // A record with a null status still falls back to "1", but its distance has already
            // been stored.
            if (activity.checkInMode == null) {
                activity.checkInMode = "1";
                Logger.info("CheckInActivity", "queryRecordType(), userName:"
                        + activity.account + " ,Uid:" + mContact.n_uid
                        + ", typeList size:" + activity.queryRecords.size()
                        + ", mCheckInType == null, mCheckInType:设置缺省类型:" + 1);
            }
        }
        // The message is sent before queryRecord runs, so the handler may receive the mode while
        // queryRecord is still working.
        final Message msg = new Message();
        msg.what = 0;
        msg.obj = activity.checkInMode;
        activity.handler.sendMessage(msg);
        activity.queryRecord(activity.queryRecords);
    }
}
