/*
 * Converts server JSON into the app's model objects, builds JSON request strings from those
 * models, and keeps sync timestamps and settings in preferences. Large contact and group downloads
 * are streamed with Gson's JsonReader: a public method walks the top-level object, skips or
 * records "status" and "info", and hands each element of "data" to a private per-item parser.
 * Smaller responses are parsed whole with org.json, usually from a nested "data" object, and most
 * of these methods return null for empty input or on a parse failure. Several methods share the
 * "time" preferences file, through the keys "time", "diffTime" and "tips", and the session's
 * preference store. parseSyncGroups and its per-group parser share two static fields that carry a
 * running minimum from one group to the next.
 */
package com.obvaren.emicall.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.models.Activiness;
import com.obvaren.emicall.models.AttendanceRecord;
import com.obvaren.emicall.models.CRMItem;
import com.obvaren.emicall.models.CheckInAddr;
import com.obvaren.emicall.models.CheckinMsg;
import com.obvaren.emicall.models.ContactGroup;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.EnterpriseInfo;
import com.obvaren.emicall.models.ExcelData;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.models.TeleCustomerItem;
import com.obvaren.emicall.models.VideoMeetingData;
import com.obvaren.emicall.models.WebGroup;
import com.obvaren.emicall.service.EmiCallAgent;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All fields, methods and the nested enum are static, so callers use the class without creating an
 * instance.
 */
public final class JsonOperations {
	
	/**
	 * Log tag for every AppLog call in this class except the verbose call in getLastUpgradeTime,
	 * which uses its own tag.
	 */
	private static final String tag = "OperationWithJson";
	/**
	 * Indexed by Build.VERSION.SDK_INT minus one in buildVersionJson. With SDK_INT 19 the index is
	 * 18, which gives "4.4". The array holds 23 entries, so SDK_INT 24 or higher falls outside it
	 * and the caller sends "x.x" instead.
	 */
	public static final String[] ANDROID_VERSION_NAMES = new String[]{"1.0","1.1","1.5","1.6","2.0","2.0.1","2.1",
			"2.2","2.3.1-2","2.3.3-7","3.0","3.1","3.2","4.0.1-2","4.0.3-4",
			"4.1","4.2","4.3","4.4","Android.L","5.0","5.1","5.2"};

