/*
 * Clears the fragment's current search text, then runs findByT9 on the trimmed dial field text as
 * read when this thread runs.
 */
package com.obvaren.emicall.ui;

final class T9SearchThread extends Thread {
   final DialerFragment fragment;

   T9SearchThread(DialerFragment dialerFragment) {
      fragment = dialerFragment;
   }

   public final void run() {
      fragment.current = null;
      fragment.findByT9(fragment.digits.getText().toString().trim());
   }
}
