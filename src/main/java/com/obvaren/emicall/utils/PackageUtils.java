/*
 * Wraps PackageManager queries: whether a package is installed, whether an intent has any activity
 * to handle it, an app's display label, and which other app the user has set as preferred for
 * calls. The last one scans preferred activities twice, first across all packages to collect
 * candidates whose filters cover calling, then per candidate to confirm, and returns the first
 * confirmed package name or an empty string.
 */
package com.obvaren.emicall.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public final class PackageUtils {

    public static boolean isPackageInstalled(final Context paramContext, final String packageName) {
        PackageInfo localPackageInfo;
        try {
            localPackageInfo =
                    paramContext.getPackageManager().getPackageInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            localPackageInfo = null;
        }
        return localPackageInfo != null;
    }

    public static boolean canResolveIntent(final Context paramContext,
                                           final Intent paramIntent) {
        final PackageManager localPackageManager =
                paramContext.getPackageManager();
        final List<ResolveInfo> localList =
                localPackageManager.queryIntentActivities(paramIntent,
                        PackageManager.GET_ACTIVITIES);
        // A null result is treated like an empty one, so the answer is false.
        return (localList != null) && (localList.size() > 0);
    }

    public static String getAppLabel(final Context paramContext,
                                     final String packageName) {
        // Stays empty when the package is unknown, so callers get "" rather than an exception.
        String localCharSequence = "";
        try {
            final PackageManager localPackageManager =
                    paramContext.getPackageManager();
            final ApplicationInfo localApplicationInfo =
                    localPackageManager.getApplicationInfo(packageName, 0);
            localCharSequence =
                    String.valueOf(localPackageManager
                            .getApplicationLabel(localApplicationInfo));
        } catch (final PackageManager.NameNotFoundException e) {
            // unknown package: fall back to an empty label
        }
        return localCharSequence;
    }

	public static String getDefaultCallApp(Context paramContext) {
        // When this preference is true the lookup is skipped and "" is returned at once.
        boolean bool = UserSession.getInstance().getPreferenceStore().getBoolean("SHOW_VISIBLE_APP_SETTINGS", false);
        if (bool)
            return "";
        List<String> resultList = new ArrayList<String>();
        List<ComponentName> list = new ArrayList<ComponentName>();
        List<IntentFilter> filters = new ArrayList<IntentFilter>();

        Logger.info("PackageUtils", "start from launcher...");
        PackageManager pm = paramContext.getPackageManager();
        // A null package name asks for the preferred activities of every package; filters and list
        // are filled in step, so filter i belongs to component i.
        pm.getPreferredActivities(filters, list, null);
        Logger.info("PackageUtils", "package size:" + filters.size());
        for (int i = 0; i < filters.size(); i++) {
            IntentFilter filter = filters.get(i);
            // A filter counts as a call handler if it declares CALL or DIAL, or VIEW together with
            // the tel scheme; a VIEW filter for http alone does not match.
            if (filter.hasAction(Intent.ACTION_CALL) || filter.hasAction(Intent.ACTION_DIAL)
                    || (filter.hasAction(Intent.ACTION_VIEW) && filter.hasDataScheme("tel"))) {
                ComponentName componentName = list.get(i);
                if (componentName != null) {
                    Logger.info("PackageUtils",
                            "package:" + componentName.getPackageName() + " call:" + filter.hasAction(Intent.ACTION_CALL)
                                    + " dial:" + filter.hasAction(Intent.ACTION_DIAL) + " view:" + filter.hasAction(Intent.ACTION_VIEW)
                                    + " tel:" + filter.hasDataScheme("tel"));
                    // The own package is left out so it is never returned; a package can be added
                    // more than once if several of its filters match.
                    if (!paramContext.getPackageName().equals(componentName.getPackageName())) {
                        resultList.add(componentName.getPackageName());
                    }
                } else {
                    Logger.info("PackageUtils", "no package.");
                }
            }
        }
        for (String result : resultList) {
            // Both lists are cleared before each query so entries from the previous candidate do
            // not carry over.
            list.clear();
            filters.clear();
            // Narrows the query to the preferred activities of this one candidate package.
            pm.getPreferredActivities(filters, list, result);
            Logger.info("PackageUtils", "right package size:" + list.size());
            if (list.size() > 0 && filters.size() > 0) {
                for (IntentFilter f : filters) {
                    if (f.hasAction(Intent.ACTION_CALL) || f.hasAction(Intent.ACTION_DIAL)
                            || (f.hasAction(Intent.ACTION_VIEW) && f.hasDataScheme("tel"))) {
                        Logger.info("PackageUtils", "right package is " + result);
                        // The first candidate, in the order collected above, that still has a
                        // matching filter wins.
                        return result;
                    }
                }
            }

        }
		// Also the result when no package other than this app is preferred for calls.
		return "";
    }

}
