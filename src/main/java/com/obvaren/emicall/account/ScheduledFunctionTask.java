/*
 * TimerTask that, each time the timer fires it, asks the owning WebService for a token using the
 * string given at construction.
 */
package com.obvaren.emicall.account;

import java.util.TimerTask;

final class ScheduledFunctionTask extends TimerTask {
    final WebService owner;
    final String value;

    ScheduledFunctionTask(WebService service, String str) {
        super();
        owner = service;
        value = str;
    }

    @Override
    public final void run() {
        owner.getToken(value);
    }
}
