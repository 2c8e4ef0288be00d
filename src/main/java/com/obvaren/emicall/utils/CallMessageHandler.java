/*
 * Turns the five numeric message codes sent by CallUtils and CallThread into UI work on the
 * handler's thread. Code 1 creates and shows the shared waiting dialog and code 2 dismisses it.
 * Codes 3 to 5 dismiss the dialog if it is showing and then show a short toast. All state lives in
 * CallUtils' static fields, so appContext must be set before any message arrives.
 */
package com.obvaren.emicall.utils;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obvaren.emicall.R;

final class CallMessageHandler extends Handler {

    /**
     * Overriding dispatchMessage rather than handleMessage sends every message straight into this
     * switch by its what code; codes outside 1 to 5 are ignored.
     */
    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                // A fresh dialog replaces the static reference each time, so only the most
                // recently created one can be dismissed through it.
                CallUtils.progressDialog = new ProgressDialog(CallUtils.appContext);
                CallUtils.progressDialog.setMessage(CallUtils.appContext.getResources().getString(R.string.callback_tips_waiting));
                CallUtils.progressDialog.setCancelable(true);
                CallUtils.progressDialog.show();
            }
                break;

            case 2: {
                CallUtils.progressDialog.dismiss();
            }
                break;

            case 3: {
                if (null != CallUtils.progressDialog  && CallUtils.progressDialog.isShowing()) {
                    CallUtils.progressDialog.dismiss();
                }
                Toast.makeText(CallUtils.appContext,
                    CallUtils.appContext.getResources().getString(R.string.callback_tips), Toast.LENGTH_SHORT).show();
            }
                break;

            case 4: {
                if (null != CallUtils.progressDialog && CallUtils.progressDialog.isShowing()) {
                    CallUtils.progressDialog.dismiss();
                }
                Toast.makeText(CallUtils.appContext,
                    CallUtils.appContext.getResources().getString(R.string.callback_tips_no_pbx), Toast.LENGTH_SHORT)
                    .show();
            }
            break;

            case 5: {
                if (null != CallUtils.progressDialog && CallUtils.progressDialog.isShowing()) {
                    CallUtils.progressDialog.dismiss();
                }
                Toast.makeText(CallUtils.appContext,
                    CallUtils.appContext.getResources().getString(R.string.callback_tips_no_moblie), Toast.LENGTH_SHORT).show();
            }
                break;
        }
    }
}
