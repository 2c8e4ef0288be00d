/*
 * Closes the main preferences screen's clearDialog when the view it is attached to is clicked;
 * clearDialog must already exist.
 */
package com.obvaren.emicall.ui.prefs;

import android.view.View;
import android.view.View.OnClickListener;

final class DismissDialogClickListener implements OnClickListener
{
    final PrefsMainActivity activity;

    DismissDialogClickListener(PrefsMainActivity paramPrefsMainActivity)
    {
        this.activity = paramPrefsMainActivity;
    }

    public final void onClick(View paramView)
    {
        this.activity.clearDialog.dismiss();
    }
}
