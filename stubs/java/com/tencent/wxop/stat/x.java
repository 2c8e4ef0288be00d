/*
 * Stand-in for an internal class of the WeChat statistics SDK (obfuscated name
 * com.tencent.wxop.stat.x), which is not available. The app reaches into its fields by
 * reflection to shut its thread pool; without the SDK there is no pool, and the lookup fails
 * into the app's catch.
 */
package com.tencent.wxop.stat;

public class x {
}
