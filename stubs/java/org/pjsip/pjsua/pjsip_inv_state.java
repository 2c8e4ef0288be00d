// Stand-in for the pjsua SWIG/JNI binding (native SIP stack, not available): INVITE session states.
package org.pjsip.pjsua;

public enum pjsip_inv_state {
    PJSIP_INV_STATE_NULL, PJSIP_INV_STATE_CALLING, PJSIP_INV_STATE_INCOMING, PJSIP_INV_STATE_EARLY,
    PJSIP_INV_STATE_CONNECTING, PJSIP_INV_STATE_CONFIRMED, PJSIP_INV_STATE_DISCONNECTED;

    public final int swigValue() {
        return ordinal();
    }
}
