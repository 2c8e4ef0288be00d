/*
 * Records the long-pressed message row's view and list position on the activity for later use.
 */
package com.obvaren.emicall.ui.messages;

import android.view.View;
import android.widget.AdapterView;

final class MessageItemLongClickListener2 implements AdapterView.OnItemLongClickListener {
    final MessageActivity activity;

    MessageItemLongClickListener2(MessageActivity messageactivity)
    {
        activity = messageactivity;
    }

    public final boolean onItemLongClick(AdapterView adapterview, View view, int i, long l)
    {
        activity.posView = view;
        activity.position = i;
        // Returning true consumes the long press.
        return true;
    }
}
