package com.obvaren.emicall.ui;

/**
 * Lets the location map accept touches once the map and the first location request have had
 * time to start (MapUI drops every touch until then).
 */
final class MapLocationThread extends Thread {
    final MapUI mapUI;

    MapLocationThread(final MapUI mapUI) {
        this.mapUI = mapUI;
    }

    @Override
    public final void run() {
        try {
            sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Set after a fixed one-second wait. An interrupt only shortens the wait and never stops
        // this.
        mapUI.touchEnabled = true;
    }
}
