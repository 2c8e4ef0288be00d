/*
 * Switches the call between handset and hands-free when the speaker button is clicked. It flips
 * the activity's handsFree flag, applies the new mode and swaps the button's background to match.
 */
package com.obvaren.emicall.ui;

import android.view.View;

import com.obvaren.emicall.R;

import java.util.Timer;

final class SpeakerToggleListener2 implements View.OnClickListener {
    final InCallActivity activity;

    SpeakerToggleListener2(InCallActivity inCallActivity) {
        this.activity = inCallActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The button is disabled first so that taps in the next 1000 ms cannot flip the mode again
        // before the scheduled task runs.
        this.activity.speakerButton.setClickable(false);
        // Inverts the flag; the branch below then reads the new value.
        this.activity.handsFree = this.activity.handsFree ? false : true;
        if (this.activity.handsFree) {
            this.activity.setHandsFree(true);
            this.activity.speakerButton.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.btn_laba));
        } else {
            this.activity.setHandsFree(false);
            this.activity.speakerButton.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.bt_handfree));
        }
        // Re-enables the button after a short delay
        new Timer().schedule(this.activity.new SpeakerEnableTask(), 1000L);
    }
}
