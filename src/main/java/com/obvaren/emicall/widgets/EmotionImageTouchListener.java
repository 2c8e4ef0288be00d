/*
 * Gives an emotion image press feedback. A touch down sets the selected background and flag, and
 * lifting or moving the finger clears both.
 */
package com.obvaren.emicall.widgets;

import android.view.MotionEvent;
import android.view.View;

import com.obvaren.emicall.R;

final class EmotionImageTouchListener implements View.OnTouchListener {
    final EmotionImage emotionImage;

    EmotionImageTouchListener(final EmotionImage image) {
        this.emotionImage = image;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        // Other actions, such as a cancel, leave the background and flag as they are.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.emotionImage.setBackgroundResource(R.drawable.emotion_selected_background);
            this.emotionImage.selected = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            this.emotionImage.setBackgroundResource(0);
            this.emotionImage.selected = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            this.emotionImage.setBackgroundResource(0);
            this.emotionImage.selected = false;
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling, including
        // its click listener, still runs.
        return false;
    }
}
