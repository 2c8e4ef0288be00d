package com.obvaren.emicall.ui;

final class T9SearchTextThread extends Thread {
   final String text;
   final DialerFragment fragment;

   T9SearchTextThread(DialerFragment dialerFragment, String str) {
      fragment = dialerFragment;
      text = str;
   }

   /**
    * Searches the text given at construction, not the current dial field. current is reset first,
    * unless a later key has already replaced that text.
    */
   public final void run() {
      synchronized (fragment) {
         if (text.equals(fragment.current)) {
            fragment.current = null;
         }
      }
      fragment.findByT9(text);
   }
}
