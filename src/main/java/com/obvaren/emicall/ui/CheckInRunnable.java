/*
 * Performs a check-in on a background thread: it sends the activity's coordinates, location text,
 * randKey, photo link and info to the server and keeps the reply in the activity's session field.
 * When a reply arrives, its randKey is stored in the check-in preferences and a history item is
 * built and posted as message 2. When there is no reply, the progress UI is closed, the check-in
 * is finished and message 17 is posted.
 */
package com.obvaren.emicall.ui;

import android.os.Message;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.DayAndTime;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.account.WebService;

final class CheckInRunnable implements Runnable {
    final CheckInActivity activity;

    CheckInRunnable(final CheckInActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Logger.info("CheckInActivity", "checkIn(), Thread is runing... ");
        activity.session = WebService.getInstance(activity.getApplicationContext())
                .checkin2(activity.longitude, activity.latitude,
                        activity.location, activity.randKey, activity.photoLink, activity.info);
        if (activity.session != null) {
            Logger.info("CheckInActivity",
                    "checkIn(), mCheckInResult.status:" + activity.session.status + ", time:"
                            + activity.session.info + ", type:" + activity.session.sStatus
                            + ", randkey:" + activity.session.randKey);
            activity.checkInPrefs.put("checkin_randkey", activity.session.randKey);
            DayAndTime nDayAndTime;
            // Without a captured image, the item's photo path is the default photo string from
            // resources; otherwise it is the image file's absolute path.
            if (activity.imageFile == null) {
                nDayAndTime = activity.createCheckinItem( activity.session.info,
                        activity.session.sStatus, activity.location, activity.longitude + "",
                        activity.latitude + "", activity.photoLink, activity.info, activity
                                .getResources()
                                .getString(R.string.check_in_photo_default));
            } else {
                nDayAndTime = activity.createCheckinItem( activity.session.info,
                        activity.session.sStatus, activity.location, activity.longitude + "",
                        activity.latitude + "", activity.photoLink, activity.info,
                        activity.imageFile.getAbsolutePath());
            }

            Logger.info("CheckInActivity", "CheckInActivity...mPhotoLink:"
                    + activity.photoLink);
            // If no item could be built, nothing is posted, so the handler gets no message for
            // this check-in.
            if (nDayAndTime != null) {
                final Message msggs = new Message();
                msggs.what = 2;
                msggs.obj = nDayAndTime;
                activity.handler.sendMessageDelayed(msggs, 100);
            }
        } else {
            activity.session = null;
            Logger.info("CheckInActivity", "checkIn(),mCheckInResult == null");
            // The dialog and the check-in state are closed here, before message 17 is queued.
            activity.progressDialog.dismiss();
            activity.cancelProgressDialog();
            activity.finishCheckIn();

            final Message msgCheckInNull = new Message();
            msgCheckInNull.what = 17;
            activity.handler.sendMessageDelayed(msgCheckInNull, 100);
        }

    }
}
