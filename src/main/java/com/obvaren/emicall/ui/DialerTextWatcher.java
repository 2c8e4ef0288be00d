/*
 * Keeps the dialer controls in step with the dial field text. It enables the GSM call button once
 * at least three digits are typed, and swaps between the tab bar and the call controls depending
 * on whether the field is empty.
 */
package com.obvaren.emicall.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.obvaren.emicall.utils.AppUtils;

final class DialerTextWatcher implements TextWatcher {
   final DialerFragment fragment;

   DialerTextWatcher(DialerFragment dialerFragment) {
      fragment = dialerFragment;
   }

   public final void afterTextChanged(Editable text) {
   }

   public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
   }

   public final void onTextChanged(CharSequence s, int start, int before, int count) {
      // Only digits are counted. Example: "1-2" counts 2, so the GSM button stays unclickable;
      // "123" counts 3 and enables it.
      fragment.lengthOfText = s.toString().replaceAll("[^\\d]", "").length();
      if(fragment.lengthOfText >= 3) {
         fragment.rlGsmCall.setClickable(true);
      } else {
         fragment.rlGsmCall.setClickable(false);
      }

      // Empty text shows the tabs and hides the call and delete buttons, and passes false to
      // setSipRegistered. Non-empty text reverses this and passes true.
      if(s.length() == 0) {
         fragment.ivCall.setVisibility(View.GONE);
         fragment.meetingTab.setVisibility(View.VISIBLE);
         fragment.rlMessage.setVisibility(View.VISIBLE);
         fragment.rlContacts.setVisibility(View.VISIBLE);
         fragment.rlSetting.setVisibility(View.VISIBLE);
         fragment.dialerTab.setVisibility(View.VISIBLE);
         fragment.contactTab.setVisibility(View.VISIBLE);
         fragment.app.setSipRegistered(false);
         fragment.deleteNum.setVisibility(View.GONE);
      } else {
         fragment.ivCall.setVisibility(View.VISIBLE);
         fragment.meetingTab.setVisibility(View.GONE);
         fragment.rlContacts.setVisibility(View.GONE);
         fragment.rlMessage.setVisibility(View.GONE);
         fragment.rlSetting.setVisibility(View.GONE);
         fragment.contactTab.setVisibility(View.GONE);
         fragment.dialerTab.setVisibility(View.GONE);
         fragment.app.setSipRegistered(true);
         fragment.deleteNum.setVisibility(View.VISIBLE);
         fragment.digits.setVisibility(View.VISIBLE);
         fragment.tv_dial_title.setVisibility(View.GONE);
         // Every non-empty change is also passed to handleSecretCode.
         AppUtils.handleSecretCode(fragment.app, s.toString());
      }
   }
}
