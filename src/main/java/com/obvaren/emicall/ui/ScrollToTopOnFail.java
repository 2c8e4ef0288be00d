/*
 * Posted by CheckInHandler after a 201 result; selecting row 0 brings the list back to its top.
 */
package com.obvaren.emicall.ui;

final class ScrollToTopOnFail implements Runnable {

    final CheckInHandler handler;

    ScrollToTopOnFail(CheckInHandler checkinhandler) {
        handler = checkinhandler;
    }

    @Override
    public final void run() {
        handler.activity.listView.setSelection(0);
    }
}
