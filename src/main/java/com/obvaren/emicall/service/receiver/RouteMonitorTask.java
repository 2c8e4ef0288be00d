/*
 * Timer task that polls the current route. When the route differs from the receiver's last route,
 * ignoring case, it queues a MonitorStartTask on the service executor instead of restarting
 * monitoring on the timer thread.
 */
package com.obvaren.emicall.service.receiver;

import com.obvaren.emicall.utils.Logger;

import java.util.TimerTask;

final class RouteMonitorTask extends TimerTask
{
	final DynamicReceiver receiver;

	RouteMonitorTask(DynamicReceiver dynamicreceiver)
	{
		super();
		receiver = dynamicreceiver;
	}

	@Override
	public final void run()
	{
		String s = DynamicReceiver.getCurrentRoute();
		String s1;
		synchronized (receiver.lastRoute)
		{
			s1 = receiver.lastRoute;
		}
		if (!s.equalsIgnoreCase(s1))
		{
			Logger.debug("DynamicReceiver", "Route changed");
			receiver.service.getExecutor().execute(new MonitorStartTask(this));
		}
	}
}
