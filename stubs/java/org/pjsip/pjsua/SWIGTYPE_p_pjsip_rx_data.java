// Stand-in for the pjsua SWIG/JNI binding (native SIP stack, not available): a received SIP
// message as the callbacks hand it over (status line and headers).
package org.pjsip.pjsua;

import java.util.HashMap;
import java.util.Map;

public class SWIGTYPE_p_pjsip_rx_data {
    final Map<String, String> headers = new HashMap<String, String>();

    public SWIGTYPE_p_pjsip_rx_data() {
    }

    /**
     * Not in the SWIG type: this sets a header that pjsua_get_hdr_value returns.
     */
    public SWIGTYPE_p_pjsip_rx_data header(String name, String value) {
        headers.put(name, value);
        return this;
    }
}
