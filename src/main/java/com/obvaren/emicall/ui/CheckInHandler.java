/*
 * Turns check-in query outcomes, sent as message codes, into list updates on the
 * CheckInQueryActivity it holds, running on the looper it was created on. Codes 200, 201 and 203
 * dismiss the progress dialog and rebind the adapter to the activity's items list. Codes 201 and
 * 203 also schedule a scroll to the top and show a toast. Code 202 carries a timestamp and a
 * downloaded photo path, and patches the matching record in place.
 */
package com.obvaren.emicall.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.DayAndTime;
import com.obvaren.emicall.utils.Logger;

final class CheckInHandler extends Handler {
    final CheckInQueryActivity activity;

    CheckInHandler(CheckInQueryActivity checkInQueryActivity) {
        activity = checkInQueryActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            default:
                break;

            // Success path: the list is made visible before the adapter gets the new items.
            case 200:
                activity.progressDialog.dismiss();
                activity.listView.setVisibility(View.VISIBLE);
                activity.adapter.setListData(activity.items);
                activity.adapter.notifyDataSetChanged();
                Logger.info("CheckInQueryActivity", "handleMessage(): CHECK_IN_QUERY_RESULT.");
                break;

            case 201:
                Logger.info("CheckInQueryActivity", "handleMessage(): QUERY_RESULT_FAIL.");
                activity.progressDialog.dismiss();
                activity.adapter.setListData(activity.items);
                // postDelayed never runs inline, so the scroll to row 0 happens at least 100 ms
                // later, after this message and its notifyDataSetChanged have finished.
                activity.listView.postDelayed(new ScrollToTopOnFail(this), 100L);
                activity.adapter.notifyDataSetChanged();
                Toast.makeText(activity, activity.getString(R.string.check_in_query_null), Toast.LENGTH_SHORT).show();
                break;

            case 203:
                Logger.info("CheckInQueryActivity", "handleMessage(): QUERY_RESULT_USER_NULL.");
                activity.progressDialog.dismiss();
                activity.adapter.setListData(activity.items);
                // Same steps as code 201, but with its own scroll runnable and toast text.
                activity.listView.postDelayed(new ScrollToTopOnUserNull(this), 100L);
                activity.adapter.notifyDataSetChanged();
                Toast.makeText(activity, activity.getString(R.string.check_in_query_user_null), Toast.LENGTH_SHORT).show();
                break;

            case 202:
                activity.listView.setVisibility(View.VISIBLE);
                // obj is the two-element array built by CheckInReceiver: index 0 is the timestamp
                // and index 1 is the local photo path.
                String s_g_timestamp_path[] = (String[]) (String[]) message.obj;
                String s_timestamp = s_g_timestamp_path[0];
                String s_path = s_g_timestamp_path[1];
                DayAndTime record = (DayAndTime) activity.adapter.findByTimestamp(s_timestamp);
                // A timestamp with no matching record, or a null path, changes nothing; only the
                // timestamp is logged.
                if (record != null && s_path != null) {
                    record.setPhotoLocalUrl(s_path);
                    activity.adapter.notifyDataSetChanged();
                    Logger.info("CheckInQueryActivity", "handleMessage()：, CHECK_QUERY_DOWNLOAD_NAMTSO..., item != null && path != null");
                }
                Logger.info("CheckInQueryActivity", "handleMessage()：, CHECK_QUERY_DOWNLOAD_NAMTSO..., timestamps:" + s_timestamp);
                break;
        }
        // The base handler is called for every code, including unhandled ones.
        super.handleMessage(message);
    }
}
