/*
 * Hides the fragment's add-contacts hint on any touch and returns true, so the touched view
 * handles the event no further.
 */
package com.obvaren.emicall.ui;

import android.view.MotionEvent;
import android.view.View;

final class AddHintTouchListener implements View.OnTouchListener {
	final ContactsFragment fragment;
	
	AddHintTouchListener(ContactsFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		fragment.contacts_add_hint.setVisibility(View.GONE);
		return true;
	}
	
};
