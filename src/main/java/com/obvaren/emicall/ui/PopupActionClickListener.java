/*
 * Handles the OK button of the hint popup that HomeActionReceiver shows. It closes the popup, then
 * places a call with the number and call action carried in the original broadcast.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.obvaren.emicall.utils.CallUtils;

final class PopupActionClickListener implements android.view.View.OnClickListener {

    PopupActionClickListener(HomeActionReceiver homeactionreceiver, PopupWindow popupwindow,
            Intent intent1) {
        this.receiver = homeactionreceiver;
        this.window = popupwindow;
        this.intent = intent1;
    }

    @Override
    public final void onClick(View view) {
        // The popup is dismissed before the call starts, so it does not stay over the screen that
        // the call opens.
        this.window.dismiss();
        EmiSipHome emisiphome = this.receiver.home;
        String s = this.intent.getStringExtra("num");
        String s1 = this.intent.getStringExtra("action");
        // "num" and "action" come from the broadcast intent, and either may be null if the sender
        // left it out.
        CallUtils.callNumber(emisiphome, s, s1);
    }

    final Intent intent;
    final HomeActionReceiver receiver;
    final PopupWindow window;
}
