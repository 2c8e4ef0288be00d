/*
 * Pastes clipboard text into the dial field as digits only. If the clipboard has no text, the
 * popup is simply dismissed.
 */
package com.obvaren.emicall.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

final class ClipboardPasteClickListener implements View.OnClickListener {
	final DialerPasteLongClickListener parent;

	ClipboardPasteClickListener(DialerPasteLongClickListener listener) {
		parent = listener;
	}

	public final void onClick(View v) {
		ClipboardManager clipboard = (ClipboardManager) parent.fragment
				.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		if (!clipboard.hasText()) {
			parent.fragment.popup.dismiss();
		} else {
			String phone = clipboard.getText().toString();
			// A "+86" prefix loses 3 characters. A bare "86" prefix loses 2 only when the text is
			// longer than 8 characters. Example: "+86 123-4567" becomes "1234567", "86123456789"
			// becomes "123456789", and "861234" stays whole.
			if (phone.startsWith("+86")) {
				phone = phone.substring(3);
			} else if (phone.startsWith("86") && phone.length() > 8) {
				phone = phone.substring(2);
			}
			phone = phone.replaceAll("[^\\d]", "");
			parent.fragment.digits.setText(phone);
			// Puts the cursor after the pasted digits.
			parent.fragment.digits.setSelection(parent.fragment.digits
					.getText().length());
			parent.fragment.popup.dismiss();
		}
	}
}
