/*
 * Handles the rename screen's buttons: back, save, and clear.
 */
package com.obvaren.emicall.ui.messages;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.utils.Logger;

final class NameActionClickListener implements
		android.view.View.OnClickListener {

	final MessageDisplayNameActivity activity;

	NameActionClickListener(MessageDisplayNameActivity messagedisplaynameactivity) {
		activity = messagedisplaynameactivity;
	}

	@Override
	public final void onClick(View view) {
		if (view.getId() == R.id.txt_display_back) {
			activity.onBackPressed();
			// finish follows onBackPressed so the screen closes with no result set.
			activity.finish();
		} else if (view.getId() == R.id.txt_display_save) {
			// An empty name is rejected with a toast; a non-empty one is returned as "newname"
			// with RESULT_OK.
			if (activity.nameEdit.getText().toString().length() > 0) {
				Intent intent = new Intent();
				intent.putExtra("newname", activity.nameEdit.getText().toString());
				activity.setResult(Activity.RESULT_OK, intent);
				Logger.info("MessageDisplayNameActivity",
						(new StringBuilder("onClick()...,  newname:"))
						.append(activity.nameEdit.getText().toString()).toString());
				activity.finish();
			} else {
				Toast.makeText(activity,
						R.string.input_can_not_be_null, Toast.LENGTH_SHORT)
						.show();
			}
		} else if (view.getId() == R.id.img_meet_delete) {
			// The text is cleared only when it is not already empty, which avoids a needless
			// change event.
			if (!activity.nameEdit.getText().toString().equals(""))
				activity.nameEdit.setText("");
		}
	}
}
