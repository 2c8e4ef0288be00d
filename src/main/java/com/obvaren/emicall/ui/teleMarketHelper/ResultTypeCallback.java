/*
 * Stores the result types fetched from the server on TeleMarketActivity, unless the activity has
 * been destroyed. A failure leaves the stored value unchanged.
 */
package com.obvaren.emicall.ui.teleMarketHelper;

import com.obvaren.emicall.models.Callback;
import com.obvaren.emicall.models.TeleMarketResultType;

final class ResultTypeCallback implements Callback {
    final TeleMarketActivity activity;

    ResultTypeCallback(TeleMarketActivity teleMarketActivity) {
        activity = teleMarketActivity;
    }

    @Override
    public final void onSuccess(Object t) {
        TeleMarketResultType resultType = (TeleMarketResultType) t;
        if (activity.isDestroyed)
            return;
        activity.resultType = resultType;
    }

    @Override
    public final void onFailture(Integer code, String msg) {
        if (activity.isDestroyed)
            return;
    }
}
