/*
 * Behaves like ReinviteContactClickListener: with isHost set it shows the conference-full toast,
 * otherwise it clears the account from SessionInfo's joined and rejected lists and broadcasts
 * "reinvite_contact".
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.SessionInfo;

final class ReinviteContactDuplicateClickListener implements View.OnClickListener {

    final ConferenceMemberAdapter adapter;

    final String account;

    ReinviteContactDuplicateClickListener(final ConferenceMemberAdapter adapter,
                                          final String account) {
        this.adapter = adapter;
        this.account = account;
    }

    @Override
    public final void onClick(final View v) {
        if (this.adapter.isHost) {
            Toast.makeText(this.adapter.context, R.string.conference_full, Toast.LENGTH_LONG).show();
        } else {
            final Intent intent = new Intent("reinvite_contact");
            // Both removals happen before the intent is sent, so the lists are already updated
            // when the broadcast is delivered.
            SessionInfo.getInstance().joinedList.remove(this.account);
            SessionInfo.getInstance().rejectedList.remove(this.account);
            intent.putExtra("account", this.account);
            this.adapter.context.sendBroadcast(intent);
        }
    }
}
