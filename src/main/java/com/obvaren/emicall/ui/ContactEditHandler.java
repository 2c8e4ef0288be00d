/*
 * Shows and closes the sync wait dialog for ContactEditActivity. Message 8 opens a LoadingDialog,
 * and message 9 dismisses it and reports the result held in arg1. Result 0 returns the edited
 * contact to the caller, broadcasts "contact_updated" and finishes. Results 6 and any other code
 * show a toast and keep the editor open.
 */
package com.obvaren.emicall.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obvaren.emicall.R;
import com.obvaren.emicall.widgets.LoadingDialog;

final class ContactEditHandler extends Handler {
    final ContactEditActivity activity;

    ContactEditHandler(ContactEditActivity activity) {
        this.activity = activity;
    }

    public final void dispatchMessage(Message msg) {
        switch (msg.what) {
            default:
                break;

            case 8:
                activity.progressDialog = new LoadingDialog(activity, activity.getResources().getString(R.string.edit_sync_please_wait));
                // The dialog is not cancelable, so the user cannot dismiss the wait before message
                // 9 arrives. Message 9 must come after 8 because it dismisses progressDialog.
                activity.progressDialog.setCancelable(false);
                activity.progressDialog.show();
                break;

            case 9:
                activity.progressDialog.dismiss();
                switch (msg.arg1) {
                    default:
                        android.widget.Toast.makeText(activity, R.string.edit_user_fail, android.widget.Toast.LENGTH_SHORT).show();
                        break;

                    // Code 6 has its own toast. Any code not listed falls to the default failure
                    // toast.
                    case 6:
                        android.widget.Toast.makeText(activity, R.string.contact_mobie_exist, android.widget.Toast.LENGTH_SHORT).show();
                        break;

                    case 0:
                        Intent data = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("ContactItem", activity.contactItem);
                        data.putExtras(bundle);
                        // The edited contact is returned to the caller under "ContactItem".
                        activity.setResult(Activity.RESULT_OK, data);
                        Intent intent2 = new Intent("contact_updated");
                        activity.sendBroadcast(intent2);
                        activity.finish();
                        break;
                }
                break;
        }
    }

}
