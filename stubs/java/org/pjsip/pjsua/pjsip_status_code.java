// Stand-in for the pjsua SWIG/JNI binding (native SIP stack, not available): SIP status codes.
package org.pjsip.pjsua;

public enum pjsip_status_code {
    PJSIP_SC_TRYING(100), PJSIP_SC_RINGING(180), PJSIP_SC_OK(200), PJSIP_SC_BUSY_HERE(486),
    PJSIP_SC_DECLINE(603), PJSIP_SC_REQUEST_TERMINATED(487);

    private final int value;

    pjsip_status_code(int value) {
        this.value = value;
    }

    public final int swigValue() {
        return value;
    }
}
