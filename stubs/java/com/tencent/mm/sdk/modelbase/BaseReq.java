/*
 * Stand-in for the WeChat SDK (libammsdk) class com.tencent.mm.sdk.modelbase.BaseReq, which is
 * not available: a request to the WeChat app.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;

    public abstract int getType();
}
