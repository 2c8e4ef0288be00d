/*
 * A long press on the record control passes the activity's mStartRecording flag to onRecord and
 * sets isToReflash.
 */
package com.obvaren.emicall.ui.messages;

import android.view.View;

final class RecordLongClickListener
    implements View.OnLongClickListener
{

    final MessageActivity activity;

    RecordLongClickListener(MessageActivity activity1)
    {
        activity = activity1;
    }

    public final boolean onLongClick(View view)
    {
        activity.onRecord(activity.mStartRecording);
        activity.isToReflash = true;
        // Returning false leaves the long press unconsumed.
        return false;
    }
}
