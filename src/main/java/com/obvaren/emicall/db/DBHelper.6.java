package com.obvaren.emicall.db;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.account.AccountInfo;
import com.obvaren.emicall.account.FileDownloadTask;
import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.api.ApiUris;
import com.obvaren.emicall.cache.memory.MemoryCache;
import com.obvaren.emicall.models.CRMItem;
import com.obvaren.emicall.models.ContactGroup;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.WebContactInfo;
import com.obvaren.emicall.models.WebCustomerInfo;
import com.obvaren.emicall.models.WebGroup;
import com.obvaren.emicall.models.WebGroupInfo;
import com.obvaren.emicall.service.SyncServiceHelper;
import com.obvaren.emicall.utils.JsonOperations;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.Md5Util;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.utils.ServerUtils;
import com.obvaren.emicall.utils.StringUtils2;
import com.obvaren.emicall.utils.UserSession;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Local database helper for web contacts, groups and customer data.
 */
public final class DBHelper {
    public static Context appContext;
    private static DBHelper instance = null;
    private static boolean isEnabled = true;
    SQLiteDatabase db;
    private ReentrantLock lock = new ReentrantLock();
    private ReentrantLock loadLock = new ReentrantLock();

    /**
     * Downloads all web contact data again when the last sync is too old,
     * otherwise runs an incremental sync. Returns whether anything changed.
     */
    public final boolean syncWebContacts(Context context, String userName, String password, String eid) {
        boolean changed;
        if (!FileDownloadTask.hasEnoughSpace(512000L)) {
            changed = false;
        } else {
            EmiCallApplication application = (EmiCallApplication) context.getApplicationContext();
            PreferenceStore prefs = new PreferenceStore(context);
            AccountInfo.setServerPort(prefs.getString("server_port", AccountInfo.defaultPort));
            if (!prefs.getBoolean("contacts_download_finish", false)) {
                changed = false;
            } else {
                changed = false;
                if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
                    String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
                    WebService.requestAuthorization("1.0", timestamp, "android",
                            ServerUtils.sign("1.0", timestamp, "android", "YOUR_APP_KEY"),
                            new SyncTokenCallback(this, timestamp, context));
                    String lastSync = prefs.getString("app_sync_last_time", "0");
                    long lastSyncTime = Long.parseLong(lastSync);
                    // 2332800 seconds are 27 days
                    if (System.currentTimeMillis() / 1000L - lastSyncTime > 2332800L && StringUtils2.toInt(lastSync) > 0) {
                        Logger.info("DBHelper", "long time not login");
                        if (lock.tryLock()) {
                            try {
                                if (!checkNetwork(application)) {
                                    return false;
                                }
                                Logger.info("DBHelper", "Start to redownload data!");
                                appContext.getContentResolver().delete(ApiUris.PRIMARY_SYNC_URI, null, null);
                                appContext.getContentResolver().delete(ApiUris.SECONDARY_SYNC_URI, null, null);
                                clearWebContacts();
                                try {
                                    download: {
                                        Logger.info("DBHelper", "update UI first!");
                                        appContext.sendBroadcast(new Intent("load_webcontact"));
                                        SyncServiceHelper.getInstance(appContext).setDownloading(true);
                                        PreferenceStore store = new PreferenceStore(appContext);
                                        String passwordHash = Md5Util.md5(password.getBytes());
                                        List<NameValuePair> params = new ArrayList<>();
                                        BasicNameValuePair userPair = new BasicNameValuePair("un", userName);
                                        BasicNameValuePair passwordPair = new BasicNameValuePair("pwd", passwordHash);
                                        BasicNameValuePair eidPair = new BasicNameValuePair("eid", eid);
                                        params.add(userPair);
                                        params.add(passwordPair);
                                        params.add(eidPair);
                                        if (store.getBoolean("IS_SUPER_IP", false)) {
                                            String token = store.getValue("emicall_token");
                                            String esnHead = UserSession.getInstance().getEsnHead();
                                            String esnDisplay = UserSession.getInstance().getEsnDisplay();
                                            UserSession.getInstance();
                                            String sessionEid = UserSession.getEid();
                                            WebGroup rootGroup = new WebGroup();
                                            rootGroup.n_gid = -1;
                                            rootGroup.n_esnhead = esnHead;
                                            rootGroup.n_eid = sessionEid;
                                            rootGroup.esndisplay = esnDisplay;
                                            rootGroup.Name = application.getEnterpriseName();
                                            rootGroup.PID = "0";
                                            rootGroup.level = "0";
                                            rootGroup.oid = "0";
                                            List<ContactItem> contacts = downloadContacts(params);
                                            if (contacts == null || contacts.size() == 0) {
                                                Logger.error("DBHelper", "Download Super Contact error!");
                                                break download;
                                            }
                                            List<WebGroup> superGroups = WebService.getInstance(appContext).getSuperGroups(eid, token, esnHead);
                                            WebService.getInstance(appContext);
                                            List<WebGroup> subGroups = WebService.getSubGroups(superGroups, eid, token, esnHead);
                                            List<WebGroup> groups = downloadSuperGroups(params, rootGroup);
                                            List<ContactGroup> contactGroups = downloadContactGroups(params);
                                            List<ContactItem> superContacts = null;
                                            if (superGroups != null) {
                                                superContacts = WebService.getInstance(appContext).getSuperContacts(eid, token, superGroups);
                                            }
                                            beginTransaction();
                                            insertWebGroup(rootGroup);
                                            insertWebGroups(superGroups);
                                            insertWebGroups(subGroups);
                                            insertWebGroups(groups);
                                            insertContactGroups(contactGroups);
                                            if (superContacts != null && superContacts.size() > 0) {
                                                contacts.addAll(superContacts);
                                                WebContactInfo.getInstance().addContactList(superContacts);
                                            }
                                            insertContacts(contacts);
                                            for (ContactItem item : contacts) {
                                                updateContact(item);
                                            }
                                            if (contacts.size() > 8000) {
                                                store.putString("enterprise_type", "1");
                                            } else {
                                                store.putString("enterprise_type", "0");
                                            }
                                        } else {
                                            List<ContactItem> contacts = downloadContacts(params);
                                            if (contacts == null || contacts.size() == 0) {
                                                Logger.error("DBHelper", "Download Contact error!");
                                                break download;
                                            }
                                            List<WebGroup> groups = downloadGroups(params);
                                            List<ContactGroup> contactGroups = downloadContactGroups(params);
                                            beginTransaction();
                                            insertWebGroups(groups);
                                            insertContactGroups(contactGroups);
                                            insertContacts(contacts);
                                            for (ContactItem item : contacts) {
                                                updateContact(item);
                                            }
                                            if (contacts.size() > 8000) {
                                                store.putString("enterprise_type", "1");
                                            } else {
                                                store.putString("enterprise_type", "0");
                                            }
                                        }
                                        setTransactionSuccessful();
                                        Logger.info("DBHelper", "End to Download the Web Contact Data!");
                                        WebGroupInfo.getInstance().createWebGroupMap();
                                        appContext.sendBroadcast(new Intent("refresh_web_group"));
                                        AccountInfo.getInstance().refresh();
                                        store.putBoolean("contacts_download_finish", true);
                                        checkSelfContact(AccountInfo.getInstance().getNumber());
                                    }
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                } finally {
                                    endTransaction();
                                    SyncServiceHelper.getInstance((Context) application).setDownloading(false);
                                }
                                finishDownload();
                                finishDownloadCleanup();
                                application.sendBroadcast(new Intent("download_finish"));
                                prefs.putString("app_sync_last_time", String.valueOf(System.currentTimeMillis() / 1000L));
                                AccountInfo.getInstance().refresh();
                                loadWebContacts(application, true);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            } finally {
                                lock.unlock();
                            }
                        } else {
                            LocalBroadcastManager.getInstance(context)
                                    .sendBroadcast(new Intent("com.obvaren.emicall.ACTION_SYNC_LOCK"));
                        }
                        changed = true;
                    } else {
                        Logger.info("DBHelper", "syncDBMutex");
                        if (lock.tryLock()) {
                            Logger.info("DBHelper", "Start to Synchronized Data process!");
                            try {
                                PreferenceStore store = new PreferenceStore(context);
                                String passwordHash = Md5Util.md5(password.getBytes());
                                BasicNameValuePair userPair = new BasicNameValuePair("un", AccountInfo.getInstance().getUserName());
                                BasicNameValuePair passwordPair = new BasicNameValuePair("pwd", passwordHash);
                                BasicNameValuePair eidPair = new BasicNameValuePair("eid", AccountInfo.getInstance().getEnterpriseId());
                                if (prefs.getBoolean("IS_SUPER_IP", false)) {
                                    List<NameValuePair> superParams = new ArrayList<>();
                                    String syncId = store.getString("SYNC_ID", null);
                                    BasicNameValuePair syncIdPair = new BasicNameValuePair("syncId", syncId);
                                    BasicNameValuePair upgradeTimePair = new BasicNameValuePair("lastUpgradeTime",
                                            store.getString("SYNC_TIME", null));
                                    superParams.add(eidPair);
                                    superParams.add(syncIdPair);
                                    superParams.add(upgradeTimePair);
                                    String token = prefs.getValue("emicall_token");
                                    String esnHead = prefs.getValue("ep_id");
                                    BasicNameValuePair tokenPair = new BasicNameValuePair("token", token);
                                    BasicNameValuePair esnHeadPair = new BasicNameValuePair("esnhead", esnHead);
                                    BasicNameValuePair uidPair = new BasicNameValuePair("uid", store.getValue("uid"));
                                    superParams.add(esnHeadPair);
                                    superParams.add(tokenPair);
                                    superParams.add(uidPair);
                                    superParams.add(new BasicNameValuePair("supent_id", store.getString("super_id", null)));
                                    if (StringUtils2.isEmpty(syncId)) {
                                        WebService.getInstance(context).getSuperGroups(eid, token, esnHead);
                                        changed = false;
                                    } else {
                                        changed = WebService.getInstance(context).syncSuperContacts(superParams);
                                    }
                                    UserSession.getInstance().onSuperSync();
                                } else {
                                    UserSession.getInstance().onNormalSync();
                                    changed = false;
                                }
                                Logger.info("DBHelper", "Synchronized Customer Circle Permission Process!");
                                try {
                                    List<NameValuePair> circleParams = new ArrayList<>();
                                    String circlePasswordHash = Md5Util.md5(password.getBytes());
                                    BasicNameValuePair circleUserPair = new BasicNameValuePair("un", userName);
                                    BasicNameValuePair circlePasswordPair = new BasicNameValuePair("pwd", circlePasswordHash);
                                    BasicNameValuePair circleEidPair = new BasicNameValuePair("eid", eid);
                                    Logger.info("DBHelper", "userName:" + userName);
                                    Logger.info("DBHelper", "ports:" + eid);
                                    circleParams.add(circleUserPair);
                                    circleParams.add(circlePasswordPair);
                                    circleParams.add(circleEidPair);
                                    WebService.getInstance(context);
                                    String circleResult = WebService.getCustomerCirclePermission(circleParams);
                                    if (circleResult != null) {
                                        JsonOperations.saveCustomerCircle((EmiCallApplication) context.getApplicationContext(), circleResult);
                                        Logger.info("DBHelper", "Synchronized customer circle:" + circleResult);
                                    }
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                String syncId = "0";
                                String lastSyncId = store.getString("app_sync_upgrade_id", "0");
                                // fetch changes in batches of 1000 until the server's sync id is reached
                                while (StringUtils2.toInt(syncId) == 0 || StringUtils2.toInt(lastSyncId) < StringUtils2.toInt(syncId)) {
                                    List<NameValuePair> params = new ArrayList<>();
                                    BasicNameValuePair upgradeTimePair = new BasicNameValuePair("lastupgradetime", JsonOperations.getLastUpgradeTime(context));
                                    BasicNameValuePair flagPair = new BasicNameValuePair("rFlag", "999");
                                    BasicNameValuePair syncIdPair = new BasicNameValuePair("syncId", lastSyncId);
                                    BasicNameValuePair amountPair = new BasicNameValuePair("amount", String.valueOf(1000));
                                    params.add(userPair);
                                    params.add(passwordPair);
                                    params.add(eidPair);
                                    if (application.getUserType() == 4 || application.getUserType() == -1) {
                                        params.add(flagPair);
                                    }
                                    if (StringUtils2.toInt(lastSyncId) > 0) {
                                        params.add(syncIdPair);
                                    } else {
                                        params.add(upgradeTimePair);
                                    }
                                    params.add(amountPair);
                                    WebService.getInstance(context);
                                    String response = WebService.syncData(params);
                                    JSONObject data = new JSONObject(response).getJSONObject("data");
                                    String maxSyncId = data.optString("maxSyncId");
                                    syncId = data.optString("syncId");
                                    Logger.info("DBHelper", "syncData strMaxSyncId: " + maxSyncId);
                                    Logger.info("DBHelper", "syncData strSyncId: " + syncId);
                                    lastSyncId = store.getString("app_sync_upgrade_id", "0");
                                    if (StringUtils2.toInt(maxSyncId) <= 0) {
                                        if (StringUtils2.toInt(syncId) > StringUtils2.toInt(lastSyncId)) {
                                            lastSyncId = syncId;
                                        }
                                    } else if (StringUtils2.toInt(maxSyncId) > StringUtils2.toInt(lastSyncId)) {
                                        lastSyncId = maxSyncId;
                                    }
                                    Logger.info("DBHelper", "syncData strLastSyncId: " + lastSyncId);
                                    store.putString("app_sync_upgrade_id", lastSyncId);
                                    store.putString("app_sync_last_time", String.valueOf(System.currentTimeMillis() / 1000L));
                                    Logger.info("DBHelper", "Synchronized:" + response);
                                    if (response != null) {
                                        JsonOperations.saveUpgradeTime(response, context);
                                        JsonOperations.applySettings(application, response);
                                        if (JsonOperations.isGroupReset(response)) {
                                            Uri uri = Uri.parse("content://com.obvaren.emicall.db/webgroup");
                                            appContext.getContentResolver().delete(uri, null, null);
                                            Uri contactGroupUri = Uri.parse("content://com.obvaren.emicall.db/contactgroup");
                                            appContext.getContentResolver().delete(contactGroupUri, null, null);
                                        }
                                        if (JsonOperations.isContactReset(response)) {
                                            Uri uri = Uri.parse("content://com.obvaren.emicall.db/webcontacts");
                                            appContext.getContentResolver().delete(uri, null, null);
                                        }
                                        boolean dataChanged = changed | syncWebGroups(response) | syncContactGroups(response)
                                                | syncGroupMembers(response) | syncDeletedContacts(response) | syncDeletedGroups(response);
                                        List<ContactItem> contacts = JsonOperations.parseContacts(response, context);
                                        if (contacts != null) {
                                            updateWebContacts(contacts);
                                            refreshContactCache(contacts);
                                            dataChanged = true;
                                        }
                                        List<CRMItem> customers = JsonOperations.parseCustomers(response);
                                        if (customers != null && customers.size() > 0) {
                                            updateCustomers(customers);
                                        }
                                        List<Integer> customerIds = JsonOperations.parseCustomerIdList(response);
                                        if (customerIds != null && customerIds.size() > 0) {
                                            deleteCustomers(customerIds);
                                        }
                                        List<Integer> eventIds = JsonOperations.parseDeletedEventIds(response);
                                        if (eventIds != null && eventIds.size() > 0) {
                                            deleteCustomerEvents(eventIds);
                                        }
                                        if (customers != null || customerIds != null) {
                                            WebCustomerInfo.getInstance().clear();
                                            WebCustomerInfo.getInstance().addCustomerList(loadCustomers());
                                            WebCustomerInfo.getInstance().setLoadFinished(true);
                                        }
                                        changed = dataChanged | syncCustomerEvents(response);
                                    }
                                }
                                if (changed) {
                                    AccountInfo.getInstance().refresh();
                                    loadWebContacts(application, true);
                                }
                                return changed;
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                changed = false;
                            } finally {
                                lock.unlock();
                            }
                        } else {
                            LocalBroadcastManager.getInstance(context)
                                    .sendBroadcast(new Intent("com.obvaren.emicall.ACTION_SYNC_LOCK"));
                        }
                    }
                } else {
                    changed = false;
                }
            }
        }
        return changed;
    }

