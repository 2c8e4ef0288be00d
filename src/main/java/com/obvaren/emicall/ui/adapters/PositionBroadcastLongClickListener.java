/*
 * On long press, broadcasts a "position" Intent with no extras and returns false, so the event
 * continues to the view's normal long-click behaviour.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;

final class PositionBroadcastLongClickListener implements View.OnLongClickListener {
    final MessageAdapter adapter;

    PositionBroadcastLongClickListener(MessageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final boolean onLongClick(View view) {
        Context context = this.adapter.context;
        context.sendBroadcast(new Intent("position"));
        return false;
    }
}
