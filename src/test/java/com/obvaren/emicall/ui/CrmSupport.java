/*
 * Helpers for the CRM tests. home clears three static singletons by reflection, sets storage up so
 * the app syncs, signs a given mobile in and waits for the sync_data_finish broadcast. stored
 * calls the server store's where method reflectively, and storedField reads one field of its first
 * match. rows counts what a ListView's adapter holds.
 */
package com.obvaren.emicall.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.obvaren.emicall.ui.wizards.SignedIn;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.EnterpriseServer;

/** Test support for the CRM screens: reads what the replacement server stored. */
public final class CrmSupport {
    /** Li Lei, 8002 (uid 2), a plain member of the seeded enterprise; Acme Trading is shared with him. */
    public static final String MEMBER_MOBILE = "13800000001";

    private CrmSupport() {
    }

    /** Signs this member in on a device whose storage is mounted with room (the app syncs only then). */
    public static EmiSipHome home(EnterpriseServer server, String mobile) throws Exception {
        // a fresh process: no singleton left over from an earlier test in this JVM
        // (its task flags, its notification manager, its account settings)
        String[][] singletons = {{"service.SyncServiceHelper", "helper"}, {"service.NotificationHelper", "instance"},
                {"utils.Enviroment", "enviroment"}};
        // Each pair names a class under com.obvaren.emicall and one of its static fields. A
        // missing class or field throws here and fails the test before sign-in.
        for (String[] single : singletons) {
            Field instance = Class.forName("com.obvaren.emicall." + single[0]).getDeclaredField(single[1]);
            instance.setAccessible(true);
            // The first null is the receiver of a static field; the field is nulled so the next
            // use builds a new instance.
            instance.set(null, null);
        }
        // Set before SignedIn.home, because the sync is decided after the directory download that
        // the sign-in starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        EmiSipHome home = SignedIn.home(server, mobile);
        // the sync after the directory download has ended (the user's first sync)
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().toArray(new Intent[0])) {
                    if ("sync_data_finish".equals(sent.getAction())) {
                        return Boolean.TRUE;
                    }
                }
                return null;
            }
        });
        return home;
    }

    /** The server's stored entities of a kind ("customer", "event") whose field has this value. */
    @SuppressWarnings("unchecked")
    public static List<JsonObject> stored(EnterpriseServer server, String type, String key, String value) throws Exception {
        Object store = server.store();
        // getDeclaredMethod finds where only if the store's runtime class declares it itself, not
        // through inheritance; setAccessible lets a non-public method be called.
        Method where = store.getClass().getDeclaredMethod("where", String.class, String.class, String.class);
        where.setAccessible(true);
        // The cast is unchecked, so a list of some other element type fails only when an element
        // is read. An exception thrown inside where arrives wrapped in InvocationTargetException.
        return (List<JsonObject>) where.invoke(store, type, key, value);
    }

    /** The text of a field of the first stored entity matching, or null when none matches. */
    public static String storedField(EnterpriseServer server, String type, String key, String value, String field)
            throws Exception {
        List<JsonObject> found = stored(server, type, key, value);
        // No match gives null, which is distinct from the "" returned below for a matching entity
        // that lacks the field.
        if (found.isEmpty()) {
            return null;
        }
        // getAsString throws when the field holds a nested JSON object.
        return found.get(0).has(field) ? found.get(0).get(field).getAsString() : "";
    }

    /** Number of rows a list shows, 0 while it has no adapter. */
    public static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // A null adapter counts as 0 rows, so callers can poll a list before it is filled.
        return adapter == null ? 0 : adapter.getCount();
    }
}
