// Stand-in for the pjsua SWIG/JNI binding (native SIP stack, not available): account information
// filled by pjsua.acc_get_info.
package org.pjsip.pjsua;

public class pjsua_acc_info {
    int id = -1;
    String acc_uri = "";
    int has_registration;
    int expires = -1;
    int status;
    String status_text = "";

    public int getId() { return id; }
    public String getAcc_uri() { return acc_uri; }
    public int getHas_registration() { return has_registration; }
    public int getExpires() { return expires; }
    public int getStatus() { return status; }
    public String getStatus_text() { return status_text; }
}
