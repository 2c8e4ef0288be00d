/*
 * Service task that RouteMonitorTask queues after a route change; executing it calls
 * startMonitoring on that task's receiver.
 */
package com.obvaren.emicall.service.receiver;

import com.obvaren.emicall.service.SipService;
import com.obvaren.emicall.utils.Logger;

final class MonitorStartTask extends SipService.ServiceTask {
	final RouteMonitorTask routeTask;

	MonitorStartTask(RouteMonitorTask routemonitortask1) {
		super();
		routeTask = routemonitortask1;
	}

	@Override
	public final void execute() {
		Logger.info("DynamicReceiver", "Task DynamicReceiver Start Monitor!");
		routeTask.receiver.startMonitoring();
	}
}
