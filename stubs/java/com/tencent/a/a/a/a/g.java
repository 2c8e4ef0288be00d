/*
 * Stand-in for an internal class of the WeChat statistics SDK (obfuscated name
 * com.tencent.a.a.a.a.g), which is not available. The app reaches into it by reflection to clear
 * its cache; without the SDK there is none, and the lookup fails into the app's catch.
 */
package com.tencent.a.a.a.a;

public class g {
}
