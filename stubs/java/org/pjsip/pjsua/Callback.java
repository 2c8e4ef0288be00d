// Stand-in for the pjsua SWIG/JNI binding (native SIP stack, not available): the callback object
// the stack reports registration, call and MESSAGE events to. The app subclasses it.
package org.pjsip.pjsua;

public class Callback {
    /** A REGISTER transaction of the account ended with the given status code. */
    public void on_reg_state(int accId, int code, SWIGTYPE_p_pjsip_rx_data rdata) {
    }

    /** A new INVITE arrived for the account. */
    public void on_incoming_call(int accId, int callId, SWIGTYPE_p_pjsip_rx_data rdata) {
    }

    /** The INVITE session of the call changed state (see pjsua.call_get_info). */
    public void on_call_state(int callId) {
    }

    /** The media of the call changed (hold, unhold, connected). */
    public void on_call_media_state(int callId) {
    }

    /** The answer to an outgoing MESSAGE arrived. */
    public void on_pager_status(int callId, String to, String body, int status, String reason) {
    }

    /** A MESSAGE arrived. */
    public void on_pager(int callId, String from, String to, String contact, String mimeType, String body) {
    }
}
