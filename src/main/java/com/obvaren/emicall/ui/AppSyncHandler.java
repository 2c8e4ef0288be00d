/*
 * Opens the ring-settings screen that fits the loaded rings data when message 11 arrives, reading
 * the fragment's progress dialog, mBellParam and the app's call center show type. Other message
 * codes are ignored.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.utils.Logger;

final class AppSyncHandler extends Handler {
    final AppFragment fragment;

    @Override
    public final void dispatchMessage(Message message) {
        switch (message.what) {
        default:
            break;
        case 11:
            // The progress dialog is closed first so it goes away on both the error path and the
            // success path.
            if(fragment.mQueryProgress != null && fragment.mQueryProgress.isShowing())
                fragment.mQueryProgress.dismiss();
            if(fragment.mBellParam == null) {
                Toast.makeText(fragment.app, R.string.get_rings_info_error, Toast.LENGTH_SHORT).show();
                break;
            }
            Logger.info("AppFragment", (new StringBuilder("app getcallcenter type ")).append(fragment.app.getCallcenterShowType()).toString());
            // Type 2 always opens EnterpriseRingsActivity, type 3 chooses by ccType below, and any
            // other type opens nothing.
            if(fragment.app.getCallcenterShowType() == 2) {
                Intent intent = new Intent(fragment.getActivity(), EnterpriseRingsActivity.class);
                // Every target activity receives the rings data under the rings_info key.
                intent.putExtra("rings_info", fragment.mBellParam);
                fragment.startActivity(intent);
            } else
            if(fragment.app.getCallcenterShowType() == 3 && fragment.mBellParam != null)
                if(fragment.mBellParam.ccType.equals("1")) {
                    if(fragment.mBellParam.isAutoSwitchMode) {
                        Logger.info("AppFragment", "mBellParam.isAutoSwitchMode");
                        Intent intent1 = new Intent(fragment.getActivity(), EnterpriseRingsActivity.class);
                        intent1.putExtra("rings_info", fragment.mBellParam);
                        // The CustomerServiceHotline extra carries RingsTypeActivity's state
                        // value, which tells the auto switch case apart from the default one.
                        intent1.putExtra("CustomerServiceHotline", RingsTypeActivity.setEnringState);
                        fragment.startActivity(intent1);
                    } else {
                        Intent intent2 = new Intent(fragment.getActivity(), IVRRingsActivity.class);
                        intent2.putExtra("rings_info", fragment.mBellParam);
                        fragment.startActivity(intent2);
                    }
                } else {
                    Intent intent3 = new Intent(fragment.getActivity(), EnterpriseRingsActivity.class);
                    intent3.putExtra("rings_info", fragment.mBellParam);
                    intent3.putExtra("CustomerServiceHotline", RingsTypeActivity.defaultEnringState);
                    fragment.startActivity(intent3);
                }
            break;
        }
    }

    AppSyncHandler(AppFragment appfragment) {
        super();
        fragment = appfragment;
    }
}
