package com.obvaren.emicall.ui;

/**
 * Lets the place editor's map accept touches once the map and the first location request have
 * had time to start (CheckInModifyActivity drops every touch until then).
 */
final class LocationThread extends Thread {
    final CheckInModifyActivity activity;

    LocationThread(final CheckInModifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // A fixed one-second wait, not a check that the map is ready. An interrupt only ends it
        // early.
        activity.touchEnabled = true;
    }
}
