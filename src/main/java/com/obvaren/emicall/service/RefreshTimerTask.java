/*
 * Timer task that, each time it fires, calls the service's static refresh hook with the service
 * held by its RefreshTimer.
 */
package com.obvaren.emicall.service;

import java.util.TimerTask;

final class RefreshTimerTask extends TimerTask
{

    final SipService.RefreshTimer timer;

    RefreshTimerTask(SipService.RefreshTimer refreshtimer)
    {
        super();
        timer = refreshtimer;
    }

    public final void run()
    {
        SipService.onRefreshTimer(timer.service);
    }
}
