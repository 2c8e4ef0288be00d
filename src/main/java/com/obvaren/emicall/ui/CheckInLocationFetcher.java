package com.obvaren.emicall.ui;

/**
 * Lets the check-in map accept touches once the map and the first location request have had
 * time to start (CheckInLocationActivity drops every touch until then).
 */
final class CheckInLocationFetcher extends Thread {
    final CheckInLocationActivity activity;

    CheckInLocationFetcher(final CheckInLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            // Fixed one-second wait before the map takes touches.
            sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Also reached when the sleep is interrupted, so touches are always enabled in the end.
        activity.touchEnabled = true;
    }
}
