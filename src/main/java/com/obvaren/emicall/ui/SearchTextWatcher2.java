/*
 * Switches the chooser between search mode and normal mode as the search text changes; only
 * onTextChanged does any work. Empty text hides the search list and the delete icon, brings back
 * the title bar and either the default choose panel or the view pager, refreshes the UI and hides
 * the keyboard. Any other text hides those views and the dial pad, shows the search list and runs
 * findbyContasts with the text.
 */
package com.obvaren.emicall.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import java.util.regex.Pattern;

final class SearchTextWatcher2 implements TextWatcher{
    final ChooseContactsActivity activity;


    SearchTextWatcher2(ChooseContactsActivity chooseContactsActivity) {
        activity = chooseContactsActivity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charsequence, int i,
                                        int j, int k) {
    }

    @Override
    public final void onTextChanged(CharSequence charsequence, int i, int j,
                                    int k) {
        if (charsequence.length() == 0) {
            activity.ivSearchDel.setVisibility(View.GONE);
            activity.lvSearchList.setVisibility(View.GONE);
            activity.titleBar.setVisibility(View.VISIBLE);
            boolean isFromMessage = activity.isFromMessage;
            // displayDefault decides which of the two panels is visible; exactly one of them is
            // shown.
            if (activity.displayDefault) {
                activity.ll_choose.setVisibility(View.VISIBLE);
                activity.viewpager.setVisibility(View.GONE);
            } else {
                activity.ll_choose.setVisibility(View.GONE);
                activity.viewpager.setVisibility(View.VISIBLE);
            }
            activity.refreshUi();
            activity.hideInputMethod(activity.viewpager);
        } else
        {

            EmiSipHome.increaseSearch(String.valueOf(charsequence));

            activity.titleBar.setVisibility(View.GONE);
            activity.ivSearchDel.setVisibility(View.VISIBLE);
            activity.lvSearchList.setVisibility(View.VISIBLE);
            activity.ll_choose.setVisibility(View.GONE);
            activity.viewpager.setVisibility(View.GONE);
            // When the dial pad is showing, it is replaced by the title text and the keyboard
            // toggle button.
            if(activity.callPad.isShown()){
                activity.callPad.setVisibility(View.GONE);
                activity.digits.setVisibility(View.GONE);
                activity.txt_invite_title.setVisibility(View.VISIBLE);
                activity.ivShowKeyboard.setVisibility(View.VISIBLE);
            }
            // Only the first character is tested against the common CJK ideograph range: text that
            // starts with such a character sets isHanZi, and text that starts with a Latin letter
            // or a digit clears it.
            activity.isHanZi = Pattern.matches("[\u4e00-\u9fa5]", charsequence.subSequence(0, 1));
            activity.findbyContasts(String.valueOf(charsequence));
        }
    }
}
