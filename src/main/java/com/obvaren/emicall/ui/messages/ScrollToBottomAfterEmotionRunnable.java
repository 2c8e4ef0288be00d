/*
 * Scrolls the message list to its end by selecting the adapter's item count, once the emotion
 * panel has been toggled.
 */
package com.obvaren.emicall.ui.messages;

final class ScrollToBottomAfterEmotionRunnable implements Runnable {
	
	final MessageClickListener owner;

    ScrollToBottomAfterEmotionRunnable(final MessageClickListener owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        this.owner.activity.lv_message.setSelection(owner.activity.lv_message.getAdapter().getCount());
    }

}
