package com.obvaren.emicall.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import com.obvaren.emicall.R;
import com.obvaren.emicall.account.HttpUploader;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.ApiUris;
import com.obvaren.emicall.api.CallLogContract;
import com.obvaren.emicall.api.ChatMessage;
import com.obvaren.emicall.cache.CacheRegistry;
import com.obvaren.emicall.filemanager.FileEntry;
import com.obvaren.emicall.filemanager.FileMimeHelper;
import com.obvaren.emicall.filemanager.PhotoBrowser;
import com.obvaren.emicall.models.CRMItem;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.ExcelData;
import com.obvaren.emicall.models.FileInfo;
import com.obvaren.emicall.models.TeleCustomerItem;
import com.obvaren.emicall.models.WebGroup;
import com.obvaren.emicall.models.WebMeeting;
import com.obvaren.emicall.utils.CalendarEventHelper;
import com.obvaren.emicall.utils.CalendarPrefs;
import com.obvaren.emicall.utils.GroupXmlUtils;
import com.obvaren.emicall.utils.JsonOperations;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.Md5Util;
import com.obvaren.emicall.utils.MimeTypes;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.utils.ServerUtils;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public final class DBHelper {

    public static Context appContext;

    SQLiteDatabase database;
    private static boolean isEnabled = true;

    private static DBHelper instance = null;

	private static FileInfo toFileInfo(Cursor cursor) {
		FileInfo fi = new FileInfo();
		fi.setName(cursor.getString(cursor.getColumnIndex("name")));
		fi.setType(cursor.getString(cursor.getColumnIndex("type")));
		fi.setDisplay_name(cursor.getString(cursor.getColumnIndex("display_name")));
		fi.setPath(cursor.getString(cursor.getColumnIndex("path")));
		fi.setSize(cursor.getString(cursor.getColumnIndex("size")));
		fi.setPiece(cursor.getString(cursor.getColumnIndex("piece")));
		fi.setPiece_order(cursor.getString(cursor.getColumnIndex("piece_order")));
		fi.setUsername(cursor.getString(cursor.getColumnIndex("username")));
		fi.setPassword(cursor.getString(cursor.getColumnIndex("password")));
		fi.setSender(cursor.getString(cursor.getColumnIndex("sender")));
		fi.setLink(cursor.getString(cursor.getColumnIndex("link")));
		fi.setState(cursor.getInt(cursor.getColumnIndex("state")));

		return fi;
	}

	/**
     * Deletes the call log entry whose _id equals the given value.
     */
    public static boolean deleteCallLog(String callTime) {
        Uri uri = Uri.parse("content://com.obvaren.emicall.db/calllogs");

        int result = appContext.getContentResolver().delete(
                uri, " _id = ? ", new String[]{callTime});
        return result > 0 ? true : false;
    }

    public static boolean deleteCallLogById(long id) {
        Uri uri = Uri.parse("content://com.obvaren.emicall.db/calllogs");
        int result = appContext.getContentResolver().delete(uri, " _id = '" + id + "'", null);
        return result > 0;
    }

    public static Cursor queryTable(String uriType, String sortby, String[] selections) {
        Uri uri = Uri.parse("content://com.obvaren.emicall.db/" + uriType);
        Cursor mCursor = appContext.getContentResolver().query(uri,
                null, sortby, selections, null);
        return mCursor;
    }

    public static Cursor queryAll(String uriType) {
        Uri uri = Uri.parse("content://com.obvaren.emicall.db/" + uriType);
        Cursor mCursor = appContext.getContentResolver().query(uri,
                null, null, null, null);
        return mCursor;
    }

    /**
     * The offset and page size are passed through the sortOrder argument, so the provider must
     * append it verbatim after ORDER BY. Example: lastID 2000 reads rows 2000 to 2999.
     */
    private static Cursor queryWebContactsPage(int lastID) {
        String orderBy = "_id limit " + lastID + " , 1000";
        Uri uri = Uri.parse("content://com.obvaren.emicall.db/webcontacts");
        Cursor mCursor = appContext.getContentResolver().query(uri,
                null, null, null, orderBy);
        return mCursor;
    }

    public static List<ContactItem> searchContacts(String inputString, String pinyinQuery) {
        Uri uri = Uri.parse("content://com.obvaren.emicall.db/webcontacts");
        String selection;
        String mSelectArgs[];
        if (inputString != null) {
            selection = "number like ? or mobile like ?";
            mSelectArgs = new String[]{"%" + inputString + "%", "%"
                    + inputString + "%"};
        } else if (pinyinQuery != null) {
            selection = "displayname like ?";
            mSelectArgs = new String[]{"%" + pinyinQuery + "%"};
        } else {
            // This branch is reached only when both inputs are null, so the argument is the
            // literal text "%null%".
            selection = "pinyin like ?";
            mSelectArgs = new String[]{"%" + pinyinQuery + "%"};
        }
        Cursor cursor = appContext.getContentResolver().query(
                uri,
                null,
                selection,
                mSelectArgs, null);
        List<ContactItem> mResult = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    ContactItem item = readContactItem(cursor);
                    mResult.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return mResult;
    }

    public static Cursor queryMessagesByUserAndGroup(String userHostAddress, String from, String to) {

        Cursor cursor = appContext.getContentResolver().query(
                ApiUris.GROUP_NUMBERS_URI,
                null,
                CacheRegistry.ContactCache.getGroupMemberFilter() + " and n_uid =? and n_gid =? and "
                        + ContactDao.getEmptyOidClause(),
                new String[]{userHostAddress, to, from}, null);
        return cursor;
    }

    public static Cursor queryDistinctUsersInGroups(String userHostAddress, String to) {

        Cursor cursor = appContext.getContentResolver().query(ApiUris.GROUP_NUMBERS_URI,
                new String[]{"distinct n_uid, n_esnhead"},
                CacheRegistry.ContactCache.getGroupMemberFilter() + " and n_gid in (" + to + ") and "
                        + ContactDao.getEmptyOidClause(),
                new String[]{userHostAddress},
                null
        );
        return cursor;
    }

    public static Cursor queryDistinctGroupUsers(String userHostAddress) {
        Cursor cursor = appContext.getContentResolver().query(
                ApiUris.GROUP_NUMBERS_URI,
                new String[]{"distinct n_uid, n_gid, n_esnhead"},
                CacheRegistry.ContactCache.getGroupMemberFilter() + " and " + ContactDao.getEmptyOidClause(),
                new String[]{userHostAddress},
                "n_gid"
        );
        return cursor;
    }

    /**
     * Uploads a JSON version report for the contact together with credentials. On success the
     * uploaded version code is stored under last_upload_version. All failures, including a missing
     * package, are printed and otherwise ignored.
     */
    public static void uploadContactItem(ContactItem contactItem) {

        if (contactItem != null) {
            try {
                // 获取版本号
                PackageInfo pinfo = appContext.getPackageManager()
                        .getPackageInfo(appContext.getPackageName(), 0);
                int versionCode = pinfo.versionCode;

                HashMap<String, String> param = new HashMap<>();
                // 加密用户密码:
                String localPassword = Md5Util.md5Hex(WebUrlManager
                        .getInstance().getSipUri().getBytes());
                // 用户名
                param.put("un", WebUrlManager.getInstance().getUserName());
                // 用户密码
                param.put("pwd", localPassword);
                // 企业id
                param.put("eid", WebUrlManager.getInstance()
                        .getEnterpriseId());
                String logcatfile = JsonOperations.buildVersionJson(contactItem, versionCode);
                // When buildVersionJson returns null, nothing is uploaded and the stored version
                // is left unchanged.
                if (logcatfile != null) {
                    String filename = (new Date().getTime()) + ".txt";
                    byte[] bin = logcatfile.getBytes();
                    HttpUploader.upload(WebUrlManager.getInstance().getUpdateInfoUrl(), bin, param, filename);

                    PreferenceStore preference = new PreferenceStore(appContext);
                    preference.putString("last_upload_version", "" + versionCode);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }
    }

    /**
     * Runs only while the initiate_messages flag is set, then clears it at the end. A crash part
     * way through leaves the flag set, and the next call repeats the steps. The w_all and n_all
     * groups are guarded by existence checks, but the feedback message is inserted again.
     */
    public static void initMessages2(Context mContext, boolean isGroupExit) { /* Init Messages */

        PreferenceStore preference = new PreferenceStore(mContext);
        if (preference.getBoolean("initiate_messages")) {

            // The timestamp is corrected by the stored server time difference, so the seeded
            // groups and the message share one server-aligned time.
            String mtime = "" + (System.currentTimeMillis() - JsonOperations
                    .getTimeDiff(mContext));
            Logger.info("DBHelper", "initMessages():, currentTime:" + mtime);

            WebMeeting mWebMeeting = getInstance().getWebMeetingByMid("w_all");
            if (mWebMeeting == null) {
                Logger.info("DBHelper", "initMessages():, w_all:");

                mWebMeeting = new WebMeeting();
                mWebMeeting.setMid("w_all");
                mWebMeeting.setMname(preference.getString("enterprise", ""));
                mWebMeeting.setQuantity("" + 2);
                mWebMeeting.setMRID("" + 0);
                mWebMeeting.setXRID("" + 0);
                mWebMeeting.setMtime(mtime);
                mWebMeeting.setDescription("web");

                getInstance().insertWebMeeting(mWebMeeting);
                GroupXmlUtils.saveCallMessage(
                        mContext, "w_all", mWebMeeting.getMtime(),
                        "2", mWebMeeting.getMname(),
                        "0", "0");
            }

            WebMeeting national_group;
            // The national group n_all is created only on accounts flagged IS_SUPER_IP.
            if (new PreferenceStore(mContext).getBoolean("IS_SUPER_IP", false)) {
                Logger.info("DBHelper", "init national company message");
                national_group = getInstance().getWebMeetingByMid("n_all");
                if (national_group == null) {
                    Logger.info("DBHelper", "initMessages():, n_all:");

                    national_group = new WebMeeting();
                    national_group.setMid("n_all");
                    national_group.setMname(preference.getString("super_name", ""));
                    national_group.setQuantity("" + 12);
                    national_group.setMRID("" + 0);
                    national_group.setXRID("" + 0);
                    national_group.setMtime(mtime);
                    national_group.setDescription("web");

                    getInstance().insertWebMeeting(national_group);
                    GroupXmlUtils
                            .saveCallMessage(mContext, "n_all", national_group.getMtime(),
                                    "12",
                                    national_group.getMname(),
                                    "0",
                                    "0");
                }
            }

            ContentResolver resolver = mContext.getContentResolver();
            // The address is a static field set here, so other users of
            // ChatMessage.feedbackAddress see the value only after this method has run.
            ChatMessage.feedbackAddress = "sip:feedback@"
                    + WebUrlManager.getInstance().getServerHost();

            ChatMessage msder = new ChatMessage(ChatMessage.feedbackAddress, "SELF", "", mContext.getString(R.string.feedback_default),
                    GroupXmlUtils.TEXT_MIME_TYPE, Long.decode(mtime).longValue(), 1,
                    ChatMessage.feedbackAddress, "",
                    ChatMessage.feedbackAddress);

            msder.setGroupExit(isGroupExit);

            // The province-specific texts replace the default message. If both checks pass, the
            // szdj text wins because it is assigned last.
            if (ServerUtils.isJtlProvince(mContext)) {
                msder = new ChatMessage(ChatMessage.feedbackAddress, "SELF", "",
                        mContext.getString(R.string.feedback_default_jtl),
                        GroupXmlUtils.TEXT_MIME_TYPE, Long.decode(mtime).longValue(), 1,
                        ChatMessage.feedbackAddress, "", ChatMessage.feedbackAddress);
                msder.setGroupExit(isGroupExit);
            }

            if (ServerUtils.isSzdjProvince(mContext)) {
                msder = new ChatMessage(ChatMessage.feedbackAddress, "SELF", "",
                        mContext.getString(R.string.feedback_default_szdj),
                        GroupXmlUtils.TEXT_MIME_TYPE, Long.decode(mtime).longValue(), 1,
                        ChatMessage.feedbackAddress, "", ChatMessage.feedbackAddress);
                msder.setGroupExit(isGroupExit);
            }

            resolver.insert(ChatMessage.MESSAGE_URI, msder.getContentValues());

            if (!CalendarPrefs.isCalendarBound(mContext)) {
                CalendarEventHelper.addAttCalEventDefault(mContext);
            }

            preference.putBoolean("initiate_messages",
                    false);
        }
    }

    public static ArrayList<FileEntry> queryPhotoBrowserList2(String mid) {

        if (mid == null) {
            return null;
        }

        ArrayList<FileEntry> results = new ArrayList<>();
        Cursor c = null;
        try {
            c = appContext.getContentResolver().query(ChatMessage.MESSAGE_URI, null,
                    "(sender = ? or receiver = ? )",
                    new String[]{mid, mid}, "date DESC");

            Logger.info("DBHelper", "queryPhotoBrowserList(), mid：" + mid);
            if (c == null || !c.moveToFirst()) {
                return results;
            }

            Logger.info("DBHelper", "queryPhotoBrowserList(),c != null：");
            do {

                String mType = c.getString(c
                        .getColumnIndex("full_sender"));

                // The mime type is parsed from full_sender, not body. body holds the local file
                // path.
                mType = MimeTypes.parse(mType);

                if (mType.startsWith("image/")) {

                    String path = c.getString(c
                            .getColumnIndex("body"));
                    String date = c.getString(c
                            .getColumnIndex("date"));

                    File file = new File(path);
                    FileEntry entry = PhotoBrowser.fromFile(file);
                    entry.timestamp = Long.parseLong(date);
                    if (FileMimeHelper.getMimeType(entry.Name).equals("image/*") && file.length() > 0) {
                        results.add(entry);
                    }

                    Logger.info("DBHelper", "queryPhotoBrowser(), mid：" + mid
                            + ", path:" + path + ", date:" + Long.parseLong(date)
                            + ", LastModified:" + file.lastModified());

                }

            } while (c.moveToNext());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return results;
    }

    /**
     * Matches on both date and number. A query error is swallowed and reported as not found.
     */
    public static boolean callLogExists(String time, String user) {
        boolean isExist = false;
        Cursor cursor = null;
        try {

            cursor = appContext.getContentResolver()
                    .query(CallLogContract.CONTENT_URI,
                            null,
                            "date = ? and number = ? ",
                            new String[]{time, user}, null);
            if (cursor != null) {
                isExist = cursor.getCount() > 0;
            }

        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return isExist;
    }

    private static ArrayList<CRMItem> queryAllCustomers() {
        ArrayList<CRMItem> items = new ArrayList<>();
        Uri uri = Uri.parse("content://com.obvaren.emicall.db/customers");
        Cursor cursor = appContext.getContentResolver().query(uri, null, null, null,
                null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    CRMItem item = readCrmItem(cursor);
                    items.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return items;
    }

    /**
     * cid 0 means no customer and skips the query. When several rows match, only the first is
     * read.
     */
    public static CRMItem getCustomer(int cid) {
        if (cid != 0) {
            CRMItem item = null;
            String wherecid = cid + "";
            Uri notifyUri = Uri.parse("content://com.obvaren.emicall.db/customers");
            Cursor cursor = appContext.getContentResolver().query(
                    notifyUri, null, "cid" + " = " + wherecid, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst())
                    item = readCrmItem(cursor);
                cursor.close();
            }
            return item;
        } else {
            return null;
        }
    }

    /**
     * Returns 0 both when there are no records and when the query fails.
     */
    public static int countCustomerRecords(int cid) {
        Cursor cursor = null;
        int count = 0;
        ContentResolver resolver = appContext.getContentResolver();
        try {
            cursor = resolver.query(ApiUris.CUSTOMER_RECORD_URI, null, "cid = ?",
                    new String[]{String.valueOf(cid)},
                    "id ASC ");
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    public final ArrayList<ExcelData> getAllExcelData2(String tableId) {
        ArrayList<ExcelData> mData = new ArrayList<>();

        mData = loadExcelData(tableId);

        Logger.info("DBHelper", "getAllExcelData(), eData:" + mData.size()
                        + ", tableId:" + tableId
        );
        return mData;

    }

    /**
     * Loads every cell of one excel table and rewrites each non-zero row number so the rows are
     * contiguous and start at 1. Any exception is printed and whatever has been collected so far
     * is returned, so the result may be partial but is never null.
     */
    private ArrayList<ExcelData> loadExcelData(String tableId) {
        ArrayList<ExcelData> mData = new ArrayList<>();
        ArrayList<ExcelData> cData = new ArrayList<>();

        ContentResolver resolver = appContext.getContentResolver();
        Cursor c = null;
        try {
            c = resolver.query(ChatMessage.EXCEL_URI,
                    null, "excel_table_id = ? ",
                    new String[]{tableId}, null);

            if (c != null && c.moveToFirst()) {
                do {
                    ExcelData eData = new ExcelData();

                    eData.tableId = c.getString(c
                            .getColumnIndex("excel_table_id"));
                    eData.sender = c.getString(c
                            .getColumnIndex("excel_sender"));
                    eData.name = c.getString(c
                            .getColumnIndex("excel_name"));
                    eData.row = c.getString(c
                            .getColumnIndex("excel_row"));
                    eData.column = c.getString(c
                            .getColumnIndex("excel_column"));
                    eData.content = c.getString(c
                            .getColumnIndex("excel_content"));
                    eData.total = c.getString(c.getColumnIndex("excel_total"));
                    eData.order = c.getString(c.getColumnIndex("excel_order"));
                    eData.timestamp = c.getString(c.getColumnIndex("excel_timestamp"));
                    eData.rand = c.getString(c.getColumnIndex("excel_rand"));
                    eData.mode = c.getString(c.getColumnIndex("excel_mode"));
                    mData.add(eData);

                    // Only data rows (row other than "0") from column "3" decide the row order.
                    // Row "0" cells keep their row and are skipped in both renumbering paths
                    // below.
                    if (!eData.row.equals("0") && eData.column.equals("3")) {
                        cData.add(eData);
                    }
                    Logger.info("DBHelper", "sortDataByOrder(), cData.size:" + cData.size()
                            + ", tableId:" + tableId + ", random:" + eData.rand
                            + ", content:" + eData.content + ", eData.mode:" + eData.mode
                            + ", eData.column:" + eData.column
                            + ", eData.row:" + eData.row);

                } while (c.moveToNext());

                if (cData.size() > 1) {
                    Collections.sort(cData, new ExcelRowComparator(this));
                    renumberExcelRows(cData);
                    // Sorting the column-3 rows into order and renumbering them from 1 builds a
                    // rand→row map. Each non-header cell then takes the row of its matching rand.
                    // Example: cData rands B, A, C after sorting give rows 1, 2, 3, so every cell
                    // with rand A gets row "2".
                    for (int i = 0; i < mData.size(); i++) {
                        ExcelData mdata = mData.get(i);
                        if (mdata.row.equals("0")) {
                            continue;
                        }
                        int row = findExcelRow(cData, mdata);
                        if (row == -1) {
                            // A cell whose rand has no column-3 entry is placed after the largest
                            // renumbered row. Each such cell is handled separately, and
                            // maxExcelRow only scans cData, so all unmatched cells get the same
                            // row, max+1.
                            row = maxExcelRow(cData) + 1;
                            mdata.row = row + "";
                        } else {
                            mdata.row = row + "";
                        }
                    }
                } else {

                    // With at most one column-3 row there is nothing to sort. Rows are numbered
                    // instead in the order each new rand first appears in the cursor: rands X, Y,
                    // X map to rows 1, 2, 1.
                    StringBuilder rands = new StringBuilder("");
                    HashMap<String, String> rows = new HashMap<>();
                    int index = 0;

                    for (int i = 0; i < mData.size(); i++) {
                        ExcelData mdata = mData.get(i);
                        if (mdata.row.equals("0")) {
                            continue;
                        }

                        // The membership test is a substring match on a comma-joined list. A rand
                        // that is contained in an earlier rand, such as "1" inside "12,", counts
                        // as already seen and takes whatever rows.get returns for it, which can be
                        // null.
                        if (!rands.toString().contains(mdata.rand)) {
                            index++;
                            mdata.row = index + "";

                            rands.append(mdata.rand + ",");
                            rows.put(mdata.rand, mdata.row);

                        } else {
                            mdata.row = rows.get(mdata.rand);
                        }

                        Logger.info("DBHelper", "sortDataByOrder(), Data.size:" + mData.size()
                                + ", rows.size:" + rows.size()
                                + ", eData.row:" + mdata.row);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return mData;
    }

    /**
     * Returns 0 for an empty list. A row string that is not numeric throws NumberFormatException.
     */
    private static int maxExcelRow(ArrayList<ExcelData> cData) {
        int max_row = 0;
        for (int index = 0; index < cData.size(); index++) {
            if (Integer.parseInt(cData.get(index).row) > max_row) {
                max_row = Integer.parseInt(cData.get(index).row);
            }
        }
        return max_row;
    }

    /**
     * Replaces each row with its 1-based position, so the list order must be final before this is
     * called.
     */
    private static void renumberExcelRows(ArrayList<ExcelData> cData) {
        for (int i = 0; i < cData.size(); i++) {
            cData.get(i).row = (i + 1) + "";
        }
    }

    /**
     * Returns the row of the last cData entry whose rand equals the given cell's rand, or -1 if
     * there is none. The rows must already be renumbered before this is called.
     */
    private static int findExcelRow(ArrayList<ExcelData> cData, ExcelData eData) {
        int row = -1;
        for (int index = 0; index < cData.size(); index++) {
            ExcelData cdata = cData.get(index);
            if (cdata.rand.equals(eData.rand)) {
                row = Integer.parseInt(cdata.row);
            }
        }
        return row;
    }

    /**
     * Renaming touches two places: the cells in EXCEL_URI and the chat messages that refer to the
     * table in MESSAGE_URI. Both are keyed by excel_table_id, so the two names stay in step.
     */
    public static void renameExcelTable(String tableId, String tableName) {
        ContentValues cv = new ContentValues();
        cv.put("excel_name", tableName);
        appContext.getContentResolver().update(ChatMessage.EXCEL_URI, cv,
                "excel_table_id =? ",
                new String[]{tableId});

        ContentValues av = new ContentValues();
        av.put("excel_table_name", tableName);
        appContext.getContentResolver().update(ChatMessage.MESSAGE_URI,
                av, "excel_table_id =? ",
                new String[]{tableId});
    }

    /**
     * True as soon as any cell of the table has excel_status "5". An unknown table, no rows, or a
     * query error all give false. A null status value throws, is caught, and also gives false.
     */
    public static boolean isExcelTableDone(String tableId) {
        boolean status = false;
        Cursor cursor = null;
        try {
            cursor = appContext.getContentResolver().query(ChatMessage.EXCEL_URI,
                    null,
                    "excel_table_id =? ",
                    new String[]{tableId},
                    null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String mStatus = cursor.getString(cursor.getColumnIndex("excel_status"));
                    // A null excel_status makes this throw. The catch below then returns the value
                    // of status at that point.
                    if (mStatus.equals("5")) {
                        status = true;
                        break;
                    } else {
                        status = false;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Logger.info("DBHelper", "queryExcelStatus()...,, tableId:" + tableId + ", status:" + status);

        return status;
    }

    public final void insertWebGroup(WebGroup webGroup) {
        ContentValues cv = webGroupValues(webGroup);
        database.insert("webgroup", null, cv);
    }

    /**
     * A null list is a no-op. Each insert runs on its own, with no transaction.
     */
    public final void insertWebGroups(List<WebGroup> items) {
        if (items == null) {
            return;
        }
        for (WebGroup webGroup : items) {
            insertWebGroup(webGroup);
        }
    }

    /**
     * All rows go into one transaction, and the database is closed in every case. After an insert
     * failure the exception is printed, so whether the earlier rows persist depends on
     * commitTransaction not being reached.
     */
    public final void saveTeleCustomers(List<TeleCustomerItem> items) {
        if (items == null || items.size() == 0)
            return;
        try {
            openTransaction();
            for (int i = 0; i < items.size(); i++) {
                TeleCustomerItem item = items.get(i);
                ContentValues cv = teleCustomerValues(item);
                database.insert("telemarket", null, cv);
            }
            commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    public static void updateTeleCustomer(TeleCustomerItem item) {

        ContentValues cv = teleCustomerValues(item);
        appContext.getContentResolver().update(
                ApiUris.TELE_CUSTOMER_URI, cv, " _id = ? ",
                new String[]{item.id + ""});
    }
}
