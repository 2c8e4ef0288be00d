/*
 * Opens a message's attached file through FileUtils.openFile2 and then sends that message's read
 * receipt through the adapter. The file is always passed as already downloaded, with empty content
 * type, thumbnail path and local path. filePath goes in the slot that ImageSendClickListener fills
 * with the URL.
 */
package com.obvaren.emicall.ui.adapters;

import android.view.View;

import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.utils.Logger;

/**
 * 点击文件，打开文件
 */
final class FileSendClickListener
        implements View.OnClickListener {
    final MessageAdapter adapter;
    final String filePath;
    final String fileName;
    final long messageTime;
    final String receiptId;
    final String receiptType;
    final String receiptStatus;
    final int position;

    FileSendClickListener(MessageAdapter messageAdatpter, String filePath, String fileName, long messageTime, String receiptId, String receiptType, String receiptStatus, int position) {
        this.adapter = messageAdatpter;
        this.filePath = filePath;
        this.fileName = fileName;
        this.messageTime = messageTime;
        this.receiptId = receiptId;
        this.receiptType = receiptType;
        this.receiptStatus = receiptStatus;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        Logger.info("MessageAdapter", "holder.img_context.setOnClickListener");
        // The adapter's mMid and the message time go along so openFile2 can relate the file to
        // this conversation entry.
        FileUtils.openFile2(this.adapter.context, this.filePath, this.fileName, this.adapter.mMid, messageTime, true, "", "", "");
        // The receipt is sent on every click, after openFile2 returns.
        this.adapter.manualSendReceipt(this.receiptId, this.receiptType, this.receiptStatus, this.position);
    }
}
