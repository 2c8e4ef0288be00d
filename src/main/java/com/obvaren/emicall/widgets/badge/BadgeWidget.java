package com.obvaren.emicall.widgets.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * The unread count on the app's launcher icon, sent with the badge broadcast the launchers that
 * show counts listen to (Samsung, LG, Sony and others).
 */
public final class BadgeWidget {

    public static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    public static void updateBadge(Context context, int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launcher activity there is nothing to badge, so nothing is sent.
        if (launch == null || launch.getComponent() == null) {
            return;
        }
        ComponentName component = launch.getComponent();
        Intent badge = new Intent(ACTION_BADGE_COUNT_UPDATE);
        // Negative counts are sent as 0. Launchers that do not listen for this broadcast ignore
        // it.
        badge.putExtra("badge_count", Math.max(0, count));
        badge.putExtra("badge_count_package_name", component.getPackageName());
        badge.putExtra("badge_count_class_name", component.getClassName());
        context.sendBroadcast(badge);
    }
}
