/*
 * Asks for a conference member to be removed by broadcasting "remove_contact" with the member's
 * name and account.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Intent;
import android.view.View;

final class RemoveContactClickListener implements View.OnClickListener {

    final ConferenceMemberAdapter adapter;

    final String name;

    final String account;

    RemoveContactClickListener(final ConferenceMemberAdapter adapter, final String name,
                               final String account) {
        this.adapter = adapter;
        this.name = name;
        this.account = account;
    }

    @Override
    public final void onClick(final View v) {
        // Nothing changes locally; only a receiver registered for this action acts on the removal.
        final Intent intent = new Intent("remove_contact");
        intent.putExtra("name", this.name);
        intent.putExtra("account", this.account);
        this.adapter.context.sendBroadcast(intent);
    }
}
