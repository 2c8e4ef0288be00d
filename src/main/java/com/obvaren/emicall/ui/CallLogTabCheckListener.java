/*
 * Sets the call log tab's text color from its checked state.
 */
package com.obvaren.emicall.ui;

import android.graphics.Color;
import android.widget.CompoundButton;

/**
 * 中部导航按钮的button变色
 */
final class CallLogTabCheckListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    CallLogTabCheckListener(EmiSipHome emisiphome) {
        this.home = emisiphome;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag1) {
        // The flag is the new checked state, so the tab shows the first color while checked and
        // the second color otherwise.
        if (flag1)
            this.home.calllogTab.setTextColor(Color.parseColor("#18aeed"));
        else
            this.home.calllogTab.setTextColor(Color.parseColor("#9b9b9b"));
    }

    final EmiSipHome home;
}
