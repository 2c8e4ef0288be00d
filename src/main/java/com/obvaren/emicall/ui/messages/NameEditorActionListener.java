/*
 * Consumes the keyboard action with id 6 on the name field and logs it; any other action id is
 * left for default handling.
 */
package com.obvaren.emicall.ui.messages;

import android.view.KeyEvent;
import android.widget.TextView;

import com.obvaren.emicall.utils.Logger;

final class NameEditorActionListener implements
		android.widget.TextView.OnEditorActionListener {

	final MessageDisplayNameActivity activity;

	NameEditorActionListener(MessageDisplayNameActivity messagedisplaynameactivity) {
		activity = messagedisplaynameactivity;
	}

	@Override
	public final boolean onEditorAction(TextView textview, int actionId, KeyEvent keyevent) {
		if (actionId == 6) {
			Logger.info("MessageDisplayNameActivity", "onEditorAction()...");
			// Returning true stops the editor's default handling for that action.
			return true;
		} else {
			return false;
		}
	}
}
