/*
 * Stand-in for the enterprise server's database (part of the enterprise server replacement, see
 * EnterpriseServer): entities kept in memory by type (enterprise, member, group, customer, event, companyAddr,
 * checkin, attGroup, attSign, ...), each a JSON object of string fields, seeded from stubs/server/seed.json.
 * Every write stamps the entity with a sync sequence number and time, and deletions leave tombstones, so the
 * incremental sync (upgradeInfo) can answer "what changed since syncId / since time".
 * Fields whose names start with "_" are internal and never sent.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Store {

    private final Map<String, LinkedHashMap<String, JsonObject>> tables = new HashMap<String, LinkedHashMap<String, JsonObject>>();
    private final List<JsonObject> tombstones = new ArrayList<JsonObject>();
    /** Binary data: photos, uploaded files, ring audio. */
    final Map<String, byte[]> blobs = new HashMap<String, byte[]>();
    /** mobile -> {code, eid, millis} of the last registration code sent. */
    final Map<String, String[]> codes = new HashMap<String, String[]>();
    /** token -> uid */
    final Map<String, String> tokens = new HashMap<String, String>();
    /** Commands to phones or the PBX: recorded, never carried out. */
    final JsonArray commands = new JsonArray();
    /** uid -> last time (seconds) the user was seen on an authenticated call. */
    final Map<String, Long> seen = new HashMap<String, Long>();
    /** Server-wide settings from the seed (server list, versions, ...). */
    JsonObject settings = new JsonObject();
    private long seq;

    static Store load(File seed) throws Exception {
        FileInputStream in = new FileInputStream(seed);
        String text = new String(EnterpriseServer.readAll(in), StandardCharsets.UTF_8);
        JsonObject root = JsonParser.parseString(text).getAsJsonObject();
        Store s = new Store();
        if (root.has("settings")) {
            s.settings = root.getAsJsonObject("settings");
        }
        JsonObject tables = root.getAsJsonObject("tables");
        long now = Api.now();
        for (Map.Entry<String, JsonElement> e : tables.entrySet()) {
            for (JsonElement el : e.getValue().getAsJsonArray()) {
                JsonObject o = el.getAsJsonObject();
                o.addProperty("_seq", ++s.seq);
                // seed data counts as older than anything a client downloads at start
                o.addProperty("_time", now - 86400);
                s.table(e.getKey()).put(str(o, keyOf(e.getKey())), o);
            }
        }
        return s;
    }

    static String keyOf(String type) {
        if (type.equals("enterprise")) {
            return "eid";
        }
        if (type.equals("member")) {
            return "uid";
        }
        return "id";
    }

    private LinkedHashMap<String, JsonObject> table(String type) {
        LinkedHashMap<String, JsonObject> t = tables.get(type);
        if (t == null) {
            t = new LinkedHashMap<String, JsonObject>();
            tables.put(type, t);
        }
        return t;
    }

    long currentSeq() {
        return seq;
    }

    JsonObject get(String type, String id) {
        return id == null ? null : table(type).get(id);
    }

    List<JsonObject> all(String type) {
        return new ArrayList<JsonObject>(table(type).values());
    }

    /** All entities of a type in one enterprise. */
    List<JsonObject> all(String type, String eid) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject o : table(type).values()) {
            if (eid == null || eid.equals(str(o, "eid"))) {
                out.add(o);
            }
        }
        return out;
    }

    List<JsonObject> where(String type, String key, String value) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject o : table(type).values()) {
            if (value != null && value.equals(str(o, key))) {
                out.add(o);
            }
        }
        return out;
    }

    JsonObject first(String type, String key, String value) {
        List<JsonObject> l = where(type, key, value);
        return l.isEmpty() ? null : l.get(0);
    }

    String nextId(String type) {
        long max = 0;
        for (String id : table(type).keySet()) {
            try {
                max = Math.max(max, Long.parseLong(id));
            } catch (NumberFormatException ignored) {
                // non-numeric ids do not take part in numbering
            }
        }
        return String.valueOf(max + 1);
    }

    /** Adds (or replaces) an entity; gives it the next id when it has none. */
    JsonObject insert(String type, JsonObject o) {
        String key = keyOf(type);
        if (str(o, key).isEmpty()) {
            o.addProperty(key, nextId(type));
        }
        touch(o);
        table(type).put(str(o, key), o);
        return o;
    }

    /** Marks an entity changed now (for the incremental sync). */
    void touch(JsonObject o) {
        o.addProperty("_seq", ++seq);
        o.addProperty("_time", Api.now());
    }

    /** Removes an entity and leaves a tombstone the sync reports. */
    JsonObject remove(String type, String id) {
        JsonObject o = table(type).remove(id);
        if (o != null) {
            JsonObject t = new JsonObject();
            t.addProperty("type", type);
            t.addProperty("id", id);
            t.addProperty("eid", str(o, "eid"));
            t.addProperty("_seq", ++seq);
            t.addProperty("_time", Api.now());
            t.add("entity", o);
            tombstones.add(t);
        }
        return o;
    }

    /** Records a removed relation (e.g. a member leaving a group) for the sync. */
    void tombstone(String type, String eid, JsonObject detail) {
        JsonObject t = new JsonObject();
        t.addProperty("type", type);
        t.addProperty("eid", eid);
        t.addProperty("_seq", ++seq);
        t.addProperty("_time", Api.now());
        t.add("entity", detail);
        tombstones.add(t);
    }

    List<JsonObject> tombstones(String type, String eid) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject t : tombstones) {
            if (t.get("type").getAsString().equals(type) && (eid == null || eid.equals(str(t, "eid")))) {
                out.add(t);
            }
        }
        return out;
    }

    String lastCode(String mobile) {
        String[] c = codes.get(mobile);
        return c == null ? null : c[0];
    }

    /** The public view of an entity: internal "_" fields left out. */
    static JsonObject pub(JsonObject o) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                out.add(e.getKey(), e.getValue());
            }
        }
        return out;
    }

    static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return "";
        }
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static Map<String, String> newMap() {
        return new LinkedHashMap<String, String>();
    }
}
