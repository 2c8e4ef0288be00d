/*
 * Broadcasts a bare "position" Intent when the view is long-pressed and returns false, so the
 * press is not consumed and the view's own long-click handling still runs.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;

final class ItemPositionLongClickListener
        implements View.OnLongClickListener {
    final MessageAdapter adapter;

    ItemPositionLongClickListener(MessageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final boolean onLongClick(View view) {
        Context context = this.adapter.context;
        context.sendBroadcast(new Intent("position"));
        return false;
    }
}
