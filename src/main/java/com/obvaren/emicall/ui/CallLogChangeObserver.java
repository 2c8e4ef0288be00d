/*
 * When the call log changes, cancels any pending message 3 on EmiSipHome's handler, the same
 * message that ContactChangeObserver schedules.
 */
package com.obvaren.emicall.ui;

import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;

import com.obvaren.emicall.utils.Logger;

final class CallLogChangeObserver extends ContentObserver {

    final EmiSipHome home;

    CallLogChangeObserver(EmiSipHome emiSipHome1, Handler handler)
    {
        super(handler);
        home = emiSipHome1;
    }

    @Override
    public final void onChange(boolean flag)
    {
        Logger.info("EmiSipHome", (new StringBuilder("CallLog Changed:")).append(flag).toString());
        // On one specific device model the change is only logged, and any pending message is left
        // in place.
        if (Build.MODEL != null && Build.MODEL.equals("MI 4W"))
            return;
        else
            home.handler.removeMessages(3);
    }
}
