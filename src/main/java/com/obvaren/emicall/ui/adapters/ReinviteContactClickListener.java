/*
 * Reinvites a conference member by broadcasting "reinvite_contact" with the member's account, or
 * shows a conference-full toast instead when the adapter's isHost flag is set.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.SessionInfo;

final class ReinviteContactClickListener implements View.OnClickListener {

    final ConferenceMemberAdapter adapter;

    final String account;

    ReinviteContactClickListener(final ConferenceMemberAdapter adapter,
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
            // The account is taken out of both the joined and rejected lists before the broadcast,
            // so neither list still holds it when the intent goes out.
            SessionInfo.getInstance().joinedList.remove(this.account);
            SessionInfo.getInstance().rejectedList.remove(this.account);
            intent.putExtra("account", this.account);
            this.adapter.context.sendBroadcast(intent);
        }
    }
}
