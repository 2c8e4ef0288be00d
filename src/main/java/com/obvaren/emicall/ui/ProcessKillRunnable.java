/*
 * Kills the app's own process once the activity stack empties.
 */
package com.obvaren.emicall.ui;

import android.os.Process;

final class ProcessKillRunnable implements Runnable {
   final AppActivityManager fragment;

   ProcessKillRunnable(AppActivityManager appActivityManager) {
      fragment = appActivityManager;
   }

   public final void run() {
      // Wait up to 10 seconds for the activities to close, then kill the process
      for(int i = 0; i <= 200; ++i) {
         // The loop polls the stack every 50 ms. If the stack is still non-empty at i == 200,
         // after about 200 sleeps of 50 ms, the else branch kills the process anyway. An
         // interrupted sleep is logged and polling continues.
         if(!AppActivityManager.activityStack.isEmpty() && i != 200) {
            try {
               Thread.sleep(50L);
            } catch (InterruptedException exception) {
               exception.printStackTrace();
            }
         } else {
            Process.killProcess(Process.myPid());
         }
      }

   }
}
