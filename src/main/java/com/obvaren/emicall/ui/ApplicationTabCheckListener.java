/*
 * Sets the application tab's text color from its checked state, using one color when the tab is
 * checked and a second color when it is unchecked.
 */
package com.obvaren.emicall.ui;

import android.graphics.Color;
import android.widget.CompoundButton;

final class ApplicationTabCheckListener implements android.widget.CompoundButton.OnCheckedChangeListener {

    ApplicationTabCheckListener(EmiSipHome emisiphome) {
        this.home = emisiphome;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag1) {
        // The flag is the new checked state, so the color follows every toggle, including being
        // unchecked when another tab is chosen.
        if (flag1)
            this.home.applicationTab.setTextColor(Color.parseColor("#18aeed"));
        else
            this.home.applicationTab.setTextColor(Color.parseColor("#9b9b9b"));
    }

    final EmiSipHome home;
}
