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

public final class DBHelper {
	SQLiteDatabase database;
	private static DBHelper instance = null;
	public static Context appContext;
	private ReentrantLock lock = new ReentrantLock();
	private ReentrantLock dbLock = new ReentrantLock();
	private ReentrantLock loadLock = new ReentrantLock();
	public MediaPlayer mediaPlayer = new MediaPlayer();
	private static boolean isEnabled = true;

	public static String actionDataDownloadFinish = "ACTION_DATA_DOWNLOAD_FINISH";

	private static String stateNameSelection = "state = 2 and name=?";

	private DBHelper() {
	}

	/**
	 * Lazily created without synchronization, so concurrent first calls from different threads can
	 * each build an instance.
	 */
	public static DBHelper getInstance() {
		if (instance == null) {
			instance = new DBHelper();
		}

		return instance;
	}

	/**
	 * Recreates the player when the field has been set to null, so callers always receive a
	 * non-null player.
	 */
	public final MediaPlayer getMediaPlayer() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		return mediaPlayer;
	}

	/**
	 * Returns the row uri given by the provider for the new meeting.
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

		// Rows are matched by mid only, so every row sharing that mid is updated, and the result
		// is true when at least one row changed.
		int cnt = appContext.getContentResolver().update(
				ProviderUris.WEB_MEETING_URI, values, "mid = ? ",
				new String[] { meeting.getMid() });

		// Zero rows updated means no meeting with this mid exists, which callers see as false.
		return cnt <= 0 ? false : true;
	}

	/**
	 * Must be called before any static method here, since they all go through this context.
	 */
	public static void setAppContext(Context context) {
		appContext = context;
	}

	/**
	 * Returns null when no row matches or the query fails; with several matches only the first row
	 * is read.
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
		Cursor cu= context.getContentResolver().query(SipMessages.CONTENT_URI, new String[] {"mime_type"},
				"contact  = ? ", new String[] {fileName},
				null);
		try {
			// Any exception while reading the row is reported as no thumbnail.
			if(cu.getCount()>0){
				cu.moveToFirst();
				String mimeType=cu.getString(cu.getColumnIndex("mime_type"));
				// True when the stored mime type is "ov" or the name ends in "_thumbnail"; only
				// the first matching row is checked.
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
			// The cursor is closed on every return path, including the early returns inside try.
			cu.close();
		}
	}
	
	
	public static WebMeetingNamtsoAccount getAccountByMid(String mid) {

		PreferenceStore store = new PreferenceStore(appContext);
		String fileUserName = store.getString(
				"fileusername",
				null);
		String fileUserPassword = store.getString(
				"filepassword",
				null);

		// Defaults used when no stored row matches: server host as ip, saved file credentials, and
		// the enterprise id in the port field, with a null mid.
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
				// A fresh object is built, so none of the defaults above survive once a row
				// matches.
				model = new WebMeetingNamtsoAccount();

				model.setId(c.getString(c.getColumnIndex("id")));
				model.setMid(c.getString(c.getColumnIndex("mid")));
				model.setUsername(c.getString(c.getColumnIndex("username")));
				model.setPassword(c.getString(c.getColumnIndex("password")));
				model.setIp(c.getString(c.getColumnIndex("ip")));
				// The port always comes from the server port setting and is not read from the row,
				// even when a stored account is found.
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

	public static List<WebMeeting> getPendingWebMeetings() {
		List<WebMeeting> listData = new ArrayList<WebMeeting>();

		Cursor c = null;
		try {
			c = appContext.getContentResolver().query(
					ProviderUris.WEB_MEETING_URI, null, null,
					null, null);

			// An empty table or a null cursor yields an empty list, never null.
			if (c != null && c.moveToFirst()) {
				do {
					// Only rows whose quantity is exactly "0" or "10" are kept; a null quantity is
					// skipped instead of failing the comparison.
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
			// The current user name is bound as the second Description value, so the two branches
			// pair quantity 10 with the given id and quantity 0 with the user.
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
	 * Only id, mid, mname, uid, mtime and Description are filled; the other fields keep their
	 * defaults.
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

	public static boolean deleteWebMeeting(String mid) {
		int cnt = appContext.getContentResolver().delete(ProviderUris.WEB_MEETING_URI,
				"mid = ?", new String[] { mid });

		// True when at least one row with this mid was removed.
		return cnt > 0 ? true : false;
	}

	public static boolean deleteAccountByMid(String mid) {
		int cnt = appContext.getContentResolver().delete(ProviderUris.NAMTSO_ACCOUNT_URI,
				"mid = ?", new String[] { mid });
		// True when at least one account row with this mid was removed.
		return cnt > 0 ? true : false;
	}

	/**
	 * Sets type -1 on messages exchanged with the given user that have one of the listed message values.
	 */
	public static int resetMessageType(String senderString) {
		// Addresses are compared by exact match, so the sender string must be built as "sip:" +
		// name + "@" + server host to match stored rows, e.g. "sip:alice@host".
		String sender = "sip:" + senderString + "@" + WebUrlManager.getInstance().getServerHost();

		ContentValues values = new ContentValues();
		values.put("type", -1);

		// Returns the number of rows changed; 0 when no message with this user has one of the six
		// listed values.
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
		// Stays -1 when nothing matched or an exception occurred; otherwise holds the result of
		// the last delete in the loop only.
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
					// Only contacts carrying the session prefix are removed, and the file is
					// deleted before its record.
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
				// Any error while querying is swallowed and reported as false.
				result = cursor.getCount() > 0;
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return result;
	}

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
				// Any error while querying is swallowed and reported as false.
				result = cursor.getCount() > 0;
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return result;
	}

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

			// Rows are counted first so the update runs only when something matches; 0 is returned
			// when nothing does or on an exception.
			if (cursor.getCount() > 0) {
				values = new ContentValues();
				// Only the sender column is written, even for rows matched through the receiver
				// column.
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
	 * The caller owns the returned cursor and must close it; null is returned when the query
	 * throws.
	 */
	public static Cursor queryByContactAndMimeType(String contact, String mime_type) {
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
	 * The caller owns the returned cursor and must close it; null is returned when the query
	 * throws.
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

}
