/*
 * Plays a voice message on click, but only after DBHelper reports its audio file as downloaded,
 * and then sends the read receipt for that message. Playback is requested by handing VoicePlayer
 * an Intent of string extras through onCommand2, so a click on a file that is not yet downloaded
 * does nothing.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Intent;
import android.view.View;

import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.service.VoicePlayer;

/**
 * 语音的点击播放
 */
final class AudioPlayClickListener
        implements View.OnClickListener {
    final MessageAdapter adapter;
    final String filePath;
    final String filename;
    final String receiptId;
    final String receiptType;
    final String receiptStatus;
    final int position;

    AudioPlayClickListener(MessageAdapter adapter, String filePath, String filename, String receiptId, String receiptType, String receiptStatus, int position) {
        this.adapter = adapter;
        this.filePath = filePath;
        this.filename = filename;
        this.receiptId = receiptId;
        this.receiptType = receiptType;
        this.receiptStatus = receiptStatus;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        DBHelper.getInstance();
        if (DBHelper.isDownloadSuccessful(filePath, filename)) {
            Intent intent = new Intent();
            intent.putExtra("play_state_str", "play_noplay");
            intent.putExtra("play_name_str", filename);
            intent.putExtra("play_path_str", filePath);
            // Passed as false because the download was already confirmed by the check above.
            intent.putExtra("is_to_play_after_downing", false);
            VoicePlayer.getInstance(this.adapter.context).onCommand2(intent);
            // The receipt goes out only in the downloaded case, after the playback request has
            // been handed to VoicePlayer.
            this.adapter.manualSendReceipt(this.receiptId, this.receiptType, this.receiptStatus, this.position);
        }
    }
}
