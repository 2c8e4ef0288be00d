/*
 * Cancels EmiSipHome's clear dialog, sets its reference to null, then launches the intent stored
 * at construction.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.view.View;

final class DialogIntentListener implements android.view.View.OnClickListener {

    final EmiSipHome home;
    final Intent intent;

    DialogIntentListener(EmiSipHome emiSipHome, Intent intent)
    {
        home = emiSipHome;
        this.intent = intent;
    }

    @Override
    public final void onClick(View view)
    {
        home.clearDialog.cancel();
        home.clearDialog = null;
        // setFlags replaces every flag already on the intent instead of adding to them.
        intent.setFlags(0x10000000);
        try
        {
            // A launch failure, such as no activity matching the intent, is printed and swallowed
            // so the click does not crash.
            home.startActivity(intent);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }
}
