/*
 * Debounces contact changes: each change cancels the pending message 3 on EmiSipHome's handler and
 * posts it again 2000 ms later.
 */
package com.obvaren.emicall.ui;

import android.database.ContentObserver;
import android.os.Handler;

import com.obvaren.emicall.utils.Logger;

final class ContactChangeObserver extends ContentObserver {

    final EmiSipHome home;

    ContactChangeObserver(EmiSipHome emiSipHome1, Handler handler)
    {
        super(handler);
        home = emiSipHome1;
    }

    @Override
    public final void onChange(boolean flag)
    {
        Logger.info("EmiSipHome", (new StringBuilder("Contact Changed:")).append(flag).toString());
        // Removing the message first keeps only one in the queue, so changes at 0 s, 1 s and 1.5 s
        // yield a single message at 3.5 s.
        home.handler.removeMessages(3);
        home.handler.sendEmptyMessageDelayed(3, 2000L);
    }
}
