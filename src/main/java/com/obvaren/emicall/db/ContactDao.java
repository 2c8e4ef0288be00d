/*
 * Reads and writes three content-provider tables through the ContentResolver: web groups,
 * contacts, and the rows linking contacts to groups, each reached through a URI from ApiUris. Most
 * selections start with the esnhead clause from CacheRegistry.ContactCache and bind the esnhead as
 * the first argument, followed by n_gid and/or n_uid; many callers turn a null or empty esnhead
 * into "" before binding. Cursor rows are copied field by field into WebGroup, ContactItem and
 * ContactGroup objects, and contact reads can be deduplicated through AvatarUtils.addUnique.
 * Membership rows with an empty oid and rows with a non-empty oid are matched by separate clauses.
 * removeWebGroup chains deletes, a cache lookup and re-inserts to move contacts out of a removed
 * group.
 */
package com.obvaren.emicall.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.obvaren.emicall.api.ApiUris;
import com.obvaren.emicall.cache.CacheRegistry;
import com.obvaren.emicall.models.ContactGroup;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.ContactItemHide;
import com.obvaren.emicall.models.WebGroup;
import com.obvaren.emicall.models.WebGroupInfo;
import com.obvaren.emicall.utils.AvatarUtils;
import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.utils.StringUtils2;
import com.obvaren.emicall.utils.UserSession;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 联系人表，联系人小组表 的 数据访问对象
 */
public final class ContactDao {

