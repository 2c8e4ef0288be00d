/*
 * Stand-in for the video engine's class com.mibevo.LmiDeviceManager.a (obfuscated name in a
 * Vidyo-style SDK that is not available). a() stops the engine's video output; without an engine
 * there is none running.
 */
package com.mibevo.LmiDeviceManager;

public class a {

    public static void a() {
    }
}
