/*
 * Restarts the upload of a document message when it is clicked. With no network it only shows a
 * toast. Otherwise it clears the stored transfer and file records for the file name, starts a
 * DeleteFileTask for that name, and then starts a SendFileTask for the local file path with the
 * adapter's mMid and this message's mid.
 */
package com.obvaren.emicall.ui.adapters;

import android.view.View;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.FileTransferHelper;
import com.obvaren.emicall.utils.FileUtils;

import java.io.File;

final class ResendFileClickListener implements View.OnClickListener {
    final MessageAdapter adapter;
    final String fileName;
    final String filePath;
    final MessageAdapter.DocHolder holder;
    final String mid;

    ResendFileClickListener(MessageAdapter messageAdapter, String str, String str2, String str3, MessageAdapter.DocHolder docHolder) {
        this.adapter = messageAdapter;
        this.fileName = str;
        this.filePath = str2;
        this.mid = str3;
        this.holder = docHolder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The early return means no record is deleted when the file cannot be sent.
        if (!FileUtils.isNetworkAvailable(this.adapter.context)) {
            Toast.makeText(this.adapter.context, R.string.can_not_filetrans_file, Toast.LENGTH_SHORT).show();
            return;
        }
        // The context is set on the shared helper before the two deletes use it.
        FileTransferHelper.getInstance().setContext(this.adapter.context);
        FileTransferHelper.getInstance().deleteFileTransByName(this.fileName);
        FileTransferHelper.getInstance().deleteFileInfoByFileName(this.fileName);
        // Both tasks are inner classes of the adapter, created through this.adapter.new and
        // started with empty argument arrays. The delete task is started before the send task.
        this.adapter.new DeleteFileTask(this.fileName).execute(new String[0]);
        this.adapter.new SendFileTask(this.adapter.context, new File(this.filePath), this.adapter.mMid, this.mid).execute(new String[0]);
        // Hides the action icon once the resend has been started.
        this.holder.actionIcon.setVisibility(View.GONE);
    }
}
