package com.obvaren.emicall.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.ApiUris;
import com.obvaren.emicall.models.CRMEvent;
import com.obvaren.emicall.models.CRMItem;
import com.obvaren.emicall.models.ContactGroup;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.FileInfo;
import com.obvaren.emicall.models.WebGroup;
import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.UserSession;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Static helpers that map contact, CRM, group and file rows to and from ContentValues, plus writes
 * done through appContext's content resolver or the instance's database field. appContext must be
 * set before any static method that uses it is called.
 */
public final class DBHelper {
    public static Context appContext;
    private static DBHelper instance = null;
    private static boolean isEnabled = true;
    SQLiteDatabase database;
    /**
     * Only updateFileInfo takes this lock, and with tryLock, so it does not block and does not
     * serialize the other writes in this class.
     */
    private ReentrantLock dbLock = new ReentrantLock();

    /**
     * The cursor must already be on a row and must contain every column read here. getColumnIndex
     * returns -1 for a missing column, and the getter then fails.
     */
    private static ContactItem readContactItem(Cursor cursor) {
        ContactItem contactItem = new ContactItem();
        contactItem.n_uid = cursor.getInt(cursor.getColumnIndex("n_uid"));
        contactItem.n_esnhead = cursor.getString(cursor.getColumnIndex("n_esnhead"));
        contactItem.n_groups = cursor.getString(cursor.getColumnIndex("n_groups"));
        contactItem.esndisplay = cursor.getString(cursor.getColumnIndex("esndisplay"));
        contactItem.displayname = cursor.getString(cursor.getColumnIndex("displayname"));
        contactItem.imageFileName = cursor.getString(cursor.getColumnIndex("imagefilename"));
        contactItem.number = cursor.getString(cursor.getColumnIndex("number"));
        contactItem.roles = cursor.getInt(cursor.getColumnIndex("roles"));
        contactItem.email = cursor.getString(cursor.getColumnIndex("email"));
        contactItem.mobile = cursor.getString(cursor.getColumnIndex("mobile"));
        contactItem.telephone = cursor.getString(cursor.getColumnIndex("telephone"));
        contactItem.office_phone = cursor.getString(cursor.getColumnIndex("office_phone"));
        contactItem.other_phone = cursor.getString(cursor.getColumnIndex("other_phone"));
        contactItem.address = cursor.getString(cursor.getColumnIndex("address"));
        contactItem.clientVersion = cursor.getString(cursor.getColumnIndex("version"));
        contactItem.duty = cursor.getString(cursor.getColumnIndex("duty"));
        contactItem.permission = (byte) cursor.getInt(cursor.getColumnIndex("permission"));
        contactItem.callintype = (byte) cursor.getInt(cursor.getColumnIndex("callintype"));
        contactItem.hasImage = cursor.getInt(cursor.getColumnIndex("hasphoto")) > 0;
        contactItem.pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
        contactItem.real_phone = cursor.getString(cursor.getColumnIndex("real_phone"));
        contactItem.isFromLocalContacts = false;
        // pinyin must not be null here; unlike n_esnhead it has no default, and toLowerCase on the
        // next line would throw.
        contactItem.shortName = FileUtils.removeLowercase(contactItem.pinyin);
        contactItem.pinYinToNum = FileUtils.toDigitString(contactItem.pinyin.toLowerCase());
        contactItem.isChecked = false;
        contactItem.isFromSearch = false;
        contactItem.isInMeeting = false;
        contactItem.isOnLine = false;
        // Rows may hold NULL for n_esnhead; callers get an empty string instead so they can
        // compare it without a null check.
        if (contactItem.n_esnhead == null) {
            contactItem.n_esnhead = "";
        }
        return contactItem;
    }

