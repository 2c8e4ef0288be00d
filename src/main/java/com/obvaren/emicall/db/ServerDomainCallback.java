/*
 * Stores the server list fetched after SignKeyCallback gets its key. Each ServerItem is upserted
 * into the servers content provider, matched on pinyin.
 */
package com.obvaren.emicall.db;

import android.content.Context;

import com.obvaren.emicall.api.ChatMessage;
import com.obvaren.emicall.models.Callback;
import com.obvaren.emicall.models.ServerItem;
import com.obvaren.emicall.utils.Logger;

import java.util.List;

final class ServerDomainCallback implements Callback
{
	final SignKeyCallback parent;

	ServerDomainCallback(SignKeyCallback paramGetSignKeyCallback) {
		this.parent = paramGetSignKeyCallback;
	}

	@Override
	public final void onSuccess(Object t) {
		List<ServerItem> servers = (List<ServerItem>)t;
		Logger.info("DBHelper", "updateServerDomain begin");
		// Uses the application context taken from the parent callback's context.
		Context context = this.parent.context.getApplicationContext();
		if (servers != null)
		{
			// One selection-argument array is reused for every server.
			String[] arrayOfString = new String[1];
			for (ServerItem server : servers)
			{
				arrayOfString[0] = server.getPinyin();
				// Tries an update first and skips the insert when any row changed. A server with
				// null pinyin is skipped entirely and never inserted.
				if ((arrayOfString[0] == null) || (context.getContentResolver().update(ChatMessage.SERVERS_URI, server.convert(), "pinyin = ?",arrayOfString) > 0))
					continue;
				// Reached only when no existing row matched this pinyin.
				context.getContentResolver().insert(ChatMessage.SERVERS_URI, server.convert());
			}
		}
	}

	@Override
	public final void onFailture(Integer paramInt, String str) {
		Logger.info("DBHelper", "getMtServerList failed");
	}
}
