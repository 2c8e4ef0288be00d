/*
 * Scroll listener for the message list. onScroll sets isToReflash to true exactly when the last
 * item is visible. When scrolling stops, SIP is active and the conversation is not an invite or
 * cancel message, it reads the resource_id of one adapter row picked from the first visible
 * position. If that id is below the activity's maxVisibleRid, it lowers maxVisibleRid and posts a
 * DelayedReceiptTask 500 ms later, unless a receipt send is already running.
 */
package com.obvaren.emicall.ui.messages;

import android.database.Cursor;
import android.widget.AbsListView;

import com.obvaren.emicall.utils.CommonUtils;
import com.obvaren.emicall.utils.Logger;

final class MessageScrollListener implements AbsListView.OnScrollListener {
	final MessageActivity activity;

	MessageScrollListener(MessageActivity messageactivity) {
		super();
		activity = messageactivity;
	}

	@Override
	public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
		switch (scrollState) {
		// State 0 is SCROLL_STATE_IDLE, so the check runs once, when scrolling comes to rest.
		case 0: {
			if (CommonUtils.isInviteMsg(activity.msgValue)|| CommonUtils.isCancelMsg(activity.msgValue)){ //邀请消息或取消会议消息不发回执

			} else{
				if (MessageActivity.app.isSipActive()) {
					Logger.info("MessageActivity", "onScrollStateChanged()...,firstPosition:" + absListView.getFirstVisiblePosition());
					// Positions below 2 are raised to 2 before 2 is subtracted, so lastPosition is
					// never negative. A first visible position of 5 reads item count-4; 0 or 1
					// reads the last item.
					int adjust = absListView.getFirstVisiblePosition() >= 2 ? absListView.getFirstVisiblePosition() : 2;
					int lastPosition = adjust - 2;
					boolean needSendReceipt = false;
					try {
						Cursor cursor = (Cursor) absListView.getAdapter().getItem(absListView.getAdapter().getCount()-1-lastPosition);
						if (cursor != null) {
							String tempMaxVisibleRid = cursor.getString(cursor.getColumnIndex("resource_id"));
							int maxVisibleRid = Integer.valueOf(tempMaxVisibleRid);
							// maxVisibleRid only ever decreases here: a receipt is needed only
							// when this row's id is lower than the stored value.
							needSendReceipt = maxVisibleRid < activity.maxVisibleRid ? true : false;
							activity.maxVisibleRid = needSendReceipt ? maxVisibleRid : activity.maxVisibleRid;
							Logger.info("MessageActivity", "onScroll()...,maxVisibleRid:" + activity.maxVisibleRid + "tempMaxVisibleRid:" + maxVisibleRid + ",needReceipt:"
									+ needSendReceipt);
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

					Logger.info("MessageActivity", "onScroll()...,maxVisibleRid:" + activity.maxVisibleRid);
					// isReceiptTaskRunning stops new tasks from being posted while a send is in
					// progress; a task posted earlier may still run.
					if (!activity.isReceiptTaskRunning && needSendReceipt && activity.mHandler != null) {
						activity.mHandler.postDelayed(new DelayedReceiptTask(this), 500);
					}
				}
			}
		}
		break;
	}
}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
		if (visibleItemCount+firstVisibleItem == totalItemCount) {
            activity.isToReflash = true ; 
        } else {
        	activity.isToReflash = false ; 
        }
	}

}
