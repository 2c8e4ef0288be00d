/*
 * Answers whether the device has telephony, computing the answer once and keeping it in static
 * fields shared by all callers. The first call reads the phone type from the telephony service
 * and, in the same pass, records which activities handle a privileged call intent for a tel: URI.
 * Later calls return the stored flag without using the context.
 */
package com.obvaren.emicall.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

public final class CallAppResolver {
    /**
     * Set only at the end of the first probe; until then each call reruns it.
     */
    private static boolean initialized = false;
    private static boolean hasTelephony = false;
    private static List<ResolveInfo> emergencyActivities = null;
    private static ResolveInfo emergencyActivity = null;

    private static List<ResolveInfo> queryActivities(
            Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> list;
        try {
            list = pm.queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
        } catch (NullPointerException npe) {
            list = new ArrayList<ResolveInfo>();
        }
        return list;
    }

    public static boolean isTelephonyAvailable(Context context) {
        if (!initialized) {
            final TelephonyManager telephonyManager = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any phone type other than PHONE_TYPE_NONE counts as telephony.
            hasTelephony = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;

            Intent intent = new Intent("android.intent.action.CALL_PRIVILEGED");
            Uri.Builder builder = new Uri.Builder();
            builder.scheme("tel").appendPath("123");
            intent.setData(builder.build());
            emergencyActivities = queryActivities(context, intent);
            // The single activity the system would pick by default for the intent, kept beside the
            // full list of matches.
            emergencyActivity = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

            initialized = true;
        }
        return hasTelephony;
    }
}
