/*
 * On a tap, broadcasts an intent with action "choose emotion" whose "des" extra carries the
 * image's content description, so receivers identify the chosen emotion by that description.
 */
package com.obvaren.emicall.widgets;

import android.content.Intent;
import android.view.View;

final class EmotionImageClickListener implements View.OnClickListener {
    final EmotionImage emotionImage;

    EmotionImageClickListener(final EmotionImage image) {
        this.emotionImage = image;
    }

    @Override
    public final void onClick(View v) {
        final Intent intent = new Intent("choose emotion");
        intent.putExtra("des", this.emotionImage.getContentDescription());
        this.emotionImage.context.sendBroadcast(intent);
    }
}
