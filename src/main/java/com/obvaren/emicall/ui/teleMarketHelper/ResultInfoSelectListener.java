/*
 * Applies a result type picked in the activity's type popup: it hides the header arrow, closes the
 * popup and refreshes the tabs. When tabMode is not 0, a newly chosen id becomes the shared
 * filter, the right tab shows its label and the list loader restarts. Picking the id already in
 * use skips the reload.
 */
package com.obvaren.emicall.ui.teleMarketHelper;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.TeleMarketResultInfo;
import com.obvaren.emicall.widgets.TypePopupWindow;

final class ResultInfoSelectListener implements TypePopupWindow.OnSelectListener {
    final TeleMarketActivity activity;

    ResultInfoSelectListener(TeleMarketActivity teleMarketActivity) {
        activity = teleMarketActivity;
    }

    @Override
    public final void onSelected(TeleMarketResultInfo teleMarketResultInfo) {
        activity.hideHeaderArrow();
        activity.typePopup.dismiss();
        activity.updateTabs();
        if (activity.tabMode != 0) {
            String tmp_cm_result_id = String.valueOf(teleMarketResultInfo.id);
            // resultFilter and hasDialLabel are static, so the filter and label are shared by
            // every instance of the activity. The comparison ignores case.
            if (!TeleMarketActivity.resultFilter.equalsIgnoreCase(tmp_cm_result_id)) {
                TeleMarketActivity.resultFilter = tmp_cm_result_id;
                // The id "-1" shows the generic dialed-tab label instead of a result name.
                if (TeleMarketActivity.resultFilter.equalsIgnoreCase("-1")) {
                    TeleMarketActivity.hasDialLabel = activity.getString(R.string.tele_market_tab_has_dial);
                } else {
                    TeleMarketActivity.hasDialLabel = teleMarketResultInfo.cm_result;
                }
                activity.tabRightText.setText(TeleMarketActivity.hasDialLabel);
                activity.getLoaderManager().restartLoader(1010100, null, activity.cursorCallbacks);
                return;
            }
        }
    }
}
