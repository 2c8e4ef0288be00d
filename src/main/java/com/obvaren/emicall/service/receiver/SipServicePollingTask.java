/*
 * Executor task that SipServiceTask queues only while logged in; it restarts the SIP service only
 * when needsRestart reports true.
 */
package com.obvaren.emicall.service.receiver;

import com.obvaren.emicall.service.SipService;
import com.obvaren.emicall.utils.Logger;

final class SipServicePollingTask extends SipService.ServiceTask
{
	final SipServiceTask task;

	SipServicePollingTask(SipServiceTask sipservicetask)
	{
		super();
		task = sipservicetask;
	}

	@Override
	public final void execute()
	{
		Logger.info("SipServicePolling", "Task SipServicePolling!");
		if (task.poller.service.needsRestart())
		{
			task.poller.service.restart();
		}
	}
}
