package com.obvaren.emicall.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.obvaren.emicall.api.ApiUris;
import com.obvaren.emicall.api.CallLogContract;
import com.obvaren.emicall.models.PttCallLogItem;
import com.obvaren.emicall.models.StatisticsGroup;
import com.obvaren.emicall.models.StatisticsMember;
import com.obvaren.emicall.models.TeleCustomerItem;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps writes to the "telemarket" table and reads and writes the call log and attendance
 * statistics. appContext must be set before any method runs, because every method goes through it.
 */
public final class DBHelper {

    public static Context appContext;

    private static boolean isEnabled = true;

    /**
     * Set only by openTransaction and reset to null by closeDatabase, so one instance should not
     * run two batch methods at the same time.
     */
    SQLiteDatabase database;

    /**
     * 批量插入bean数据到 电话营销 数据表
     *
     * @param teleCustomerItems 待保存的数据
     */
    public final void insertTeleCustomers(List<TeleCustomerItem> teleCustomerItems) {
        if (teleCustomerItems == null || teleCustomerItems.size() == 0) {
            return;
        }
        try {
            // Every insert shares one transaction, so the batch is committed whole or not at all.
            // An exception in any row leaves the transaction unmarked, and closeDatabase then ends
            // it so the earlier rows are rolled back.
            openTransaction();
            for (TeleCustomerItem item : teleCustomerItems) {
                ContentValues values = teleCustomerValues(item);
                // CONFLICT_REPLACE means a row whose _id already exists is replaced, so sending
                // the same list twice leaves one copy of each row.
                database.insertWithOnConflict("telemarket", null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
            }
            commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after a commit as well as after a failure. After a commit inTransaction is
            // false, so it only closes the handle.
            closeDatabase();
        }
    }

    /**
     * The _id column comes from item.id, which is what lets insertWithOnConflict replace existing
     * rows instead of adding new ones.
     */
    private static ContentValues teleCustomerValues(TeleCustomerItem teleCustomerItem) {
        ContentValues values = new ContentValues();
        values.put("_id", teleCustomerItem.id);
        values.put("eid", teleCustomerItem.eid);
        values.put("pbxid", teleCustomerItem.pbxid);
        values.put("cm_name", teleCustomerItem.cm_name);
        values.put("cm_mobile", teleCustomerItem.cm_mobile);
        values.put("cm_type", teleCustomerItem.cm_type);
        values.put("cm_company", teleCustomerItem.cm_company);
        values.put("number", teleCustomerItem.number);
        values.put("address", teleCustomerItem.address);
        values.put("cm_company_site", teleCustomerItem.cm_company_site);
        values.put("cm_email", teleCustomerItem.cm_email);
        values.put("cm_result", teleCustomerItem.cm_result);
        values.put("cm_result_id", teleCustomerItem.cm_result_id);
        values.put("is_called", teleCustomerItem.is_called);
        return values;
    }

    private static void deleteAllRecords() {
        appContext.getContentResolver().delete(ApiUris.RECORDS_URI, null, null);
    }

    /**
     * 批量删除bean数据到 电话营销 数据表
     *
     * @param ids 待删除的数据的id
     */
    public final void deleteTeleCustomers(List<Integer> ids) {
        if (ids == null || ids.size() == 0) {
            return;
        }
        try {
            openTransaction();
            int count = ids.size();
            // Builds the IN list from the Integer values, for example ids [3, 7, 9] give "_id in
            // (3,7,9)". A null element would be written as the text null.
            String idStr = "" + String.valueOf(ids.get(0));
            for (int i = 1; i < count; i++) {
                idStr = idStr + "," + String.valueOf(ids.get(i));
            }
            database.delete("telemarket",
                    "_id in (" + idStr + ")",
                    null);
            commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    public static PttCallLogItem queryCallLogByNumber(String number) {
        Cursor cursos = null;
        PttCallLogItem item = null;
        try {
            // Only the first row for the number is read. Lookups with a null number are caught
            // below, and the method then returns null.
            cursos = appContext.getContentResolver().query(CallLogContract.CONTENT_URI, null, " number = ?", new String[]{number}, null);
            if (cursos != null && cursos.moveToFirst()) {
                long id = cursos.getLong(cursos.getColumnIndex("_id"));
                String name = cursos.getString(cursos.getColumnIndex("number"));
                String callDuration = cursos.getString(cursos.getColumnIndex("duration"));
                long callTime = cursos.getLong(cursos.getColumnIndex("date"));
                String phoneNumber = cursos.getString(cursos.getColumnIndex("participants"));
                String title = cursos.getString(cursos.getColumnIndex("name"));
                String starttime = cursos.getString(cursos.getColumnIndex("numberlabel"));
                String room = cursos.getString(cursos.getColumnIndex("numbertype"));
                String code = cursos.getString(cursos.getColumnIndex("status_code"));
                String switchNum = cursos.getString(cursos.getColumnIndex("status_text"));
                boolean is_record = cursos.getInt(cursos.getColumnIndex("is_record")) > 0;
                // phoneNumber is passed twice, and the cancel field is always set to "canceled" no
                // matter what the stored row holds.
                item = new PttCallLogItem(id, name, phoneNumber, phoneNumber, callDuration, callTime, false, title, starttime, room, "canceled", code, switchNum, is_record);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursos != null) {
                cursos.close();
            }
        }
        // Returns null when no row matches or when the query throws.
        return item;
    }

    /**
     * 有则更新，无则插入
     *
     * @param values
     */
    public static void upsertCallLogValues(ContentValues values) {
        // Decides between update and insert by whether any row has this number. A value that is
        // not in values becomes the string "null" and is matched as text.
        Cursor cursos = appContext.getContentResolver().query(CallLogContract.CONTENT_URI, null, " number = ?", new String[]{"" + values.get("number")}, null);
        if (cursos != null && cursos.getCount() > 0) {
            updateByNumber(values);
        } else {
            appContext.getContentResolver().insert(CallLogContract.CONTENT_URI, values);
        }
        if (cursos != null) {
            cursos.close();
        }
    }

    public static void saveCallLog(PttCallLogItem item) {
        ContentValues values = new ContentValues();
        values.put("_id", item.getId());
        // The item's name is stored in the number column, and that column is the key for the
        // upsert below.
        values.put("number", item.getName());
        values.put("duration", item.getCallDuration());
        values.put("date", item.getCallTime());
        values.put("participants", item.getPhoneNumber());
        values.put("new", item.isStillOn());
        values.put("name", item.getTitle());
        values.put("numberlabel", item.getStarttime());
        values.put("numbertype", item.getRoom());
        // The cancel value is stored in the account_id column, while queryCallLogByNumber does not
        // read that column back.
        values.put("account_id", item.getCancel());
        values.put("status_code", item.getCode());
        values.put("status_text", item.getSwitchNum());
        values.put("is_record", item.isRecord());
        Cursor cursor = appContext.getContentResolver().query(CallLogContract.CONTENT_URI, null, " number = ?", new String[]{"" + values.get("number")}, null);
        if (cursor != null && cursor.getCount() > 0) {
            updateByNumber(values);
        } else {
            appContext.getContentResolver().insert(CallLogContract.CONTENT_URI, values);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    private static void updateByNumber(ContentValues values) {
        // Updates every row with this number, not only one, and also writes the _id given in
        // values.
        appContext.getContentResolver().update(CallLogContract.CONTENT_URI, values, " number = ? ", new String[]{"" + values.get("number")});
    }

    public final void openTransaction() {
        // Opens a fresh helper and writable handle on each call, so each openTransaction must be
        // paired with closeDatabase.
        database = new DatabaseSchema.DatabaseOpenHelper(appContext).getWritableDatabase();
        database.beginTransaction();
    }

    public final void commitTransaction() {
        // Must come before endTransaction, because without this mark SQLite rolls back the work
        // when the transaction ends.
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public final void closeDatabase() {
        if (database == null || !database.isOpen()) {
            return;
        }
        // A transaction still open here only happens after a failure, and ending it without the
        // success mark discards its writes.
        if (database.inTransaction()) {
            database.endTransaction();
        }
        database.close();
        // Reset to null so the early return above applies to a second call.
        database = null;
    }

    public static void saveStatisticsGroup(StatisticsGroup statisticsGroup, long timestamp) {
        String[] projection = new String[]{"statistics_id"};
        String selection = "statistics_id = ?";
        String[] selectionArgs = new String[]{"statistics_id"};
        String sortOrder = null;
        Cursor cursor = appContext.getContentResolver().query(StatisticsGroup.STATISTICS_GROUP_URI, projection, selection, selectionArgs, sortOrder);

        ContentValues values = new ContentValues();
        values.put("statistics_id", statisticsGroup.agid);
        values.put("name", statisticsGroup.agName);
        values.put("sum", statisticsGroup.sum);
        values.put("normal", statisticsGroup.normal);
        values.put("late", statisticsGroup.late);
        values.put("early", statisticsGroup.early);
        values.put("noOn", statisticsGroup.noOn);
        values.put("onOff", statisticsGroup.noOff);
        values.put("rest", statisticsGroup.rest);
        values.put("work", statisticsGroup.work);
        values.put("worktime_flag", statisticsGroup.worktimeFlag);
        values.put("timestamp", timestamp);
        appContext.getContentResolver().insert(StatisticsGroup.STATISTICS_GROUP_URI, values);
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Returns true when no member row exists for this timestamp and statistics_id pair. A null
     * cursor also counts as new.
     */
    public static boolean isNewStatisticsMember(long timestamp, long statisticsId) {
        String[] projection = new String[]{"timestamp"};
        String selection = "timestamp = ? and statistics_id = ?";
        String[] selectionArgs = new String[]{String.valueOf(timestamp), String.valueOf(statisticsId)};
        String sortOrder = null;
        Cursor cursor = appContext.getContentResolver().query(StatisticsMember.STATISTICS_MEMBER_URI, projection, selection, selectionArgs, sortOrder);
        boolean isNew;
        if (cursor != null && cursor.getCount() > 0) {
            isNew = false;
            cursor.close();
        } else {
            isNew = true;
            if (cursor != null) {
                cursor.close();
            }
        }
        return isNew;
    }

    public static void saveStatisticsMembers(long statisticsId, long timestamp, List<StatisticsMember> statisticsMembers) {
        // One ContentValues object is reused for every insert. The fixed keys are set once and the
        // per-member keys are overwritten on each pass.
        ContentValues values = new ContentValues();
        values.put("statistics_id", statisticsId);
        values.put("timestamp", timestamp);
        for (StatisticsMember statisticsMember : statisticsMembers) {
            values.put("name", statisticsMember.name);
            values.put("on_state", statisticsMember.on_state);
            values.put("on_time", statisticsMember.on_time);
            values.put("off_state", statisticsMember.off_state);
            values.put("off_time", statisticsMember.off_time);
            appContext.getContentResolver().insert(StatisticsMember.STATISTICS_MEMBER_URI, values);
        }
    }

    /**
     * Returns true when no group row has this timestamp. The check looks only at the timestamp,
     * not at any group id.
     */
    public static boolean isNewStatisticsGroup(long timestamp) {
        String[] projection = new String[]{"statistics_id"};
        String selection = "timestamp = ?";
        String[] selectionArgs = new String[]{String.valueOf(timestamp)};
        String sortOrder = null;
        Cursor cursor = appContext.getContentResolver().query(StatisticsGroup.STATISTICS_GROUP_URI, projection, selection, selectionArgs, sortOrder);
        boolean isNew;
        if (cursor != null && cursor.getCount() > 0) {
            isNew = false;
            cursor.close();
        } else {
            isNew = true;
            if (cursor != null) {
                cursor.close();
            }
        }
        return isNew;
    }

    public static List<StatisticsGroup> getStatisticsGroups(long timestamp) {
        List<StatisticsGroup> statisticsGroups = new ArrayList<>();
        Cursor cursor = appContext.getContentResolver().query(StatisticsGroup.STATISTICS_GROUP_URI, null, "timestamp = ?", new String[]{String.valueOf(timestamp)}, null);
        // A null cursor would throw here, before the null check below is reached.
        while (cursor.moveToNext()) {
            StatisticsGroup statisticsGroup = new StatisticsGroup();
            statisticsGroup.agid = cursor.getLong(cursor.getColumnIndex("statistics_id"));
            statisticsGroup.agName = cursor.getString(cursor.getColumnIndex("name"));
            statisticsGroup.sum = cursor.getInt(cursor.getColumnIndex("sum"));
            statisticsGroup.normal = cursor.getString(cursor.getColumnIndex("normal"));
            statisticsGroup.late = cursor.getString(cursor.getColumnIndex("late"));
            statisticsGroup.early = cursor.getString(cursor.getColumnIndex("early"));
            statisticsGroup.noOn = cursor.getString(cursor.getColumnIndex("noOn"));
            statisticsGroup.noOff = cursor.getString(cursor.getColumnIndex("onOff"));
            statisticsGroup.rest = cursor.getString(cursor.getColumnIndex("rest"));
            statisticsGroup.work = cursor.getString(cursor.getColumnIndex("work"));
            statisticsGroup.worktimeFlag = cursor.getShort(cursor.getColumnIndex("worktime_flag"));
            statisticsGroup.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
            // Loads members with the same timestamp for each group, so there is one extra query
            // per group row.
            statisticsGroup.statistics_member = getStatisticsMembers(statisticsGroup.agid, timestamp);
            statisticsGroups.add(statisticsGroup);
        }
        if (cursor != null) {
            cursor.close();
        }
        return statisticsGroups;
    }

    /**
     * Returns members in the provider's default order, because no sort order is given.
     */
    public static List<StatisticsMember> getStatisticsMembers(long id, long timestamp) {
        List<StatisticsMember> statisticsMembers = new ArrayList<>();
        Cursor cursor = appContext.getContentResolver().query(StatisticsMember.STATISTICS_MEMBER_URI, null, "statistics_id = ? and timestamp = ?", new String[]{String.valueOf(id), String.valueOf(timestamp)}, null);
        while (cursor.moveToNext()) {
            StatisticsMember statisticsMember = new StatisticsMember();
            statisticsMember.name = cursor.getString(cursor.getColumnIndex("name"));
            statisticsMember.on_state = cursor.getString(cursor.getColumnIndex("on_state"));
            statisticsMember.on_time = cursor.getString(cursor.getColumnIndex("on_time"));
            statisticsMember.off_state = cursor.getString(cursor.getColumnIndex("off_state"));
            statisticsMember.off_time = cursor.getString(cursor.getColumnIndex("off_time"));
            statisticsMembers.add(statisticsMember);
        }
        if (cursor != null) {
            cursor.close();
        }
        return statisticsMembers;
    }

}
