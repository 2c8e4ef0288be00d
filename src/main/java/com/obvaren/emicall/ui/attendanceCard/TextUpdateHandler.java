/*
 * Handler that sets membersText from message 0, letting ResolveContactNamesThread update the
 * member label on the handler's thread. Other message codes only reach the base call.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.os.Handler;
import android.os.Message;

final class TextUpdateHandler
        extends Handler {
    final NewAttendanceRuleActivity activity;

    TextUpdateHandler(NewAttendanceRuleActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                activity.membersText.setText((String) msg.obj);
                break;
        }
        super.handleMessage(msg);
    }
}