    private static CRMItem readCrmItem(Cursor cursor) {
        CRMItem cRMItem = new CRMItem();
        cRMItem.cid = cursor.getInt(cursor.getColumnIndex("cid"));
        cRMItem.eid = cursor.getInt(cursor.getColumnIndex("eid"));
        cRMItem.pbxid = cursor.getInt(cursor.getColumnIndex("pbxid"));
        cRMItem.cm_name = cursor.getString(cursor.getColumnIndex("cm_name"));
        cRMItem.cm_mobile = cursor.getString(cursor.getColumnIndex("cm_mobile"));
        cRMItem.cm_detail = cursor.getString(cursor.getColumnIndex("cm_detail"));
        cRMItem.cm_type = cursor.getInt(cursor.getColumnIndex("cm_type"));
        cRMItem.cm_status = cursor.getInt(cursor.getColumnIndex("cm_status"));
        cRMItem.uids = cursor.getString(cursor.getColumnIndex("uids"));
        cRMItem.event = cursor.getString(cursor.getColumnIndex("event"));
        cRMItem.imageFileName = cursor.getString(cursor.getColumnIndex("imagefilename"));
        cRMItem.event_time = cursor.getString(cursor.getColumnIndex("event_time"));
        cRMItem.cm_contact = cursor.getString(cursor.getColumnIndex("cm_contact"));
        cRMItem.cm_addr = cursor.getString(cursor.getColumnIndex("cm_addr"));
        cRMItem.cm_company = cursor.getString(cursor.getColumnIndex("cm_company"));
        cRMItem.call_state = cursor.getInt(cursor.getColumnIndex("call_state"));
        cRMItem.call_type = cursor.getInt(cursor.getColumnIndex("call_type"));
        cRMItem.dialing = cursor.getString(cursor.getColumnIndex("dialing"));
        cRMItem.incoming = cursor.getString(cursor.getColumnIndex("incoming"));
        return cRMItem;
    }

    /**
     * Any failure, including a missing system service, is reported as not connected rather than
     * thrown.
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                if (activeNetworkInfo.isConnected()) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same as buildContactValues with the image file name included.
     */
    public static final ContentValues contactValues(ContactItem contactItem) {
        return buildContactValues(contactItem, true);
    }

    /**
     * When z is false the imagefilename column is left out, so an update keeps the stored value
     * instead of overwriting it. Null n_esnhead and n_groups are written back as empty strings on
     * the item itself, which changes the caller's object.
     */
    public static final ContentValues buildContactValues(ContactItem contactItem, boolean z) {
        if (contactItem.n_esnhead == null) {
            contactItem.n_esnhead = "";
        }
        if (contactItem.n_groups == null) {
            contactItem.n_groups = "";
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("n_uid", Integer.valueOf(contactItem.n_uid));
        contentValues.put("n_esnhead", contactItem.n_esnhead);
        contentValues.put("n_groups", contactItem.n_groups);
        contentValues.put("esndisplay", contactItem.esndisplay);
        contentValues.put("displayname", contactItem.displayname);
        if (z) {
            contentValues.put("imagefilename", contactItem.imageFileName);
        }
        contentValues.put("pinyin", contactItem.pinyin);
        contentValues.put("number", contactItem.number);
        contentValues.put("email", contactItem.email);
        contentValues.put("mobile", contactItem.mobile);
        contentValues.put("telephone", contactItem.telephone);
        contentValues.put("office_phone", contactItem.office_phone);
        contentValues.put("other_phone", contactItem.other_phone);
        contentValues.put("address", contactItem.address);
        contentValues.put("duty", contactItem.duty);
        contentValues.put("permission", Byte.valueOf(contactItem.permission));
        contentValues.put("callintype", Byte.valueOf(contactItem.callintype));
        // The boolean is stored by ContentValues as 1 or 0, which matches readContactItem treating
        // any value above 0 as true.
        contentValues.put("hasphoto", Boolean.valueOf(contactItem.hasImage));
        contentValues.put("roles", Integer.valueOf(contactItem.roles));
        contentValues.put("version", contactItem.clientVersion);
        contentValues.put("real_phone", contactItem.real_phone);
        return contentValues;
    }

    /**
     * Builds the row for a CRM item and, as a side effect, sets isContainsSelf on the item. The
     * flag is true only when the current user id matches one entry of the comma-separated uids
     * exactly. For example, with uids "12,34" and user id "34" the flag is true, but with user id
     * "3" it is false. Empty or null uids leave it false.
     */
    private static ContentValues crmItemValues(CRMItem cRMItem) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("cid", Integer.valueOf(cRMItem.cid));
        contentValues.put("eid", Integer.valueOf(cRMItem.eid));
        contentValues.put("pbxid", Integer.valueOf(cRMItem.pbxid));
        contentValues.put("cm_name", cRMItem.cm_name);
        contentValues.put("cm_mobile", cRMItem.cm_mobile);
        contentValues.put("cm_detail", cRMItem.cm_detail);
        contentValues.put("cm_type", Integer.valueOf(cRMItem.cm_type));
        contentValues.put("cm_status", Integer.valueOf(cRMItem.cm_status));
        contentValues.put("cm_contact", cRMItem.cm_contact);
        contentValues.put("cm_addr", cRMItem.cm_addr);
        contentValues.put("cm_company", cRMItem.cm_company);
        contentValues.put("uids", cRMItem.uids);
        cRMItem.isContainsSelf = false;
        String selfId = UserSession.getInstance().getUserId();
        if (!TextUtils.isEmpty(cRMItem.uids)) {
            // A single id without a comma is compared as a whole string, so "12" matches only the
            // user id "12".
            if (cRMItem.uids.contains(",")) {
                String[] split = cRMItem.uids.split(",");
                int length = split.length;
                int i = 0;
                while (true) {
                    if (i >= length) {
                        break;
                    } else if (split[i].equals(selfId)) {
                        cRMItem.isContainsSelf = true;
                        break;
                    } else {
                        i++;
                    }
                }
            } else if (cRMItem.uids.equals(selfId)) {
                cRMItem.isContainsSelf = true;
            }
        }
        contentValues.put("isContainsSelf", Boolean.valueOf(cRMItem.isContainsSelf));
        return contentValues;
    }

