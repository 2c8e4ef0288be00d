/*
 * Plays one loaded sound from the record button's sound pool on its own named thread.
 */
package com.obvaren.emicall.widgets;

final class RecordButtonSoundThread extends Thread {
    final int soundId;
    final RecordButton recordButton;

    RecordButtonSoundThread(final RecordButton recordButton, final String threadName, final int soundId) {
        super(threadName);
        this.recordButton = recordButton;
        this.soundId = soundId;
    }

    @Override
    public final void run() {
        // Arguments: volume 0.1 on both channels, priority 10, loop 0 so it plays once, and normal
        // rate 1.0.
        this.recordButton.soundPool.play(this.soundId, 0.1f, 0.1f, 10, 0, 1.0f);
    }
}
