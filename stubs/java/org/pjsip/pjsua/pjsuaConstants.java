// Stand-in for the pjsua SWIG/JNI binding (native SIP stack, not available): return codes.
package org.pjsip.pjsua;

public interface pjsuaConstants {
    int PJ_SUCCESS = 0;
    int PJ_FALSE = 0;
    int PJ_TRUE = 1;
    int PJSUA_INVALID_ID = -1;
    int PJ_EINVAL = 70004;
}
