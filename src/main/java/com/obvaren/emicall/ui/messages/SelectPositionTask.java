/*
 * Sets the message list's selection to a row derived from a stored position and offset.
 */
package com.obvaren.emicall.ui.messages;

final class SelectPositionTask implements Runnable {
    final MessageActivity activity;
    final int position;
    final int offset;

    SelectPositionTask(MessageActivity activity, int position, int offset) {
        this.activity = activity;
        this.position = position;
        this.offset = offset;
    }

    @Override
    public void run() {
        // For example, position 10 and offset 3 select row 6.
        activity.lv_message.setSelection(position - offset - 1);
    }
}
