/*
 * Stand-in for the enterprise server's API (part of the enterprise server replacement, see EnterpriseServer):
 * every call the app makes under /Talk/Api/*, /Api/Client/* and /Talk/Mibevo/*, answered from the Store.
 * Calls are routed by the last path segment (case-insensitive), so the old (/Talk/Api) and new (/Api/Client)
 * spellings of the same call meet. Replies are {"status", "info", "data"}; status 0 is success, info is a
 * string (the server time in seconds on success, the reason on failure). Directory entities are sent with
 * string values, as the app's streaming parsers read only string tokens.
 * Auth: un (number, or number_<eid hex>) + pwd (MD5 hex of the SIP password; the plain password is taken
 * too) + eid (a number and password that name one member need none), or a token from GetToken_ssl.
 * Calls that would command phones or the PBX (applyCallcenter, makeCallcenterBell) are recorded in
 * Store.commands and acknowledged, nothing more.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Api {

    static final int OK = 0;
    static final int ERROR = 1;
    static final int MISSING_PARAM = 2;
    static final int UNKNOWN_USER = 3;
    /** getinfo: the registration code is wrong (2) or has expired (5), as the app's registration screen reads them. */
    static final int WRONG_CODE = 2;
    static final int BAD_CODE = 5;
    static final int AUTH_FAILED = 6;
    static final int NOT_ALLOWED = 7;
    static final int NOT_FOUND = 8;
    static final int BAD_SIGN = 9;

    /** A registration code stays valid this long. */
    static final long CODE_VALID_MS = 10 * 60 * 1000L;

    private static final String[] MEMBER_FIELDS = {"uid", "displayname", "number", "type", "email", "mobile", "telephone",
            "address", "groups", "pinyin", "duty", "outside_callnumber", "permission", "callintype", "current_version",
            "has_photo", "is_waiter", "allow_invite_meeting", "allow_mibevo_meeting", "real_phone"};

    private final Store store;
    private final SipSide sip;
    private final SecureRandom random = new SecureRandom();
    int httpPort = EnterpriseServer.HTTP_PORT;
    int httpsPort = EnterpriseServer.HTTPS_PORT;

    Api(Store store) {
        this.store = store;
        this.sip = new SipSide(store);
    }

    // ------------------------------------------------------------------ request / reply

    static final class Req {
        String method;
        String path;
        final Map<String, List<String>> params = EnterpriseServer.newParams();
        byte[] file;
        String fileName;
        String fileField;
        JsonObject me;
        JsonObject ep;

        String p(String k) {
            List<String> l = params.get(k);
            return l == null || l.isEmpty() ? null : l.get(0);
        }

        String p(String k, String def) {
            String v = p(k);
            return v == null || v.isEmpty() ? def : v;
        }

        /** Values of "k[]" and "k", a single value holding a comma list split up. */
        List<String> list(String k) {
            List<String> out = new ArrayList<String>();
            for (String key : new String[]{k + "[]", k}) {
                List<String> l = params.get(key);
                if (l != null) {
                    for (String v : l) {
                        for (String part : v.split(",")) {
                            if (!part.trim().isEmpty()) {
                                out.add(part.trim());
                            }
                        }
                    }
                }
            }
            return out;
        }

        String name() {
            String[] parts = path.split("/");
            for (int i = parts.length - 1; i >= 0; i--) {
                if (!parts[i].isEmpty()) {
                    return parts[i].toLowerCase();
                }
            }
            return "";
        }

        String fileText() {
            return file == null ? null : new String(file, StandardCharsets.UTF_8);
        }
    }

    static final class Resp {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body = new byte[0];

        static Resp json(JsonObject o) {
            Resp r = new Resp();
            r.body = o.toString().getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Resp bytes(byte[] b, String type) {
            Resp r = new Resp();
            r.body = b;
            r.type = type;
            return r;
        }

        static Resp text(int code, String s) {
            Resp r = new Resp();
            r.code = code;
            r.type = "text/plain; charset=utf-8";
            r.body = s.getBytes(StandardCharsets.UTF_8);
            return r;
        }
    }

    static JsonObject envelope(int status, String info, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("info", info);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    private static Resp ok(JsonElement data) {
        return Resp.json(envelope(OK, String.valueOf(now()), data));
    }

    private static Resp okInfo(String info, JsonElement data) {
        return Resp.json(envelope(OK, info, data));
    }

    private static Resp fail(int status, String info) {
        return Resp.json(envelope(status, info, null));
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    // ------------------------------------------------------------------ routing

    Resp handle(Req r) {
        String name = r.name();
        if (r.path.startsWith("/stub/")) {
            return admin(r, name);
        }
        if (r.path.startsWith("/help/")) {
            return Resp.bytes("<html><body><h1>Help</h1></body></html>".getBytes(StandardCharsets.UTF_8),
                    "text/html; charset=utf-8"); // the app's online help page
        }
        if (r.path.equals("/d")) {
            return update(); // the app's update link (About, the home screen's version check)
        }
        switch (name) {
            // registration and account (no login needed)
            case "getsignkey": return getSignKey(r);
            case "getmtserverlist": return getMtServerList(r);
            case "sendregistermsg": return sendRegisterMsg(r);
            case "getinfo": return getInfo(r);
            case "getbelongenterprise": return getBelongEnterprise(r);
            case "getenterpriseinfo": return getEnterpriseInfo(r);
            case "geteid": return getEid(r);
            case "getversions": return getVersions(); // the app's version check sends no login
            default: break;
        }
        Resp denied = auth(r);
        if (denied != null) {
            return denied;
        }
        switch (name) {
            case "islogin": return ok(null);
            case "gettoken_ssl": return getToken(r);
            case "getbranchinfo_ssl": return getBranchInfo(r);
            case "createuser": return createUser(r);
            // directory
            case "getmembers": case "getsipmembers": return getMembers(r);
            case "getgroups": case "getepgroups": return getGroups(r);
            case "getgrouporder": return getGroupOrder(r);
            case "upgradeinfo": return upgradeInfo(r);
            case "getupgradeinfo": return superUpgradeInfo(r);
            case "getothersubents": return getOtherSubents(r);
            case "downloadphoto": case "getmemberphoto": return downloadPhoto(r);
            case "uploadphoto": return uploadPhoto(r);
            case "updateinfo": case "updateinfos": return updateInfo(r);
            case "delsipmember": return delSipMember(r);
            case "getonlineusers": return getOnlineUsers(r);
            case "getunusenumber": return getUnuseNumber(r);
            case "getepprofile": return getEpProfile(r);
            // check-in
            case "checkin": return checkin(r);
            case "checkrecord": return checkRecord(r);
            case "getcompanyaddr": return getCompanyAddr(r);
            case "modifycompanyaddr": return modifyCompanyAddr(r);
            case "deletecompanyaddr": return deleteCompanyAddr(r);
            // attendance
            case "getattendancegroup": return getAttendanceGroup(r);
            case "setattendancegroup": return setAttendanceGroup(r);
            case "delattendancegroup": return delAttendanceGroup(r);
            case "attendancesignin": return attendanceSignIn(r);
            case "getworkhistory": return getWorkHistory(r);
            case "getattendancestatistics": return getAttendanceStatistics(r);
            // customers and telemarketing
            case "getcustomers": return getCustomers(r);
            case "getcustomerevents": return getCustomerEvents(r);
            case "uploadjson": return uploadJson(r);
            case "getcustomercallrecord": return getCustomerCallRecord(r);
            case "getcmresultinfo": return getCmResultInfo(r);
            case "getcallrecord": return getCallRecord(r);
            case "getaccessurl": return getAccessUrl(r);
            // call centre, rings, points
            case "getcallcentertree": return getCallcenterTree(r);
            case "getcallcenterbell": return getCallcenterBell(r);
            case "uploadcallcenterbell": return uploadCallcenterBell(r);
            case "makecallcenterbell": case "applycallcenter": return applyCallcenter(r, name);
            case "getcallcenterresult": return getCallCenterResult(r);
            case "getavailablecallintype": return getAvailableCallintype(r);
            case "getintegral": return getIntegral(r);
            // meetings
            case "getoutlinepstntypes": return getOutlinePstntypes(r);
            case "getroomkey": return getRoomKey(r);
            case "useronline": case "useroffline": case "quitroom": case "updatetime": return roomEvent(r, name);
            case "getremainlinenum": return getRemainLineNum(r);
            // files
            case "uploadfile": return uploadFile(r);
            case "downloadfile": return downloadFile(r);
            case "createdir": return createDir(r);
            case "deletefile": return deleteFile(r);
            case "listfile": return listFile(r);
            case "renamefile": return renameFile(r);
            default:
                System.out.println("[stub-server] unknown call " + r.method + " " + r.path + " " + r.params.keySet());
                Resp resp = fail(-404, "unknown call " + r.path);
                resp.code = 404;
                return resp;
        }
    }

    private Resp admin(Req r, String name) {
        if (name.equals("last-code")) {
            String code = store.lastCode(r.p("mobile", ""));
            return code == null ? Resp.text(404, "") : Resp.text(200, code);
        }
        if (name.equals("sip")) {
            return sip.answer(r, httpPort); // a registration or MESSAGE the pjsua stand-in hands to the SIP server
        }
        if (name.equals("commands")) {
            JsonObject o = new JsonObject();
            o.add("commands", store.commands);
            return Resp.json(o);
        }
        return Resp.text(404, "unknown admin path");
    }

    // ------------------------------------------------------------------ auth

    /** Identifies the caller; null when allowed, else the reply to send. */
    private Resp auth(Req r) {
        JsonObject me = null;
        String token = r.p("token");
        if (token != null && store.tokens.containsKey(token)) {
            me = store.get("member", store.tokens.get(token));
        } else {
            String un = r.p("un");
            if (un == null || un.isEmpty()) {
                return fail(AUTH_FAILED, "not logged in: un, pwd and eid are required");
            }
            String eid = r.p("eid");
            if (un.contains("_")) {
                try {
                    eid = String.valueOf(Long.parseLong(un.substring(un.indexOf('_') + 1), 16));
                } catch (NumberFormatException ignored) {
                    // not an eid suffix: keep the eid parameter
                }
                un = un.substring(0, un.indexOf('_'));
            }
            for (JsonObject m : store.where("member", "number", un)) {
                if (eid == null || eid.isEmpty() || eid.equals(Store.str(m, "eid"))) {
                    me = m;
                    break;
                }
            }
            if (me == null) {
                // a plain extension (the app sends eid 0): the member that the number and password name, if just one
                List<JsonObject> named = new ArrayList<JsonObject>();
                for (JsonObject m : store.where("member", "number", un)) {
                    if (passwordMatches(m, r.p("pwd"))) {
                        named.add(m);
                    }
                }
                me = named.size() == 1 ? named.get(0) : null;
            }
            if (me == null) {
                return fail(UNKNOWN_USER, "no such user " + un);
            }
            if (!passwordMatches(me, r.p("pwd"))) {
                return fail(AUTH_FAILED, "wrong password");
            }
        }
        if (me == null) {
            return fail(AUTH_FAILED, "token no longer valid");
        }
        r.me = me;
        r.ep = store.get("enterprise", Store.str(me, "eid"));
        store.seen.put(Store.str(me, "uid"), now());
        return null;
    }

    private static boolean passwordMatches(JsonObject member, String pwd) {
        String password = Store.str(member, "password");
        if (pwd == null || password.isEmpty()) {
            return false;
        }
        return pwd.equalsIgnoreCase(md5(password)) || pwd.equals(password);
    }

    private static boolean isAdmin(JsonObject m) {
        return toInt(Store.str(m, "type"), 0) > 0;
    }

    // ------------------------------------------------------------------ registration and account

    private Resp getSignKey(Req r) {
        String ts = r.p("ts", r.p("mobile", ""));
        String key = hex(16);
        store.codes.put("sign:" + ts, new String[]{key, "", String.valueOf(System.currentTimeMillis())});
        return okInfo(String.valueOf(now()), new JsonPrimitive(key));
    }

    private Resp getMtServerList(Req r) {
        String ts = r.p("ts", r.p("mobile", ""));
        String[] issued = store.codes.get("sign:" + ts);
        String sign = r.p("sign");
        if (issued != null && sign != null) {
            // the app signs with md5(ver + ts + key + md5(platform)) (ServerUtils.buildSignatureAlt)
            String expected = md5(r.p("ver", "") + ts + issued[0] + md5(r.p("platform", "")));
            if (!sign.equalsIgnoreCase(expected)) {
                return fail(BAD_SIGN, "bad signature");
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject s : store.all("server")) {
            JsonObject o = Store.pub(s);
            o.addProperty("s_client_domain", "127.0.0.1");
            o.addProperty("http_port", String.valueOf(httpPort));
            o.addProperty("https_port", String.valueOf(httpsPort));
            list.add(o);
        }
        return ok(list);
    }

    private Resp sendRegisterMsg(Req r) {
        String mobile = r.p("mobile");
        if (mobile == null || mobile.isEmpty()) {
            return fail(MISSING_PARAM, "mobile is required");
        }
        JsonObject member = memberByMobile(mobile, r.p("switchNumber"));
        if (member == null) {
            return fail(UNKNOWN_USER, "mobile " + mobile + " belongs to no enterprise");
        }
        String code = String.format("%04d", random.nextInt(10000));
        store.codes.put(mobile, new String[]{code, Store.str(member, "eid"), String.valueOf(System.currentTimeMillis())});
        String by = "1".equals(r.p("sendType")) ? "phone call" : "SMS";
        // The code is only written to the console and can be read back through /stub/last-code.
        // Nothing goes out by SMS or phone call, although sendType asks for one of them.
        System.out.println("[stub-server] registration code for " + mobile + " (by " + by + "): " + code);
        JsonObject data = new JsonObject();
        data.addProperty("mobile", mobile);
        data.addProperty("sendType", r.p("sendType", "0"));
        return ok(data);
    }

    private JsonObject memberByMobile(String mobile, String switchNumber) {
        for (JsonObject m : store.where("member", "mobile", mobile)) {
            JsonObject ep = store.get("enterprise", Store.str(m, "eid"));
            if (switchNumber == null || switchNumber.isEmpty() || switchNumber.equals("null")
                    || switchNumber.equals(Store.str(ep, "switchnumber"))) {
                return m;
            }
        }
        return null;
    }

    private Resp getInfo(Req r) {
        String mobile = r.p("mobile");
        String key = r.p("registerKey");
        JsonObject member;
        if (mobile != null && key != null) {
            String[] sent = store.codes.get(mobile);
            if (sent == null || !sent[0].equals(key)) {
                return fail(WRONG_CODE, "wrong registration code");
            }
            if (System.currentTimeMillis() - Long.parseLong(sent[2]) > CODE_VALID_MS) {
                return fail(BAD_CODE, "registration code expired");
            }
            member = null;
            for (JsonObject m : store.where("member", "mobile", mobile)) {
                if (Store.str(m, "eid").equals(sent[1])) {
                    member = m;
                }
            }
            if (member == null) {
                return fail(UNKNOWN_USER, "mobile " + mobile + " no longer a member");
            }
            if (Store.str(member, "password").isEmpty()) {
                member.addProperty("password", hex(6));
            }
            member.addProperty("_registered", now());
        } else {
            Resp denied = auth(r);
            if (denied != null) {
                return denied;
            }
            member = r.me;
        }
        return ok(account(member));
    }

    /** The account reply: SIP registrar and account, HTTP(S) ports, enterprise. */
    private JsonObject account(JsonObject member) {
        JsonObject ep = store.get("enterprise", Store.str(member, "eid"));
        JsonObject data = new JsonObject();
        data.addProperty("domain", Store.str(ep, "domain").isEmpty() ? "127.0.0.1" : Store.str(ep, "domain"));
        data.addProperty("port", Store.str(ep, "sip_port").isEmpty() ? "5060" : Store.str(ep, "sip_port"));
        data.addProperty("http_port", String.valueOf(httpPort));
        data.addProperty("https_port", String.valueOf(httpsPort));
        data.addProperty("real_domain", "127.0.0.1");
        data.addProperty("eid", toInt(Store.str(member, "eid"), 0));
        data.addProperty("esnhead", Store.str(ep, "esnhead"));
        data.addProperty("epName", Store.str(ep, "epname"));
        JsonObject user = new JsonObject();
        user.addProperty("uid", Store.str(member, "uid"));
        user.addProperty("number", Store.str(member, "number"));
        user.addProperty("password", Store.str(member, "password"));
        user.addProperty("displayname", Store.str(member, "displayname"));
        user.addProperty("mobile", Store.str(member, "mobile"));
        user.addProperty("type", Store.str(member, "type"));
        data.add("user", user);
        return data;
    }

    private Resp getBelongEnterprise(Req r) {
        String mobile = r.p("mobile");
        if (mobile == null) {
            return fail(MISSING_PARAM, "mobile is required");
        }
        JsonArray eps = new JsonArray();
        Set<String> seen = new LinkedHashSet<String>();
        for (JsonObject m : store.where("member", "mobile", mobile)) {
            JsonObject ep = store.get("enterprise", Store.str(m, "eid"));
            if (ep != null && seen.add(Store.str(ep, "eid"))) {
                JsonObject o = new JsonObject();
                o.addProperty("sid", Store.str(ep, "sid"));
                o.addProperty("eid", Store.str(ep, "eid"));
                o.addProperty("epname", Store.str(ep, "epname"));
                o.addProperty("switchnumber", Store.str(ep, "switchnumber"));
                o.addProperty("s_type", Store.str(ep, "s_type"));
                eps.add(o);
            }
        }
        JsonObject data = new JsonObject();
        data.add("ep", eps);
        return ok(data);
    }

    private Resp getEnterpriseInfo(Req r) {
        JsonObject ep = store.first("enterprise", "switchnumber", r.p("switchNumber"));
        if (ep == null) {
            return fail(NOT_FOUND, "no enterprise with this switch number");
        }
        String pwd = r.p("pwd", "");
        if (!pwd.equalsIgnoreCase(md5(Store.str(ep, "admin_password")))) {
            return fail(AUTH_FAILED, "wrong enterprise password");
        }
        JsonObject o = epSummary(ep);
        o.addProperty("smCount", store.all("member", Store.str(ep, "eid")).size());
        JsonObject data = new JsonObject();
        data.add("ep", o);
        return ok(data);
    }

    private JsonObject epSummary(JsonObject ep) {
        JsonObject o = new JsonObject();
        o.addProperty("eid", Store.str(ep, "eid"));
        o.addProperty("epname", Store.str(ep, "epname"));
        o.addProperty("switchnumber", Store.str(ep, "switchnumber"));
        o.addProperty("esnhead", Store.str(ep, "esnhead"));
        return o;
    }

    private Resp getEid(Req r) {
        JsonObject ep = store.first("enterprise", "switchnumber", r.p("switchNumber"));
        if (ep == null) {
            return fail(NOT_FOUND, "no enterprise with this switch number");
        }
        for (JsonObject m : store.where("member", "number", r.p("un"))) {
            if (Store.str(m, "eid").equals(Store.str(ep, "eid"))) {
                if (!passwordMatches(m, r.p("pwd"))) {
                    return fail(AUTH_FAILED, "wrong password");
                }
                JsonObject data = new JsonObject();
                data.addProperty("eid", Store.str(ep, "eid"));
                return ok(data);
            }
        }
        return fail(UNKNOWN_USER, "no such user in this enterprise");
    }

    private Resp getVersions() {
        JsonObject v = store.settings.has("versions") ? store.settings.getAsJsonObject("versions") : new JsonObject();
        JsonObject data = new JsonObject();
        data.addProperty("android", Store.str(v, "android"));
        data.addProperty("forceAndroid", Store.str(v, "forceAndroid"));
        data.addProperty("url", Store.str(v, "url"));
        return ok(data);
    }

    /** The app package of the newest version: the one published in the store's blobs under "/d", else 404. */
    private Resp update() {
        byte[] b = store.blobs.get("/d");
        if (b == null) {
            Resp resp = fail(NOT_FOUND, "no update published");
            resp.code = 404;
            return resp;
        }
        return Resp.bytes(b, "application/vnd.android.package-archive");
    }

    private Resp getToken(Req r) {
        String token = hex(16);
        store.tokens.put(token, Store.str(r.me, "uid"));
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.addProperty("createtime", String.valueOf(now()));
        data.addProperty("yimishop_ip", "127.0.0.1");
        return ok(data);
    }

    private Resp getBranchInfo(Req r) {
        String supId = Store.str(r.ep, "supent_id");
        JsonObject sup = store.get("superEnterprise", supId);
        if (sup == null) {
            return fail(NOT_FOUND, "not a branch of a super enterprise");
        }
        JsonObject data = new JsonObject();
        data.addProperty("supent_name", Store.str(sup, "name"));
        data.addProperty("supent_ip", "127.0.0.1");
        data.addProperty("supent_id", supId);
        data.addProperty("supent_port", String.valueOf(httpPort));
        data.addProperty("esnhead", Store.str(r.ep, "esnhead"));
        return ok(data);
    }

    /** Invites new members (admin): adds them and gives each a registration code. */
    private Resp createUser(Req r) {
        if (!isAdmin(r.me)) {
            return fail(NOT_ALLOWED, "only an administrator may invite");
        }
        List<String> names = r.params.containsKey("displayNames[]") ? r.params.get("displayNames[]") : new ArrayList<String>();
        List<String> numbers = r.params.get("numbers[]");
        List<String> mobiles = r.params.get("mobiles[]");
        List<String> roles = r.params.get("roles[]");
        List<String> gids = r.params.get("gids[]");
        String eid = Store.str(r.me, "eid");
        JsonArray outMobiles = new JsonArray();
        JsonArray keys = new JsonArray();
        JsonArray flags = new JsonArray();
        for (int i = 0; i < names.size(); i++) {
            String number = at(numbers, i);
            if (number.isEmpty() || !memberByNumber(eid, number).isEmpty()) {
                number = freeNumber(eid);
            }
            String mobile = at(mobiles, i);
            JsonObject m = new JsonObject();
            m.addProperty("eid", eid);
            m.addProperty("displayname", names.get(i));
            m.addProperty("number", number);
            m.addProperty("mobile", mobile);
            m.addProperty("type", at(roles, i).isEmpty() ? "0" : at(roles, i));
            m.addProperty("groups", at(gids, i));
            m.addProperty("password", hex(6));
            store.insert("member", m);
            String code = String.format("%04d", random.nextInt(10000));
            if (!mobile.isEmpty()) {
                store.codes.put(mobile, new String[]{code, eid, String.valueOf(System.currentTimeMillis())});
                System.out.println("[stub-server] registration code for invited " + mobile + ": " + code);
            }
            outMobiles.add(mobile);
            keys.add(code);
            // 0: the server sent no SMS, the inviting phone sends the invitation itself
            flags.add("0");
        }
        JsonObject data = new JsonObject();
        data.add("mobiles", outMobiles);
        data.add("registerKeys", keys);
        data.add("sendMsgFlag", flags);
        return ok(data);
    }

    private List<JsonObject> memberByNumber(String eid, String number) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject m : store.where("member", "number", number)) {
            if (Store.str(m, "eid").equals(eid)) {
                out.add(m);
            }
        }
        return out;
    }

    private String freeNumber(String eid) {
        List<String> free = freeNumbers(eid);
        return free.isEmpty() ? String.valueOf(8000 + store.all("member").size()) : free.get(0);
    }

    /** Extension numbers of the enterprise's range not taken by a member. */
    private List<String> freeNumbers(String eid) {
        JsonObject ep = store.get("enterprise", eid);
        int from = toInt(Store.str(ep, "number_from"), 8001);
        int to = toInt(Store.str(ep, "number_to"), 8099);
        List<String> out = new ArrayList<String>();
        for (int n = from; n <= to; n++) {
            if (memberByNumber(eid, String.valueOf(n)).isEmpty()) {
                out.add(String.valueOf(n));
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ directory

    private List<JsonObject> members(String eid) {
        List<JsonObject> l = store.all("member", eid);
        Collections.sort(l, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(toLong(Store.str(a, "uid"), 0), toLong(Store.str(b, "uid"), 0));
            }
        });
        return l;
    }

    private String targetEid(Req r) {
        // the super-enterprise calls name another enterprise by its esnhead
        String esn = r.p("target-esnhead");
        if (esn != null && !esn.isEmpty()) {
            JsonObject ep = store.first("enterprise", "esnhead", esn);
            if (ep != null) {
                return Store.str(ep, "eid");
            }
        }
        return Store.str(r.me, "eid");
    }

    private JsonObject memberOut(JsonObject m) {
        JsonObject o = new JsonObject();
        for (String f : MEMBER_FIELDS) {
            String v = Store.str(m, f);
            if (f.equals("pinyin") && v.isEmpty()) {
                v = Store.str(m, "displayname");
            } else if (f.equals("has_photo")) {
                v = store.blobs.containsKey(photoKey(Store.str(m, "eid"), Store.str(m, "uid"))) ? "1" : "0";
            } else if (v.isEmpty() && (f.equals("type") || f.equals("permission") || f.equals("callintype")
                    || f.equals("is_waiter") || f.equals("allow_invite_meeting") || f.equals("allow_mibevo_meeting"))) {
                v = "0";
            }
            o.addProperty(f, v);
        }
        o.addProperty("ep_id", Store.str(store.get("enterprise", Store.str(m, "eid")), "esnhead"));
        return o;
    }

    private Resp getMembers(Req r) {
        String eid = targetEid(r);
        List<JsonObject> all = members(eid);
        List<String> uids = r.list("uids");
        long first = toLong(r.p("first"), -1);
        int amount = toInt(r.p("amount"), 1000);
        JsonArray out = new JsonArray();
        for (JsonObject m : all) {
            if (!uids.isEmpty() && !uids.contains(Store.str(m, "uid"))) {
                continue;
            }
            if (uids.isEmpty() && toLong(Store.str(m, "uid"), 0) <= first) {
                continue;
            }
            if (out.size() >= amount) {
                break;
            }
            out.add(memberOut(m));
        }
        if (!uids.isEmpty() && r.p("target-esnhead") == null) {
            // members asked for by uid in the own enterprise: the list alone (WebService.downloadMember)
            return ok(out);
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", uids.isEmpty() ? all.size() : out.size());
        data.add("members", out);
        data.addProperty("syncId", store.currentSeq());
        return ok(data);
    }

    private static JsonObject groupOut(JsonObject g) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Store.str(g, "id"));
        o.addProperty("name", Store.str(g, "name"));
        o.addProperty("pid", Store.str(g, "pid").isEmpty() ? "0" : Store.str(g, "pid"));
        o.addProperty("level", Store.str(g, "level").isEmpty() ? "1" : Store.str(g, "level"));
        o.addProperty("oid", Store.str(g, "oid").isEmpty() ? "0" : Store.str(g, "oid"));
        return o;
    }

    private Resp getGroups(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject g : store.all("group", targetEid(r))) {
            out.add(groupOut(g));
        }
        return ok(out);
    }

    /** Group membership with order, computed from the members' group lists. */
    private JsonArray orderOf(JsonObject m) {
        JsonArray out = new JsonArray();
        for (String gid : Store.str(m, "groups").split(",")) {
            gid = gid.trim();
            if (gid.isEmpty()) {
                continue;
            }
            out.add(orderEntry(gid, m));
        }
        return out;
    }

    private static JsonObject orderEntry(String gid, JsonObject m) {
        JsonObject o = new JsonObject();
        o.addProperty("gid", gid);
        o.addProperty("uid", Store.str(m, "uid"));
        o.addProperty("oid", Store.str(m, "oid").isEmpty() ? Store.str(m, "uid") : Store.str(m, "oid"));
        o.addProperty("eid", Store.str(m, "eid"));
        o.addProperty("mid", Store.str(m, "uid"));
        return o;
    }

    private Resp getGroupOrder(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject m : members(targetEid(r))) {
            out.addAll(orderOf(m));
        }
        return ok(out);
    }

    /** Everything changed in the caller's enterprise since syncId (or since lastupgradetime). */
    private Resp upgradeInfo(Req r) {
        String eid = Store.str(r.me, "eid");
        final long sinceSeq = toLong(r.p("syncId"), 0);
        final long sinceTime = toLong(r.p("lastupgradetime", r.p("lastUpgradeTime")), 0);
        int amount = toInt(r.p("amount"), 1000);
        // find the seq up to which this page goes
        List<Long> seqs = new ArrayList<Long>();
        for (String type : new String[]{"member", "group", "customer", "event"}) {
            for (JsonObject o : store.all(type, eid)) {
                if (changed(o, sinceSeq, sinceTime)) {
                    seqs.add(o.get("_seq").getAsLong());
                }
            }
            for (JsonObject t : store.tombstones(type, eid)) {
                if (changed(t, sinceSeq, sinceTime)) {
                    seqs.add(t.get("_seq").getAsLong());
                }
            }
        }
        for (JsonObject t : store.tombstones("order", eid)) {
            if (changed(t, sinceSeq, sinceTime)) {
                seqs.add(t.get("_seq").getAsLong());
            }
        }
        Collections.sort(seqs);
        long upTo = seqs.size() > amount ? seqs.get(amount - 1) : store.currentSeq();

        JsonArray members = new JsonArray();
        JsonArray changeOrder = new JsonArray();
        JsonArray photos = new JsonArray();
        for (JsonObject m : members(eid)) {
            if (changed(m, sinceSeq, sinceTime) && m.get("_seq").getAsLong() <= upTo) {
                members.add(memberOut(m));
                changeOrder.addAll(orderOf(m));
                if (m.has("_photoSeq") && m.get("_photoSeq").getAsLong() > sinceSeq) {
                    photos.add(Store.str(m, "uid"));
                }
            }
        }
        JsonArray groups = new JsonArray();
        for (JsonObject g : store.all("group", eid)) {
            if (changed(g, sinceSeq, sinceTime) && g.get("_seq").getAsLong() <= upTo) {
                groups.add(groupOut(g));
            }
        }
        // with sFlag the telemarketing list is synced, without it the CRM customer circle
        boolean tele = r.p("sFlag") != null;
        JsonArray customers = new JsonArray();
        JsonArray changeCids = new JsonArray();
        for (JsonObject c : store.all("customer", eid)) {
            if (changed(c, sinceSeq, sinceTime) && c.get("_seq").getAsLong() <= upTo && visible(c, r.me)
                    && isTele(c) == tele) {
                customers.add(customerOut(c));
                changeCids.add(toLong(Store.str(c, "id"), 0));
            }
        }
        JsonArray delCids = new JsonArray();
        for (JsonObject t : store.tombstones("customer", eid)) {
            if (changed(t, sinceSeq, sinceTime) && t.get("_seq").getAsLong() <= upTo
                    && isTele(t.getAsJsonObject("entity")) == tele) {
                delCids.add(toLong(Store.str(t, "id"), 0));
            }
        }
        JsonArray events = new JsonArray();
        for (JsonObject e : store.all("event", eid)) {
            if (changed(e, sinceSeq, sinceTime) && e.get("_seq").getAsLong() <= upTo) {
                events.add(eventOut(e));
            }
        }
        JsonObject data = new JsonObject();
        data.add("members", members);
        data.add("groups", groups);
        data.add("changeOrder", changeOrder);
        data.add("deleteUids", deletedIds("member", eid, sinceSeq, sinceTime, upTo, false));
        data.addProperty("deleteAllMember", false);
        data.add("deleteGids", deletedIds("group", eid, sinceSeq, sinceTime, upTo, false));
        data.addProperty("deleteAllGroup", false);
        JsonArray deleteOrder = new JsonArray();
        for (JsonObject t : store.tombstones("order", eid)) {
            if (changed(t, sinceSeq, sinceTime) && t.get("_seq").getAsLong() <= upTo) {
                deleteOrder.add(t.getAsJsonObject("entity"));
            }
        }
        data.add("deleteOrder", deleteOrder);
        data.add("photos", photos);
        data.add("customers", customers);
        data.add("ChangeCids", changeCids);
        data.add("delCids", delCids);
        data.add("customerEvents", events);
        data.add("delCeventids", deletedIds("event", eid, sinceSeq, sinceTime, upTo, true));
        data.addProperty("maxSyncId", String.valueOf(store.currentSeq()));
        data.addProperty("syncId", String.valueOf(upTo));
        addEnterpriseFlags(data, r.ep);
        return ok(data);
    }

    private static boolean changed(JsonObject o, long sinceSeq, long sinceTime) {
        if (sinceSeq > 0) {
            return o.get("_seq").getAsLong() > sinceSeq;
        }
        // same second counts: the client's time comes from a reply given in that second
        return o.get("_time").getAsLong() >= sinceTime;
    }

    private JsonArray deletedIds(String type, String eid, long sinceSeq, long sinceTime, long upTo, boolean asInt) {
        JsonArray out = new JsonArray();
        for (JsonObject t : store.tombstones(type, eid)) {
            if (changed(t, sinceSeq, sinceTime) && t.get("_seq").getAsLong() <= upTo) {
                if (asInt) {
                    out.add(toLong(Store.str(t, "id"), 0));
                } else {
                    out.add(Store.str(t, "id"));
                }
            }
        }
        return out;
    }

    private void addEnterpriseFlags(JsonObject data, JsonObject ep) {
        data.addProperty("epName", Store.str(ep, "epname"));
        data.addProperty("allow_dept_flag", toInt(Store.str(ep, "allow_dept_flag"), 0));
        data.addProperty("allow_checkin", toInt(Store.str(ep, "allow_checkin"), 0));
        data.addProperty("allow_callcenter", toInt(Store.str(ep, "allow_callcenter"), 0));
        data.add("epProfile", epProfile(ep));
        JsonObject sup = store.get("superEnterprise", Store.str(ep, "supent_id"));
        if (sup != null) {
            JsonObject info = new JsonObject();
            info.addProperty("esnhead", Store.str(ep, "esnhead"));
            info.addProperty("esndisplay", Store.str(ep, "esndisplay"));
            data.add("supent_info", info);
        }
    }

    private JsonObject epProfile(JsonObject ep) {
        JsonObject p = ep != null && ep.has("epProfile") ? ep.getAsJsonObject("epProfile").deepCopy() : new JsonObject();
        return p;
    }

    private Resp getEpProfile(Req r) {
        JsonObject data = new JsonObject();
        addEnterpriseFlags(data, r.ep);
        String reqKey = r.p("reqKey");
        if (reqKey != null && !data.getAsJsonObject("epProfile").has(reqKey)) {
            return fail(NOT_FOUND, "no profile setting " + reqKey);
        }
        return ok(data);
    }

    /** The enterprises under the caller's super enterprise (multi-enterprise directory). */
    private List<JsonObject> subEnterprises(JsonObject ep) {
        String supId = Store.str(ep, "supent_id");
        if (supId.isEmpty()) {
            return Collections.singletonList(ep);
        }
        return store.where("enterprise", "supent_id", supId);
    }

    private Resp getOtherSubents(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject ep : subEnterprises(r.ep)) {
            JsonObject o = epSummary(ep);
            o.addProperty("id", Store.str(ep, "eid"));
            o.addProperty("level", "1");
            o.addProperty("oid", Store.str(ep, "eid"));
            o.addProperty("epcode", Store.str(ep, "switchnumber"));
            o.addProperty("sub", "0");
            o.addProperty("esndisplay", Store.str(ep, "esndisplay"));
            o.addProperty("max_key", String.valueOf(store.all("member", Store.str(ep, "eid")).size()));
            o.addProperty("syncId", String.valueOf(store.currentSeq()));
            o.addProperty("syncTime", String.valueOf(now()));
            out.add(o);
        }
        return ok(out);
    }

    private Resp superUpgradeInfo(Req r) {
        long sinceSeq = toLong(r.p("syncId"), 0);
        long sinceTime = toLong(r.p("lastUpgradeTime", r.p("lastupgradetime")), 0);
        JsonArray subs = new JsonArray();
        for (JsonObject ep : subEnterprises(r.ep)) {
            String eid = Store.str(ep, "eid");
            JsonObject o = epSummary(ep);
            JsonArray members = new JsonArray();
            for (JsonObject m : members(eid)) {
                if (changed(m, sinceSeq, sinceTime)) {
                    members.add(memberOut(m));
                }
            }
            JsonArray groups = new JsonArray();
            for (JsonObject g : store.all("group", eid)) {
                if (changed(g, sinceSeq, sinceTime)) {
                    groups.add(groupOut(g));
                }
            }
            // the app reads these four as strings holding JSON arrays
            o.addProperty("members", members.toString());
            o.addProperty("groups", groups.toString());
            o.addProperty("deleteUids", deletedIds("member", eid, sinceSeq, sinceTime, Long.MAX_VALUE, false).toString());
            o.addProperty("deleteGids", deletedIds("group", eid, sinceSeq, sinceTime, Long.MAX_VALUE, false).toString());
            o.addProperty("syncId", String.valueOf(store.currentSeq()));
            o.addProperty("syncTime", String.valueOf(now()));
            subs.add(o);
        }
        JsonObject data = new JsonObject();
        data.addProperty("supent_name", Store.str(store.get("superEnterprise", Store.str(r.ep, "supent_id")), "name"));
        data.add("sub_eps", subs);
        return ok(data);
    }

    private static String photoKey(String eid, String uid) {
        return "photo/" + eid + "/" + uid;
    }

    private Resp downloadPhoto(Req r) {
        String uid = r.p("target-uid", r.p("uid", Store.str(r.me, "uid")));
        byte[] photo = store.blobs.get(photoKey(targetEid(r), uid));
        if (photo == null) {
            Resp resp = fail(NOT_FOUND, "no photo");
            resp.code = 404;
            return resp;
        }
        return Resp.bytes(photo, "image/jpeg");
    }

    private Resp uploadPhoto(Req r) {
        if (r.file == null) {
            return fail(MISSING_PARAM, "no photo file");
        }
        JsonObject target = r.me;
        String uid = r.p("uid");
        if (uid != null && !uid.equals(Store.str(r.me, "uid"))) {
            target = store.get("member", uid);
            if (target == null || !isAdmin(r.me) || !Store.str(target, "eid").equals(Store.str(r.me, "eid"))) {
                return fail(NOT_ALLOWED, "may not change this member's photo");
            }
        }
        store.blobs.put(photoKey(Store.str(target, "eid"), Store.str(target, "uid")), r.file);
        store.touch(target);
        target.addProperty("_photoSeq", store.currentSeq());
        return ok(null);
    }

    /** updateInfo / updateInfos: member fields, the app version, or the day's activity (points). */
    private Resp updateInfo(Req r) {
        String text = r.fileText();
        if (text == null) {
            text = r.p("data") != null ? "{\"data\":" + r.p("data") + "}" : null;
        }
        if (text == null) {
            return fail(MISSING_PARAM, "no data");
        }
        JsonElement root = JsonParser.parseString(text);
        JsonElement data = root.isJsonObject() && root.getAsJsonObject().has("data") ? root.getAsJsonObject().get("data") : root;
        List<JsonObject> items = new ArrayList<JsonObject>();
        if (data.isJsonArray()) {
            for (JsonElement e : data.getAsJsonArray()) {
                items.add(e.getAsJsonObject());
            }
        } else {
            items.add(data.getAsJsonObject());
        }
        for (JsonObject item : items) {
            if (item.has("integral")) {
                recordActivity(r.me, item.get("integral"));
                continue;
            }
            String uid = Store.str(item, "uid");
            JsonObject target = uid.isEmpty() ? r.me : store.get("member", uid);
            if (target == null || !Store.str(target, "eid").equals(Store.str(r.me, "eid"))) {
                return fail(NOT_FOUND, "no member " + uid);
            }
            if (target != r.me && !isAdmin(r.me)) {
                return fail(NOT_ALLOWED, "only an administrator may change other members");
            }
            String oldGroups = Store.str(target, "groups");
            for (Map.Entry<String, JsonElement> e : item.entrySet()) {
                if (!e.getKey().equals("uid") && !e.getKey().startsWith("_") && !e.getKey().equals("password")) {
                    target.addProperty(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
            }
            groupsChanged(target, oldGroups);
            store.touch(target);
        }
        return ok(null);
    }

    /** Memberships a member left become deleteOrder entries of the sync. */
    private void groupsChanged(JsonObject m, String oldGroups) {
        List<String> now = java.util.Arrays.asList(Store.str(m, "groups").split(","));
        for (String gid : oldGroups.split(",")) {
            if (!gid.trim().isEmpty() && !now.contains(gid.trim())) {
                JsonObject o = new JsonObject();
                o.addProperty("gid", gid.trim());
                o.addProperty("uid", Store.str(m, "uid"));
                store.tombstone("order", Store.str(m, "eid"), o);
            }
        }
    }

    private void recordActivity(JsonObject me, JsonElement integral) {
        JsonArray days = integral.isJsonArray() ? integral.getAsJsonArray() : new JsonArray();
        if (integral.isJsonObject()) {
            days.add(integral);
        }
        for (JsonElement d : days) {
            JsonObject day = d.getAsJsonObject().deepCopy();
            day.addProperty("uid", Store.str(me, "uid"));
            day.addProperty("eid", Store.str(me, "eid"));
            // one record per user and day: a later upload of the same day replaces it
            day.addProperty("id", Store.str(me, "uid") + "-" + Store.str(day, "record_date"));
            store.insert("activity", day);
        }
    }

    private Resp delSipMember(Req r) {
        if (!isAdmin(r.me)) {
            return fail(NOT_ALLOWED, "only an administrator may delete members");
        }
        JsonObject m = store.get("member", r.p("uid"));
        if (m == null || !Store.str(m, "eid").equals(Store.str(r.me, "eid"))) {
            return fail(NOT_FOUND, "no such member");
        }
        store.remove("member", r.p("uid"));
        store.blobs.remove(photoKey(Store.str(m, "eid"), Store.str(m, "uid")));
        return ok(null);
    }

    /** Members of the given groups seen on an authenticated call in the last 10 minutes. */
    private Resp getOnlineUsers(Req r) {
        List<String> gids = r.list("gids");
        long since = now() - 600;
        JsonArray uids = new JsonArray();
        for (JsonObject m : members(Store.str(r.me, "eid"))) {
            Long last = store.seen.get(Store.str(m, "uid"));
            if (last == null || last < since) {
                continue;
            }
            boolean inGroup = gids.isEmpty();
            for (String g : Store.str(m, "groups").split(",")) {
                inGroup |= gids.contains(g.trim());
            }
            if (inGroup) {
                uids.add(Store.str(m, "uid"));
            }
        }
        JsonObject data = new JsonObject();
        data.add("uids", uids);
        return ok(data);
    }

    private Resp getUnuseNumber(Req r) {
        String eid = Store.str(r.me, "eid");
        JsonArray directs = new JsonArray();
        JsonObject ep = r.ep;
        Set<String> taken = new LinkedHashSet<String>();
        for (JsonObject m : store.all("member", eid)) {
            taken.add(Store.str(m, "outside_callnumber"));
        }
        for (JsonElement e : ep.has("directs") ? ep.getAsJsonArray("directs") : new JsonArray()) {
            if (!taken.contains(e.getAsString())) {
                JsonObject o = new JsonObject();
                // the app puts the area code in front (OperationWithJson.getFreeNumberList): sent without it
                String area = Store.str(ep, "area_code");
                String direct = e.getAsString();
                o.addProperty("outside_callnumber", direct.startsWith(area) ? direct.substring(area.length()) : direct);
                o.addProperty("area_code", area);
                directs.add(o);
            }
        }
        JsonObject data = new JsonObject();
        data.add("directs", directs);
        data.addProperty("area_code", Store.str(ep, "area_code"));
        JsonArray numbers = new JsonArray();
        for (String n : freeNumbers(eid)) {
            numbers.add(n);
        }
        data.add("numbers", numbers);
        return ok(data);
    }

    // ------------------------------------------------------------------ check-in

    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

    static String fmt(long secs) {
        synchronized (TIME) {
            return TIME.format(new Date(secs * 1000L));
        }
    }

    /** A time parameter: seconds, milliseconds, "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd". */
    static long parseTime(String s, long def) {
        if (s == null || s.trim().isEmpty()) {
            return def;
        }
        s = s.trim();
        try {
            long v = Long.parseLong(s);
            return v > 100000000000L ? v / 1000L : v;
        } catch (NumberFormatException ignored) {
            // not a number: try the date formats
        }
        try {
            synchronized (TIME) {
                return (s.length() > 10 ? TIME.parse(s) : DAY.parse(s)).getTime() / 1000L;
            }
        } catch (Exception e) {
            return def;
        }
    }

    /** Distance in metres between two points. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The nearest company address, with its distance, or null when there is none. */
    private Object[] nearestAddr(String eid, double lat, double lng) {
        Object[] best = null;
        for (JsonObject a : store.all("companyAddr", eid)) {
            double d = distance(lat, lng, toDouble(Store.str(a, "latitude")), toDouble(Store.str(a, "longtitude")));
            if (best == null || d < (Double) best[1]) {
                best = new Object[]{a, d};
            }
        }
        return best;
    }

    private Resp checkin(Req r) {
        String eid = Store.str(r.me, "eid");
        double lat = toDouble(r.p("latitude"));
        double lng = toDouble(r.p("longtitude"));
        Object[] near = nearestAddr(eid, lat, lng);
        boolean inOffice = near != null && (Double) near[1] <= toDouble(Store.str((JsonObject) near[0], "valid_range"));
        long t = now();
        JsonObject c = new JsonObject();
        c.addProperty("eid", eid);
        c.addProperty("uid", Store.str(r.me, "uid"));
        c.addProperty("displayname", Store.str(r.me, "displayname"));
        c.addProperty("s_time", fmt(t));
        c.addProperty("_t", t);
        c.addProperty("s_type", "0");
        c.addProperty("s_location", r.p("location", ""));
        c.addProperty("longtitude", r.p("longtitude", ""));
        c.addProperty("latitude", r.p("latitude", ""));
        c.addProperty("s_status", inOffice ? "0" : "1");
        c.addProperty("caid", inOffice ? Store.str((JsonObject) near[0], "id") : "");
        c.addProperty("info", r.p("info", ""));
        c.addProperty("photo_link", r.p("photo", ""));
        c.addProperty("randkey", r.p("randkey", hex(8)));
        String cid = r.p("cid", "");
        c.addProperty("cid", cid);
        c.addProperty("cm_name", Store.str(store.get("customer", cid), "cm_name"));
        c.addProperty("distance", near == null ? "" : String.valueOf(Math.round((Double) near[1])));
        store.insert("checkin", c);
        JsonObject data = new JsonObject();
        data.addProperty("s_status", Store.str(c, "s_status"));
        data.addProperty("randkey", Store.str(c, "randkey"));
        data.addProperty("id", Store.str(c, "id"));
        // the app takes the check-in time from "info"
        return okInfo(Store.str(c, "s_time"), data);
    }

    private Resp checkRecord(Req r) {
        String eid = Store.str(r.me, "eid");
        String uid = r.p("uid", Store.str(r.me, "uid"));
        long from = parseTime(r.p("starttime"), 0);
        long to = parseTime(r.p("endtime"), Long.MAX_VALUE);
        if (r.p("endtime") != null && r.p("endtime").trim().length() == 10 && r.p("endtime").contains("-")) {
            to += 86399; // a plain end date includes that whole day
        }
        List<JsonObject> records = new ArrayList<JsonObject>();
        for (JsonObject c : store.all("checkin", eid)) {
            long t = c.get("_t").getAsLong();
            if (Store.str(c, "uid").equals(uid) && t >= from && t <= to) {
                records.add(c);
            }
        }
        int counts = toInt(r.p("counts"), 0);
        if (counts > 0 && records.size() > counts) {
            records = records.subList(records.size() - counts, records.size());
        }
        JsonArray out = new JsonArray();
        for (JsonObject c : records) {
            out.add(Store.pub(c));
        }
        JsonObject data = new JsonObject();
        data.add("records", out);
        if (r.p("latitude") != null && r.p("longtitude") != null) {
            Object[] near = nearestAddr(eid, toDouble(r.p("latitude")), toDouble(r.p("longtitude")));
            boolean in = near != null && (Double) near[1] <= toDouble(Store.str((JsonObject) near[0], "valid_range"));
            data.addProperty("cktype", in ? Store.str((JsonObject) near[0], "id") : "-1");
            data.addProperty("distance", near == null ? "-1" : String.valueOf(Math.round((Double) near[1])));
            data.addProperty("info", near == null ? "" : Store.str((JsonObject) near[0], "location"));
        }
        return okInfo(fmt(now()), data);
    }

    private Resp getCompanyAddr(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject a : store.all("companyAddr", Store.str(r.me, "eid"))) {
            out.add(Store.pub(a));
        }
        JsonObject data = new JsonObject();
        data.add("companyAddr", out);
        return ok(data);
    }

    private Resp modifyCompanyAddr(Req r) {
        if (!isAdmin(r.me)) {
            return fail(NOT_ALLOWED, "only an administrator may edit company addresses");
        }
        String epStr = r.p("epStr");
        if (epStr == null) {
            return fail(MISSING_PARAM, "epStr is required");
        }
        JsonObject in = JsonParser.parseString(epStr).getAsJsonObject();
        String id = Store.str(in, "id");
        JsonObject a = id.isEmpty() ? null : store.get("companyAddr", id);
        if (!id.isEmpty() && (a == null || !Store.str(a, "eid").equals(Store.str(r.me, "eid")))) {
            return fail(NOT_FOUND, "no company address " + id);
        }
        if (a == null) {
            a = new JsonObject();
            a.addProperty("eid", Store.str(r.me, "eid"));
            a.addProperty("type", "0");
            a.addProperty("status", "1");
            a.addProperty("create_time", fmt(now()));
        }
        for (String f : new String[]{"location", "map_location", "longtitude", "latitude", "valid_range"}) {
            if (in.has(f)) {
                a.addProperty(f, Store.str(in, f));
            }
        }
        store.insert("companyAddr", a);
        JsonObject data = new JsonObject();
        data.addProperty("id", Store.str(a, "id"));
        return ok(data);
    }

    private Resp deleteCompanyAddr(Req r) {
        if (!isAdmin(r.me)) {
            return fail(NOT_ALLOWED, "only an administrator may delete company addresses");
        }
        JsonObject a = store.get("companyAddr", r.p("caId"));
        if (a == null || !Store.str(a, "eid").equals(Store.str(r.me, "eid"))) {
            return fail(NOT_FOUND, "no such company address");
        }
        store.remove("companyAddr", r.p("caId"));
        return ok(null);
    }

    // ------------------------------------------------------------------ attendance

    private JsonObject attGroupOf(String uid) {
        for (JsonObject g : store.all("attGroup")) {
            for (String u : Store.str(g, "uid").split(",")) {
                if (u.trim().equals(uid)) {
                    return g;
                }
            }
        }
        return null;
    }

    private JsonObject attGroupOut(JsonObject g) {
        JsonObject o = new JsonObject();
        for (String f : new String[]{"id", "agName", "plan_id", "create_time", "generate_time", "leader_uid", "work_plan"}) {
            o.addProperty(f, Store.str(g, f));
        }
        JsonArray members = new JsonArray();
        for (String u : Store.str(g, "uid").split(",")) {
            if (!u.trim().isEmpty()) {
                JsonObject m = new JsonObject();
                m.addProperty("uid", u.trim());
                m.addProperty("name", Store.str(store.get("member", u.trim()), "displayname"));
                members.add(m);
            }
        }
        o.add("members", members);
        o.addProperty("address", Store.str(g, "location").isEmpty() ? "[]" : Store.str(g, "location"));
        o.addProperty("wifi_mac", Store.str(g, "mac_addr").isEmpty() ? "[]" : Store.str(g, "mac_addr"));
        return o;
    }

    private String attUid(Req r, String uid) {
        if (uid == null || uid.equals("0")) {
            return null;
        }
        if (store.get("member", uid) != null) {
            return uid;
        }
        for (JsonObject m : store.where("member", "number", uid)) {
            if (Store.str(m, "eid").equals(Store.str(r.me, "eid"))) {
                return Store.str(m, "uid");
            }
        }
        return uid;
    }

    private Resp getAttendanceGroup(Req r) {
        JsonArray out = new JsonArray();
        String uid = attUid(r, r.p("uid"));
        for (JsonObject g : store.all("attGroup", Store.str(r.me, "eid"))) {
            if (uid == null || ("," + Store.str(g, "uid") + ",").contains("," + uid + ",")
                    || uid.equals(Store.str(g, "leader_uid"))) {
                out.add(attGroupOut(g));
            }
        }
        return ok(out);
    }

    private Resp setAttendanceGroup(Req r) {
        if (!isAdmin(r.me)) {
            return fail(NOT_ALLOWED, "only an administrator may set attendance rules");
        }
        String agid = r.p("agid");
        JsonObject g = agid == null ? null : store.get("attGroup", agid);
        if (agid != null && (g == null || !Store.str(g, "eid").equals(Store.str(r.me, "eid")))) {
            return fail(NOT_FOUND, "no attendance group " + agid);
        }
        if (g == null) {
            g = new JsonObject();
            g.addProperty("eid", Store.str(r.me, "eid"));
            g.addProperty("create_time", String.valueOf(now()));
            g.addProperty("plan_id", "");
        }
        g.addProperty("agName", r.p("agName", Store.str(g, "agName")));
        // a member belongs to one attendance group: moving him here takes him out of his old one
        List<String> uids = new ArrayList<String>();
        for (String u : r.list("uid")) {
            JsonObject m = store.get("member", u);
            if (m != null && Store.str(m, "eid").equals(Store.str(r.me, "eid"))) {
                uids.add(u);
            }
        }
        for (String u : uids) {
            JsonObject old = attGroupOf(u);
            if (old != null && old != g) {
                List<String> rest = new ArrayList<String>(java.util.Arrays.asList(Store.str(old, "uid").split(",")));
                rest.remove(u);
                old.addProperty("uid", join(rest));
                store.touch(old);
            }
        }
        g.addProperty("uid", join(uids));
        g.addProperty("leader_uid", r.p("leader_uid", ""));
        g.addProperty("generate_time", r.p("generate_time", Store.str(g, "generate_time")));
        if (r.p("work_plan") != null) {
            g.addProperty("work_plan", r.p("work_plan"));
        }
        g.addProperty("location", mergeList(Store.str(g, "location"), r.p("location"), r.p("del_location_id"), "attLocation"));
        g.addProperty("mac_addr", mergeList(Store.str(g, "mac_addr"), r.p("mac_addr"), r.p("del_wifi_id"), "attWifi"));
        store.insert("attGroup", g);
        g.addProperty("plan_id", Store.str(g, "id"));
        JsonObject data = new JsonObject();
        data.addProperty("agid", Store.str(g, "id"));
        return ok(data);
    }

    /** Keeps a JSON list of {id, ...}: adds/replaces the given entries (new ones get ids), drops deleted ids. */
    private String mergeList(String current, String added, String deleted, String idSpace) {
        JsonArray list = current.isEmpty() ? new JsonArray() : JsonParser.parseString(current).getAsJsonArray();
        Set<String> del = new LinkedHashSet<String>();
        if (deleted != null) {
            for (JsonElement e : JsonParser.parseString(deleted).getAsJsonArray()) {
                del.add(e.isJsonObject() ? Store.str(e.getAsJsonObject(), "id") : e.getAsString());
            }
        }
        JsonArray out = new JsonArray();
        List<JsonObject> incoming = new ArrayList<JsonObject>();
        if (added != null) {
            for (JsonElement e : JsonParser.parseString(added).getAsJsonArray()) {
                incoming.add(e.getAsJsonObject());
            }
        }
        for (JsonElement e : list) {
            String id = Store.str(e.getAsJsonObject(), "id");
            boolean replaced = false;
            for (JsonObject in : incoming) {
                replaced |= id.equals(Store.str(in, "id"));
            }
            if (!del.contains(id) && !replaced) {
                out.add(e);
            }
        }
        for (JsonObject in : incoming) {
            if (Store.str(in, "id").isEmpty() || Store.str(in, "id").equals("0")) {
                JsonObject counter = new JsonObject();
                counter.addProperty("kind", idSpace);
                in.addProperty("id", Store.str(store.insert("idCounter", counter), "id"));
            }
            out.add(in);
        }
        return out.toString();
    }

    private Resp delAttendanceGroup(Req r) {
        if (!isAdmin(r.me)) {
            return fail(NOT_ALLOWED, "only an administrator may delete attendance rules");
        }
        JsonObject g = store.get("attGroup", r.p("agid"));
        if (g == null || !Store.str(g, "eid").equals(Store.str(r.me, "eid"))) {
            return fail(NOT_FOUND, "no such attendance group");
        }
        store.remove("attGroup", r.p("agid"));
        return ok(null);
    }

    /** The work plan entry for a day ("w-0" Sunday .. "w-6"), or null on a day off. */
    private static JsonObject planFor(JsonObject group, Calendar day) {
        String plan = Store.str(group, "work_plan");
        if (plan.isEmpty()) {
            return null;
        }
        JsonObject p = JsonParser.parseString(plan).getAsJsonObject();
        String key = "w-" + (day.get(Calendar.DAY_OF_WEEK) - 1);
        if (p.has("work_time")) {
            for (JsonElement e : p.getAsJsonArray("work_time")) {
                if (key.equals(Store.str(e.getAsJsonObject(), "h_day"))) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** "HH:mm" on the given day, in seconds. */
    private static long at(Calendar day, String hhmm) {
        Calendar c = (Calendar) day.clone();
        String[] p = hhmm.split(":");
        c.set(Calendar.HOUR_OF_DAY, toInt(p[0], 0));
        c.set(Calendar.MINUTE, p.length > 1 ? toInt(p[1], 0) : 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000L;
    }

    private Resp attendanceSignIn(Req r) {
        JsonObject g = attGroupOf(Store.str(r.me, "uid"));
        if (g == null) {
            return fail(NOT_FOUND, "not in an attendance group");
        }
        String type = r.p("type", "0");
        JsonArray places = JsonParser.parseString(Store.str(g, "location").isEmpty() ? "[]" : Store.str(g, "location")).getAsJsonArray();
        JsonArray wifis = JsonParser.parseString(Store.str(g, "mac_addr").isEmpty() ? "[]" : Store.str(g, "mac_addr")).getAsJsonArray();
        boolean inRange = places.size() == 0 && wifis.size() == 0;
        if (r.p("location") != null) {
            JsonObject here = JsonParser.parseString(r.p("location")).getAsJsonObject();
            for (JsonElement e : places) {
                JsonObject pl = e.getAsJsonObject();
                double d = distance(toDouble(Store.str(here, "latitude")), toDouble(Store.str(here, "longtitude")),
                        toDouble(Store.str(pl, "latitude")), toDouble(Store.str(pl, "longtitude")));
                inRange |= d <= toDouble(Store.str(pl, "valid_range"));
            }
        }
        if (r.p("wifi_mac") != null) {
            String mac = Store.str(JsonParser.parseString(r.p("wifi_mac")).getAsJsonObject(), "mac_addr");
            for (JsonElement e : wifis) {
                inRange |= !mac.isEmpty() && mac.equalsIgnoreCase(Store.str(e.getAsJsonObject(), "mac_addr"));
            }
        }
        if (!inRange) {
            return fail(NOT_ALLOWED, "not at an attendance place");
        }
        long t = now();
        Calendar today = Calendar.getInstance();
        JsonObject plan = planFor(g, today);
        JsonObject s = new JsonObject();
        s.addProperty("eid", Store.str(r.me, "eid"));
        s.addProperty("uid", Store.str(r.me, "uid"));
        s.addProperty("agid", Store.str(g, "id"));
        s.addProperty("type", type);
        s.addProperty("time", String.valueOf(t));
        s.addProperty("day", day(t));
        s.addProperty("is_auto", r.p("is_auto", "0"));
        s.addProperty("location", r.p("location", ""));
        s.addProperty("wifi_mac", r.p("wifi_mac", ""));
        s.addProperty("randkey", r.p("randkey", ""));
        JsonObject data = new JsonObject();
        if (type.equals("0")) {
            boolean late = plan != null && t > at(today, Store.str(plan, "work_start"));
            s.addProperty("is_late", late ? "1" : "0");
            data.addProperty("is_late", late ? "1" : "0");
        } else {
            boolean early = plan != null && t < at(today, Store.str(plan, "work_off"));
            s.addProperty("is_early", early ? "1" : "0");
            data.addProperty("is_early", early ? "1" : "0");
        }
        store.insert("attSign", s);
        data.addProperty("time", String.valueOf(t));
        return ok(data);
    }

    private static String day(long secs) {
        synchronized (TIME) {
            return DAY.format(new Date(secs * 1000L));
        }
    }

    /** One day of a member's attendance, computed from his sign-ins and his group's plan; null if nothing to say. */
    private JsonObject dayRecord(String uid, JsonObject group, Calendar day) {
        String d;
        synchronized (TIME) {
            d = DAY.format(day.getTime());
        }
        JsonObject first = null;
        JsonObject last = null;
        for (JsonObject s : store.where("attSign", "uid", uid)) {
            if (!Store.str(s, "day").equals(d)) {
                continue;
            }
            if (Store.str(s, "type").equals("0") && first == null) {
                first = s;
            }
            if (Store.str(s, "type").equals("1")) {
                last = s;
            }
        }
        JsonObject plan = group == null ? null : planFor(group, day);
        if (plan == null && first == null && last == null) {
            return null;
        }
        boolean past = d.compareTo(day(now())) < 0;
        JsonObject h = new JsonObject();
        h.addProperty("id", d.replace("-", ""));
        h.addProperty("checkin_work_start", first == null ? "0" : Store.str(first, "time"));
        h.addProperty("checkin_work_off", last == null ? "0" : Store.str(last, "time"));
        h.addProperty("is_late", first == null ? "0" : Store.str(first, "is_late"));
        h.addProperty("is_early", last == null ? "0" : Store.str(last, "is_early"));
        h.addProperty("is_absent", plan != null && past && first == null && last == null ? "1" : "0");
        h.addProperty("is_auto", first == null ? "0" : Store.str(first, "is_auto"));
        h.addProperty("normal_work_start", plan == null ? "" : Store.str(plan, "work_start"));
        h.addProperty("normal_work_off", plan == null ? "" : Store.str(plan, "work_off"));
        return h;
    }

    private Resp getWorkHistory(Req r) {
        String uid = r.p("uid") == null ? Store.str(r.me, "uid") : attUid(r, r.p("uid"));
        JsonObject group = attGroupOf(uid);
        long to = Math.min(parseTime(r.p("endtime"), now()), now());
        // without a range the check screen asks for today's record (it shows the last one it gets)
        long from = parseTime(r.p("starttime"), at(Calendar.getInstance(), "00:00"));
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(from * 1000L);
        JsonArray out = new JsonArray();
        while (day.getTimeInMillis() / 1000L <= to) {
            JsonObject h = dayRecord(uid, group, day);
            if (h != null) {
                // the history list (asked with a range) takes an empty value for "none" and "not late/early";
                // today's status (no range) takes "0"
                for (String k : r.p("starttime") == null ? new String[0]
                        : new String[]{"checkin_work_start", "checkin_work_off", "is_late", "is_early"}) {
                    h.addProperty(k, Store.str(h, k).equals("0") ? "" : Store.str(h, k));
                }
                out.add(h);
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        int counts = toInt(r.p("counts"), 0);
        while (counts > 0 && out.size() > counts) {
            out.remove(0);
        }
        return ok(out);
    }

    /** Per attendance group, how its members did on a day (date param, default today). */
    private Resp getAttendanceStatistics(Req r) {
        long t = parseTime(r.p("date"), now());
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(t * 1000L);
        JsonArray out = new JsonArray();
        for (JsonObject g : store.all("attGroup", Store.str(r.me, "eid"))) {
            if (r.p("agid") != null && !r.p("agid").equals(Store.str(g, "id"))) {
                continue;
            }
            int normal = 0, late = 0, early = 0, noOn = 0, noOff = 0, rest = 0, work = 0, sum = 0;
            JsonArray members = new JsonArray();
            for (String uid : Store.str(g, "uid").split(",")) {
                if (uid.trim().isEmpty()) {
                    continue;
                }
                sum++;
                JsonObject h = dayRecord(uid.trim(), g, day);
                JsonObject m = new JsonObject();
                m.addProperty("uid", uid.trim());
                m.addProperty("name", Store.str(store.get("member", uid.trim()), "displayname"));
                m.addProperty("timestamp", t);
                if (h == null) {
                    rest++;
                    m.addProperty("on_state", "5");
                    m.addProperty("off_state", "5");
                    m.addProperty("on_time", "0");
                    m.addProperty("off_time", "0");
                } else {
                    boolean on = !Store.str(h, "checkin_work_start").equals("0");
                    boolean off = !Store.str(h, "checkin_work_off").equals("0");
                    String onState = !on ? "3" : Store.str(h, "is_late").equals("1") ? "1" : "0";
                    String offState = !off ? "4" : Store.str(h, "is_early").equals("1") ? "2" : "0";
                    if (Store.str(h, "normal_work_start").isEmpty()) {
                        work++;
                        onState = "6";
                        offState = "6";
                    } else {
                        normal += onState.equals("0") && offState.equals("0") ? 1 : 0;
                        late += onState.equals("1") ? 1 : 0;
                        early += offState.equals("2") ? 1 : 0;
                        noOn += onState.equals("3") ? 1 : 0;
                        noOff += offState.equals("4") ? 1 : 0;
                    }
                    m.addProperty("on_state", onState);
                    m.addProperty("off_state", offState);
                    m.addProperty("on_time", Store.str(h, "checkin_work_start"));
                    m.addProperty("off_time", Store.str(h, "checkin_work_off"));
                }
                members.add(m);
            }
            JsonObject s = new JsonObject();
            s.addProperty("agid", toLong(Store.str(g, "id"), 0));
            s.addProperty("agName", Store.str(g, "agName"));
            s.addProperty("timestamp", t);
            s.addProperty("sum", sum);
            s.addProperty("normal", String.valueOf(normal));
            s.addProperty("late", String.valueOf(late));
            s.addProperty("early", String.valueOf(early));
            s.addProperty("noOn", String.valueOf(noOn));
            s.addProperty("noOff", String.valueOf(noOff));
            s.addProperty("rest", String.valueOf(rest));
            s.addProperty("work", String.valueOf(work));
            s.addProperty("worktime_flag", planFor(g, day) == null ? 0 : 1);
            s.add("statistics_member", members);
            out.add(s);
        }
        return ok(out);
    }

    // ------------------------------------------------------------------ customers and telemarketing

    /** cm_type "2" marks a telemarketing (call list) customer; the others are the CRM customer circle. */
    private static boolean isTele(JsonObject c) {
        return Store.str(c, "cm_type").equals("2");
    }

    /** Visible to a member: administrators see all; others the customers shared with them (or with nobody). */
    private static boolean visible(JsonObject c, JsonObject me) {
        String uids = Store.str(c, "uids");
        if (isAdmin(me) || uids.isEmpty()) {
            return true;
        }
        return ("," + uids + ",").contains("," + Store.str(me, "uid") + ",");
    }

    private static JsonObject customerOut(JsonObject c) {
        JsonObject o = Store.pub(c);
        // the two parsers read the remark as cm_detail and as cm_remark
        String remark = Store.str(c, "cm_remark").isEmpty() ? Store.str(c, "cm_detail") : Store.str(c, "cm_remark");
        o.addProperty("cm_detail", remark);
        o.addProperty("cm_remark", remark);
        if (Store.str(c, "uids").isEmpty()) {
            o.add("uids", JsonNull.INSTANCE); // shared with nobody: null, as the parsers read it
        }
        for (String f : new String[]{"pbxid", "cm_type", "cm_status", "cm_result_id", "is_called"}) {
            if (Store.str(c, f).isEmpty()) {
                o.addProperty(f, "0");
            }
        }
        return o;
    }

    private Resp getCustomers(Req r) {
        String eid = Store.str(r.me, "eid");
        boolean tele = r.p("sFlag") != null || r.p("amount") != null;
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject c : store.all("customer", eid)) {
            if (isTele(c) == tele && visible(c, r.me)) {
                list.add(c);
            }
        }
        JsonArray out = new JsonArray();
        long first = toLong(r.p("first"), -1);
        int amount = toInt(r.p("amount"), Integer.MAX_VALUE);
        for (JsonObject c : list) {
            if (toLong(Store.str(c, "id"), 0) > first && out.size() < amount) {
                out.add(customerOut(c));
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", list.size());
        data.add("customers", out);
        return ok(data);
    }

    private static JsonObject eventOut(JsonObject e) {
        JsonObject o = new JsonObject();
        o.addProperty("id", toLong(Store.str(e, "id"), 0));
        o.addProperty("eid", toLong(Store.str(e, "eid"), 0));
        o.addProperty("cid", toLong(Store.str(e, "cid"), 0));
        o.addProperty("modify_time", Store.str(e, "modify_time"));
        o.addProperty("type", toInt(Store.str(e, "type"), 0));
        JsonObject desc = new JsonObject();
        for (String f : new String[]{"call_type", "call_state", "dialing", "incoming", "e_name", "e_detail",
                "incoming_member", "dialing_member"}) {
            desc.addProperty(f, Store.str(e, f));
        }
        o.addProperty("desc", desc.toString());
        return o;
    }

    private Resp getCustomerEvents(Req r) {
        String cid = r.p("cid");
        JsonObject c = store.get("customer", cid);
        if (c == null || !Store.str(c, "eid").equals(Store.str(r.me, "eid"))) {
            return fail(NOT_FOUND, "no customer " + cid);
        }
        List<JsonObject> events = store.where("event", "cid", cid);
        Collections.sort(events, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return Store.str(b, "modify_time").compareTo(Store.str(a, "modify_time"));
            }
        });
        int first = toInt(r.p("first"), 0);
        int limit = toInt(r.p("limit"), Integer.MAX_VALUE);
        JsonArray out = new JsonArray();
        for (int i = first; i < events.size() && out.size() < limit; i++) {
            out.add(eventOut(events.get(i)));
        }
        JsonObject data = new JsonObject();
        data.add("customerEvents", out);
        data.addProperty("count", events.size());
        return ok(data);
    }

    /** uploadJson: customer and memo writes, JSON payload as the uploaded file. */
    private Resp uploadJson(Req r) {
        String text = r.fileText();
        if (text == null) {
            text = r.p("json", r.p("data"));
        }
        if (text == null) {
            return fail(MISSING_PARAM, "no JSON payload");
        }
        JsonObject in = JsonParser.parseString(text).getAsJsonObject();
        String op = Store.str(in, "operate").toLowerCase();
        String eid = Store.str(r.me, "eid");
        if (op.equals("createcustomer") || op.equals("modifycustomer")) {
            JsonObject src = in.getAsJsonObject("customer");
            JsonObject c;
            if (op.equals("modifycustomer")) {
                c = store.get("customer", Store.str(src, "id"));
                if (c == null || !Store.str(c, "eid").equals(eid)) {
                    return fail(NOT_FOUND, "no customer " + Store.str(src, "id"));
                }
            } else {
                c = new JsonObject();
                c.addProperty("eid", eid);
                c.addProperty("pbxid", Store.str(r.ep, "sid"));
                c.addProperty("cm_type", "1");
                c.addProperty("cm_status", "0");
                c.addProperty("creator", Store.str(r.me, "uid"));
            }
            for (Map.Entry<String, JsonElement> e : src.entrySet()) {
                if (e.getKey().equals("id") || e.getKey().equals("add_flag")) {
                    continue;
                }
                if (e.getKey().equals("uids") && e.getValue().isJsonArray()) {
                    List<String> uids = new ArrayList<String>();
                    for (JsonElement u : e.getValue().getAsJsonArray()) {
                        uids.add(u.getAsString());
                    }
                    c.addProperty("uids", join(uids));
                } else {
                    c.addProperty(e.getKey(), e.getValue().isJsonNull() ? "" : e.getValue().isJsonPrimitive()
                            ? e.getValue().getAsString() : e.getValue().toString());
                }
            }
            if (Store.str(src, "cm_result_id").length() > 0) {
                c.addProperty("cm_result", Store.str(store.get("resultType", Store.str(src, "cm_result_id")), "cm_result"));
            }
            store.insert("customer", c);
            JsonObject data = new JsonObject();
            data.addProperty("id", Store.str(c, "id"));
            return ok(data);
        }
        if (op.equals("deletecustomer")) {
            for (JsonElement e : in.getAsJsonArray("cids")) {
                JsonObject c = store.get("customer", e.getAsString());
                if (c != null && Store.str(c, "eid").equals(eid)) {
                    store.remove("customer", e.getAsString());
                    for (JsonObject ev : store.where("event", "cid", e.getAsString())) {
                        store.remove("event", Store.str(ev, "id"));
                    }
                }
            }
            return ok(null);
        }
        if (op.equals("memo")) {
            JsonArray ids = new JsonArray();
            for (JsonElement e : in.getAsJsonArray("cids")) {
                JsonObject ev = new JsonObject();
                ev.addProperty("eid", eid);
                ev.addProperty("cid", e.getAsString());
                ev.addProperty("type", "0");
                ev.addProperty("modify_time", String.valueOf(now()));
                ev.addProperty("e_name", Store.str(in, "e_name"));
                ev.addProperty("e_detail", Store.str(in, "e_detail"));
                ev.addProperty("dialing_member", Store.str(r.me, "uid"));
                ids.add(Store.str(store.insert("event", ev), "id"));
            }
            JsonObject data = new JsonObject();
            data.add("ids", ids);
            return ok(data);
        }
        if (op.equals("modifymemo") || op.equals("deletememo")) {
            JsonObject ev = store.get("event", Store.str(in, "id"));
            if (ev == null || !Store.str(ev, "eid").equals(eid)) {
                return fail(NOT_FOUND, "no memo " + Store.str(in, "id"));
            }
            if (op.equals("deletememo")) {
                store.remove("event", Store.str(in, "id"));
            } else {
                ev.addProperty("e_name", Store.str(in, "e_name"));
                ev.addProperty("e_detail", Store.str(in, "e_detail"));
                ev.addProperty("modify_time", String.valueOf(now()));
                store.insert("event", ev);
            }
            return ok(null);
        }
        // other payloads (shared grids, video meeting invitations) are kept as they came
        JsonObject doc = in.deepCopy();
        doc.addProperty("eid", eid);
        doc.addProperty("uid", Store.str(r.me, "uid"));
        store.insert("document", doc);
        JsonObject data = new JsonObject();
        data.addProperty("id", Store.str(doc, "id"));
        return ok(data);
    }

    private Resp getCustomerCallRecord(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject c : store.where("callRecord", "cid", r.p("cid"))) {
            if (!Store.str(c, "eid").equals(Store.str(r.me, "eid"))) {
                continue;
            }
            JsonObject o = new JsonObject();
            long in = toLong(Store.str(c, "incoming_timestamp"), 0);
            long out2 = toLong(Store.str(c, "disconnect_timestamp"), 0);
            o.addProperty("id", toLong(Store.str(c, "id"), 0));
            o.addProperty("type", toInt(Store.str(c, "type"), 0));
            o.addProperty("incoming_timestamp", in);
            o.addProperty("disconnect_timestamp", out2);
            o.addProperty("duration_timestamp", Math.max(0, out2 - in));
            out.add(o);
        }
        return ok(out);
    }

    private Resp getCmResultInfo(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject t : store.all("resultType", Store.str(r.me, "eid"))) {
            JsonObject o = Store.pub(t);
            o.addProperty("id", toLong(Store.str(t, "id"), 0));
            o.addProperty("eid", toLong(Store.str(t, "eid"), 0));
            out.add(o);
        }
        return ok(out);
    }

    /** Outgoing calls of the caller in a time range: count and total seconds. */
    private Resp getCallRecord(Req r) {
        long from = parseTime(r.p("starttime"), 0);
        long to = parseTime(r.p("endtime"), Long.MAX_VALUE);
        String type = r.p("type");
        int count = 0;
        long seconds = 0;
        for (JsonObject c : store.where("callRecord", "uid", Store.str(r.me, "uid"))) {
            long in = toLong(Store.str(c, "incoming_timestamp"), 0);
            if (in < from || in > to || (type != null && !type.equals(Store.str(c, "type")))) {
                continue;
            }
            count++;
            seconds += Math.max(0, toLong(Store.str(c, "disconnect_timestamp"), 0) - in);
        }
        JsonArray out = new JsonArray();
        JsonObject o = new JsonObject();
        o.addProperty("all_outcall_count", count);
        o.addProperty("outcall_time", seconds);
        out.add(o);
        return ok(out);
    }

    /** The address of the recordings/report page for a call-centre number. */
    private Resp getAccessUrl(Req r) {
        String cc = r.p("cc_number", "");
        // the meeting's recording (a file named after the meeting), when the conference system made one
        if (!store.blobs.containsKey(fileKey(r, cc))) {
            return fail(NOT_FOUND, "no recording for " + cc);
        }
        // the link carries its own access: the player fetches it without signing in
        String token = hex(16);
        store.tokens.put(token, Store.str(r.me, "uid"));
        JsonObject data = new JsonObject();
        data.addProperty("url", "http://127.0.0.1:" + httpPort + "/Talk/Api/downloadFile?fn=" + cc + "&token=" + token);
        return ok(data);
    }

    // ------------------------------------------------------------------ call centre, rings, points

    private JsonObject callcenter(String eid) {
        JsonObject cc = store.get("callcenter", eid);
        if (cc == null) {
            cc = new JsonObject();
            cc.addProperty("id", eid);
            cc.addProperty("eid", eid);
            cc.addProperty("applyTime", "0");
            cc.addProperty("treeNodes", "[]");
            store.insert("callcenter", cc);
        }
        return cc;
    }

    private Resp getCallcenterTree(Req r) {
        JsonObject cc = callcenter(Store.str(r.me, "eid"));
        JsonObject data = new JsonObject();
        data.addProperty("applyTime", Store.str(cc, "applyTime"));
        data.add("treeNodes", JsonParser.parseString(Store.str(cc, "treeNodes")));
        data.addProperty("state", Store.str(cc, "state"));
        return ok(data);
    }

    private static String bellKey(String eid, String applyTime, String bId) {
        return "bell/" + eid + "/" + applyTime + "/" + bId;
    }

    private Resp getCallcenterBell(Req r) {
        String eid = Store.str(r.me, "eid");
        String applyTime = r.p("applyTime", Store.str(callcenter(eid), "applyTime"));
        byte[] audio = store.blobs.get(bellKey(eid, applyTime, r.p("bId", "0")));
        if (audio == null) {
            return fail(NOT_FOUND, "no ring uploaded");
        }
        return Resp.bytes(audio, "audio/wav");
    }

    private Resp uploadCallcenterBell(Req r) {
        if (!isAdmin(r.me)) {
            return fail(NOT_ALLOWED, "only an administrator may change the rings");
        }
        String eid = Store.str(r.me, "eid");
        String applyTime = r.p("applyTime", String.valueOf(now()));
        String key = bellKey(eid, applyTime, r.p("bId", "0"));
        if (r.file == null || r.file.length == 0) {
            // an upload without audio withdraws the ring
            store.blobs.remove(key);
        } else {
            store.blobs.put(key, r.file);
        }
        return ok(null);
    }

    /** applyCallcenter / makeCallcenterBell: stores the new tree and records the PBX command; nothing is executed. */
    private Resp applyCallcenter(Req r, String name) {
        if (!isAdmin(r.me)) {
            return fail(NOT_ALLOWED, "only an administrator may change the call centre");
        }
        String tree = r.p("treeStr");
        if (tree == null) {
            return fail(MISSING_PARAM, "treeStr is required");
        }
        JsonElement parsed = JsonParser.parseString(tree);
        if (!parsed.isJsonArray()) {
            return fail(MISSING_PARAM, "treeStr must be a JSON array");
        }
        String eid = Store.str(r.me, "eid");
        JsonObject cc = callcenter(eid);
        long exec = now();
        cc.addProperty("applyTime", r.p("applyTime", String.valueOf(exec)));
        cc.addProperty("treeNodes", parsed.toString());
        cc.addProperty("execTime", String.valueOf(exec));
        cc.addProperty("state", "0");
        store.insert("callcenter", cc);
        JsonObject cmd = new JsonObject();
        cmd.addProperty("command", name);
        cmd.addProperty("eid", eid);
        cmd.addProperty("uid", Store.str(r.me, "uid"));
        cmd.addProperty("applyTime", Store.str(cc, "applyTime"));
        cmd.addProperty("execTime", String.valueOf(exec));
        cmd.addProperty("treeStr", parsed.toString());
        store.commands.add(cmd);
        JsonObject data = new JsonObject();
        data.addProperty("execTime", String.valueOf(exec));
        return ok(data);
    }

    private Resp getCallCenterResult(Req r) {
        JsonObject cc = callcenter(Store.str(r.me, "eid"));
        String exec = r.p("execTime");
        if (exec != null && !exec.equals(Store.str(cc, "execTime"))) {
            return fail(NOT_FOUND, "no such call centre change");
        }
        // This always reports the change as applied, with no check of any result. applyCallcenter
        // stores the tree and records the command, but nothing is carried out.
        return okInfo("applied " + Store.str(cc, "applyTime"), null);
    }

    private Resp getAvailableCallintype(Req r) {
        JsonArray types = r.ep.has("callintypes") ? r.ep.getAsJsonArray("callintypes").deepCopy() : new JsonArray();
        JsonObject data = new JsonObject();
        data.add("available_callintype", types);
        return ok(data);
    }

    /** The caller's points: counts from his check-ins, uploaded activity and calls, weighted by the enterprise's rules. */
    private Resp getIntegral(Req r) {
        String uid = Store.str(r.me, "uid");
        JsonObject rules = store.settings.has("integral") ? store.settings.getAsJsonObject("integral") : new JsonObject();
        long checkins = store.where("checkin", "uid", uid).size();
        long days = 0;
        long checkinOps = 0;
        for (JsonObject a : store.where("activity", "uid", uid)) {
            days++;
            checkinOps += toLong(Store.str(a, "operate_checkin_count"), 0);
        }
        long voipOut = 0, pstnOut = 0, voipIn = 0, pstnIn = 0;
        for (JsonObject c : store.where("callRecord", "uid", uid)) {
            boolean pstn = Store.str(c, "line").equals("pstn");
            if (Store.str(c, "type").equals("1")) {
                if (pstn) { pstnIn++; } else { voipIn++; }
            } else {
                if (pstn) { pstnOut++; } else { voipOut++; }
            }
        }
        long messages = toLong(Store.str(r.me, "send_msg_count"), 0);
        long conferences = toLong(Store.str(r.me, "conference_make"), 0);
        JsonObject p = new JsonObject();
        long total = 0;
        total += put(p, "send_msg_count", messages, rules);
        total += put(p, "voip_call_in_count", voipIn, rules);
        total += put(p, "pstn_call_in_count", pstnIn, rules);
        total += put(p, "voip_call_out_count", voipOut, rules);
        total += put(p, "pstn_call_out_count", pstnOut, rules);
        total += put(p, "conference_make", conferences, rules);
        total += put(p, "operate_checkin_count", checkins + checkinOps, rules);
        total += put(p, "record_date", days, rules);
        total += put(p, "reg_count", r.me.has("_registered") ? 1 : 0, rules);
        total += put(p, "reg_first_timestamp", r.me.has("_registered") ? 1 : 0, rules);
        p.addProperty("duration_login", String.valueOf(days));
        p.addProperty("total_integral", String.valueOf(total));
        JsonObject data = new JsonObject();
        data.add("profiles", p);
        data.addProperty("total_integral", String.valueOf(total));
        return ok(data);
    }

    private static long put(JsonObject p, String key, long count, JsonObject rules) {
        long points = count * toLong(Store.str(rules, key), 0);
        p.addProperty(key, String.valueOf(count));
        p.addProperty(key + "_integral", String.valueOf(points));
        return points;
    }

    // ------------------------------------------------------------------ meetings

    private Resp getOutlinePstntypes(Req r) {
        JsonArray out = r.ep.has("pstntypes") ? r.ep.getAsJsonArray("pstntypes").deepCopy() : new JsonArray();
        return ok(out);
    }

    private Resp getRoomKey(Req r) {
        JsonObject room = new JsonObject();
        room.addProperty("eid", Store.str(r.me, "eid"));
        room.addProperty("organizer", Store.str(r.me, "uid"));
        room.addProperty("roomKey", hex(8));
        room.addProperty("online", "");
        store.insert("room", room);
        JsonObject data = new JsonObject();
        data.addProperty("roomKey", Store.str(room, "roomKey"));
        data.addProperty("roomURL", "http://127.0.0.1:" + httpPort + "/Talk/Mibevo/room/" + Store.str(room, "roomKey"));
        return ok(data);
    }

    /** userOnline / userOffline / quitRoom / updateTime: who is in which room. */
    private Resp roomEvent(Req r, String name) {
        JsonObject room = store.first("room", "roomKey", r.p("roomKey"));
        if (room == null) {
            return fail(NOT_FOUND, "no such room");
        }
        List<String> online = new ArrayList<String>();
        for (String u : Store.str(room, "online").split(",")) {
            if (!u.isEmpty()) {
                online.add(u);
            }
        }
        String uid = Store.str(r.me, "uid");
        if (name.equals("useronline") && !online.contains(uid)) {
            online.add(uid);
        } else if (name.equals("useroffline") || name.equals("quitroom")) {
            online.remove(uid);
            if (name.equals("quitroom") && "1".equals(r.p("isOrganizer"))) {
                online.clear();
            }
        }
        room.addProperty("online", join(online));
        room.addProperty("updated", String.valueOf(now()));
        store.touch(room);
        JsonObject data = new JsonObject();
        data.addProperty("online", online.size());
        return ok(data);
    }

    private Resp getRemainLineNum(Req r) {
        int max = toInt(Store.str(epProfile(r.ep), "videoconference"), 0);
        int used = 0;
        for (JsonObject room : store.all("room", Store.str(r.me, "eid"))) {
            for (String u : Store.str(room, "online").split(",")) {
                used += u.isEmpty() ? 0 : 1;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("num", Math.max(0, max - used));
        return ok(data);
    }

    // ------------------------------------------------------------------ files

    private static String filePath(Req r) {
        List<String> parts = new ArrayList<String>(r.params.containsKey("path[]") ? r.params.get("path[]") : new ArrayList<String>());
        String fn = r.p("fn");
        if (fn != null && !fn.isEmpty()) {
            parts.add(fn);
        }
        return joinWith(parts, "/");
    }

    private String fileKey(Req r, String path) {
        return "file/" + Store.str(r.me, "eid") + "/" + path;
    }

    private Resp uploadFile(Req r) {
        String path = filePath(r);
        if (path.isEmpty() || r.file == null) {
            return fail(MISSING_PARAM, "fn and a file are required");
        }
        String key = fileKey(r, path);
        // 4: this piece is already there (the uploader counts it as done)
        if (store.blobs.containsKey(key) && java.util.Arrays.equals(store.blobs.get(key), r.file)) {
            return fail(4, "already uploaded");
        }
        store.blobs.put(key, r.file);
        JsonObject data = new JsonObject();
        data.addProperty("path", path);
        data.addProperty("size", r.file.length);
        return ok(data);
    }

    private Resp downloadFile(Req r) {
        byte[] b = store.blobs.get(fileKey(r, filePath(r)));
        if (b == null) {
            Resp resp = fail(NOT_FOUND, "no such file");
            resp.code = 404;
            return resp;
        }
        return Resp.bytes(b, "application/octet-stream");
    }

    private Resp createDir(Req r) {
        String dir = joinWith(r.params.containsKey("path[]") ? r.params.get("path[]") : new ArrayList<String>(), "/");
        store.blobs.put(fileKey(r, dir) + "/", new byte[0]);
        return ok(null);
    }

    private Resp deleteFile(Req r) {
        String prefix = fileKey(r, filePath(r));
        int n = 0;
        for (String k : new ArrayList<String>(store.blobs.keySet())) {
            if (k.equals(prefix) || k.startsWith(prefix + "/")) {
                store.blobs.remove(k);
                n++;
            }
        }
        return n == 0 ? fail(NOT_FOUND, "no such file") : ok(null);
    }

    private Resp listFile(Req r) {
        String dir = fileKey(r, filePath(r));
        if (!dir.endsWith("/")) {
            dir += "/";
        }
        Set<String> names = new LinkedHashSet<String>();
        JsonArray files = new JsonArray();
        for (Map.Entry<String, byte[]> e : store.blobs.entrySet()) {
            if (e.getKey().startsWith(dir) && e.getKey().length() > dir.length()) {
                String rest = e.getKey().substring(dir.length());
                boolean isDir = rest.contains("/");
                String name = isDir ? rest.substring(0, rest.indexOf('/')) : rest;
                if (names.add(name)) {
                    JsonObject f = new JsonObject();
                    f.addProperty("name", name);
                    f.addProperty("type", isDir ? "dir" : "file");
                    f.addProperty("size", isDir ? 0 : e.getValue().length);
                    files.add(f);
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("files", files);
        return ok(data);
    }

    private Resp renameFile(Req r) {
        List<String> from = r.params.get("opath[]");
        List<String> to = r.params.get("npath[]");
        if (from == null || to == null) {
            return fail(MISSING_PARAM, "opath[] and npath[] are required");
        }
        String oldKey = fileKey(r, joinWith(from, "/"));
        String newKey = fileKey(r, joinWith(to, "/"));
        int n = 0;
        for (String k : new ArrayList<String>(store.blobs.keySet())) {
            if (k.equals(oldKey) || k.startsWith(oldKey + "/")) {
                store.blobs.put(newKey + k.substring(oldKey.length()), store.blobs.remove(k));
                n++;
            }
        }
        return n == 0 ? fail(NOT_FOUND, "no such file") : ok(null);
    }

    // ------------------------------------------------------------------ helpers

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private static String at(List<String> l, int i) {
        return l == null || i >= l.size() || l.get(i) == null ? "" : l.get(i);
    }

    static String join(List<String> parts) {
        return joinWith(parts, ",");
    }

    static String joinWith(List<String> parts, String sep) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (p == null || p.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(sep);
            }
            sb.append(p);
        }
        return sb.toString();
    }

    static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    static long toLong(String s, long def) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    static double toDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
