/*
 * Drives the customer update progress on the UI thread. Message 4 opens a non-cancelable loading
 * dialog. Message 5 closes it and reports the result, so 4 must arrive before 5 or loadingDialog4
 * is not set.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.widgets.LoadingDialog;

final class EditCustomerHandler extends Handler {
    final EditCustomerInfoDetailsActivity activity;

    EditCustomerHandler(EditCustomerInfoDetailsActivity editCustomerInfoDetailsActivity) {
        super();
        activity = editCustomerInfoDetailsActivity;
    }

    @Override
    public final void dispatchMessage(Message message) {
        Intent intent;
        switch (message.what) {
            case 4:
                Logger.info("EditCustomerInfoDetailsActivity", "START_UPDATE_MESSAGE");
                activity.loadingDialog4 = new LoadingDialog(activity, activity.getResources().getString(R.string.edit_customer));
                activity.loadingDialog4.setCancelable(false);
                activity.loadingDialog4.show();
                return;

            case 5:
                activity.loadingDialog4.dismiss();
                // A nonzero arg1 means the update failed; the screen stays open so the user can
                // retry.
                if (message.arg1 != 0) {
                    Toast.makeText(activity, R.string.edit_customer_fail, Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(activity, R.string.edit_customer_success, Toast.LENGTH_SHORT).show();
                // On success the edited name and the customer id go back to the caller, and the
                // screen closes.
                intent = new Intent();
                intent.putExtra("cm_name", activity.customerNameEdit.getText().toString());
                intent.putExtra("cid", activity.customerId);
                // Result code 0 is the value of Activity.RESULT_CANCELED, so the caller reads the
                // extras rather than relying on the code.
                activity.setResult(0, intent);
                activity.finish();
                return;

            default:
                return;
        }
    }
}
