/*
 * Posted by CheckInHandler after a 203 result; it selects row 0 so the list shows from its top.
 */
package com.obvaren.emicall.ui;

final class ScrollToTopOnUserNull implements Runnable {

    final CheckInHandler handler;

    ScrollToTopOnUserNull(CheckInHandler checkinhandler) {
        handler = checkinhandler;
    }

    @Override
    public final void run() {
        handler.activity.listView.setSelection(0);
    }
}
