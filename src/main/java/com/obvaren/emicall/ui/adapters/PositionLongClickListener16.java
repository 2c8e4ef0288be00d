/*
 * On a long press, broadcasts a bare "position" action through the adapter's context. It returns
 * false, so the press is not consumed and the view's own long-click handling still runs.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Intent;
import android.view.View;

final class PositionLongClickListener16 implements View.OnLongClickListener {
    final MessageAdapter adapter;

    PositionLongClickListener16(MessageAdapter messageAdapter) {
        this.adapter = messageAdapter;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        this.adapter.context.sendBroadcast(new Intent("position"));
        return false;
    }
}
