/*
 * Moves the message list's selection using its bottom edge value as the position.
 */
package com.obvaren.emicall.ui.messages;

final class ScrollToBottomTask2 implements Runnable {
    final MessageActivity activity;

    ScrollToBottomTask2(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Does nothing until the activity's message adapter exists.
        if (activity.messageAdapter != null) {
            activity.lv_message.setSelection(activity.lv_message.getBottom());
        }
    }
}
