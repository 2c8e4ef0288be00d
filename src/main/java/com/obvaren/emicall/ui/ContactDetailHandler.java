/*
 * Drives the contact detail screen's wait and result UI from messages. Messages 2 and 4 show a
 * loading dialog for delete or update, and 3 and 5 close it and act on the outcome. Because 3 and
 * 5 dismiss loadingDialog, each must follow the matching 2 or 4 that created it.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.service.EmiCallAgent;
import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.widgets.LoadingDialog;

final class ContactDetailHandler extends Handler {
    final ContactDetailActivity activity;

    ContactDetailHandler(ContactDetailActivity activity) {
        this.activity = activity;
    }

    /**
     * dispatchMessage is overridden instead of handleMessage, so a Runnable callback attached to a
     * message is not run here.
     */
    public final void dispatchMessage(Message message) {
        switch (message.what) {
            default:
                break;

            case 2:
                activity.loadingDialog = new LoadingDialog(activity, activity.getResources().getString(R.string.delete_user_wait));
                activity.loadingDialog.setCancelable(true);
                activity.loadingDialog.show();
                break;

            case 3:
                activity.loadingDialog.dismiss();
                // An arg1 of 1 means the delete succeeded. Any other value shows the failure toast
                // and leaves the screen open.
                if (message.arg1 == 1) {
                    Intent deletedIntent = new Intent("contact_deleted");
                    deletedIntent.putExtra("NUMBER", activity.contactItem.number);
                    activity.sendBroadcast(deletedIntent);
                    EmiCallAgent.getInstance();
                    // On success it broadcasts "contact_deleted" with the number, removes that
                    // number from meetings, then closes the screen.
                    EmiCallAgent.removeUserFromMeetings(activity.contactItem.number);
                    activity.finish();
                    break;
                }
                Toast.makeText(activity, R.string.delete_user_fail, Toast.LENGTH_LONG).show();
                break;

            case 4:
                activity.loadingDialog = new LoadingDialog(activity, activity.getResources().getString(R.string.update_user_wait));
                activity.loadingDialog.setCancelable(true);
                activity.loadingDialog.show();
                break;

            case 5:
                activity.loadingDialog.dismiss();
                ContactDetailActivity.refreshDetails(activity);
                // The avatar view changes only when an image loads. A null result keeps the
                // current picture.
                Bitmap bm_temp = FileUtils.loadContactImage(activity.contactItem);
                if (bm_temp != null) {
                    activity.avatarView.setImageBitmap(bm_temp);
                }
                Intent intent = new Intent("contact_updated");
                activity.sendBroadcast(intent);
                break;
        }
    }
}
