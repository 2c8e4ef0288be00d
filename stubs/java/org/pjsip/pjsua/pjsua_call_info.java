// Stand-in for the pjsua SWIG/JNI binding (native SIP stack, not available): call information
// filled by pjsua.call_get_info.
package org.pjsip.pjsua;

public class pjsua_call_info {
    /** pjsip_role_e: 0 = UAC (we called), 1 = UAS (we were called). */
    public static final int PJSIP_ROLE_UAC = 0;
    public static final int PJSIP_ROLE_UAS = 1;
    /** pjsua_call_media_status */
    public static final int PJSUA_CALL_MEDIA_NONE = 0;
    public static final int PJSUA_CALL_MEDIA_ACTIVE = 1;
    public static final int PJSUA_CALL_MEDIA_LOCAL_HOLD = 2;

    int id = -1;
    int acc_id = -1;
    int role;
    String remote_info = "";
    String remote_contact = "";
    pjsip_inv_state state = pjsip_inv_state.PJSIP_INV_STATE_NULL;
    int last_status;
    String last_status_text = "";
    int media_status;
    long connect_duration;

    public int getId() { return id; }
    public int getAcc_id() { return acc_id; }
    public int getRole() { return role; }
    public String getRemote_info() { return remote_info; }
    public String getRemote_contact() { return remote_contact; }
    public pjsip_inv_state getState() { return state; }
    public int getLast_status() { return last_status; }
    public String getLast_status_text() { return last_status_text; }
    public int getMedia_status() { return media_status; }
    /** Seconds since the call was confirmed. */
    public long getConnect_duration() { return connect_duration; }
}
