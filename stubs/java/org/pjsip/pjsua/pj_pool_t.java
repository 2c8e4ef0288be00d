// Stand-in for the pjsua SWIG/JNI binding (native SIP stack, not available): memory pool handle.
package org.pjsip.pjsua;

public class pj_pool_t {
    boolean released;
}
