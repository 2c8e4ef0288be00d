/*
 * Rebuilds the activity's emoji pages on a separate thread and notifies the activity's handler
 * when they are ready. It clears emotion_views, inflates five layouts into the emotion1 to
 * emotion5 fields, appends them in that order, then calls findAllEmj on the activity. Message 5 is
 * posted only after all of these steps have finished.
 */
package com.obvaren.emicall.ui.messages;

import android.view.LayoutInflater;

import com.obvaren.emicall.R;
import com.obvaren.emicall.utils.AppLog;

final class EmotionViewLoader extends Thread {
    final MessageActivity activity;

    EmotionViewLoader(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Clearing first keeps a second run from appending a second set of five pages.
        activity.emotion_views.clear();
        activity.emotion1 = inflater.inflate(R.layout.emotion, null);
        activity.emotion2 = inflater.inflate(R.layout.emotion2, null);
        activity.emotion3 = inflater.inflate(R.layout.emotion3, null);
        activity.emotion4 = inflater.inflate(R.layout.emotion4, null);
        activity.emotion5 = inflater.inflate(R.layout.emotion5, null);
        activity.emotion_views.add(activity.emotion1);
        activity.emotion_views.add(activity.emotion2);
        activity.emotion_views.add(activity.emotion3);
        activity.emotion_views.add(activity.emotion4);
        activity.emotion_views.add(activity.emotion5);
        // findAllEmj runs only after the list holds all five pages.
        activity.findAllEmj();
        AppLog.info("MessageActivity", "emotion1 " + activity.emotions.size());
        // The handler may be absent, in which case no notification is sent.
        if (activity.mHandler != null) {
            activity.mHandler.sendEmptyMessage(5);
        }
    }
}
