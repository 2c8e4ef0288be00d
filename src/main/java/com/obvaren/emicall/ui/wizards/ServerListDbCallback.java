/*
 * Handles the server-list fetch and keeps a copy in the servers content provider. On success it
 * replaces the stored rows with the fetched items. On failure it reads the stored rows back,
 * sorted by pinyin. In both paths, a non-empty list goes to queryEnabledServers, and an empty or
 * null result falls back to queryDefaultServers with the original keys and values.
 */
package com.obvaren.emicall.ui.wizards;

import android.content.Context;
import android.database.Cursor;

import com.obvaren.emicall.api.ChatMessage;
import com.obvaren.emicall.models.Callback;
import com.obvaren.emicall.models.ServerItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class ServerListDbCallback
  implements Callback
{
  final ServerListCallback callback;

  ServerListDbCallback(ServerListCallback paramServerListCallback)
  {
    this.callback = paramServerListCallback;
  }

  public final void onFailture(Integer paramInteger, String paramString)
  {
    // A null cursor leaves the list empty. On an empty cursor, moveToFirst leaves isAfterLast
    // true, so the loop never runs and the defaults are used.
    Cursor localCursor = this.callback.activity.getApplicationContext().getContentResolver().query(ChatMessage.SERVERS_URI, null, null, null, "pinyin");
    ArrayList localArrayList = new ArrayList();
    if (localCursor != null)
    {
      localCursor.moveToFirst();
      while (!localCursor.isAfterLast())
      {
        localArrayList.add(ServerItem.get(localCursor));
        localCursor.moveToNext();
      }
      localCursor.close();
    }
    if (localArrayList.size() > 0)
      this.callback.activity.queryEnabledServers(localArrayList);
    else
      this.callback.activity.queryDefaultServers(this.callback.keys, this.callback.values);
  }

  public final void onSuccess(Object paramObject)
  {
    List localList = (List)paramObject;
    Context localContext = this.callback.activity.getApplicationContext();
    // Stored rows are deleted before any insert, even when the fetched list is null. An empty
    // answer therefore leaves no cached servers for a later failure to read.
    localContext.getContentResolver().delete(ChatMessage.SERVERS_URI, null, null);
    Object localObject;
    if (localList != null)
    {
      localObject = localList.iterator();
      while (((Iterator)localObject).hasNext())
      {
        ServerItem localServerItem = (ServerItem)((Iterator)localObject).next();
        localContext.getContentResolver().insert(ChatMessage.SERVERS_URI, localServerItem.convert());
      }
    }
    if ((localList != null) && (localList.size() > 0))
      this.callback.activity.queryEnabledServers(localList);
    else
      this.callback.activity.queryDefaultServers(this.callback.keys, this.callback.values);
  }
}
