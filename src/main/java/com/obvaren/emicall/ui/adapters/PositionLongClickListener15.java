/*
 * Long-pressing sends a "position" broadcast. Because false is returned, the press is not marked
 * as handled.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Intent;
import android.view.View;

final class PositionLongClickListener15
        implements View.OnLongClickListener {
    final MessageAdapter adapter;

    PositionLongClickListener15(MessageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final boolean onLongClick(View view) {
        this.adapter.context.sendBroadcast(new Intent("position"));
        return false;
    }
}
