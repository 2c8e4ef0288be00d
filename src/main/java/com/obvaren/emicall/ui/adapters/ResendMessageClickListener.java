/*
 * Resends a failed chat message on click. With network available, it first updates the stored
 * message's type through DBHelper.updateTypeById. It then calls MessageAdapter.resendMessage2 with
 * the current user name as sender plus the saved receiver, content, content type, extra and
 * metatag, and finally hides the row's content text view. Without network it only shows a toast.
 */
package com.obvaren.emicall.ui.adapters;

import android.view.View;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.utils.FileUtils;

/**
 * 聊天的重发
 */
final class ResendMessageClickListener
        implements View.OnClickListener {
    final MessageAdapter adapter;
    final long messageId;
    final String receiverId;
    final String content;
    final String contentType;
    final String extra1;
    final String metatag;
    final MessageAdapter.ChatViewHolder viewHolder;

    ResendMessageClickListener(MessageAdapter adapter, long messageId, String receiverId, String content, String contentType, String extra1, String metatag, MessageAdapter.ChatViewHolder viewHolder) {
        this.adapter = adapter;
        this.messageId = messageId;
        this.receiverId = receiverId;
        this.content = content;
        this.contentType = contentType;
        this.extra1 = extra1;
        this.metatag = metatag;
        this.viewHolder = viewHolder;
    }

    @Override
    public final void onClick(View view) {

        if (!FileUtils.isNetworkAvailable(this.adapter.context)) {
            Toast.makeText(this.adapter.context, R.string.can_not_filetrans_file, Toast.LENGTH_SHORT).show();
        } else {
            DBHelper.getInstance();
            // The stored record is updated before resendMessage2 is called. The long id is passed
            // as its decimal string, so 42 becomes "42".
            DBHelper.updateTypeById("" + messageId);
            this.adapter.resendMessage2(WebUrlManager.getInstance().getUserName(), receiverId, content, contentType, extra1, null, null, null, metatag);
            this.viewHolder.contentText.setVisibility(View.GONE);
        }
    }
}
