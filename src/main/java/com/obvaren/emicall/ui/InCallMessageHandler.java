/*
 * Handles the in-call screen's messages: what 0 shows the formatted elapsed time and what 1
 * finishes the call. Other codes are ignored.
 */
package com.obvaren.emicall.ui;

import android.os.Handler;
import android.os.Message;

final class InCallMessageHandler extends Handler {

    final InCallActivity activity;

    InCallMessageHandler(InCallActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // With exactly three session contacts the time goes to timeText, otherwise to
                // callingText; a null format result leaves both unchanged.
                String duration = InCallActivity.formatDuration(activity.elapsedSeconds);
                if (duration != null) {
                    if (activity.sessionContacts.size() == 3) {
                        activity.timeText.setText(duration);
                    } else {
                        activity.callingText.setText(duration);
                    }
                }
                break;
            case 1:
                InCallActivity.finishCall(activity);
                break;
        }
    }
}
