/*
 * Runs on the UI thread after rooms load, showing the first room label as the default type and
 * enabling the type layout; roomValues holds at least one entry by then.
 */
package com.obvaren.emicall.ui;

final class RoomListUpdateRunnable implements Runnable {
    final RoomListLoadThread thread;

    RoomListUpdateRunnable(RoomListLoadThread roomlistloadthread) {
        thread = roomlistloadthread;
    }

    @Override
    public final void run() {
        thread.activity.typeText.setText(thread.activity.roomValues[0]);
        thread.activity.typeLayout.setEnabled(true);
    }
}
