/*
 * Asks VoicePlayer to play a voice file on click, using the same Intent extras as
 * AudioPlayClickListener. It neither checks whether the file was downloaded nor sends any receipt.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Intent;
import android.view.View;

import com.obvaren.emicall.service.VoicePlayer;

final class AudioPlayNoPlayClickListener implements View.OnClickListener {
    final MessageAdapter adapter;
    final String filename;
    final String filepath;

    AudioPlayNoPlayClickListener(MessageAdapter adapter, String filename, String filepath) {
        this.adapter = adapter;
        this.filename = filename;
        this.filepath = filepath;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent();
        intent.putExtra("play_state_str", "play_noplay");
        intent.putExtra("play_name_str", this.filename);
        intent.putExtra("play_path_str", this.filepath);
        // Always false, as on the downloaded-file path of AudioPlayClickListener.
        intent.putExtra("is_to_play_after_downing", false);
        VoicePlayer.getInstance(this.adapter.context).onCommand2(intent);
    }
}
