package com.obvaren.emicall.sipevents;

import org.pjsip.pjsua.pj_pool_t;
import org.pjsip.pjsua.pjmedia_port;
import org.pjsip.pjsua.pjsua;

/***
 * A special class that hold the call conf port and media port
 * and providing smart multisafe methos for outside pjsip api world
 */
public final class MediaPortHolder {

    private pjmedia_port port;
    private int confPortId = -1;
    private pj_pool_t pool;

    private static String dtmfChars = "0123456789abcd*#";

    /***
     * Release the media port holder resources
     */
    public synchronized void release() {
        // Calling this again does nothing more: -1 marks the conference port as removed and a null
        // pool as released. Both are checked under the lock.
        if (confPortId != -1) {
            pjsua.conf_remove_port(confPortId);
            confPortId = -1;
        }

        port = null;

        if (pool != null) {
            pjsua.pj_pool_release(pool);
            pool = null;
        }
    }
}
