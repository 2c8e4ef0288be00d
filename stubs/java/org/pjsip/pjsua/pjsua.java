// Stand-in for the pjsua SWIG/JNI binding (native SIP stack and the SIP server behind it, neither
// available). Pure Java: it keeps the accounts and calls the app gives it and answers the way a
// reachable registrar and a reachable callee would: REGISTER is answered 200, an outgoing INVITE
// goes CALLING -> EARLY (180) -> CONFIRMED (200) and ends on hang-up, a MESSAGE is answered 200.
// The SIP server's side (PBX, conference system) is the replacement server at the registrar's host: each
// registration and MESSAGE is handed to it (POST http://{host}:1046/stub/sip) and the MESSAGEs it sends back
// in answer arrive through on_pager. The other side is played through incoming_call / remote_hangup / incoming_message.
// Callbacks run on the calling thread, after the state they report is in place.
package org.pjsip.pjsua;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class pjsua implements pjsuaConstants {

    static final class Account {
        final int id;
        final String accUri;
        final String regUri;
        final int regTimeout;
        int status;
        String statusText = "";
        int expires = -1;

        Account(int id, String accUri, String regUri, int regTimeout) {
            this.id = id;
            this.accUri = accUri;
            this.regUri = regUri;
            this.regTimeout = regTimeout;
        }
    }

    static final class Call {
        final int id;
        final int accId;
        final int role;
        final String remote;
        pjsip_inv_state state = pjsip_inv_state.PJSIP_INV_STATE_NULL;
        int lastStatus;
        String lastStatusText = "";
        int media = pjsua_call_info.PJSUA_CALL_MEDIA_NONE;
        long confirmedAt;
        final StringBuilder dtmf = new StringBuilder();
        final List<String> requests = new ArrayList<String>();
        float rxLevel = 1f;

        Call(int id, int accId, int role, String remote) {
            this.id = id;
            this.accId = accId;
            this.role = role;
            this.remote = remote;
        }
    }

    private static Callback callback;
    private static final Map<Integer, Account> accounts = new LinkedHashMap<Integer, Account>();
    private static final Map<Integer, Call> calls = new LinkedHashMap<Integer, Call>();
    private static final List<String[]> sentMessages = new ArrayList<String[]>();
    private static int nextAccId = 0;
    private static int nextCallId = 0;
    private static float micLevel = 1f;

    /** HTTP port of the SIP server's order side (the replacement server). */
    private static final int SERVER_HTTP_PORT = 1046;

    private static final int PJSIP_EINVALIDREQURI = 171040;
    private static final int PJSIP_ENOTINITIALIZED = 171001;

    public static synchronized int create() {
        return PJ_SUCCESS;
    }

    public static synchronized int init(Callback cb) {
        callback = cb;
        return PJ_SUCCESS;
    }

    public static synchronized int start() {
        return callback == null ? PJSIP_ENOTINITIALIZED : PJ_SUCCESS;
    }

    /** Ends every call and drops every account (no callbacks: the stack is going away). */
    public static synchronized int destroy() {
        calls.clear();
        accounts.clear();
        callback = null;
        return PJ_SUCCESS;
    }

    // ---- accounts ----

    /** Adds an account; when regUri is set it registers there at once (answered 200). */
    public static synchronized int acc_add(String accUri, String regUri, int regTimeout, int[] pAccId) {
        if (callback == null) {
            return PJSIP_ENOTINITIALIZED;
        }
        if (accUri == null || !accUri.contains("sip:")) {
            return PJSIP_EINVALIDREQURI;
        }
        Account acc = new Account(nextAccId++, accUri, regUri, regTimeout > 0 ? regTimeout : 300);
        accounts.put(acc.id, acc);
        if (pAccId != null && pAccId.length > 0) {
            pAccId[0] = acc.id;
        }
        if (regUri != null && regUri.startsWith("sip")) {
            register(acc, true);
        }
        return PJ_SUCCESS;
    }

    public static synchronized int acc_del(int accId) {
        // The registrar is not told, unlike pjsua, which un-registers an account it deletes. The
        // account's calls vanish without on_call_state.
        Account acc = accounts.remove(accId);
        if (acc == null) {
            return PJ_EINVAL;
        }
        for (Call call : new ArrayList<Call>(calls.values())) {
            if (call.accId == accId) {
                calls.remove(call.id);
            }
        }
        return PJ_SUCCESS;
    }

    public static synchronized int acc_is_valid(int accId) {
        return accounts.containsKey(accId) ? PJ_TRUE : PJ_FALSE;
    }

    /** renew 1 sends a fresh REGISTER, 0 un-registers (Expires: 0). */
    public static synchronized int acc_set_registration(int accId, int renew) {
        Account acc = accounts.get(accId);
        if (acc == null || acc.regUri == null || !acc.regUri.startsWith("sip")) {
            return PJ_EINVAL;
        }
        register(acc, renew != 0);
        return PJ_SUCCESS;
    }

    /** Removes every binding of the account at the registrar (REGISTER with "*" contact). */
    public static synchronized int acc_clean_all_registrations(int accId) {
        return acc_set_registration(accId, 0);
    }

    public static synchronized int acc_get_info(int accId, pjsua_acc_info info) {
        Account acc = accounts.get(accId);
        if (acc == null) {
            return PJ_EINVAL;
        }
        info.id = acc.id;
        info.acc_uri = acc.accUri;
        info.has_registration = acc.regUri != null && acc.regUri.startsWith("sip") ? 1 : 0;
        info.expires = acc.expires;
        info.status = acc.status;
        info.status_text = acc.statusText;
        return PJ_SUCCESS;
    }

    private static void register(Account acc, boolean renew) {
        acc.status = 200;
        acc.statusText = "OK";
        acc.expires = renew ? acc.regTimeout : -1;
        if (callback != null) {
            callback.on_reg_state(acc.id, 200, new SWIGTYPE_p_pjsip_rx_data());
        }
        // Only a renewal reaches the server here. An un-registration stays local, unlike pjsua,
        // which sends REGISTER with Expires: 0.
        if (renew) {
            toServer(acc, "REGISTER", acc.regUri, "");
        }
    }

    private static boolean registered(int accId) {
        Account acc = accounts.get(accId);
        return acc != null && acc.status == 200 && acc.expires > 0;
    }

    // ---- calls ----

    /** INVITEs dstUri: the callee rings (180) and answers (200) before this returns. */
    public static synchronized int call_make_call(int accId, String dstUri, int[] pCallId) {
        // A call needs a live registration here, unlike pjsua, which also calls from an account
        // that is not registered.
        if (!registered(accId)) {
            return PJ_EINVAL;
        }
        if (dstUri == null || !dstUri.startsWith("sip:") || dstUri.length() <= 4) {
            return PJSIP_EINVALIDREQURI;
        }
        Call call = new Call(nextCallId++, accId, pjsua_call_info.PJSIP_ROLE_UAC, dstUri);
        calls.put(call.id, call);
        if (pCallId != null && pCallId.length > 0) {
            pCallId[0] = call.id;
        }
        // pjsua would return while CALLING and report the ringing and the answer later, from its
        // own thread. Here all three states are reported first.
        setState(call, pjsip_inv_state.PJSIP_INV_STATE_CALLING, 0, "");
        setState(call, pjsip_inv_state.PJSIP_INV_STATE_EARLY, 180, "Ringing");
        confirm(call);
        return PJ_SUCCESS;
    }

    /** Answers an incoming call: 1xx rings, 2xx connects, 3xx and above refuses it. */
    public static synchronized int call_answer(int callId, int code) {
        Call call = calls.get(callId);
        if (call == null || call.role != pjsua_call_info.PJSIP_ROLE_UAS
                || call.state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
            return PJ_EINVAL;
        }
        if (code < 200) {
            setState(call, pjsip_inv_state.PJSIP_INV_STATE_EARLY, code, "Ringing");
        } else if (code < 300) {
            confirm(call);
        } else {
            end(call, code, reason(code));
        }
        return PJ_SUCCESS;
    }

    /** Ends the call: BYE when connected, CANCEL / final refusal before that. */
    public static synchronized int call_hangup(int callId, int code) {
        Call call = calls.get(callId);
        if (call == null) {
            return PJ_EINVAL;
        }
        if (call.state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
            end(call, 200, "Normal call clearing");
        } else if (call.role == pjsua_call_info.PJSIP_ROLE_UAS) {
            int c = code >= 300 ? code : 603;
            end(call, c, reason(c));
        } else {
            end(call, 487, reason(487));
        }
        return PJ_SUCCESS;
    }

    public static synchronized void call_hangup_all() {
        for (Call call : new ArrayList<Call>(calls.values())) {
            call_hangup(call.id, 0);
        }
    }

    public static synchronized int call_is_active(int callId) {
        return calls.containsKey(callId) ? PJ_TRUE : PJ_FALSE;
    }

    public static synchronized int call_get_count() {
        return calls.size();
    }

    /** Ids of the calls in progress. */
    public static synchronized int[] enum_calls() {
        int[] ids = new int[calls.size()];
        int i = 0;
        for (Integer id : calls.keySet()) {
            ids[i++] = id;
        }
        return ids;
    }

    public static synchronized int call_get_info(int callId, pjsua_call_info info) {
        Call call = calls.get(callId);
        if (call == null) {
            return PJ_EINVAL;
        }
        fill(call, info);
        return PJ_SUCCESS;
    }

    /** Sends DTMF digits (RFC 2833) on a connected call. */
    public static synchronized int call_dial_dtmf(int callId, String digits) {
        Call call = calls.get(callId);
        if (call == null || call.state != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED || digits == null) {
            return PJ_EINVAL;
        }
        call.dtmf.append(digits);
        return PJ_SUCCESS;
    }

    /** The DTMF digits sent on the call so far. */
    public static synchronized String call_get_dtmf(int callId) {
        Call call = calls.get(callId);
        return call == null ? null : call.dtmf.toString();
    }

    /** Puts a connected call on hold (re-INVITE sendonly). */
    public static synchronized int call_set_hold(int callId) {
        Call call = calls.get(callId);
        if (call == null || call.state != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
            return PJ_EINVAL;
        }
        call.media = pjsua_call_info.PJSUA_CALL_MEDIA_LOCAL_HOLD;
        if (callback != null) {
            callback.on_call_media_state(call.id);
        }
        return PJ_SUCCESS;
    }

    /** Takes a held call back (re-INVITE sendrecv). */
    public static synchronized int call_reinvite(int callId, int unhold) {
        Call call = calls.get(callId);
        if (call == null || call.state != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
            return PJ_EINVAL;
        }
        if (unhold != 0) {
            call.media = pjsua_call_info.PJSUA_CALL_MEDIA_ACTIVE;
        }
        if (callback != null) {
            callback.on_call_media_state(call.id);
        }
        return PJ_SUCCESS;
    }

    /** Sends an in-dialog request (e.g. INFO with a header) on a connected call; answered 200. */
    public static synchronized int call_send_request(int callId, String method, String header, String value) {
        Call call = calls.get(callId);
        if (call == null || call.state != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED || method == null) {
            return PJ_EINVAL;
        }
        call.requests.add(method + " " + header + ": " + value);
        return PJ_SUCCESS;
    }

    /** The in-dialog requests sent on the call so far ("METHOD Header: value"). */
    public static synchronized List<String> call_get_requests(int callId) {
        Call call = calls.get(callId);
        return call == null ? null : new ArrayList<String>(call.requests);
    }

    // ---- media ----

    /** Level of the sound going out of the microphone (0 mutes). */
    public static synchronized int conf_adjust_rx_level(int slot, float level) {
        // The slot is ignored: one level serves every slot here, unlike pjsua, which keeps a level
        // per conference port.
        micLevel = level;
        return PJ_SUCCESS;
    }

    public static synchronized float get_rx_level() {
        return micLevel;
    }

    public static synchronized int conf_adjust_tx_level(int slot, float level) {
        // The level is ignored here, unlike pjsua, which scales the sound the bridge sends to that
        // slot.
        return PJ_SUCCESS;
    }

    public static synchronized int conf_remove_port(int confPortId) {
        // Nothing is removed here, while pjsua takes the port off the conference bridge.
        return PJ_SUCCESS;
    }

    public static synchronized void pj_pool_release(pj_pool_t pool) {
        if (pool != null) {
            // The pool is only marked here, while pjsua frees its memory.
            pool.released = true;
        }
    }

    // ---- messages ----

    /**
     * Sends a SIP MESSAGE; the answer (200) comes through on_pager_status, then the MESSAGEs the server
     * sends back in answer through on_pager.
     */
    public static synchronized int message_send(int accId, String to, String mimeType, String body) {
        Account acc = accounts.get(accId);
        if (acc == null) {
            return PJ_EINVAL;
        }
        if (to == null || !to.startsWith("sip:")) {
            return PJSIP_EINVALIDREQURI;
        }
        sentMessages.add(new String[] { to, mimeType, body });
        // The 200 is reported before the server is tried, even when it is unreachable, unlike
        // pjsua, which reports the final answer or a timeout.
        if (callback != null) {
            callback.on_pager_status(-1, to, body, 200, "OK");
        }
        toServer(acc, "MESSAGE", to, body);
        return PJ_SUCCESS;
    }

    /**
     * Hands the REGISTER or MESSAGE to the SIP server at the registrar's host; the MESSAGEs it sends back in
     * answer, one a line, arrive through on_pager (none when unreachable).
     */
    private static void toServer(Account acc, String method, String to, String body) {
        List<String> answers = new ArrayList<String>();
        if (acc.regUri == null || body == null) {
            return;
        }
        String host = acc.regUri.replaceFirst("^sips?:", "").replaceFirst("[:;].*$", "");
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + host + ":" + SERVER_HTTP_PORT + "/stub/sip")
                    .openConnection();
            c.setConnectTimeout(3000);
            c.setReadTimeout(10000);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = c.getOutputStream();
            out.write(("method=" + method + "&from=" + URLEncoder.encode(acc.accUri, "UTF-8") + "&to=" + URLEncoder.encode(to, "UTF-8")
                    + "&body=" + URLEncoder.encode(body, "UTF-8")).getBytes("UTF-8"));
            out.close();
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (line.length() > 0) {
                    answers.add(line);
                }
            }
            in.close();
        } catch (IOException unreachable) {
            // no SIP server behind the registrar: the request is answered without MESSAGEs back
        }
        String server = "<" + acc.regUri + ">";
        for (String answer : answers) {
            if (callback != null) {
                callback.on_pager(-1, server, acc.accUri, server, "text/plain", answer);
            }
        }
    }

    /** The MESSAGEs sent so far: {to, mime type, body}. */
    public static synchronized List<String[]> sent_messages() {
        return new ArrayList<String[]>(sentMessages);
    }

    public static synchronized String pjsua_get_hdr_value(SWIGTYPE_p_pjsip_rx_data rdata, String name) {
        return rdata == null ? null : rdata.headers.get(name);
    }

    // ---- the other side ----

    /** Someone calls the account: INVITE from fromUri. Returns the new call id, -1 if refused. */
    public static synchronized int incoming_call(int accId, String fromUri) {
        if (!registered(accId) || callback == null) {
            return -1;
        }
        Call call = new Call(nextCallId++, accId, pjsua_call_info.PJSIP_ROLE_UAS, fromUri);
        calls.put(call.id, call);
        call.state = pjsip_inv_state.PJSIP_INV_STATE_INCOMING;
        SWIGTYPE_p_pjsip_rx_data rdata = new SWIGTYPE_p_pjsip_rx_data().header("From", fromUri);
        callback.on_incoming_call(accId, call.id, rdata);
        callback.on_call_state(call.id);
        return call.id;
    }

    /** The other side hangs up (BYE when connected, CANCEL before). */
    public static synchronized int remote_hangup(int callId) {
        Call call = calls.get(callId);
        if (call == null) {
            return PJ_EINVAL;
        }
        if (call.state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
            end(call, 200, "Normal call clearing");
        } else {
            end(call, 487, reason(487));
        }
        return PJ_SUCCESS;
    }

    /** A MESSAGE arrives for the account. */
    public static synchronized int incoming_message(int accId, String from, String mimeType, String body) {
        Account acc = accounts.get(accId);
        if (acc == null || callback == null) {
            return PJ_EINVAL;
        }
        callback.on_pager(-1, from, acc.accUri, from, mimeType, body);
        return PJ_SUCCESS;
    }

    // ---- helpers ----

    private static void confirm(Call call) {
        call.media = pjsua_call_info.PJSUA_CALL_MEDIA_ACTIVE;
        call.confirmedAt = System.currentTimeMillis();
        setState(call, pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, 200, "OK");
        if (callback != null) {
            callback.on_call_media_state(call.id);
        }
    }

    private static void end(Call call, int code, String text) {
        call.media = pjsua_call_info.PJSUA_CALL_MEDIA_NONE;
        setState(call, pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, code, text);
        calls.remove(call.id);
    }

    private static void setState(Call call, pjsip_inv_state state, int code, String text) {
        call.state = state;
        if (code > 0) {
            call.lastStatus = code;
            call.lastStatusText = text;
        }
        if (callback != null) {
            callback.on_call_state(call.id);
        }
    }

    private static void fill(Call call, pjsua_call_info info) {
        info.id = call.id;
        info.acc_id = call.accId;
        info.role = call.role;
        info.remote_info = "<" + call.remote + ">";
        info.remote_contact = "<" + call.remote + ">";
        info.state = call.state;
        info.last_status = call.lastStatus;
        info.last_status_text = call.lastStatusText;
        info.media_status = call.media;
        info.connect_duration = call.confirmedAt == 0 ? 0 : (System.currentTimeMillis() - call.confirmedAt) / 1000;
    }

    private static String reason(int code) {
        switch (code) {
            case 486: return "Busy Here";
            case 487: return "Request Terminated";
            case 603: return "Decline";
            default: return "Status " + code;
        }
    }
}
