package com.obvaren.emicall.widgets;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Keeps a voice message's play animation in its state (playing, or resting on its first frame)
 * each time its row is about to be drawn; a frame animation only runs once it is attached. The
 * adapter keeps one at a time and removes the old one.
 */
public final class AnimationPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    private final AnimationDrawable animation;
    private final boolean play;

    public AnimationPreDrawListener(AnimationDrawable animation, View view, boolean play) {
        this.animation = animation;
        this.play = play;
    }

    /** Puts the animation on its first frame before the state is applied. */
    public void captureFrame() {
        if (animation != null) {
            animation.stop();
            animation.selectDrawable(0);
        }
    }

    @Override
    public boolean onPreDraw() {
        if (animation != null) {
            if (play) {
                // Runs before every draw, so start is called only while the animation is stopped.
                if (!animation.isRunning()) {
                    animation.start();
                }
            } else {
                animation.stop();
                // A stopped animation rests on frame 0, not on the frame it stopped at.
                animation.selectDrawable(0);
            }
        }
        // True lets the draw go ahead.
        return true;
    }
}
