/*
 * Text watcher for the notice editor. After each edit it copies the whole text into the activity's
 * notice field and shows how many of 140 characters remain.
 */
package com.obvaren.emicall.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.obvaren.emicall.utils.Logger;

final class NoticeTextWatcher
    implements TextWatcher
{
    final NoticeEditActivity activity;

    NoticeTextWatcher(NoticeEditActivity noticeeditactivity)
    {
        super();
        activity = noticeeditactivity;
    }

    @Override
    public final void afterTextChanged(Editable editable)
    {
        activity.notice = editable.toString();
        Logger.info("NoticeEditActivity",
                "afterTextChanged()..., length:" + activity.notice.length() + ", mNotice:" + activity.notice);
        // 25 characters show "115". Nothing here clamps the count, so text past 140 characters
        // would show a negative number.
        activity.contentCountView.setText("" + (140 - activity.notice.length()));
    }

    @Override
    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    @Override
    public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }
}