    /**
     * Runs the caller's selection against the web-groups table with every column and builds one
     * WebGroup per row. A null cursor or an empty result gives an empty list, and an exception
     * while reading is printed and the rows read so far are returned.
     */
    public static List<WebGroup> queryWebGroups(Context paramContext, String paramString, String[] paramArrayOfString) {
        Cursor localCursor = paramContext.getContentResolver().query(ApiUris.WEB_GROUPS_URI, null, paramString, paramArrayOfString, null);
        ArrayList localArrayList = new ArrayList();
        if (localCursor != null)
            try {
                if (localCursor.moveToFirst()) {
                    do {
                        WebGroup localWebGroup = new WebGroup();
                        localWebGroup.n_gid = localCursor.getInt(localCursor.getColumnIndex("n_gid"));
                        localWebGroup.n_esnhead = localCursor.getString(localCursor.getColumnIndex("n_esnhead"));
                        localWebGroup.n_eid = localCursor.getString(localCursor.getColumnIndex("n_eid"));
                        localWebGroup.esndisplay = localCursor.getString(localCursor.getColumnIndex("esndisplay"));
                        localWebGroup.Name = localCursor.getString(localCursor.getColumnIndex("Name"));
                        localWebGroup.PID = localCursor.getString(localCursor.getColumnIndex("PID"));
                        localWebGroup.oid = localCursor.getString(localCursor.getColumnIndex("oid"));
                        localWebGroup.level = localCursor.getString(localCursor.getColumnIndex("level"));
                        // A null n_esnhead becomes "", so later code that binds or compares it
                        // gets a string.
                        if (localWebGroup.n_esnhead == null)
                            localWebGroup.n_esnhead = "";
                        localArrayList.add(localWebGroup);
                    } while (localCursor.moveToNext());
                }
                localCursor.close();
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        return localArrayList;
    }

    /**
     * 查询指定n_esnhead的指定gid的国网分组
     * 
     * @param paramContext
     * @param paramString
     *            n_esnhead
     * @param paramInt
     *            gid
     * @return
     */
    public static WebGroup findWebGroup(Context paramContext, String paramString, String paramInt) {
        // The esnhead clause comes first, so paramString (the esnhead) must be the first argument
        // and the gid string the second. Only the first matching row is returned, and null when
        // nothing matches.
        StringBuilder str = new StringBuilder(CacheRegistry.ContactCache.getEsnheadSelection()).append(" and n_gid = ?");
        List l = queryWebGroups(paramContext, str.toString(), new String[] { paramString, paramInt });
        return (l == null || l.size() <= 0) ? null : (WebGroup) l.get(0);
    }

    /**
     * Same as existsWebGroup, using the esnhead of the current UserSession.
     */
    public static boolean groupExists(Context paramContext, int paramInt) {
        return existsWebGroup(paramContext, UserSession.getInstance().getEsnHead(), paramInt);
    }

    /**
     * Only n_gid is projected because hasRows looks at the row count alone. For example, esnhead
     * "x" and gid 5 bind {"x", "5"}.
     */
    public static boolean existsWebGroup(Context paramContext, String paramEsnhead, int paramInt) {
        if (paramEsnhead == null)
            paramEsnhead = "";
        StringBuilder str = new StringBuilder(CacheRegistry.ContactCache.getEsnheadSelection()).append(" and n_gid = ?");
        return hasRows(paramContext.getContentResolver().query(ApiUris.WEB_GROUPS_URI, new String[] { "n_gid" }, str.toString(),
                new String[] { paramEsnhead, String.valueOf(paramInt) }, null));
    }

    /**
     * Values come from DBHelper.webGroupValues, and the result is the URI the provider returns for
     * the insert.
     */
    public static Uri insertWebGroup(Context paramContext, WebGroup paramWebGroup) {
        return paramContext.getContentResolver().insert(ApiUris.WEB_GROUPS_URI, DBHelper.webGroupValues(paramWebGroup));
    }

    /**
     * Mutates the caller's object: an empty esnhead is replaced by "" before the values are built,
     * so the stored esnhead and the bound where argument are the same string.
     */
    public static int updateGroup(Context paramContext, WebGroup paramWebGroup) {
        if (TextUtils.isEmpty(paramWebGroup.n_esnhead))
            paramWebGroup.n_esnhead = "";
        return updateWebGroupByGid(paramContext, DBHelper.webGroupValues(paramWebGroup), paramWebGroup.n_esnhead, paramWebGroup.n_gid);
    }

    /**
     * Applies the given values to every web-group row of that esnhead and returns the number of
     * rows the provider reports as updated.
     */
    public static int updateWebGroupHead(Context paramContext, ContentValues paramContentValues, String paramEsnhead) {
        return paramContext.getContentResolver().update(ApiUris.WEB_GROUPS_URI, paramContentValues, CacheRegistry.ContactCache.getEsnheadSelection(),
                new String[] { paramEsnhead });
    }

    public static int updateWebGroupByGid(
            Context paramContext, ContentValues paramContentValues, String paramEsnhead, int paramInt) {
        // Matches one gid within one esnhead; the argument order {esnhead, gid} follows the order
        // of the placeholders.
        StringBuilder str = new StringBuilder(CacheRegistry.ContactCache.getEsnheadSelection()).append(" and n_gid = ?");
        return paramContext.getContentResolver().update(ApiUris.WEB_GROUPS_URI, paramContentValues, str.toString(),
                new String[] { paramEsnhead, String.valueOf(paramInt) });
    }
    
    /**
     * A single projection element whose text begins with "distinct ", so the query built from it
     * selects unique rows across the group join. It lists exactly the columns readContacts reads,
     * so a new field read there must be added here too for the group queries.
     */
    public static final String[] CONTACT_COLUMNS = {"distinct "+"n_uid,"+"n_esnhead,"+"n_groups,"+"esndisplay,"+"displayname,"+"imagefilename,"+"pinyin,"+"number,"+"email,"+"mobile,"+"telephone,"+"office_phone,"+"other_phone,"+"address,"+"duty,"+"permission,"+"callintype,"+"version,"+"hasphoto,"+"roles,"+"real_phone"};

    /**
     * 查询指定 esnhead 下的联系人，结果去重
     * 
     * @param paramContext
     * @param paramString
     *            esnhead
     * @return
     */
    public static List<ContactItem> queryContactsByArgs(Context paramContext, String paramString) {
        // Uses the contacts table with every column and with deduplication on.
        return queryContactsWithWhere(paramContext, CacheRegistry.ContactCache.getEsnheadSelection(), new String[]{paramString});
    }
    
    /**
     * 指定esnhead及gid的联系人
     * 
     * @param paramContext
     * @param paramEsnhead
     * @param paramInt
     * @return
     */
    public static List<ContactItem> queryContactsByGroup(Context paramContext, String paramEsnhead, int paramInt) {
        // Reads through the contacts-in-groups URI and filters on n_gid, so each contact that has
        // a row for that group is returned once.
        StringBuilder str = new StringBuilder(CacheRegistry.ContactCache.getEsnheadSelection()).append(" and n_gid = ?");
        return queryContacts(paramContext, ApiUris.CONTACTS_IN_GROUPS_URI, CONTACT_COLUMNS, str.toString(), new String[] { paramEsnhead,
                String.valueOf(paramInt) });
    }

    /**
     * 指定 esnhead 及 一组 gid 的联系人，gid 间以 , 号隔开
     * 
     * @param paramContext
     * @param paramEsnhead
     * @param paramString
     * @return
     */
    public static List<ContactItem> queryContactsInGroups(Context paramContext, String paramEsnhead, String paramString) {
        // 只保留数字 gid，避免拼接 SQL 注入
        StringBuilder gids = new StringBuilder();
        // Each comma-separated piece is parsed as an int, and pieces that are not numbers are
        // dropped. For example, " 3, a,12" becomes "3,12", giving "n_gid in (3,12)". Because the
        // ids are written into the SQL, only the esnhead is bound as an argument.
        if (paramString != null) {
            for (String gid : paramString.split(",")) {
                try {
                    // Parsing also normalises the text, so "007" is written as 7.
                    int value = Integer.parseInt(gid.trim());
                    if (gids.length() > 0)
                        gids.append(',');
                    gids.append(value);
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return queryContacts(paramContext, ApiUris.CONTACTS_IN_GROUPS_URI, CONTACT_COLUMNS, new StringBuilder(CacheRegistry.ContactCache.getEsnheadSelection())
                .append(" and n_gid in (").append(gids).append(") ").toString(), new String[] { paramEsnhead });
    }

    /**
     * 查询联系人表，并对数据进行处理
     * 
     * 返回结果去重(针对本地联系人)，通常用于只查询在本系统有账号的联系人数据
     * 
     * @param paramContext
     * @param paramString
     * @param paramArrayOfString
     * @return
     */
    public static List<ContactItem> queryContactsWithWhere(Context paramContext, String paramString, String[] paramArrayOfString) {
        // The projection is null, so every contact column is returned; deduplication is on through
        // queryContacts.
        return queryContacts(paramContext, ApiUris.CONTACTS_URI, null, paramString, paramArrayOfString);
    }

    /**
     * 实际查询联系人，结果去重
     * 
     * @param paramContext
     * @param paramUri
     * @param paramArrayOfString1
     *            查询列
     * @param paramString
     *            where 条件
     * @param paramArrayOfString2
     *            条件参数
     * @return
     */
    private static List<ContactItem> queryContacts(Context paramContext, Uri paramUri, String[] paramArrayOfString1,
            String paramString, String[] paramArrayOfString2) {
        // Every caller of this helper gets deduplicated results, because it always passes true.
        return readContacts(paramContext, paramUri, paramArrayOfString1, paramString, paramArrayOfString2, true);
    }

    /**
     * 按条件查询联系人，paramBoolean 为 true 时对结果去重
     * 
     * @param paramContext
     * @param paramString
     * @param paramArrayOfString
     * @return
     */
    public static List<ContactItem> queryContactsWithMerge(Context paramContext, String paramString, String[] paramArrayOfString, boolean paramBoolean) {
        // With paramBoolean false every cursor row is kept, including ones addUnique would have
        // rejected.
        return readContacts(paramContext, ApiUris.CONTACTS_URI, null, paramString, paramArrayOfString, paramBoolean);
    }

    /**
     * Maps each cursor row to a ContactItem, fills in derived and alias fields, and adds it either
     * through AvatarUtils.addUnique or directly. The cursor is closed after the last row.
     */
    private static List<ContactItem> readContacts(Context paramContext, Uri paramUri, String[] paramArrayOfString1,
            String paramString, String[] paramArrayOfString2, boolean paramBoolean) {
        Cursor localCursor = paramContext.getContentResolver().query(paramUri, paramArrayOfString1, paramString,
                paramArrayOfString2, null);
        ArrayList localArrayList = new ArrayList();
        try {
            if (localCursor != null) {
                if (localCursor.moveToFirst()) {
                    do {
                        ContactItem localContactItem = new ContactItem();
                        localContactItem.n_uid = localCursor.getInt(localCursor.getColumnIndex("n_uid"));
                        localContactItem.n_esnhead = localCursor.getString(localCursor.getColumnIndex("n_esnhead"));
                        localContactItem.n_groups = localCursor.getString(localCursor.getColumnIndex("n_groups"));
                        localContactItem.esndisplay = localCursor.getString(localCursor.getColumnIndex("esndisplay"));
                        localContactItem.displayname = localCursor.getString(localCursor.getColumnIndex("displayname"));
                        localContactItem.imageFileName = localCursor.getString(localCursor.getColumnIndex("imagefilename"));
                        localContactItem.number = localCursor.getString(localCursor.getColumnIndex("number"));
                        localContactItem.roles = localCursor.getInt(localCursor.getColumnIndex("roles"));
                        localContactItem.email = localCursor.getString(localCursor.getColumnIndex("email"));
                        localContactItem.mobile = localCursor.getString(localCursor.getColumnIndex("mobile"));
                        localContactItem.telephone = localCursor.getString(localCursor.getColumnIndex("telephone"));
                        localContactItem.office_phone = localCursor.getString(localCursor.getColumnIndex("office_phone"));
                        localContactItem.other_phone = localCursor.getString(localCursor.getColumnIndex("other_phone"));
                        localContactItem.address = localCursor.getString(localCursor.getColumnIndex("address"));
                        localContactItem.clientVersion = localCursor.getString(localCursor.getColumnIndex("version"));
                        localContactItem.duty = localCursor.getString(localCursor.getColumnIndex("duty"));
                        // Both values are narrowed to byte, so numbers outside -128..127 wrap; for
                        // example, 200 is stored as -56.
                        localContactItem.permission = (byte) localCursor.getInt(localCursor.getColumnIndex("permission"));
                        localContactItem.callintype = (byte) localCursor.getInt(localCursor.getColumnIndex("callintype"));
                        // Any positive hasphoto counts as having an image, while 0 or a negative
                        // value does not.
                        localContactItem.hasImage = (localCursor.getInt(localCursor.getColumnIndex("hasphoto")) > 0);
                        localContactItem.pinyin = localCursor.getString(localCursor.getColumnIndex("pinyin"));
                        localContactItem.real_phone = localCursor.getString(localCursor.getColumnIndex("real_phone"));
                        // Rows read from this provider are always marked as not coming from local
                        // contacts.
                        localContactItem.isFromLocalContacts = false;
                        // shortName and pinYinToNum are both derived from pinyin. A null pinyin
                        // makes toLowerCase throw, and the catch below then stops reading and
                        // returns the rows collected so far.
                        localContactItem.shortName = FileUtils.removeLowercase(localContactItem.pinyin);
                        localContactItem.pinYinToNum =

                                FileUtils.toDigitString(localContactItem.pinyin.toLowerCase());
                        // Normalised before it is copied into esn below, so both fields hold ""
                        // rather than null.
                        if (localContactItem.n_esnhead == null)
                            localContactItem.n_esnhead = "";
                        // the older field names the tree views read
                        localContactItem.UID = localContactItem.n_uid;
                        localContactItem.esn = localContactItem.n_esnhead;
                        localContactItem.groups = localContactItem.n_groups;
                        // The flag picks between deduplicating through AvatarUtils.addUnique and
                        // keeping every row.
                        if (paramBoolean) {
                            AvatarUtils.addUnique(localArrayList, localContactItem);
                        } else {
                            localArrayList.add(localContactItem);
                        }
                    } while (localCursor.moveToNext());
                }
                localCursor.close();
            }
        } catch (Exception localException) {
            // An exception is printed and the partially filled list is still returned.
            localException.printStackTrace();
        }
        return localArrayList;
    }

    /**
     * uid 用户是否存在于其esndomain下的数据表中
     * 
     * @param paramContext
     * @param paramInt
     * @return
     */
    public static boolean contactExists(Context paramContext, int paramInt) {
        // Looks the contact up under the esnhead of the current UserSession.
        return existsContact(paramContext, UserSession.getInstance().getEsnHead(), paramInt);
    }

    public static boolean existsContact(Context paramContext, String paramEsnhead, int paramInt) {
        if (paramEsnhead == null)
            paramEsnhead = "";
        StringBuilder str = new StringBuilder(CacheRegistry.ContactCache.getEsnheadSelection()).append(" and n_uid = ?");
        // Only n_uid is projected; a match on both esnhead and uid is enough for true.
        return hasRows(paramContext.getContentResolver().query(ApiUris.CONTACTS_URI, new String[] { "n_uid" }, str.toString(),
                new String[] { paramEsnhead, String.valueOf(paramInt) }, null));
    }

    /**
     * 数据插入数据表 api4100 不需要导入
     * 
     * @param paramContext
     * @param paramContactItem
     * @return
     */
    public static Uri insertContact(Context paramContext, ContactItem paramContactItem) {
        // A contact whose number equals "api4100" is never inserted, and the caller gets null
        // instead of a URI.
        if ("api4100".equals(paramContactItem.number))
            return null;
        return paramContext.getContentResolver().insert(ApiUris.CONTACTS_URI, DBHelper.toInsertValues(paramContactItem));
    }

    /**
     * Passes false as the flag for DBHelper.buildContactValues.
     */
    public static int updateContact(Context paramContext, ContactItem paramContactItem) {
        return updateContactFull(paramContext, paramContactItem, false);
    }

    /**
     * Like updateGroup, this mutates the passed item so that an empty esnhead becomes "". It
     * updates the row matching that esnhead and uid, and paramBoolean is handed on to
     * DBHelper.buildContactValues.
     */
    public static int updateContactFull(Context paramContext, ContactItem paramContactItem, boolean paramBoolean) {
        if (TextUtils.isEmpty(paramContactItem.n_esnhead))
            paramContactItem.n_esnhead = "";
        StringBuilder str = new StringBuilder(CacheRegistry.ContactCache.getEsnheadSelection()).append(" and n_uid = ?");
        return paramContext.getContentResolver().update(ApiUris.CONTACTS_URI, DBHelper.buildContactValues(paramContactItem, paramBoolean),
                str.toString(), new String[] { paramContactItem.n_esnhead, String.valueOf(paramContactItem.n_uid) });
    }

    /**
     * Updates one contact row, found by esnhead and uid, with values the caller supplies; an empty
     * esnhead is bound as "".
     */
    public static int updateContactByUid(Context paramContext, String paramEsnhead, int paramInt, ContentValues paramContentValues) {
        if (TextUtils.isEmpty(paramEsnhead))
            paramEsnhead = "";
        StringBuilder str = new StringBuilder(CacheRegistry.ContactCache.getEsnheadSelection()).append(" and n_uid = ?");
        return paramContext.getContentResolver().update(ApiUris.CONTACTS_URI, paramContentValues, str.toString(),
                new String[] { paramEsnhead, String.valueOf(paramInt) });
    }

    /**
     * Applies the values to every contact row under that esnhead.
     */
    public static int updateContactsByHead(Context paramContext, ContentValues paramContentValues, String paramEsnhead) {
        if (TextUtils.isEmpty(paramEsnhead))
            paramEsnhead = "";
        return paramContext.getContentResolver().update(ApiUris.CONTACTS_URI, paramContentValues, CacheRegistry.ContactCache.getEsnheadSelection(),
                new String[] { paramEsnhead });
    }

    public static List<ContactGroup> queryContactGroups(Context paramContext, String paramEsnhead, int paramInt) {
        // Only membership rows with a non-empty oid are returned; rows whose oid is '' are handled
        // by the empty-oid queries.
        StringBuilder str = new StringBuilder(CacheRegistry.ContactCache.getEsnheadSelection()).append(" and n_gid = ? and oid != ''");
        return readContactGroups(paramContext, str.toString(), new String[] { paramEsnhead, String.valueOf(paramInt) });
    }

    /**
     * Maps membership rows into ContactGroup objects and turns a null n_esnhead into "". A null
     * cursor gives an empty list.
     */
    private static List<ContactGroup> readContactGroups(Context paramContext, String paramString, String[] paramArrayOfString) {
        Cursor localCursor = paramContext.getContentResolver().query(ApiUris.CONTACT_GROUPS_URI, null, paramString, paramArrayOfString, null);
        ArrayList localArrayList = new ArrayList();
        if (localCursor != null) {
            if (localCursor.moveToFirst()) {
                do {
                    ContactGroup localContactGroup = new ContactGroup();
                    localContactGroup.n_uid = localCursor.getInt(localCursor.getColumnIndex("n_uid"));
                    localContactGroup.n_gid = localCursor.getInt(localCursor.getColumnIndex("n_gid"));
                    localContactGroup.oid = localCursor.getString(localCursor.getColumnIndex("oid"));
                    localContactGroup.mid = localCursor.getString(localCursor.getColumnIndex("mid"));
                    String str = localCursor.getString(localCursor.getColumnIndex("n_esnhead"));
                    if (str == null)
                        str = "";
                    localContactGroup.n_esnhead = str;
                    localArrayList.add(localContactGroup);
                } while (localCursor.moveToNext());
            }
            localCursor.close();
        }
        return localArrayList;
    }

    /**
     * This fragment is shared by the deletes, counts and removeWebGroup, and is the opposite of
     * the "oid != ''" used elsewhere. By SQL rules a NULL oid matches neither clause.
     */
    public static final String getEmptyOidClause() {
        return "oid = ''";
    }

    /**
     * Matches any membership row for the gid, whatever its oid.
     */
    public static boolean existsContactGroup(Context paramContext, String paramEsnhead, int paramInt) {
        if (paramEsnhead == null)
            paramEsnhead = "";
        StringBuilder str = new StringBuilder(CacheRegistry.ContactCache.getEsnheadSelection()).append(" and n_gid = ?");
        return hasRows(paramContext.getContentResolver().query(ApiUris.CONTACT_GROUPS_URI, new String[] { "n_gid" }, str.toString(),
                new String[] { paramEsnhead, String.valueOf(paramInt) }, null));
    }

    /**
     * True only when that uid has a membership row in that gid with a non-empty oid; the arguments
     * are bound in the order esnhead, uid, gid.
     */
    public static boolean contactGroupExists(Context paramContext, String paramEsnhead, int paramInt1, int paramInt2) {
        if (paramEsnhead == null)
            paramEsnhead = "";
        StringBuilder str = new StringBuilder(CacheRegistry.ContactCache.getEsnheadSelection()).append(" and n_uid = ? and n_gid = ?")
                .append(" and oid != ''");
        return hasRows(paramContext.getContentResolver().query(ApiUris.CONTACT_GROUPS_URI, new String[] { "n_uid" }, str.toString(),
                new String[] { paramEsnhead, String.valueOf(paramInt1), String.valueOf(paramInt2) }, null));
    }

    /**
     * Values come from DBHelper.contactGroupValues; removeWebGroup also calls this to re-file
     * contacts.
     */
    public static Uri insertContactGroup(Context paramContext, ContactGroup paramContactGroup) {
        return paramContext.getContentResolver().insert(ApiUris.CONTACT_GROUPS_URI, DBHelper.contactGroupValues(paramContactGroup));
    }

    /**
     * Updates only the membership row for that uid and gid that has a non-empty oid, and
     * normalises an empty esnhead on the passed object first.
     */
    public static int updateContactGroup(Context paramContext, ContactGroup paramContactGroup) {
        if (TextUtils.isEmpty(paramContactGroup.n_esnhead))
            paramContactGroup.n_esnhead = "";
        StringBuilder str = new StringBuilder(CacheRegistry.ContactCache.getEsnheadSelection()).append(" and n_uid = ? and n_gid = ?")
                .append(" and oid != ''");
        return paramContext.getContentResolver().update(ApiUris.CONTACT_GROUPS_URI, DBHelper.contactGroupValues(paramContactGroup), str.toString(),
                new String[] { paramContactGroup.n_esnhead, String.valueOf(paramContactGroup.n_uid),
                        String.valueOf(paramContactGroup.n_gid) });
    }

    /**
     * Deletes every membership row of the uid under the esnhead, in all groups and whatever the
     * oid.
     */
    public static int deleteGroupsOfContact(Context paramContext, String paramEsnhead, int paramInt) {
        if (TextUtils.isEmpty(paramEsnhead))
            paramEsnhead = "";
        StringBuilder str = new StringBuilder(CacheRegistry.ContactCache.getEsnheadSelection()).append(" and n_uid = ?");
        return paramContext.getContentResolver().delete(ApiUris.CONTACT_GROUPS_URI, str.toString(),
                new String[] { paramEsnhead, String.valueOf(paramInt) });
    }

    /**
     * 删除数据表中联系人所在的没有oid的分组
     * 
     * @param paramContext
     * @param paramEsnhead
     * @param paramInt
     * @return
     */
    public static int deleteContactGroupsWithoutOid(Context paramContext, String paramEsnhead, int paramInt) {
        // Deletes only the uid's membership rows whose oid is ''; rows with an oid are kept.
        if (TextUtils.isEmpty(paramEsnhead))
            paramEsnhead = "";
        StringBuilder str = new StringBuilder(CacheRegistry.ContactCache.getEsnheadSelection()).append(" and n_uid = ?").append(" and ")
                .append(getEmptyOidClause());
        return paramContext.getContentResolver().delete(ApiUris.CONTACT_GROUPS_URI, str.toString(),
                new String[] { paramEsnhead, String.valueOf(paramInt) });
    }

    /**
     * Deletes one uid/gid membership row, and only if its oid is non-empty.
     */
    public static int deleteContactGroup(Context paramContext, ContactGroup paramContactGroup) {
        if (TextUtils.isEmpty(paramContactGroup.n_esnhead))
            paramContactGroup.n_esnhead = "";
        StringBuilder str = new StringBuilder(CacheRegistry.ContactCache.getEsnheadSelection()).append(" and n_uid = ? and n_gid = ? and oid != ''");
        return paramContext.getContentResolver().delete(ApiUris.CONTACT_GROUPS_URI, str.toString(),
                new String[] { paramContactGroup.n_esnhead, String.valueOf(paramContactGroup.n_uid),
                        String.valueOf(paramContactGroup.n_gid) });
    }

    /**
     * 移除联系人表和联系人分组表中指定 uid 的数据
     * 
     * @param paramContext
     * @param paramInt
     *            需要清除的用户的uid
     */
    public static void deleteContact(Context paramContext, int paramInt) {
        // Removes the contact and its memberships under the esnhead of the current UserSession.
        removeUserContactsAndGroups(paramContext, UserSession.getInstance().getEsnHead(), paramInt);
    }

    /**
     * 移除用户的联系人，分组信息
     * 
     * @param paramContext
     * @param paramEsnhead
     * @param paramInt
     */
    public static void removeUserContactsAndGroups(Context paramContext, String paramEsnhead, int paramInt) {
        if (paramEsnhead == null)
            paramEsnhead = "";
        // The same selection and arguments are used for both tables, so the contact row and all of
        // its memberships go together.
        StringBuilder str = new StringBuilder(CacheRegistry.ContactCache.getEsnheadSelection()).append(" and n_uid = ?");
        paramContext.getContentResolver().delete(ApiUris.CONTACTS_URI, str.toString(),
                new String[] { paramEsnhead, String.valueOf(paramInt) });
        paramContext.getContentResolver().delete(ApiUris.CONTACT_GROUPS_URI, str.toString(),
                new String[] { paramEsnhead, String.valueOf(paramInt) });
    }

    public static void deleteGroup(Context paramContext, int paramInt) {
        // Removes the group under the esnhead of the current UserSession.
        removeWebGroup(paramContext, UserSession.getInstance().getEsnHead(), paramInt);
    }

    /**
     * Deletes the web group and all of its membership rows, then re-files the contacts whose
     * empty-oid rows pointed at it. Their cached n_groups loses that gid, and a contact left with
     * no group gets a new row with gid -2.
     */
    public static void removeWebGroup(Context paramContext, String paramEsnhead, int paramInt) {
        if (paramEsnhead == null)
            paramEsnhead = "";
        StringBuilder str = new StringBuilder(CacheRegistry.ContactCache.getEsnheadSelection()).append(" and n_gid = ?");
        paramContext.getContentResolver().delete(ApiUris.WEB_GROUPS_URI, str.toString(),
                new String[] { paramEsnhead, String.valueOf(paramInt) });
        StringBuilder str1 = new StringBuilder(CacheRegistry.ContactCache.getEsnheadSelection()).append(" and n_gid = ? and ")
                .append(getEmptyOidClause());
        // The empty-oid members must be read before the delete below removes their rows;
        // afterwards there would be nothing to re-file.
        List<ContactGroup> localList = readContactGroups(paramContext, str1.toString(), new String[] { paramEsnhead,
                String.valueOf(paramInt) });
        StringBuilder str2 = new StringBuilder(CacheRegistry.ContactCache.getEsnheadSelection()).append(" and n_gid = ?");
        paramContext.getContentResolver().delete(ApiUris.CONTACT_GROUPS_URI, str2.toString(),
                new String[] { paramEsnhead, String.valueOf(paramInt) });
        if (localList.size() > 0) {
            Iterator<ContactGroup> iterator = localList.iterator();
            while (true) {
                // The method ends when the iterator is exhausted.
                if (!iterator.hasNext())
                    return;
                ContactGroup localContactGroup = (ContactGroup) iterator.next();
                // The contact is taken from the in-memory cache rather than the table, so a
                // contact that is not cached, or has no groups, is skipped.
                ContactItem localContactItem = CacheRegistry.ContactCache.getInstance().getContact(paramEsnhead, localContactGroup.n_uid);
                if (localContactItem == null || StringUtils2.isEmpty((CharSequence) localContactItem.n_groups))
                    continue;
                String[] arrayOfString = localContactItem.n_groups.split(",");
                String str3 = "";
                // Rebuilds the list without the removed gid by exact string comparison. For
                // example, "3,7,9" with gid 7 gives "3,9," and then "3,9" after trimming; a piece
                // such as " 7" with a space would be kept.
                for (String part : arrayOfString) {
                    if (part.equals(String.valueOf(paramInt)))
                        continue;
                    str3 = str3 + part + ",";
                }

                // Removes the trailing comma. When no group is left, the membership row is
                // re-inserted with gid -2 and n_groups becomes "".
                if (str3.length() > 0) {
                    str3 = str3.substring(0, -1 + str3.length());
                } else {
                    // 已不属于任何分组，归入未分组
                    localContactGroup.n_gid = -2;
                    insertContactGroup(paramContext, localContactGroup);
                }

                // The cached object is changed in place and then written to the contacts table, so
                // the cache and the table agree.
                localContactItem.n_groups = str3;
                updateContactFull(paramContext, localContactItem, false);
            }
        }
    }

    /**
     * Orders memberships by numeric oid, so "9" sorts before "10", unlike string order. A pair
     * where either oid is null compares as equal, and an oid that is not a number makes parseInt
     * throw.
     */
    public static final class OidComparator implements Comparator<ContactGroup> {
        @Override
        public final int compare(ContactGroup paramContactGroup1, ContactGroup paramContactGroup2) {
            if ((paramContactGroup1.oid != null) && (paramContactGroup2.oid != null))
                return Integer.parseInt(paramContactGroup1.oid) - Integer.parseInt(paramContactGroup2.oid);
            return 0;
        }
    }

    /**
     * 统计去重后的联系人数量<BR>
     * 
     * @param paramContext
     * @param paramEsnhead
     * @return
     */
    public static int countDistinctContacts(Context paramContext, String paramEsnhead) {
        // Counts the distinct (n_uid, n_esnhead) pairs among the esnhead's empty-oid membership
        // rows. The distinct keyword is carried inside the single projection element.
        return countRows(paramContext.getContentResolver().query(ApiUris.CONTACT_GROUPS_URI, new String[] { "distinct n_uid, n_esnhead" },
                CacheRegistry.ContactCache.getEsnheadSelection() + " and " + getEmptyOidClause(), new String[] { paramEsnhead }, null));
    }

    /** 
     * 未分组联系人
     * @param paramContext
     * @param paramEsnhead
     * @return
     */
    public static int countUngroupedContacts(Context paramContext, String paramEsnhead) {
        // In restricted mode the count is 0, with no query, unless the current user's groups
        // include gid -2 for this esnhead.
        if (AvatarUtils.isRestrictedMode() && !WebGroupInfo.getInstance().isInMyGroup(paramEsnhead, -2))
            return 0;
        StringBuilder str = new StringBuilder(CacheRegistry.ContactCache.getEsnheadSelection()).append(" and n_gid = ? and ").append(getEmptyOidClause());
        // Counts distinct uid/gid/esnhead triples in gid -2 whose oid is ''.
        return countRows(paramContext.getContentResolver().query(ApiUris.CONTACT_GROUPS_URI, new String[] { "distinct n_uid, n_gid, n_esnhead" },
                str.toString(), new String[] { paramEsnhead, String.valueOf(-2) }, null));
    }

    /**
     * A null cursor gives 0; otherwise the cursor is counted and closed, so callers must not reuse
     * it.
     */
    private static int countRows(Cursor paramCursor) {
        int i = 0;
        if (paramCursor != null) {
            i = paramCursor.getCount();
            paramCursor.close();
        }
        return i;
    }

    /**
     * A null cursor gives false; otherwise the cursor is closed after reading its count.
     */
    private static boolean hasRows(Cursor paramCursor) {
        boolean bool = false;
        if (paramCursor != null) {
            if (paramCursor.getCount() > 0)
                bool = true;
            paramCursor.close();
        }
        return bool;
    }

	/**
	 * Writes the values from contactItemHide.convert() to the contact row matched by the item's
	 * esnhead and uid. Unlike the other updates, the esnhead is bound exactly as the item returns
	 * it.
	 */
	public static int updateContactHide(Context context, ContactItemHide contactItemHide) {
		return context.getContentResolver().update(ApiUris.CONTACTS_URI, contactItemHide.convert(), CacheRegistry.ContactCache.getEsnheadSelection()
				+ " and n_uid = ?", new String[] {
				contactItemHide.getEsnhead(),
				String.valueOf(contactItemHide.getUid()) });
	}

}
