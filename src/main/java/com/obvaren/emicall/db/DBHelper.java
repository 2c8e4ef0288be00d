/*
 * Data-access helper for the app's chat messages, web meetings, file pieces, contacts, groups,
 * customers, call logs, Excel tables and attendance statistics. Most static methods go through the
 * content provider with the context stored by setAppContext, which must be set before any of them
 * runs. Full contact downloads and the sync run on the singleton's instance methods. They fetch
 * everything from WebService first, then openTransaction opens a writable database in the shared
 * database field, the insert helpers write through it, commitTransaction commits and closeDatabase
 * ends and closes it. Three ReentrantLocks keep downloads, in-memory loads and file-info updates
 * from overlapping; each uses tryLock, so a busy caller gives up rather than block indefinitely.
 */
package com.obvaren.emicall.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import com.obvaren.emicall.api.ProviderUris;
import com.obvaren.emicall.api.SipMessages;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.models.WebMeeting;
import com.obvaren.emicall.models.WebMeetingNamtsoAccount;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.MessageConstants;
import com.obvaren.emicall.utils.PreferenceStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import android.content.ContentResolver;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.api.AddressUtil;
import com.obvaren.emicall.api.ChatMessage;
import com.obvaren.emicall.api.SipProfile;
import com.obvaren.emicall.cache.contact.ContactCache;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.FileInfo;
import com.obvaren.emicall.models.FileTransferHelper;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.service.NotificationHelper;
import com.obvaren.emicall.utils.CommonUtils;
import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.utils.GroupXmlUtils;
import java.io.File;
import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.api.ApiUris;
import com.obvaren.emicall.models.CRMItem;
import com.obvaren.emicall.models.ContactGroup;
import com.obvaren.emicall.models.WebContactInfo;
import com.obvaren.emicall.models.WebGroup;
import com.obvaren.emicall.utils.Md5Util;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import org.apache.http.NameValuePair;
import android.content.Intent;
import com.obvaren.emicall.api.CallLogContract;
import com.obvaren.emicall.models.VideoMeetingData;
import com.obvaren.emicall.models.WebCustomerInfo;
import com.obvaren.emicall.models.WebGroupInfo;
import com.obvaren.emicall.ui.ClearLogActivity;
import com.obvaren.emicall.utils.StringUtils2;
import com.obvaren.emicall.utils.UserSession;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import org.apache.http.message.BasicNameValuePair;
import com.obvaren.emicall.cache.CacheRegistry;
import com.obvaren.emicall.cache.ImageLoader;
import com.obvaren.emicall.service.EmiCallAgent;
import com.obvaren.emicall.utils.AppLog;
import com.obvaren.emicall.utils.JsonOperations;
import android.support.v4.content.LocalBroadcastManager;
import com.obvaren.emicall.account.FileDownloadTask;
import com.obvaren.emicall.service.SyncServiceHelper;
import com.obvaren.emicall.utils.ServerUtils;
import org.json.JSONObject;
import android.content.ContentUris;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.obvaren.emicall.models.CRMEvent;
import android.content.pm.PackageInfo;
import com.obvaren.emicall.account.HttpUploader;
import com.obvaren.emicall.filemanager.FileEntry;
import com.obvaren.emicall.filemanager.FileMimeHelper;
import com.obvaren.emicall.filemanager.PhotoBrowser;
import com.obvaren.emicall.models.ExcelData;
import com.obvaren.emicall.models.TeleCustomerItem;
import com.obvaren.emicall.utils.CalendarEventHelper;
import com.obvaren.emicall.utils.CalendarPrefs;
import com.obvaren.emicall.utils.MimeTypes;
import java.util.Date;
import com.obvaren.emicall.models.PttCallLogItem;
import com.obvaren.emicall.models.StatisticsGroup;
import com.obvaren.emicall.models.StatisticsMember;

public final class DBHelper {
	/**
	 * Writable database opened by openTransaction and set back to null by closeDatabase. Instance
	 * methods such as insertWebContacts, insertWebGroup, insertContactGroups and
	 * saveContactGroups(ContactItem) write through it, so they only work between those two calls.
	 * updateContact also checks whether it is inside a transaction, so rows written there see the
	 * uncommitted inserts.
	 */
	SQLiteDatabase database;
	/**
	 * Created on first use by getInstance. Many static methods call getInstance() only for that
	 * side effect and discard the result.
	 */
	private static DBHelper instance = null;
	/**
	 * Application context behind every static query; setAppContext has to run first, because the
	 * static methods call appContext.getContentResolver() directly.
	 */
	public static Context appContext;
	/**
	 * Serialises the full contact downloads and the sync, so only one of them touches the web
	 * contact tables at a time. It is always taken with tryLock, at most with a 10-second wait, so
	 * a caller that finds it held returns or broadcasts a lock notice instead of queueing.
	 */
	private ReentrantLock lock = new ReentrantLock();
	/**
	 * Held only by updateFileInfo; a concurrent update finds it taken and returns -1 instead of
	 * waiting.
	 */
	private ReentrantLock dbLock = new ReentrantLock();
	/**
	 * Held by loadWebContacts so two loads cannot fill WebContactInfo at the same time; the second
	 * one returns at once without loading anything.
	 */
	private ReentrantLock loadLock = new ReentrantLock();
	public MediaPlayer mediaPlayer = new MediaPlayer();
	private static boolean isEnabled = true;

	public static String actionDataDownloadFinish = "ACTION_DATA_DOWNLOAD_FINISH";

	private static String stateNameSelection = "state = 2 and name=?";

	/**
	 * Private, so every instance use goes through getInstance and shares one database field and
	 * one set of locks.
	 */
	private DBHelper() {
	}

	/**
	 * Returns the single shared instance, creating it on the first call; every instance-method
	 * caller therefore shares the database field and the three locks.
	 */
	public static DBHelper getInstance() {
		if (instance == null) {
			instance = new DBHelper();
		}

		return instance;
	}

