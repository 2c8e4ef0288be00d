/*
 * Loads the signed-in user's check-in records between two dates and hands them to the query
 * screen. It finds the user's uid in the contact cache and replaces the activity's records list
 * with the server result. It then either sets lastIndex and calls readQueryResult, or clears the
 * displayed items and sends message 201 to the activity's handler. The records, lastIndex and
 * displayItems fields belong to OutsideCheckInQueryActivity and are changed here directly.
 */
package com.obvaren.emicall.ui.outsideCheckIn;

import android.os.Message;

import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.cache.contact.ContactCache;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.utils.Logger;

// background get data from server
final class QueryRecordTask implements Runnable {
    /**
     * The dates are passed to the server as given; no parsing or range check is done here.
     */
    final String startDate;
    final String endDate;
    final OutsideCheckInQueryActivity outerActivity;

    QueryRecordTask(OutsideCheckInQueryActivity activity,
                    String startDate, String endDate) {
        this.outerActivity = activity;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public final void run() {
        Logger.info("OutsideCheckInQueryActivity", "queryRecord2(), Thread is runing... ");
        String mStartTime = startDate;
        String mEndTime = endDate;
        String mUID = null;
        // If the account has no cached contact, mUID stays null and the request still goes out
        // with a null uid.
        ContactItem contact = ContactCache.getInstance().getContactByNumber(
                outerActivity.account);
        if (contact != null) {
            mUID = contact.n_uid + "";
        }

        Logger.info("OutsideCheckInQueryActivity", "userName:" + outerActivity.account + ",Uid:" + mUID);

        // The old list is emptied and dropped before the request, so nothing from the previous
        // query remains while the new one runs.
        if (outerActivity.records != null) {
            outerActivity.records.clear();
            outerActivity.records = null;
        }

        // 联网获取拜访记录
        WebService.getInstance(outerActivity.app);
        outerActivity.records = WebService.getInstance().getCheckinRecord(mUID,
                mStartTime, mEndTime);

        // Both a null result and an empty list take the else branch.
        if (outerActivity.records != null && outerActivity.records.size() != 0) {

            Logger.info("OutsideCheckInQueryActivity", (new StringBuilder())
                    .append("queryRecord2(), mRecord.size():")
                    .append(outerActivity.records.size())
                    .append(", mRecord.s_status:")
                    .append(outerActivity.records.get(0).getS_status())
                    .append(", mRecord.UID:")
                    .append(outerActivity.records.get(0).getUID())
                    .append(", mRecord.s_time:")
                    .append(outerActivity.records.get(0).getS_time())
                    .append(", mRecord.s_location:")
                    .append(outerActivity.records.get(0).getS_location())
                    .append(", mRecord.longtitude:")
                    .append(outerActivity.records.get(0).getLongtitude())
                    .append(", mRecord.info:")
                    .append(outerActivity.records.get(0).getInfo())
                    .append(", mRecord.cid:")
                    .append(outerActivity.records.get(0).getCid())
                    .append(", mRecord.photo_link:")
                    .append(outerActivity.records.get(0).getPhoto_link())
                    .toString());

            // lastIndex points at the final record, e.g. 3 records give 2.
            outerActivity.lastIndex = outerActivity.records.size() - 1;
            OutsideCheckInQueryActivity.readQueryResult(outerActivity, outerActivity.account);
        } else {
            // Message 201 is sent only after displayItems has been cleared.
            outerActivity.records = null;
            Logger.info("OutsideCheckInQueryActivity", "queryRecord2(), mQueryRecord == null");
            outerActivity.displayItems.clear();
            Message message = new Message();
            message.what = 201;
            outerActivity.handler.sendMessage(message);
        }
    }
}
