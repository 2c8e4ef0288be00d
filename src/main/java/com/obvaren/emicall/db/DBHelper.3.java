package com.obvaren.emicall.db;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.ApiUris;
import com.obvaren.emicall.api.ChatMessage;
import com.obvaren.emicall.models.CRMItem;
import com.obvaren.emicall.models.ContactGroup;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.FileInfo;
import com.obvaren.emicall.models.WebContactInfo;
import com.obvaren.emicall.models.WebGroup;
import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.utils.GroupXmlUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.Md5Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Static helpers over the chat, file and CRM content providers plus web-service downloads. Query
 * helpers close every cursor they open; counts and ids come back as strings, with "0" as the
 * fallback.
 */
public final class DBHelper {
	
	public static Context appContext;
	SQLiteDatabase database;
	private static DBHelper instance = null;
	private static boolean isEnabled = true;

	/**
	 * Returns the highest resource_id in one conversation as a string, or "0" when the cursor is
	 * null, empty or the query throws. A null mid throws before the try block is reached.
	 */
	public static String getMaxResourceId2(Context context, String mid) {
		String temp = "";

		// Every peer except the "消息中心" conversation is keyed by a full SIP URI, e.g. mid "1001"
		// with host h becomes "sip:1001@h"; that literal is used as the path as is.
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
			// Sorting descending lets the first row carry the maximum, so only moveToFirst is
			// needed.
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
	 * Returns the oldest marker of a conversation: the lowest resource_id, or for feedback
	 * conversations the earliest date. recoverHistory switches the lookup to the history URI.
	 * Falls back to "0" on no rows or error.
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

		// mid was already dereferenced above, so this check never sees null; it only gates the
		// feedback ordering.
		if (mid != null) {
			if (mid.contains("feedback")) {

				// Feedback conversations are ordered by date, and the date column is what gets
				// returned, so callers get a timestamp string rather than a resource id.
				orderBy = "date ASC ";
			}
		}

		Cursor c = null;
		String mrid = "0";
		try {

			Logger.info("DBHelper", "getMinOrderByResid(), query uri: " + uriBuilder.build());
			// Rows of type 7 are left out of the minimum, matching the type 7 exclusion in the
			// unread counts.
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
	 * Counts unread messages not sent by this user, leaving out types 7 and -1. Any error or empty
	 * result gives "0".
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
	 * Counts unread messages of type 1 or 8 where sender is either party of the message, so both
	 * directions of the conversation are included.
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
	 * Looks up a display name in the file table by name. Requires appContext to be set, and
	 * returns "" when nothing matches.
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

		// The selection closes the provider's WHERE parenthesis and appends "group by (sender", so
		// the provider's own closing parenthesis completes the clause. This only works if the
		// provider wraps the selection in parentheses; the result is one row per sender with
		// count(id) as total.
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

			// Closing here and again in finally is a second close of the same cursor.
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
	 * Loads every message to or from a peer except the excluded MIME type. Returns null if reading
	 * any row throws, and an empty list if the query gives no cursor.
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
						// The sender is taken from the contact column here, not from sender, so it
						// matches contact.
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
	 * Loads messages by contact. When the sender is "SELF", the receiver is shown as the peer so
	 * that display names resolve to the other party. Returns null if any row fails.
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

	/**
	 * Matches either the exact mobile number or any contact field ending with it (LIKE
	 * "%"+mobile). Returns the first match, or null for empty input, no match or error.
	 */
	public static CRMItem getCrmItem(String mobile) {

		CRMItem mccrmItem = null;
		if (TextUtils.isEmpty(mobile) == false) {
			ContentResolver resolver = appContext.getContentResolver();
			String where = "(cm_mobile = ?) or (cm_contact like ?)";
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
	 * Downloads the subgroups of a domain group. Top-level entries (PID "0") are re-parented under
	 * the domain's n_gid, so they nest under it instead of at the root.
	 */
	private static List<WebGroup> fetchSubGroups(
			List<NameValuePair> account, WebGroup mcDomainGroup) {
		WebService ws = WebService.init(appContext);
		List<WebGroup> groups = ws.downloadGroups(account, mcDomainGroup);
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

	private static List<WebGroup> fetchGroups(
			List<NameValuePair> account) {
		WebService ws = WebService.init(appContext);
		List<WebGroup> groups = ws.downloadAllGroups(account);
		return groups;
	}

	private static List<ContactGroup> fetchContactGroups(
			List<NameValuePair> account) {
		WebService ws = WebService.init(appContext);
		List<ContactGroup> groups = ws.downloadContactGroups(account);
		return groups;
	}

	/**
	 * The shared WebContactInfo cache is replaced only for 1 to 8000 contacts. An empty or larger
	 * list is still returned, but leaves the old cache in place.
	 */
	private static List<ContactItem> fetchContacts(List<NameValuePair> account) {

		WebService ws = WebService.init(appContext);
		List<ContactItem> contacts = ws.downloadAllContacts(account, "-1");

		if (contacts != null) {

			if (contacts.size() > 0 && contacts.size() <= 8000) {

				WebContactInfo.getInstance().clear();
				WebContactInfo.getInstance().addContactList(contacts);
			}
		}

		return contacts;
	}
	
	/**
	 * Stores the downloaded avatar under the MD5 hex of its bytes, so identical images share one
	 * file. On success it records the file name on the contact and updates it.
	 */
	private static boolean saveContactImage(List<NameValuePair> account,
			final ContactItem contact) {
		final WebService ws = WebService.init(appContext);
		InputStream is = ws.openSwitchStream(account);
		FileOutputStream fos = null;
		BufferedOutputStream bufout = null;
		boolean result = false;
		if (is != null) {
			byte[] data = FileUtils.readBytes(is);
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
			// The input stream is closed, and the web service released, only after a successful
			// write.
			if (result) {
				contact.imageFileName = fileName;
				updateContactImage(contact);
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				WebService.getInstance().release();
			}
		}
		return result;
	}

}
