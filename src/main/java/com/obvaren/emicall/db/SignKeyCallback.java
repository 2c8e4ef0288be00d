/*
 * Takes the sign key returned by a request and uses it to fetch the server list. Version "1.0",
 * the app key and platform "android" go both into the signature and into the request.
 * ServerDomainCallback then stores the result using this callback's context.
 */
package com.obvaren.emicall.db;

import android.content.Context;

import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.models.Callback;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.ServerUtils;

final class SignKeyCallback implements Callback {
	final DBHelper helper;
	final String appKey;
	final Context context;

	SignKeyCallback(DBHelper paramApplication, String paramGetSignKeyModel, Context paramContext) {
		this.helper = paramApplication;
		this.appKey = paramGetSignKeyModel;
		this.context = paramContext;
	}

	@Override
	public final void onSuccess(Object t) {
		String str = (String)t;
		Logger.info("DBHelper", "data:" + str);
		// The same version, app key and platform are passed to both calls, so changing one means
		// changing both.
		WebService.fetchServers("1.0", this.appKey, "android",ServerUtils.buildSignatureAlt("1.0", this.appKey, "android", str),new ServerDomainCallback(this));
	}

	@Override
	public final void onFailture(Integer paramInt, String str) {
		Logger.info("DBHelper", "getSignKey failed");
	}

}
