/*
 * Hides the activity's bottom bar whenever the watched view gains focus; losing focus leaves the
 * bar hidden.
 */
package com.obvaren.emicall.ui.excel;

import android.view.View;

final class FocusHideListener implements View.OnFocusChangeListener {
    final ExcelActivity activity;

    FocusHideListener(ExcelActivity activity) {
        this.activity = activity;
    }

    public final void onFocusChange(View view, boolean flag) {
        if (flag)
            activity.bottomBar.setVisibility(View.GONE);
    }
}