	/**
	 * Recreates the player when a caller has released it and set the field to null, so callers
	 * always receive a non-null player.
	 */
	public final MediaPlayer getMediaPlayer() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		return mediaPlayer;
	}

	/**
	 * Inserts a meeting row with all its fields keyed by mid and returns the row URI the provider
	 * reports. No check for an existing mid happens here, so callers such as initMessages2 first
	 * look the mid up with getWebMeetingByMid.
	 */
	public static Uri insertWebMeeting(WebMeeting meeting) {
		ContentValues values = new ContentValues();
		values.put("mid", meeting.getMid());
		values.put("mname", meeting.getMname());
		values.put("uid", meeting.getUid());
		values.put("mtime", meeting.getMtime());
		values.put("Description", meeting.getDescription());
		values.put("mrid", meeting.getMRID());
		values.put("xrid", meeting.getXRID());
		values.put("quantity", meeting.getQuantity());
		values.put("notify", meeting.getNotify());

		Logger.info("DBHelper", "insertData()...," + " mid:" + meeting.getMid());
		return appContext.getContentResolver().insert(ProviderUris.WEB_MEETING_URI,
				values);
	}

	/**
	 * Updates the row whose mid matches. Every field other than uid overwrites the stored value, a
	 * null one included. Returns true when at least one row changed and false when no row has that
	 * mid.
	 */
	public static boolean updateWebMeeting(WebMeeting meeting) {
		ContentValues values = new ContentValues();
		values.put("mname", meeting.getMname());

		// An empty uid is not saved
		if (meeting.getUid() != null && !"".equals(meeting.getUid()))
			values.put("uid", meeting.getUid());

		values.put("mtime", meeting.getMtime());
		values.put("Description", meeting.getDescription());
		values.put("mrid", meeting.getMRID());
		values.put("xrid", meeting.getXRID());
		values.put("quantity", meeting.getQuantity());
		values.put("notify", meeting.getNotify());

		Logger.info("DBHelper", "updateWebMeetingByMid()...," + " mid:" + meeting.getMid());

		int cnt = appContext.getContentResolver().update(
				ProviderUris.WEB_MEETING_URI, values, "mid = ? ",
				new String[] { meeting.getMid() });

		return cnt <= 0 ? false : true;
	}

	public static void setAppContext(Context context) {
		appContext = context;
	}

	/**
	 * Reads the first meeting row with this mid into a WebMeeting, copying every column as a
	 * string. Returns null when no row matches, the cursor is null or the query throws.
	 * buildDisplayName and buildContactTitle use a non-null result to decide that an id names a
	 * meeting.
	 */
	public static WebMeeting getWebMeetingByMid(String mid) {

		WebMeeting model = null;

		Cursor c = null;
		try {
			c = appContext.getContentResolver().query(
					ProviderUris.WEB_MEETING_URI, null,
					"mid = ?", new String[] { mid }, null);

			if (c != null && c.moveToFirst()) {
				model = new WebMeeting();

				model.setId(c.getString(c.getColumnIndex("id")));
				model.setMid(c.getString(c.getColumnIndex("mid")));
				model.setMname(c.getString(c.getColumnIndex("mname")));
				model.setUid(c.getString(c.getColumnIndex("uid")));

				model.setMtime(c.getString(c.getColumnIndex("mtime")));
				model.setDescription(c.getString(c
						.getColumnIndex("Description")));
				model.setMRID(c.getString(c.getColumnIndex("mrid")));
				model.setXRID(c.getString(c.getColumnIndex("xrid")));

				model.setQuantity(c.getString(c.getColumnIndex("quantity")));
				model.setNotify(c.getString(c.getColumnIndex("notify")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}

		return model;
	}

	/**
	 * check file has thumbnail or not
	 */
	public static boolean hasThumbnail(Context context,String fileName) {
		// Looks only at the first message row whose contact equals the file name. The answer is
		// true when that row's mime type is "ov" or the name ends in "_thumbnail". With no row the
		// answer is false even for such a name, and a null mime type throws inside the try and
		// also yields false.
		Cursor cu= context.getContentResolver().query(SipMessages.CONTENT_URI, new String[] {"mime_type"},
				"contact  = ? ", new String[] {fileName},
				null);
		try {
			if(cu.getCount()>0){
				cu.moveToFirst();
				String mimeType=cu.getString(cu.getColumnIndex("mime_type"));
				if(mimeType.equals("ov") || fileName.endsWith("_thumbnail")){
					return true;
				}else{
					return false;
				}
			}else{
				return false;
			}
		} catch (Exception e) {
			return false;
		}finally{
			cu.close();
		}
	}
	
	
	/**
	 * Returns the file-storage account of a meeting. A default is built first from the saved file
	 * credentials and WebUrlManager's host and enterprise id, with a null mid; it is returned when
	 * no stored row matches or the query fails.
	 */
	public static WebMeetingNamtsoAccount getAccountByMid(String mid) {

		PreferenceStore store = new PreferenceStore(appContext);
		String fileUserName = store.getString(
				"fileusername",
				null);
		String fileUserPassword = store.getString(
				"filepassword",
				null);

		WebMeetingNamtsoAccount model = new WebMeetingNamtsoAccount();
		model.setMid(null);

		model.setIp(WebUrlManager.getInstance().getServerHost());
		model.setUsername(fileUserName);
		model.setPassword(fileUserPassword);
		model.setPort(WebUrlManager.getInstance().getEnterpriseId());

		Cursor c = null;

		try {
			c = appContext.getContentResolver().query(
					ProviderUris.NAMTSO_ACCOUNT_URI, null,
					"mid = ?", new String[] { mid }, null);

			if (c != null && c.moveToFirst()) {
				// A fresh object replaces the default wholesale, so nothing from the preferences
				// leaks into a stored account; only the port still comes from WebUrlManager.
				model = new WebMeetingNamtsoAccount();

				model.setId(c.getString(c.getColumnIndex("id")));
				model.setMid(c.getString(c.getColumnIndex("mid")));
				model.setUsername(c.getString(c.getColumnIndex("username")));
				model.setPassword(c.getString(c.getColumnIndex("password")));
				model.setIp(c.getString(c.getColumnIndex("ip")));
				model.setPort(WebUrlManager.getInstance().getServerPort());

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}

		return model;
	}

	/**
	 * Reads the whole meeting table and keeps rows whose quantity is exactly "0" or "10"; rows
	 * with a null quantity are skipped. Each match is copied in full, including mrid, xrid and
	 * notify. An empty list comes back when nothing matches or the query fails.
	 */
	public static List<WebMeeting> getPendingWebMeetings() {
		List<WebMeeting> listData = new ArrayList<WebMeeting>();

		Cursor c = null;
		try {
			c = appContext.getContentResolver().query(
					ProviderUris.WEB_MEETING_URI, null, null,
					null, null);

			if (c != null && c.moveToFirst()) {
				do {
					if (c.getString(c.getColumnIndex("quantity")) != null
							&& (c.getString(c.getColumnIndex("quantity"))
									.equals("0") || c.getString(
									c.getColumnIndex("quantity"))
									.equals("10"))) {
						WebMeeting model = new WebMeeting();

						model.setId(c.getString(c
								.getColumnIndex("id")));
						model.setMid(c.getString(c.getColumnIndex("mid")));
						model.setMname(c.getString(c.getColumnIndex("mname")));
						model.setUid(c.getString(c.getColumnIndex("uid")));

						model.setMtime(c.getString(c.getColumnIndex("mtime")));
						model.setDescription(c.getString(c
								.getColumnIndex("Description")));
						model.setMRID(c.getString(c.getColumnIndex("mrid")));
						model.setXRID(c.getString(c.getColumnIndex("xrid")));

						model.setQuantity(c.getString(c
								.getColumnIndex("quantity")));
						model.setNotify(c.getString(c
								.getColumnIndex("notify")));

						listData.add(model);
					}
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();

		}

		return listData;
	}

	// Mids of meetings with the given Description and quantity 10, or the current user as Description and quantity 0
	public static ArrayList<String> getMidsByDescription(String meetingId) {

		Cursor c = null;
		ArrayList<String> resultData = new ArrayList<String>();
		String userName = WebUrlManager.getInstance().getUserName();

		try {
			// The four arguments fill the placeholders in order: meetingId and "10" for the first
			// pair, the current user name and "0" for the second. Each matching row adds its mid
			// in cursor order; the list is empty when nothing matches or the query throws.
			c = appContext.getContentResolver().query(ProviderUris.WEB_MEETING_URI, null,
					" (Description = ? and quantity = ? ) or (Description = ? and quantity = ?)", 
					new String[] { meetingId, "10", userName, "0" } , null);

			if (c != null && c.moveToFirst()) {
				do {
					String mid = c.getString(c.getColumnIndex("mid"));
					resultData.add(mid);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}

		return resultData;
	}

	/**
	 * Finds the first meeting whose uid column and Description both equal the arguments exactly.
	 * Only id, mid, mname, uid, mtime and Description are copied; mrid, xrid, quantity and notify
	 * stay at WebMeeting's defaults. Returns null when nothing matches or the query throws.
	 */
	public static WebMeeting getWebMeetingByUidAndDescription(String uid,
			String description) {

		WebMeeting model = null;

		Cursor c = null;
		try {
			c = appContext.getContentResolver().query(
					ProviderUris.WEB_MEETING_URI, null,
					" uid = ? and Description = ?", new String[] { uid,
							description }, null);

			if (c != null && c.moveToFirst()) {
				model = new WebMeeting();

				model.setId(c.getString(c.getColumnIndex("id")));
				model.setMid(c.getString(c.getColumnIndex("mid")));
				model.setMname(c.getString(c.getColumnIndex("mname")));
				model.setUid(c.getString(c.getColumnIndex("uid")));

				model.setMtime(c.getString(c.getColumnIndex("mtime")));
				model.setDescription(c.getString(c
						.getColumnIndex("Description")));

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();

		}

		return model;
	}

	/**
	 * Deletes every meeting row with this mid and reports whether at least one went; the meeting's
	 * file-storage account row is left for deleteAccountByMid.
	 */
	public static boolean deleteWebMeeting(String mid) {
		int cnt = appContext.getContentResolver().delete(ProviderUris.WEB_MEETING_URI,
				"mid = ?", new String[] { mid });

		return cnt > 0 ? true : false;
	}

	/**
	 * Removes the file-storage account row of a meeting, the row initAccountData creates; true
	 * when a row was deleted.
	 */
	public static boolean deleteAccountByMid(String mid) {
		int cnt = appContext.getContentResolver().delete(ProviderUris.NAMTSO_ACCOUNT_URI,
				"mid = ?", new String[] { mid });
		return cnt > 0 ? true : false;
	}

	/**
	 * Sets type -1 on messages exchanged with the given user that have one of the listed message values.
	 */
	public static int resetMessageType(String senderString) {
		// Builds the full address form stored in message rows, "sip:" + user + "@" + server host;
		// user 1002 on host h gives sip:1002@h. Sender and receiver are both matched, so both
		// directions of the conversation are reset.
		String sender = "sip:" + senderString + "@" + WebUrlManager.getInstance().getServerHost();

		ContentValues values = new ContentValues();
		values.put("type", -1);

		// Eight arguments for eight placeholders: the address twice, then message values 0, 1, 4,
		// 10, 11 and 14. Returns the number of rows updated. Type -1 is one of the two types
		// getUnreadCount leaves out.
		return appContext.getContentResolver().update(SipMessages.CONTENT_URI,
				values, "(sender = ? or receiver = ? ) and "
						+ "(message_value = ? or message_value = ? or message_value = ? or message_value = ? " +
						"or message_value = ? or message_value = ? ) ",
						new String[] { sender, sender, "0", "1", "4","10","11","14" });
	}

	/**
	 * Deletes the session files exchanged with the given user.
	 */
	public static int deleteFileInfoByContact(String contact) {
		String sender = "sip:" + contact + "@" + WebUrlManager.getInstance().getServerHost();
		Cursor c = null;
		// Stays -1 when no row qualifies or the query fails; otherwise it holds the count of the
		// last deleteByContact call only, not a running total over all deleted files.
		int deleteStatus = -1;
		try {
			c = appContext.getContentResolver()
					.query(SipMessages.CONTENT_URI,
							null,
							"(sender = ? or receiver = ? ) and mime_type = ? ",
							new String[] { sender, sender,MessageConstants.commonFileType }, null);

			if (c != null && c.moveToFirst()) {
				do {
					String name = c.getString(c.getColumnIndex("contact"));
					// Only session-prefixed contact names are removed. Their file-piece rows go
					// first by name, then every message row with that contact, so both the
					// transfer bookkeeping and the chat entry of each file disappear together.
					if(name.startsWith(MessageConstants.SESSION_PREFIX)){
						deleteFileByName(name);
						deleteStatus = deleteByContact(name);
						Logger.info("DBHelper", "deleteFileInfoByMid()... ,name : "+name+", isOk:"+deleteStatus);
					}
				} while (c.moveToNext());
			}else{
				Logger.info("DBHelper", "deleteFileInfoByMid()... ,c : null...");
			}
			
		} catch (Exception e) {
			Logger.info("DBHelper", "deleteFileInfoByMid()... ,Exception...");
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return deleteStatus;
	}

	/**
	 * True when at least one message exchanged with the user, in either direction, has the given
	 * type; the type arrives as a string and is bound as one. Any exception yields false.
	 */
	public static boolean hasMessageOfType(String sender_str, String type) {
		Cursor cursor = null;

		String sender = "sip:" + sender_str + "@" + WebUrlManager.getInstance().getServerHost();
		boolean result = false;
		try {
			cursor = appContext
					.getContentResolver()
					.query(SipMessages.CONTENT_URI,
							null,
							"(sender = ? or receiver = ? ) and type = ? ",
							new String[] { sender, sender, type }, null);

			if (cursor != null) {
				result = cursor.getCount() > 0;
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return result;
	}

	/**
	 * True when any message row carries this resource id; a failing query counts as no match.
	 */
	public static boolean hasResource(String resourceid) {
		Cursor cursor = null;

		boolean result = false;
		try {
			cursor = appContext
					.getContentResolver()
					.query(SipMessages.CONTENT_URI,
							null,
							"resource_id = ?  ",
							new String[] { resourceid }, null);

			if (cursor != null) {
				result = cursor.getCount() > 0;
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return result;
	}

	/**
	 * Rewrites the sender of every message whose sender or receiver contains value followed by
	 * "@", to the full address built from value. The LIKE pattern starts with a wildcard, so value
	 * 12 also matches sip:112@host. The count query only decides between updating and returning 0;
	 * the update count is returned, and any exception gives 0.
	 */
	public static int updateSenderAddress(String value) {

		Cursor cursor = null;
		ContentValues values = null;
		String sender = "sip:" + value + "@" + WebUrlManager.getInstance().getServerHost();
		try {
			cursor = appContext.getContentResolver()
					.query(SipMessages.CONTENT_URI,
							null,
							"(sender like ? or receiver like ? )  ",
							new String[] { "%" + value + "@",
									"%" + value + "@" }, null);

			if (cursor.getCount() > 0) {
				values = new ContentValues();
				values.put("sender", sender);

				int cnt = appContext.getContentResolver().update(SipMessages.CONTENT_URI,
						values,
						"(sender like ? or receiver like ? )  ",
						new String[] { "%" + value + "@", "%" + value + "@" });
				return cnt;
			} else {
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return 0;
	}

	/**
	 * Returns the open cursor of message rows with this contact and mime type, or null when the
	 * query throws; the caller owns the cursor and must close it.
	 */
	public static Cursor queryShareFile(String contact, String mime_type) {
		Cursor cursor = null;
		try {
			cursor = appContext
					.getContentResolver()
					.query(SipMessages.CONTENT_URI,
							null,
							"contact = ?  and mime_type = ? ",
							new String[] { contact, mime_type }, null);
		} catch (Exception e) {
		}

		return cursor;
	}

	/**
	 * Same contract as queryShareFile, filtering on contact alone; the caller closes the cursor.
	 */
	public static Cursor queryByContact(String contact) {
		Cursor cursor = null;
		try {
			cursor = appContext
					.getContentResolver()
					.query(SipMessages.CONTENT_URI, null,
							"contact = ?  ",
							new String[] { contact }, null);
		} catch (Exception e) {
		}

		return cursor;
	}

	/**
	 * Queries the messages sent by the given user with the text mime type.
	 */
	private static Cursor querySentFiles(String senderString) {

		Cursor cursor = null;

		// Only rows sent from the built address with the text mime type count.
		// insertEmicloudMessage uses a non-empty result to skip inserting another message from the
		// same sender. Returns null when the query throws.
		String sender = "sip:" + senderString + "@" + WebUrlManager.getInstance().getServerHost();
		try {
			cursor = appContext
					.getContentResolver()
					.query(SipMessages.CONTENT_URI,
							null,
							"(sender = ? ) and mime_type = ? ",
							new String[] { sender,MessageConstants.TEXT_MIME_TYPE }, null);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return cursor;
	}




    /**
     * Sets the type of every message row with this contact; true when at least one row changed.
     */
    public static boolean updateMessageState(String contact, int type)
    {
        ContentValues values = new ContentValues();
        values.put("type", Integer.valueOf(type));
        return appContext.getContentResolver().update(ChatMessage.CONTENT_URI, values, "contact= ? ", new String[] { contact }) > 0;
    }



    /**
     * Marks one message row, by id, with type 6, the same type insertOutgoingMessage gives a newly
     * sent message.
     */
    public static boolean updateTypeById(String id)
    {
        ContentValues values = new ContentValues();
        values.put("type", Integer.valueOf(6));
        return appContext.getContentResolver().update(ChatMessage.CONTENT_URI, values, "id= ? ", new String[] { id }) > 0;
    }



    /**
     * Stores the transfer progress string on every row with this contact; updateVoiceDuration
     * writes "100" the same way once a voice message is complete.
     */
    public static boolean updateProgressByContact(String contact, String progress)
    {
        ContentValues values = new ContentValues();
        values.put("progress", progress);
        return appContext.getContentResolver().update(ChatMessage.CONTENT_URI, values, "contact= ? ", new String[] { contact }) > 0;
    }



    /**
     * Marks all rows of this contact read. ContentValues stores the boolean as 1, the value
     * markSenderMessagesRead compares with.
     */
    public static boolean updateMessageToRead(String contact)
    {
        ContentValues values = new ContentValues();
        values.put("read", Boolean.valueOf(true));
        return appContext.getContentResolver().update(ChatMessage.CONTENT_URI, values, "contact= ? ", new String[] { contact }) > 0;
    }

    /**
     * Registers a file for transfer in total pieces: one FileInfo row per piece, all sharing name,
     * display name, path, size, type, credentials and sender. Every piece starts in state 4. With
     * total 0 nothing is inserted.
     */
    public static void insertFilePieces(File file, String name, long size, String username, String password, int total, String type, String basePath, String from)
    {
        for( int i = 0; i < total; i++ )
        {
            FileInfo fileinfo = new FileInfo();
            fileinfo.setName(name);
            fileinfo.setDisplay_name(file.getName());
            fileinfo.setPath(file.getAbsolutePath());
            fileinfo.setSize((new StringBuilder()).append(size).toString());
            // piece holds the total count, which isDownloadSuccessful later compares with the
            // number of finished rows.
            fileinfo.setPiece((new StringBuilder()).append(total).toString());
            // Two-digit padding: for total 12 the orders run "00" to "11", so text order equals
            // numeric order and getFilesByName's piece_order sort returns the pieces in sequence.
            // That holds while total stays at or below 100.
            fileinfo.setPiece_order(String.format("%02d", new Object[] { Integer.valueOf(i) }));
            fileinfo.setUsername(username);
            fileinfo.setPassword(password);
            fileinfo.setType(type);
            fileinfo.setSender(from);
            // Example: basePath /up/, name f1 and i 2 give the link /up/f1_2. updateFileInfo finds
            // a single piece by name plus this link.
            fileinfo.setLink((new StringBuilder()).append(basePath).append(name).append("_").append(i).toString());
            fileinfo.setState(4);
            getInstance();
            insertFileInfo(fileinfo);
        }

    }

    /**
     * Deletes every file-piece row with this name and returns the count.
     */
    public static int deleteFileByName(String name)
    {
        return appContext.getContentResolver().delete(FileInfo.FILE_URI, "name = ? ", new String[] { name });
    }

    /**
     * Deletes every chat message with this contact and returns the count; deleteFileInfoByContact
     * and deleteMessageByMid both go through here.
     */
    public static int deleteByContact(String contact)
    {
        return appContext.getContentResolver().delete(ChatMessage.CONTENT_URI, "contact = ? ", new String[] { contact });
    }

    /**
     * Renames the contact of matching rows by prefixing GroupXmlUtils.CONTACT_PREFIX, so later
     * lookups by the bare contact no longer find them; returns the count.
     */
    public static int updateContactWithPrefix(String contact)
    {
        ContentValues values = new ContentValues();
        values.put("contact", (new StringBuilder()).append(GroupXmlUtils.CONTACT_PREFIX).append(contact).toString());//添加key=v to 值中.
        return appContext.getContentResolver().update(ChatMessage.CONTENT_URI, values, "contact = ? ", new String[] { contact });//添加查询条件
    }

    /**
     * Deletes message rows that have both this contact and this mime type; returns the count.
     */
    public static int removeShareFile(String contact, String mimeType)
    {
        return appContext.getContentResolver().delete(ChatMessage.CONTENT_URI, "contact = ? and mime_type = ? ", new String[] { contact, mimeType });
    }

    /**
     * 将该发送者的未读消息标记为已读
     * @param from
     */
    public static void markSenderMessagesRead(String from)
    {
        // A null or empty sender is ignored, so no update runs with an empty binding.
        if(TextUtils.isEmpty(from))
            return;
        ContentValues values = new ContentValues();
        values.put("read", Boolean.valueOf(true));
        // Twelve mime-type placeholders match the twelve types after from; adding a type means
        // adding both a placeholder and an argument. Rows with read already 1 are left out, so
        // only unread rows are touched.
        appContext.getContentResolver().update(
                ChatMessage.CONTENT_URI,
                values,
                "sender = ? "
                +"and (mime_type = ?  "
                + "or mime_type = ?  "
                + "or mime_type = ?  "
                + "or mime_type = ?  "
                + "or mime_type = ?  "
                + "or mime_type = ?  "
                + "or mime_type = ?  "
                + "or mime_type = ?  "
                + "or mime_type = ?  "
                + "or mime_type = ?  "
                + "or mime_type = ?  "
                + "or mime_type = ? ) "
                + "and read != 1 ",
                new String[]{from, GroupXmlUtils.TEXT_MIME_TYPE, GroupXmlUtils.COMMON_FILE_TYPE_ALT, GroupXmlUtils.NOTIFY_PLAIN_TYPE, GroupXmlUtils.webviewPlainType, GroupXmlUtils.GPS_MIME_TYPE, GroupXmlUtils.DOCUMENT_MIME_TYPE
                        ,GroupXmlUtils.OV_TYPE,GroupXmlUtils.CHECKIN_JSON_TYPE,GroupXmlUtils.VIDEOCHAT_JSON_TYPE,GroupXmlUtils.EXCEL_TIPS_TYPE,GroupXmlUtils.EXCEL_JSON_TYPE, GroupXmlUtils.ATTENDANCE_JSON_TYPE});
        Logger.info("DBHelper", "updateMessageToRead(), from:" + from);
    }
    /**
     * Stores a message the user has just sent: sender SELF, type 6, read, state -1, timestamped
     * now. Its resource id continues the conversation's numbering, and the receiver's display name
     * goes into the pinyin column. Voice messages get their duration, and inside a web meeting the
     * row is marked as a group chat.
     */
    public static void insertOutgoingMessage(Context context, String extra, String mimeType, String body, String fullsender, String receiver, String contact, String fileName, String messageValue)
    {
        long timestamp = System.currentTimeMillis();
        Object lock = ChatMessage.LOCK;
        getInstance();
        String pinyin = buildDisplayName(receiver).toString();
        ChatMessage currentTextMessage = new ChatMessage("SELF", receiver, contact, body, mimeType, timestamp, 6, fullsender, extra, pinyin);
        getInstance();
        // Worked numbers: if the highest stored resource id for this receiver is "41",
        // lastResourceId becomes 41 and resourceId 42. getMaxResourceId2 returns "0" for an empty
        // conversation, so the first message gets 1. The empty-string check only skips a stored
        // empty value.
        String mridStr = getMaxResourceId2(context, CommonUtils.extractUserId(receiver));
        if(!mridStr.equals(""))
        {
            int id = Integer.parseInt(mridStr);
            currentTextMessage.setLastResourceId((new StringBuilder()).append(id).toString());
            currentTextMessage.setResourceId((new StringBuilder()).append(id + 1).toString());
        }
        // Voice messages (OV_TYPE) override the caller's message value with "3" and measure the
        // audio file named by body.
        if(mimeType.equals(GroupXmlUtils.OV_TYPE))
        {
            currentTextMessage.setDuration((new StringBuilder()).append(FileUtils.getAudioDuration(body)).toString());
            messageValue = "3";
        }
        currentTextMessage.setFileName(fileName);
        currentTextMessage.setMessageValue(messageValue);
        currentTextMessage.setState("-1");
        currentTextMessage.setRead(true);
        // While a web meeting is active the receiver is a meeting id, so the meeting's uid list is
        // stored as the group uid; an unknown meeting leaves it unset.
        boolean isWebMeeting = ((EmiCallApplication)context.getApplicationContext()).isInWebMeeting();
        if(isWebMeeting)
        {
            currentTextMessage.setGroupChat(true);
            WebMeeting currentMeeting = getWebMeetingByMid(CommonUtils.extractUserId(receiver));
            if(currentMeeting != null)
                currentTextMessage.setGroupUid(currentMeeting.getUid());
        }
        context.getContentResolver().insert(ChatMessage.CONTENT_URI, currentTextMessage.toContentValues());
    }

    /**
     * Overwrites the addressing and body of every row with this contact, keeping the sender SELF,
     * and refreshes the stored display name from buildDisplayName. Type, date and read state stay
     * as they were.
     */
    public static void updateMessageContent(Context context, String extra, String body, String fullsender, String receiver, String contact)
    {
        ContentValues values = new ContentValues();
        values.put("sender", "SELF");
        values.put("receiver", receiver);
        values.put("contact", contact);
        values.put("body", body);
        values.put("full_sender", fullsender);
        values.put("extra", extra);
        getInstance();
        values.put("pinyin", buildDisplayName(receiver).toString());
        context.getContentResolver().update(ChatMessage.CONTENT_URI, values, "contact = ? ", new String[] { contact });
    }



    /**
     * Matches messages by body, the audio file path, measures that file's duration and marks the
     * transfer complete with progress "100".
     */
    public static void updateVoiceDuration(String bean)
    {
        String duration = (new StringBuilder()).append(FileUtils.getAudioDuration(bean)).toString();
        Logger.info("DBHelper", (new StringBuilder()).append("updateVoiceMsgDuration()..., body:").append(bean).append(", duration:").append(duration).toString());
        ContentValues values = new ContentValues();
        values.put("duration", duration);
        values.put("progress", "100");
        appContext.getContentResolver().update(ChatMessage.CONTENT_URI, values, "body= ? ", new String[] { bean });
    }

    /**
     * Stores an incoming cloud message. For the built-in cloud sender nothing is inserted while a
     * text message from that sender already exists. Addresses equal to the current user become
     * SELF, others sip:user@host. The row is type 1 and unread.
     */
    public static void insertEmicloudMessage(Context context, String sender, String receiver, String body, String mimeType, long timestamp)
    {
        Logger.info("DBHelper", "insertEmicloudIntoMessage1");
        if(sender.equals(ChatMessage.EMICLOUD_SENDER))
        {
            Logger.info("DBHelper", "insertEmicloudIntoMessage");
            getInstance();
            Cursor cursor = querySentFiles(sender);
            if(cursor != null && cursor.getCount() > 0)
                return;
        }
        String from;
        if(sender.equals(WebUrlManager.getInstance().getUserName()))
            from = "SELF";
        else
            from = (new StringBuilder()).append("sip:").append(sender).append("@").append(WebUrlManager.getInstance().getServerHost()).toString();
        Logger.info("DBHelper", (new StringBuilder()).append("sender1:").append(from).toString());
        String to;
        if(receiver.equals(WebUrlManager.getInstance().getUserName()))
            to = "SELF";
        else
            to = (new StringBuilder()).append("sip:").append(receiver).append("@").append(WebUrlManager.getInstance().getServerHost()).toString();
        Logger.info("DBHelper", (new StringBuilder()).append("receiver1:").append(to).toString());
        String myuri = (new StringBuilder()).append("sip:").append(sender).append("@").append(WebUrlManager.getInstance().getServerHost()).toString();
        // The remote URI adds the server port in angle brackets: sender 1002, host h and port 5060
        // give <sip:1002@h:5060>.
        String remoteuri = (new StringBuilder()).append("<sip:").append(sender).append("@").append(WebUrlManager.getInstance().getServerHost()).append(":").append(WebUrlManager.getInstance().getServerPort()).append(">").toString();

        ChatMessage currentTextMessage = new ChatMessage(from, to, myuri, body, mimeType, timestamp, 1, remoteuri, "", "");
        currentTextMessage.setRead(false);
        context.getContentResolver().insert(ChatMessage.CONTENT_URI, currentTextMessage.toContentValues());
    }

    /**
     * 根据会议或联系人构建显示名
     * @param user
     * @return
     */
    public static SpannableStringBuilder buildDisplayName(String user)
    {
        // Returns the name to show for an address. A meeting id yields the names of the other
        // participants, each taken from the contact cache or, when unknown, the raw uid; if
        // joining gives null the meeting name is used. Any other address yields the cached or
        // local contact's display name, then its number, then the bare user part.
        SpannableStringBuilder sb = new SpannableStringBuilder();
        getInstance();
        if( getWebMeetingByMid( CommonUtils.extractUserId( user ) ) != null )
        {
            String userId = CommonUtils.extractUserId( user );
            getInstance();
            WebMeeting webMeeting = getWebMeetingByMid( userId );
            if(webMeeting != null)
            {
                String mname = webMeeting.getMname();
                // A null uid list ends the method with an empty result.
                ArrayList<String> uids = CommonUtils.parseCommaList(webMeeting.getUid());
                if(uids == null)
                    return sb;
                ArrayList<String> titles = new ArrayList<>();
                for(String uidItem:uids)
                {
                    // The logged-in user is skipped, so titles holds the names of the other
                    // participants.
                    if(!uidItem.equals(WebUrlManager.getInstance().getUserName()))
                    {
                        // Example: uids 1001,1002,1003 with current user 1001 and only 1002 cached
                        // as Li give titles [Li, 1003], which joinWithComma then combines.
                        ContactItem item = ContactCache.getInstance().getContactByNumber(uidItem);
                        if(item == null)
                        {
                            titles.add(uidItem);
                            continue;
                        }
                        titles.add(item.displayname);
                    }
                }
                userId = CommonUtils.joinWithComma(titles);
                if(userId == null)
                    userId = mname;
            }
            sb.append( userId );
        } else
        {
            String phone = AddressUtil.extractUserName((CharSequence) user);
            ContactItem item = ContactCache.getInstance().getContactByNumber(phone);
            // The local phone contacts are consulted only when the cache has no match and a user
            // part was extracted.
            if(item == null && phone != null)
                item = LocalContactDBHelper.getInstance().getContactByPhone(phone);
            if(item != null)
            {
                if(item.displayname != null && !"".equals(item.displayname))
                    sb.append((new StringBuilder()).append("").append(item.displayname).toString());
                else
                    sb.append((new StringBuilder()).append("").append(item.number).toString());
            } else
            {
                sb.append((new StringBuilder()).append("").append(phone).toString());
            }
        }
        return sb;
    }

    /**
     * 构建聊天标题的名字
     * @param context
     * @param contactId ChatMessage.Contact
     * @param isRemoteContact
     * @return
     */
    public static SpannableStringBuilder buildContactTitle(Context context, String contactId, boolean isRemoteContact)
    {
        // Builds a chat title. Ids whose user part starts with g_, w_, c_ or n_ name a meeting:
        // its mname when stored, else the generic group title only when isRemoteContact is false,
        // else nothing. Other ids resolve through the local contact store to a display name or
        // number. Failing that, the raw user part is used, or the group title when it contains g_.
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if ( CommonUtils.extractUserId(contactId).startsWith("g_")||
                CommonUtils.extractUserId(contactId).startsWith("w_") ||
                CommonUtils.extractUserId(contactId).startsWith("c_") ||
                CommonUtils.extractUserId(contactId).startsWith("n_") ) {
            String strContactId = CommonUtils.extractUserId(contactId);
            String mName = null;
            getInstance();
            WebMeeting webMeeting = getWebMeetingByMid(strContactId);
            if (webMeeting != null) {
                mName = webMeeting.getMname();
            }
            if (mName != null) {
                sb.append(mName);
            } else if (!isRemoteContact) {
                sb.append(context.getString( R.string.group_title ));
            }
        } else {
            String phoneNumber = AddressUtil.extractUserName((CharSequence) contactId);
            ContactItem contact =
                    LocalContactDBHelper.getInstance().getContactByPhone(phoneNumber);
            if (contact != null) {
                if (TextUtils.isEmpty(contact.displayname)) {
                    sb.append(contact.number);
                } else {
                    sb.append(contact.displayname);

                    // The span starts and ends at the end of the name, and
                    // SPAN_EXCLUSIVE_INCLUSIVE lets it grow with text appended later, so only what
                    // a caller adds after the name is drawn at 18 pixels.
                    int styleStart = contact.displayname.length();
                    int styleEnd = sb.length();
                    Object styleSpan = new AbsoluteSizeSpan(18);
                    sb.setSpan(styleSpan, styleStart, styleEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            } else {
                // 通过 g_ 判断是否是群组的 ID
                if ( phoneNumber != null  ) {
                    if ( phoneNumber.contains( "g_" ) ) {
                        sb.append(context.getString( R.string.group_title ));
                    } else {
                        sb.append(phoneNumber);
                    }
                } else {
                    sb.append(phoneNumber);
                }
            }
        }
        return sb;
    }
    /**
     * Deletes every SIP account row and every account status row; the result is always false and
     * carries no outcome.
     */
    public static boolean clearSipProfiles() {
        appContext.getContentResolver().delete(SipProfile.ACCOUNT_URI, null, null);
        appContext.getContentResolver().delete(SipProfile.ACCOUNT_STATUS_URI, null, null);
        return false;
    }

    /**
     * Passes true to deleteContactItem; see the note there for what the call stores.
     */
    public static boolean deleteContact(ContactItem item)
    {
        return deleteContactItem(item, true);
    }

    private static boolean deleteContactItem(ContactItem contact, boolean bDeleteFromServer)
    {
        // Despite the name, this saves the contact's row through updateContactFull: callers store
        // a contact the server has accepted. The flag includes the image file name in the row.
        return ContactDao.updateContactFull(appContext, contact, bDeleteFromServer) > 0;
    }

    /**
     * Writes only the image file name to the row identified by the contact's esn head and uid,
     * leaving every other column as stored.
     */
    private static void updateContactImage(ContactItem contactItem)
    {
        ContentValues values = new ContentValues();
        values.put("imagefilename", contactItem.imageFileName);
        ContactDao.updateContactByUid(appContext, contactItem.n_esnhead, contactItem.n_uid, values);
    }





    /**
     * Stores a file message unless its sender is in FileTransferHelper's mid list, in which case
     * nothing is stored and false returns. When selfsip is the current user, the row goes from
     * SELF to the sender and is read; otherwise from the sender to the current user and unread.
     * Only a new unread incoming row raises a notification. The read flag is returned.
     */
    public static boolean insertDownloadFileMessage(Context context, String sender, String mimeType, String body, String fullSender, String contact, String selfsip, String date, String resource_id, String lastResourceId, String fileName, String messageValue, boolean isGroupChat)
    {
        long timestamp = System.currentTimeMillis();
        if(date != null && !date.equals(""))
        {
            // A non-empty date must be a decimal millisecond value; Long.parseLong throws
            // otherwise, and the exception reaches the caller.
            timestamp = Long.parseLong(date);
            Logger.info("DBHelper", (new StringBuilder()).append("insertDownloadFileIntoMessage()...,, timestamp:").append(timestamp).append(", sender：").append(sender).toString());
        }
        boolean isRead;
        if(FileTransferHelper.getInstance().getMidList().contains(sender))
        {
            System.out.println("return");
            isRead = false;
        } else
        {
            System.out.println(fullSender);
            ChatMessage currentTextMessage;
            if(selfsip.equals(WebUrlManager.getInstance().getUserName()))
            {
                String from = "SELF";
                String to = (new StringBuilder()).append("sip:").append(sender).append("@").append(WebUrlManager.getInstance().getServerHost()).toString();
                String myuri = (new StringBuilder()).append("sip:").append(selfsip).append("@").append(WebUrlManager.getInstance().getServerHost()).toString();
                currentTextMessage = new ChatMessage(from, to, contact, body, mimeType, timestamp, 1, fullSender, myuri, FileUtils.getDisplayName(CommonUtils.extractUserId(to.toString()), selfsip));
                currentTextMessage.setRead(true);
                isRead = currentTextMessage.isRead();
            } else
            {
                String from = (new StringBuilder()).append("sip:").append(sender).append("@").append(WebUrlManager.getInstance().getServerHost()).toString();
                String to = (new StringBuilder()).append("sip:").append(WebUrlManager.getInstance().getUserName()).append("@").append(WebUrlManager.getInstance().getServerHost()).toString();
                String myuri = (new StringBuilder()).append("sip:").append(selfsip).append("@").append(WebUrlManager.getInstance().getServerHost()).toString();
                currentTextMessage = new ChatMessage(from, to, contact, body, mimeType, timestamp, 1, fullSender, myuri, FileUtils.getDisplayName(CommonUtils.extractUserId(from.toString()), selfsip));
                currentTextMessage.setRead(false);
                isRead = currentTextMessage.isRead();
            }
            currentTextMessage.setResourceId(resource_id);
            currentTextMessage.setLastResourceId(lastResourceId);
            currentTextMessage.setFileName(fileName);
            currentTextMessage.setMessageValue(messageValue);
            currentTextMessage.setState("-1");
            currentTextMessage.setGroupChat(isGroupChat);
            // The contact value is the duplicate key: a repeated download of the same file finds
            // its row, and nothing is inserted or notified.
            Cursor cursor = context.getContentResolver().query(ChatMessage.CONTENT_URI, new String[] {
                    "contact"
            }, "contact= ? ", new String[] {
                    contact
            }, null);
            if(cursor == null || cursor.getCount() <= 0)
            {
                System.out.println("4");
                context.getContentResolver().insert(ChatMessage.CONTENT_URI, currentTextMessage.toContentValues());
                if(!isRead && !selfsip.equals(WebUrlManager.getInstance().getUserName()))
                {
                    currentTextMessage.setNotifyText(currentTextMessage.getSummary());
                    NotificationHelper.getInstance(context).showMessageNotification(currentTextMessage);
                }
                Logger.info("DBHelper", (new StringBuilder()).append("insertDownloadFileIntoMessage()...,, insert:, sender：").append(sender).toString());
            }
            if(cursor != null)
                cursor.close();
        }
        return isRead;
    }

    /**
     * Stores a voice message (OV_TYPE, type 8) whose sender number is resolved through the local
     * contact store. remote_uri equal to the current user marks the user's own message, stored as
     * SELF and read. Any other is stored from that number to the user and unread. Returns the read
     * flag.
     */
    public static boolean insertVoiceMessage2(Context context, String sender, String body, String contact, String remote_uri, String fullSender, String date, String resource_id, String lastResourceId, String fileName, String messageValue, boolean isGroupChat)
    {
        long timestamp = System.currentTimeMillis();
        if(date != null && !date.equals(""))
        {
            timestamp = Long.parseLong(date);
            Logger.info("DBHelper", (new StringBuilder()).append("insertVoiceMessage()..., timestamp:").append(timestamp).toString());
        }
        String localFrom = LocalContactDBHelper.getInstance().getNumber(sender);
        Logger.info("DBHelper", (new StringBuilder()).append("insertVoiceMessage()..., sender:").append(localFrom).toString());
        ChatMessage currentTextMessage;
        boolean isRead;
        if(remote_uri.equals(WebUrlManager.getInstance().getUserName()))
        {
            String from = "SELF";
            String to = localFrom;
            String remoteuri = (new StringBuilder()).append("sip:").append(remote_uri).append("@").append(WebUrlManager.getInstance().getServerHost()).toString();
            currentTextMessage = new ChatMessage(from, to, contact, body, GroupXmlUtils.OV_TYPE, timestamp, 8, fullSender, remoteuri, FileUtils.getDisplayName(CommonUtils.extractUserId(localFrom.toString()), remote_uri));
            currentTextMessage.setRead(true);
            isRead = currentTextMessage.isRead();
        } else
        {
            String from = localFrom;
            String to = (new StringBuilder()).append("sip:").append(WebUrlManager.getInstance().getUserName()).append("@").append(WebUrlManager.getInstance().getServerHost()).toString();
            String remoteuri = (new StringBuilder()).append("sip:").append(remote_uri).append("@").append(WebUrlManager.getInstance().getServerHost()).toString();
            currentTextMessage = new ChatMessage(from, to, contact, body, GroupXmlUtils.OV_TYPE, timestamp, 8, fullSender, remoteuri, FileUtils.getDisplayName(CommonUtils.extractUserId(localFrom.toString()), remote_uri));
            currentTextMessage.setRead(false);
            isRead = currentTextMessage.isRead();
        }
        Cursor cursor = context.getContentResolver().query(ChatMessage.CONTENT_URI, new String[] {
                "body"
        }, "body= ? ", new String[] {
                body
        }, null);
        currentTextMessage.setResourceId(resource_id);
        currentTextMessage.setLastResourceId(lastResourceId);
        currentTextMessage.setFileName(fileName);
        currentTextMessage.setMessageValue(messageValue);
        currentTextMessage.setGroupChat(isGroupChat);
        // Inserts only when no row has this body yet; the notification below depends only on the
        // read flag and remote_uri, not on this check.
        if(cursor == null || cursor.getCount() <= 0)
            context.getContentResolver().insert(ChatMessage.CONTENT_URI, currentTextMessage.toContentValues());
        if(cursor != null)
            cursor.close();
        if(!isRead && !remote_uri.equals(WebUrlManager.getInstance().getUserName()))
        {
            currentTextMessage.setNotifyText(currentTextMessage.getSummary());
            NotificationHelper.getInstance(context).showMessageNotification(currentTextMessage);
        }
        return isRead;
    }

    /**
     * Reports whether every piece of a file has finished. It counts rows with this path, name and
     * state 2 and compares that count with the piece total stored on the first of them. Example:
     * piece "3" with three such rows gives true, with two false; no finished rows gives false.
     */
    public static boolean isDownloadSuccessful(String id, String name)
    {
        Logger.info("DBHelper", (new StringBuilder()).append("isDownloadSucc()..., path:").append(id).append(", name:").append(name).toString());
        Cursor cursor = null;
        boolean isSucc = false;
        int status = -1;
        int piece = -1;
        try
        {
            cursor = appContext.getContentResolver().query(FileInfo.FILE_URI, null, "path= ? and state = ? and name = ? ", new String[] {
                    id, "2", name
            }, null);
            if(cursor.getCount() > 0)
            {
                cursor.moveToPosition(0);
                status = Integer.parseInt(cursor.getString(cursor.getColumnIndex("state")));
                piece = Integer.parseInt(cursor.getString(cursor.getColumnIndex("piece")));
                isSucc = cursor.getCount() == piece;
            }
            Logger.info("DBHelper", (new StringBuilder()).append("isDownloadSucc()..., status：").append(status).append(", piece:").append(piece).append(", count:").append(cursor.getCount()).append(", ret:").append(isSucc).toString());
        }
        catch(Exception e)
        {
            Logger.info("DBHelper", "isDownloadSucc()..., Exception：");
            e.printStackTrace();
        }
        finally
        {

            Logger.info("DBHelper", "isDownloadSucc()..., close DB...");
            cursor.close();
        }

        Logger.info("DBHelper", (new StringBuilder()).append("isDownloadSucc()..., status：, ret:").append(isSucc).toString());
        return isSucc;
    }

    /**
     * Queries the message view for this uid and returns the first row's resource id, sorting by
     * resource id descending or, for feedback ids, by date descending. Returns "0" when there is
     * no row or the query throws; the value is the stored string, not parsed.
     */
    public static String getLastResourceId(Context context, String uid)
    {
        ContentResolver contentResolver = context.getContentResolver();
        Uri.Builder builder = ChatMessage.MESSAGE_VIEW_URI.buildUpon().appendEncodedPath(uid);
        String s = uid;
        String sortOrder = "resource_id DESC ";
        if(s != null && s.contains("feedback"))
            sortOrder = "date DESC ";
        Cursor cursor = null;
        String resource_id = "0";
        try
        {
            cursor = contentResolver.query(builder.build(), null, null, null, sortOrder);
            if(cursor != null && cursor.moveToFirst())
                resource_id = cursor.getString(cursor.getColumnIndex("resource_id"));
        }
        catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
        finally
        {
            if(cursor != null)
                cursor.close();
        }
        return resource_id;
    }

    /**
     * Returns the larger top resource id of the message view and the message table, among rows
     * whose message value is 10 to 14 for type "national" and 0 to 4 otherwise. Each source
     * defaults to "0" when empty. Example: view "120" and table "95" give "120". A null or
     * non-numeric value makes Integer.valueOf throw, and "0" is returned.
     */
    public static String getMaxResourceId(Context context, String type)
    {
        String maxId = "0";
        String mrid1 = "0";
        String mrid2 = "0";
        String selection = "message_value = ? or message_value = ? or message_value = ? or message_value = ? or message_value = ?";
        String selection2 = "message_value = ? or message_value = ? or message_value = ? or message_value = ? or message_value = ?";
        String[] selectionArgs = {"0", "1", "2", "3", "4"};
        String[] selectionArgs2 = {"10", "11", "12", "13", "14"};
        Cursor c = null;
        Cursor c2 = null;
        ContentResolver contentResolver = context.getContentResolver();
        try {
            if(type != null && type.equals("national")) {
                c = contentResolver.query(ChatMessage.MESSAGE_VIEW_URI,
                        new String[]{"resource_id"}, selection2, selectionArgs2, "resource_id DESC ");
                c2 = contentResolver.query(ChatMessage.MESSAGE_TABLE_URI,
                        new String[]{"resource_id"}, selection2, selectionArgs2, "resource_id DESC ");
            } else {
                c = contentResolver.query(ChatMessage.MESSAGE_VIEW_URI,
                        new String[]{"resource_id"}, selection, selectionArgs, "resource_id DESC ");
                c2 = contentResolver.query(ChatMessage.MESSAGE_TABLE_URI,
                        new String[]{"resource_id"}, selection, selectionArgs, "resource_id DESC ");
            }
            if(c != null && c.moveToFirst())
            {
                mrid1 = c.getString(c.getColumnIndex("resource_id"));
                Logger.info("DBHelper", (new StringBuilder()).append(
                        "getMaxRId()..., c.getCount:").append(c.getCount()).append(", type:").append(type).append(", mrid： ").append(mrid1).toString());
            }
            if(c2 != null && c2.moveToFirst())
                mrid2 = c2.getString(c2.getColumnIndex("resource_id"));
            maxId = Integer.valueOf(mrid1).intValue() >= Integer.valueOf(mrid2).intValue() ? mrid1 : mrid2;
        }
        catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
        finally
        {
            if(c != null)
                c.close();
            if(c2 != null)
                c2.close();
        }
        return maxId;
    }

	/**
	 * Returns the highest resource id in one conversation. The fixed name compared below is used
	 * as the path segment unchanged; any other mid becomes sip:mid@host. The first row of the
	 * descending sort gives the value, "0" when there is none or the query fails. mid must not be
	 * null.
	 */
	public static String getMaxResourceId2(Context context, String mid) {
		String temp = "";

		if (!mid.equals("消息中心")) {

			temp = "sip:" + mid + "@"
					+ WebUrlManager.getInstance().getServerHost();
		} else {

			temp = mid;
		}

		String mrid = "0";
		ContentResolver resolver = context.getContentResolver();

		Uri.Builder uriBuilder = ChatMessage.CONVERSATION_URI.buildUpon().appendEncodedPath(
				temp);
		Cursor c = null;

		try {
			Logger.info("DBHelper", "getMaxRId(), query uri: " + uriBuilder.build());
			c = resolver.query(uriBuilder.build(), null, null, null, "resource_id DESC ");

			if (c != null) {
				if (c.moveToFirst()) {

					mrid = c.getString(c
							.getColumnIndex("resource_id"));
				}
			} else {
				mrid = "0";
			}

		} catch (Exception e) {
			e.printStackTrace();
			mrid = "0";
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return mrid;
	}

	/**
	 * Mirror of getMaxResourceId2 for the oldest message: ascending order, type 7 rows excluded,
	 * and the history URI when recoverHistory is set. For mids containing "feedback", both order
	 * and result switch from resource_id to the date column, so the caller gets a timestamp
	 * string. Returns "0" when nothing matches; a failing query also leaves "0".
	 */
	public static String getMinResourceId(Context context, String mid,
			boolean recoverHistory) {
		
		String temp = "";
		if (!mid.equals("消息中心")) {

			temp = "sip:" + mid + "@"
					+ WebUrlManager.getInstance().getServerHost();
		} else {

			temp = mid;
		}

		ContentResolver resolver = context.getContentResolver();
		Uri.Builder uriBuilder = ChatMessage.CONVERSATION_URI.buildUpon().appendEncodedPath(temp);

		if (recoverHistory) {

			uriBuilder = ChatMessage.HISTORY_CONVERSATION_URI.buildUpon()
					.appendEncodedPath(temp);
		}

		String orderBy = "resource_id ASC ";

		if (mid != null) {
			if (mid.contains("feedback")) {

				orderBy = "date ASC ";
			}
		}

		Cursor c = null;
		String mrid = "0";
		try {

			Logger.info("DBHelper", "getMinOrderByResid(), query uri: " + uriBuilder.build());
			c = resolver.query(uriBuilder.build(), null,
					"type != 7",
					null, orderBy);

			if (c != null && c.moveToFirst()) {

				mrid = c.getString(c
						.getColumnIndex("resource_id"));

				if (mid != null) {
					if (mid.contains("feedback")) {

						mrid = c.getString(c
								.getColumnIndex("date"));
					}
				}

				Logger.info("DBHelper", "getMinOrderByResid()..., c.getCount:" + c.getCount() + ",  mid： " + temp + ", mrid： " + mrid);
			} else {

				Logger.info("DBHelper", "getMinOrderByResid()..., c == null");
				mrid = "0";
			}

		} catch (Exception e) {
			Logger.error("DBHelper", "getMinOrderByResid()..., Exception:" + e.toString());
			e.printStackTrace();
		} finally {

			if (c != null) {

				c.close();
			}
		}

		Logger.info("DBHelper", "getMinOrderByResid()..., mrid:" + mrid);
		return mrid;
	}

	/**
	 * Counts unread messages not sent by the user, leaving out types 7 and -1, the type
	 * resetMessageType assigns. The count comes back as a string, "0" when there are none or the
	 * query throws.
	 */
	public static String getUnreadCount(Context context) {
		ContentResolver resolver = context.getContentResolver();
		
		String selection = "read = ? and type != ?  and type != ?  and sender != 'SELF' ";
		Cursor c = null;
		try {
			c = resolver.query(ChatMessage.MESSAGES_URI, new String[]{"id"},	selection,	new String[] { "0",
				String.valueOf(7), String.valueOf(-1)}, null);
		
		
		if (c != null) {
			int count = c.getCount();
			if (count > 0) {

				return count + "";
			}
		}
		}catch(Exception e) {
			e.printStackTrace();
		}finally{
			if (c != null) {
				c.close();
			}
		}
		return "0";
	}

	/**
	 * Counts unread messages of type 1 or 8 whose sender or receiver equals the given address. The
	 * insert methods here use 1 for incoming text and file rows and 8 for voice. Returned as a
	 * string, "0" for none, a null cursor or an exception.
	 */
	public static String getUnreadCountBySender(Context context, String sender) {
		ContentResolver resolver = context.getContentResolver();
		 String selection = "read = ? and (type = ? or type = ? )  and (sender = ? or receiver = ? )";
		 
		 Cursor c = null;
		try {
			c = resolver.query(ChatMessage.MESSAGES_URI, new String[] { "id" }, selection,
				new String[] { "0", "1","8", sender, sender}, null);
		 
		 if(c != null) {
			 
			 Logger.info("DBHelper", "getUnReadMessage(), sms count: " + c.getCount());

			 int count = c.getCount();
			 if (count > 0) {
				 
				 return count + "";
			 }
		 } else {
			 Logger.info("DBHelper", "getUnReadMessage(), c == null, ");
			 
			 return "0";
		 }
		 
		 
		 
		}catch(Exception e) {
			e.printStackTrace();
			
		}finally {
			if (c != null) {
				
				c.close();
			}
		}
		
		return "0";
	}

	/**
	 * Returns a display name from the file-piece rows of this file name, or "" when none carries
	 * one. Example: pieces with display names a.doc, an empty string and b.doc give b.doc.
	 */
	public static String getDisplayName(String num) {
		String name = "";
		ContentResolver resolver = appContext.getContentResolver();
		String selection = "name = ? ";

		Cursor c = null;
		try {

			c = resolver.query(FileInfo.FILE_URI, null, selection,
					new String[] { num }, null);

			if (c != null) {

				if (c.moveToFirst()) {

					// the last non-empty display name wins
					do {

						String temp = c.getString(c
								.getColumnIndex("display_name"));

						if (temp != null && temp.equals("") == false) {

							name = temp;
						}
					} while (c.moveToNext());

				}
			}

		} catch (Exception e) {

			e.printStackTrace();

		} finally {
			if (c != null) {
				c.close();
			}
		}

		return name;
	}

	public static HashMap<String, Integer> getUnreadSmsCounts(Context context) {
		
		HashMap<String, Integer> smsUnreadCounts = new HashMap<String, Integer>();
		
		ContentResolver resolver = context.getContentResolver();

		// The selection closes a parenthesis and opens a group-by on sender, giving one row per
		// sender with count(id) as total. That only works where the provider wraps the selection
		// in parentheses, as SQLiteQueryBuilder does. Example: two unread from A and one from B
		// give {A: 2, B: 1}.
		String selection = "read = ? and sender!= 'SELF' and type != ? and type != ? ) group by (sender";
		Cursor c = null;
		try {
			c = resolver.query(ChatMessage.MESSAGES_URI,
				new String[] { "sender", "count(id) as total" }, selection,
				new String[] { "0", String.valueOf(7), String.valueOf(-1) }, null);

		if (c != null && c.moveToFirst()) {
			do {
				String sender = c.getString(c.getColumnIndex("sender"));

				Integer count = c.getInt(c.getColumnIndex("total"));
				smsUnreadCounts.put(sender, count);

				Logger.info("DBHelper", "getAllUnreadSmsNum()..., count:" + count);
			} while (c.moveToNext());

			c.close();
		} else {
			
			Logger.error("DBHelper", "getAllUnreadSmsNum()..., c == null");
		}

		}catch(Exception e) {
			e.printStackTrace();
			
		}finally {
			if (c != null) {
				
				c.close();
			}
		}
		return smsUnreadCounts;
		
	}

	/**
	 * Lists every message exchanged with the address except one mime type, in provider order. Each
	 * item takes the row's read flag, body, date, contact and mime type, with the contact column
	 * also passed as sender. The display name of to is recomputed once per row. Returns null if
	 * reading a row throws.
	 */
	public static ArrayList<ChatMessage> getMessages(Context context, String to) {
		ArrayList<ChatMessage> itemModelList = new ArrayList<ChatMessage>();

		ContentResolver resolver = context.getContentResolver();

		String[] projection = null;
		String selection = "( sender = ? or receiver = ? ) and mime_type != ? ";

		String[] args = { to, to, GroupXmlUtils.EXCLUDED_MIME_TYPE };

		String sortOrder = null;

		Cursor c = resolver.query(ChatMessage.MESSAGES_URI, projection,
				selection, args, sortOrder);

		if (c != null) {
			try {
				if (c.moveToFirst()) {

					do {

						int read = c.getInt(c.getColumnIndex("read"));
						String body = c.getString(c.getColumnIndex("body"));
						long date = c.getLong(c.getColumnIndex("date"));
						String contact = c.getString(c
								.getColumnIndex("contact"));
						String type = c.getString(c.getColumnIndex("mime_type"));
						String sender = c.getString(c.getColumnIndex("contact"));

						ChatMessage cellData;

						getInstance();
						cellData = new ChatMessage(sender, null, contact, body,
									type, date, read, null, null,
									buildDisplayName(to).toString());

						
						itemModelList.add(cellData);
					} while (c.moveToNext());
				}
			} catch (Exception e) {
				return null;
			} finally {
				c.close();
			}
		}

		return itemModelList;
	}

	/**
	 * Lists the messages of one contact. For rows sent by the user the receiver stands in as
	 * sender, so sender and display name always refer to the other party. Progress is copied for
	 * transfer display. Returns null if reading a row throws.
	 */
	public static ArrayList<ChatMessage> getMessagesByContact(
			Context context, String to) {
		ArrayList<ChatMessage> itemModelList = new ArrayList<ChatMessage>();

		ContentResolver resolver = context.getContentResolver();

		String[] projection = null;
		String selection = "contact = ? ";
		String[] args = { to };
		String sortOrder = null;

		Cursor c = resolver.query(ChatMessage.MESSAGES_URI, projection,
				selection, args, sortOrder);

		if (c != null) {
			try {
				if (c.moveToFirst()) {

					do {

						int read = c.getInt(c.getColumnIndex("read"));
						String sender = c.getString(c.getColumnIndex("sender"));
						String receiver = c
								.getString(c.getColumnIndex("receiver"));
						if ("SELF".equals(sender)) {
							sender = receiver;
						}
						String body = c.getString(c.getColumnIndex("body"));
						long date = c.getLong(c.getColumnIndex("date"));
						String contact = c.getString(c
								.getColumnIndex("contact"));
						String type = c.getString(c.getColumnIndex("mime_type"));
						String full_sender = c.getString(c
								.getColumnIndex("full_sender"));
						String progess = c.getString(c
								.getColumnIndex("progress"));

						ChatMessage cellData;

						getInstance();
						cellData = new ChatMessage(sender, receiver, contact, body,
									type, date, read, full_sender, sender,
									buildDisplayName(sender).toString());
						cellData.setProgress(progess);

						itemModelList.add(cellData);
					} while (c.moveToNext());
				}
			} catch (Exception e) {
				return null;
			} finally {
				c.close();
			}
		}

		return itemModelList;

	}

	public static CRMItem getCrmItem(String mobile) {

		CRMItem mccrmItem = null;
		if (TextUtils.isEmpty(mobile) == false) {
			ContentResolver resolver = appContext.getContentResolver();
			String where = "(cm_mobile = ?) or (cm_contact like ?)";
			// Matches customers whose cm_mobile equals the number or whose cm_contact ends with
			// it: mobile 13800 matches a cm_contact of 010-13800. Only the first row is read. An
			// empty number returns null without a query, and a failing query also returns null.
			String[] whereArgs = { mobile, "%" + mobile };
			Cursor c = null;
			try {
				c = resolver.query(ApiUris.CRM_URI, null, where, whereArgs, null);
				if (c != null) {
					if (c.moveToFirst()) {
						mccrmItem = readCrmItem(c);
					}
				}
			} catch (Exception e) {
				if (c != null) {
					c.close();
				}
				return null;
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return mccrmItem;
	}

	/**
	 * Downloads the groups below one domain group and hangs each top-level one (PID "0") under
	 * that group's n_gid. For the outside group with n_gid -1 their PID becomes "-1". Returns null
	 * when the download does.
	 */
	private static List<WebGroup> fetchSubGroups(
			List<NameValuePair> account, WebGroup mcDomainGroup) {
		WebService ws = WebService.getInstance(appContext);
		List<WebGroup> groups = ws.downloadEpGroups(account, mcDomainGroup);
		if (groups != null) {
			for (int i = 0; i < groups.size(); i++) {
				WebGroup mcWebGroup = groups.get(i);
				if (mcWebGroup.PID.equals("0")) {
					mcWebGroup.PID = String.valueOf(mcDomainGroup.n_gid);
				}
			}
		}
		return groups;
	}

	/**
	 * Thin wrapper over WebService; a null or empty result passes through unchanged.
	 */
	private static List<WebGroup> fetchGroups(
			List<NameValuePair> account) {
		WebService ws = WebService.getInstance(appContext);
		List<WebGroup> groups = ws.downloadAllGroups(account);
		return groups;
	}

	private static List<ContactGroup> fetchContactGroups(
			List<NameValuePair> account) {
		WebService ws = WebService.getInstance(appContext);
		List<ContactGroup> groups = ws.downloadGroupContacts(account);
		return groups;
	}

	/**
	 * Downloads every member ("-1") and refreshes WebContactInfo only when 1 to 8000 came back. A
	 * larger list is returned but not cached in memory, matching the enterprise_type "1" the
	 * download methods then store. An empty or null list leaves the cache as it was.
	 */
	private static List<ContactItem> fetchContacts(List<NameValuePair> account) {

		WebService ws = WebService.getInstance(appContext);
		List<ContactItem> contacts = ws.downloadAllMembers(account, "-1");

		if (contacts != null) {

			if (contacts.size() > 0 && contacts.size() <= 8000) {

				WebContactInfo.getInstance().clear();
				WebContactInfo.getInstance().addContactList(contacts);
			}
		}

		return contacts;
	}
	
	private static boolean saveContactImage(List<NameValuePair> account,
			final ContactItem contact) {
		final WebService ws = WebService.getInstance(appContext);
		InputStream is = ws.openSwitchStream(account);
		FileOutputStream fos = null;
		BufferedOutputStream bufout = null;
		boolean result = false;
		if (is != null) {
			byte[] data = FileUtils.readBytes(is);
			// The file is named by the MD5 hex of its bytes, so identical images share one file
			// and a changed image gets a new name.
			String fileName = Md5Util.md5Hex(data);
			File destFolder = new File(FileUtils.headPath);
			if (!destFolder.exists()) {
				destFolder.mkdirs();
			}
			File file = new File(FileUtils.headPath + fileName);
			try {
				fos = new FileOutputStream(file);
				bufout = new BufferedOutputStream(fos);
				bufout.write(data);
				result = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (bufout != null) {
					try {
						bufout.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Only a successful write records the file name on the contact row and closes the
			// stream and the connection; a failed write leaves all three as they were and returns
			// false.
			if (result) {
				contact.imageFileName = fileName;
				updateContactImage(contact);
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				WebService.getInstance().closeCurrentConnection();
			}
		}
		return result;
	}
	private static final String TAG = "DBHelper";

	/**
	 * Writes the contact's memberships through the open transaction, so it runs between
	 * openTransaction and closeDatabase. Each comma-separated gid in n_groups becomes a row; an
	 * empty list gives one row with gid -2. The api4100 account gets no rows. Each element must
	 * parse as an integer, or Integer.valueOf throws. Example: "3,0" for a super user gives gids 3
	 * and -1.
	 */
	public final void saveContactGroups(ContactItem contact) {
		if (!"api4100".equals(contact.number)) {
			boolean superIP = UserSession.getInstance().isSuperUser();
			if (!StringUtils2.isEmpty((CharSequence) contact.n_groups)) {
				String[] groups = contact.n_groups.split(",");
				for (String group : groups) {
					ContactGroup record = new ContactGroup();
					record.n_uid = contact.n_uid;
					record.n_gid = Integer.valueOf(group);
					if (superIP && record.n_gid == 0) {
						record.n_gid = -1;
					}
					record.n_esnhead = contact.n_esnhead;
					ContentValues values = contactGroupValues(record);
					database.insert("contactgroup", null, values);
				}
			} else {
				// Add to no group.
				ContactGroup record = new ContactGroup();
				record.n_uid = contact.n_uid;
				record.n_gid = -2;
				record.n_esnhead = contact.n_esnhead;
				ContentValues values = contactGroupValues(record);
				database.insert("contactgroup", null, values);
			}
		}
	}

	/**
	 * Always removes sessions, customer contacts, customer groups and customers, the call log,
	 * group members and threads, and empties the in-memory contact list. With keepLocalData false
	 * it also removes customer events, favorites, messages, files, tele-market customers,
	 * meetings, notifications, attachments and records.
	 */
	public static void clearAllData(boolean keepLocalData) {
		appContext.getContentResolver().delete(ApiUris.MESSAGE_SESSIONS_URI, null, null);
		appContext.getContentResolver().delete(ApiUris.CUSTOMER_CONTACTS_URI, null, null);
		appContext.getContentResolver().delete(ApiUris.CUSTOMER_GROUPS_URI, null, null);
		appContext.getContentResolver().delete(ApiUris.CUSTOMERS_URI, null, null);
		appContext.getContentResolver().delete(
				CallLogContract.CONTENT_URI, null, null);
		appContext.getContentResolver().delete(ChatMessage.GROUP_MEMBERS_URI, null, null);
		appContext.getContentResolver().delete(ChatMessage.THREADS_URI, null, null);

		if (!keepLocalData) {
			appContext.getContentResolver().delete(ApiUris.CUSTOMER_EVENTS_URI, null, null);
			appContext.getContentResolver().delete(ApiUris.FAVORITES_URI, null, null);
			appContext.getContentResolver().delete(ChatMessage.MESSAGES_URI, null, null);
			appContext.getContentResolver().delete(ApiUris.FILES_URI, null, null);
			appContext.getContentResolver().delete(ApiUris.TELE_CUSTOMERS_URI, null, null);
			appContext.getContentResolver().delete(ApiUris.MEETINGS_URI, null, null);
			appContext.getContentResolver().delete(ChatMessage.NOTIFICATIONS_URI, null, null);
			appContext.getContentResolver().delete(ChatMessage.ATTACHMENTS_URI, null, null);

			deleteAllRecords();
		}

		WebContactInfo.getInstance().clear();
	}

	/**
	 * Deletes every message except type 7 and every session, tells listeners through two
	 * broadcasts, then copies each max cursor id to its check id, for local and national messages
	 * alike.
	 */
	private static void clearMessages() {
		appContext.getContentResolver().delete(
				ChatMessage.MESSAGES_URI,
				"type != ? ",
				new String[] { "7" });

		appContext.getContentResolver().delete(ApiUris.MESSAGE_SESSIONS_URI,
				null, null);
		appContext.sendBroadcast(new Intent("MESSAGE_ALL_CLEAR"));
		appContext.sendBroadcast(new Intent("com.service.ACTION_SIP_MESSAGE_CLEAR"));

		PreferenceStore store = new PreferenceStore(appContext);
		String local_cirsor_id = store.getString("max_local_cursor_msg_id");
		store.put(
				"max_local_check_msg_id", local_cirsor_id);

		String national_cursor_id = store.getString("max_national_cursor_msg_id");
		store.put(
				"max_national_check_msg_id",
				national_cursor_id);
	}

	/**
	 * Deletes call-log rows whose number contains none of teleconf, cloudconf and videoconf; the
	 * conference rows are left for clearMeetings.
	 */
	private static void clearCallLogs() {
		appContext.getContentResolver().delete(
				CallLogContract.CONTENT_URI,
				"number not like ? AND number not like ? AND number not like ?",
				new String[] { "%teleconf%", "%cloudconf%", "%videoconf%" });

		Intent intent = new Intent("com.obvaren.emicall.action.CLEAR_DATA");
		appContext.sendBroadcast(intent);
	}

	private static void clearMeetings() {
		// AND binds tighter than OR, so this reads (teleconf and account_id "canceled") or
		// cloudconf or videoconf: a teleconf row that is not canceled survives, every cloudconf or
		// videoconf row goes.
		appContext.getContentResolver().delete(
				CallLogContract.CONTENT_URI,
				"number like ? AND account_id = ? OR number like ? OR number like ?",
				new String[] { "%teleconf%", "canceled", "%cloudconf%", "%videoconf%" });

		Intent intent = new Intent("com.obvaren.emicall.action.CLEAR_DATA");
		appContext.sendBroadcast(intent);
	}

	/**
	 * ALL runs the three clears and then removes the stored records; each other type runs only its
	 * own clear, so records survive it.
	 */
	public static void clearLog(ClearLogActivity.ClearType type) {
		if (type == ClearLogActivity.ClearType.ALL) {
			clearMessages();
			clearCallLogs();
			clearMeetings();
			deleteAllRecords();
		} else if (type == ClearLogActivity.ClearType.MESSAGE) {
			clearMessages();
		} else if (type == ClearLogActivity.ClearType.CALLLOG) {
			clearCallLogs();
		} else if (type == ClearLogActivity.ClearType.MEETING) {
			clearMeetings();
		}
	}

	/**
	 * Replaces the in-memory customer list with the server's, inserts it into the database and
	 * marks the list loaded; a null download changes nothing.
	 */
	private static void downloadCustomers() {
		try {
			Logger.info(TAG, "get all Customers!");
			ArrayList<CRMItem> crmLst = WebService.getInstance()
					.getCustomers();
			if (crmLst != null) {
				WebCustomerInfo.getInstance().clear();
				getInstance().insertCrmItems(crmLst);
				
				WebCustomerInfo.getInstance().addCustomerList(crmLst);
	
				WebCustomerInfo.getInstance().setLoadFinished(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The event pass reads customers back from the database, not from the download, so it runs
		// even when the download failed. A 50 ms pause separates requests, and
		// customer_event_downloaded is set only if no request throws.
		try {
			Logger.info(TAG, "get all Customers Events!");
			List<CRMItem> crmLst = queryAllCustomers();
			
			Logger.info(TAG, "crmLst size =====" + crmLst.size());
			
			for (CRMItem item : crmLst) {
				Logger.info(TAG,
					"get crm event for: , " + item.cid + " , " + item.cm_name);
				WebService.getInstance().getCustomerEvents(item);
				Thread.sleep(50);
			}
			
			new PreferenceStore(appContext).put("customer_event_downloaded", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void clearCustomers() {
		appContext.getContentResolver().delete(ApiUris.CUSTOMERS_URI,
				null, null);
		appContext.getContentResolver().delete(ApiUris.CUSTOMER_CONTACTS_URI,
				null, null);
		appContext.getContentResolver().delete(ApiUris.CUSTOMER_GROUPS_URI, null, null);
		appContext.getContentResolver().delete(ApiUris.CUSTOMER_EVENTS_URI, null, null);
		// the customers are gone: the next customer download fetches them again
		new PreferenceStore(appContext).put("customers_downloaded", false);
	}

	/**
	 * Stores a video meeting as a call-log row of type 2, status_code "receiver" and new 0. The
	 * room URL goes into status_text, which queryCallLogByNumber reads back as the switch number;
	 * unused columns get empty strings.
	 */
	public static void insertMeeting(VideoMeetingData meetingData) {
		ContentValues values = new ContentValues();
		values.put("participants", meetingData.participants);
		values.put("number", meetingData.number);
		values.put("date", meetingData.date);
		values.put("status_text", meetingData.roomURL);
		values.put("name", meetingData.name);
		values.put("status_code", "receiver");
		values.put("type", Integer.valueOf(2));
		values.put("new", Integer.valueOf(0));
		values.put("duration", "");
		values.put("account_id", "");
		values.put("numberlabel", "");
		values.put("numbertype", "");
		appContext.getContentResolver().insert(
				CallLogContract.CONTENT_URI,
				values);
	}
	
	public final void downloadWebContacts(EmiCallApplication application,
			String un, String pwd, String eid) {

		Logger.info(TAG, "Start to Download the Web Contact Data!");
		PreferenceStore preferenceStore;
		try {
			// Waits up to 10 seconds for another download or sync to finish; if it does not, the
			// call returns with nothing downloaded. An interrupt during the wait lands in the
			// outer catch.
			if (!lock.tryLock(10, TimeUnit.SECONDS)) {
				return;
			}
			try {
				// Update UI first.
				Logger.info(TAG, "update UI first!");
				appContext.sendBroadcast(new Intent("load_webcontact"));

				preferenceStore = new PreferenceStore(appContext);

				// The pwd parameter carries the MD5 hex digest of the password.
				String encryPassword = Md5Util.md5Hex(pwd.getBytes());
				List<NameValuePair> nameValuePairs = new ArrayList();
				BasicNameValuePair nameValuePair3 = new BasicNameValuePair("un",
						un);
				BasicNameValuePair nameValuePair4 = new BasicNameValuePair(
						"pwd", encryPassword);
				BasicNameValuePair nameValuePair8 = new BasicNameValuePair(
						"eid", eid);
				nameValuePairs.add(nameValuePair3);
				nameValuePairs.add(nameValuePair4);
				nameValuePairs.add(nameValuePair8);

				// Super-IP accounts build an outside-company group with n_gid -1 and PID "0" as
				// root, then fetch the super groups, their sub groups, the groups under the root,
				// the memberships and the ungrouped super contacts, all before any write.
				if (preferenceStore.getBoolean("IS_SUPER_IP", false)) {
					String token = preferenceStore
							.getString("emicall_token");
					String esnheadAdmin = UserSession.getInstance().getEsnHead();
					String esndisplayAdmin = UserSession.getInstance().getEsnDisplay();
					String eidAdmin = UserSession.getInstance().getEid();

					// Construct the outside group.
					WebGroup outsideCompanyGroup = new WebGroup();
					outsideCompanyGroup.n_gid = -1;
					outsideCompanyGroup.n_esnhead = esnheadAdmin;
					outsideCompanyGroup.n_eid = eidAdmin;
					outsideCompanyGroup.esndisplay = esndisplayAdmin;
					outsideCompanyGroup.Name = application.getEnterpriseName();
					outsideCompanyGroup.PID = "0";
					outsideCompanyGroup.level = "0";
					outsideCompanyGroup.oid = "0";

					// Download the super ip contact.
					List<ContactItem> contactList = fetchContacts(nameValuePairs);
					if (contactList == null || contactList.size() == 0) {
						Logger.error(TAG, "Download Super Contact error!");
						// An empty directory aborts before openTransaction; the finally then finds
						// database null, so closeDatabase does nothing and only the lock is
						// released.
						return;
					}
					// Download the groups from admin.
					List<WebGroup> groupList = WebService.getInstance(
							appContext).getSuperGroups(eid, token,
							esnheadAdmin);

					List<WebGroup> extGroupList = WebService.getInstance(
							appContext).getSubGroups(groupList, eid, token,
							esnheadAdmin);
					List<WebGroup> noGroupList = fetchSubGroups(nameValuePairs,
							outsideCompanyGroup);

					// Download the group-contact relation.
					List<ContactGroup> contactGroupList = fetchContactGroups(nameValuePairs);

					List<ContactItem> noGroupContactList = null;
					if (groupList != null) {
						noGroupContactList = WebService.getInstance(
								appContext).getSuperContacts(eid, token, groupList);
					}

					// From here to commitTransaction every insert shares one transaction. An
					// exception skips the commit, and closeDatabase in the finally ends the
					// transaction unmarked, which rolls all of it back.
					openTransaction();
					insertWebGroup(outsideCompanyGroup);
					// Insert the group data to database.
					insertWebGroups(groupList);
					insertWebGroups(extGroupList);
					insertWebGroups(noGroupList);
					// Insert the group-contact relation to database.
					insertContactGroups(contactGroupList);

					if (noGroupContactList != null
							&& noGroupContactList.size() > 0) {
						// The ungrouped super contacts join both the list stored below and the
						// in-memory cache that fetchContacts filled.
						contactList.addAll(noGroupContactList);
						WebContactInfo.getInstance().addContactList(
								noGroupContactList);
					}
					// Insert the download results to database.
					insertWebContacts(contactList);

					for (ContactItem item : contactList) {
						saveContactGroups(item);
					}

					// More than 8000 contacts mark the enterprise as type "1", the same bound
					// above which fetchContacts skips the in-memory cache.
					if (contactList.size() > 8000) {
						preferenceStore.put("enterprise_type", "1");
					} else {
						preferenceStore.put("enterprise_type", "0");
					}

				} else {
					List<ContactItem> contactList = fetchContacts(nameValuePairs);
					if (contactList == null || contactList.size() == 0) {
						Logger.error(TAG, "Download Contact error!");
						return;
					}
					List<WebGroup> groupList = fetchGroups(nameValuePairs);
					// Download the group-contact relation.
					List<ContactGroup> contactGroupList = fetchContactGroups(nameValuePairs);

					openTransaction();
					// Insert the group data to database.
					insertWebGroups(groupList);
					// Insert the group-contact relation to database.
					insertContactGroups(contactGroupList);
					// Insert the download results to database.
					insertWebContacts(contactList);

					for (ContactItem contact : contactList) {
						saveContactGroups(contact);
					}

					if (contactList.size() > 8000) {
						preferenceStore.put("enterprise_type", "1");
					} else {
						preferenceStore.put("enterprise_type", "0");
					}
				}

				// Once committed, the group map is rebuilt and checked, listeners are told to
				// refresh, and both download-finished flags are set before the version report is
				// uploaded.
				commitTransaction();
				Logger.info(TAG, "End to Download the Web Contact Data!");
				WebGroupInfo.getInstance().createWebGroupMap();
				WebGroupInfo.getInstance().checkGroupData();
				appContext.sendBroadcast(new Intent("refresh_web_group"));
				WebUrlManager.getInstance().refreshContact();

				preferenceStore.put("contacts_download_finish", true);
				preferenceStore.put("hide_contacts_download_finish", true);

				uploadContactItem(WebUrlManager.getInstance().getContact());

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeDatabase();
				lock.unlock();
			}

		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Fetches one contact and saves it with flag false. With plain tryLock it returns null at once
	 * while a download or sync holds the lock. A contact of the user's own esn is requested with
	 * user name and password digest. Any other uses super id, token, uid, own esn head and the
	 * target esn head. Returns the contact, or null.
	 */
	public final ContactItem downloadWebContact(String eid, String esnhead,
			String uid) {
		ContactItem item = null;
		Logger.info(TAG, "Start to Download the Web Contact Data!");
		if (!lock.tryLock()) {
			return null;
		}
		try {

			boolean isSupperIP = UserSession.getInstance().isLocalEsn(esnhead);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			BasicNameValuePair nameValuePair1 = new BasicNameValuePair("eid",
					UserSession.getInstance().getEid());
			nameValuePairs.add(nameValuePair1);
			if (isSupperIP) {

				BasicNameValuePair nameValuePair3 = new BasicNameValuePair(
						"un", UserSession.getInstance().getUserName());
				nameValuePairs.add(nameValuePair3);
				BasicNameValuePair nameValuePair4 = new BasicNameValuePair(
						"pwd", UserSession.getInstance().getPwdMd5());
				nameValuePairs.add(nameValuePair4);

			} else {
				BasicNameValuePair nameValuePair5 = new BasicNameValuePair(
						"supent_id", UserSession.getInstance().getSuperId());
				nameValuePairs.add(nameValuePair5);
				BasicNameValuePair nameValuePair2 = new BasicNameValuePair(
						"token", UserSession.getInstance().getToken());
				nameValuePairs.add(nameValuePair2);

				BasicNameValuePair nameValuePair6 = new BasicNameValuePair(
						"uid", UserSession.getInstance().getUid());
				nameValuePairs.add(nameValuePair6);

				BasicNameValuePair nameValuePair7 = new BasicNameValuePair(
						"esnhead", UserSession.getInstance().getEsnHead());
				nameValuePairs.add(nameValuePair7);

				BasicNameValuePair nameValuePair8 = new BasicNameValuePair(
						"target-esnhead", esnhead);
				nameValuePairs.add(nameValuePair8);
			}

			// Download the contact.
			item = WebService.getInstance(appContext).fetchContact(
					nameValuePairs, eid, isSupperIP, esnhead, uid);

			if (item != null) {
				Logger.info(TAG, " " + item.address + " " + item.roles + " "
						+ item.email + " " + item.number + " " + item.mobile
						+ " " + item.hasImage);
				saveContactItem(item, false);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			lock.unlock();
		}

		return item;
	}

	/**
	 * Requests the events of each customer in turn; the try surrounds the whole loop, so the first
	 * failure stops the remaining requests.
	 */
	public static void downloadCrmEvents(List<CRMItem> slist) {
		try {

			for (CRMItem item : slist) {
				Logger.info(TAG,
						"get crm event for: , " + item.cid + " , "
								+ item.cm_name);
				WebService.getInstance().getCustomerEvents(item);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Downloads head images that contacts are marked as having but have no file for. Normal
	 * enterprises walk the in-memory list, large ones page through the database. Each successful
	 * download stores the file name; afterwards all_images_downloaded may be set and the image
	 * cache is cleared.
	 */
	public static void downloadContactImages() {
		try {
			Logger.warn(TAG, "Download all Contacts Image!");
			BasicNameValuePair nameValuePair8 = new BasicNameValuePair("eid",
					WebUrlManager.getInstance().getEnterpriseId());

			// Becomes false when any contact that needed an image still has no file name after its
			// attempt; the flag is then not set.
			boolean isAllDownloaded = true;

			PreferenceStore preferenceStore = new PreferenceStore(appContext);
			if (!preferenceStore.isLargeEnterprise()) {
				List<ContactItem> contactItemsLst = WebContactInfo
						.getInstance().getWebContactList();

				for (ContactItem contact : contactItemsLst) {
					List<NameValuePair> nameValuePairs = new ArrayList();
					nameValuePairs.add(nameValuePair8);
					if (contact.hasImage
							&& TextUtils.isEmpty(contact.imageFileName)) {

						// Super-IP users fetching a contact of another esn head, or when either
						// esn head is unknown, use the super image request with token and target
						// ids. Everyone else uses the plain request by uid.
						if ((preferenceStore.getBoolean("IS_SUPER_IP", false))
								&& ((contact.n_esnhead == null)
										|| (WebUrlManager.getInstance()
												.getContact().n_esnhead == null) || (!contact.n_esnhead
										.equals(WebUrlManager.getInstance()
												.getContact().n_esnhead)))) {

							BasicNameValuePair nameValuePair0 = new BasicNameValuePair(
									"token", preferenceStore
											.getString("emicall_token"));
							nameValuePairs.add(nameValuePair0);
							BasicNameValuePair nameValuePair1 = new BasicNameValuePair(
									"uid", preferenceStore.getString("uid"));
							BasicNameValuePair nameValuePair2 = new BasicNameValuePair(
									"esnhead", preferenceStore.getString("ep_id"));
							BasicNameValuePair nameValuePair3 = new BasicNameValuePair(
									"target-esnhead", contact.n_esnhead);
							BasicNameValuePair nameValuePair4 = new BasicNameValuePair(
									"target-uid", String.valueOf(contact.n_uid));

							BasicNameValuePair nameValuePair5 = new BasicNameValuePair(
									"supent_id", preferenceStore.getString(
											"super_id", null));
							nameValuePairs.add(nameValuePair5);
							nameValuePairs.add(nameValuePair2);
							nameValuePairs.add(nameValuePair1);
							nameValuePairs.add(nameValuePair3);
							nameValuePairs.add(nameValuePair4);
							saveContactImage2(nameValuePairs, contact);
						} else {
							nameValuePairs.add(new BasicNameValuePair("uid",
									String.valueOf(contact.n_uid)));
							saveContactImage(nameValuePairs, contact);
						}
						if (TextUtils.isEmpty(contact.imageFileName)) {
							isAllDownloaded = false;
						}

						Thread.sleep(50);
					}
				}
				// An empty in-memory list never sets the flag, since nothing was checked.
				if (isAllDownloaded && contactItemsLst.size() != 0) {
					preferenceStore.put("all_images_downloaded", true);
				}

			} else {
				// Large enterprises are not held in memory, so their contacts are read back from
				// the database in pages of 1000, using only the plain image request.
				Cursor cursor = queryWebContactsPage(0);

				if (cursor != null) {
					int rowsFetched = cursor.getCount();

					if (rowsFetched == 0) {
						return;
					}

					cursor.moveToFirst();
					do {
						ContactItem contact = readContactItem(cursor);
						List<NameValuePair> nameValuePairs = new ArrayList();
						nameValuePairs.add(nameValuePair8);
						nameValuePairs.add(new BasicNameValuePair("uid",
								String.valueOf(contact.n_uid)));
						if (contact.hasImage
								&& TextUtils.isEmpty(contact.imageFileName)) {
							saveContactImage(nameValuePairs, contact);

							if (TextUtils.isEmpty(contact.imageFileName)) {
								isAllDownloaded = false;
							}

							Thread.sleep(50);
						}
					} while (cursor.moveToNext());
					cursor.close();

					// Pages hold 1000 rows; a full page means more may follow.
					int offset = 0;
					// Worked example: 2500 rows give pages at offsets 0, 1000 and 2000 holding
					// 1000, 1000 and 500 rows; the short page ends the loop. For exactly 2000 rows
					// a third, empty page is fetched and closed before the break.
					while (rowsFetched == 1000) {
						offset++;
						cursor = queryWebContactsPage(offset * 1000);
						rowsFetched = cursor.getCount();
						if (rowsFetched == 0) {
							cursor.close();
							break;
						}
						cursor.moveToFirst();
						do {
							ContactItem contact = readContactItem(cursor);
							List<NameValuePair> nameValuePairs = new ArrayList();
							nameValuePairs.add(nameValuePair8);
							nameValuePairs
									.add(new BasicNameValuePair("uid",
											String.valueOf(contact.n_uid)));
							if (contact.hasImage
									&& TextUtils
											.isEmpty(contact.imageFileName)) {
								saveContactImage(nameValuePairs, contact);

								if (TextUtils
										.isEmpty(contact.imageFileName)) {
									isAllDownloaded = false;
								}

								Thread.sleep(50);
							}
						} while (cursor.moveToNext());
						cursor.close();
					}
				}
				if (isAllDownloaded) {
					preferenceStore.put("all_images_downloaded", true);
				}
			}

			// The image cache is cleared so views load heads from the new files; an empty first
			// page returns before reaching this.
			com.obvaren.emicall.cache.ImageLoader.getInstance()
					.clearCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Downloads one contact's head image through the super image request, if it has one and no
	 * file yet.
	 */
	public static void saveContact(ContactItem contact) {
		saveContactImages(Collections.singletonList(contact));
	}

	/** Stores a new contact row in webcontacts. */
	public static Uri insertData(ContactItem contact) {
		return ContactDao.insertContact(appContext, contact);
	}

	/**
	 * Writes the contact's fields to its stored row (same esn head and uid), keeping the stored
	 * image file name; while a download transaction is open, through that transaction.
	 */
	public static int updateContact(ContactItem contact) {
		// Inside an open download transaction the row is written through it, so it sees rows
		// inserted earlier in that transaction; otherwise the provider path is used. The esn head,
		// turned from null to "" first, and the uid fill the selection.
		SQLiteDatabase db = getInstance().database;
		if (db != null && db.inTransaction()) {
			if (TextUtils.isEmpty(contact.n_esnhead)) {
				contact.n_esnhead = "";
			}
			return db.update("webcontacts", buildContactValues(contact, false),
					CacheRegistry.ContactCache.getEsnheadSelection() + " and n_uid = ?",
					new String[] { contact.n_esnhead, String.valueOf(contact.n_uid) });
		}
		return ContactDao.updateContact(appContext, contact);
	}

	/**
	 * Same storage as saveContactImage, but through the super image request. A write failure
	 * returns false from the catch, leaving the stream open and the row unchanged. A successful
	 * write records the file name, closes the stream and connection and returns true.
	 */
	private static boolean saveContactImage2(
			List<NameValuePair> nameValuePairs, ContactItem contact) {
		boolean isSaveImageSuccess = false;

		WebService.getInstance(appContext);
		InputStream in = WebService
				.getInstance().downloadSuperImageToStream(nameValuePairs);
		if (in != null) {
			byte[] bytes = FileUtils.readBytes(in);

			String fileName = Md5Util.md5Hex(bytes);

			File head_head = new File(FileUtils.headPath);
			if (!head_head.exists()) {
				head_head.mkdirs();
			}

			File path = new File(FileUtils.headPath + fileName);
			FileOutputStream fos = null;
			BufferedOutputStream bos = null;

			try {
				fos = new FileOutputStream(path);
				bos = new BufferedOutputStream(fos);

				bos.write(bytes);
			} catch (FileNotFoundException localFileNotFoundException) {
				localFileNotFoundException.printStackTrace();
				return isSaveImageSuccess;
			} catch (IOException localIOException9) {
				localIOException9.printStackTrace();
				return isSaveImageSuccess;
			} finally {
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException localIOException21) {
						localIOException21.printStackTrace();
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException localIOException22) {
						localIOException22.printStackTrace();
					}
				}
			}
			contact.imageFileName = fileName;
			updateContactImage(contact);

			try {
				in.close();
			} catch (IOException localIOException13) {
				localIOException13.printStackTrace();
			}

			WebService.getInstance().closeCurrentConnection();
			return true;
		}
		return isSaveImageSuccess;
	}

    /**
     * For each contact marked as having an image but no file name, asks the super image request
     * with the stored token, uid, esn head and super id plus the contact's esn head and uid. Each
     * download is followed by a 50 ms pause. A null list does nothing; an exception ends the loop
     * for all remaining contacts.
     */
    public static void saveContactImages(List<ContactItem> contactItems) {
        try {
            AppLog.warn("DBHelper", "Download other Contacts Image!");
            if (contactItems != null) {
                BasicNameValuePair eid = new BasicNameValuePair("eid", WebUrlManager.getInstance().getEnterpriseId());
                PreferenceStore preferenceStore = new PreferenceStore(appContext);
                for (ContactItem contactItem1 : contactItems) {
                    List<NameValuePair> params = new ArrayList<>();
                    params.add(eid);
                    if (contactItem1.hasImage && TextUtils.isEmpty(contactItem1.imageFileName)) {
                        BasicNameValuePair token = new BasicNameValuePair("token", preferenceStore.getString(
                                "emicall_token"));
                        params.add(token);
                        BasicNameValuePair ballId = new BasicNameValuePair("uid", preferenceStore.getString("uid"));
                        BasicNameValuePair ent_id = new BasicNameValuePair("esnhead", preferenceStore.getString(
                                "ep_id"));
                        BasicNameValuePair theId = new BasicNameValuePair("target-esnhead", contactItem1.n_esnhead);
                        BasicNameValuePair tid = new BasicNameValuePair("target-uid", String.valueOf(contactItem1.n_uid));
                        params.add(new BasicNameValuePair("supent_id", preferenceStore.getString("super_id",
                                null)));
                        params.add(ent_id);
                        params.add(ballId);
                        params.add(theId);
                        params.add(tid);
                        saveContactImage2(params, contactItem1);
                        Thread.sleep(50);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stamps every contact from a sync reply with the user's own esn head and display before
     * upserting it by uid, so the synced rows belong to the local enterprise.
     */
    private static void updateWebContacts(List<ContactItem> items) {
        String esnhead = UserSession.getInstance().getEsnHead();
        String esnham = UserSession.getInstance().getEsnDisplay();

        if (items != null) {
            for (int i = 0, l = items.size(); i < l; i++) {
                items.get(i).n_esnhead = esnhead;
                items.get(i).esndisplay = esnham;

                if (ContactDao.contactExists(appContext, items.get(i).n_uid)) {
                    //update a contact
                    ContactDao.updateContact(appContext, items.get(i));
                } else {
                    //insert a contact
                    ContactDao.insertContact(appContext, items.get(i));
                }
            }
        }
    }

    private static boolean syncDeletedContacts(String json) {
        boolean result = false;
        List<String> tids = JsonOperations.parseDeleteUids(json);
        if (tids != null) {
            for (int i = 0, l = tids.size(); i < l; i++) {
                // Each uid must be numeric; Integer.valueOf throws otherwise, and the exception
                // leaves sync's loop through its catch.
                int uid = Integer.valueOf(tids.get(i));
                ContactItem contactItem = CacheRegistry.ContactCache.getInstance().getContactByUid(uid);
                // Listeners and meetings only hear about contacts still in the cache, but the row
                // is deleted either way.
                if (contactItem != null) {
                    //send broadcast
                    Intent intent = new Intent("contact_deleted");
                    intent.putExtra("NUMBER", contactItem.number);
                    appContext.sendBroadcast(intent);
                    //remove this user from meeting
                    EmiCallAgent.getInstance().removeUserFromMeetings(contactItem.number);
                }
                ContactDao.deleteContact(appContext, uid);
            }
            // True whenever the reply carried a parse result, even an empty list, so the sync
            // counts it as a change.
            result = true;
        }
        return result;
    }

    /**
     * Deletes each group id the reply lists as removed; true when the list was present.
     */
    private static boolean syncDeletedGroups(String json) {
        boolean result = false;
        List<String> gids = JsonOperations.parseDeleteGids(json);
        if (gids != null) {
            for (int i = 0, l = gids.size(); i < l; i++) {
                int gid = Integer.parseInt(gids.get(i));
                ContactDao.deleteGroup(appContext, gid);
            }
            result = true;
        }
        return result;
    }

    /**
     * Deletes each group membership the reply lists as removed; true when the list was present.
     */
    private static boolean syncGroupMembers(String json) {
        boolean result = false;
        List<ContactGroup> records = JsonOperations.parseDeleteOrder(json);
        if (records != null) {
            for (int i = 0, l = records.size(); i < l; i++) {
                ContactDao.deleteContactGroup(appContext, records.get(i));
            }
            result = true;
        }
        return result;
    }

    /**
     * Upserts each group from the reply by n_gid; true when the list was present.
     */
    private static boolean syncWebGroups(String json) {
        boolean result = false;
        List<WebGroup> items = JsonOperations.parseGroupList(json);
        if (items != null) {
            for (int i = 0, l = items.size(); i < l; i++) {
                if (ContactDao.groupExists(appContext, items.get(i).n_gid)) {
                    //update group
                    ContactDao.updateGroup(appContext, items.get(i));
                } else {
                    //insert group
                    ContactDao.insertWebGroup(appContext, items.get(i));
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * Upserts each membership from the reply, keyed by esn head, uid and gid. For an admin gid 0
     * is stored as -1, as saveContactGroups(ContactItem) does for a super user. True when the list
     * was present.
     */
    private static boolean saveContactGroups(String json) {
        boolean result = false;
        List<ContactGroup> groups = JsonOperations.parseGroupOrder(json);
        if (groups != null) {
            for (int i = 0, l = groups.size(); i < l; i++) {
                ContactGroup cg = groups.get(i);
                if (UserSession.getInstance().isAdmin() && cg.n_gid == 0) {
                    cg.n_gid = -1;
                }
                if (ContactDao.contactGroupExists(appContext, cg.n_esnhead, cg.n_uid, cg.n_gid)) {
                    //update contact group
                    ContactDao.updateContactGroup(appContext, cg);

                } else {
                    //insert contact group
                    ContactDao.insertContactGroup(appContext, cg);
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * Rebuilds the memberships of synced contacts under the user's own esn head, which
     * updateWebContacts has just stamped on them.
     */
    private static void refreshContactCache(List<ContactItem> contactItems) {
        replaceContactGroups(UserSession.getInstance().getEsnHead(), contactItems);
    }

    /**
     * Deletes each contact's memberships for the given esn head, then inserts new ones through the
     * provider from n_groups. Gid 0 maps to -1 for an admin and an empty list gives gid -2. The
     * api4100 account loses its rows and gets none back. New rows use the contact's own esn head,
     * while the delete uses the argument.
     */
    public static void replaceContactGroups(String esnhead, List<ContactItem> contactItems) {
        if (contactItems != null) {
            for (ContactItem contactItem : contactItems) {
                //remove old groups
                ContactDao.deleteGroupsOfContact(appContext, esnhead, contactItem.n_uid);

                if (!"api4100".equals(contactItem.number)) {
                    //insert new groups
                    boolean admin = UserSession.getInstance().isAdmin();
                    if (!StringUtils2.isEmpty((CharSequence) contactItem.n_groups)) {

                        String[] gids = contactItem.n_groups.split(",");
                        for (String gid : gids) {
                            ContactGroup group = new ContactGroup();
                            group.n_uid = contactItem.n_uid;
                            group.n_gid = Integer.valueOf(gid);
                            if (admin && group.n_gid == 0) {
                                group.n_gid = -1;
                            }
                            group.n_esnhead = contactItem.n_esnhead;
                            insertContactGroup(group);
                        }

                    } else {
                        ContactGroup group = new ContactGroup();
                        group.n_uid = contactItem.n_uid;
                        group.n_gid = -2;
                        group.n_esnhead = contactItem.n_esnhead;
                        insertContactGroup(group);
                    }
                }
            }
        }
    }

    /**
     * Downloads the photos of the uids a sync reply lists. Each is written under its digest name
     * and the name is saved, replacing any older file. A listed uid with no photo gets an empty
     * name and resets all_images_downloaded. Returns true when the list parsed.
     */
    private static boolean downloadImagesForUids(String json) {
        boolean result = true;

        List<String> uids = JsonOperations.parsePhotoList(json);

        if (uids != null) {
            // Drops to 0 when any listed uid has no image on the server, which resets
            // all_images_downloaded after the loop.
            int flag = 1;

            for (int i = 0; i < uids.size(); i++) {

                List<NameValuePair> params = new ArrayList<NameValuePair>();

                BasicNameValuePair uid = new BasicNameValuePair("uid", uids.get(i));
                BasicNameValuePair eid = new BasicNameValuePair("eid", WebUrlManager.getInstance().getEnterpriseId());
                params.add(eid);
                params.add(uid);

                InputStream is = null;
                WebService.getInstance(appContext);
                is = WebService.getInstance().downloadImageToStream(params);
                ContactItem contactItem = CacheRegistry.ContactCache.getInstance().getContactByUid(Integer.parseInt(uids.get(i)));

                // A listed uid means the server holds a photo, so the cached contact is flagged
                // before the download result is known.
                if (contactItem != null && !contactItem.hasImage) {
                    contactItem.hasImage = true;
                }
                if (is != null) {
                    byte[] bytes = FileUtils.readBytes(is);

                    // With an old file on record it is deleted first and the new bytes are written
                    // under this digest name. On success or failure the row is saved through
                    // deleteContactItem, with the old name kept when the write failed.
                    String fileName = Md5Util.md5Hex(bytes);

                    //delete current file and update icon file name in db
                    if (contactItem != null && !TextUtils.isEmpty(contactItem.imageFileName)) {
                        if (contactItem != null) {
                            new File(FileUtils.headPath + contactItem.imageFileName).delete();
                        }
                        File file = new File(FileUtils.headPath + fileName);
                        FileOutputStream fout = null;
                        BufferedOutputStream bout = null;
                        try {
                            fout = new FileOutputStream(file);
                            bout = new BufferedOutputStream(fout);
                            bout.write(bytes);
                        } catch (FileNotFoundException e1) {
                            e1.printStackTrace();
                            deleteContactItem(contactItem, true);
                            continue;
                        } catch (IOException e) {
                            e.printStackTrace();
                            deleteContactItem(contactItem, true);
                            continue;
                        } finally {
                            if (bout != null) {
                                try {
                                    bout.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (fout != null) {
                                try {
                                    fout.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (contactItem != null) {
                            contactItem.imageFileName = fileName;
                            deleteContactItem(contactItem, true);
                        }
                    } else {

                        // No file recorded yet: the head folder is created if needed, the file is
                        // written and its name stored, or an empty name is stored when writing
                        // fails.
                        File dir = new File(FileUtils.headPath);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        File file = new File(FileUtils.headPath + fileName);
                        FileOutputStream fout = null;
                        BufferedOutputStream bout = null;
                        try {
                            fout = new FileOutputStream(file);
                            bout = new BufferedOutputStream(fout);
                            bout.write(bytes);
                        } catch (FileNotFoundException e1) {
                            contactItem.imageFileName = "";
                            deleteContactItem(contactItem, true);
                            continue;
                        } catch (IOException e) {
                            e.printStackTrace();
                            contactItem.imageFileName = "";
                            deleteContactItem(contactItem, true);
                            continue;
                        } finally {
                            if (bout != null) {
                                try {
                                    bout.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (fout != null) {
                                try {
                                    fout.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        contactItem.imageFileName = fileName;
                        deleteContactItem(contactItem, true);
                    }
                } else {
                    //this contact don't have a photo
                    contactItem.imageFileName = "";
                    // deleteContactItem stores the cleared name, and flag marks the pass
                    // incomplete.
                    deleteContactItem(contactItem, true);
                    flag = 0;
                }
            }
            if (flag == 0) {
                PreferenceStore preferenceStore = new PreferenceStore(appContext);
                preferenceStore.put("all_images_downloaded", false);
            }
            ImageLoader.getInstance().clearCache();
        } else {
            // An unparseable list makes the result false, and nothing is downloaded.
            result = false;
        }
        return result;
    }

    /**
     * Downloads the head image of the contact with the given uid and stores its file name.
     *
     * @return always false
     */
    public static boolean downloadContactImage(String uid) {
        // One-uid form of downloadImagesForUids with the same file handling. The old file is
        // deleted, the new one written under its digest name, the row saved through
        // deleteContactItem and the image cache cleared. A missing image clears the stored name.
        // The contact must be in the cache for these steps.
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        BasicNameValuePair uid_kv = new BasicNameValuePair("uid", uid);
        BasicNameValuePair eid = new BasicNameValuePair("eid", WebUrlManager.getInstance().getEnterpriseId());
        params.add(eid);
        params.add(uid_kv);

        InputStream is = null;
        WebService.getInstance(appContext);
        is = WebService.getInstance().downloadImageToStream(params);
        ContactItem contactItem = CacheRegistry.ContactCache.getInstance().getContactByUid(Integer.valueOf(uid));

        if (contactItem != null && !contactItem.hasImage) {
            contactItem.hasImage = true;
        }
        if (is == null) {
            //this contact don't have a photo
            AppLog.error("DBHelper", "is == null");
            contactItem.imageFileName = "";
            deleteContactItem(contactItem, true);
        } else {
            byte[] bytes = FileUtils.readBytes(is);
            String fileName = Md5Util.md5Hex(bytes);

            //delete current file and update icon file name in db
            if (!TextUtils.isEmpty(contactItem.imageFileName)) {
                if (contactItem != null) {
                    new File(FileUtils.headPath + contactItem.imageFileName).delete();
                }
                File file = new File(FileUtils.headPath + fileName);
                FileOutputStream fout = null;
                BufferedOutputStream bout = null;
                try {
                    fout = new FileOutputStream(file);
                    bout = new BufferedOutputStream(fout);
                    bout.write(bytes);
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                    deleteContactItem(contactItem, true);
                } catch (IOException e) {
                    e.printStackTrace();
                    deleteContactItem(contactItem, true);
                } finally {
                    if (bout != null) {
                        try {
                            bout.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (fout != null) {
                        try {
                            fout.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                contactItem.imageFileName = fileName;
                deleteContactItem(contactItem, true);
            } else {

                File dir = new File(FileUtils.headPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(FileUtils.headPath + fileName);
                FileOutputStream fout = null;
                BufferedOutputStream bout = null;
                try {
                    fout = new FileOutputStream(file);
                    bout = new BufferedOutputStream(fout);
                    bout.write(bytes);
                } catch (FileNotFoundException e1) {
                    contactItem.imageFileName = "";
                    deleteContactItem(contactItem, true);
                } catch (IOException e) {
                    e.printStackTrace();
                    contactItem.imageFileName = "";
                    deleteContactItem(contactItem, true);
                } finally {
                    if (bout != null) {
                        try {
                            bout.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (fout != null) {
                        try {
                            fout.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                contactItem.imageFileName = fileName;
                deleteContactItem(contactItem, true);
            }
            ImageLoader.getInstance().clearCache();
        }
        return false;

    }
    SQLiteDatabase db;

    /**
     * Downloads all web contact data again when the last sync is too old,
     * otherwise runs an incremental sync. Returns whether anything changed.
     */
    public final boolean sync(Context context, String userName, String password, String eid) {
        boolean changed;
        // Requires free space for 512000 bytes; without it nothing happens and false is returned.
        if (!FileDownloadTask.hasSpaceFor(512000L)) {
            changed = false;
        } else {
            EmiCallApplication application = (EmiCallApplication) context.getApplicationContext();
            PreferenceStore prefs = new PreferenceStore(context);
            // The HTTP port is refreshed from the saved server port, defaulting to
            // WebUrlManager.sipPort.
            WebUrlManager.getInstance().setHttpPort(prefs.getString("server_port", WebUrlManager.sipPort));
            // No sync runs before one full download has completed and set
            // contacts_download_finish.
            if (!prefs.getBoolean("contacts_download_finish", false)) {
                changed = false;
            } else {
                changed = false;
                if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
                    String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
                    // Requests a signed authorization with a signature over the same version,
                    // timestamp and platform; the reply goes to SignKeyCallback and is not awaited
                    // here.
                    WebService.requestAuthorization("1.0", timestamp, "android",
                            ServerUtils.buildSignature("1.0", timestamp, "android", "YOUR_APP_KEY"),
                            new SignKeyCallback(this, timestamp, context));
                    // app_sync_last_time is stored in seconds, like the current time it is
                    // compared with. A stored "0" fails the second test, so a first sync always
                    // takes the incremental path.
                    String lastSync = prefs.getString("app_sync_last_time", "0");
                    long lastSyncTime = Long.parseLong(lastSync);
                    // 2332800 seconds are 27 days
                    if (System.currentTimeMillis() / 1000L - lastSyncTime > 2332800L && StringUtils2.toInt(lastSync) > 0) {
                        Logger.info("DBHelper", "long time not login");
                        if (lock.tryLock()) {
                            try {
                                if (!isNetworkConnected(application)) {
                                    return false;
                                }
                                Logger.info("DBHelper", "Start to redownload data!");
                                // Both sync-state tables and all web contacts are cleared before
                                // the download; if it fails or comes back empty, the contacts stay
                                // empty until a later full download.
                                appContext.getContentResolver().delete(ApiUris.PRIMARY_SYNC_URI, null, null);
                                appContext.getContentResolver().delete(ApiUris.SECONDARY_SYNC_URI, null, null);
                                clearWebContacts();
                                try {
                                    // Labelled block: break download skips the writes and the
                                    // commit but still runs the finally and the steps after the
                                    // try, so the finish broadcasts go out even for an empty
                                    // download.
                                    download: {
                                        Logger.info("DBHelper", "update UI first!");
                                        appContext.sendBroadcast(new Intent("load_webcontact"));
                                        SyncServiceHelper.getInstance(appContext).setDataLoading(true);
                                        PreferenceStore store = new PreferenceStore(appContext);
                                        String passwordHash = Md5Util.md5Hex(password.getBytes());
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
                                            List<ContactItem> contacts = fetchContacts(params);
                                            if (contacts == null || contacts.size() == 0) {
                                                Logger.error("DBHelper", "Download Super Contact error!");
                                                break download;
                                            }
                                            List<WebGroup> superGroups = WebService.getInstance(appContext).getSuperGroups(eid, token, esnHead);
                                            WebService.getInstance(appContext);
                                            List<WebGroup> subGroups = WebService.getSubGroups(superGroups, eid, token, esnHead);
                                            List<WebGroup> groups = fetchSubGroups(params, rootGroup);
                                            List<ContactGroup> contactGroups = fetchContactGroups(params);
                                            List<ContactItem> superContacts = null;
                                            if (superGroups != null) {
                                                superContacts = WebService.getInstance(appContext).getSuperContacts(eid, token, superGroups);
                                            }
                                            // Same transaction pattern as downloadWebContacts.
                                            // Unlike it, each contact is written again with
                                            // updateContact, which takes the transaction path
                                            // because one is open, instead of rebuilding
                                            // memberships from n_groups.
                                            openTransaction();
                                            insertWebGroup(rootGroup);
                                            insertWebGroups(superGroups);
                                            insertWebGroups(subGroups);
                                            insertWebGroups(groups);
                                            insertContactGroups(contactGroups);
                                            if (superContacts != null && superContacts.size() > 0) {
                                                contacts.addAll(superContacts);
                                                WebContactInfo.getInstance().addContactList(superContacts);
                                            }
                                            insertWebContacts(contacts);
                                            for (ContactItem item : contacts) {
                                                updateContact(item);
                                            }
                                            if (contacts.size() > 8000) {
                                                store.put("enterprise_type", "1");
                                            } else {
                                                store.put("enterprise_type", "0");
                                            }
                                        } else {
                                            List<ContactItem> contacts = fetchContacts(params);
                                            if (contacts == null || contacts.size() == 0) {
                                                Logger.error("DBHelper", "Download Contact error!");
                                                break download;
                                            }
                                            List<WebGroup> groups = fetchGroups(params);
                                            List<ContactGroup> contactGroups = fetchContactGroups(params);
                                            openTransaction();
                                            insertWebGroups(groups);
                                            insertContactGroups(contactGroups);
                                            insertWebContacts(contacts);
                                            for (ContactItem item : contacts) {
                                                updateContact(item);
                                            }
                                            if (contacts.size() > 8000) {
                                                store.put("enterprise_type", "1");
                                            } else {
                                                store.put("enterprise_type", "0");
                                            }
                                        }
                                        commitTransaction();
                                        Logger.info("DBHelper", "End to Download the Web Contact Data!");
                                        WebGroupInfo.getInstance().createWebGroupMap();
                                        appContext.sendBroadcast(new Intent("refresh_web_group"));
                                        WebUrlManager.getInstance().refreshContact();
                                        store.put("contacts_download_finish", true);
                                        checkSelfContact(WebUrlManager.getInstance().getUserName());
                                    }
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                } finally {
                                    // Closing also rolls back an uncommitted transaction, and the
                                    // data-loading flag is cleared in every case.
                                    closeDatabase();
                                    SyncServiceHelper.getInstance((Context) application).setDataLoading(false);
                                }
                                finishDownload();
                                finishDownloadCleanup();
                                application.sendBroadcast(new Intent("download_finish"));
                                // The last-sync time is reset, so the following calls take the
                                // incremental path again.
                                prefs.put("app_sync_last_time", String.valueOf(System.currentTimeMillis() / 1000L));
                                WebUrlManager.getInstance().refreshContact();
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
                        // Set whether or not the lock was taken, so this branch reports a change
                        // even when another sync held the lock; only a missing network returns
                        // false.
                        changed = true;
                    } else {
                        Logger.info("DBHelper", "syncDBMutex");
                        if (lock.tryLock()) {
                            Logger.info("DBHelper", "Start to Synchronized Data process!");
                            try {
                                PreferenceStore store = new PreferenceStore(context);
                                String passwordHash = Md5Util.md5Hex(password.getBytes());
                                BasicNameValuePair userPair = new BasicNameValuePair("un", WebUrlManager.getInstance().getUserName());
                                BasicNameValuePair passwordPair = new BasicNameValuePair("pwd", passwordHash);
                                BasicNameValuePair eidPair = new BasicNameValuePair("eid", WebUrlManager.getInstance().getEnterpriseId());
                                // Super-IP accounts with a stored SYNC_ID ask the server whether
                                // super data changed; without one only the super groups are
                                // requested and no change is recorded. The session is refreshed on
                                // both paths.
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
                                        changed = WebService.getInstance(context).isSyncSuperData(superParams);
                                    }
                                    UserSession.getInstance().refresh();
                                } else {
                                    UserSession.getInstance().refresh();
                                    changed = false;
                                }
                                Logger.info("DBHelper", "Synchronized Customer Circle Permission Process!");
                                // The customer-circle permission is fetched on every incremental
                                // sync; a failure here is logged and does not stop the data sync
                                // below.
                                try {
                                    List<NameValuePair> circleParams = new ArrayList<>();
                                    String circlePasswordHash = Md5Util.md5Hex(password.getBytes());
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
                                // syncId starts at "0", so the loop always runs at least once.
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
                                    if (application.getCallinType() == 4 || application.getCallinType() == -1) {
                                        params.add(flagPair);
                                    }
                                    // Once a sync id is stored it is sent; only while none is
                                    // stored does the request fall back to the last upgrade time.
                                    // Each pass asks for at most 1000 changes.
                                    if (StringUtils2.toInt(lastSyncId) > 0) {
                                        params.add(syncIdPair);
                                    } else {
                                        params.add(upgradeTimePair);
                                    }
                                    params.add(amountPair);
                                    WebService.getInstance(context);
                                    String response = WebService.getInstance().isSyncData(params);
                                    // A reply that is not a JSON object with a data object throws
                                    // here; the catch below sets false, the lock is released and
                                    // false is returned.
                                    JSONObject data = new JSONObject(response).getJSONObject("data");
                                    String maxSyncId = data.optString("maxSyncId");
                                    syncId = data.optString("syncId");
                                    Logger.info("DBHelper", "syncData strMaxSyncId: " + maxSyncId);
                                    Logger.info("DBHelper", "syncData strSyncId: " + syncId);
                                    // Worked numbers: stored 500 and a reply with maxSyncId 1500
                                    // and syncId 1800 give lastSyncId 1500 and another pass from
                                    // 1500. A reply with maxSyncId 1800 then makes it 1800, equal
                                    // to syncId, ending the loop. A maxSyncId of 0 or less falls
                                    // back to syncId; the stored id never moves back.
                                    lastSyncId = store.getString("app_sync_upgrade_id", "0");
                                    if (StringUtils2.toInt(maxSyncId) <= 0) {
                                        if (StringUtils2.toInt(syncId) > StringUtils2.toInt(lastSyncId)) {
                                            lastSyncId = syncId;
                                        }
                                    } else if (StringUtils2.toInt(maxSyncId) > StringUtils2.toInt(lastSyncId)) {
                                        lastSyncId = maxSyncId;
                                    }
                                    Logger.info("DBHelper", "syncData strLastSyncId: " + lastSyncId);
                                    store.put("app_sync_upgrade_id", lastSyncId);
                                    store.put("app_sync_last_time", String.valueOf(System.currentTimeMillis() / 1000L));
                                    Logger.info("DBHelper", "Synchronized:" + response);
                                    if (response != null) {
                                        JsonOperations.saveUpgradeTime(response, context);
                                        JsonOperations.applySettings(application, response);
                                        // A group or contact reset empties those tables before
                                        // this reply's rows are applied.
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
                                        // The non-short-circuit | runs every sync step even after
                                        // one reports a change; || would skip the rest.
                                        boolean dataChanged = changed | syncWebGroups(response) | saveContactGroups(response)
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
                                        // The in-memory customer list is rebuilt from the database
                                        // whenever the reply carried either list, even an empty
                                        // one.
                                        if (customers != null || customerIds != null) {
                                            WebCustomerInfo.getInstance().clear();
                                            WebCustomerInfo.getInstance().addCustomerList(queryAllCustomers());
                                            WebCustomerInfo.getInstance().setLoadFinished(true);
                                        }
                                        changed = dataChanged | syncCustomerEvents(response);
                                    }
                                }
                                // Only a change reloads contacts into memory; this runs after all
                                // passes, still under the lock.
                                if (changed) {
                                    WebUrlManager.getInstance().refreshContact();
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
        // Page counter; page n reads rows from offset n times 1000.
        int page = 0;
        // A load already running makes this call return at once, without the refresh broadcasts.
        if (loadLock.tryLock()) {
            try {
                Logger.info("DBHelper", "Load Web Group Data from Database...");
                if (refreshGroups) {
                    WebGroupInfo.getInstance().createWebGroupMap();
                }
                WebContactInfo.getInstance().clear();
                PreferenceStore prefs = new PreferenceStore(appContext);
                // Large enterprises are never loaded into memory: the cache stays empty and only
                // enterprise_type is set.
                if (prefs.isLargeEnterprise()) {
                    prefs.put("enterprise_type", "1");
                    return;
                }
                prefs.put("enterprise_type", "0");
                Logger.info("DBHelper", "Load Web Contact Data from Database...");
                Cursor cursor = queryWebContactsPage(0);
                if (cursor == null) {
                    return;
                }
                int count = cursor.getCount();
                Logger.info("DBHelper", "Load Web Contact counts " + count);
                // With no stored contacts the method ends without marking the cache loaded or
                // broadcasting.
                if (count != 0) {
                    ArrayList<ContactItem> list = new ArrayList<>();
                    cursor.moveToFirst();
                    do {
                        ContactItem item = readContactItem(cursor);
                        // Admins see everyone. Otherwise getContactsType picks the rule: 0 all; 1
                        // only members of the user's groups; 2 everyone, mobile hidden outside
                        // those groups; 3 everyone, mobile hidden; 4 only group members, mobile
                        // and telephone hidden; any other value all. The same switch repeats for
                        // later pages below, so a change must go into both.
                        if (WebUrlManager.getInstance().isAdmin()) {
                            list.add(item);
                        } else {
                            switch (application.getContactsType()) {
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
                                    if (WebUrlManager.getInstance().isAdmin()) {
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
                        // Runs while the previous page was full; page 1 reads from offset 1000. An
                        // empty page is closed and ends the loop.
                        page++;
                        Cursor pageCursor = queryWebContactsPage(page * 1000);
                        count = pageCursor.getCount();
                        if (count == 0) {
                            pageCursor.close();
                            break;
                        }
                        pageCursor.moveToFirst();
                        do {
                            ContactItem item = readContactItem(pageCursor);
                            if (WebUrlManager.getInstance().isAdmin()) {
                                list.add(item);
                            } else {
                                switch (application.getContactsType()) {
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
                                        if (WebUrlManager.getInstance().isAdmin()) {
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
                    ContactCache.getInstance().clearCache();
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

    /**
     * Maps a webcontacts row to a ContactItem. The pinyin column must be non-null: shortName and
     * pinYinToNum derive from it, and toLowerCase would throw. Transient flags start false, a null
     * esn head becomes "", and hasphoto counts as true for any value above 0.
     */
    public static ContactItem readContactItem(Cursor cursor) {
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
        contactItem.shortName = FileUtils.removeLowercase(contactItem.pinyin);
        contactItem.pinYinToNum = FileUtils.toDigitString(contactItem.pinyin.toLowerCase());
        contactItem.isChecked = false;
        contactItem.isFromSearch = false;
        contactItem.isInMeeting = false;
        contactItem.isOnLine = false;
        if (contactItem.n_esnhead == null) {
            contactItem.n_esnhead = "";
        }
        // the older field names the tree views read
        contactItem.UID = contactItem.n_uid;
        contactItem.esn = contactItem.n_esnhead;
        contactItem.groups = contactItem.n_groups;
        return contactItem;
    }

    /**
     * Maps a customer row to a CRMItem, including the latest event fields that updateCustomerEvent
     * copies onto it.
     */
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
     * True only when an active network exists and reports connected; any exception, such as a
     * missing service, gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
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
     * Insert form: includes the image file name, unlike the update form updateContact uses.
     */
    public static final ContentValues toInsertValues(ContactItem contactItem) {
        return buildContactValues(contactItem, true);
    }

    /**
     * Builds the webcontacts columns of a contact. Null esn head and groups become "" on the item
     * itself, so the stored key never holds null. When z is false the imagefilename column is left
     * out, which keeps the stored file name on update.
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
        contentValues.put("hasphoto", Boolean.valueOf(contactItem.hasImage));
        contentValues.put("roles", Integer.valueOf(contactItem.roles));
        contentValues.put("version", contactItem.clientVersion);
        contentValues.put("real_phone", contactItem.real_phone);
        return contentValues;
    }

    /**
     * Builds a customer row and sets isContainsSelf when the comma list uids holds the user's uid
     * as a whole element. Example: "12,34" with uid 34 gives true; "134" gives false, since a
     * single value is compared whole. The flag is also stored on the item.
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
        String selfId = UserSession.getInstance().getUid();
        if (!TextUtils.isEmpty(cRMItem.uids)) {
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

    /**
     * One-to-one copy of a CRM event into its columns; the event id is the key updateCRMEvents and
     * deleteEvent use.
     */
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
     * Inserts contacts through the open transaction, skipping api4100; openTransaction must come
     * first, since database is null outside one. An empty or null list does nothing.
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
     * Upserts each customer by cid with one lookup query per item; the cursor only tells insert
     * from update and is closed each time.
     */
    private static void updateCustomers(List<CRMItem> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        for (CRMItem cRMItem : list) {
            Cursor query = appContext.getContentResolver().query(ApiUris.CRM_ITEM_URI, null, "cid = ?", new String[]{"" + cRMItem.cid}, null);
            if (query == null || query.getCount() <= 0) {
                ContentValues crmItemValues = crmItemValues(cRMItem);
                appContext.getContentResolver().insert(ApiUris.CRM_ITEM_URI, crmItemValues);
            } else {
                ContentValues crmItemValues2 = crmItemValues(cRMItem);
                appContext.getContentResolver().update(ApiUris.CRM_ITEM_URI, crmItemValues2, " cid = ? ", new String[]{"" + cRMItem.cid});
            }
            if (query != null) {
                query.close();
            }
        }
    }

    /**
     * Inserts every customer without checking for an existing cid, each through its own provider
     * call; downloadCustomers calls it after clearing the in-memory list.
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
     * Deletes each customer and all of its events by cid.
     */
    private static void deleteCustomers(List<Integer> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            int intValue = list.get(i).intValue();
            appContext.getContentResolver().delete(ApiUris.CRM_ITEM_URI, " cid = ? ", new String[]{"" + intValue});
            appContext.getContentResolver().delete(ApiUris.CRM_EVENT_URI, " cid = ? ", new String[]{"" + intValue});
        }
    }

    private static void deleteCustomerEvents(List<Integer> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            deleteEvent("" + list.get(i).intValue());
        }
    }

    /**
     * Deletes one CRM event by id and returns the count.
     */
    public static int deleteEvent(String str) {
        return appContext.getContentResolver().delete(ApiUris.CRM_EVENT_URI, " id = ? ", new String[]{str});
    }

    /**
     * Upserts each event by id, the same pattern as updateCustomers.
     */
    public static void updateCRMEvents(List<CRMEvent> list) {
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
     * Sets the reminder clock and alert time of one event by id.
     */
    public static void updateEventClock(int i, String str, String str2) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("e_clock", str);
        contentValues.put("e_alert_time", str2);
        appContext.getContentResolver().update(ApiUris.CRM_EVENT_URI, contentValues, " id = ? ", new String[]{"" + i});
    }

    /**
     * Copies the newest event of a customer onto the customer row. When the customer's event_time
     * already equals that event's modify_time nothing changes. Otherwise call state, call type,
     * dialing, incoming, type, detail and time are copied; with no event nothing is written.
     */
    public static void updateCustomerEvent(int i) {
        Cursor query = appContext.getContentResolver().query(ApiUris.CRM_EVENT_URI, null, "cid = ?", new String[]{"" + i}, "modify_time DESC ");
        Cursor query2 = appContext.getContentResolver().query(ApiUris.CRM_ITEM_URI, null, "cid = ?", new String[]{"" + i}, null);
        String str = "";
        // The customer cursor is closed here on this path and further down on the others.
        if (query2 != null && query2.getCount() > 0 && query2.moveToFirst()) {
            String string = query2.getString(query2.getColumnIndex("event_time"));
            query2.close();
            if (query != null && query.getCount() > 0 && query.moveToFirst()) {
                str = query.getString(query.getColumnIndex("modify_time"));
            }
            if (string != null && string.equals(str)) {
                Logger.info("DBHelper", "updateCustomerEvent no need update customer event");
                if (query != null) {
                    query.close();
                }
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
     * Builds a webgroup row; a null esn head is replaced by "" on the group itself.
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
     * Builds a contactgroup row; null esn head and oid become "" on the record, and mid is copied
     * as it is.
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

    /**
     * Inserts one membership through the provider and returns the new row id parsed from the
     * returned URI.
     */
    private static long insertContactGroup(ContactGroup contactGroup) {
        return ContentUris.parseId(appContext.getContentResolver().insert(ApiUris.CONTACT_GROUP_URI, contactGroupValues(contactGroup)));
    }

    /**
     * Writes downloaded memberships through the open transaction; openTransaction must come first.
     * For a super user group id 0 is rewritten to -1 on the record itself before insert.
     */
    private void insertContactGroups(List<ContactGroup> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        boolean negativeDefaultGroup = UserSession.getInstance().isSuperUser();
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
     * Inserts one file-piece row and returns its id from the returned URI; state is stored as an
     * integer.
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
     * Rewrites every column of the piece matching name and link. Returns the row count, or -1 when
     * another update holds dbLock or the update throws.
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
        return -1;
    }

    /**
     * Returns all piece rows of a file in piece_order order; an empty list when there are none or
     * the query fails at once.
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
     * Same as getFilesByName but leaves out pieces whose sender is the current user.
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
     * Resets the pieces of a file that are in state 6 to state 0; pieces in other states keep
     * theirs.
     */
    public static void resetDownloadState(String str) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("state", (Integer) 0);
        appContext.getContentResolver().update(ApiUris.FILES_URI, contentValues, "name = ? and state = 6", new String[]{str});
    }

    /**
     * Pieces of a file except those with piece_order "-1", in piece_order order.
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

	/**
	 * Maps a file row back to FileInfo; the strings come back as insertFileInfo stored them.
	 */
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

    /**
     * The numeric id goes into the clause in quotes; as a long it holds only digits and a sign.
     */
    public static boolean deleteCallLogById(long id) {
        Uri uri = Uri.parse("content://com.obvaren.emicall.db/calllogs");
        int result = appContext.getContentResolver().delete(uri, " _id = '" + id + "'", null);
        return result > 0;
    }

    /**
     * Queries any provider table by path. The second parameter is the selection clause, not a sort
     * order, and selections are its arguments. The caller closes the cursor.
     */
    public static Cursor queryTable(String uriType, String sortby, String[] selections) {
        Uri uri = Uri.parse("content://com.obvaren.emicall.db/" + uriType);
        Cursor mCursor = appContext.getContentResolver().query(uri,
                null, sortby, selections, null);
        return mCursor;
    }

    /**
     * Every row of the table at that path; the caller closes the cursor.
     */
    public static Cursor queryAll(String uriType) {
        Uri uri = Uri.parse("content://com.obvaren.emicall.db/" + uriType);
        Cursor mCursor = appContext.getContentResolver().query(uri,
                null, null, null, null);
        return mCursor;
    }

    /**
     * Appends a LIMIT clause to the sort order: lastID 2000 gives "_id limit 2000 , 1000", rows
     * 2001 to 3000 by _id. The argument is an offset, not an id; the caller closes the cursor.
     */
    private static Cursor queryWebContactsPage(int lastID) {
        String orderBy = "_id limit " + lastID + " , 1000";
        Uri uri = Uri.parse("content://com.obvaren.emicall.db/webcontacts");
        Cursor mCursor = appContext.getContentResolver().query(uri,
                null, null, null, orderBy);
        return mCursor;
    }

    /**
     * A non-null inputString searches number and mobile as a substring; otherwise a non-null
     * pinyinQuery searches the display name. Results go through readContactItem, so each row needs
     * a pinyin value.
     */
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

    /**
     * If the member filter takes the first argument, to binds to n_uid and from to n_gid; only
     * rows with an empty oid are kept. The caller closes the cursor.
     */
    public static Cursor queryMessagesByUserAndGroup(String userHostAddress, String from, String to) {

        Cursor cursor = appContext.getContentResolver().query(
                ApiUris.GROUP_NUMBERS_URI,
                null,
                CacheRegistry.ContactCache.getGroupMemberFilter() + " and n_uid =? and n_gid =? and "
                        + ContactDao.getEmptyOidClause(),
                new String[]{userHostAddress, to, from}, null);
        return cursor;
    }

    /**
     * to goes into the IN list unquoted and must be a comma-separated list of numbers such as
     * 3,5,9.
     */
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

    /**
     * One row per distinct uid, gid and esn head among members with an empty oid, sorted by gid.
     */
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
     * Uploads a version report for a contact, built by JsonOperations with the app's version code.
     * Any failure is logged and the report is dropped; last_upload_version changes only after the
     * upload call returns.
     */
    public static void uploadContactItem(ContactItem contactItem) {

        if (contactItem != null) {
            try {
                // 获取版本号
                PackageInfo pinfo = appContext.getPackageManager()
                        .getPackageInfo(appContext.getPackageName(), 0);
                int versionCode = pinfo.versionCode;

                // The form carries the user name, the MD5 hex of the SIP URI as pwd and the
                // enterprise id.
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
                if (logcatfile != null) {
                    // The upload is named after the current time in milliseconds plus .txt;
                    // afterwards the version code is recorded as last uploaded. A null report
                    // skips both.
                    String filename = (new Date().getTime()) + ".txt";
                    byte[] bin = logcatfile.getBytes();
                    HttpUploader.upload(WebUrlManager.getInstance().getUpdateInfoUrl(), bin, param, filename);

                    PreferenceStore preference = new PreferenceStore(appContext);
                    preference.put("last_upload_version", "" + versionCode);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }
    }

    /**
     * Runs once while initiate_messages is true: creates the all-company meeting w_all (quantity
     * 2) and, for super-IP accounts, the national n_all (quantity 12) if missing. Then it inserts
     * a feedback message whose text depends on the province. It also adds a default calendar event
     * when none is bound, then clears the flag.
     */
    public static void initMessages2(Context mContext, boolean isGroupExit) { /* Init Messages */

        PreferenceStore preference = new PreferenceStore(mContext);
        if (preference.getBoolean("initiate_messages")) {

            // The creation time is now minus the stored server time difference, as a millisecond
            // string; Long.decode turns it back into the message date.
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
            ChatMessage.feedbackAddress = "sip:feedback@"
                    + WebUrlManager.getInstance().getServerHost();

            ChatMessage msder = new ChatMessage(ChatMessage.feedbackAddress, "SELF", "", mContext.getString(R.string.feedback_default),
                    GroupXmlUtils.TEXT_MIME_TYPE, Long.decode(mtime).longValue(), 1,
                    ChatMessage.feedbackAddress, "",
                    ChatMessage.feedbackAddress);

            msder.setGroupExit(isGroupExit);

            // A later province test replaces the message built before it, so when both match the
            // second text wins.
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

            resolver.insert(ChatMessage.MESSAGE_URI, msder.toContentValues());

            if (!CalendarPrefs.isCalendarBound(mContext)) {
                CalendarEventHelper.addAttCalEventDefault(mContext);
            }

            preference.put("initiate_messages",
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
     * True when a call-log row has both this date and this number; errors count as absent.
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

    /**
     * Every customer row mapped by readCrmItem; an empty list when the cursor is null.
     */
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
     * cid 0 returns null without a query; otherwise the first row with that cid, or null. The
     * integer is written straight into the clause.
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
     * Counts the record rows of one customer; 0 when the query fails.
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

    /**
     * Loads the rows of one Excel table, with row numbers recomputed by loadExcelData.
     */
    public final ArrayList<ExcelData> getAllExcelData2(String tableId) {
        ArrayList<ExcelData> mData = new ArrayList<>();

        mData = loadExcelData(tableId);

        Logger.info("DBHelper", "getAllExcelData(), eData:" + mData.size()
                        + ", tableId:" + tableId
        );
        return mData;

    }

    /**
     * Reads every cell of a table and renumbers the data rows by the rand that ties cells of one
     * row together. Row "0" is the header and keeps its number. Returns what was read even when
     * renumbering throws.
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

                    // Cells of column 3 in data rows decide the row order.
                    if (!eData.row.equals("0") && eData.column.equals("3")) {
                        cData.add(eData);
                    }
                    Logger.info("DBHelper", "sortDataByOrder(), cData.size:" + cData.size()
                            + ", tableId:" + tableId + ", random:" + eData.rand
                            + ", content:" + eData.content + ", eData.mode:" + eData.mode
                            + ", eData.column:" + eData.column
                            + ", eData.row:" + eData.row);

                } while (c.moveToNext());

                // With two or more column-3 cells, they are sorted with ExcelDataComparator and
                // renumbered 1 to n, and each data cell takes the row of the column-3 cell sharing
                // its rand. Example: sorted rands B, A, C get rows 1, 2, 3, so a cell with rand A
                // moves to 2. A cell with rand D gets 4, as does every other unmatched cell.
                if (cData.size() > 1) {
                    Collections.sort(cData, new ExcelDataComparator(this));
                    renumberExcelRows(cData);
                    for (int i = 0; i < mData.size(); i++) {
                        ExcelData mdata = mData.get(i);
                        if (mdata.row.equals("0")) {
                            continue;
                        }
                        int row = findExcelRow(cData, mdata);
                        if (row == -1) {
                            row = maxExcelRow(cData) + 1;
                            mdata.row = row + "";
                        } else {
                            mdata.row = row + "";
                        }
                    }
                } else {

                    // With at most one column-3 cell, rows follow the first appearance of each
                    // rand in cursor order: rands X, Y, X give rows 1, 2, 1.
                    StringBuilder rands = new StringBuilder("");
                    HashMap<String, String> rows = new HashMap<>();
                    int index = 0;

                    for (int i = 0; i < mData.size(); i++) {
                        ExcelData mdata = mData.get(i);
                        if (mdata.row.equals("0")) {
                            continue;
                        }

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
     * Highest row number among the cells; 0 for an empty list.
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
     * Numbers the sorted cells 1 to n in list order.
     */
    private static void renumberExcelRows(ArrayList<ExcelData> cData) {
        for (int i = 0; i < cData.size(); i++) {
            cData.get(i).row = (i + 1) + "";
        }
    }

    /**
     * Row of the last cell with the same rand, or -1 when none matches.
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
     * Renames a table in both places that hold its name: every cell row and every message row with
     * this table id.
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
     * True as soon as any row of the table has status "5"; false when none does or the query
     * fails.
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

    /**
     * Inserts one group through the open transaction; openTransaction must come first.
     */
    public final void insertWebGroup(WebGroup webGroup) {
        ContentValues cv = webGroupValues(webGroup);
        database.insert("webgroup", null, cv);
    }

    /**
     * A null list does nothing; each group goes through insertWebGroup.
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
     * Inserts each item inside one transaction. With a plain insert a row whose _id already exists
     * is not added, since SQLiteDatabase.insert returns -1 on conflict, while the other rows still
     * go in.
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

    /**
     * Rewrites all columns of the row with the item's id.
     */
    public static void updateTeleCustomer(TeleCustomerItem item) {

        ContentValues cv = teleCustomerValues(item);
        appContext.getContentResolver().update(
                ApiUris.TELE_CUSTOMER_URI, cv, " _id = ? ",
                new String[]{item.id + ""});
    }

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
            openTransaction();
            for (TeleCustomerItem item : teleCustomerItems) {
                ContentValues values = teleCustomerValues(item);
                // CONFLICT_REPLACE removes the row with the conflicting key and inserts this one,
                // so repeated downloads overwrite rather than fail.
                database.insertWithOnConflict("telemarket", null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
            }
            commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Includes _id, so rows are keyed by the item id from the server.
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

    /**
     * Deletes every stored record row.
     */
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
            // Builds the IN list by hand: ids [4, 7, 9] give "_id in (4,7,9)". Integers carry only
            // digits and a sign, so the list needs no quoting.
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

    /**
     * Reads the first call-log row with this number. Columns map as the insert side stores them:
     * numberlabel to start time, numbertype to room, status_text to switch number. participants
     * fills both phone fields and cancel is always "canceled". Null when there is no row or the
     * query fails.
     */
    public static PttCallLogItem queryCallLogByNumber(String number) {
        Cursor cursos = null;
        PttCallLogItem item = null;
        try {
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
                item = new PttCallLogItem(id, name, phoneNumber, phoneNumber, callDuration, callTime, false, title, starttime, room, "canceled", code, switchNum, is_record);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursos != null) {
                cursos.close();
            }
        }
        return item;
    }

    /**
     * 有则更新，无则插入
     *
     * @param values
     */
    public static void upsertCallLogValues(ContentValues values) {
        // The number column of values is the key; when any row has it, every row with that number
        // is updated, otherwise the values are inserted.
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

    /**
     * Same upsert as upsertCallLogValues, with the values built from the item, its id included.
     */
    public static void saveCallLog(PttCallLogItem item) {
        ContentValues values = new ContentValues();
        values.put("_id", item.getId());
        values.put("number", item.getName());
        values.put("duration", item.getCallDuration());
        values.put("date", item.getCallTime());
        values.put("participants", item.getPhoneNumber());
        values.put("new", item.isStillOn());
        values.put("name", item.getTitle());
        values.put("numberlabel", item.getStarttime());
        values.put("numbertype", item.getRoom());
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
        appContext.getContentResolver().update(CallLogContract.CONTENT_URI, values, " number = ? ", new String[]{"" + values.get("number")});
    }

    /**
     * Opens a fresh writable database and begins a transaction on it, replacing the field; it must
     * be followed by commitTransaction and closeDatabase.
     */
    public final void openTransaction() {
        database = new EmicDatabase.DatabaseHelper(appContext).getWritableDatabase();
        database.beginTransaction();
    }

    /**
     * Marks the transaction successful and ends it, which commits; the database stays open until
     * closeDatabase.
     */
    public final void commitTransaction() {
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Fits any finally block: with no open database it returns at once. A transaction never marked
     * successful is ended, which rolls it back, before the database closes and the field is
     * cleared.
     */
    public final void closeDatabase() {
        if (database == null || !database.isOpen()) {
            return;
        }
        if (database.inTransaction()) {
            database.endTransaction();
        }
        database.close();
        database = null;
    }

    /**
     * Inserts one row of attendance counts for a group, stamped with the timestamp. noOff goes
     * into the onOff column, which getStatisticsGroups reads it back from.
     */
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
     * True when no member row exists for this group and timestamp.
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

    /**
     * One ContentValues is reused: the group id and timestamp stay in it, while each member
     * overwrites the five member columns before its insert.
     */
    public static void saveStatisticsMembers(long statisticsId, long timestamp, List<StatisticsMember> statisticsMembers) {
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
     * True when no group row has this timestamp.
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

    /**
     * Groups stored for one timestamp, each with its members loaded by a further query.
     */
    public static List<StatisticsGroup> getStatisticsGroups(long timestamp) {
        List<StatisticsGroup> statisticsGroups = new ArrayList<>();
        Cursor cursor = appContext.getContentResolver().query(StatisticsGroup.STATISTICS_GROUP_URI, null, "timestamp = ?", new String[]{String.valueOf(timestamp)}, null);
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
            statisticsGroup.statistics_member = getStatisticsMembers(statisticsGroup.agid, timestamp);
            statisticsGroups.add(statisticsGroup);
        }
        if (cursor != null) {
            cursor.close();
        }
        return statisticsGroups;
    }

    /**
     * Members of one group for one timestamp.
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


	/**
	 * Static entry point that runs loadWebContacts on the shared instance with the application
	 * object from context.
	 */
	public static void loadFromDatabase(Context context, boolean refreshGroups) {
		getInstance().loadWebContacts((EmiCallApplication) context.getApplicationContext(), refreshGroups);
	}

	/** Ends a transaction not marked successful (rolling it back) and closes the database. */
	public static int deleteMessageByMid(String mid, boolean flag) {
		// Returns the number of chat rows deleted for this contact.
		return deleteByContact(mid);
	}

	/**
	 * Remote form of buildContactTitle: an unknown meeting id yields an empty title instead of the
	 * generic group title.
	 */
	public static SpannableStringBuilder getName(Context context, String contactId) {
		return buildContactTitle(context, contactId, true);
	}
	/**
	 * These lookups go to the in-memory ContactCache only, not to the database.
	 */
	public static ContactItem getContactByAccount(String number) {
		return ContactCache.getInstance().getContactByNumber(number);
	}

	public static ContactItem getContactByAccount(String esnHead, String number) {
		return ContactCache.getInstance().getContact(esnHead, number);
	}

	/** The contact of an "esnhead + number" key. */
	public static ContactItem getContactByEsnNumber(String esnNumber) {
		return ContactCache.getInstance().getContactByKey(esnNumber);
	}

	public static ContactItem getContactByPhone(String esnHead, String phone) {
		return ContactCache.getInstance().findContactByPhone(esnHead, phone);
	}

	public static ContactItem getContactByUId(String uid) {
		return ContactCache.getInstance().getContactByUid(StringUtils2.toInt(uid));
	}

	/** Web contacts that belong to no group. */
	public static Cursor fetchUnGroupContacts() {
		// Rows of the contacts-in-groups view with no group id, sorted by pinyin.
		return appContext.getContentResolver().query(ApiUris.CONTACTS_IN_GROUPS_URI, null, "n_gid is null", null,
				"pinyin");
	}

	/** Web contacts of the given no-department group. */
	public static Cursor fetchUnGroupForSpecialContacts(int gid) {
		return appContext.getContentResolver().query(ApiUris.CONTACTS_IN_GROUPS_URI, null, "n_gid = ?",
				new String[] { String.valueOf(gid) }, "pinyin");
	}

	/**
	 * Deletes the stored web contacts and empties the in-memory list; sync calls it before a full
	 * download.
	 */
	public static void clearWebContacts() {
		appContext.getContentResolver().delete(ApiUris.CONTACTS_URI, null, null);
		WebContactInfo.getInstance().clear();
	}

	/** Completes a full download: checks the group tree and marks the hidden contacts as loaded too. */
	public static void finishDownload() {
		WebGroupInfo.getInstance().checkGroupData();
		new PreferenceStore(appContext).put("hide_contacts_download_finish", true);
	}

	/** Drops the cached contacts, which a full download has replaced. */
	public static void finishDownloadCleanup() {
		ContactCache.getInstance().clearCache();
	}

	/**
	 * Saves a contact through ContactDao.updateContactFull and returns the row count;
	 * downloadWebContact passes false.
	 */
	public static int saveContactItem(ContactItem item, boolean z) {
		return ContactDao.updateContactFull(appContext, item, z);
	}

	public static Uri insertGroup(ContentValues values) {
		return appContext.getContentResolver().insert(ApiUris.WEB_GROUPS_URI, values);
	}

	/**
	 * Deletes the rows with this uid from the table named by the last URI segment.
	 */
	public static int deleteContactDataByUid(String table, long uid) {
		return appContext.getContentResolver().delete(Uri.parse("content://com.obvaren.emicall.db/" + table),
				"n_uid = ?", new String[] { String.valueOf(uid) });
	}

	/**
	 * Deletes the rows with this gid from the table named by the last URI segment.
	 */
	public static int deleteGroupDataByGid(String table, int gid) {
		return appContext.getContentResolver().delete(Uri.parse("content://com.obvaren.emicall.db/" + table),
				"n_gid = ?", new String[] { String.valueOf(gid) });
	}

	/** Removes the memberships of a deleted group. */
	public static int syncWebContactOfGroup(String gid) {
		return appContext.getContentResolver().delete(ApiUris.CONTACT_GROUPS_URI, "n_gid = ?", new String[] { gid });
	}

	/** Rewrites the group memberships of the given contacts from their group lists. */
	public final void syncGroupsOfWebcontact(List<ContactItem> contacts) {
		// Each contact goes through saveContactGroups(ContactItem), which writes through database,
		// so an open transaction is required.
		for (ContactItem contact : contacts) {
			saveContactGroups(contact);
		}
	}

	/** Reloads the events of the customers the sync reply lists as changed; true when there were any. */
	public static boolean syncCustomerEvents(String response) {
		// Copies the newest event onto each changed customer; false when the reply lists none.
		List<Integer> cids = JsonOperations.parseChangeCids(response);
		if (cids == null || cids.isEmpty()) {
			return false;
		}
		for (Integer cid : cids) {
			updateCustomerEvent(cid.intValue());
		}
		return true;
	}

	/** Transfers start at once while a network is up; otherwise they wait in the queue. */
	public static boolean isAutoTransfer(Context context, String sender) {
		return isNetworkConnected(context);
	}
	/** Rows of a contact (type 2, by n_uid) or a group (type 3, by n_gid) in the given table. */
	public static Cursor fetchData(String table, String id, int type) {
		// Type 3 filters by n_gid; type 2 and every other value filter by n_uid.
		return appContext.getContentResolver().query(Uri.parse("content://com.obvaren.emicall.db/" + table), null,
				(type == 3 ? "n_gid" : "n_uid") + " = ?", new String[] { id }, null);
	}

	/**
	 * Rewrites the group row with this gid; the key comes from the argument, not from
	 * webGroup.n_gid.
	 */
	public static int updateData(long gid, WebGroup webGroup) {
		return appContext.getContentResolver().update(ApiUris.WEB_GROUPS_URI, webGroupValues(webGroup), "n_gid = ?",
				new String[] { String.valueOf(gid) });
	}

	/**
	 * Updates through ContactDao by the contact's own keys.
	 */
	public static int updateData(int uid, ContactItem contact) {
		return ContactDao.updateContact(appContext, contact);
	}
	/** Sends the version report of this user's own contact once it is in the downloaded directory. */
	private static void checkSelfContact(String number) {
		// Only a contact found in the freshly loaded cache is reported.
		ContactItem self = getContactByAccount(number);
		if (self != null) {
			uploadContactItem(self);
		}
	}
	/** Stores the file-storage account of this user (the saved file credentials) unless it is stored already. */
	public static void initAccountData(String mid) {
		// Looks for an account row with this mid; the insert below runs only when none exists, so
		// calling again changes nothing.
		Cursor c = appContext.getContentResolver().query(ProviderUris.NAMTSO_ACCOUNT_URI, null, "mid = ?",
				new String[] { mid }, null);
		boolean exists = c != null && c.getCount() > 0;
		if (c != null) {
			c.close();
		}
		if (!exists) {
			PreferenceStore store = new PreferenceStore(appContext);
			ContentValues values = new ContentValues();
			values.put("mid", mid);
			values.put("username", store.getString("fileusername", null));
			values.put("password", store.getString("filepassword", null));
			values.put("ip", WebUrlManager.getInstance().getServerHost());
			values.put("port", WebUrlManager.getInstance().getServerPort());
			appContext.getContentResolver().insert(ProviderUris.NAMTSO_ACCOUNT_URI, values);
		}
	}
	/** The members of a group: their uid and their order (oid, set for the group's top users). */
	public static Cursor fetchContactByGroup(String gid) {
		// Members sorted by oid, with the uid returned under the alias uid.
		return appContext.getContentResolver().query(ApiUris.CONTACT_GROUPS_URI, new String[] { "n_uid AS uid", "oid" },
				"n_gid = ?", new String[] { gid }, "oid");
	}
}
