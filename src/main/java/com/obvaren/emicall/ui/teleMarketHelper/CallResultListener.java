/*
 * Handles the outcome the user picks in the result dialog after a call. It marks the current
 * customer as called, with the chosen result id and text and the session user's uid, and records
 * whether dialing should continue. It then saves the customer through WebService with the
 * activity's update callback while a progress dialog shows, and dismisses the result dialog,
 * clearing its shown flag.
 */
package com.obvaren.emicall.ui.teleMarketHelper;

import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.models.TeleMarketResultInfo;
import com.obvaren.emicall.utils.UserSession;
import com.obvaren.emicall.widgets.ResultChooseDialog;

final class CallResultListener implements ResultChooseDialog.ResultPickListener {
    final TeleMarketActivity activity;

    CallResultListener(TeleMarketActivity teleMarketActivity) {
        activity = teleMarketActivity;
    }

    @Override
    public final void onResultPicked(TeleMarketResultInfo resultInfo, boolean continueCall) {

        activity.updateTeleMarketStatus();
        activity.currentCustomer.is_called = 1;
        activity.currentCustomer.cm_result_id = resultInfo.id;
        activity.currentCustomer.cm_result = resultInfo.cm_result;
        activity.currentCustomer.uid = UserSession.getInstance().getUid();

        // Set before the save request goes out, so it is already in place when the save's callback
        // runs; RefreshCallback's failure path resets it to false.
        activity.autoDialPending = continueCall;
        activity.showProgressDialog(activity.getString(R.string.tele_market_refresh_data), true);
        WebService.saveTeleCustomer(activity.currentCustomer, activity.updateCallback);
        if (activity.resultDialog != null) {
            activity.resultDialog.dismiss();
            activity.isResultPickShowed = false;
        }
    }
}
