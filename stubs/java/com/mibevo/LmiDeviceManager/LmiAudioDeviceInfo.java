/*
 * Stand-in for the video engine's class com.mibevo.LmiDeviceManager.LmiAudioDeviceInfo (a
 * Vidyo-style SDK that is not available): the name, id and description of an audio device.
 */
package com.mibevo.LmiDeviceManager;

public class LmiAudioDeviceInfo {

    public String name;
    public String id;
    public String description;

    public LmiAudioDeviceInfo() {
    }

    public LmiAudioDeviceInfo(String name, String id, String description) {
        this.name = name;
        this.id = id;
        this.description = description;
    }
}
