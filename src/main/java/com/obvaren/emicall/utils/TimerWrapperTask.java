/*
 * Fires when a timer scheduled through TimerWrapper runs out and clears that timer's bookkeeping.
 * It calls removeTimer on the singleton, then drops the taskId entry from its own wrapper's timers
 * if present. With no singleton it only logs a warning.
 */
package com.obvaren.emicall.utils;

import java.util.Timer;
import java.util.TimerTask;

final class TimerWrapperTask extends TimerTask {
	TimerWrapperTask(TimerWrapper _wrapper, int _taskId) {
		this.wrapper = _wrapper;
		this.taskId = _taskId;
	}

	final TimerWrapper wrapper;
	final int taskId;

	@Override
	public final void run() {
		if (TimerWrapper.instance == null) {
			Logger.warn("Timer wrap", "Not found singleton");
			return;
		}

		TimerWrapper.instance.removeTimer(taskId);

		Timer timer = (Timer) wrapper.timers.get(taskId);
		if (timer != null)
			wrapper.timers.remove(Integer.valueOf(taskId));
	}
}
