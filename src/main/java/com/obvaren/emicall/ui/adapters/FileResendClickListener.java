/*
 * Resends a file whose earlier transfer failed. After confirming network access, it clears the
 * stored transfer and file records for the name, starts a DeleteFileTask and then a new
 * SendFileTask, and hides the row's status text. Videos are sent from the original path, while
 * every other type first passes through FileUtils.compressImageFile with the original-picture
 * prefix. The subject field carries the local path used for sending.
 */
package com.obvaren.emicall.ui.adapters;

import android.view.View;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.filemanager.FileMimeHelper;
import com.obvaren.emicall.models.FileTransferHelper;
import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.utils.GroupXmlUtils;
import com.obvaren.emicall.utils.Logger;

import java.io.File;

/**
 * 失败后的文件重发
 */
final class FileResendClickListener
        implements View.OnClickListener {
    final MessageAdapter adapter;
    final String name;
    final String subject;
    final String fileId;
    final MessageAdapter.FileHolder viewHolder;

    FileResendClickListener(MessageAdapter adapter, String name, String subject, String fileId, MessageAdapter.FileHolder viewHolder) {
        this.adapter = adapter;
        this.name = name;
        this.subject = subject;
        this.fileId = fileId;
        this.viewHolder = viewHolder;
    }

    @Override
    public final void onClick(View view) {
        Logger.info("MessageAdapter", "fileTransSelf...resend name:" + this.name);
        Logger.info("MessageAdapter", "fileTransSelf...resend subject:" + this.subject);
        // Without network nothing is cleared, so the failed message and its records stay as they
        // were for a later attempt.
        if (!FileUtils.isNetworkAvailable(this.adapter.context)) {
            Toast.makeText(this.adapter.context, R.string.can_not_filetrans_file, Toast.LENGTH_SHORT).show();
        } else {
            String filePath = subject;
            // FileTransferHelper gets the adapter's context before its delete calls are made.
            FileTransferHelper.getInstance().setContext(adapter.context);
            // The records for this name are removed before the new SendFileTask is queued, so the
            // deletes come first.
            FileTransferHelper.getInstance().deleteFileTransByName(name);
            FileTransferHelper.getInstance().deleteFileInfoByFileName(name);// 删除
            adapter.new DeleteFileTask(name).execute(new String[0]);
            Logger.info("MessageAdapter", "fileTransSelf...resend subject:" + subject + ",name:" + name);
            String type = FileMimeHelper.getMimeType(filePath);
            File file = new File(filePath);
            if (type.equals("video/*"))
                adapter.new SendFileTask(adapter.context, file, adapter.mMid, fileId).execute(new String[0]);
            else {
                File compressedImageFile = FileUtils.compressImageFile(file, adapter.context, GroupXmlUtils.ORIGINAL_PICTURE_PREFIX);
                // This overload also receives the name, which the video branch does not pass.
                adapter.new SendFileTask(adapter.context, compressedImageFile, adapter.mMid, fileId, name).execute(new String[0]);
            }
            this.viewHolder.statusText.setVisibility(View.GONE);
        }
    }
}