    /**
     * Loads the web contacts from the database into memory, applying the
     * application's contact visibility mode.
     */
    public final void loadWebContacts(EmiCallApplication application, boolean refreshGroups) {
        int page = 0;
        if (loadLock.tryLock()) {
            try {
                Logger.info("DBHelper", "Load Web Group Data from Database...");
                if (refreshGroups) {
                    WebGroupInfo.getInstance().createWebGroupMap();
                }
                WebContactInfo.getInstance().clear();
                PreferenceStore prefs = new PreferenceStore(appContext);
                if (WebContactInfo.getInstance().getSize() > 8000) {
                    prefs.putString("enterprise_type", "1");
                    return;
                }
                prefs.putString("enterprise_type", "0");
                Logger.info("DBHelper", "Load Web Contact Data from Database...");
                Cursor cursor = queryWebContacts(0);
                if (cursor == null) {
                    return;
                }
                int count = cursor.getCount();
                Logger.info("DBHelper", "Load Web Contact counts " + count);
                if (count != 0) {
                    ArrayList<ContactItem> list = new ArrayList<>();
                    cursor.moveToFirst();
                    do {
                        ContactItem item = cursorToContact(cursor);
                        if (AccountInfo.getInstance().isAdministrator()) {
                            list.add(item);
                        } else {
                            switch (application.getContactVisibility()) {
                                case 0:
                                    {
                                        list.add(item);
                                        break;
                                    }
                                case 1:
                                    if (WebGroupInfo.getInstance().isInMyGroup(item)) {
                                        list.add(item);
                                    }
                                    break;
                                case 2:
                                    {
                                        if (!WebGroupInfo.getInstance().isInMyGroup(item)) {
                                            item.mobile = "";
                                        }
                                        list.add(item);
                                        break;
                                    }
                                case 3:
                                    {
                                        item.mobile = "";
                                        list.add(item);
                                        break;
                                    }
                                case 4:
                                    if (AccountInfo.getInstance().isAdministrator()) {
                                        list.add(item);
                                        break;
                                    }
                                    if (WebGroupInfo.getInstance().isInMyGroup(item)) {
                                        item.mobile = "";
                                        item.telephone = "";
                                        list.add(item);
                                    }
                                    break;
                                default:
                                    {
                                        list.add(item);
                                        break;
                                    }
                            }
                        }
                    } while (cursor.moveToNext());
                    cursor.close();
                    // the contacts are read in pages of 1000 rows
                    while (count == 1000) {
                        page++;
                        Cursor pageCursor = queryWebContacts(page * 1000);
                        count = pageCursor.getCount();
                        if (count == 0) {
                            pageCursor.close();
                            break;
                        }
                        pageCursor.moveToFirst();
                        do {
                            ContactItem item = cursorToContact(pageCursor);
                            if (AccountInfo.getInstance().isAdministrator()) {
                                list.add(item);
                            } else {
                                switch (application.getContactVisibility()) {
                                    case 0:
                                        {
                                            list.add(item);
                                            break;
                                        }
                                    case 1:
                                        if (WebGroupInfo.getInstance().isInMyGroup(item)) {
                                            list.add(item);
                                        }
                                        break;
                                    case 2:
                                        {
                                            if (!WebGroupInfo.getInstance().isInMyGroup(item)) {
                                                item.mobile = "";
                                            }
                                            list.add(item);
                                            break;
                                        }
                                    case 3:
                                        {
                                            item.mobile = "";
                                            list.add(item);
                                            break;
                                        }
                                    case 4:
                                        if (AccountInfo.getInstance().isAdministrator()) {
                                            list.add(item);
                                            break;
                                        }
                                        if (WebGroupInfo.getInstance().isInMyGroup(item)) {
                                            item.mobile = "";
                                            item.telephone = "";
                                            list.add(item);
                                        }
                                        break;
                                    default:
                                        {
                                            list.add(item);
                                            break;
                                        }
                                }
                            }
                        } while (pageCursor.moveToNext());
                        pageCursor.close();
                    }
                    MemoryCache.getInstance().clear();
                    WebContactInfo.getInstance().addContactList(list);
                    WebContactInfo.getInstance().setLoadFinished(true);
                    if (refreshGroups) {
                        appContext.sendBroadcast(new Intent("refresh_web_group"));
                    }
                    appContext.sendBroadcast(new Intent("load_webcontact"));
                    appContext.sendBroadcast(new Intent("load_web_group_contact"));
                    return;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            } finally {
                loadLock.unlock();
            }
        }
    }
}
