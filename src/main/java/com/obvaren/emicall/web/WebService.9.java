package com.obvaren.emicall.web;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import com.obvaren.emicall.api.ContactManager;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.CRMItem;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.WebGroup;
import com.obvaren.emicall.service.EmiCallAgent;
import com.obvaren.emicall.utils.Log;
import com.obvaren.emicall.utils.MD5Utils;
import com.obvaren.emicall.utils.OperationWithJson;
import com.obvaren.emicall.utils.PreferencesProviderWrapper;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebService {

	private static WebService instance = null;
	private Context _context = null;
	static PreferencesProviderWrapper prefWrapper;

	public class CheckinResult {
		public String status;
		public String randkey;
		public String time;
		public String type;
	}
	
	
	public int modifyCustomers(CRMItem item, ArrayList<String> memoIds) {
		int status = -1;
		try {

			HashMap<String, String> params = new HashMap<String, String>();
			String pwd = MD5Utils.getMD5(WebURlUtil.getInstance()
					.getPassWord().getBytes());
			params.put("un", WebURlUtil.getInstance().getUserName());
			params.put("pwd", pwd);
			params.put("eid", WebURlUtil.getInstance().getEid());
			String json = OperationWithJson.modifyCustomerJson(item, memoIds);
			Log.i("WebService", "modifyCustomers json " + json);
			if (json != null) {

				StringBuffer result = UpLoadUtil.uploadFileGetInputStream(
						WebURlUtil.getInstance().uploadCustomerJson(),
						json.getBytes(), params, new Date().getTime() + ".txt");
				Log.i("WebService", "modifyCustomers Return:" + result);
				JSONObject obj = new JSONObject(result.toString());
				status = obj.getInt("status");
				Log.i("WebService", "modifyCustomers Status:" + status);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return status;

	}

	public int deleteCustomers(ArrayList<CRMItem> items) {
		int status = -1;
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			String pwd = MD5Utils.getMD5(WebURlUtil.getInstance()
					.getPassWord().getBytes());
			params.put("un", WebURlUtil.getInstance().getUserName());
			params.put("pwd", pwd);
			params.put("eid", WebURlUtil.getInstance().getEid());
			String json = OperationWithJson.deleteCustomerJson(items);
			Log.i("WebService", "deleteCustomers json " + json);
			if (json != null) {

				StringBuffer result = UpLoadUtil.uploadFileGetInputStream(
						WebURlUtil.getInstance().uploadCustomerJson(),
						json.getBytes(), params, new Date().getTime() + ".txt");
				Log.i("WebService", "deleteCustomers Return:" + result);
				JSONObject obj = new JSONObject(result.toString());
				status = obj.getInt("status");
				Log.i("WebService", "deleteCustomers Status:" + status);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return status;
	}

	public int createCustomerMemoJson(ArrayList<Integer> cids, String contactid,
			String content) {

		int status = -1;
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			String pwd = MD5Utils.getMD5(WebURlUtil.getInstance()
					.getPassWord().getBytes());
			params.put("un", WebURlUtil.getInstance().getUserName());
			params.put("pwd", pwd);
			params.put("eid", WebURlUtil.getInstance().getEid());
			String json = OperationWithJson.createCustomerMemoJson(cids,
					contactid, content);
			Log.i("WebService", "createCustomerMemoJson json " + json);
			if (json != null) {

				StringBuffer result = UpLoadUtil.uploadFileGetInputStream(
						WebURlUtil.getInstance().uploadCustomerJson(),
						json.getBytes(), params, new Date().getTime() + ".txt");
				Log.i("WebService", "createCustomerMemo Return:" + result);
				JSONObject obj = new JSONObject(result.toString());
				status = obj.getInt("status");
				Log.i("WebService", "createCustomerMemo Status:" + status);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return status;
	}

	public int modifyCustomerMemoJson(String contactid, String content,
			Integer id) {
		int status = -1;
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			String pwd = MD5Utils.getMD5(WebURlUtil.getInstance()
					.getPassWord().getBytes());
			params.put("un", WebURlUtil.getInstance().getUserName());
			params.put("pwd", pwd);
			params.put("eid", WebURlUtil.getInstance().getEid());
			String json = OperationWithJson.modifyCustomerMemoJson(contactid,
					content, id);
			Log.i("WebService", "modifyCustomerMemoJson  json " + json);
			if (json != null) {

				StringBuffer result = UpLoadUtil.uploadFileGetInputStream(
						WebURlUtil.getInstance().uploadCustomerJson(),
						json.getBytes(), params, new Date().getTime() + ".txt");
				Log.i("WebService", "modifyCustomerMemoJson Return:" + result);
				JSONObject obj = new JSONObject(result.toString());
				status = obj.getInt("status");
				Log.i("WebService", "modifyCustomerMemoJson Status:" + status);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return status;
	}

	public int deleteCustomerMemoJson(Integer id) {
		int status = -1;
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			String pwd = MD5Utils.getMD5(WebURlUtil.getInstance()
					.getPassWord().getBytes());
			params.put("un", WebURlUtil.getInstance().getUserName());
			params.put("pwd", pwd);
			params.put("eid", WebURlUtil.getInstance().getEid());
			String json = OperationWithJson.deleteCustomerMemoJson(id);
			Log.i("WebService", "deleteCustomerMemoJson  json " + json);
			if (json != null) {

				StringBuffer result = UpLoadUtil.uploadFileGetInputStream(
						WebURlUtil.getInstance().uploadCustomerJson(),
						json.getBytes(), params, new Date().getTime() + ".txt");
				Log.i("WebService", "deleteCustomerMemoJson Return:" + result);
				JSONObject obj = new JSONObject(result.toString());
				status = obj.getInt("status");
				Log.i("WebService", "deleteCustomerMemoJson Status:" + status);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return status;
	}

	public boolean syncDeleteSuperContact(String esn, JSONArray ja) {
		List<String> delcontactlst = new ArrayList<String>();
		for (int i = 0; i < ja.length(); i++) {
			try {
				if (ja.getString(i) != null) {
					String oneid = String.valueOf(Integer.valueOf(
							prefWrapper.getPreferenceStringValue(esn, null))
							* 10000
							+ Integer.valueOf(ja.getString(i)));
					delcontactlst.add(oneid);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		boolean isRefresh = true;
		if (delcontactlst != null && delcontactlst.size() > 0) {
			// 删除联系人

			for (int i = 0; i < delcontactlst.size(); i++) {
				ContactItem deletedContactItem = DBHelper.getInstance()
						.getContactByUId(delcontactlst.get(i));

				if (deletedContactItem != null) {
					Intent intent = new Intent("contact_deleted");
					// 如果被删除的这个联系人是所在的国家会议中的成员，则需删除国家会议中的这一个人
					removeNationalDeletedGroupMembers(deletedContactItem);
					intent.putExtra("esnhead",
							deletedContactItem.n_esnhead);
					intent.putExtra("NUMBER",
							deletedContactItem.number);
					_context.sendBroadcast(intent);
					// 重新搜索该号码所在的群
					EmiCallAgent.getInstance().reSearchGroup(
							deletedContactItem.number);

				}
				DBHelper.getInstance().deleteContactDataByUid(
						"webcontacts",
						Long.parseLong(delcontactlst.get(i)));
				DBHelper.getInstance().deleteContactGroupDataByUid(
						"contactgroup",
						Long.parseLong(delcontactlst.get(i)));
			}
		} else {
			isRefresh = false;
		}
		return isRefresh;
	}

	private void removeNationalDeletedGroupMembers(ContactItem deletedContactItem) {
		/** 如果被删除的这个联系人是所在的国家会议中的成员，则需删除国家会议中的这一个人 以及相关数据库 **/
		String where = "quantity = ? and uid like ?";
		String key = "id = ?";
		if (TextUtils.isEmpty(deletedContactItem.n_esnhead))
			deletedContactItem.n_esnhead = "";
		String[] selectionArgs = {10 + "",
				"%" + deletedContactItem.n_esnhead + deletedContactItem.number
						+ "%" };
		Cursor query = _context.getContentResolver().query(
				ContactManager.MEETINGS_URI,
				new String[] { "uid",
						"id" }, where, selectionArgs,
				null);
		while (query.moveToNext()) {
			String uid = query.getString(query
					.getColumnIndex("uid"));
			String conferenceId = query.getString(query
					.getColumnIndex("id"));
			uid = uid.replace(deletedContactItem.n_esnhead
					+ deletedContactItem.number, "");
			if (uid.startsWith(",")) {
				uid = uid.substring(1);
			} else if (uid.endsWith(",")) {
				uid = uid.substring(0, uid.length() - 1);
			} else {
				uid = uid.replace(",,", ",");
			}
			ContentValues values = new ContentValues();
			values.put("uid", uid);
			_context.getContentResolver().update(
					ContactManager.MEETINGS_URI, values, key,
					new String[] { conferenceId });
		}
		if (null != query) {
			query.close();
		}
	}

	public boolean syncDeleteSuperGroups(String esn, JSONArray ja) {

		List<String> delgrouplst = new ArrayList<String>();
		for (int i = 0; i < ja.length(); i++) {
			try {
				if (ja.getString(i) != null) {
					String onegroupid = String.valueOf(Integer.valueOf(
							prefWrapper.getPreferenceStringValue(esn, null))
							* 10000
							+ Integer
									.valueOf(ja.getString(i)));
					delgrouplst.add(onegroupid);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		boolean isRefresh = true;
		if (delgrouplst != null && delgrouplst.size() > 0) {
			// 删除群组
			for (int i = 0; i < delgrouplst.size(); i++) {
				DBHelper.getInstance().deleteGroupDataByGid(
						"webgroup",
						Integer.parseInt(delgrouplst.get(i)));
				// 联动更新群组和webcontact表
				DBHelper.getInstance()
						.syncWebContactOfGroup(delgrouplst.get(i));
			}
		} else {
			isRefresh = false;
		}
		return isRefresh;
	}

	public boolean syncSuperGroups(String esn, String domainId, JSONArray ja) {
		List<WebGroup> webGroupUpdateLst = new ArrayList<WebGroup>();
		boolean isRefresh = false;
		for (int i = 0; i < ja.length(); i++) {
			try {
				JSONObject jsonObject = ja.getJSONObject(i);
				if (jsonObject == null)
					continue;
				WebGroup w = new WebGroup();
				w.n_gid = Integer.valueOf(jsonObject.getString("gid"));
				w.n_esnhead = esn;
				w.GID = String
						.valueOf(Integer.valueOf(prefWrapper
								.getPreferenceStringValue(esn, null))
								* 10000
								+ Integer.valueOf(jsonObject
										.getString("gid")));
				w.Name = jsonObject.getString("name");
				w.PID = jsonObject.getString("pid");
				w.level = jsonObject.getString("level");
				w.oid = jsonObject.getString("oid");
				w.esn = esn;
				w.Description = "";
				if ("0".equals(w.PID)) {
					// 如果里面的群的PID为0,就将该群设置为国家群
					w.PID = String.valueOf(-Integer.valueOf(domainId));
				}
				webGroupUpdateLst.add(w);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// 更新群组
		if (webGroupUpdateLst != null && webGroupUpdateLst.size() > 0) {
			isRefresh = true;
			for (int i = 0; i < webGroupUpdateLst.size(); i++) {

				// 如果要添加的群已存在,则update,否则insert
				Cursor cc = DBHelper.getInstance().fetchData(
						"webgroup",
						webGroupUpdateLst.get(i).GID,
						3);
				if (cc.getCount() > 0) {
					DBHelper.getInstance().updateData(
							Long.parseLong(webGroupUpdateLst.get(i).GID),
							webGroupUpdateLst.get(i));
				} else {
					DBHelper.getInstance().insertData(webGroupUpdateLst.get(i));

				}
				cc.close();
			}
		}
		return isRefresh;
	}

	private boolean syncSuperContacts(String esn, JSONArray ja) {
		List<ContactItem> contactLst = new ArrayList<ContactItem>();
		boolean isRefresh = false;
		for (int i = 0; i < ja.length(); i++) {
			try {
				JSONObject jsonObject = ja.getJSONObject(i);
				if (jsonObject == null) {
					continue;
				}
				ContactItem contact = OperationWithJson.getSingleContact(
						jsonObject, _context);
				contact.n_esnhead = esn;
				contact.esn = esn;
				contactLst.add(contact);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (contactLst != null && contactLst.size() > 0) {
			isRefresh = true;
			for (int i = 0; i < contactLst.size(); i++) {
				// 如果新加的ID已经存在,则更新,否则新增
				Cursor cc = DBHelper.getInstance().fetchData(
						"webcontacts",
						String.valueOf(Integer.valueOf(contactLst.get(i).UID)
								+ Integer.valueOf(prefWrapper
										.getPreferenceStringValue(esn, null))
								* 10000),
						2);
				ContactItem item = contactLst.get(i);
				item.UID = Integer.valueOf(contactLst.get(i).UID)
						+ Integer.valueOf(prefWrapper.getPreferenceStringValue(
								esn, null))
						* 10000;
				if (contactLst.get(i).groups.equals("")) {
					// 如果联系人的群组为空,则设置为默认群

					contactLst.get(i).groups = String
							.valueOf(prefWrapper.getPreferenceIntegerValue(
									esn, 0)
									* 10000
									+ 9999);
				} else {
					// 针对每一个群id加个offset

					String[] tempgrouparray = contactLst.get(i).groups
							.split(",");
					StringBuilder groupbuilder = new StringBuilder();

					for (String oneid : tempgrouparray) {
						if (!oneid.equals("") && esn != null) {
							String lastgroupid = String.valueOf(Integer
									.valueOf(prefWrapper
											.getPreferenceStringValue(esn, null))
									* 10000
									+ Integer.valueOf(oneid));
							groupbuilder.append(lastgroupid).append(",");
						}
					}
					contactLst.get(i).groups = groupbuilder.toString();
				}
				String imagefilename = "";
				if (cc.getCount() > 0) {
					if (cc.moveToFirst()) {
						imagefilename = cc
								.getString(cc
										.getColumnIndex("imagefilename"));
					}
					item.imageFileName = imagefilename;
					DBHelper.getInstance().updateData(Integer.valueOf(item.UID).intValue(),
							item);
				} else {

					DBHelper.getInstance().insertData(contactLst.get(i));
				}
				DBHelper.getInstance().syncGroupsOfWebcontact(contactLst);
				cc.close();
			}
		}
		return isRefresh;
	}
}
