/*
 * Opens the sender's contact detail on click, except for messages whose text marks them as
 * feedback or company BBS content. Those clicks do nothing.
 */
package com.obvaren.emicall.ui.adapters;

import android.view.View;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.utils.GroupXmlUtils;

final class FeedbackContactClickListener implements View.OnClickListener {
    final MessageAdapter adapter;
    final String text;
    final ContactItem contact;

    FeedbackContactClickListener(MessageAdapter adapter, String text, ContactItem contact) {
        this.adapter = adapter;
        this.text = text;
        this.contact = contact;
    }

    @Override
    public final void onClick(View view) {
        // contains matches anywhere in the text, so a text such as "user feedback" is skipped as
        // well.
        if (this.text.contains("feedback")) {
            return;
        }
        if (this.text.contains(GroupXmlUtils.COMPANY_BBS_TYPE)) {
            return;
        }
        // The contact is checked only after both text filters pass.
        if (this.contact == null)
            Toast.makeText(this.adapter.context, R.string.contact_not_exist, Toast.LENGTH_SHORT).show();
        else
            this.adapter.startDetailActivity(this.adapter.context, this.contact);
    }
}
