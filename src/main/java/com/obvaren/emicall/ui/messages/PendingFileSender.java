/*
 * Waits for a file to receive data, then uploads it through the activity's FileSendTask. It polls
 * the file length every 100 ms for up to 8000 ms. After a timeout it logs and goes on with the
 * upload anyway. Type 5 files are compressed with FileUtils.compressImageFile before sending, type
 * 7 files are sent as they are, and any other type sends nothing. Each upload is tagged with the
 * current user name, an underscore and the current time in milliseconds.
 */
package com.obvaren.emicall.ui.messages;

import java.io.File;
import java.util.Calendar;

import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.utils.AppLog;
import com.obvaren.emicall.utils.FileUtils;

final class PendingFileSender implements Runnable {
    final MessageActivity activity;
    final File file;
    final int type;
    final String path;

    PendingFileSender(MessageActivity activity, File file, int type, String path) {
        this.activity = activity;
        this.file = file;
        this.type = type;
        this.path = path;
    }

    @Override
    public void run() {
        long startTime = Calendar.getInstance().getTimeInMillis();
        // A file that stays empty is polled about 80 times (8000 / 100) before the loop gives up.
        while (file.length() == 0) {
            if (Calendar.getInstance().getTimeInMillis() - startTime <= 8000) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                AppLog.info("MessageActivity", "get file timeout");
                break;
            }
        }

        if (type == 5) {
            String fileTag = WebUrlManager.getInstance().getUserName() + "_" + System.currentTimeMillis();
            File compressed = FileUtils.compressImageFile(file, MessageActivity.app, "");
            // The inner-class syntax binds the task to this activity instance, and the false
            // argument is passed through unchanged.
            activity.new FileSendTask(
                activity.getBaseContext(), compressed, path, false, activity.msgValue, fileTag
            ).execute();
        } else if (type == 7) {
            String fileTag = WebUrlManager.getInstance().getUserName() + "_" + System.currentTimeMillis();
            activity.new FileSendTask(
                activity.getBaseContext(), file, path, false, activity.msgValue, fileTag
            ).execute();
        }
    }
}
