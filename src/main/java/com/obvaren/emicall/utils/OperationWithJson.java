/*
 * Converts between the server's JSON and the app's models for contacts, groups, enterprises,
 * customers, check-ins, spreadsheets and video meetings, in both directions. Streaming readers
 * such as getAllWebContact, getAllGroup and getAllEnterprise walk a top-level object of status,
 * info and data, and pass each element of data to a per-item reader. The org.json parsers pick
 * sections such as members, groups or deleteUids out of a data object for incremental updates.
 * Across enterprises, ids are kept apart by adding a per-esn key times ESN_ID_NUMBER;
 * getSingleEnterprise stores that key in preferences, and until it is stored the lookup falls back
 * to 0 and adds no offset. The server timestamp, the clock difference and the tips flag share the
 * "time" SharedPreferences file.
 */
package com.obvaren.emicall.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.obvaren.emicall.EmiCallApplication;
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
import com.obvaren.emicall.models.VideoMeetingData;
import com.obvaren.emicall.models.WebGroup;
import com.obvaren.emicall.web.WebURlUtil;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OperationWithJson{
	private static final String TAG = "OperationWithJson";
	/**
	 * Indexed by Build.VERSION.SDK_INT - 1 in changeContactInfoToJson, so the entry at index 18
	 * (API 19) is "4.4"; with 23 entries, any SDK above 23 falls outside the table and is reported
	 * as "x.x".
	 */
	public static final String[] androidVersion = { "1.0", "1.1", "1.5",
			"1.6", "2.0", "2.0.1", "2.1", "2.2", "2.3.1-2", "2.3.3-7", "3.0",
			"3.1", "3.2", "4.0.1-2", "4.0.3-4", "4.1", "4.2", "4.3", "4.4",
			"Android.L", "5.0", "5.1", "5.2" };
	/**
	 * Multiplier that places each enterprise's ids in its own range: with enterprise key 3, raw
	 * uid 205 becomes 30205, and UID % ESN_ID_NUMBER recovers 205. The ranges stay apart only
	 * while raw ids are below 10000.
	 */
	public static final int ESN_ID_NUMBER = 10000;
	/**
	 * Example of the update-contact payload shape: a data object holding one member's id, display
	 * name and phone fields.
	 */
	static String updateContact = "{data:{id:208,displayname:中文syys,email:user@mail.example,mobile:10000000000,telephone:00000000,office_phone:null,extension:null,address:null}}";
	/**
	 * Example of a full member list response: status, an info text and a data array of member
	 * objects.
	 */
	String allContactJson ="{status:0,info:getmembersuccess,data:[{id:205,eid:14,uid:1,type:0,number:5000,displayname:中文yy"
			+ ",last_login_time:null,last_login_ip:null,email:user@mail.example,mobile:10000000000,telephone:00000000,office_phone:null,extension:null,name:null,timebegin:null,timeend:null,address:null}]}";
	/**
	 * Example of a group list response whose data array holds id, name and eid per group.
	 */
	String allGroupJson ="{status:0,info:getgroupssuccess,data:[{id:4,name:铁是铁,eid:14,status:null,type:null}]}";

    /**
     * 获取全量联系人，读取数据库更新
     * @param is 全量联系人返回信息
     * @param context
     * @param lst 全量联系人集合
     * @param esn
     * @return
     */
	public static int getAllWebContact(InputStream is, Context context,
			List<ContactItem> lst,String esn) {
		// Fills lst in place and returns the "count" value when data is an object, 0 when no count
		// arrives, and -1 when any member fails to parse or the stream is malformed; on a member
		// failure lst is cleared, so the caller gets the whole list or nothing.
		JsonReader reader;
		try {
			reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
			int totalNum = 0;
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equals("status")) {
					// A status other than "0" only broadcasts "down_contact_error"; parsing
					// carries on, so the caller still gets whatever members follow.
					String downValue = reader.nextString();
					if (downValue != null && !downValue.equals("0")) {
						Intent intent = new Intent("down_contact_error");
						context.sendBroadcast(intent);
					}

					Log.i(TAG, "getAllWebContact status:" + downValue);
				} else if (name.equals("info")) {
					String downTimeStamp = reader.nextString();
					// info carries the server timestamp; a non-numeric value is skipped, and the
					// continue is valid because nextString has already consumed it.
					if (!GridUtils.isNumeric1(downTimeStamp)){
						Log.i(TAG, "getAllWebContact Download TimeStamp GridUtils.isNumeric1:" + downTimeStamp);
						continue;
					}
					// Stored under the same "time" key that getPreUpdatetime reads, and written
					// before the members are parsed, so it is saved even if the member list later
					// fails.
					SharedPreferences shares = context.getSharedPreferences("time", Context.MODE_PRIVATE);
					SharedPreferences.Editor sharedata = shares.edit();
					sharedata.putString("time", downTimeStamp);
					sharedata.commit();
					Log.i(TAG, "getAllWebContact Download TimeStamp:" + downTimeStamp);
				} else if (name.equals("data")) {
					if (reader.peek() == JsonToken.NULL) {
					} else {
						// An array-shaped "data" is read as the list of members, and "count" and
						// "syncId" are never read on this path.
						if (reader.peek() == JsonToken.BEGIN_ARRAY) {
							{
								String name1 = "members";
								//所有数据
								if (name1.equals("members")) {
									reader.beginArray();
									while (reader.hasNext()) {
										// getSingleContact returns null on any field error, which
										// aborts the whole download with -1.
										ContactItem item = getSingleContact(reader,context,esn);
										if (item == null) {
											lst.clear();
											return -1;
										}
										
										lst.add(item);
									}
									reader.endArray();
								}
								
								if (name1.equals("syncId")) {
									int syncId = reader.nextInt();
									PreferencesProviderWrapper prefWrapper = new PreferencesProviderWrapper(context);
									String preDate = prefWrapper.getString("SYNC_ID", null);
									if (preDate == null) {
										prefWrapper.put("SYNC_ID", String.valueOf(syncId));
									}
									
									// The stored SYNC_ID only moves down: stored "120" with
									// incoming 100 becomes "100", while incoming 130 leaves "120".
									if (preDate != null && Integer.valueOf(preDate) > syncId) {
										prefWrapper.put("SYNC_ID", String.valueOf(syncId));
									}
								}
							}
						} else {
							reader.beginObject();
							while (reader.hasNext()) {
								String name1 = reader.nextName();
								if (name1.equals("count")) {
									// totalNum is taken from count only; it is not checked against
									// how many members were actually added.
									totalNum = reader.nextInt();
								}
								//所有数据
								if (name1.equals("members")) {
									reader.beginArray();
									while (reader.hasNext()) {
										ContactItem item = getSingleContact(reader,context,esn);
										if (item == null) {
											lst.clear();
											return -1;
										}
										
										lst.add(item);
									}
									reader.endArray();
								}
								
								if (name1.equals("syncId")) {
									int syncId = reader.nextInt();
									PreferencesProviderWrapper prefWrapper = new PreferencesProviderWrapper(context);
									String preDate = prefWrapper.getString("SYNC_ID", null);
									if (preDate == null) {
										prefWrapper.put("SYNC_ID", String.valueOf(syncId));
									}
									
									if (preDate != null && Integer.valueOf(preDate) > syncId) {
										prefWrapper.put("SYNC_ID", String.valueOf(syncId));
									}
								}
							}
							reader.endObject();							
						}
					}
				}
			}
			reader.endObject();
			return totalNum;
		} catch (Exception e) {
            // Every exception, including a broken stream or an unexpected token, is logged and
            // turned into the -1 below; lst may then hold members added before the failure.
            Log.e(TAG, "Exception " + e);
		}
		return -1;
	}


    /**
     * 抽离出服务器返回的联系人字符串
     * @param is
     * @param context
     * @param lst
     * @param esn
     * @return
     */
    public static int getAllWebContactOld(InputStream is, Context context,
    		List<ContactItem> lst,String esn) {
    	// Uses the same status, info and data protocol and the same return values as
    	// getAllWebContact, including -1 with lst cleared when a member fails.
    	JsonReader reader;
    	try {
    		reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
    		int totalNum = 0;
    		reader.beginObject();
    		while (reader.hasNext()) {
    			String name = reader.nextName();
    			if (name.equals("status")) {
    				String downValue = reader.nextString();
    				if (downValue != null && !downValue.equals("0")) {
    					Intent intent = new Intent("down_contact_error");
    					context.sendBroadcast(intent);
    				}
    
    				Log.i(TAG, "getAllWebContact status:" + downValue);
    			} else if (name.equals("info")) {
    				String downTimeStamp = reader.nextString();
    				if (!GridUtils.isNumeric1(downTimeStamp)){
    					Log.i(TAG, "getAllWebContactOldGridUtils.isNumeric1:" + downTimeStamp);
    					continue;
    				}
    				SharedPreferences shares = context.getSharedPreferences("time", Context.MODE_PRIVATE);
    				SharedPreferences.Editor sharedata = shares.edit();
    				sharedata.putString("time", downTimeStamp);
    				sharedata.commit();
    				Log.i(TAG, "getAllWebContactOld Download TimeStamp:" + downTimeStamp);
    			} else if (name.equals("data")) {
    				if (reader.peek() == JsonToken.NULL) {
    				} else {
    					if (reader.peek() == JsonToken.BEGIN_ARRAY) {
    						// An array-shaped data is read directly as the member list, with no
    						// count, so the method returns 0 for it.
    						reader.beginArray();
    						while (reader.hasNext()) {
    							ContactItem item = getSingleContact(reader,context,esn);
    							if (item == null) {
    								lst.clear();
    								return -1;
    							}
    							
    							lst.add(item);
    						}
    						reader.endArray();
    					} else {
    						reader.beginObject();
    						while (reader.hasNext()) {
    							String name1 = reader.nextName();
    							if (name1.equals("count")) {
    								totalNum = reader.nextInt();
    							}
    							//所有数据
    							if (name1.equals("members")) {
    								reader.beginArray();
    								while (reader.hasNext()) {
    									ContactItem item = getSingleContact(reader,context,esn);
    									if (item == null) {
    										lst.clear();
    										return -1;
    									}
    									
    									lst.add(item);
    								}
    								reader.endArray();
    							}
    							
    							if (name1.equals("syncId")) {
    								// SYNC_ID is written when none is stored, or lowered when the
    								// incoming value is smaller, so it keeps the oldest sync point
    								// seen.
    								int syncId = reader.nextInt();
    								PreferencesProviderWrapper prefWrapper = new PreferencesProviderWrapper(context);
    								String preDate = prefWrapper.getString("SYNC_ID", null);
    								if (preDate == null) {
    									prefWrapper.put("SYNC_ID", String.valueOf(syncId));
    								}
    								
    								if (preDate != null && Integer.valueOf(preDate) > syncId) {
    									prefWrapper.put("SYNC_ID", String.valueOf(syncId));
    								}
    							}
    						}
    						reader.endObject();
    					}
    				}
    			}
    		}
    		reader.endObject();
    		return totalNum;
    	} catch (Exception e) {
            Log.e(TAG, "Exception " + e);
    	}
    	return -1;
    }

    /**
     * 获取全量群组
     * @param is
     * @param esn
     * @return
     */
	public static List<WebGroup> getAllGroup(InputStream is,Context context,String esn) {
		// Returns null for a null stream or any parse failure, and an empty list when data is null
		// or absent; ids are offset by the enterprise key of esn.
		JsonReader reader = null;
		List<WebGroup> contactLst = null;
		
		try {			
			if (is == null)
				return  contactLst;
			
			reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
			WebGroup item = null;
			contactLst  = new ArrayList<WebGroup>();
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equals("status")) {
					// status and info are skipped rather than checked, so an error status still
					// yields whatever groups data holds.
					reader.skipValue();
				} else if (name.equals("info")) {
					reader.skipValue();
				} else if (name.equals("data")) {
					if (reader.peek() == JsonToken.NULL) {
					} else {
						reader.beginArray();
						while (reader.hasNext()) {
							// getSingleWebGroup catches its own errors and always returns a node,
							// so a bad element is added partly filled instead of failing the list.
							item = getSingleWebGroup(reader,esn,context);
							contactLst.add(item);
						}
						reader.endArray();
					}
				}
			}
			reader.endObject();
			return contactLst;
		} catch (Exception e) {
			contactLst  = null;
		} 
		
		return contactLst;
	}
	
	/**
	 * Same stream layout as the esn variant, but group ids are kept exactly as the server sends
	 * them, with no enterprise offset.
	 */
	public static List<WebGroup> getAllGroup(InputStream is,Context context) {
		JsonReader reader = null;
		List<WebGroup> contactLst = null;
		
		try {
			if (is == null)
				return contactLst;
			
			reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
			WebGroup item = null;
			contactLst  = new ArrayList<WebGroup>();
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equals("status")) {
					reader.skipValue();
				} else if (name.equals("info")) {
					reader.skipValue();
				} else if (name.equals("data")) {
					if (reader.peek() == JsonToken.NULL) {
					} else {
						reader.beginArray();
						while (reader.hasNext()) {
							item = getSingleWebGroup(reader,context);
							contactLst.add(item);
						}
						reader.endArray();
					}
				}
			}
			reader.endObject();
		} catch (Exception e) {
			contactLst = null;
		} 
		
		return contactLst;
	}
	
	/**
	 * Reads the group-membership list in the same status, info and data layout; getGroupContacts
	 * applies the enterprise offset in super mode. Returns null for a null stream or any parse
	 * failure.
	 */
	public static List<ContactGroup> getAllGroupContacts(InputStream is,Context context) {
		JsonReader reader;
		List<ContactGroup> contactLst = null;
		
		try {
			if (is == null)
				return contactLst;
			
			reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
			contactLst  = new ArrayList<ContactGroup>();
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equals("status")) {
					reader.skipValue();
				} 
				else if (name.equals("info")) {
					reader.skipValue();
				} 
				else if (name.equals("data")) {
					if (reader.peek() == JsonToken.NULL) {
					} else {
						reader.beginArray();
						while (reader.hasNext()) {
							contactLst.add(getGroupContacts(reader,context));
						}
						reader.endArray();
					}
				}
			}
			reader.endObject();
		} catch (Exception e) {
			contactLst = null;
		} 
		
		return contactLst;
	}
	
	/**
	 * 获取全部群组信息
	 * @param strJson
	 * @return
	 */
	public static List<WebGroup> getAllGroup(String strJson) {
		// Parses a whole string rather than a stream; returns null for null or empty input, a
		// missing data array, an empty array or malformed JSON.
		if(strJson == null)
			return null;
		
		if ("".equals(strJson))
			return null;
		
		JSONObject jb;
		JSONArray jsonArray;
        JSONObject jsonObject;
		try
		{
			jb = new  JSONObject(strJson);	
			if(jb == null){
				return null;
			}
			
			// The document is parsed a second time here; the first result only feeds the check
			// above.
			jb = new  JSONObject(strJson);
			jsonArray = jb.getJSONArray("data");
			
			if(jsonArray==null||jsonArray.length()==0){
				return null;
			}
		
			List<WebGroup> groupLst  = new ArrayList<WebGroup>();
			
			for(int i=0;i<jsonArray.length();i++){
				jsonObject = jsonArray.getJSONObject(i);
				
				WebGroup w = new WebGroup();
				
				// A missing key stops filling this group, but it is still added with the fields
				// read so far; for example, a missing "level" leaves level and oid unset.
				try {
				 		w.GID = jsonObject.getString("id");
				 		w.Name = jsonObject.getString("name");				 		
				 		w.PID = jsonObject.getString("pid");
				 		w.level = jsonObject.getString("level");
				 		w.oid = jsonObject.getString("oid");
				} catch(Exception e) {
					e.printStackTrace();
				}
				
				groupLst.add(w);
			}
			
			return groupLst;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}	
	/**
	 * 获取群组联系人
	 * @param strJson
	 * @return
	 */
	public static List<ContactGroup> getGroupContacts(String strJson) {
		// Returns null for null or empty input, a missing or empty data array, or malformed JSON.
		if(strJson == null)
			return null;
		
		if ("".equals(strJson))
			return null;
		
		JSONObject jb;
		JSONArray jsonArray;
        JSONObject jsonObject;
		try
		{
			jb = new  JSONObject(strJson);
			jsonArray = jb.getJSONArray("data");
			
			if(jsonArray==null||jsonArray.length()==0){
				return null;
			}
		
			List<ContactGroup> contactGroupLst  = new ArrayList<ContactGroup>();
			for(int i=0;i<jsonArray.length();i++){
				jsonObject = jsonArray.getJSONObject(i);
				try { 
					 // Here the add sits inside the try, so unlike getAllGroup(String) an element
					 // missing gid, uid or oid is dropped rather than added half filled.
					 ContactGroup w = new ContactGroup();
				 		w.gid = jsonObject.getString("gid");	
				 		w.uid = jsonObject.getString("uid");		 	
				 		w.oid = jsonObject.getString("oid");
				 		contactGroupLst.add(w);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			return contactGroupLst;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * 抽离json 转成ContactItem
	 * @param nodeString
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static ContactItem getSingleContact(JSONObject nodeString,Context context) {
		// Reads one member from an org.json object; the first try block needs every key, and the
		// first missing one leaves the rest of that block unset, so a missing "groups" also leaves
		// the pinyin fields empty.
		ContactItem node = null;
		node = new ContactItem();

		try {
			node.n_uid = nodeString.getInt("uid");
			node.UID = node.n_uid;
			node.displayname = nodeString.getString("displayname");
			// The literal text "null", which the server may send for an empty field, is turned
			// into "" here and for each field below.
			if(TextUtils.isEmpty(node.displayname) || node.displayname.equals("null")){
				node.displayname = "";
			}
			node.number = nodeString.getString("number");
			if(TextUtils.isEmpty(node.number)|| node.number.equals("null")){
				node.number = "";
			}
			int roles = nodeString.getInt("type");
			// Any type above 0 marks the member as an administrator.
			node.setAdminRole(roles>0);
			node.email = nodeString.getString("email");
			if(TextUtils.isEmpty(node.email)|| node.email.equals("null")){
				node.email = "";
			}
			node.mobile = nodeString.getString("mobile");
			if(TextUtils.isEmpty(node.mobile)|| node.mobile.equals("null")){
				node.mobile = "";
			}
			node.telephone = nodeString.getString("telephone");
			if(TextUtils.isEmpty(node.telephone)|| node.telephone.equals("null")){
				node.telephone = "";
			}
			node.address = nodeString.getString("address");
			if(TextUtils.isEmpty(node.address)|| node.address.equals("null")){
				node.address = "";
			}
			node.groups = nodeString.getString("groups");
			// Both group fields hold the raw server list; this reader adds no enterprise offset.
			node.n_groups = nodeString.getString("groups");
			if(TextUtils.isEmpty(node.groups)|| node.groups.equals("null")){
				node.groups = "";
				node.n_groups = "";
			}
			// The pinyin forms are derived from displayname here, not read from the JSON.
			node.pinyin = FileUtils.toPinyin(node.displayname);
		
			node.shortName = FileUtils.removeLowercase(node.pinyin);
			node.pinYinToNum = FileUtils.toDigitString(node.pinyin.toLowerCase());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Optional fields: a missing key ends this block quietly and leaves the following fields
		// at their defaults.
		try {
			node.duty = nodeString.getString("duty");
			if(TextUtils.isEmpty(node.duty)|| node.duty.equals("null")){
				node.duty = "";
			}			
			node.office_phone = nodeString.getString("outside_callnumber");
			if (!TextUtils.isEmpty(node.office_phone)  && !node.office_phone.equals("null")) {
				// Dashes are removed, so "010-1234" is stored as "0101234".
				if (node.office_phone.contains("-")) {
					node.office_phone = node.office_phone.replace("-", "");
				}
			} else {
				node.office_phone = "";
			}
			
			// The cast keeps only the low byte, so permission values outside -128..127 wrap.
			node.permission = (byte) nodeString.getInt("permission");
		} catch (Exception e) {
		}
		
		try {
			int callinType = nodeString.getInt("callintype");
			node.callintype = (byte) callinType;
		} catch (Exception e) {
			node.callintype = 0;
		}
		
		try {
			String version = nodeString.getString("current_version");
            if (!TextUtils.isEmpty(version) && !version.equals("null")) {
                node.clientVersion = version;
            } else {
                // Default is a single space, not "", both when the field is missing and when it is
                // "null".
                node.clientVersion = " ";
            }
		} catch (Exception e) {
            node.clientVersion = " ";
		}
		
		try {
			int hasPhoto = nodeString.getInt("has_photo");
			node.hasImage = hasPhoto >0;
		} catch (Exception e) {
			// A missing has_photo is treated as having a photo, the same default the streaming
			// reader sets.
			node.hasImage = true;
		}
		
		try {
			int isReception = nodeString.getInt("is_waiter");
			node.setReception(isReception>0);
		} catch (Exception e) {
			node.setReception(false);
		}
		
		try {
			int meetingPrivilege = nodeString.getInt("allow_invite_meeting");
			// When this member's number equals the logged-in account's display name, the app-wide
			// meeting privilege is updated as well. Any exception here, including an unset
			// account, leaves the node without the privilege.
			if ((node.number).equals(WebURlUtil.getInstance().getAccount().display_name)) {
				EmiCallApplication app=(EmiCallApplication) context.getApplicationContext();
				app.setMeetingPrivilege(meetingPrivilege>0);
			}
			node.setMeetingPrivilege(meetingPrivilege>0);
		} catch (Exception e) {
			node.setMeetingPrivilege(false);
		}
		
		return node;
	}
	
	/**
	 * Streaming counterpart of the JSONObject reader; returns null on any exception, which makes
	 * getAllWebContact discard the whole list.
	 */
	public static ContactItem getSingleContact(JsonReader reader,Context context,String esn) {
		ContactItem node = new ContactItem();
		PreferencesProviderWrapper prefWrapper = new PreferencesProviderWrapper(context);
		// Defaults for fields the server may leave out: callintype 0 and hasImage true stay unless
		// their keys arrive.
		node.callintype = 0;
		node.hasImage = true;
		node.esn = esn;
		node.n_esnhead = esn;
		try {
			reader.beginObject();
			String name = "";
 			while (reader.hasNext()) {
				name = reader.nextName();
				String value = "";
				
				// non-string values are skipped and read as ""
				if(reader.peek() == JsonToken.STRING){
					value = reader.nextString();
				}else{
					reader.skipValue();
				}
				
				// The text "null" and skipped non-string values both end up as "" from here on.
				if(value.equals("null")){
					value = "";
				}
				
				if(name.equals("id"))
				{
				}else if(name.equals("uid")) {	
					if (!TextUtils.isEmpty(esn)) {
						// With an esn, UID = key * 10000 + uid: key 2 and uid "205" give 20205,
						// while n_uid keeps 205. An empty or non-numeric uid makes parseInt throw
						// and rejects the member.
						node.UID = prefWrapper.getInt(esn, 0)*ESN_ID_NUMBER+Integer.parseInt(value);
					} else {
						node.UID = Integer.parseInt(value);
					}
					
					node.n_uid = Integer.parseInt(value);
				}else if(name.equals("displayname"))
				{
					node.displayname = value;
				}else if(name.equals("number"))
				{
					node.number = value;
				}else if(name.equals("timebegin")||name.equals("timeend")){
					
				}
				else if(name.equals("status"))
				{					
				}else if(name.equals("type"))
				{
					// Numeric fields such as this one must arrive as JSON strings; any other token
					// reads as "" and Integer.parseInt then throws, so the whole member is
					// rejected.
					int role = Integer.parseInt(value);
					node.setAdminRole(role>0);
				}else if(name.equals("email"))
				{
					node.email = value;
				}else if(name.equals("mobile"))
				{
					node.mobile = value;
				}
				else if(name.equals("telephone"))
				{
					node.telephone = value;
				}else if(name.equals("address"))
				{
					node.address = value;
				}else if(name.equals("groups"))
				{
					// n_groups always keeps the raw server list; groups below gets the offset ids.
					node.n_groups = !TextUtils.isEmpty(value) ? value : "";
					if(value.equals(""))
					{
						// In super-IP mode a member with no groups is placed in the enterprise's
						// last id slot, key * 10000 + 9999; key 3 gives 39999.
						if ( prefWrapper.getBoolean("IS_SUPER_IP", false)) {
							node.groups = String.valueOf(prefWrapper.getInt(esn, 0)*ESN_ID_NUMBER + ESN_ID_NUMBER -1);
						}else{
							node.groups = "";
						}
					}else{
						// Each non-empty id is offset and followed by a comma: "4,7" with key 2
						// becomes "20004,20007,", trailing comma included.
						String[] splitStr =  value.split(",");
					
						StringBuilder sb = new StringBuilder();
						for(String str: splitStr)
						{
							if(!str.equals(""))
							{
								if (esn!=null) {
									sb.append(
										String.valueOf(prefWrapper.getInt(esn, 0)*ESN_ID_NUMBER+Integer.valueOf(str)));
									sb.append(",");
								}
							}
						}
						if (esn!=null) {
							node.groups = sb.toString();
						} else {
							// Without an esn, the raw list is kept unchanged.
							node.groups = value;
						}
					}
				}else if(name.equals("group_ids"))
				{
					node.n_groups = !TextUtils.isEmpty(value) ? value : "";
					if(value.equals(""))
					{
						// Unlike "groups", an empty group_ids falls back to the key * 10000 + 9999
						// slot whatever the IS_SUPER_IP setting.
						node.groups = String.valueOf(prefWrapper.getInt(esn, 0)*ESN_ID_NUMBER+ESN_ID_NUMBER -1);
					}else{
						String[] splitStr =  value.split(",");
					
						StringBuilder sb = new StringBuilder();
						for(String str: splitStr)
						{
							if(!str.equals(""))
							{
								if (esn!=null) {
									sb.append(String.valueOf(prefWrapper.getInt(esn, 0)*ESN_ID_NUMBER+Integer.valueOf(str)));
									sb.append(",");
								}
							}
						}
						
						// With a null esn nothing is appended in the loop above, so groups ends up
						// as "".
						node.groups = sb.toString();
					}
				}else if(name.equals("pinyin"))
				{
					// The key only triggers the computation from displayname, so displayname must
					// come earlier in the object; otherwise the pinyin is derived from whatever
					// displayname holds at this point.
					node.pinyin = FileUtils.toPinyin(node.displayname);
					node.shortName = FileUtils.removeLowercase(node.pinyin);
					node.pinYinToNum = FileUtils.toDigitString(node.pinyin.toLowerCase());
				}
				else if(name.equals("duty"))
				{
					node.duty = value;
				}else if(name.equals("outside_callnumber"))
				{
					// The outside number is passed through LocalContactDBHelper.getNumber before
					// being stored as office_phone.
					node.office_phone = LocalContactDBHelper.getInstance().getNumber(value);	
				}else if(name.equals("permission"))
				{
					// Byte.parseByte throws for values outside -128..127 or for "", rejecting the
					// member.
					node.permission = Byte.parseByte(value);
				}
				else if(name.equals("callintype"))
				{
					// Same byte range rule as permission; a callintype that cannot be parsed
					// rejects the member instead of keeping the default 0.
					node.callintype = Byte.parseByte(value);	
				}else if(name.equals("current_version"))
				{
					node.clientVersion = value;
				}else if(name.equals("has_photo"))
				{
					int hasPhoto = Integer.parseInt(value);
					node.hasImage = hasPhoto>0;
				}else if(name.equals("is_waiter"))
				{
					int isReception = Integer.parseInt(value);
					node.setReception(isReception>0);
				}else if(name.equals("allow_invite_meeting"))
				{
					int isMeeting = Integer.parseInt(value);
					node.setMeetingPrivilege(isMeeting>0);
					
					if (WebURlUtil.getInstance().getAccount() != null) {
						// The application-wide meeting privilege changes only when the member is
						// the logged-in account (its user name without the enterprise suffix) and
						// esn equals the stored ep_id (both unset outside a super enterprise).
						// Other members update only their own node.
						if (WebURlUtil.getInstance().getUserName().equalsIgnoreCase(node.number)
								&& TextUtils.equals(esn, prefWrapper.getString("ep_id", null))) {
							int meetingPrivilege = Integer.parseInt(value);
							EmiCallApplication app=(EmiCallApplication) context.getApplicationContext();
							app.setMeetingPrivilege(meetingPrivilege>0);
						}
					}
				}else if(name.equals("allow_mibevo_meeting"))
				{
					node.setVideoMeetingPrivilege(Integer.parseInt(value)>0);
					// the video meeting privilege as the meeting privilege above
					if (WebURlUtil.getInstance().getAccount() != null && WebURlUtil.getInstance().getUserName().equalsIgnoreCase(node.number)
							&& TextUtils.equals(esn, prefWrapper.getString("ep_id", null))) {
						((EmiCallApplication) context.getApplicationContext()).setVideoMeetingPrivilege(Integer.parseInt(value)>0);
					}
				}
			}
			reader.endObject();
			return node;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only through the catch above, after the stack trace is printed.
		return null;
	}
	
	/**
	 * Reads one group and offsets its id by the enterprise key of esn; errors are printed and the
	 * partly filled node is still returned, never null.
	 */
	public static WebGroup getSingleWebGroup(JsonReader reader,String esn,Context context) {
		WebGroup node = new WebGroup();
		try {
			reader.beginObject();
			PreferencesProviderWrapper prefWrapper = new PreferencesProviderWrapper(context);
			while (reader.hasNext()) {
				String name = reader.nextName();
				// Description and esn are set inside the loop, so an object with no keys leaves
				// them unset.
				node.Description = "";
				node.esn = esn;
				node.n_esnhead = esn;
				String value = "";
				
				// non-string values are skipped and read as ""
				if(reader.peek() == JsonToken.STRING){
					value = reader.nextString();
				}else{
					reader.skipValue();
				}
				
				if(value.equals("null")){
					value = "";
				}
				
				if(name.equals("gid"))
				{			
					node.n_gid = Integer.valueOf(value);
					// "gid" and "id" are treated alike: n_gid keeps the raw id and GID gets the
					// offset, so key 1 and id "4" give "10004".
					node.GID = String.valueOf((prefWrapper.getInt(esn, 0)*ESN_ID_NUMBER+Integer.valueOf(value)));
					
					continue;
				}
				else if(name.equals("id"))
				{			
					node.n_gid = Integer.valueOf(value);
					node.GID = String.valueOf((prefWrapper.getInt(esn, 0)*ESN_ID_NUMBER+Integer.valueOf(value)));
					continue;
				}
				else if(name.equals("name"))
				{
					node.Name = value;
					continue;
				}else if(name.equals("pid"))
				{
					node.PID = value;
					continue;
				}else if(name.equals("level"))
				{
					node.level = value;
					continue;
				}else if(name.equals("oid"))
				{
					node.oid = value;
					continue;
				}
			}
			reader.endObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return node;
	}
	
	/**
	 * Reads one group keeping raw ids, so GID and n_gid hold the same number; esn and Description
	 * are left unset.
	 */
	public static WebGroup getSingleWebGroup(JsonReader reader,Context context) {
		WebGroup node = new WebGroup();
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				String value = "";
				
				// non-string values are skipped and read as ""
				if(reader.peek() == JsonToken.STRING){
					value = reader.nextString();
				}else{
					reader.skipValue();
				}
				
				if(value.equals("null")){
					value = "";
				}
				
				if(name.equals("id"))
				{			
					// Integer.valueOf throws on "" here; the catch then stops the object part way,
					// and the node is returned with the fields read so far.
					node.n_gid = Integer.valueOf(value);
					node.GID = value;
					continue;
				}
				else if(name.equals("name"))
				{
					node.Name = value;
					continue;
				}else if(name.equals("pid"))
				{
					node.PID = value;
					continue;
				}else if(name.equals("level"))
				{
					node.level = value;
					continue;
				}
				else if(name.equals("oid"))
				{
					node.oid = value;
					continue;
				}
			}
			reader.endObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return node;
	}
	
	/**
	 * Reads one group-member link; super mode and esn come from Enviroment rather than from
	 * parameters, and gid and uid are offset only in super mode.
	 */
	public static ContactGroup getGroupContacts(JsonReader reader,Context context) {
		ContactGroup node = new ContactGroup();
		boolean isSuper = Enviroment.get().isSuper();
		String esn = Enviroment.get().getEsn();
		
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				String value = "";
				
				// non-string values are skipped and read as ""
				if(reader.peek() == JsonToken.STRING){
					value = reader.nextString();
				}else{
					reader.skipValue();
				}
				
				if(value.equals("null")){
					value = "";
				}
				
				if(name.equals("gid"))				
				{
					if (isSuper)
						node.setGid(String.valueOf((Enviroment.get().getPreferencesProvider().getInt(esn, 0)*ESN_ID_NUMBER+Integer.valueOf(value))));
					else
						node.setGid(value);
				}
				else if(name.equals("eid")||name.equals("mid"))
				{}
				else if(name.equals("uid"))
				{
					if (isSuper)
						node.setUid(String.valueOf((Enviroment.get().getPreferencesProvider().getInt(esn, 0)*ESN_ID_NUMBER+Integer.valueOf(value))));
					else
						node.setUid(value);
				}
				else if(name.equals("oid"))
				{
					node.setOid(value);	
				}
			}
			reader.endObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return node;
	}
	
	/**
	 * 获取最后更新时间
	 * @param jsonStr
	 */
	public static String getLastUpdateTime(String jsonStr,Context context) {
		// Returns null for null or empty input or a non-numeric info, "" when info is missing or
		// the JSON cannot be parsed, and otherwise the timestamp, which is also stored.
		if(jsonStr == null)
			return null;
		
		if ("".equals(jsonStr))
			return null;
		
		JSONObject jb;
		String time = "";
		try
		{
			jb = new  JSONObject(jsonStr);
			if (jb.has("info")) {
				time = jb.getString("info");
				Log.i(TAG, "jb.getString(info);"+time);
				if (!GridUtils.isNumeric1(time)){
					Log.i(TAG, "GridUtils.isNumeric1:" +time);
					return null;
				}
			}
		} catch (Exception e) {
			time = "";
		}
		
		if (!TextUtils.isEmpty(time)) {
			long mobileTime = System.currentTimeMillis();
			// info holds seconds and the phone clock milliseconds: info "1000" with a phone time
			// of 1005000 gives a diffTime of 5000, i.e. the phone is 5 seconds ahead.
			long serverTime = Long.parseLong(time) * 1000;
			long diffTime = mobileTime - serverTime;
			SharedPreferences shares = context.getSharedPreferences("time", Context.MODE_PRIVATE);
			SharedPreferences.Editor sharedata = shares.edit();
			sharedata.putString("time", time);
			sharedata.putLong("diffTime", diffTime);
			sharedata.commit();
		}
	
		return time;
	}
	
	/**
	 * 获取上次更新的syncId
	 * @param jsonStr
	 * @return
	 */
	public static int getLastSyncId(String jsonStr,Context context) {
		// Returns the top-level syncId, or 0 for empty input, malformed JSON or a missing key.
		JSONObject jb;
		int syncId = 0;
		if(jsonStr == null || "".equals(jsonStr))
			return syncId;
		
		try
		{
			jb = new  JSONObject(jsonStr);
			syncId = jb.getInt("syncId");
		} catch (Exception e) {
			syncId = 0;
		}
		
		PreferencesProviderWrapper prefWrapper = new PreferencesProviderWrapper(context);
		if (syncId != 0) {
			prefWrapper.getString("SYNC_ID", String.valueOf(syncId));
		}
		return syncId;
	}
	
	/**
	 * Stores the tips flag in the shared "time" file; getTips reads it back.
	 */
	public static void setTipS(Context context,String y) {
		SharedPreferences shares = context.getSharedPreferences("time", Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedata = shares.edit();
		sharedata.putString("tips", y);
		sharedata.commit();
	}
	
	/**
	 * Returns "y" when no tips value has been stored yet.
	 */
	public static String getTips(Context context) {
		SharedPreferences shares = context.getSharedPreferences("time", Context.MODE_PRIVATE);
		String data = shares.getString("tips", "y");
		Log.v("cola", "data="+data);
		return data;
	}
	
	/**
	 * Caller-chosen keys share the "time" file with the update timestamp, diffTime and tips, so a
	 * key of "time" would overwrite the stored update timestamp.
	 */
	public static void setRefreshTime(Context context,String key,String value) {
		SharedPreferences shares = context.getSharedPreferences("time", Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedata = shares.edit();
		sharedata.putString(key, value);
		sharedata.commit();
	}
	
	/**
	 * value is the default returned when key has not been stored.
	 */
	public static String getRefreshTime(Context context,String key,String value) {
		SharedPreferences shares = context.getSharedPreferences("time", Context.MODE_PRIVATE);
		String data = shares.getString(key, value);
		Log.v("cola", "data="+data);
		return data;
	}
	
	/**
	 * Writing "0" makes getPreUpdatetime return the same value as when nothing was ever stored.
	 */
	public static void resetUpdatetime(Context context) {
		SharedPreferences shares = context.getSharedPreferences("time", Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedata = shares.edit();
		sharedata.putString("time", "0");
		sharedata.commit();
	}

	/**
	 * Returns the last stored server timestamp, or "0" when none has been stored.
	 */
	public static String getPreUpdatetime(Context context) {
		SharedPreferences shares = context.getSharedPreferences("time", Context.MODE_PRIVATE);
		String data = shares.getString("time", "0");
		Log.v("cola", "data="+data);
		return data;
	}
	
	/**
	 * Milliseconds between the phone clock and the server, as saved by getLastUpdateTime; 0 until
	 * that method has stored one.
	 */
	public static long getTimeDiff(Context context) {
		SharedPreferences shares = context.getSharedPreferences("time", Context.MODE_PRIVATE);
		long data = shares.getLong("diffTime", 0);
		
		return data;
	}
    /**
     * 获取更新的集合，读取数据库更新
     * @param jsonStr 更新字符串
     * @param context
     * @return 更新集合
     */
	
	public static List<ContactItem> getUpdateContacts(String jsonStr,Context context) {
		// Returns null for null or empty input, malformed JSON, or a missing or empty data.members
		// array.
		if(jsonStr == null)
			return null;
		
		if ("".equals(jsonStr))
			return null;
		
		JSONObject jb;
		JSONArray jsonArray;
        JSONObject jsonObject;
		try
		{
			jb = new  JSONObject(jsonStr);
			if (jb.getJSONObject("data")==null) 
				return null;
			
			jsonArray = jb.getJSONObject("data").getJSONArray("members");
			
			if(jsonArray==null||jsonArray.length()==0){
				return null;
			}
		} catch (Exception e) {
			return null;
		}
		
		List<ContactItem> contactLst  = new ArrayList<ContactItem>();
		for(int i=0;i<jsonArray.length();i++){
			// An element that is not an object is skipped; getSingleContact itself catches its own
			// errors, so a member with missing keys is still added, partly filled.
			try {
				jsonObject = jsonArray.getJSONObject(i);
				ContactItem contact = getSingleContact(jsonObject,context);
				contactLst.add(contact);
			} catch(Exception e) {
				e.printStackTrace();
			}
			
		}
		
		return contactLst;	
	}
	
	/**
	 * True only when data exists and is a JSON object; a data array, null or a missing key all
	 * give false.
	 */
	public static boolean isDataNotNull(String strjson){
		if (strjson == null || "".equals(strjson))
			return false;

		JSONObject jb;
		JSONObject ja;
		boolean re = false;
		try {
			jb = new JSONObject(strjson);
			ja = jb.getJSONObject("data");
			if (ja == null || ja.equals(""))
				return false;
			else
				re = true;
		} catch (Exception e) {
			return false;
		}
		return re;
	}
	
	/**
	 * True only when status reads as "0"; org.json's getString turns a numeric 0 into "0", so both
	 * forms pass.
	 */
	public static boolean getLoginData(String strjson){
		if (strjson == null || "".equals(strjson))
			return false;

		JSONObject jb;
		String re = "";
		try {
			jb = new JSONObject(strjson);
			if (jb.equals(""))
				return false;
			re = jb.getString("status");
			if (re.equals("0"))
				return true;
			else
				return false;
		} catch (Exception e) {
			return false;
		}
	}
	
	
	/**
	 * Returns the data.photos entries as strings, or null for null or empty input, a missing or
	 * empty array, or malformed JSON.
	 */
	public static List<String> getUpdateImage(String strjson){
		if(strjson == null)
			return null;
		
		if ("".equals(strjson))
			return null;
		
		JSONObject jb;
		JSONArray ja;
		try {
			jb = new  JSONObject(strjson);
			if (jb.getJSONObject("data")==null) 
				return null;
			
			ja = jb.getJSONObject("data").getJSONArray("photos");
			
			if(ja==null||ja.length()==0||ja.length()==0){
				return null;
			}
			List<String> lst = new ArrayList<String>();
			for(int i=0;i<ja.length();i++){
				try {
					lst.add(ja.getString(i));
				}
				catch(Exception e) {
					// An element that cannot be read ends the list early, returning what was read
					// before it.
					return lst;
				}
				
			}		
			return lst;		
		} catch (JSONException e) {			
		}
		
		return null;
	}
	
	
	/**
	 * Returns the groups in data.groups with raw ids; n_gid is the id parsed as an integer.
	 */
	public static List<WebGroup> getUpdateGroup(String strJson){
		if(strJson == null)
			return null;
		
		if ("".equals(strJson))
			return null;
		
		JSONObject jb;
		JSONArray jsonArray;
        JSONObject jsonObject;
		try
		{
			jb = new  JSONObject(strJson);
			if (jb.getJSONObject("data")==null) 
				return null;
			
			jsonArray = jb.getJSONObject("data").getJSONArray("groups");
			
			if(jsonArray==null||jsonArray.length()==0){
				return null;
			}
		} catch (JSONException e) {
			return null;
		}
		
		List<WebGroup> groupLst  = new ArrayList<WebGroup>();		
		
		for(int i=0;i<jsonArray.length();i++){
			try {
				jsonObject = jsonArray.getJSONObject(i);
				 WebGroup w  = new  WebGroup();
				 w.GID = jsonObject.getString("id");
				 w.n_gid = Integer.valueOf(jsonObject.getString("id"));
			 	 w.Name = jsonObject.getString("name");				 		
				 w.PID = jsonObject.getString("pid");
				 w.level =jsonObject.getString("level");
				 w.oid =jsonObject.getString("oid");
			 	 groupLst.add(w);
			} catch(JSONException e) {
					// A missing key ends the list at this group and returns the groups read before
					// it.
					return groupLst;
			}
		}
		
		return groupLst;	
	}
	
	/**
	 * Returns the membership changes in data.changeOrder, or null when the input, data or the
	 * array is missing or empty.
	 */
	public static List<ContactGroup> getUpdateContactGroup(String strJson,Context context){
		if(strJson == null)
			return null;
		
		if ("".equals(strJson))
			return null;
		
		JSONObject jb;
		JSONArray jsonArray;
        JSONObject jsonObject;
		try
		{
			jb = new  JSONObject(strJson);
			if (jb.getJSONObject("data")==null) 
				return null;
			
			jsonArray = jb.getJSONObject("data").getJSONArray("changeOrder");
			
			if(jsonArray ==null) {
				return null;
			}
			
			if (jsonArray.length()==0) return null;
	   } catch (JSONException e) {
		return null;
	   }
	
	   List<ContactGroup> groupLst  = new ArrayList<ContactGroup>();
	   boolean isSuper = Enviroment.get().isSuper();
       String esn = Enviroment.get().getEsn();
	   for(int i=0;i<jsonArray.length();i++){
			try {
				jsonObject = jsonArray.getJSONObject(i);
				 ContactGroup w  = new  ContactGroup();
				 if (isSuper)
					 w.gid = String.valueOf(Integer.valueOf(jsonObject.getString("gid"))+Enviroment.get().getPreferencesProvider().getInt(esn, 0)*ESN_ID_NUMBER);
				 else
				     w.gid = jsonObject.getString("gid");
				 if (isSuper)
					 w.uid = String.valueOf(Integer.valueOf(jsonObject.getString("uid"))+Enviroment.get().getPreferencesProvider().getInt(esn, 0)*ESN_ID_NUMBER);   
				 else
				     w.uid = jsonObject.getString("uid");	
				 w.oid = jsonObject.getString("oid");
			 	 groupLst.add(w);
			} catch(JSONException e) {
					return groupLst;
			}
		}
		
		return groupLst;	
	}
	
	/**
	 * Returns the data.deleteUids entries as raw strings, with no enterprise offset, or null when
	 * there are none.
	 */
	public static List<String> getdeleteUids(String strjson){
		if(strjson == null)
			return null;
		
		if ("".equals(strjson))
			return null;
		
		JSONObject jb;
		JSONArray ja;
		try {
			jb = new  JSONObject(strjson);
			if (jb.getJSONObject("data")==null) 
				return null;
			
			ja = jb.getJSONObject("data").getJSONArray("deleteUids");
			
			if(ja==null||ja.length()==0){
				return null;
			}
			List<String> lst = new ArrayList<String>();
			for(int i=0;i<ja.length();i++){
				try {
					lst.add(ja.getString(i));
				}
				catch(Exception e) {
					return lst;
				}
				
			}		
			return lst;		
		} catch (JSONException e) {			
		}
		
		return null;
	}
	
	/**
	 * Returns data.deleteAllMember, or false for empty input, a missing key or malformed JSON.
	 */
	public static boolean deleteAllContacts(String strjson){
		if (strjson == null || "".equals(strjson))
			return false;

		JSONObject jb;
		boolean re = false;
		try {
			jb = new JSONObject(strjson);
			if (jb.getJSONObject("data") == null)
				return false;
			re = jb.getJSONObject("data").getBoolean("deleteAllMember");
		} catch (JSONException e) {
			return false;
		}
		return re;
	}
	
	/**
	 * 修改企业配置
	 * 
	 * @param strjson
	 * @return
	 */
	public static String changeEnterpriseProfile(EmiCallApplication app,
			String strjson) {
		// Applies the epProfile settings to app; the returned text is "" on every path, so the
		// effect is only in those settings.
		if (strjson == null || "".equals(strjson))
			return "";

		JSONObject jb;
		String result = "";
		try {
			jb = new JSONObject(strjson);
			if (jb.getJSONObject("data") != null) {
				JSONObject data = jb.getJSONObject("data");
				if (data.has("epProfile")) {
					JSONObject jsonObject = data.getJSONObject("epProfile");
					if (jsonObject.has("allow_customer_manager")) {
						String allowCustomerManager = jsonObject
								.getString("allow_customer_manager");
						// Only "true" or "1" turns the customer circle on (1); any other value
						// sets 0.
						int customerCircleShowType = 0;
						if (allowCustomerManager != null
								&& (allowCustomerManager.equals("true") || allowCustomerManager
										.equals("1"))) {
							customerCircleShowType = 1;
						}
						Log.i(TAG, "changeEnterpriseProfile  customerCircleShowType:" + customerCircleShowType);
						app.setCustomerCircleShowType(customerCircleShowType);
					}
					if (jsonObject.has("videoconference")) {
						// An empty videoconference value sets 0 persons.
						int joinVideoConferencePersons = 0;
						String joinVideoConference= jsonObject.getString("videoconference");
						if (joinVideoConference != null && !joinVideoConference.equals("")) {
							joinVideoConferencePersons = Integer.parseInt(joinVideoConference);
						}
						Log.i(TAG, "changeEnterpriseProfile  video meeting:" + joinVideoConferencePersons);
						app.setJoinVideoMeetingPersons(joinVideoConferencePersons);
					}
				}
			}
		} catch (JSONException e) {
			return "";
		}
	
		return result;
	}
	
	/**
	 * 修改企业名称
	 * 
	 * @param strjson
	 * @return
	 */
	public static String changeEnterpriseName(EmiCallApplication app,
			String strjson) {
		// Applies enterprise settings from data to app and returns the trimmed epName, or "" when
		// it is absent or the JSON cannot be parsed.
		if (strjson == null || "".equals(strjson))
			return "";
		Log.i(TAG,"changeEnterpriseName strjson:"+strjson);
		JSONObject jb;
		String result = "";
		try {
			jb = new JSONObject(strjson);
			if (jb.getJSONObject("data") != null) {
				JSONObject jsonObject = jb.getJSONObject("data");
				if (jsonObject.has("allow_dept_flag")) {
					int contactsType = jsonObject.getInt("allow_dept_flag");
					app.setContactsType(contactsType);
				}
				if (jsonObject.has("epName")) {
					result = jsonObject.getString("epName").trim();
					if (!TextUtils.isEmpty(result)) {
						// The name is written only when it differs from the current one, so an
						// unchanged name triggers no update.
						if(!app.getEnterpriseName().equals(result))
						app.setEnterpriseName(result, true);
					}
				}
				if (jsonObject.has("allow_checkin")) {
					int checkType = jsonObject.getInt("allow_checkin");
					app.setCheckinShowType(checkType);
				}
				if (jsonObject.has("allow_callcenter")) {
					int callCenterType = jsonObject.getInt("allow_callcenter");
					app.setCallcenterShowType(callCenterType);
				}
				
			}
		} catch (JSONException e) {
			return "";
		}
		return result;
	}
	
	/**
	 * Reads esnhead and epName from the top level, not from data, into a two-element array [esn,
	 * name]; an entry stays null when its key is absent.
	 */
	public static String[] changeAllEnterpriseName(EmiCallApplication app,
			String strjson) {
		if (strjson == null || "".equals(strjson))
			return new String[2];
		Log.i(TAG,"changeEnterpriseName strjson:"+strjson);
		JSONObject jb;
		String[] result = new String[2];
		try {
			jb = new JSONObject(strjson);
			if (jb.has("esnhead")) {
				String esn = jb.getString("esnhead").trim();
				result[0] = esn;
			}
			
			if (jb.has("epName")) {
				String name = jb.getString("epName").trim();
				result[1] = name;
			}
		} catch (JSONException e) {
			return new String[2];
		}
		return result;
	}

	/**
	 * Remove groups
	 * @param strjson Groups id to remove and members to removed
	 * @return Returns the corresponding group ID
	 */
	public static List<String> getdeleteGroups(String strjson){
		// Returns the data.deleteGids entries as strings, or null when there are none or the JSON
		// cannot be parsed.
		if(strjson == null)
			return null;
		
		if ("".equals(strjson))
			return null;
		
		JSONObject jb;
		JSONArray ja;
		try {
			jb = new  JSONObject(strjson);
			if (jb.getJSONObject("data")==null) 
				return null;
			
			ja = jb.getJSONObject("data").getJSONArray("deleteGids");
			
			if(ja==null||ja.length()==0){
				return null;
			}
			List<String> lst = new ArrayList<String>();
			for(int i=0;i<ja.length();i++){
				try {
					lst.add(ja.getString(i));
				} catch(Exception e) {
					return lst;
				}
			}		
			return lst;		
		} catch (JSONException e) {			
		}
		
		return null;
	}
	
	/**
	 * Returns data.deleteAllGroup; a parse error or missing key leaves the result false.
	 */
	public static boolean deleteAllGroups(String strjson){
		if (strjson == null || "".equals(strjson))
			return false;
		JSONObject jb;
		boolean re = false;
		try {
			jb = new JSONObject(strjson);
			if (jb.getJSONObject("data") == null)
				return false;
			re = jb.getJSONObject("data").getBoolean("deleteAllGroup");
		} catch (JSONException e) {
		}
		return re;
	}

	
	/**
	 * Remove group contacts
	 * @param strjson Collection of contacts
	 * @return Collection of contacts
	 */
	public static List<ContactGroup> getdeleteContactGroup(String strjson){
		// Returns the pairs in data.deleteOrder with raw gid and uid and no oid; a bad element
		// ends the list early with the pairs read so far.
		if(strjson == null)
			return null;
		
		if ("".equals(strjson))
			return null;
		
		JSONObject jb;
		JSONArray ja;
		try {
			jb = new  JSONObject(strjson);
			if (jb.getJSONObject("data")==null) 
				return null;
			
			ja = jb.getJSONObject("data").getJSONArray("deleteOrder");
			
			if(ja==null||ja.length()==0){
				return null;
			}
			List<ContactGroup> lst = new ArrayList<ContactGroup>();
			for(int i=0;i<ja.length();i++){
				try {
					JSONObject jsonObject = ja.getJSONObject(i);
					ContactGroup w = new ContactGroup();
					w.gid = jsonObject.getString("gid");
					w.uid = jsonObject.getString("uid");					
					lst.add(w);
				}
				catch(Exception e) {
					return lst;
				}
				
			}		
			return lst;		
		} catch (JSONException e) {			
		}
		
		return null;
	}
	

	/**
	 * Encapsulation ContactsItem to JSON data format
	 * @param w information to be modified
	 * @param fields List of field names need to modify the 
	 * @return JSON data information Attribute
	 */
	public static String changeWebContactToJson(ContactItem w,
			List<String> fields) {
		// Builds {"data":{...}} with uid and only the requested fields; returns null when w is
		// null or fields is empty. Names that match no case are ignored.
		String s = null;
		JSONObject json = new JSONObject();
		JSONObject jsons = new JSONObject();
		try {
			if (w == null || fields.size() == 0) {
				return s;
			}
			else {
					// The remainder strips the enterprise offset: UID 20205 is sent as 205.
					json.put("uid", w.UID%ESN_ID_NUMBER);
					for (String field : fields) {
						if (field.equals("displayname")) {
							json.put("displayname", w.displayname);
						}
						if (field.equals("mobile")) {
							json.put("mobile", w.mobile);
						}
						if (field.equals("telephone")) {
							json.put("telephone", w.telephone);
						}
						if (field.equals("email")) {
							json.put("email", w.email);
						}
						if (field.equals("address")) {
							json.put("address", w.address);
						}					
						if (field.equals("callintype")) {
							json.put("callintype", w.callintype);
						}
						if (field.equals("number")) {
							json.put("number", w.number);
						}
						if (field.equals("office_phone")) {
							// Local field names differ from server keys: office_phone goes out as
							// outside_callnumber, operator as is_waiter and meetingPrivilege as
							// allow_invite_meeting.
							json.put("outside_callnumber", w.office_phone);
						}
						if (field.equals("permission")) {
							json.put("permission", w.permission);
						}
						if (field.equals("type")) {
							json.put("type", (w.isAdminRole()?1:0));
						}
						if (field.equals("operator")) {
							json.put("is_waiter", (w.isReception()?1:0));
						}
						if (field.equals("meetingPrivilege")) {
							json.put("allow_invite_meeting", (w.isMeetingPrivilege()?1:0));
						}
					}
					jsons.putOpt("data", json);
					s = jsons.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}
	
	
	/**
	 * > 1 information to be modified Encapsulation ContactsItem to JSON data format
	 * @param contacts Information to be modified
	 * @param fields List of field names need to modify the 
	 * @return JSON data information Attribute
	 */
	public static String changeWebContactsToJson(List<ContactItem> contacts,
			List<String> fields,String value,boolean isNationalCompanyMode ) {
		// Builds a bare JSON array of per-contact objects, with no data wrapper; returns null when
		// contacts is null or fields is empty.
		String s = null;
		JSONObject json = null;
		JSONArray contactsJson = new JSONArray();
		try {
			if (contacts == null || fields.size() == 0) {
				return s;
			}
			else {
				for (ContactItem w : contacts) {
					json = new JSONObject();
					int uid;
					if (isNationalCompanyMode ) {						
						// value is the enterprise key as text: UID 20205 with value "2" gives 205.
						// Outside that mode the UID is sent with its offset intact.
						uid = Integer.valueOf(w.UID)-Integer.valueOf(value)*ESN_ID_NUMBER;
					}else{
						uid = w.UID;
					}
					Log.i(TAG,"uid:"+uid);
					json.put("uid", uid);
					for (String field : fields) {
						if (field.equals("displayname")) {
							json.put("displayname", w.displayname);
						}
						if (field.equals("mobile")) {
							json.put("mobile", w.mobile);
						}
						if (field.equals("telephone")) {
							json.put("telephone", w.telephone);
						}
						if (field.equals("email")) {
							json.put("email", w.email);
						}
						if (field.equals("address")) {
							json.put("address", w.address);
						}					
						if (field.equals("callintype")) {
							json.put("callintype", w.callintype);
						}
						if (field.equals("number")) {
							json.put("number", w.number);
						}
						if (field.equals("office_phone")) {
							json.put("outside_callnumber", w.office_phone);
						}
						if (field.equals("permission")) {
							json.put("permission", w.permission);
						}
						if (field.equals("type")) {
							json.put("type", (w.isAdminRole()?1:0));
						}
						if (field.equals("operator")) {
							json.put("is_waiter", (w.isReception()?1:0));
						}
						if (field.equals("meetingPrivilege")) {
							json.put("allow_invite_meeting", (w.isMeetingPrivilege()?1:0));
						}
					}
					contactsJson.put(json);
				}
				s = contactsJson.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}
	
	/**
	 * 将活跃度统计转成JSON
	 * 
	 * @param act
	 * @return
	 */
	public static String changeActivinessToJson(Activiness act) {
		// Wraps the single day's counters as {"data":{"integral":[{...}]}}, a one-element array.
		String s = null;
		JSONObject json = new JSONObject();
		JSONArray array = new JSONArray();
		JSONObject jsondata = new JSONObject();
		JSONObject jsons = new JSONObject();
		
		try {
			json.put("record_date", act.getDate());
			json.put("switch_front_count", act.getForegroundCount());
			json.put("switch_contact_list_count", act.getListCount());
			json.put("operate_contact_search_count", act.getSearchCount());
			json.put("operate_contact_detail_count", act.getDetailCount());
			json.put("operate_checkin_count", act.getCheckInCount());
			json.put("operate_callcenter_count", act.getCallCenterCount());

			array.put(json);
			jsons.putOpt("integral", array);
			jsondata.putOpt("data", jsons);
			s = jsondata.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}
	
	public static String changeContactInfoToJson(ContactItem w, int current_version) {
		String s = null;
		JSONObject json = new JSONObject();
		JSONObject jsons = new JSONObject();
		
		try {
			String  system_version = "x.x";
			// SDK_INT 19 gives index 18 and "4.4"; a larger SDK than the table covers keeps "x.x".
			int apiKey = Build.VERSION.SDK_INT - 1;
			Log.i(TAG,"SDK_VERSION:"+apiKey);
			if (apiKey < androidVersion.length) {
				system_version = androidVersion[apiKey];
			}
			// Unlike the change methods, the UID is sent without removing the enterprise offset.
			json.put("uid", w.UID);
			json.put("number", w.number);
			json.put("current_version", current_version);
			json.put("system_version", system_version);
			json.put("manufacturer", Build.BRAND);
			json.put("mobile_type", Build.DEVICE);
			
			jsons.putOpt("data", json);
			s = jsons.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}
	
	public static AttendanceRecord getAttendanceRecord(JSONObject jsonObject){
		// All keys are required; a missing one stops filling, but the record is still returned
		// with the fields set so far.
		AttendanceRecord rec = null;
		try {
			rec = new AttendanceRecord();
			rec.setUID(jsonObject.getString("uid"));
			rec.setS_time(jsonObject.getString("s_time"));
			rec.setS_type(jsonObject.getString("s_type"));
			rec.setS_location(jsonObject.getString("s_location"));
			rec.setLongtitude(jsonObject.getString("longtitude"));
			rec.setLatitude(jsonObject.getString("latitude"));
			rec.setS_status(jsonObject.getString("s_status"));
			rec.setInfo(jsonObject.getString("info"));
			rec.setPhoto_link(jsonObject.getString("photo_link"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		return rec;
	}
	
	public static CheckInAddr getCheckinAddrs(JSONObject jsonObject){
		// Unlike getAttendanceRecord, a missing key makes this return null rather than a partial
		// address.
		CheckInAddr addr = null;
		try {
			addr = new CheckInAddr();
			addr.setID(jsonObject.getString("id"));
			addr.setEid(jsonObject.getString("eid"));
			addr.setLocation(jsonObject.getString("location"));
			addr.setMapLocation(jsonObject.getString("map_location"));
			addr.setLongtitude(jsonObject.getString("longtitude"));
			addr.setLatitude(jsonObject.getString("latitude"));
			addr.setValidRange(jsonObject.getString("valid_range"));
			addr.setType(jsonObject.getString("type"));
			addr.setStatus(jsonObject.getString("status"));
			addr.setCreateTime(jsonObject.getString("create_time"));
			
		} catch (Exception e) {
			addr = null;
			e.printStackTrace();
		}
	
		return addr;
	}
	
	public static List<EnterpriseInfo> getEnterpriseList(JSONObject jsonObject)
	{
		// Returns an empty list when "ep" is missing; a bad element ends parsing and keeps the
		// entries read before it. Each field is optional per enterprise.
		List<EnterpriseInfo> lst = new ArrayList<EnterpriseInfo>();
		try {
			JSONArray ja = jsonObject.getJSONArray("ep");
			
			if (ja != null && ja.length() != 0)
			{
				for(int i=0;i<ja.length();i++)
				{
					 JSONObject jsonEnterprise = ja.getJSONObject(i);
					 EnterpriseInfo info = new EnterpriseInfo();
					 if (jsonEnterprise.has("sid"))
					    info.sid = jsonEnterprise.getString("sid");
					 if (jsonEnterprise.has("eid"))
						 info.eid = jsonEnterprise.getString("eid");
					 if (jsonEnterprise.has("epname"))
					    info.name = jsonEnterprise.getString("epname");
					 if (jsonEnterprise.has("switchnumber"))
					     info.pbxNo = jsonEnterprise.getString("switchnumber");
					 if (jsonEnterprise.has("s_type"))
						 info.stype = jsonEnterprise.getString("s_type");
					
					lst.add(info);
					
				}
			}
		} catch (JSONException e) {
		}
		
		return lst;
	}
	
	public static int getEnterpriseDetail(JSONObject jsonObject)
	{
		// Returns ep.smCount, or -1 when ep is missing, empty or lacks smCount.
		int i = -1;
		try {
			JSONObject ja = jsonObject.getJSONObject("ep");
			
			if (ja != null && ja.length() != 0)
			{
				i = ja.getInt("smCount");
			}
		} catch (JSONException e) {
		}
		
		return i;
	}
	
	public static List<String> getFreeNumberList(JSONObject jsonObject)
	{
		// Each entry joins area_code and outside_callnumber: "010" and "12345678" give
		// "01012345678". Entries with either part empty are skipped.
		List<String> lst = new ArrayList<String>();
		try {
			JSONArray ja = jsonObject.getJSONArray("directs");
			
			if (ja != null && ja.length() != 0)
			{
				for(int i=0;i<ja.length();i++)
				{
					 JSONObject jsonItem = ja.getJSONObject(i);
					 String number = jsonItem.getString("outside_callnumber");
					 String areaCode = jsonItem.getString("area_code");
					 
					 if (!TextUtils.isEmpty(number) && !TextUtils.isEmpty(areaCode))
					 {
						 String directNumber = areaCode+number;
					     lst.add(directNumber);
					 }
					
					
				}
			}
		} catch (JSONException e) {
		}
		
		return lst;
	}
	
	/*
	 客户圈 
	*/
	public static String createCustomerJson(CRMItem customer, int addflag,ArrayList<String> uids)
	{
		// Produces {"operate":"createCustomer","customer":{...}}; the uids array is included only
		// when uids is not null.
		String s = null;
		JSONObject json = new JSONObject();
		JSONObject jsons = new JSONObject();
		JSONArray uidArray = new JSONArray();
		
		try {
			json.put("cm_name", customer.cm_name);
			json.put("cm_mobile", customer.cm_mobile);
			json.put("cm_detail", customer.cm_detail);
			json.put("cm_contact", customer.cm_contact);
			json.put("cm_addr", customer.cm_addr);
			json.put("address", customer.address);
			json.put("add_flag", addflag);
			if(uids != null) {
				Log.i(TAG, "null");
				for(String uid : uids) {
					uidArray.put(uid);
				}
				json.put("uids", uidArray);
			}
			
			jsons.put("operate", "createCustomer");
			jsons.putOpt("customer", json);
			s = jsons.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return s;
		
	}
	
	/**
	 * Flat object; participants and roomURL are left out when null, and getVideoMeetingData reads
	 * the same keys back.
	 */
	public static String createVideoMeetingDataJson(VideoMeetingData videoMeetingData) {
		String s = null;
		JSONObject json = new JSONObject();

		try {
			json.put("number", videoMeetingData.number);
			
			if (videoMeetingData.participants != null) {
				json.put("participants",videoMeetingData.participants);
			}
			
			json.put("name", videoMeetingData.name);
			if (videoMeetingData.roomURL != null) {
				json.put("roomURL",videoMeetingData.roomURL);
			}
			json.put("date", videoMeetingData.date);
			Log.i(TAG, "createVideoMeetingDataJson()..., " + json.toString());
			s = json.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;

	}
	
	/**
	 * Uses the same eleven keys that getExcelData reads, so the two stay in step.
	 */
	public static String createExcelGridJson(ExcelData excel) {
		String s = null;
		JSONObject json = new JSONObject();

		try {
			json.put("tableId", excel.tableId);
			json.put("sender",excel.sender);
			json.put("name", excel.name);
			json.put("row", excel.row);
			json.put("column", excel.column);
			json.put("content", excel.content);
			json.put("total", excel.total);
			json.put("order", excel.order);
			json.put("timestamp", excel.timestamp);
			json.put("rand", excel.rand);
			json.put("mode", excel.mode);
			Log.i(TAG, "createExcelGridJson()..., , ExcelJson:" + json.toString());
			s = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;

	}
	
	/**
	 * Same customer layout as createCustomerJson plus the customer id, with the operate value
	 * "modifycustomer" and no add_flag.
	 */
	public static String modifyCustomerJson(CRMItem customer,ArrayList<String> uids) {
		String s = null;
		JSONObject json = new JSONObject();
		JSONObject jsons = new JSONObject();
		JSONArray uidArray = new JSONArray();
		
		try {
			json.put("id", customer.cid);
			json.put("cm_name", customer.cm_name);
			json.put("cm_detail", customer.cm_detail);
			json.put("cm_mobile", customer.cm_mobile);
			json.put("cm_contact", customer.cm_contact);
			json.put("cm_addr", customer.cm_addr);
			json.put("address", customer.address);
			if(uids != null) {
				for(String uid : uids) {
					uidArray.put(uid);
				}
				json.put("uids", uidArray);
			}
			
			jsons.put("operate", "modifycustomer");
			jsons.putOpt("customer", json);
			s = jsons.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return s;
		
	}
	
	/**
	 * With a null list the result is "{}", with neither operate nor cids.
	 */
	public static String deleteCustomerJson(ArrayList<CRMItem> customers) {
		String s = null;
		JSONObject jsons = new JSONObject();
		JSONArray cidArray = new JSONArray();
		
		try {
			if(customers != null) {
				jsons.put("operate", "deletecustomer");
				for(CRMItem cus : customers) {
					cidArray.put(cus.cid);
				}
				jsons.put("cids", cidArray);
			}
			
			s = jsons.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return s;
		
	}
	
	/**
	 * With a null list the result is "{}"; title and note are sent only together with the customer
	 * ids.
	 */
	public static String createCustomerMemoJson(ArrayList<Integer> customers,String beizhu,String title)
	{
		String s = null;
		JSONObject jsons = new JSONObject();
		JSONArray cidArray = new JSONArray();
		
		try {
			if(customers != null) {
				jsons.put("operate", "memo");
				jsons.put("e_name", title);
				jsons.put("e_detail", beizhu);
				for(int cus : customers) {
					cidArray.put(cus);
				}
				jsons.put("cids", cidArray);
			}
			
			s = jsons.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return s;
		
	}
	
	/**
	 * Names the memo by id; title and note replace its e_name and e_detail.
	 */
	public static String modifyCustomerMemoJson(String beizhu,String title,Integer id) {
		String s = null;
		
		JSONObject jsons = new JSONObject();
		JSONArray cidArray = new JSONArray();
		
		try {
			jsons.put("operate", "modifymemo");
			jsons.put("e_name", title);
			jsons.put("e_detail", beizhu);
			jsons.put("id", id);
			s = jsons.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return s;
		
	}
	
	/**
	 * Only operate and the memo id are sent.
	 */
	public static String deleteCustomerMemoJson(Integer id) {
		String s = null;
		
		JSONObject jsons = new JSONObject();
		JSONArray cidArray = new JSONArray();
		
		try {
			jsons.put("operate", "deletememo");
			jsons.put("id", id);
			s = jsons.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return s;
		
	}

	/*
	 * 获取客户描述 
	 * */
	
	public static List<CRMItem> getUpdateCRMItems(String jsonStr) {
		// Returns the customers in data.customers, or null when the input, data or the array is
		// missing or empty.
		if(jsonStr == null)
			return null;
		
		if ("".equals(jsonStr))
			return null;
		
		JSONObject jb;
		JSONArray jsonArray;
        JSONObject jsonObject;
		try
		{
			jb = new  JSONObject(jsonStr);
			if (jb.getJSONObject("data")==null) 
				return null;
			
			jsonArray = jb.getJSONObject("data").getJSONArray("customers");
			
			if(jsonArray==null||jsonArray.length()==0){
				return null;
			}
		} catch (Exception e) {
			return null;
		}
		
		List<CRMItem> crmLst  = new ArrayList<CRMItem>();
		for(int i=0;i<jsonArray.length();i++){
			try {
				jsonObject = jsonArray.getJSONObject(i);
				CRMItem crm = getSingleCRMItem(jsonObject);
				crmLst.add(crm);
			} catch(Exception e) {
				e.printStackTrace();
			}
			
		}
		
		return crmLst;	
	}

	/**
	 * Returns data.delCids as integers; optInt turns an element that is not a number into 0 rather
	 * than skipping it.
	 */
	public static List<Integer> getDeleteCRMItems(String jsonStr) {
		if(jsonStr == null)
			return null;
		
		if ("".equals(jsonStr))
			return null;
		
		JSONObject jb;
		JSONArray jsonArray;
		
		try
		{
			jb = new  JSONObject(jsonStr);
			if (jb.getJSONObject("data")==null) 
				return null;
			
			jsonArray = jb.getJSONObject("data").getJSONArray("delCids");
			
			if(jsonArray==null||jsonArray.length()==0){
				return null;
			}
		} catch (Exception e) {
			return null;
		}
		
		List<Integer> crmLst  = new ArrayList<Integer>();
		for(int i=0;i<jsonArray.length();i++){
			try {
				int cid = jsonArray.optInt(i);

				crmLst.add(cid);
			} catch(Exception e) {
				e.printStackTrace();
			}
			
		}
		
		return crmLst;	
	}
	
	/**
	 * Same as getDeleteCRMItems but for data.delCeventids.
	 */
	public static List<Integer> getDeleteCustomerEventItems(String jsonStr) {
		if(jsonStr == null)
			return null;
		
		if ("".equals(jsonStr))
			return null;
		
		JSONObject jb;
		JSONArray jsonArray;
		
		try
		{
			jb = new  JSONObject(jsonStr);
			if (jb.getJSONObject("data")==null) 
				return null;
			
			jsonArray = jb.getJSONObject("data").getJSONArray("delCeventids");
			
			if(jsonArray==null||jsonArray.length()==0){
				return null;
			}
		} catch (Exception e) {
			return null;
		}
		
		List<Integer> eventIDList  = new ArrayList<Integer>();
		for(int i=0;i<jsonArray.length();i++){
			try {
				int eid = jsonArray.optInt(i);

				eventIDList.add(eid);
			} catch(Exception e) {
				e.printStackTrace();
			}
			
		}
		
		return eventIDList;	
	}
	/**
	 * optInt and optString give 0 and "" for missing keys, so a sparse customer still parses.
	 */
	public static CRMItem getSingleCRMItem(JSONObject nodeString) {
		CRMItem node = null;

		try {
			node = new CRMItem();
			node.cid = nodeString.optInt("id");
			node.eid = nodeString.optInt("eid");
			node.pbxid = nodeString.optInt("pbxid");
			node.cm_name= nodeString.optString("cm_name");
			node.cm_mobile= nodeString.optString("cm_mobile");
			node.cm_type= nodeString.optInt("cm_type");
			node.cm_status = nodeString.optInt("cm_status");
			node.cm_detail = nodeString.optString("cm_detail");
			node.cm_contact = nodeString.optString("cm_contact");
			node.cm_addr = nodeString.optString("cm_addr");
			node.address = nodeString.optString("address");
			node.uids = nodeString.optString("uids");
			// For uids and address only, the text "null" from a JSON null is turned into Java
			// null.
			if(node.uids != null && node.uids.equals("null")) {
				node.uids = null;
			}
			if(node.address != null && node.address.equals("null")) {
				node.address = null;
			}
			
			node.isContainsSelf = false;
			String uid = Enviroment.get().getUid();
			Log.i(TAG, "uid:" + uid);
			

			boolean empty = TextUtils.isEmpty(node.uids);
			if (!empty) {
				// Matching is exact on each comma-separated part: "3,15" with uid "15" sets
				// isContainsSelf, but "3, 15" does not because of the space.
				if (node.uids.contains(",")) {
					String[] split = node.uids.split(",");

					for (String s : split) {
						if (s.equals(uid)) {
							node.isContainsSelf = true;
							break;
						}
					}
				}else{
					if (node.uids.equals(uid)) {
						node.isContainsSelf = true;
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getSingleCRMItem e " + e);
			e.printStackTrace();	
		}
		return node;
	}
	/** 
	 * 获取打卡信息
	 * @param nodeString 打卡信息 
	 */
	public static CheckinMsg getCheckinMsg(JSONObject nodeString) {
		// Missing keys become "", so a message is returned even for a sparse object; number is
		// filled from displayname.
		CheckinMsg msg = null;
		try {
			msg = new CheckinMsg();
			msg.number = nodeString.optString("displayname");
			msg.address = nodeString.optString("s_location");
			msg.longtitude = nodeString.optString("longtitude");
			msg.latitude = nodeString.optString("latitude");
			msg.link = nodeString.optString("photo_link");
			msg.date = nodeString.optString("s_time");
			msg.type = nodeString.optString("s_status");
			msg.caid = nodeString.optString("caid");
			msg.info = nodeString.optString("info");
		} catch (Exception e) {
			Log.e(TAG, "getCheckinMsg e:" + e.toString());
		}
		Log.i(TAG, "getCheckinMsg()..., msg:" + nodeString.toString());
		return msg;
	}
	
	/** 
	 * 获取excel数据 
	 * @param nodeString excel data 
	 */
	public static ExcelData getExcelData(JSONObject nodeString) {
		// Mirrors createExcelGridJson key for key; missing keys become "".
		ExcelData excel = null;
		try {
			excel = new ExcelData();
			excel.tableId = nodeString.optString("tableId");
			excel.sender = nodeString.optString("sender");
			excel.name = nodeString.optString("name");
			excel.row = nodeString.optString("row");
			excel.column = nodeString.optString("column");
			excel.content = nodeString.optString("content");
			excel.total = nodeString.optString("total");
			excel.order = nodeString.optString("order");
			excel.timestamp = nodeString.optString("timestamp");
			excel.rand = nodeString.optString("rand");
			excel.mode = nodeString.optString("mode");
		} catch (Exception e) {
			Log.e(TAG, "getExcelData e:" + e.toString());
		}
		Log.i(TAG, "getExcelData()..., excel:" + nodeString.toString());
		return excel;
	}
	
	/**
	 * Missing keys become "", unlike createVideoMeetingDataJson, which leaves out null roomURL and
	 * participants.
	 */
	public static VideoMeetingData getVideoMeetingData(JSONObject nodeString) {
		VideoMeetingData videoMeetingData = null;
		try {
			videoMeetingData = new VideoMeetingData();
			videoMeetingData.number = nodeString.optString("number");
			videoMeetingData.name = nodeString.optString("name");
			videoMeetingData.date = nodeString.optString("date");
			videoMeetingData.roomURL = nodeString.optString("roomURL");
			videoMeetingData.participants = nodeString.optString("participants");
		} catch (Exception e) {
			Log.e(TAG, "getVideoMeetingData e:" + e.toString());
		}
		Log.i(TAG, "getVideoMeetingData()...:" + nodeString.toString());
		return videoMeetingData;
	}
	
	public static enum JSON_TYPE {
		JSON_TYPE_OBJECT,
		JSON_TYPE_ARRAY,
		JSON_TYPE_ERROR,
	}
	
	/**
	 * Looks only at the first character: leading whitespace gives JSON_TYPE_ERROR, and "{" alone
	 * gives JSON_TYPE_OBJECT without checking the rest.
	 */
	public static JSON_TYPE getJSONType(String str) {
		if (TextUtils.isEmpty(str)) {
			return JSON_TYPE.JSON_TYPE_ERROR; 
		}

		final char[] strChar = str.substring(0,1).toCharArray();
		final char firstChar = strChar[0];

		return (firstChar == '{') ? JSON_TYPE.JSON_TYPE_OBJECT : ((firstChar == '[') ? JSON_TYPE.JSON_TYPE_ARRAY : JSON_TYPE.JSON_TYPE_ERROR);

	}
	
	
	/**
	 * Reads the enterprise list; each element goes through getSingleEnterprise, which assigns and
	 * stores that enterprise's key. Returns null for a null stream or any parse failure.
	 */
	public static List<WebGroup> getAllEnterprise(InputStream is,Context _context) {
		JsonReader reader = null;
		List<WebGroup> contactLst = null;
		
		try {			
			if (is == null)
				return  contactLst;
			
			reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
			WebGroup item = null;
			contactLst  = new ArrayList<WebGroup>();
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equals("status")) {
					reader.skipValue();
				} else if (name.equals("info")) {
					reader.skipValue();
				} else if (name.equals("data")) {
					if (reader.peek() == JsonToken.NULL) {
					} else {
						reader.beginArray();
						while (reader.hasNext()) {
							item = getSingleEnterprise(reader,_context);
							contactLst.add(item);
						}
						reader.endArray();
					}
				}
			}
			reader.endObject();
			return contactLst;
		} catch (Exception e) {
			contactLst  = null;
		} 
		
		return contactLst;
	}
	
	/**
	 * Unlike the other item readers, numbers are accepted as well as strings. Preferences are
	 * written as the keys arrive, so key order in the object matters.
	 */
	private static WebGroup getSingleEnterprise(JsonReader reader,Context _context) {
		WebGroup contact = new WebGroup();
		try {
			reader.beginObject();
			String name = "";
			String key_ = "";
			String syncId = "";
			String syncTime = "";
			while (reader.hasNext()) {
				name = reader.nextName();
				String value = "";
				
				if(reader.peek() == JsonToken.STRING|| reader.peek() == JsonToken.NUMBER){
					value = reader.nextString();
				}else{
					reader.skipValue();
				}
				
				if(value.equals("null")){
					value = "";
				}
				
				if (name.equals("id"))
				{
					// GID "0" is only provisional: an "esnhead" anywhere in the object replaces it
					// with the keyed value.
					contact.GID = "0";
				}else if (name.equals("epname")) {
					contact.Name = value;
				}else if (name.equals("level"))
				{
					contact.level = value;
				}else if(name.equals("oid"))
				{
					contact.oid = value;
				}else if (name.equals("eid"))
				{
					// Stores key_ -> eid; key_ is set only when esnhead came earlier in this
					// object.
					PreferencesProviderWrapper prefWrapper = new PreferencesProviderWrapper(_context);
					prefWrapper.put(key_, String.valueOf(value));
					contact.PID = "0";
					contact.oid = "0";
					// A negative n_gid keeps enterprise nodes apart from ordinary groups: eid "14"
					// gives -14.
					contact.n_gid = -Integer.valueOf(value);
					contact.n_eid = value;				
				}else if (name.equals("epcode"))
				{
					contact.Description = "sub";
				}else if (name.equals("esnhead"))
				{
					contact.n_esnhead = value;
					contact.esn = value;
					PreferencesProviderWrapper prefWrapper = new PreferencesProviderWrapper(_context);
					int key = prefWrapper.getInt("max_key",  0);
					// Each esnhead takes the next key: max_key 0 gives 1, max_key 2 gives 3, so
					// that enterprise's GID becomes "30000".
					if (key == 0) {						
						key_ = "1";
						prefWrapper.put(String.valueOf(contact.esn), String.valueOf(key_));
						key = Integer.valueOf(key_);
						prefWrapper.setPreferenceStringIntegerValue("max_key", key);
					}else{
						key++;
						key_ = String.valueOf(key);
						prefWrapper.put(String.valueOf(contact.esn), key_);
						prefWrapper.setPreferenceStringIntegerValue("max_key", key);
					}
					contact.GID = String.valueOf(prefWrapper.getInt(String.valueOf(contact.esn),  0)*ESN_ID_NUMBER);
				} else if (name.equals("syncId")) {
					// Within one object the smallest syncId and syncTime are kept.
					if (TextUtils.isEmpty(syncId)
							|| (Integer.valueOf(syncId) > Integer.valueOf(value)))
						syncId = value;
				} else if (name.equals("syncTime")) {
					if (TextUtils.isEmpty(syncTime)
							|| (Integer.valueOf(syncTime) > Integer.valueOf(value)))
						syncTime = value;
				}
			}
			
			reader.endObject();
			PreferencesProviderWrapper prefWrapper = new PreferencesProviderWrapper(_context);
			// Written after every enterprise object, so once the whole list is read, SYNC_ID and
			// SYNC_TIME hold the values of the last enterprise.
			prefWrapper.put("SYNC_ID",  syncId);
			prefWrapper.put("SYNC_TIME",  syncTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contact;
	}
	
	/**
	 * Builds an enterprise node from known values and takes the next key, as the streaming reader
	 * does: max_key 0 gives 1, otherwise max_key + 1. It also stores key -> eid and esn -> key.
	 */
	public static WebGroup getSingleEnterprise(Context context,String eid,String esnhead,String epname) {
		WebGroup contact = new WebGroup();
		contact.n_gid = -Integer.valueOf(eid);
		contact.n_eid = eid;
		contact.n_esnhead = esnhead;
		contact.Name = epname;
		contact.PID = "0";
		contact.oid = "0";
		contact.Description = "sub";
		contact.esn = esnhead;
		PreferencesProviderWrapper prefWrapper = new PreferencesProviderWrapper(context);
		int key = prefWrapper.getInt("max_key",  0);
		if (key == 0)
			key = 1;
		else
			key++;
		prefWrapper.setPreferenceStringIntegerValue("max_key", key);
		prefWrapper.setPreferenceStringIntegerValue(contact.esn, key);
		// GID is the enterprise's base id, key * 10000, so key 3 gives "30000".
		contact.GID = String.valueOf(prefWrapper.getInt(contact.esn,  0)*ESN_ID_NUMBER);
		prefWrapper.put(String.valueOf(key), eid);
		return contact;
	}
}
