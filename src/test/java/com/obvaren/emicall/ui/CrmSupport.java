package com.obvaren.emicall.ui;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;

import java.lang.reflect.Method;
import java.util.List;

import stubserver.EnterpriseServer;

/** Test support for the CRM screens: reads what the replacement server stored. */
public final class CrmSupport {
    /** Li Lei, 8002 (uid 2), a plain member of the seeded enterprise; Acme Trading is shared with him. */
    public static final String MEMBER_MOBILE = "13800000001";

    private CrmSupport() {
    }

    /** The server's stored entities of a kind ("customer", "event") whose field has this value. */
    @SuppressWarnings("unchecked")
    public static List<JsonObject> stored(EnterpriseServer server, String type, String key, String value) throws Exception {
        Object store = server.store();
        Method where = store.getClass().getDeclaredMethod("where", String.class, String.class, String.class);
        where.setAccessible(true);
        return (List<JsonObject>) where.invoke(store, type, key, value);
    }

    /** The text of a field of the first stored entity matching, or null when none matches. */
    public static String storedField(EnterpriseServer server, String type, String key, String value, String field)
            throws Exception {
        List<JsonObject> found = stored(server, type, key, value);
        if (found.isEmpty()) {
            return null;
        }
        return found.get(0).has(field) ? found.get(0).get(field).getAsString() : "";
    }

    /** Number of rows a list shows, 0 while it has no adapter. */
    public static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }
}
