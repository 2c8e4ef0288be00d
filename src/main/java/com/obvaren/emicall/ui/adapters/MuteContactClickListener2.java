/*
 * Toggles muting of a conference member by sending a broadcast through the adapter's context.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Intent;
import android.view.View;

final class MuteContactClickListener2 implements View.OnClickListener {

    final ConferenceMemberAdapter adapter;

    final ConferenceMemberAdapter.ConferenceMemberViewHolder holder;

    final String number;

    MuteContactClickListener2(final ConferenceMemberAdapter adapter,
                              final ConferenceMemberAdapter.ConferenceMemberViewHolder holder,
                              final String number) {
        this.adapter = adapter;
        this.holder = holder;
        this.number = number;
    }

    @Override
    public final void onClick(final View v) {
        // Offline members are ignored. If apply or mute is set the click asks to unmute, otherwise
        // to mute; both intents carry the member's number under "number" and reach only receivers
        // registered for that action.
        if (this.holder.online) {
            if (this.holder.apply || this.holder.mute) {
                final Intent intent = new Intent("unmute_contact");
                intent.putExtra("number", this.number);
                this.adapter.context.sendBroadcast(intent);
            } else {
                final Intent intent = new Intent("mute_contact");
                intent.putExtra("number", this.number);
                this.adapter.context.sendBroadcast(intent);
            }
        }
    }
}
