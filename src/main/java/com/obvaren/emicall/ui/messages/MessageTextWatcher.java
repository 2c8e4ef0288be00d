/*
 * Keeps the message input's caret, its send and press-to-speak buttons, and its '@' mentions in
 * step with each edit. beforeTextChanged snapshots the caret position, the old length, and the
 * text split at the caret into textBefore and textAfter. afterTextChanged then uses that snapshot
 * and the length stored on the activity to move the caret and toggle the buttons. When the text
 * grows it may open the contact picker. Otherwise it may delete a whole mention. The watcher
 * shares currentLength and beforeLength with the activity, so these must reflect the last edit it
 * saw.
 */
package com.obvaren.emicall.ui.messages;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.obvaren.emicall.ui.ChooseContactsActivity;
import com.obvaren.emicall.utils.Logger;

final class MessageTextWatcher
    implements TextWatcher
{

    final MessageActivity activity;
    String textAfter;
    String textBefore;
    int selectionEnd;

    MessageTextWatcher(MessageActivity activity1)
    {
        activity = activity1;
    }

    public final void afterTextChanged(Editable editable)
    {
        // Shifts the old caret by the change in length. For example, a caret at 5 with length
        // going from 10 to 12 lands at 7. A negative result skips the move, and an out-of-range
        // one falls back to the end of the text.
        if(selectionEnd - activity.currentLength + editable.length() >= 0)
            try
            {
                activity.message_content.setSelection(selectionEnd - activity.currentLength + editable.length());
            }
            catch(IndexOutOfBoundsException e)
            {
                activity.message_content.setSelection(editable.length());
            }
        activity.currentLength = editable.length();
        if(activity.currentLength > 0)
        {
            activity.txt_press_speak.setVisibility(View.GONE);
            activity.txt_send.setVisibility(View.VISIBLE);
        }  else{
        	Logger.info("MessageActivity", "afterTextChanged()..., talkfrom: " + activity.talkfrom);
            // With empty text, feedback chats and meetings whose id contains w_all or n_all hide
            // press-to-speak.
            if(activity.talkfrom != null && activity.talkfrom.contains("feedback"))
            {
                activity.txt_press_speak.setVisibility(View.GONE);
            } else
            {
                    if(activity.webMeeting != null && (activity.webMeeting.getMid().contains("w_all") || activity.webMeeting.getMid().contains("n_all")))
                        activity.txt_press_speak.setVisibility(View.GONE);
                    else
                        activity.txt_press_speak.setVisibility(View.VISIBLE);
            }
            // Send is hidden for empty text in other meetings, or in non-feedback chats.
            if(activity.webMeeting != null && !activity.webMeeting.getMid().contains("w_all") && !activity.webMeeting.getMid().contains("n_all") || activity.talkfrom != null && !activity.talkfrom.contains("feedback"))
                activity.txt_send.setVisibility(View.GONE);
        }
        // Only growth in a meeting whose id lacks w_all and n_all can trigger the picker; every
        // other edit falls to the mention check below.
        if(activity.currentLength > activity.beforeLength && activity.webMeeting != null && (!activity.webMeeting.getMid().contains("w_all") && !activity.webMeeting.getMid().contains("n_all")))
        {
            // a freshly typed '@' opens the contact picker
            if(activity.message_content.getSelectionEnd() > 0 && editable.toString().charAt(activity.message_content.getSelectionEnd() - 1) == '@' && (!activity.msgValue.equals("1") && !activity.msgValue.equals("11")))
            {
                Intent intent = new Intent(activity, ChooseContactsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("invite_type", "choose_one_contact");
                bundle.putBoolean("com.emicall.from.message", true);
                bundle.putSerializable("TALK_WEBMEETING", activity.webMeeting);
                intent.putExtras(bundle);
                // Request code 99 identifies this picker's result.
                activity.startActivityForResult(intent, 99);
            }
        } else
        if(textBefore.contains("@"))
        {
            // deleting into a mention removes the whole mention
            String s = textBefore.substring(textBefore.lastIndexOf("@"), textBefore.length());
            // Only a trailing '@' segment listed in atUser is removed. For example, textBefore "hi
            // @Ann" gives s "@Ann", and the text becomes transferBody("hi " + textAfter).
            if(activity.atUser.contains(s))
                activity.message_content.setText(activity.transferBody(textBefore.substring(0, textBefore.lastIndexOf("@")) + textAfter));
        }
    }

    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
    {
        selectionEnd = activity.message_content.getSelectionEnd();
        activity.beforeLength = charsequence.length();
        // Both halves are taken from the pre-edit text, split at the caret, for afterTextChanged
        // to rebuild from.
        textBefore = charsequence.toString().substring(0, selectionEnd);
        textAfter = charsequence.toString().substring(selectionEnd, activity.message_content.getText().length());
    }

    public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }
}
