/*
 * Routes numbered messages to the ChooseContactsActivity it holds, showing and dismissing that
 * activity's progress dialogs and refreshing its selection state. Message 1 creates and shows a
 * non-cancelable loading dialog stored in the activity's pd field. Message 2 dismisses that dialog
 * only when both initGC and initCC are set, so 1 must be handled before 2.
 */
package com.obvaren.emicall.ui;

import android.os.Handler;
import android.os.Message;

import com.obvaren.emicall.R;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.widgets.LoadingDialog;

final class ChooseContactsHandler extends Handler {

    final ChooseContactsActivity activity;

    ChooseContactsHandler(ChooseContactsActivity chooseContactsActivity) {
        super();
        activity = chooseContactsActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Any earlier dialog held in pd is replaced here without being dismissed.
                activity.pd = new LoadingDialog(activity, activity.getResources().getString(R.string.loading_contacts));
                activity.pd.setCancelable(false);
                activity.pd.show();
                break;
            default:
                break;

            case 2:
                // If either flag is still false, the dialog stays up and a later message 2 is
                // needed to close it.
                if (activity.initGC && activity.initCC && activity.pd != null && activity.pd.isShowing())
                    activity.pd.dismiss();
                break;
            case 55:
                Logger.info("ChooseContactsActivity", "DEAL_RECEPTION_FINISHED");
                if (activity.mQueryProgress != null && activity.mQueryProgress.isShowing()) {
                    activity.mQueryProgress.dismiss();
                }
                // Snapshots the current checked count into preAttendSize before refreshTxtOK runs.
                activity.preAttendSize = activity.checkedList.size();
                activity.refreshTxtOK();
                // When the selection list is null or empty, the adapter keeps its previous
                // contents.
                if (activity.selectContactList != null && activity.selectContactList.size() > 0) {
                    activity.selectContactAdapter.setContacts(activity.selectContactList);
                    activity.selectContactAdapter.notifyDataSetChanged();
                }
                break;
            case 56:
                Logger.info("ChooseContactsActivity", "QUIT_ROOM_FINISHED");
                if (activity.mQuitRoomProgress != null && activity.mQuitRoomProgress.isShowing()) {
                    activity.mQuitRoomProgress.dismiss();
                }
                // The quit progress dialog is dismissed first, then the activity is closed.
                activity.finish();
                break;
        }
    }
}