	/**
	 * 解析全部联系人下载数据流，保存服务端时间戳
	 * 
	 * @return member count, or -1 on error
	 * */
	@SuppressWarnings("unused")
	public static int parseAllWebContacts(InputStream is,Context c,List<ContactItem> contacts,String n_esnhead,String esndisplay) {
		// The contacts parsed here go into the caller's list, and the return value is data.count.
		// So an array-shaped data, or an object without count, returns 0 even when members were
		// added. A member that fails to parse clears the list and returns -1. Any other exception
		// also returns -1 but leaves the contacts added so far in the list.
		JsonReader reader = null;
		int maxTimes = 0;
		try {
			reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				// A status other than "0" only sends the "down_contact_error" broadcast. Parsing
				// continues, so members may still be returned with an error status.
				if (name.equals("status")) {
					String status = reader.nextString();
					if(status!=null && !status.equals("0")){
						c.sendBroadcast(new Intent("down_contact_error"));
					}
					AppLog.info(tag, "getAllWebContact status:" + status);
				} else if (name.equals("info")) {
					String info = reader.nextString();
					// The info value has already been consumed, so continue moves safely to the
					// next name. A non-numeric timestamp is not saved, and the previously stored
					// "time" stays in place.
					if (!CommonUtils.isNumeric(info)) {
						AppLog.info(tag, "getAllWebContact Download TimeStamp GridUtils.isNumeric1:"+info);
						continue;
					}
					// Same preferences file and key that getLastUpgradeTime reads. commit writes
					// synchronously before parsing goes on.
					final SharedPreferences pref = c.getSharedPreferences("time",0);
					final SharedPreferences.Editor editor=pref.edit();
					editor.putString("time",info);
					editor.commit();
					AppLog.info(tag, "getAllWebContact Download TimeStamp:"+info);
				} else if (name.equals("data") && reader.peek()!=JsonToken.NULL) {
					if(reader.peek()==JsonToken.BEGIN_ARRAY){
						reader.beginArray();
						// An array-shaped data is the list of members itself.
						while (reader.hasNext()) {
									ContactItem contact = parseContactItemStream(reader,c,n_esnhead,esndisplay);
									if(contact == null){
										contacts.clear();
										return -1;
									}
									contacts.add(contact);
						}
						reader.endArray();
					}else{

						// Object-shaped data holds "count" and "members", in either order. The
						// count is stored as given and is never compared with the number of
						// members read.
						reader.beginObject();
						while (reader.hasNext()) {
							String ElementName = reader.nextName();
							if (ElementName.equals("count")) {
								maxTimes = reader.nextInt();
							}
							if (ElementName.equals("members")) {
								reader.beginArray();
								while (reader.hasNext()) {
									ContactItem contact = parseContactItemStream(reader,c,n_esnhead,esndisplay);
									if(contact == null){
										contacts.clear();
										return -1;
									}
									contacts.add(contact);
								}
								reader.endArray();
							}
						}
						reader.endObject();
					}
				} else {
					// Any top-level key other than status, info and data has its value skipped, so
					// unexpected fields do not break the stream position.
					reader.skipValue();
				}
			}
			reader.endObject();
		} catch (Exception e) {
			AppLog.error(tag, "Exception " + e);
			return -1;
		}
		return maxTimes;
	}

	/**
	 * 解析旧格式的联系人下载数据流，保存服务端时间戳
	 * 
	 * @return member count, or -1 on error
	 * */
	@SuppressWarnings("unused")
	public static int parseOldWebContacts(InputStream is,Context c,List<ContactItem> contacts,String n_esnhead,String esndisplay) {
		// Uses the same status, info and data handling as parseAllWebContacts, with its own log
		// messages. It has no branch for other top-level keys, and it returns data.count, 0, or -1
		// under the same rules.
		JsonReader reader = null;
		int maxTimes = 0;
		try {
			reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equals("status")) {
					String status = reader.nextString();
					if(status!=null && !status.equals("0")){
						c.sendBroadcast(new Intent("down_contact_error"));
					}
					AppLog.info(tag, "getAllWebContact status:" + status);
				} else if (name.equals("info")) {
					String info = reader.nextString();
					if (!CommonUtils.isNumeric(info)) {
						AppLog.info(tag, "getAllWebContactOldGridUtils.isNumeric1:" + info);
						continue;
					}
					final SharedPreferences pref = c.getSharedPreferences("time",0);
					final SharedPreferences.Editor editor=pref.edit();
					editor.putString("time",info);
					editor.commit();
					AppLog.info(tag, "getAllWebContactOld Download TimeStamp:"+info);
				} else if (name.equals("data") && reader.peek()!=JsonToken.NULL) {
					if(reader.peek()==JsonToken.BEGIN_ARRAY){

						// Array-shaped data is treated as the member list itself. A member that
						// returns null clears the caller's list.
						reader.beginArray();
						while (reader.hasNext()) {
							ContactItem contact = parseContactItemStream(reader,c,n_esnhead,esndisplay);
							if(contact == null){
								contacts.clear();
								return -1;
							}
							contacts.add(contact);
						}
						reader.endArray();
					}else{
						reader.beginObject();
						while (reader.hasNext()) {
							String ElementName = reader.nextName();
							if (ElementName.equals("count")) {
								maxTimes = reader.nextInt();
							}
							if (ElementName.equals("members")) {
								reader.beginArray();
								while (reader.hasNext()) {
									ContactItem contact = parseContactItemStream(reader,c,n_esnhead,esndisplay);
									if(contact == null){
										contacts.clear();
										return -1;
									}
									contacts.add(contact);
								}
								reader.endArray();
							}
						}
						reader.endObject();	
					}
				}
			}
			reader.endObject();
		} catch (Exception e) {
			AppLog.error(tag, "Exception " + e);
			return -1;
		}
		return maxTimes;
	}

	
	/**
	 * 解析全部group，esnhead和esndisplay取自root
	 * */
	public static List<WebGroup> parseWebGroupsWithParent(InputStream is,WebGroup root) {
		// Returns null when the stream is null or when any exception escapes. It returns an empty
		// list when no non-null data is present. Every group gets root's n_esnhead and esndisplay
		// through parseWebGroupStream. A group that fails part-way is still added, because that
		// parser swallows its own errors.
		JsonReader reader = null;
		List<WebGroup> groups = null;
		try {
			if (is != null) {
				reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
				groups = new ArrayList<WebGroup>();
				reader.beginObject();
				while (reader.hasNext()) {
					String name = reader.nextName();
					if (name.equals("status")) {
						reader.skipValue();
					} else if (name.equals("info")) {
						reader.skipValue();
					} else if (name.equals("data") && reader.peek()!=JsonToken.NULL) {
						// Data must be an array here. An object in that place throws, and the
						// whole result becomes null.
						reader.beginArray();
						while (reader.hasNext()) {
							WebGroup group = parseWebGroupStream(reader,root);
							groups.add(group);
						}
						reader.endArray();
					}
				}
				reader.endObject();
			}
		} catch (Exception e) {
			groups = null;
		}
		return groups;
	}

	/**
	 * 解析全部group
	 * @param is
	 * @return
	 */
	public static List<WebGroup> parseWebGroups(InputStream is) {
		// Same flow as parseWebGroupsWithParent, but each group is read by
		// parseWebGroupStreamRoot. That parser copies no esnhead or esndisplay and takes the group
		// id only from the "id" key.
		JsonReader reader = null;
		List<WebGroup> groups = null;
		try {
			if (is != null) {
				reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
				groups = new ArrayList<WebGroup>();
				reader.beginObject();
				while (reader.hasNext()) {
					String name = reader.nextName();
					if (name.equals("status")) {
						reader.skipValue();
					} else if (name.equals("info")) {
						reader.skipValue();
					} else if (name.equals("data") && reader.peek()!=JsonToken.NULL) {
						reader.beginArray();
						while (reader.hasNext()) {
							WebGroup group = parseWebGroupStreamRoot(reader);
							groups.add(group);
						}
						reader.endArray();
					}
				}
				reader.endObject();
			}
		} catch (Exception e) {
			groups = null;
		}
		return groups;
	}
	
	/**
	 * 解析全部联系人与组的对应关系
	 * */
	public static List<ContactGroup> parseContactGroups(InputStream is) {
		// Reads the contact-to-group rows under "data". Each row is tagged with the session's
		// esnhead by parseContactGroupStream. It returns null for a null stream or on any escaping
		// exception.
		JsonReader reader = null;
		List<ContactGroup> groups = null;
		try {
			if (is != null) {
				reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
				groups = new ArrayList<ContactGroup>();
				reader.beginObject();
				while (reader.hasNext()) {
					String name = reader.nextName();
					if (name.equals("status")) {
						reader.skipValue();
					} else if (name.equals("info")) {
						reader.skipValue();
					} else if (name.equals("data") && reader.peek()!=JsonToken.NULL) {
						reader.beginArray();
						while (reader.hasNext()) {
							ContactGroup group = parseContactGroupStream(reader);
							groups.add(group);
						}
						reader.endArray();
					}
				}
				reader.endObject();
			}
		} catch (Exception e) {
			groups = null;
		}
		return groups;
	}

	/**
	 * Always passes isSelf as true. A contact whose number matches the current profile therefore
	 * also updates the application's meeting privileges.
	 */
	public static ContactItem parseContactItem(JSONObject contact,Context c){
		return parseContactItemWithSelf(contact, c, true);
	}
	public static ContactItem parseContactItemWithSelf(JSONObject contact,Context c,boolean isSelf){
		// The fields are read in separate try blocks. A missing or mistyped key stops only the
		// rest of its own block. For example, a missing "email" leaves mobile, telephone, address,
		// groups and the pinyin fields unset, while the later blocks still run. The string "null",
		// which getString yields for a JSON null, is turned into an empty string.
		ContactItem item = new ContactItem();
		try {
			item.n_uid = contact.getInt("uid");
			item.displayname = contact.getString("displayname");
			if(TextUtils.isEmpty(item.displayname) || item.displayname.equals("null")){
				item.displayname ="";
			}
			item.number = contact.getString("number");
			if(TextUtils.isEmpty(item.number) || item.number.equals("null")){
				item.number ="";
			}
			// Any type value above zero sets the admin role. Zero or a negative value clears it.
			item.setAdminRole(contact.getInt("type")>0);
			item.email = contact.getString("email");
			if(TextUtils.isEmpty(item.email) || item.email.equals("null")){
				item.email ="";
			}

			item.mobile = contact.getString("mobile");
			if(TextUtils.isEmpty(item.mobile) || item.mobile.equals("null")){
				item.mobile ="";
			}

			item.telephone = contact.getString("telephone");
			if(TextUtils.isEmpty(item.telephone) || item.telephone.equals("null")){
				item.telephone ="";
			}

			item.address = contact.getString("address");
			if(TextUtils.isEmpty(item.address) || item.address.equals("null")){
				item.address ="";
			}

			item.n_groups = contact.getString("groups");
			// The groups value is checked with StringUtils2.isEmpty rather than with the "null"
			// string test used for the other fields.
			item.n_groups = !StringUtils2.isEmpty(item.n_groups) ? item.n_groups : "";

			// Each value is derived from the one before it. pinyin comes from the normalised
			// displayname, shortName from pinyin, and pinYinToNum from the lower-cased pinyin.
			item.pinyin = FileUtils.toPinyin(item.displayname);
			item.shortName = FileUtils.removeLowercase(item.pinyin);
			item.pinYinToNum = FileUtils.toDigitString(item.pinyin.toLowerCase());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Second block: a missing duty also skips outside_callnumber and permission. Exceptions in
		// this block are ignored silently.
		try {
			item.duty = contact.getString("duty");
			if(TextUtils.isEmpty(item.duty) || item.duty.equals("null")){
				item.duty ="";
			}
			item.office_phone = contact.getString("outside_callnumber");
			if(TextUtils.isEmpty(item.office_phone) || item.office_phone.equals("null")){
				item.office_phone = "";
			}else{
				// Dashes are stripped from the outside number, so "010-1234" is stored as
				// "0101234".
				if(item.office_phone.contains("-")){
					item.office_phone = item.office_phone.replace("-", "");
				}
			}
			// The cast to byte keeps only the low eight bits. A permission of 300 becomes 44.
			item.permission = (byte)contact.getInt("permission");
		} catch (Exception e) {
		}
		try {
			item.callintype = (byte) contact.getInt("callintype");
		} catch (Exception e) {
			item.callintype = 0;
		}
		try {
			String str1 = contact.getString("current_version");
			if(TextUtils.isEmpty(str1) || str1.equals("null")){
				// A missing or empty current_version is stored as a single space, not as an empty
				// string.
				item.clientVersion = " ";
			}else{
				item.clientVersion = str1;
			}

		} catch (Exception e) {
			item.clientVersion = " ";
		}
		try {
			item.hasImage = contact.getInt("has_photo")>0;
		} catch (Exception e) {
			// A missing or unreadable has_photo counts as having a photo.
			item.hasImage = true;
		}

		try {
			item.setReception(contact.getInt("is_waiter")>0);
		} catch (Exception e) {
			item.setReception(false);
		}
		try {
			// The contact's flag is set first. When isSelf is true and the number equals the
			// stored profile number, the application-wide flag is set as well. Any exception in
			// this block, including one from the profile lookup, leaves the contact's privilege
			// false.
			int flag = contact.getInt("allow_invite_meeting");
			item.setMeetingPrivilege(flag>0);
			if(isSelf && item.number.equals(WebUrlManager.getInstance().getProfile().number)){
				((EmiCallApplication)c.getApplicationContext()).setMeetingPrivilege(flag > 0);
			}
		} catch (Exception e) {
			item.setMeetingPrivilege(false);
		}
		try {
			// Same pattern as the block above, applied to allow_mibevo_meeting and the
			// application's video meeting privilege.
			int flag = contact.getInt("allow_mibevo_meeting");
			item.setVideoMeetingPrivilege(flag>0);
			if(isSelf && item.number.equals(WebUrlManager.getInstance().getProfile().number)){
				((EmiCallApplication)c.getApplicationContext()).setVideoMeetingPrivilege((flag > 0));
			}
		} catch (Exception e) {
			item.setVideoMeetingPrivilege(false);
		}
		// optString gives an empty string when real_phone is absent, so this field is never left
		// unset.
		item.real_phone = contact.optString("real_phone");
		return item;
	}
	/**
	 * Read ContactItem Stream to Object
	 * */
	private static ContactItem parseContactItemStream(JsonReader reader,Context context,String esnhead,String esndisplay) {
		// Defaults are set first: callintype 0, hasImage true, and esnhead and esndisplay from the
		// caller. Any exception makes the whole item null, and both contact-list parsers treat
		// that as a failure of the whole download.
		ContactItem item = new ContactItem();
		new PreferenceStore(context);
		item.callintype = 0;
		item.hasImage = true;
		item.n_esnhead = esnhead;
		item.esndisplay = esndisplay;
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				String value = "";
				// Only STRING tokens are read. Numbers, booleans and nested values are skipped and
				// leave the value empty. A numeric "uid": 5 therefore reaches Integer.parseInt as
				// "", which throws, so the member becomes null and the caller returns -1.
				if (reader.peek()==JsonToken.STRING) {
					value = reader.nextString();
				} else {
					reader.skipValue();
				}
				if(value.equals("null")) value = "";
				// These keys are consumed and ignored.
				if (name.equals("id") || name.equals("timebegin") || name.equals("timeend") || name.equals("status")) {
					continue;
				} else if (name.equals("uid")) {
					item.n_uid = Integer.parseInt(value);
				} else if (name.equals("displayname")) {
					item.displayname = value;
				} else if (name.equals("number")) {
					item.number = value;
				} else if (name.equals("type")) {
					item.setAdminRole(Integer.parseInt(value)>0);
				} else if (name.equals("email")) {
					item.email = value;
				} else if (name.equals("mobile")) {
					item.mobile = value;
				} else if (name.equals("telephone")) {
					item.telephone = value;
				} else if (name.equals("address")) {
					item.address = value;
				}
				else if (name.equals("groups")){
					// "groups" and "group_ids" both write n_groups, so whichever appears later in
					// the object wins.
					item.n_groups = StringUtils2.isEmpty(value)?"":value;
				}
				else if(name.equals("group_ids")){
					item.n_groups = StringUtils2.isEmpty(value)?"":value;
				}
				else if (name.equals("pinyin")){
					// The value under "pinyin" is not used. pinyin is computed from the
					// displayname as parsed so far, so the result depends on displayname coming
					// earlier in the object.
					item.pinyin = FileUtils.toPinyin(item.displayname);
					item.shortName = FileUtils.removeLowercase(item.pinyin);
					item.pinYinToNum = FileUtils.toDigitString(item.pinyin.toLowerCase());
				}
				else if(name.equals("duty")){
					item.duty=value;
				}
				else if(name.equals("outside_callnumber")){
					// The outside number is passed through LocalContactDBHelper.getNumber instead
					// of being stored as received.
					item.office_phone = LocalContactDBHelper.getInstance().getNumber(value);
				}
				else if(name.equals("permission")){
					// Byte.parseByte accepts only -128 to 127. A value such as "200" throws, which
					// makes the whole item null.
					item.permission=Byte.parseByte(value);
				}else if(name.equals("callintype")){
					item.callintype=Byte.parseByte(value);
				}

				else if(name.equals("current_version")){
					item.clientVersion=value;
				}
				else if(name.equals("has_photo")){
					item.hasImage=Integer.parseInt(value)>0;
				}
				else if(name.equals("is_waiter")){
					item.setReception(Integer.parseInt(value)>0);
				}
				else if(name.equals("allow_invite_meeting")){
					item.setMeetingPrivilege(Integer.parseInt(value)>0);
				}else if(name.equals("allow_mibevo_meeting")){
					item.setVideoMeetingPrivilege(Integer.parseInt(value)>0);
				}else if(name.equals("real_phone")){
					item.real_phone = value;
				}
			}
			reader.endObject();
		} catch (Exception e) {
			e.printStackTrace();
			item = null;
		}
		return item;
	}
	/**
	 * Read WebGroup Stream to Object
	 * */
	private static WebGroup parseWebGroupStream(JsonReader reader,WebGroup root) {
		// The group keeps whatever was filled in before an exception, and it is always returned,
		// never null.
		WebGroup item = new WebGroup();
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				String value = "";
				// These assignments run inside the loop, so an empty object {} leaves the group
				// without root's esnhead and esndisplay.
				item.n_esnhead = root.n_esnhead;
				item.esndisplay = root.esndisplay;
				if (reader.peek()==JsonToken.STRING) {
					value = reader.nextString();
				} else {
					reader.skipValue();
				}
				if(value.equals("null")) value = "";
				if (name.equals("gid")){
					// "gid" and "id" both set n_gid, and the later key wins. A non-numeric or
					// empty value keeps the current n_gid through parseIdOr.
					item.n_gid = parseIdOr(value, item.n_gid);
				} else if (name.equals("id")) {
					item.n_gid = parseIdOr(value, item.n_gid);
				} else if (name.equals("name")) {
					item.Name = value;
				} else if (name.equals("pid")) {
					item.PID = value;
				} else if (name.equals("level")) {
					item.level = value;
				} else if (name.equals("oid")) {
					item.oid = value;
				}
			}
			reader.endObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}
	/**
	 * Read WebGroup Stream to Object
	 * */
	private static WebGroup parseWebGroupStreamRoot(JsonReader reader) {
		// Same reading rules as parseWebGroupStream, but only "id" sets n_gid, and no esnhead or
		// esndisplay is copied.
		WebGroup item = new WebGroup();
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				String value = "";
				if (reader.peek()==JsonToken.STRING) {
					value = reader.nextString();
				} else {
					reader.skipValue();
				}
				if(value.equals("null")) value = "";
				if (name.equals("id")) {
					item.n_gid = parseIdOr(value, item.n_gid);
				} else if (name.equals("name")) {
					item.Name = value;
				} else if (name.equals("pid")) {
					item.PID = value;
				} else if (name.equals("level")) {
					item.level = value;
				} else if (name.equals("oid")) {
					item.oid = value;
				}
			}
			reader.endObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}
	/**
	 * Returns the parsed integer, or the fallback when the text is not an integer. For example,
	 * ("12", 7) gives 12, while ("", 7) and ("abc", 7) give 7.
	 */
	private static Integer parseIdOr(String value, Integer fallback) {
		try {
			return Integer.valueOf(value);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
	/**
	 * Read Contact Group Stream to Object
	 * */
	private static ContactGroup parseContactGroupStream(JsonReader reader) {
		ContactGroup item = new ContactGroup();
		// The esnhead comes from the current session, not from the stream, and is set before
		// parsing. An empty or failed object still carries it.
		item.n_esnhead = UserSession.getInstance().getEsnHead();
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				String value = "";
				if (reader.peek()==JsonToken.STRING) {
					value = reader.nextString();
				} else {
					reader.skipValue();
				}
				if(value.equals("null")) value = "";
				if (name.equals("gid")) {
					// A non-numeric gid or uid leaves the previous value in place through
					// parseIdOr. The "eid" value is consumed and then dropped.
					item.n_gid = parseIdOr(value, item.n_gid);
				} else if (name.equals("eid")) {
					// eid is not stored
				} else if (name.equals("mid")) {
					item.mid = value;
				} else if (name.equals("uid")) {
					item.n_uid = parseIdOr(value, item.n_uid);
				} else if (name.equals("oid")) {
					item.oid = value;;
				}
			}
			reader.endObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}
	/**
	 * 解析服务端时间戳,保存和本地的差值
	 * 
	 * @return the timestamp, or null if it is not numeric
	 * */
	public static String saveUpgradeTime(String strJson,Context context) {
		// Returns null for null or empty input, or when info is not numeric. It returns "" when
		// info is missing or the JSON fails to parse. Only a numeric info is stored, and only
		// while the call-centre show type is not -1.
		String LastTime = null;
		if (strJson != null && !"".equals(strJson)) {
			LastTime = "";
			JSONObject jb;
			try {
				jb = new JSONObject(strJson);
				if (jb.has("info")) {
					LastTime = jb.getString("info");
					AppLog.info(tag, "jb.getString(info);" +LastTime);
					if (!CommonUtils.isNumeric(LastTime)) {
						AppLog.info(tag, "GridUtils.isNumeric1:"+LastTime);
						return null;
					}
				}
			} catch (Exception e) {
				LastTime = "";
			}
			EmiCallApplication app = (EmiCallApplication) context.getApplicationContext();
			if(!TextUtils.isEmpty(LastTime) && app.getCallcenterShowType() != -1){
				// Stores the server offset in milliseconds, with info read as seconds. With the
				// current time at 10,000 ms and info "7", diffTime is 10,000 - 7,000 = 3,000.
				long diffTime = System.currentTimeMillis() - Long.parseLong(LastTime)*1000; 
				final SharedPreferences pref = context.getSharedPreferences("time",0);
				final SharedPreferences.Editor editor=pref.edit();
				editor.putString("time",LastTime);
				editor.putLong("diffTime", diffTime);
				editor.commit();
			}
		}
		return LastTime;
	}

	/**
	 * 保存提醒；
	 * @param c
	 * @param strTips
	 */
	public static void saveTips(Context c,String strTips){
		// Kept under "tips" in the same "time" file as the sync timestamp.
		final SharedPreferences pref = c.getSharedPreferences("time",0);
		final SharedPreferences.Editor editor=pref.edit();
		editor.putString("tips",strTips);
		editor.commit();
	}
	public static void resetSyncTime(Context c){
		final SharedPreferences pref = c.getSharedPreferences("time",0);
		final SharedPreferences.Editor editor=pref.edit();
		// Writes "0", the same value getLastUpgradeTime returns when nothing was ever stored.
		editor.putString("time","0");
		editor.commit();
	}

	/**
	 * 获取更新时间戳
	 * 
	 * @return Last Update Time
	 * */
	public static String getLastUpgradeTime(Context c) {
		final SharedPreferences time = c.getSharedPreferences("time"
				,0);
		// Defaults to "0" when no timestamp has been saved.
		String data = time.getString("time","0");
		AppLog.verbose("cola","data="+data);
		return data;
	}

	/**
	 * 获取和服务端的时间差
	 * @param c
	 * @return
	 */
	public static long getTimeDiff(Context c){
		final SharedPreferences time = c.getSharedPreferences("time"
				,0);
		// Defaults to 0 when saveUpgradeTime has never stored an offset.
		long data = time.getLong("diffTime", 0);
		return data;
	}
	
	/**
	 * parse json
	 * @param strJson
	 * @param context
	 * @return	ContactItem  List
	 */
	public static List<ContactItem> parseContacts(
			final String strJson, Context context) {
		// Reads data.members. It returns null for empty input, an empty members array, or a
		// structural failure. An element that is not an object is skipped by the inner catch.
		// Because isSelf is true, the user's own entry may also update the application's meeting
		// flags.
		if (strJson != null && !"".equals(strJson)) {
			List<ContactItem> contacts = null;
			JSONObject jb;
			JSONArray ja = null;
			try {
				jb = new JSONObject(strJson);
				// getJSONObject throws JSONException when "data" is missing or is not an object,
				// so that case ends in the catch rather than at this test.
				if(jb.getJSONObject("data")!=null){
					ja = jb.getJSONObject("data").getJSONArray("members");
					if(ja!=null && ja.length()!=0){
						contacts = new ArrayList<ContactItem>();
						for (int i = 0; i < ja.length(); i++) {
							try {
								ContactItem contact = parseContactItemWithSelf(ja.getJSONObject(i),context,true);
								contacts.add(contact);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}catch (Exception e) {
			}
			return contacts;
		}
		return null;
	}

	/**
	 * 是否有数据
	 * @param jsonStr
	 * @return
	 */
	public static boolean hasData(String jsonStr){
		if(jsonStr != null && !"".equals(jsonStr)){
			JSONObject obj;
			try {
				// True only when "data" exists and is a JSON object. A missing key, an array or a
				// plain value gives false.
				obj = new JSONObject(jsonStr).getJSONObject("data");
				if(obj !=null && !obj.equals("")){
					return true;
				}
			} catch (Exception e) {
			}
		}
		return false;
	}

	/**
	 * 状态是否返回0
	 * @param jsonStr
	 * @return
	 */
	public static boolean isStatusOk(String jsonStr){
		boolean isOk = false;
		if(jsonStr != null && !"".equals(jsonStr)){
			JSONObject obj;
			try {
				obj = new JSONObject(jsonStr);
				if(obj !=null && obj.equals("")){
					return isOk;
				}
				// getString turns a numeric status into text, so both "0" and 0 count as success.
				// A value such as 0.0 does not.
				String status = obj.getString("status");
				if(status.equals("0")){
					isOk = true;
				}
			} catch (Exception e) {
			}
		}
		return isOk;
	}

	/**
	 * 从json中获取头像列表
	 * @param strJson
	 * @return
	 */
	public static List<String> parsePhotoList(final String strJson) {
		// Reads data.photos as strings. An empty array or a missing key returns null, not an empty
		// list.
		if (strJson != null && !"".equals(strJson)) {
			List<String> photoList = null;
			JSONObject jb;
			JSONArray ja = null;
			try {
				jb = new JSONObject(strJson);
				if(jb.getJSONObject("data")!=null){
					ja = jb.getJSONObject("data").getJSONArray("photos");
					if(ja!=null && ja.length()!=0){
						if(ja.length() != 0){
							photoList = new ArrayList<String>();
							for (int i = 0; i < ja.length(); i++) {
								photoList.add(ja.getString(i));
							}
						}
					}
				}
			}catch (JSONException e) {
			}
			return photoList;
		}
		return null;
	}

	/**
	 * 解析json返回的所有组
	 * @param jsonStr
	 * @return
	 */
	public static List<WebGroup> parseGroupList(final String jsonStr) {
		// Builds groups from data.groups and stamps each one with the session's esnhead, eid and
		// esndisplay. A non-numeric id throws NumberFormatException, which this catch does not
		// handle, so the exception reaches the caller.
		if (jsonStr != null && !"".equals(jsonStr)) {
			List<WebGroup> groupList = null;
			JSONObject jsonObj;
			JSONArray jsonArr = null;
			try {
				jsonObj = new JSONObject(jsonStr);
				if(jsonObj.getJSONObject("data")!=null){
					jsonArr = jsonObj.getJSONObject("data").getJSONArray("groups");
					if(jsonArr!=null && jsonArr.length()!=0){
						groupList = new ArrayList<WebGroup>();
						WebGroup group = null;
						JSONObject obj = null;
						String n_esnhead = UserSession.getInstance().getEsnHead();
						UserSession.getInstance();
						String n_eid = UserSession.getEid();
						String esndisplay = UserSession.getInstance().getEsnDisplay();
						for (int i = 0; i < jsonArr.length(); i++) {
							obj = jsonArr.getJSONObject(i);
							group = new WebGroup();
							group.n_gid = Integer.valueOf(obj.getString("id"));
							group.Name = obj.getString("name");
							group.PID = obj.getString("pid");
							group.level = obj.getString("level");
							group.oid = obj.getString("oid");
							group.n_esnhead = n_esnhead;
							group.n_eid = n_eid;
							group.esndisplay = esndisplay;
							// For a super user, a top-level group whose pid is "0" is given pid
							// "-1". For other users, pid "0" stays as it is.
							if(UserSession.getInstance().isSuperUser() && "0".equals(group.PID)){
								group.PID = String.valueOf(-1);
							}
							groupList.add(group);
						}
					}
				}
			}catch (JSONException e) {
			}
			return groupList;
		}
		return null;
	}
	/**
	 * 解析移动归属组group
	 * @param jsonStr
	 * @return
	 */
	public static List<ContactGroup> parseGroupOrder(final String jsonStr) {
		// Reads data.changeOrder. gid and uid default to 0 when absent. oid and mid are required:
		// a missing one throws, and the method returns the list built from the entries before it.
		if (jsonStr != null && !"".equals(jsonStr)) {
			List<ContactGroup> groupList = null;
			JSONObject jsonObj;
			JSONArray jsonArr = null;
			try {
				jsonObj = new JSONObject(jsonStr);
				if(jsonObj.getJSONObject("data")!=null){
					jsonArr = jsonObj.getJSONObject("data").getJSONArray("changeOrder");
					if(jsonArr!=null && jsonArr.length()!=0){
						final String n_esnhead = UserSession.getInstance().getEsnHead();
						groupList = new ArrayList<ContactGroup>();
						ContactGroup group = null;
						JSONObject obj = null;
						for (int i = 0; i < jsonArr.length(); i++) {
							obj = jsonArr.getJSONObject(i);
							group = new ContactGroup();
							group.n_esnhead = n_esnhead;
							group.n_gid = obj.optInt("gid");
							group.n_uid = obj.optInt("uid");
							group.oid = obj.getString("oid");;
							group.mid = obj.getString("mid");;
							groupList.add(group);
						}
					}
				}
			}catch (JSONException e) {
			}
			return groupList;
		}
		return null;
	}
	
	/**
	 * 获取删除的uids
	 * @param jsonStr
	 * @return
	 */
	public static List<String> parseDeleteUids(final String jsonStr){
		// Reads data.deleteUids as strings. An empty array returns null.
		if (jsonStr != null && !"".equals(jsonStr)) {
			List<String> list = null;
			JSONObject jsonObject;
			JSONArray jsonArray = null;
			try {
				jsonObject = new JSONObject(jsonStr);
				
				if(jsonObject.getJSONObject("data")!=null){
					jsonArray = jsonObject.getJSONObject("data").getJSONArray("deleteUids");
					if(jsonArray!=null && jsonArray.length()!=0){
						list = new ArrayList<String>();
						for (int i = 0; i < jsonArray.length(); i++) {
							list.add(jsonArray.getString(i));
						}
					}
				}
			}catch (JSONException e) {
			}
			return list;
		}
		return null;
	}
	
	/**
	 * 是否需要删除所有成员
	 * @param jsonStr
	 * @return
	 */
	public static boolean isContactReset(final String jsonStr){
		boolean isDeleteAll = false;
		if (jsonStr != null && !"".equals(jsonStr)) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(jsonStr);
				if(jsonObject.getJSONObject("data")!=null){
					// Missing data or deleteAllMember, or a value that cannot be read as a
					// boolean, leaves the result false.
					isDeleteAll = jsonObject.getJSONObject("data").getBoolean("deleteAllMember");
				}
			}catch (JSONException e) {
			}

		}
		return isDeleteAll;
	}

	/**
	 *处理企业信息
	 * @param enterpriseProfileJsonStr
	 * @return
	 */
	public static String saveCustomerCircle(EmiCallApplication app,
			String enterpriseProfileJsonStr) {
		// Always returns "". Its effect lies in the application settings it changes from
		// data.epProfile. When epProfile is missing, nothing changes. The keys inside it are each
		// optional.
		if (enterpriseProfileJsonStr == null || "".equals(enterpriseProfileJsonStr)) {
			return "";
		}
		try {
			JSONObject jsonObj = new JSONObject(enterpriseProfileJsonStr);
			if(jsonObj.getJSONObject("data")!=null){
				if(jsonObj.getJSONObject("data").has("epProfile")){
					JSONObject entObj = jsonObj.getJSONObject("data").getJSONObject("epProfile");

					if (entObj.has("allow_customer_manager")) {
						String str = entObj.getString("allow_customer_manager");
						int customerCircleShowType = 0;
						// Only "true" or "1" enables the customer circle. Any other text, such as
						// "false" or "2", gives 0.
						if (str != null
								&& (str.equals("true") || str.equals("1"))) {
							customerCircleShowType = 1;
						}
						AppLog.info(tag,
								"changeEnterpriseProfile  customerCircleShowType:"
										+ customerCircleShowType);
						app.setCustomerCircleShowType(customerCircleShowType);
					}
					// 加入视频会议设置
					if (entObj.has("video_meeting_allow")) {
						String str = entObj.getString("video_meeting_allow");
						int videoMeeting = 0;
						if (!(str == null || "".equals(str))
								&& (str.equals("true") || str.equals("1"))) {
							videoMeeting = 1;
						}
						AppLog.info(tag,
								"changeEnterpriseProfile  video meeting:"
										+ videoMeeting);
						app.setJoinVideoMeetingPersons(videoMeeting);
					}
					PreferenceStore preferenceStore = new PreferenceStore(app);
					// 获取消息回执状态
					if (entObj.has("message_receipt")
							&& "1".equals(entObj
							.optString("message_receipt"))) {
						app.setReceiptState(true);
					} else {
						app.setReceiptState(false);
					}

					// 选择拨号方式的开关变化时，备份或恢复拨号模式
					if(entObj.has("disable_choose_call_way")){
						// Acts only when the value changes. Going from 0 to on, for example with
						// mode 2, saves 2 into set_call_mode_bakup and forces set_call_mode to 0.
						// Going back to 0 restores 2. An unchanged value leaves the backup alone,
						// and any non-zero value counts as on.
						int preOpen = preferenceStore.getInt("disable_choose_call_way",0);
						int nowOpen = entObj.optInt("disable_choose_call_way", 0);
						if(preOpen != nowOpen){
							AppLog.info(tag, "changeEnterpriseProfile disable_choose_call_way:"+nowOpen);
							preferenceStore.put("disable_choose_call_way", nowOpen);
							if(nowOpen == 0){
								int origCallMode = preferenceStore.getInt("set_call_mode_bakup", 0);
								preferenceStore.put("set_call_mode", origCallMode);
							}else{
								int callModeBakup = preferenceStore.getInt("set_call_mode", 0);
								preferenceStore.put("set_call_mode_bakup", callModeBakup);
								preferenceStore.put("set_call_mode", 0);
							}
							AppLog.info(tag, "call mode:"+preferenceStore.getInt("set_call_mode", 0));
						}
					}
					//呼叫中心最大成员数
					if (entObj.has("allow_callcenter_maxMember")) {
						int maxSeats = StringUtils2.toInt(entObj
								.optString("allow_callcenter_maxMember"));
						// Zero or a negative limit is replaced by Integer.MAX_VALUE before it is
						// stored.
						if (maxSeats <= 0) {
							maxSeats = Integer.MAX_VALUE;
						}
						app.setCallcenterMaxSeats(maxSeats);
						AppLog.info(tag,
								"changeEnterpriseProfile call center max seats:"
										+ maxSeats);
					}
				}
			}
		} catch (JSONException e) {
		}
		return "";
	}

	/**
	 * 处理企业名称信息
	 * @param logonJsonStr
	 * @return
	 */
	public static String applySettings(EmiCallApplication app,String logonJsonStr) {
		// Returns the trimmed epName, or "" when it is absent. Keys are applied in order, and any
		// JSONException skips the rest. A non-numeric allow_dept_flag, for example, means no later
		// setting is applied.
		String enterpriseName = "";
		if (logonJsonStr != null && !"".equals(logonJsonStr)) {
			JSONObject jsonObj;
			JSONObject entObj;
			AppLog.info(tag, "changeEnterpriseName strjson:" + logonJsonStr);
			try {
				jsonObj = new JSONObject(logonJsonStr);
				if (jsonObj.getJSONObject("data") != null) {
					entObj = jsonObj.getJSONObject("data");
					if (entObj.has("allow_dept_flag")) {
						app.setContactsType(entObj.getInt("allow_dept_flag"));
					}
					if (entObj.has("epName")) {
						enterpriseName = entObj.getString("epName").trim();
						// The name is pushed to the application only when it is non-empty and
						// differs from the displayed name. It is returned either way.
						if (!TextUtils.isEmpty(enterpriseName)
								&& !app.getDisplayEnterpriseName().equals(enterpriseName)) {
							app.setEnterpriseName(enterpriseName, true);
						}
					}
					if (entObj.has("allow_checkin")) {
						int checkinType = entObj.getInt("allow_checkin");
						app.setCheckinShowType(checkinType);
					}
					if(entObj.has("allow_callcenter")){
						int callcenterType = entObj.getInt("allow_callcenter");
						app.setCallcenterShowType(callcenterType);
						// Call-centre type 4 also sends the online-status and mobile-sites orders,
						// but only when an agent instance exists.
						if(callcenterType == 4 && EmiCallAgent.getInstance() != null){
							EmiCallAgent.getInstance().sendOrder(BuildXmlUtils.buildOnlineStatusXml());
							EmiCallAgent.getInstance().sendOrder(BuildXmlUtils.buildMobileSitesXml());
						}
					}
					// The previous state is read from IS_SUPER_IP. This method reads that flag but
					// does not write it.
					boolean state = UserSession.getInstance().getPreferenceStore().getBoolean(
							"IS_SUPER_IP", false);
					// The presence of supent_info decides the new state. Its esnhead and
					// esndisplay are saved on every call. A change from the previous state also
					// writes EMI_CLEAR_ALL and ENTERPRISE_STATE_CHANGED and sends both clear
					// broadcasts.
					if (entObj.optJSONObject("supent_info") != null) {
						JSONObject subObj = entObj.optJSONObject("supent_info");
						String esnhead = subObj.optString("esnhead");
						String esndisplay = subObj.optString("esndisplay");
						UserSession.getInstance().getPreferenceStore().put(
								"ep_id", esnhead);
						UserSession.getInstance().getPreferenceStore().put(
								"esndisplay", esndisplay);
						if (!state) {
							AppLog.info(tag, "state change to super");

							// Entering the super state writes "n". The opposite change further
							// down writes "m".
							UserSession.getInstance()
									.getPreferenceStore()
									.put("EMI_CLEAR_ALL",
											"n");
							UserSession.getInstance()
									.getPreferenceStore()
									.put("ENTERPRISE_STATE_CHANGED",
											true);

							Intent accountCleanBroadcast = new Intent(
									"CLEAR_ACCOUNT");
							Intent messageCleanBroadcast = new Intent(
									"CLEAR_MESSAGE_ACCOUT");

							app.getBaseContext().sendBroadcast(
									accountCleanBroadcast);
							app.getBaseContext().sendBroadcast(
									messageCleanBroadcast);
						}
					} else {
						// change state to non super
						if (state) {
							AppLog.info(tag, "state change to non super");
							UserSession.getInstance()
									.getPreferenceStore()
									.put("EMI_CLEAR_ALL",
											"m");
							UserSession.getInstance()
									.getPreferenceStore()
									.put("ENTERPRISE_STATE_CHANGED",
											true);

							Intent accountCleanBroadcast = new Intent(
									"CLEAR_ACCOUNT");
							Intent messageCleanBroadcast = new Intent(
									"CLEAR_MESSAGE_ACCOUT");

							app.getBaseContext().sendBroadcast(
									accountCleanBroadcast);
							app.getBaseContext().sendBroadcast(
									messageCleanBroadcast);
						}
					}
				}
			} catch (JSONException e) {
			}
		}
		return enterpriseName;
	}

	/**
	 * 获取删除的gid
	 * @param strJson
	 * @return
	 */
	public static List<String> parseDeleteGids(final String strJson) {
		// Reads data.deleteGids as strings. It returns null for empty input, an empty array, or
		// missing keys.
		if (strJson != null && !"".equals(strJson)) {
			List<String> deleteGids = null;
			JSONObject jb;
			JSONArray jay = null;
			try {
				jb = new JSONObject(strJson);
				if(jb.getJSONObject("data")!=null){
					jay = jb.getJSONObject("data").getJSONArray("deleteGids");
					if(jay!=null && jay.length()!=0){
						deleteGids = new ArrayList<String>();
						for (int i = 0; i < jay.length(); i++) {
							deleteGids.add(jay.getString(i));
						}
					}				
				}
			} catch (JSONException e) {
			}
			return deleteGids;
		}
		return null;
	}
	
	public static boolean isGroupReset(final String strJson){
		boolean isDeleteAll = false;
		if (strJson != null && !"".equals(strJson)) {
			JSONObject jb;
			try {
				jb = new JSONObject(strJson);
				if(jb.getJSONObject("data")!=null){
					// Missing data or deleteAllGroup leaves the result false.
					isDeleteAll = jb.getJSONObject("data").getBoolean("deleteAllGroup");
				}
			}catch (JSONException e) {
			}
		}
		return isDeleteAll;
	}
	
	/**
	 * Reads data.deleteOrder. Each row gets the session's esnhead, and gid and uid default to 0
	 * when absent.
	 */
	public static List<ContactGroup> parseDeleteOrder(final String strJson) {
		if (strJson != null && !"".equals(strJson)) {
			final String n_esnhead = UserSession.getInstance().getEsnHead();
			List<ContactGroup> groupList = null;
			JSONObject jb;
			JSONArray ja = null;
			try {
				jb = new JSONObject(strJson);
				if(jb.getJSONObject("data")!=null){
					ja = jb.getJSONObject("data").getJSONArray("deleteOrder");
					if(ja!=null && ja.length()!=0){
						ContactGroup deleteGroupArray = null;
						groupList = new ArrayList<ContactGroup>();
						JSONObject jo;
						for (int i = 0; i < ja.length(); i++) {
							jo = ja.getJSONObject(i);
							deleteGroupArray = new ContactGroup();
							deleteGroupArray.n_esnhead = n_esnhead;
							deleteGroupArray.n_gid = jo.optInt("gid");
							deleteGroupArray.n_uid = jo.optInt("uid");
							groupList.add(deleteGroupArray);
						}
					}
				}
			} catch (JSONException e) {
			};
			return groupList;
		}
		return null;
	}


	/**
	 * 通过联系人项目创建联系人端的请求json
	 * @param item
	 * @param keysList 想要上传的值对象
	 * @return
	 */
	public static String buildContactJson(ContactItem item,List<String> keysList){
		// Returns null for a null item or an empty key list. uid is always included, and names not
		// listed below are ignored. For example, keys ["mobile","operator"] give
		// {"data":{"uid":5,"mobile":…,"is_waiter":1}}. org.json drops a key whose value is null,
		// so unset string fields are omitted.
		JSONObject dataObject = new JSONObject();
		JSONObject jsonObject = new JSONObject();
		String dataStr = null;
		try {
			if(item == null || keysList.size() == 0){
				return null;
			}
			dataObject.put("uid", item.n_uid);
			for(String s : keysList){
				if(s.equals("displayname")){
					dataObject.put("displayname", item.displayname);
				}
				if(s.equals("mobile")){
					dataObject.put("mobile", item.mobile);
				}
				if(s.equals("telephone")){
					dataObject.put("telephone", item.telephone);
				}
				if(s.equals("email")){
					dataObject.put("email", item.email);
				}
				if(s.equals("address")){
					dataObject.put("address", item.address);
				}
				if(s.equals("callintype")){
					dataObject.put("callintype",item.callintype);
				}
				if(s.equals("number")){
					dataObject.put("number",item.number);
				}
				if(s.equals("office_phone")){
					dataObject.put("outside_callnumber", item.office_phone);
				}
				if(s.equals("permission")){
					dataObject.put("permission", item.permission);
				}
				if(s.equals("type")){
					dataObject.put("type",item.isAdminRole()?1:0);
				}
				if(s.equals("operator")){
					dataObject.put("is_waiter",item.isReception()?1:0);
				}
				if(s.equals("meetingPrivilege")){
					dataObject.put("allow_invite_meeting",item.isMeetingPrivilege()?1:0);
				}
				if(s.equals("videoMeetingPrivilege")){
					dataObject.put("allow_mibevo_meeting",item.isVideoMeetingPrivilege()?1:0);
				}
			}
			jsonObject.putOpt("data", dataObject);
			dataStr = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dataStr;
	}

	/**
	 * Produces a bare array with no "data" wrapper. It accepts the same key names as
	 * buildContactJson except videoMeetingPrivilege, which is ignored here. A null list or no keys
	 * gives null, and an empty list gives "[]".
	 */
	public static String buildContactsJson(List<ContactItem> contacts,List<String> keysList){
		JSONArray dataArray = new JSONArray();
		String dataStr = null;
		try {
			if(contacts == null || keysList.size() == 0){
				return null;
			}
			for(ContactItem item : contacts){
				JSONObject dataObject = new JSONObject();
				int uid = item.n_uid;
				AppLog.info(tag, "uid:"+uid);
				dataObject.put("uid",uid);
				for(String s : keysList){
					if(s.equals("displayname")){
						dataObject.put("displayname", item.displayname);
					}
					if(s.equals("mobile")){
						dataObject.put("mobile", item.mobile);
					}
					if(s.equals("telephone")){
						dataObject.put("telephone", item.telephone);
					}
					if(s.equals("email")){
						dataObject.put("email", item.email);
					}
					if(s.equals("address")){
						dataObject.put("address", item.address);
					}
					if(s.equals("callintype")){
						dataObject.put("callintype",item.callintype);
					}
					if(s.equals("number")){
						dataObject.put("number",item.number);
					}
					if(s.equals("office_phone")){
						dataObject.put("outside_callnumber", item.office_phone);
					}
					if(s.equals("permission")){
						dataObject.put("permission", item.permission);
					}
					if(s.equals("type")){
						dataObject.put("type",item.isAdminRole()?1:0);
					}
					if(s.equals("operator")){
						dataObject.put("is_waiter",item.isReception()?1:0);
					}
					if(s.equals("meetingPrivilege")){
						dataObject.put("allow_invite_meeting",item.isMeetingPrivilege()?1:0);
					}
				}
				dataArray.put(dataObject);
			}
			dataStr = dataArray.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dataStr;
	}

	/**
	 * Wraps a single record as {"data":{"integral":[{…}]}}.
	 */
	public static String buildActivinessJson(Activiness activiness){
		JSONObject data = new JSONObject();
		JSONArray detail = new JSONArray();
		JSONObject integral = new JSONObject();
		JSONObject dataObject = new JSONObject();
		String strData = null;
		try {
			data.put("record_date", activiness.getDate());
			data.put("switch_front_count", activiness.getForegroundCount());
			data.put("switch_contact_list_count", activiness.getListCount());
			data.put("operate_contact_search_count", activiness.getSearchCount());
			data.put("operate_contact_detail_count", activiness.getDetailCount());
			data.put("operate_checkin_count", activiness.getCheckInCount());
			data.put("operate_callcenter_count", activiness.getCallCenterCount());
			detail.put(data);
			integral.putOpt("integral", detail);
			dataObject.putOpt("data", integral);
			strData = dataObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return strData;
	}

	public static String buildVersionJson(ContactItem item,int versionCode){
		JSONObject data = new JSONObject();
		JSONObject dataObject = new JSONObject();
		String strData = null;
		try {
			int SDK_VERSION = Build.VERSION.SDK_INT;
			AppLog.info(tag,"SDK_VERSION:"+(SDK_VERSION-1));
			// Maps the platform level through ANDROID_VERSION_NAMES. SDK_INT 21 gives index 20,
			// which is "5.0".
			String version = ((SDK_VERSION-1) < ANDROID_VERSION_NAMES.length)?ANDROID_VERSION_NAMES[SDK_VERSION-1]:"x.x";
			
			data.put("uid",item.n_uid);
			data.put("number",item.number);
			data.put("current_version",versionCode);
			data.put("system_version",version);
			data.put("manufacturer",Build.BRAND);
			data.put("mobile_type",Build.DEVICE);
			dataObject.putOpt("data", data);
			strData = dataObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return strData;
	}

	public static AttendanceRecord parseAttendanceRecord(JSONObject subObject){
		// Required keys are read in order. The first missing one stops the rest, but the partly
		// filled record is still returned. A cid of "0" is stored as empty.
		AttendanceRecord mRecord = new AttendanceRecord();
		try {
			mRecord.setUID(subObject.getString("uid"));
			mRecord.setS_time(subObject.getString("s_time"));
			mRecord.setS_type(subObject.getString("s_type"));
			mRecord.setS_location(subObject.getString("s_location"));
			mRecord.setLongtitude(subObject.getString("longtitude"));
			mRecord.setLatitude(subObject.getString("latitude"));
			mRecord.setS_status(subObject.getString("s_status"));
			mRecord.setInfo(subObject.getString("info"));
			mRecord.setPhoto_link(subObject.getString("photo_link"));
			mRecord.setCid(subObject.optString("cid"));
			mRecord.setCm_name(subObject.optString("cm_name"));
			if("0".equals(mRecord.getCid())){
				mRecord.setCid("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mRecord;
	}
	public static CheckInAddr parseCheckInAddr(JSONObject subObject){
		// Unlike parseAttendanceRecord, any missing key makes the result null.
		CheckInAddr mAddr = null;
		try {
			mAddr = new CheckInAddr();
			mAddr.setID(subObject.getString("id"));
			mAddr.setEid(subObject.getString("eid"));
			mAddr.setLocation(subObject.getString("location"));
			mAddr.setMapLocation(subObject.getString("map_location"));
			mAddr.setLongtitude(subObject.getString("longtitude"));
			mAddr.setLatitude(subObject.getString("latitude"));
			mAddr.setValidRange(subObject.getString("valid_range"));
			mAddr.setType(subObject.getString("type"));
			mAddr.setStatus(subObject.getString("status"));
			mAddr.setCreateTime(subObject.getString("create_time"));
		} catch (Exception e) {
			mAddr = null;
			e.printStackTrace();
		}
		return mAddr;
	}
	
	public static List<EnterpriseInfo> parseEnterpriseInfos(JSONObject jsonObject){
		// A missing "ep" array gives an empty list. An element that is not an object stops the
		// loop and keeps the entries read before it.
		List<EnterpriseInfo> localList = new ArrayList<EnterpriseInfo>();
		try {
			JSONArray dataArray = jsonObject.getJSONArray("ep");
			if(dataArray == null || dataArray.length() == 0){
				return localList;
			}
			for(int i=0; i<dataArray.length();i++){
				JSONObject obj = dataArray.getJSONObject(i);
				EnterpriseInfo info = new EnterpriseInfo();
				if(obj.has("sid")){
					info.sid = obj.getString("sid");
				}
				if(obj.has("eid")){
					info.eid = obj.getString("eid");
				}
				if(obj.has("epname")){
					info.name = obj.getString("epname");
				}
				if(obj.has("switchnumber")){
					info.pbxNo = obj.getString("switchnumber");
				}
				if(obj.has("s_type")){
					info.stype = obj.getString("s_type");
				}
				localList.add(info);
			}
		} catch (JSONException e) {
		}
		return localList;
	}

	public static List<String> parseDirectNumbers(JSONObject jsonObject){
		// Joins the area code and number, so "021" and "5550100" give "0215550100". Entries where
		// either part is empty are skipped. A missing key stops the loop.
		List<String> localList = new ArrayList<String>();
		try {
			JSONArray dataArray = jsonObject.getJSONArray("directs");
			if(dataArray == null || dataArray.length() == 0){
				return localList;
			}
			for(int i=0; i<dataArray.length();i++){
				JSONObject obj = dataArray.getJSONObject(i);
				String number = obj.getString("outside_callnumber");
				String areacode = obj.getString("area_code");
				if(!TextUtils.isEmpty(number) && !TextUtils.isEmpty(areacode)){
					localList.add(areacode+number);
				}
			}
		} catch (JSONException e) {
		}
		return localList;
	}
	
	
	/**
	 * 创建新建CRM项目json
	 * @param item
	 * @param n_addflag
	 * @param uids
	 * @return
	 */
	public static String buildCreateCustomerJson(CRMItem item,int n_addflag,ArrayList<String> uids){
		// Produces {"operate":"createCustomer","customer":{…}}, with cm_detail sent as cm_remark.
		// The uids array is added only when uids is non-null.
		JSONObject customerobj = new JSONObject();
		JSONObject jsonobj = new JSONObject();
		JSONArray array = new JSONArray();

		String customer = null;
		try {
			customerobj.put("cm_name", item.cm_name);
			customerobj.put("cm_mobile",item.cm_mobile);
			customerobj.put("cm_remark",item.cm_detail);
			customerobj.put("cm_contact",item.cm_contact);
			customerobj.put("cm_addr",item.cm_addr);
			customerobj.put("cm_company",item.cm_company);
			customerobj.put("add_flag", n_addflag);
			if(uids != null){
				AppLog.info(tag, "null");
				for(String id : uids){
					array.put(id);
				}
				customerobj.put("uids", array);
			}
			jsonobj.put(
					"operate", "createCustomer");
			jsonobj.putOpt("customer", customerobj);
			customer = jsonobj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return customer;
	}
	public static String buildVideoMeetingJson(VideoMeetingData videoMeetingData){
		// Flat object whose keys match those read back by parseVideoMeetingData.
		JSONObject jsonobj = new JSONObject();

		String videoMeetingStr = null;
		try {
			jsonobj.put( "number", videoMeetingData.number);
			jsonobj.put( "participants", videoMeetingData.participants);
			jsonobj.put( "name", videoMeetingData.name);
			jsonobj.put( "roomURL", videoMeetingData.roomURL);
			jsonobj.put( "date", videoMeetingData.date);
			AppLog.info(tag, "createVideoMeetingDataJson()..., "+jsonobj.toString());
			videoMeetingStr = jsonobj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return videoMeetingStr;
	}
	
	public static String buildExcelJson(ExcelData data){
		// Same eleven keys that parseExcelData reads.
		JSONObject excelJsonObj = new JSONObject();
		String excelJsonStr = null;
		try {
			excelJsonObj.put( "tableId", data.tableId);
			excelJsonObj.put( "sender", data.sender);
			excelJsonObj.put( "name", data.name);
			excelJsonObj.put( "row", data.row);
			excelJsonObj.put( "column", data.column);
			excelJsonObj.put( "content", data.content);
			excelJsonObj.put( "total", data.total);
			excelJsonObj.put( "order", data.order);
			excelJsonObj.put( "timestamp", data.timestamp);
			excelJsonObj.put( "rand", data.rand);
			excelJsonObj.put( "mode", data.mode);
			AppLog.info(tag, "createExcelGridJson()..., "+", ExcelJson:"+excelJsonObj.toString());
			excelJsonStr = excelJsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return excelJsonStr;
	}
	
	/**
	 * 修改CRM项目json
	 * @param item
	 * @return
	 */
	public static String buildModifyCustomerJson(CRMItem item,ArrayList<String> uids){
		// Like buildCreateCustomerJson but with operate "modifycustomer", the customer id taken
		// from cid, and no add_flag.
		JSONObject customerobj = new JSONObject();
		JSONObject jsonobj = new JSONObject();
		/**
		 * 当客户对应的用户改变时,需要重构此客户的uids的数据结构
		 */
		JSONArray array = new JSONArray();
		String customer = null;
		try {
			customerobj.put("id", item.cid);
			customerobj.put("cm_name", item.cm_name);
			customerobj.put("cm_remark",item.cm_detail);
			customerobj.put("cm_mobile",item.cm_mobile);
			customerobj.put("cm_contact",item.cm_contact);
			customerobj.put("cm_addr",item.cm_addr);
			customerobj.put("cm_company",item.cm_company);
			if(uids != null){
				for(String id : uids){
					array.put(id);
				}
				customerobj.put("uids", array);
			}
			jsonobj.put("operate","modifycustomer");
			jsonobj.putOpt("customer", customerobj);
			customer = jsonobj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return customer;
	}
	
	public static String buildDeleteCustomerJson(ArrayList<CRMItem> customerList){
		// A null list gives "{}" with no operate key. Otherwise the request carries the cid of
		// every item.
		JSONObject jsonobj = new JSONObject();
		JSONArray array = new JSONArray();
		String delCustomer = null;
		try{
			if(customerList != null){
				jsonobj.put("operate", "deletecustomer");
				for(CRMItem item : customerList){
					array.put(item.cid);
				}
				jsonobj.put("cids", array);
			}
			delCustomer = jsonobj.toString();
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return delCustomer;
	}
	/**
	 * 添加备注的json
	 * @param list
	 * @param memo
	 * @param user_name
	 * @return
	 */
	public static String buildMemoJson(ArrayList<Integer> list,String memo,String user_name){
		// A null id list gives "{}". Otherwise it sends the user name as e_name, the memo as
		// e_detail, and the ids as cids.
		JSONObject jsonobj = new JSONObject();
		JSONArray array = new JSONArray();
		String memoStr = null;
		try{
			if(list != null){
				jsonobj.put("operate", "memo");
				jsonobj.put("e_name", user_name);
				jsonobj.put("e_detail", memo);
				for(Integer id : list){
					array.put(id.intValue());
				}
				jsonobj.put("cids", array);
			}
			memoStr = jsonobj.toString();
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return memoStr;
	}
	/**
	 * 修改备注的json
	 * @param newMemo
	 * @param user_name
	 * @param id
	 * @return
	 */
	public static String buildModifyMemoJson(String newMemo,String user_name,Integer id){
		// A null id is dropped by org.json, leaving only operate, e_name and e_detail.
		JSONObject jsonobj = new JSONObject();
		JSONArray array = new JSONArray();
		String memoStr = null;
		try {
			jsonobj.put("operate", "modifymemo");
			jsonobj.put("e_name", user_name);
			jsonobj.put("e_detail", newMemo);
			jsonobj.put("id", id);
			memoStr = jsonobj.toString();
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return memoStr;
	}
	/**
	 * 删除备注的json
	 * @param id
	 * @return
	 */
	public static String buildDeleteMemoJson(Integer id){
		// A null id leaves just {"operate":"deletememo"}.
		JSONObject jsonobj = new JSONObject();
		JSONArray array = new JSONArray();
		String memoStr = null;
		try {
			jsonobj.put("operate", "deletememo");
			jsonobj.put("id", id);
			memoStr = jsonobj.toString();
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return memoStr;
	}
	/**
	 * CRM列表增量更新
	 */
	public static List<CRMItem> parseCustomers(final String strJson){
		// Reads data.customers through getSingleCRMItem. An empty array, missing keys or invalid
		// JSON give null.
		if(strJson!=null && !"".equals(strJson)){
			List<CRMItem> items = null;
			JSONObject jsonObj;
			JSONArray jsonArr = null;
			try {
				jsonObj = new JSONObject(strJson);
				if(jsonObj.getJSONObject("data")!=null){
					AppLog.info(tag, "getUpdateCRMItems()...data:"+jsonObj.getJSONObject("data"));
					jsonArr = jsonObj.getJSONObject("data").getJSONArray("customers");
					if(jsonArr!=null && jsonArr.length()!=0){
						items = new ArrayList<CRMItem>();
						for (int i = 0; i < jsonArr.length(); i++) {
							try {
								CRMItem crmItem = getSingleCRMItem(jsonArr.getJSONObject(i));
								items.add(crmItem);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}catch (Exception e) {
			}
			return items;
		}
		return null;
	}
	
	/**
	 * Reads data.delCids. optInt turns a non-numeric element into 0 rather than skipping it.
	 */
	public static List<Integer> parseCustomerIdList(final String strJson){
		if(strJson!=null && !"".equals(strJson)){
			List<Integer> items = null;
			JSONObject jsonObj;
			JSONArray jsonArr = null;
			try {
				jsonObj = new JSONObject(strJson);
				if(jsonObj.getJSONObject("data")!=null){
					jsonArr = jsonObj.getJSONObject("data").getJSONArray("delCids");
					if(jsonArr!=null && jsonArr.length()!=0){
						items = new ArrayList<Integer>();
						for (int i = 0; i < jsonArr.length(); i++) {
							try {
								Integer cid = jsonArr.optInt(i);
								items.add(cid);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}catch (Exception e) {
			}
			return items;
		}
		return null;
	}
	
	/**
	 * Same shape as parseCustomerIdList, reading data.delCeventids.
	 */
	public static List<Integer> parseDeletedEventIds(final String strJson){
		if(strJson!=null && !"".equals(strJson)){
			List<Integer> items = null;
			JSONObject jsonObj;
			JSONArray jsonArr = null;
			try {
				jsonObj = new JSONObject(strJson);
				if(jsonObj.getJSONObject("data")!=null){
					jsonArr = jsonObj.getJSONObject("data").getJSONArray("delCeventids");
					if(jsonArr!=null && jsonArr.length()!=0){
						items = new ArrayList<Integer>();
						for (int i = 0; i < jsonArr.length(); i++) {
							try {
								Integer eid = jsonArr.optInt(i);
								items.add(eid);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}catch (Exception e) {
			}
			return items;
		}
		return null;
	}
	
	/**
	 * Missing numbers become 0 and missing strings "". The text "null" in uids or cm_company
	 * becomes a Java null.
	 */
	private static CRMItem getSingleCRMItem(JSONObject jsonObj){
		CRMItem item = null;
		try {
			item = new CRMItem();
			item.cid = jsonObj.optInt("id");
			item.eid = jsonObj.optInt("eid");
			item.pbxid = jsonObj.optInt("pbxid");
			item.cm_name = jsonObj.optString("cm_name");
			item.cm_mobile = jsonObj.optString("cm_mobile");
			item.cm_type = jsonObj.optInt("cm_type");
			item.cm_status = jsonObj.optInt("cm_status");
			item.cm_detail = jsonObj.optString("cm_remark");
			item.cm_contact = jsonObj.optString("cm_contact");
			item.cm_addr = jsonObj.optString("cm_addr");
			item.cm_company = jsonObj.optString("cm_company");
			item.uids = jsonObj.optString("uids");
			if(item.uids!=null && item.uids.equals("null")){
				item.uids =  null;
			}
			if(item.cm_company!=null && item.cm_company.equals("null")){
				item.cm_company = null;
			}
			item.isContainsSelf = false;
			String uid = UserSession.getInstance().getUid();
			AppLog.info(tag, "uid:"+uid);
			// Matches the session uid exactly against each comma-separated entry, with no
			// trimming. "3,15" matches uid "15", but "3, 15" does not, and "15" does not match uid
			// "5".
			if(!TextUtils.isEmpty(item.uids)){
				if(item.uids.contains(",")){
					for(String s : item.uids.split(",")){
						if(s.equals(uid)){
							item.isContainsSelf = true;
							break;
						}
					}
				}else{
					if(item.uids.equals(uid)){
						item.isContainsSelf = true;
					}
				}
			}
		} catch (Exception e) {
			AppLog.error(tag,"getSingleCRMItem e "+e);
			e.printStackTrace();
		}
		return item;
	}
	
	/**
	 * Sends operate "modifycustomer" with a single-element uids array holding cm.uid.
	 */
	public static String buildTeleCustomerJson(TeleCustomerItem cm){
		JSONObject customerobj = new JSONObject();
		JSONArray array = new JSONArray();
		JSONObject jsonobj = new JSONObject();
		String customer = null;
		try {
			customerobj.put("id", cm.id);
			customerobj.put("cm_name", cm.cm_name);
			customerobj.put("cm_mobile", cm.cm_mobile);
			customerobj.put("cm_result_id",cm.cm_result_id);
			customerobj.put("cm_result",cm.cm_result);
			customerobj.put("is_called",cm.is_called);
			array.put(cm.uid);
			customerobj.put("uids",array);
			jsonobj.put("operate", "modifycustomer");
			jsonobj.putOpt("customer", customerobj);
			customer = jsonobj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return customer;
	}
	
	/**
	 * Reads data.customers and stamps every item with the session user name. An element that is
	 * not an object makes optJSONObject return null, and the catch then returns the items read
	 * before it.
	 */
	public static List<TeleCustomerItem> parseTeleCustomers(String teleCustomerJsonStr){
		if(teleCustomerJsonStr!=null && !"".equals(teleCustomerJsonStr)){
			List<TeleCustomerItem> teleCustomers = null;
			JSONObject jsbj;
			JSONArray ja = null;
			try {
				jsbj = new JSONObject(teleCustomerJsonStr);
				if(jsbj.getJSONObject("data")!=null){
					ja = jsbj.getJSONObject("data").getJSONArray("customers");
					if(ja!=null && ja.length()!=0){
						JSONObject jo = null;
						teleCustomers = new ArrayList<TeleCustomerItem>();
						int size = ja.length();
						UserSession.getInstance();
						String number = UserSession.getUserName();
						for (int i = 0; i < size; i++) {
							jo = ja.optJSONObject(i);
							TeleCustomerItem teleCustomer = new TeleCustomerItem();
							teleCustomer.id = jo.optInt("id");
							teleCustomer.eid = jo.optInt("eid");
							teleCustomer.pbxid = jo.optInt("pbxid");
							teleCustomer.cm_name = jo.optString("cm_name");
							teleCustomer.cm_mobile = jo.optString("cm_mobile");
							teleCustomer.cm_type = jo.optInt("cm_type");
							teleCustomer.cm_company = jo.optString("cm_company");
							teleCustomer.number = number;
							teleCustomer.address = jo.optString("address");
							teleCustomer.cm_company_site = jo.optString("cm_company_site");
							teleCustomer.cm_email = jo.optString("cm_email");
							teleCustomer.cm_result = jo.optString("cm_result");
							teleCustomer.cm_result_id = jo.optInt("cm_result_id");
							teleCustomer.is_called = jo.optInt("is_called");
							teleCustomers.add(teleCustomer);
						}
					}
				}
			} catch (Exception e) {
			}
			return teleCustomers;
		}
		return null;
	}

	/**
	 * Reads data.delCids exactly as parseCustomerIdList does.
	 */
	public static List<Integer> parseDelCidsFromData(final String strJson){
		if(strJson!=null && !"".equals(strJson)){
			List<Integer> items = null;
			JSONObject jsonObj;
			JSONArray jsonArr = null;
			try {
				jsonObj = new JSONObject(strJson);
				if(jsonObj.getJSONObject("data")!=null){
					jsonArr = jsonObj.getJSONObject("data").getJSONArray("delCids");
					if(jsonArr!=null && jsonArr.length()!=0){
						items = new ArrayList<Integer>();
						for (int i = 0; i < jsonArr.length(); i++) {
							try {
								Integer cid = jsonArr.optInt(i);
								items.add(cid);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}catch (Exception e) {
			}
			return items;
		}
		return null;
	}
	
	/**
	 * The key is "ChangeCids" with a capital C. Non-numeric elements become 0.
	 */
	public static List<Integer> parseChangeCids(final String strJson){
		if(strJson!=null && !"".equals(strJson)){
			List<Integer> items = null;
			JSONObject jsonObj;
			JSONArray jsonArr = null;
			try {
				jsonObj = new JSONObject(strJson);
				if(jsonObj.getJSONObject("data")!=null){
					jsonArr = jsonObj.getJSONObject("data").getJSONArray("ChangeCids");
					if(jsonArr!=null && jsonArr.length()!=0){
						items = new ArrayList<Integer>();
						for (int i = 0; i < jsonArr.length(); i++) {
							try {
								Integer cid = jsonArr.optInt(i);
								items.add(cid);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}catch (Exception e) {
			}
			return items;
		}
		return null;
	}

	/**
	 * 打卡推送消息的json解析
	 * @param subObject
	 */
	public static CheckinMsg parseCheckinMsg(JSONObject subObject){
		// Every field uses an opt getter, so missing keys give "" or 0. displayname is stored in
		// the number field. The whole object is logged afterwards.
		CheckinMsg msg = null;
		try {
			msg = new CheckinMsg();
			msg.number = subObject.optString("displayname");
			msg.address = subObject.optString("s_location");
			msg.longtitude = subObject.optString("longtitude");
			msg.latitude = subObject.optString("latitude");
			msg.link = subObject.optString("photo_link");
			msg.date = subObject.optString("s_time");
			msg.status = subObject.optString("s_status");
			msg.caid = subObject.optString("caid");
			msg.info = subObject.optString("info");
			msg.cid = subObject.optInt("cid");
			msg.customer = subObject.optString("cm_name");
			msg.regular_ontime = subObject.optString("normal_work_start");
			msg.regular_offtime = subObject.optString("normal_work_off");
			msg.type = subObject.optString("s_type");
			msg.wifi = subObject.optString("wifi_name");
			msg.work_state = subObject.optString("s_state");
			msg.flag = subObject.optString("s_flag");
		} catch (Exception e) {
			AppLog.error(tag, "getCheckinMsg e:" + e.toString());
		}
		AppLog.info(tag, "getCheckinMsg()..., msg:" + subObject.toString());
		return msg;
	}
	
	/**
	 * 获取excel推送的json解析
	 * @param subObject
	 * @return
	 */
	public static ExcelData parseExcelData(JSONObject subObject){
		// Reads the keys written by buildExcelJson. Missing ones become "".
		ExcelData excel = null;
		try {
			excel = new ExcelData();
			excel.tableId = subObject.optString("tableId");
			excel.sender = subObject.optString("sender");
			excel.name = subObject.optString("name");
			excel.row = subObject.optString("row");
			excel.column = subObject.optString("column");
			excel.content = subObject.optString("content");
			excel.total = subObject.optString("total");
			excel.order = subObject.optString("order");
			excel.timestamp = subObject.optString("timestamp");
			excel.rand = subObject.optString("rand");
			excel.mode = subObject.optString("mode");
		} catch (Exception e) {
			AppLog.error(tag, "getExcelData e:" + e.toString());
		}
		AppLog.info(tag, "getExcelData()..., excel:"+subObject.toString());
		return excel;
	}
	
	/**
	 * 获取开始视频会议的json解析
	 * @param subObject
	 * @return
	 */
	public static VideoMeetingData parseVideoMeetingData(JSONObject subObject){
		// Reads the keys written by buildVideoMeetingJson. Missing ones become "".
		VideoMeetingData videoMeetingData = null;
		try {
			videoMeetingData = new VideoMeetingData();
			videoMeetingData.number = subObject.optString("number");
			videoMeetingData.name = subObject.optString("name");
			videoMeetingData.date = subObject.optString("date");
			videoMeetingData.roomURL = subObject.optString("roomURL");
			videoMeetingData.participants = subObject.optString("participants");
		} catch (Exception e) {
			AppLog.error(tag, "getVideoMeetingData e:" + e.toString());
		}
		AppLog.info(tag, "getVideoMeetingData()...:"+subObject.toString());
		return videoMeetingData;
	}
	
	/**
	 * Result of detectJsonType.
	 */
	public static enum JsonType{
		JSON_TYPE_OBJECT,
		JSON_TYPE_ARRAY,
		JSON_TYPE_ERROR
	}
	/**
	 * 判断json格式；返回对象类型或者数组类型；
	 * @param strJson
	 * @return
	 */
	public static JsonType detectJsonType(String strJson){
		// Only the first character is checked, with no trimming or validation. " {" gives ERROR,
		// while "{oops" gives OBJECT.
		if(TextUtils.isEmpty(strJson)){
			return JsonType.JSON_TYPE_ERROR;
		}
		String checkType = strJson.substring(0, 1);
		char type = checkType.toCharArray()[0];
		if (type == '{') {
			return JsonType.JSON_TYPE_OBJECT;
		}else if(type == '['){
			return JsonType.JSON_TYPE_ARRAY;
		}else{
			return JsonType.JSON_TYPE_ERROR;
		}
	}
	/**
	 * 解析企业根节点group，并保存最小的syncId和syncTime
	 * */
	public static List<WebGroup> parseSyncGroups(InputStream is) {
		// Returns null for a null stream or on any escaping exception. The running minimum is
		// cleared before the data array, so the values saved under SYNC_ID and SYNC_TIME after the
		// loop are the smallest across all groups in this response.
		JsonReader reader;
		List<WebGroup> groups = null;
		try {
			if (is != null) {
				reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
				groups = new ArrayList<WebGroup>();
				reader.beginObject();
				while (reader.hasNext()) {
					String name = reader.nextName();
					if (name.equals("status")) {
						reader.skipValue();
					} else if (name.equals("info")) {
						reader.skipValue();
					} else if (name.equals("data") && reader.peek()!= JsonToken.NULL) {
						reader.beginArray();
						minSyncId = "";
						minSyncTime = "";
						while (reader.hasNext()) {
							WebGroup group = parseSyncGroupStream(reader);
							groups.add(group);
						}
						reader.endArray();
					}
				}
				reader.endObject();
			}
		} catch (Exception e) {
			return null;
		}
		return groups;
	}

	// Smallest syncId and syncTime seen so far in the current parseSyncGroups pass.
	private static String minSyncId = "", minSyncTime = "";

	/**
	 * Unlike the other item parsers, this one also reads NUMBER tokens as text, so "syncId": 12 is
	 * taken as "12". It starts from the running minimum and always returns a group, even after a
	 * failure.
	 */
	private static WebGroup parseSyncGroupStream(JsonReader reader) {
		WebGroup item = new WebGroup();
		String syncId = minSyncId,syncTime = minSyncTime;
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				String value = "";
				if (reader.peek()== JsonToken.STRING || reader.peek()==JsonToken.NUMBER) {
					value = reader.nextString();
				} else {
					reader.skipValue();
				}
				if(value.equals("null")) {
					value = "";
				}
				if (name.equals("epname")) {
					item.Name = value;
				} else if (name.equals("level")) {
					item.level = value;
				} else if (name.equals("oid")) {
					item.oid = value;
				} else if (name.equals("eid")) {
					// Any eid key sets PID and oid to "0". An "oid" that appears after it
					// overrides that.
					item.PID="0";
					item.oid="0";
					item.n_eid = value;
				} else if (name.equals("epcode")) {
				} else if(name.equals("esnhead")){
					// A group that carries esnhead gets the root id -1, as in createRootWebGroup.
					item.n_gid = -1;
					item.n_esnhead = value;
				}else if(name.equals("esndisplay")){
					item.esndisplay = value;
				}else if(name.equals("syncId")){
					// Keeps the smallest syncId seen in this parse pass, compared as integers; a
					// non-numeric value throws and ends parsing of this object.
					if(TextUtils.isEmpty(syncId) || Integer.valueOf(syncId)>Integer.valueOf(value)){
						syncId = value;
					}
				}else if(name.equals("syncTime")){
					// Same minimum rule as syncId. "1500" followed by "1200" keeps "1200". A
					// non-numeric value, or one above 2147483647, throws and ends this object.
					if(TextUtils.isEmpty(syncTime) || Integer.valueOf(syncTime)>Integer.valueOf(value)){
						syncTime = value;
					}
				}
			}
			reader.endObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// The finally block runs even when parsing failed, so the minimum so far is kept and
			// persisted after every group. For syncIds 12, 7 and 9 the stored value goes 12, then
			// 7, then stays 7.
			minSyncId = syncId;
			minSyncTime = syncTime;
			AppLog.info(tag, "syncId:"+syncId+" syncTime:"+syncTime);
			PreferenceStore store = UserSession.getInstance().getPreferenceStore();
			store.put("SYNC_ID",syncId);
			store.put("SYNC_TIME", syncTime);
		}
		return item;
	}

	/**
	 * 创建企业根节点group
	 * @param eid
	 * @param esnhead
	 * @param esndisplay
	 * @param epMame
	 * @return
	 */
	public static WebGroup createRootWebGroup(String eid,String esnhead,String esndisplay,String epMame){
		// Builds the same root shape that parseSyncGroupStream produces: id -1, PID "0" and oid
		// "0".
		WebGroup group = new WebGroup();
		group.n_gid = -1;
		group.n_eid = eid;
		group.n_esnhead = esnhead;
		group.esndisplay = esndisplay;
		group.Name = epMame;
		group.PID = "0";
		group.oid = "0";
		return group;
	}



}
