// Stand-in for the pjsua SWIG/JNI binding (native SIP stack, not available): media port handle.
package org.pjsip.pjsua;

public class pjmedia_port {
}
