/*
 * Updates the dial-back screen's status text, hint lines and disconnect button from handler
 * messages. Messages 0, 1 and 2 each pick a different wording.
 */
package com.obvaren.emicall.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.obvaren.emicall.R;

final class DialBackHandler extends Handler {
	final DialBackActivity activity;

	DialBackHandler(DialBackActivity activity) {
		this.activity = activity;
	}

	public final void dispatchMessage(Message message) {
		// The default label is listed first, but Java matches by value, so only 0, 1 and 2 do
		// work. Any other what returns with no change. Every branch first checks disconnectLayout,
		// so no view is touched while it is null.
		switch (message.what) {
		default:
			return;
		// Message 0 shows the "calling back" status with the late-call hints and the leave wording
		// on the disconnect button.
		case 0:
			if (this.activity.disconnectLayout != null) {
				this.activity.callStatusView.setText(this.activity
						.getString(R.string.calling_back));
				this.activity.callStatusDetailView
						.setVisibility(View.GONE);
				this.activity.hintLayout.setVisibility(View.VISIBLE);
				this.activity.firstHintLine.setText(this.activity
						.getString(R.string.dialback_error_late_first));
				this.activity.secondHintLine.setText(this.activity
						.getString(R.string.dialback_error_late_second));
				this.activity.tipsLayout.setVisibility(View.GONE);
				this.activity.disconnectLayout
						.setVisibility(View.VISIBLE);
				this.activity.disconnectButton.setText(this.activity
						.getString(R.string.dialback_disconnect_leave));
			}
			return;
		// Message 1 acts only when no call session is known or the session has ended. Unlike the
		// other cases, it also cancels hintTimer.
		case 1:
			if ((this.activity.disconnectLayout != null)
					&& ((this.activity.callSession == null) || ((this.activity.callSession != null) && (this.activity.callSession
							.isAfterEnded())))) {
				this.activity.callStatusDetailView.setVisibility(View.GONE);
				this.activity.hintLayout.setVisibility(View.VISIBLE);
				this.activity.callStatusView.setText(this.activity
						.getString(R.string.calling_error));
				this.activity.firstHintLine.setText(this.activity
						.getString(R.string.dialback_error_hint_first));
				this.activity.secondHintLine.setText(this.activity
						.getString(R.string.dialback_error_hint_second));
				this.activity.tipsLayout.setVisibility(View.GONE);
				this.activity.disconnectLayout
						.setVisibility(View.VISIBLE);
				this.activity.disconnectButton
						.setText(this.activity
								.getString(R.string.dialback_disconnect_end));
				this.activity.hintTimer.cancel();
			}
			return;
		// Case 2 has no statements and leaves the switch. It is the only value that reaches the
		// block below, because cases 0 and 1 and default all return.
		case 2:
		}
		if (this.activity.disconnectLayout != null) {
			this.activity.callStatusView.setText(this.activity
					.getString(R.string.calling_error));
			this.activity.callStatusDetailView
					.setVisibility(View.GONE);
			this.activity.hintLayout.setVisibility(View.VISIBLE);
			this.activity.firstHintLine.setText(this.activity
					.getString(R.string.dialback_error_hint_first));
			this.activity.secondHintLine.setText(this.activity
					.getString(R.string.dialback_error_hint_second));
			this.activity.tipsLayout.setVisibility(View.GONE);
			this.activity.disconnectLayout
					.setVisibility(View.VISIBLE);
			this.activity.disconnectButton.setText(this.activity
					.getString(R.string.dialback_disconnect_end));
		}
	}
}
