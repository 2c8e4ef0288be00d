/*
 * Resends a failed voice message. With network available, it deletes the stored transfer and file
 * records for the filename, starts a DeleteFileTask, starts a new SendFileTask for the file at
 * filePath, and then hides the row's hint text. Without network it only shows a toast and changes
 * nothing.
 */
package com.obvaren.emicall.ui.adapters;

import android.view.View;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.FileTransferHelper;
import com.obvaren.emicall.utils.FileUtils;

import java.io.File;

/**
 * 失败重发
 */
final class FileResendWithViewClickListener
        implements View.OnClickListener {
    final MessageAdapter adapter;
    final String filename;
    final String filePath;
    final String fileId;
    final String timestamp;
    final MessageAdapter.AudioViewHolder viewHolder;

    FileResendWithViewClickListener(MessageAdapter messageAdapter, String filename, String filePath, String fileId, String timestamp, MessageAdapter.AudioViewHolder audioViewHolder) {
        this.adapter = messageAdapter;
        this.filename = filename;
        this.filePath = filePath;
        this.fileId = fileId;
        this.timestamp = timestamp;
        this.viewHolder = audioViewHolder;
    }

    @Override
    public final void onClick(View view) {
        if (!FileUtils.isNetworkAvailable(this.adapter.context)) {
            Toast.makeText(this.adapter.context, R.string.can_not_filetrans_file, Toast.LENGTH_SHORT).show();
        } else {
            FileTransferHelper.getInstance().setContext(this.adapter.context);
            FileTransferHelper.getInstance().deleteFileTransByName(filename);// 删除
            FileTransferHelper.getInstance().deleteFileInfoByFileName(filename);// 删除
            this.adapter.new DeleteFileTask(filename).execute(new String[0]);
            // Unlike the general file resend, no MIME check or compression happens here. The file
            // is sent as stored, together with its original fileId and timestamp.
            this.adapter.new SendFileTask(this.adapter.context, new File(filePath), fileId, timestamp).execute(new String[0]);
            // The hint is hidden right away, before either asynchronous task finishes.
            this.viewHolder.hintText.setVisibility(View.GONE);
        }
    }
}
