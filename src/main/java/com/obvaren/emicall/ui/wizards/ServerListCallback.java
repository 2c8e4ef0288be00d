/*
 * First step in loading the server list. On success, the returned string goes into a signature
 * built with version 1.0, the mobile number and the platform android. fetchServers is then called
 * with ServerListDbCallback to handle the list. On failure, it goes straight to the default
 * servers built from the keys and values arrays.
 */
package com.obvaren.emicall.ui.wizards;

import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.models.Callback;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.ServerUtils;

final class ServerListCallback
  implements Callback
{
  final RegCodeActivity activity;
  /**
   * The mobile, keys and values are kept so that ServerListDbCallback can reach them through this
   * object for its own fallback.
   */
  final String mobile;
  final String[] keys;
  final String[] values;

  ServerListCallback(RegCodeActivity paramRegCodeActivity, String paramString, String[] paramArrayOfString1, String[] paramArrayOfString2)
  {
    this.activity = paramRegCodeActivity;
    this.mobile = paramString;
    this.keys = paramArrayOfString1;
    this.values = paramArrayOfString2;
  }

  public final void onFailture(Integer paramInteger, String paramString)
  {
    this.activity.queryDefaultServers(this.keys, this.values);
  }

  public final void onSuccess(Object paramObject)
  {
    String str = (String)paramObject;
    Logger.info("RegCodeActivity", "data:" + str);
    WebService.fetchServers("1.0", this.mobile, "android", ServerUtils.buildSignatureAlt("1.0", this.mobile, "android", str), new ServerListDbCallback(this));
  }
}
