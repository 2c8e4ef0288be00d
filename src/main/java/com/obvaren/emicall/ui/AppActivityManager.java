/*
 * Keeps one shared stack of open activities that screens push onto and pop from, and tears the app
 * down on exit. The stack is a static field created only inside getInstance, so getInstance must
 * run before pushActivity or popActivity touch it; getTopActivity alone returns null when the
 * stack is missing or empty. exit finishes each tracked activity, stops the refresh service if one
 * was set, clears the instance and starts a ProcessKillRunnable on a new thread.
 */
package com.obvaren.emicall.ui;

import android.app.Activity;

import com.obvaren.emicall.service.RefreshBackService;
import com.obvaren.emicall.utils.Logger;

import java.util.Iterator;
import java.util.Stack;

public final class AppActivityManager {

	static Stack<Activity> activityStack;
	private static AppActivityManager instance;
	private RefreshBackService refreshService;

	private AppActivityManager() {
	}

	public static AppActivityManager getInstance() {
		if (instance == null) {
			instance = new AppActivityManager();
			activityStack = new Stack<Activity>();
		}
		return instance;
	}

	public static void popActivity(Activity activity) {
		if (activity != null) {
			// Remove activity from stack.
			if (activityStack.remove(activity))
				Logger.info("ActivityManager",
						"Pop activity:" + activity.getClass().getName());
		}
	}

	public static Activity getTopActivity() {
		Activity activity = null;
		if (activityStack == null || activityStack.empty()) {
			return activity;
		} else {
			// Gets the top of the stack, but does not remove it
			activity = activityStack.lastElement();
		}
		return activity;
	}

	public static void pushActivity(Activity activity) {
		activityStack.add(activity);
		Logger.info("ActivityManager",
				"Push activity:" + activity.getClass().getName());
	}

	public final void exit() {
		Iterator<Activity> iterator = activityStack.iterator();
		while (iterator.hasNext()) {
			Activity activity = iterator.next();
			activity.finish();
		}
		if (refreshService != null) {
			refreshService.stopSelf();
		}

		// Clearing instance makes the next getInstance call build a new manager together with a
		// new, empty stack.
		instance = null;
		new Thread(new ProcessKillRunnable(this)).start();
	}

	public final void setRefreshService(RefreshBackService mRefreshService) {
		this.refreshService = mRefreshService;
	}

}
