/*
 * Adds nothing to its parent; both constructors pass their arguments straight to the parent's
 * constructors.
 */
package com.mibevo.LmiDeviceManager;

public class LmiAudioPlaybackDeviceDeviceInfo extends LmiAudioDeviceInfo {

    public LmiAudioPlaybackDeviceDeviceInfo() {
        super();
    }

    public LmiAudioPlaybackDeviceDeviceInfo(String n, String i, String d) {

        super(n, i, d);
    }
}