    private static ContentValues crmEventValues(CRMEvent cRMEvent) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("cid", Integer.valueOf(cRMEvent.cid));
        contentValues.put("eid", Integer.valueOf(cRMEvent.eid));
        contentValues.put("id", Integer.valueOf(cRMEvent.id));
        contentValues.put("e_name", cRMEvent.e_name);
        contentValues.put("modify_time", cRMEvent.modify_time);
        contentValues.put("type", Integer.valueOf(cRMEvent.type));
        contentValues.put("desc", cRMEvent.desc);
        contentValues.put("call_type", Integer.valueOf(cRMEvent.call_type));
        contentValues.put("call_state", Integer.valueOf(cRMEvent.call_state));
        contentValues.put("dialing", cRMEvent.dialing);
        contentValues.put("incoming", cRMEvent.incoming);
        contentValues.put("e_detail", cRMEvent.e_detail);
        contentValues.put("dialing_member", cRMEvent.dialing_member);
        contentValues.put("incoming_member", cRMEvent.incoming_member);
        contentValues.put("call_tag", Integer.valueOf(cRMEvent.call_tag));
        contentValues.put("location", cRMEvent.location);
        contentValues.put("longtitude", cRMEvent.longtitude);
        contentValues.put("latitude", cRMEvent.latitude);
        contentValues.put("photo_link", cRMEvent.photo_link);
        return contentValues;
    }

    /**
     * Writes straight to the instance's database, not through the content resolver. Entries whose
     * number is "api4100" are never stored, and duplicates are inserted again because there is no
     * existence check.
     */
    public final void insertWebContacts(List<ContactItem> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            ContactItem contactItem = list.get(i);
            if (!"api4100".equals(contactItem.number)) {
                ContentValues buildContactValues = buildContactValues(contactItem, true);
                this.database.insert("webcontacts", null, buildContactValues);
            }
        }
    }

    /**
     * Insert or update keyed on cid, one query per item. The query and the write are separate
     * calls, so two concurrent callers can both see no row and both insert.
     */
    private static void upsertCrmItems(List<CRMItem> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        for (CRMItem cRMItem : list) {
            Cursor query = appContext.getContentResolver().query(ApiUris.CRM_ITEM_URI, null, "cid = ?", new String[]{"" + cRMItem.cid}, null);
            // A null cursor is treated the same as no match, so the item is inserted.
            if (query == null || query.getCount() <= 0) {
                ContentValues crmItemValues = crmItemValues(cRMItem);
                appContext.getContentResolver().insert(ApiUris.CRM_ITEM_URI, crmItemValues);
            } else {
                ContentValues crmItemValues2 = crmItemValues(cRMItem);
                appContext.getContentResolver().update(ApiUris.CRM_ITEM_URI, crmItemValues2, " cid = ? ", new String[]{"" + cRMItem.cid});
            }
            // The cursor is closed on both paths. It must stay open until after the count check
            // above.
            if (query != null) {
                query.close();
            }
        }
    }

    /**
     * Plain insert with no existence check, so calling it with a cid that is already stored adds a
     * second row unless the provider rejects it.
     */
    public static void insertCrmItems(List<CRMItem> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            ContentValues crmItemValues = crmItemValues(list.get(i));
            Uri insert = appContext.getContentResolver().insert(ApiUris.CRM_ITEM_URI, crmItemValues);
            Logger.info("DBHelper", "insertCRMItems " + insert);
        }
    }

    /**
     * Removes each customer and then every event with the same cid, so no events are left behind
     * for a deleted customer.
     */
    private static void deleteCrmItems(List<Integer> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            int intValue = list.get(i).intValue();
            appContext.getContentResolver().delete(ApiUris.CRM_ITEM_URI, " cid = ? ", new String[]{"" + intValue});
            appContext.getContentResolver().delete(ApiUris.CRM_EVENT_URI, " cid = ? ", new String[]{"" + intValue});
        }
    }

    private static void deleteEventsById(List<Integer> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            deleteEvent("" + list.get(i).intValue());
        }
    }

    /**
     * Returns the number of rows the provider reports deleted, 0 when no event has that id.
     */
    public static int deleteEvent(String str) {
        return appContext.getContentResolver().delete(ApiUris.CRM_EVENT_URI, " id = ? ", new String[]{str});
    }

    /**
     * Insert or update keyed on the event id, following the same pattern and the same non-atomic
     * check as upsertCrmItems.
     */
    public static void upsertCrmEvents(List<CRMEvent> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        for (CRMEvent cRMEvent : list) {
            Cursor query = appContext.getContentResolver().query(ApiUris.CRM_EVENT_URI, null, "id = ?", new String[]{"" + cRMEvent.id}, null);
            if (query == null || query.getCount() <= 0) {
                ContentValues crmEventValues = crmEventValues(cRMEvent);
                appContext.getContentResolver().insert(ApiUris.CRM_EVENT_URI, crmEventValues);
            } else {
                ContentValues crmEventValues2 = crmEventValues(cRMEvent);
                appContext.getContentResolver().update(ApiUris.CRM_EVENT_URI, crmEventValues2, " id = ? ", new String[]{"" + cRMEvent.id});
            }
            if (query != null) {
                query.close();
            }
        }
    }

    /**
     * Only e_clock and e_alert_time are touched; the other event columns keep their values.
     */
    public static void updateEventClock(int i, String str, String str2) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("e_clock", str);
        contentValues.put("e_alert_time", str2);
        appContext.getContentResolver().update(ApiUris.CRM_EVENT_URI, contentValues, " id = ? ", new String[]{"" + i});
    }

    /**
     * Copies the newest event of customer i (ordered by modify_time descending) into the customer
     * row's summary columns. It skips the write when the customer's event_time already equals that
     * event's modify_time. If the customer has no row, the update further down matches nothing. If
     * the customer has no events, nothing is written.
     */
    public static void syncCustomerEvent(int i) {
        Cursor query = appContext.getContentResolver().query(ApiUris.CRM_EVENT_URI, null, "cid = ?", new String[]{"" + i}, "modify_time DESC ");
        Cursor query2 = appContext.getContentResolver().query(ApiUris.CRM_ITEM_URI, null, "cid = ?", new String[]{"" + i}, null);
        String str = "";
        if (query2 != null && query2.getCount() > 0 && query2.moveToFirst()) {
            String string = query2.getString(query2.getColumnIndex("event_time"));
            // query2 is closed here on this path and again below, which would be a second close of
            // the same cursor. Closing an already closed Android cursor does not throw.
            query2.close();
            if (query != null && query.getCount() > 0 && query.moveToFirst()) {
                str = query.getString(query.getColumnIndex("modify_time"));
            }
            // A null event_time never counts as up to date, so the sync always runs for such rows.
            if (string != null && string.equals(str)) {
                Logger.info("DBHelper", "updateCustomerEvent no need update customer event");
                if (query != null) {
                    query.close();
                }
                // Early return after closing the events cursor; the customer cursor was already
                // closed above.
                return;
            }
        }
        if (query2 != null) {
            query2.close();
        }
        if (query != null && query.getCount() > 0 && query.moveToFirst()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("call_state", Integer.valueOf(query.getInt(query.getColumnIndex("call_state"))));
            contentValues.put("call_type", Integer.valueOf(query.getInt(query.getColumnIndex("call_type"))));
            contentValues.put("dialing", Integer.valueOf(query.getInt(query.getColumnIndex("dialing"))));
            contentValues.put("incoming", Integer.valueOf(query.getInt(query.getColumnIndex("incoming"))));
            // The event's "type" column is stored under "event_type" in the item row, and e_detail
            // is stored as "event".
            contentValues.put("event_type", Integer.valueOf(query.getInt(query.getColumnIndex("type"))));
            contentValues.put("event", query.getString(query.getColumnIndex("e_detail")));
            contentValues.put("event_time", query.getString(query.getColumnIndex("modify_time")));
            appContext.getContentResolver().update(ApiUris.CRM_ITEM_URI, contentValues, " cid = ? ", new String[]{"" + i});
        }
        if (query != null) {
            query.close();
        }
    }

    /**
     * A null n_esnhead is replaced by an empty string on the group object itself before the row is
     * built.
     */
    public static ContentValues webGroupValues(WebGroup webGroup) {
        if (webGroup.n_esnhead == null) {
            webGroup.n_esnhead = "";
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("Name", webGroup.Name);
        contentValues.put("PID", webGroup.PID);
        contentValues.put("level", webGroup.level);
        contentValues.put("oid", webGroup.oid);
        contentValues.put("n_gid", Integer.valueOf(webGroup.n_gid));
        contentValues.put("n_esnhead", webGroup.n_esnhead);
        contentValues.put("n_eid", webGroup.n_eid);
        contentValues.put("esndisplay", webGroup.esndisplay);
        return contentValues;
    }

    /**
     * Null n_esnhead and oid are normalized to empty strings on the passed object, so callers see
     * the change.
     */
    public static ContentValues contactGroupValues(ContactGroup contactGroup) {
        if (contactGroup.n_esnhead == null) {
            contactGroup.n_esnhead = "";
        }
        if (contactGroup.oid == null) {
            contactGroup.oid = "";
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("n_uid", Integer.valueOf(contactGroup.n_uid));
        contentValues.put("n_gid", Integer.valueOf(contactGroup.n_gid));
        contentValues.put("n_esnhead", contactGroup.n_esnhead);
        contentValues.put("oid", contactGroup.oid);
        contentValues.put("mid", contactGroup.mid);
        return contentValues;
    }

    private static long insertContactGroup(ContactGroup contactGroup) {
        // parseId throws if the insert returns null or a URI that does not end in a numeric id.
        return ContentUris.parseId(appContext.getContentResolver().insert(ApiUris.CONTACT_GROUP_URI, contactGroupValues(contactGroup)));
    }

    /**
     * The -1 remap is applied to the list elements themselves, so the caller's objects keep n_gid
     * -1 after this returns.
     */
    private void insertContactGroups(List<ContactGroup> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        boolean negativeDefaultGroup = UserSession.getInstance().useNegativeDefaultGroup();
        for (int i = 0; i < list.size(); i++) {
            ContactGroup contactGroup = list.get(i);
            // In this mode group id 0 is stored as -1
            if (negativeDefaultGroup && contactGroup.n_gid == 0) {
                contactGroup.n_gid = -1;
            }
            ContentValues contactGroupValues = contactGroupValues(contactGroup);
            this.database.insert("contactgroup", null, contactGroupValues);
        }
    }

    /**
     * Logs piece_order for each insert. The returned row id comes from the URI the provider
     * returns, and parseId throws if that is null.
     */
    public static long insertFileInfo(FileInfo fileInfo) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", fileInfo.getName());
        contentValues.put("type", fileInfo.getType());
        contentValues.put("display_name", fileInfo.getDisplay_name());
        contentValues.put("path", fileInfo.getPath());
        contentValues.put("size", fileInfo.getSize());
        contentValues.put("piece", fileInfo.getPiece());
        contentValues.put("piece_order", fileInfo.getPiece_order());
        Logger.info("DBHelper", "insertData()..., getPiece_order:" + fileInfo.getPiece_order());
        contentValues.put("username", fileInfo.getUsername());
        contentValues.put("password", fileInfo.getPassword());
        contentValues.put("sender", fileInfo.getSender());
        contentValues.put("link", fileInfo.getLink());
        contentValues.put("state", Integer.valueOf(fileInfo.getState()));
        return ContentUris.parseId(appContext.getContentResolver().insert(FileInfo.FILE_URI, contentValues));
    }

    /**
     * Rows are matched by both name and link. It returns -1 without writing when another thread
     * holds the lock or when the update throws. Otherwise it returns the count of updated rows,
     * which may be 0.
     */
    public final int updateFileInfo(FileInfo fileInfo) {
        if (this.dbLock.tryLock()) {
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("name", fileInfo.getName());
                contentValues.put("type", fileInfo.getType());
                contentValues.put("display_name", fileInfo.getDisplay_name());
                contentValues.put("path", fileInfo.getPath());
                contentValues.put("size", fileInfo.getSize());
                contentValues.put("piece", fileInfo.getPiece());
                contentValues.put("piece_order", fileInfo.getPiece_order());
                contentValues.put("username", fileInfo.getUsername());
                contentValues.put("password", fileInfo.getPassword());
                contentValues.put("sender", fileInfo.getSender());
                contentValues.put("link", fileInfo.getLink());
                contentValues.put("state", Integer.valueOf(fileInfo.getState()));
                return appContext.getContentResolver().update(FileInfo.FILE_URI, contentValues, " name = ? and link = ?", new String[]{fileInfo.getName(), fileInfo.getLink()});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.dbLock.unlock();
            }
        }
        // The return inside try hands back the row count before this line is reached. Only the
        // lock-busy and exception paths end here.
        return -1;
    }

    /**
     * All pieces of the named file, ordered by piece_order. On any error it returns what was read
     * so far, which can be an empty list but is never null.
     */
    public static List<FileInfo> getFilesByName(String str) {
        Cursor cursor = null;
        ArrayList<FileInfo> arrayList = new ArrayList<>();
        try {
            cursor = appContext.getContentResolver().query(ApiUris.FILES_URI, null, "name = ?", new String[]{str}, "piece_order");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    arrayList.add(toFileInfo(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // return what was read so far
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arrayList;
    }

    /**
     * Same as getFilesByName but excludes rows sent by the current user. A row with a NULL sender
     * also fails the "<>" test in SQL and is left out.
     */
    public static List<FileInfo> getFilesByNameExcludingSender(String str) {
        Cursor cursor = null;
        ArrayList<FileInfo> arrayList = new ArrayList<>();
        try {
            cursor = appContext.getContentResolver().query(ApiUris.FILES_URI, null, "name = ? and sender <> ?", new String[]{str, WebUrlManager.getInstance().getUserName()}, "piece_order");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    arrayList.add(toFileInfo(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // return what was read so far
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arrayList;
    }

    /**
     * Only rows of this file in state 6 are put back to state 0; rows in any other state are left
     * untouched.
     */
    public static void resetFileState(String str) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("state", (Integer) 0);
        appContext.getContentResolver().update(ApiUris.FILES_URI, contentValues, "name = ? and state = 6", new String[]{str});
    }

    /**
     * Excludes rows whose piece_order is -1. The value is bound as the string "-1", so the
     * comparison relies on SQLite column affinity to match integer columns.
     */
    public static List<FileInfo> getFilesWithPieces(String str) {
        Cursor cursor = null;
        ArrayList<FileInfo> arrayList = new ArrayList<>();
        try {
            cursor = appContext.getContentResolver().query(ApiUris.FILES_URI, null, "name = ? and piece_order != ? ", new String[]{str, "-1"}, "piece_order");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    arrayList.add(toFileInfo(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // return what was read so far
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arrayList;
    }
}
