/*
 * Static helpers that convert between comma-separated strings and lists, split long text and
 * member lists into fixed-size pieces, classify message type codes, copy text to the clipboard and
 * pick an index letter for a name. None of the helpers keep state between calls. The sorting join
 * helpers reorder the caller's list in place. The contact sync helper looks up or creates a phone
 * entry in the device contacts provider, and it records the matching raw contact id in the given
 * PreferenceStore under "set_conference_number".
 */
package com.obvaren.emicall.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.ClipboardManager;
import android.text.TextUtils;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public final class CommonUtils {

	/**
	 * 将以逗号分隔的字符串解析成字符串列表
	 * 
	 * @param TargetString
	 *            目标字符串
	 * @return 目标字符串所表示的列表
	 */
	public static ArrayList<String> parseCommaList(String TargetString) {
		ArrayList<String> retlist = new ArrayList<String>();
		// A null or empty string, or the literal text "null", yields an empty list rather than a
		// list holding one empty element.
		if (TextUtils.isEmpty(TargetString) || TargetString.equals("")
				|| TargetString.equals("null")) {
			return retlist;
		}
		if (TargetString.contains(",")) {
			// String.split drops trailing empty strings but keeps leading ones, so "a,b," gives
			// [a, b] while ",a" gives ["", a].
			String[] container = TargetString.split(",");
			for (int i = 0; i < container.length; i++) {
				retlist.add(container[i]);
			}
		} else {
			retlist.add(TargetString);
		}
		return retlist;
	}

	/**
	 * 将列表转换成以逗号分隔的字符串，起始位置和尾部均无逗号
	 * 
	 * @param TargetList
	 *            目标列表
	 * @return 以逗号分隔的字符串
	 */
	public static String joinWithComma(List<String> TargetList) {
		String ret = "";
		// Each element is followed by a comma and the final comma is stripped afterwards, so [a,
		// b] becomes "a,b," and then "a,b". An empty list gives "", and a null list throws
		// NullPointerException at size().
		if (TargetList.size() > 0) {
			for (int i = 0; i < TargetList.size(); i++) {
				ret += TargetList.get(i) + ",";
			}
		}
		// A leading comma appears only when the first element is empty, for example ["", b] gives
		// ",b," and then "b".
		if (ret.startsWith(",")) {
			ret = ret.substring(1);
		}
		if (ret.endsWith(",")) {
			ret = ret.substring(0, ret.length() - 1);
		}
		return ret;

	}

	/**
	 * 将列表转换成以逗号分隔的字符串，起始位置和尾部均无逗号 被排序的列表转换成以逗号分隔的字符串
	 * 
	 * @param list
	 *            目标列表
	 * @return 以逗号分隔的字符串
	 */
	public static String sortAndJoin(List<String> list) {

		String ret = "";
		if (list != null) {
			// Sorts the caller's list in place, so the list must be modifiable and hold no nulls.
			// A null list returns "".
			Collections.sort(list);
			if (list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					ret += list.get(i) + ",";
				}
			}
			if (ret.startsWith(",")) {
				ret = ret.substring(1);
			}
			if (ret.endsWith(",")) {
				ret = ret.substring(0, ret.length() - 1);
			}
		}
		return ret;

	}

	/**
	 * 将成员列表拆分为成员前4位和去掉前4位的剩余部分 相同前4位的成员用逗号分隔
	 * 
	 * @param list
	 *            成员列表
	 * @return 返回每块的成员前4位和去掉前4位的剩余部分
	 */
	public static HashMap<String, String> groupByPrefix(List<String> list) {
		HashMap<String, String> hashGroup = new HashMap<String, String>();
		for (String element : list) {
			// Every element must have at least 4 characters, or substring throws. For example,
			// [1234a, 1234b, 5678c] gives {1234: "a,b", 5678: "c"}, with suffixes kept in list
			// order.
			String prefix = element.substring(0, 4);
			String suffix = element.substring(4);
			if (hashGroup.containsKey(prefix)) {
				hashGroup.put(prefix, hashGroup.get(prefix) + "," + suffix);
			} else {
				hashGroup.put(prefix, suffix);
			}
		}

		return hashGroup;
	}

	/**
	 * 判断列表中是否存在和传入的前缀不相同的成员
	 * 
	 * @param prefix
	 *            前缀
	 * @param list
	 *            列表
	 * @return 如果存在 返回true
	 */
	public static boolean hasPrefixMismatch(String prefix, List<String> list) {
		// An empty list returns false, and the loop stops at the first element whose first 4
		// characters differ from prefix.
		for (String element : list) {
			String number = element.substring(0, 4);
			if (!number.equals(prefix)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 将列表转换成以逗号分隔的字符串，起始位置和尾部均无逗号 同时只取每个成员中第一个"_"之前的部分
	 * 
	 * @param list
	 *            成员列表
	 * @return 以逗号分隔的字符串
	 */
	public static String joinBaseIds(List<String> list) {
		String ret = "";
		if (list != null) {
			// Sorting uses the full strings before they are cut at "_". For example, "8001_2"
			// contributes "8001", and duplicate bases are kept.
			Collections.sort(list);
			if (list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					ret += list.get(i).split("_")[0] + ",";
				}
			}
			if (ret.startsWith(",")) {
				ret = ret.substring(1);
			}
			if (ret.endsWith(",")) {
				ret = ret.substring(0, ret.length() - 1);
			}
		}
		return ret;
	}

	public static String extractUserId(String origin) {
		String ret = origin;

		// Input that lacks either ":" or "@", including null, is returned unchanged.
		if ((origin != null) && origin.contains(":")
				&& origin.contains("@")) {
			String sipStripTail[] = origin.split(":");
			// Takes the text after the first ":" and before the next "@". For example,
			// "sip:8001@host" splits into [sip, 8001@host] and gives "8001".
			ret = sipStripTail[1].split("@")[0];
		}
		return ret;
	}

	/**
	 * copy object to the system clipboard
	 * 
	 * @param text
	 *            copied object
	 */
	@SuppressWarnings("deprecation")
	public static void copyToClipboard(Context context, String text) {
		// Gets a handle to the clipboard service.
		ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(text);
	}

	public static ArrayList<String> splitIntoChunks(String message) {
		ArrayList<String> chunks = new ArrayList<String>();

		int chunkNums = 0;
		// chunkNums is the length divided by 1000, rounded up. For example, 2500 characters give 3
		// chunks, and an empty message gives 0 chunks and an empty list.
		if (message.length() % 1000 == 0) {
			chunkNums = (int) message.length() / 1000;
		} else {
			chunkNums = (int) message.length() / 1000 + 1;
		}

		int i = 0;
		while (i < chunkNums) {
			String chunk = "";
			// When the length is not a multiple of 1000, the last chunk takes the remaining tail,
			// so 2500 gives [0,1000), [1000,2000) and [2000,2500). Otherwise every chunk is
			// exactly 1000 characters long.
			if (Double.compare(message.length() % 1000,
					0.0) != 0) {
				chunk = (i == chunkNums - 1) ? message.substring(i
						* 1000) : message.substring(i
						* 1000, (i + 1)
						* 1000);

			} else {
				chunk = (message.substring(i * 1000, (i + 1)
						* 1000));
			}
			chunks.add(chunk);
			++i;
		}

		return chunks;
	}

	/**
	 * split the file path in centares / , usually for parse the extension
	 * type/subtype of a file.
	 * 
	 * @param path
	 *            file path
	 * @return elements of a file path.
	 */
	public static String[] splitPath(String path) {
		String[] parts;
		if (path.contains("/")) {
			// A leading "/" yields an empty first element and trailing slashes are dropped, so
			// "/a/b/" gives ["", a, b].
			parts = path.split("/");
		} else {
			parts = new String[1];
			parts[0] = path;
		}
		return parts;
	}

	public static ArrayList<List<String>> partitionIntoBatches(
			List<String> members) {
		ArrayList<List<String>> batches = new ArrayList<List<String>>();

		int chunkNums = 0;
		// The batch count is the size divided by 100, rounded up. For example, 250 members give
		// batches of 100, 100 and 50.
		if (members.size() % 100 == 0) {
			chunkNums = (int) members.size()
					/ 100;
		} else {
			chunkNums = (int) members.size()
					/ 100 + 1;
		}

		int i = 0;
		while (i < chunkNums) {
			// subList returns views backed by members, so structurally changing members afterwards
			// makes these batches fail when they are used.
			List<String> partition = members.subList(
					i * 100,
					(i == chunkNums - 1) ? members.size() : (i + 1)
							* 100);
			batches.add(partition);
			++i;
		}

		return batches;
	}

	public static void syncConferenceContact(String contactId, Context context,
			String contact, EmiCallApplication app, PreferenceStore preferences) {
		boolean isExist;

		// A null contactId searches every phone row on the device for the number. A non-null id
		// checks only that raw contact's phone rows.
		if (contactId == null) {
			ContentResolver resolver = context.getContentResolver();
			Cursor cursor = resolver.query(
					ContactsContract.Data.CONTENT_URI,
					new String[] { ContactsContract.Data.DATA1,
							ContactsContract.Data.RAW_CONTACT_ID },
					ContactsContract.Data.MIMETYPE + " = ? ",
					new String[] { ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE },
					null);
			isExist = false;
			if (cursor != null) {
				// An empty query result skips the search, and the contact is then created when the
				// device has no phone rows at all.
				if (cursor.getCount() > 0) {
					// The first row whose DATA1 equals contact ends the scan, and its raw contact
					// id is recorded in the preferences.
					while (cursor.moveToNext()) {
						String phoneNum = cursor
								.getString(cursor
										.getColumnIndex(ContactsContract.Data.DATA1));
						String rawContactId = cursor
								.getString(cursor
										.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
						// phoneNum can be null for a row without DATA1, which counts as a mismatch;
						// contact is compared by exact string, so formatting differences count as
						// a mismatch.
						if (phoneNum != null && phoneNum.equals(contact)) {
							preferences.put("set_conference_number",
									rawContactId);
							isExist = true;
							break;
						}
					}
				}
				if (!isExist) {
						// 添加电话联系人到联系人列表
						ContentValues values = new ContentValues();
						// Inserting empty values creates a bare raw contact. If the provider
						// returns no URI, nothing more is written and the preference keeps its
						// earlier value.
						Uri uri = resolver.insert(ContactsContract.RawContacts.CONTENT_URI,
								values);
						if (uri == null) {
							return;
						}

						// parseId reads the numeric id from the end of the returned URI, and the
						// name and phone rows below attach to that id.
						long rawContactId = ContentUris.parseId(uri);
						preferences.put("set_conference_number",
								String.valueOf(rawContactId));
						// 往刚才添加的raw_contact插入一个名字
						values.clear();
						values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
						values.put(ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
						// The display name is the enterprise display name with the meeting_tele
						// string resource appended directly after it.
						values.put(
								ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
								app.getDisplayEnterpriseName()
										+ context.getResources().getString(
												R.string.meeting_tele));
						resolver.insert(ContactsContract.Data.CONTENT_URI, values);
						// 往刚才添加的raw_contact插入一个手机号码
						values.clear();
						values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
						values.put(ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
						values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, contact);
						resolver.insert(ContactsContract.Data.CONTENT_URI, values);
				}
				cursor.close();
			}
		} else {
			ContentResolver resolver = context.getContentResolver();
			// Selects only the phone-type data rows that belong to the given raw contact.
			Cursor cursor = resolver.query(
					ContactsContract.Data.CONTENT_URI,
					new String[] { ContactsContract.Data.DATA1 },
					ContactsContract.Data.RAW_CONTACT_ID + " = ? and "
							+ ContactsContract.Data.MIMETYPE + " = ? ",
					new String[] {
							contactId,
							ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE },
					null);
			isExist = false;
			if (cursor != null) {
				// If that raw contact has no phone rows at all, the loop and the insert are both
				// skipped, so no number is added.
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						String phoneNum = cursor
								.getString(cursor
										.getColumnIndex(ContactsContract.Data.DATA1));
						if (phoneNum.equals(contact)) {
							isExist = true;
							break;
						}
					}
					if (!isExist) {
						// 往已有的raw_contact插入一个手机号码
						ContentValues values = new ContentValues();
						values.put(ContactsContract.Data.RAW_CONTACT_ID,
								Long.parseLong(contactId));
						values.put(ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
						values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, contact);
						resolver.insert(ContactsContract.Data.CONTENT_URI, values);
					}
				}
				cursor.close();
			}
		}
	}

	/**
	 * 判断该消息是否来自群组，或者自己是否在群中
	 * 
	 * @param msgValue
	 * @return true: 是群组消息或者自己在群中
	 */
	public static boolean isConferenceMsg(String msgValue) {
		boolean result = false;
		// A null code is logged and gives false. Codes "10" through "14" give true, and several of
		// them are also accepted by the invite, cancel, group and p2p checks.
		if (msgValue == null) {
			Logger.error("CommonsUtils", "msgValue == null");
		} else if ((msgValue.equals("10"))
				|| (msgValue.equals("11"))
				|| (msgValue.equals("12"))
				|| (msgValue.equals("13"))
				|| (msgValue.equals("14"))) {
			result = true;
		}
		return result;
	}

	/**
	 * 判断该消息是否来自群组申请
	 * 
	 * @param msgValue
	 * @return true: 是群组申请消息
	 */
	public static boolean isInviteMsg(String msgValue) {
		boolean result = false;
		if (msgValue == null) {
			Logger.error("CommonsUtils", "msgValue == null");
		} else if ((msgValue.equals("2"))
				|| (msgValue.equals("12"))) {
			result = true;
		}
		return result;
	}

	/**
	 * 判断该消息是否来自群组撤销
	 * 
	 * @param msgValue
	 * @return true: 是群组撤销消息
	 */
	public static boolean isCancelMsg(String msgValue) {
		boolean result = false;
		if (msgValue == null) {
			Logger.error("CommonsUtils", "msgValue == null");
		} else if ((msgValue.equals("3"))
				|| (msgValue.equals("13"))) {
			result = true;
		}
		return result;
	}

	/**
	 * 判断字符串是否为数字
	 * 
	 * @param str
	 * @return true: 是数字
	 */
	public static boolean isNumeric(String str) {
		// Underscores are removed first, so "12_34" counts as numeric. The pattern also matches an
		// empty string, and a null str throws NullPointerException in matcher().
		if (str != null && str.contains("_")) { // remove _
			str = str.replace("_", "");
		}
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	public static boolean isGroupMsg(String msgValue) {
		boolean result = false;
		if (msgValue == null) {
			Logger.error("CommonsUtils",
					"isGroupOrCheckInGroup()..., msgValue == null");
		} else if ((msgValue.equals("0"))
				|| (msgValue.equals("4"))
				|| (msgValue.equals("10"))
				|| (msgValue.equals("14"))) {
			result = true;
		}
		return result;
	}

	public static boolean isP2pMsg(String msgValue) {
		boolean result = false;
		// An empty string is logged and rejected in the same way as null.
		if (TextUtils.isEmpty(msgValue)) {
			Logger.error("CommonsUtils", "isP2P()..., msgValue == null");
		} else if ((msgValue.equals("1"))
				|| (msgValue.equals("11"))) {
			result = true;
		}
		return result;
	}

	public static String getIndexLetter(String displayName) {
		String value = "#";
		if (displayName == null) {
			return value;
		} else if (displayName.trim().length() == 0) {
			return value;
		}

		// 获得第一个字符
		char c = displayName.trim().substring(0, 1).charAt(0);

		// 正则表达式，判断首字母是否是英文字母
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		// Only ASCII letters map to an uppercase letter. Digits, symbols and all other characters,
		// including non-Latin letters, fall back to "#".
		if (pattern.matcher(c + "").matches()) {
			value = (c + "").toUpperCase();
		} else {
			value = "#";
		}
		return value;
	}

}
