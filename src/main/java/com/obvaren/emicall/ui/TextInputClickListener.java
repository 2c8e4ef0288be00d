/*
 * Switches the rings screen from recording to keyboard text entry. It closes the record dialog,
 * toggles the soft keyboard and hides the recording controls. It then shows and focuses the text
 * input with the test controls and sets canPlay, so a later OK click takes the text path.
 */
package com.obvaren.emicall.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class TextInputClickListener implements View.OnClickListener {
 
	final IVRRingsActivity activity;
    
	TextInputClickListener(IVRRingsActivity activityRef) {
		activity=activityRef;
		
	}
	@Override
	public final void onClick(View viewx)
    {
        // 切换到键盘编辑模式
		activity.recordDialog.cancel();
		activity.recordOperateLayout.setVisibility(View.VISIBLE);
        InputMethodManager imm = (InputMethodManager)activity.ringInput.getContext().getSystemService(
            Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's current state rather than always opening it.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        
        activity.recordOperateLinear.setVisibility(View.GONE);
        activity.ringInput.setVisibility(View.VISIBLE);
        activity.ringInput.setFocusable(true);
        activity.ringInput.setFocusableInTouchMode(true);
        activity.ringInput.requestFocus();

        // Reapplying the current selection end keeps the cursor where it was once focus is
        // requested.
        int currPos = activity.ringInput.getSelectionEnd();
        activity.ringInput.setSelection(currPos);
        activity.testOperateLayout.setVisibility(View.VISIBLE);
        
        activity.canPlay = true;
    }

}
