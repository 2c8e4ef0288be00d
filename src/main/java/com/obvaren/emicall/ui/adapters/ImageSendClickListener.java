/*
 * Opens an image message on click through FileUtils.openFile2 and then sends its receipt. If the
 * path starts with the original-picture prefix, the prefix is stripped from the name, path and
 * URL, and DBHelper is asked whether the stripped file was downloaded. If it was, the stripped
 * values are opened; otherwise the stored values are used. Paths without the prefix are always
 * opened as not downloaded.
 */
package com.obvaren.emicall.ui.adapters;

import android.view.View;

import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.utils.GroupXmlUtils;
import com.obvaren.emicall.utils.Logger;

final class ImageSendClickListener implements View.OnClickListener {
    final MessageAdapter adapter;
    final String filepath;
    final String filename;
    final String fileurl;
    final long timestamp;
    final String contentType;
    final String thumbpath;
    final String receiptId;
    final String receiptType;
    final String receiptStatus;
    final int position;

    ImageSendClickListener(MessageAdapter adapter, String filepath, String filename, String fileurl, long timestamp, String contentType, String thumbpath, String receiptId, String receiptType, String receiptStatus, int position) {
        this.adapter = adapter;
        this.filepath = filepath;
        this.filename = filename;
        this.fileurl = fileurl;
        this.timestamp = timestamp;
        this.contentType = contentType;
        this.thumbpath = thumbpath;
        this.receiptId = receiptId;
        this.receiptType = receiptType;
        this.receiptStatus = receiptStatus;
        this.position = position;
    }

    @Override
    public void onClick(View view) {

        Logger.info("MessageAdapter", "holder.img_context.setOnClickListener");
        String openUrl = null;
        String openName = null;
        String openPath = null;
        boolean isDownload = false;
        // Only the path is tested for the prefix, yet the prefix is removed from the name and URL
        // too. replaceAll treats the prefix as a regular expression and removes every match, not
        // just the leading one.
        if (filepath.startsWith(GroupXmlUtils.ORIGINAL_PICTURE_PREFIX)) {
            String strippedName = filename.replaceAll(GroupXmlUtils.ORIGINAL_PICTURE_PREFIX, "");
            String strippedPath = filepath.replaceAll(GroupXmlUtils.ORIGINAL_PICTURE_PREFIX, "");
            String strippedUrl = fileurl.replaceAll(GroupXmlUtils.ORIGINAL_PICTURE_PREFIX, "");
            DBHelper.getInstance();
            isDownload = DBHelper.isDownloadSuccessful(strippedName, strippedPath);
            openName = strippedName;
            openPath = strippedPath;
            openUrl = strippedUrl;
        }
        // Both branches send the same receipt. They differ only in which name, path and URL reach
        // openFile2 and in the downloaded flag.
        if (isDownload) {
            FileUtils.openFile2(adapter.context, openUrl, openName, adapter.mMid, timestamp, isDownload, contentType, thumbpath, openPath);
            adapter.manualSendReceipt(receiptId, receiptType, receiptStatus, position);
        } else {
            FileUtils.openFile2(adapter.context, fileurl, filename, adapter.mMid, timestamp, isDownload, contentType, thumbpath, filepath);
            adapter.manualSendReceipt(receiptId, receiptType, receiptStatus, position);
        }
    }
}
