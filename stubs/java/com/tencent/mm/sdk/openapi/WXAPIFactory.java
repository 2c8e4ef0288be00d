/*
 * Stand-in for the WeChat SDK (libammsdk) class com.tencent.mm.sdk.openapi.WXAPIFactory, which
 * is not available. The link it makes answers as on a device without WeChat: nothing is
 * installed, registering and sending fail.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public void unregisterApp() {
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }

            @Override
            public void detach() {
            }
        };
    }
}
