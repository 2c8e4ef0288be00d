/*
 * Resets the header arrow of TeleMarketActivity whenever its popup window is dismissed, whatever
 * caused the dismissal.
 */
package com.obvaren.emicall.ui.teleMarketHelper;

import android.widget.PopupWindow;

final class PopupDismissListener implements PopupWindow.OnDismissListener {
    final TeleMarketActivity activity;

    PopupDismissListener(TeleMarketActivity teleMarketActivity) {
        activity = teleMarketActivity;
    }

    @Override
    public final void onDismiss() {
        activity.hideHeaderArrow();
    }
}
