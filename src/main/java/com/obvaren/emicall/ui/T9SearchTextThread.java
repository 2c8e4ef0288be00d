package com.obvaren.emicall.ui;

final class T9SearchTextThread extends Thread {
   final String text;
   final DialerFragment fragment;

   T9SearchTextThread(DialerFragment dialerFragment, String str) {
      fragment = dialerFragment;
      text = str;
   }

   /**
    * Searches the text given at construction, not the current dial field. current is reset first.
    */
   public final void run() {
      fragment.current = null;
      fragment.findByT9(text);
   }
}
