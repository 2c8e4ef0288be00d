/*
 * Shows a paste popup under the dial field when it is empty. The popup's click handler is a
 * ClipboardPasteClickListener, which reaches the fragment through this listener.
 */
package com.obvaren.emicall.ui;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.obvaren.emicall.R;

final class DialerPasteLongClickListener implements
		View.OnLongClickListener {
	final DialerFragment fragment;

	DialerPasteLongClickListener(DialerFragment dialerFragment) {
		fragment = dialerFragment;
	}

	public final boolean onLongClick(View view) {
		if (TextUtils.isEmpty(fragment.digits.getText())) {
			View popupView = LayoutInflater
					.from(fragment.getActivity()).inflate(
							R.layout.paste_view, null);
			// Each long press replaces fragment.popup, which is the field the paste listener
			// dismisses.
			fragment.popup = new PopupWindow(popupView,
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			fragment.popup.setOutsideTouchable(true);
			// A background drawable is set alongside setOutsideTouchable so that touches outside
			// the popup can dismiss it.
			fragment.popup.setBackgroundDrawable(new BitmapDrawable());
			fragment.popup.showAsDropDown(view);
			popupView.setOnClickListener(new ClipboardPasteClickListener(
					this));
		}
		// The long press is consumed even when the field has text and no popup is shown.
		return true;
	}
}
