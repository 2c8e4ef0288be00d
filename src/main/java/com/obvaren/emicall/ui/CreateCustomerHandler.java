/*
 * Runs the UI side of deleting and creating a customer, keyed by the message's what value: 2 and 4
 * open a LoadingDialog, while 3 and 5 close it and act on arg1. Codes 3 and 5 dismiss
 * loadingDialog2 without a null check, so each must follow a 2 or 4 that set it.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.widgets.LoadingDialog;

final class CreateCustomerHandler extends Handler {
    final CreateNewCustomerActivity activity;

    CreateCustomerHandler(CreateNewCustomerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void dispatchMessage(Message dispatch) {
        int i = dispatch.what;
        switch (i) {

        case 2:
            activity.loadingDialog2 = new LoadingDialog(activity, activity.getResources().getString(com.obvaren.emicall.R.string.delete_user_wait));
            // The user can cancel the delete wait dialog; the create dialog below cannot be
            // cancelled.
            activity.loadingDialog2.setCancelable(true);
            activity.loadingDialog2.show();
            break;

        case 3:
            activity.loadingDialog2.dismiss();
            // An arg1 of 0 means the delete succeeded: result code 0 with the delete_customer_info
            // extra is set before finishing. Any other value keeps the screen open and shows a
            // failure toast.
            if (dispatch.arg1 == 0) {
            	Intent intent = new Intent();
            	intent.putExtra("delete_customer_info", "delete_customer_info");
            	activity.setResult(0, intent);
                activity.finish();
                
            } else {
                Toast.makeText(activity,
                        com.obvaren.emicall.R.string.delete_customer_fail,
                        Toast.LENGTH_LONG).show();
            }
            break;

        case 4:
            Logger.info("CreateNewCustomerActivity", "START_UPDATE_MESSAGE");
            activity.loadingDialog2 = new LoadingDialog(activity, activity.getResources().getString(com.obvaren.emicall.R.string.create_customer));
            activity.loadingDialog2.setCancelable(false);
            activity.loadingDialog2.show();
            break;

        case 5:

            activity.loadingDialog2.dismiss();
            switch (dispatch.arg1) {
            case 0:
                Toast.makeText(activity, com.obvaren.emicall.R.string.create_customer_success, Toast.LENGTH_SHORT).show();
                // When the screen was opened from the call log, the flag is cleared,
                // CustomerCircleActivity is started and finish_itself is broadcast before the
                // usual created-customer broadcast.
                if (activity.fromCallLog) {
                    CreateNewCustomerActivity.clearFromCallLog(activity);
                	Intent intentReturn = new Intent(activity, CustomerCircleActivity.class);
                	activity.startActivity(intentReturn);
    				 Intent intentFinish = new Intent("finish_itself");
                     activity.sendBroadcast(intentFinish);
                }
                Intent intent = new Intent("mode_create_by_outside_check_in");
                // The broadcast carries the new customer's cid, so activity.customer must be set
                // by this point.
                intent.putExtra("cid", activity.customer.cid);
                activity.sendBroadcast(intent);
                activity.finish();
                break;

            // An arg1 of 3 reports that the number already exists; any other non-zero value shows
            // the generic failure toast.
            case 3:
                Toast.makeText(activity,
                        com.obvaren.emicall.R.string.create_customer_number_exist, Toast.LENGTH_SHORT).show();
                break;

            default:
                Toast.makeText(activity, com.obvaren.emicall.R.string.create_customer_fail, Toast.LENGTH_SHORT).show();
                break;
            }
            break;
        }
    }
}
