package com.obvaren.emicall.db;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.api.ApiUris;
import com.obvaren.emicall.api.CallLogContract;
import com.obvaren.emicall.api.ChatMessage;
import com.obvaren.emicall.models.CRMItem;
import com.obvaren.emicall.models.ContactGroup;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.VideoMeetingData;
import com.obvaren.emicall.models.WebContactInfo;
import com.obvaren.emicall.models.WebCustomerInfo;
import com.obvaren.emicall.models.WebGroup;
import com.obvaren.emicall.models.WebGroupInfo;
import com.obvaren.emicall.ui.ClearLogActivity;
import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.Md5Util;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.utils.StringUtils2;
import com.obvaren.emicall.utils.UserSession;
import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.account.WebUrlManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class DBHelper {
	private static final String TAG = "DBHelper";
	public static Context appContext;
	private static DBHelper instance = null;
	SQLiteDatabase database;

	private ReentrantLock lock = new ReentrantLock();
	private static boolean isEnabled = true;

	public final void saveContactGroups(ContactItem contact) {
		if (!"api4100".equals(contact.number)) {
			boolean superIP = UserSession.getInstance().isSuperIp();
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
		store.putString(
				"max_local_check_msg_id", local_cirsor_id);

		String national_cursor_id = store.getString("max_national_cursor_msg_id");
		store.putString(
				"max_national_check_msg_id",
				national_cursor_id);
	}

	private static void clearCallLogs() {
		appContext.getContentResolver().delete(
				CallLogContract.CONTENT_URI,
				"number not like ? AND number not like ? AND number not like ?",
				new String[] { "%teleconf%", "%cloudconf%", "%videoconf%" });

		Intent intent = new Intent("com.obvaren.emicall.action.CLEAR_DATA");
		appContext.sendBroadcast(intent);
	}

	private static void clearMeetings() {
		appContext.getContentResolver().delete(
				CallLogContract.CONTENT_URI,
				"number like ? AND account_id = ? OR number like ? OR number like ?",
				new String[] { "%teleconf%", "canceled", "%cloudconf%", "%videoconf%" });

		Intent intent = new Intent("com.obvaren.emicall.action.CLEAR_DATA");
		appContext.sendBroadcast(intent);
	}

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
		
		try {
			Logger.info(TAG, "get all Customers Events!");
			List<CRMItem> crmLst = queryAllCustomers();
			
			Logger.info(TAG, "crmLst size =====" + crmLst.size());
			
			for (CRMItem item : crmLst) {
				Logger.info(TAG,
					"get crm event for: , " + item.cid + " , " + item.cm_name);
				WebService.getInstance().fetchCustomerEvents(item);
				Thread.sleep(50);
			}
			
			new PreferenceStore(appContext).putBoolean("customer_event_downloaded", true);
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
	}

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
			if (!lock.tryLock(10, TimeUnit.SECONDS)) {
				return;
			}
			try {
				// Update UI first.
				Logger.info(TAG, "update UI first!");
				appContext.sendBroadcast(new Intent("load_webcontact"));

				preferenceStore = new PreferenceStore(appContext);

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

				if (preferenceStore.getBoolean("IS_SUPER_IP", false)) {
					String token = preferenceStore
							.getString("emicall_token");
					String esnheadAdmin = UserSession.getInstance().getEsnhead();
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
						return;
					}
					// Download the groups from admin.
					List<WebGroup> groupList = WebService.init(
							appContext).fetchAdminGroups(eid, token,
							esnheadAdmin);

					List<WebGroup> extGroupList = WebService.init(
							appContext).fetchExtendedGroups(groupList, eid, token,
							esnheadAdmin);
					List<WebGroup> noGroupList = fetchSubGroups(nameValuePairs,
							outsideCompanyGroup);

					// Download the group-contact relation.
					List<ContactGroup> contactGroupList = fetchContactGroups(nameValuePairs);

					List<ContactItem> noGroupContactList = null;
					if (groupList != null) {
						noGroupContactList = WebService.init(
								appContext).fetchUngroupedContacts(eid, token, groupList);
					}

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
						contactList.addAll(noGroupContactList);
						WebContactInfo.getInstance().addContactList(
								noGroupContactList);
					}
					// Insert the download results to database.
					insertWebContacts(contactList);

					for (ContactItem item : contactList) {
						saveContactGroups(item);
					}

					if (contactList.size() > 8000) {
						preferenceStore.putString("enterprise_type", "1");
					} else {
						preferenceStore.putString("enterprise_type", "0");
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
						preferenceStore.putString("enterprise_type", "1");
					} else {
						preferenceStore.putString("enterprise_type", "0");
					}
				}

				commitTransaction();
				Logger.info(TAG, "End to Download the Web Contact Data!");
				WebGroupInfo.getInstance().createWebGroupMap();
				WebGroupInfo.getInstance().checkGroupData();
				appContext.sendBroadcast(new Intent("refresh_web_group"));
				WebUrlManager.getInstance().refreshContact();

				preferenceStore.putBoolean("contacts_download_finish", true);
				preferenceStore.putBoolean("hide_contacts_download_finish", true);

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

	public final ContactItem downloadWebContact(String eid, String esnhead,
			String uid) {
		ContactItem item = null;
		Logger.info(TAG, "Start to Download the Web Contact Data!");
		if (!lock.tryLock()) {
			return null;
		}
		try {

			boolean isSupperIP = UserSession.getInstance().isOwnEnterprise(esnhead);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			BasicNameValuePair nameValuePair1 = new BasicNameValuePair("eid",
					UserSession.getInstance().getEid());
			nameValuePairs.add(nameValuePair1);
			if (isSupperIP) {

				BasicNameValuePair nameValuePair3 = new BasicNameValuePair(
						"un", UserSession.getInstance().getUserName());
				nameValuePairs.add(nameValuePair3);
				BasicNameValuePair nameValuePair4 = new BasicNameValuePair(
						"pwd", UserSession.getInstance().getPassword());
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
						"esnhead", UserSession.getInstance().getEsnhead());
				nameValuePairs.add(nameValuePair7);

				BasicNameValuePair nameValuePair8 = new BasicNameValuePair(
						"target-esnhead", esnhead);
				nameValuePairs.add(nameValuePair8);
			}

			// Download the contact.
			item = WebService.init(appContext).fetchContact(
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

	public static void downloadCrmEvents(List<CRMItem> slist) {
		try {

			for (CRMItem item : slist) {
				Logger.info(TAG,
						"get crm event for: , " + item.cid + " , "
								+ item.cm_name);
				WebService.getInstance().fetchCustomerEvents(item);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void downloadContactImages() {
		try {
			Logger.warn(TAG, "Download all Contacts Image!");
			BasicNameValuePair nameValuePair8 = new BasicNameValuePair("eid",
					WebUrlManager.getInstance().getEnterpriseId());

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
									"supent_id", preferenceStore.getStringOrDefault(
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
				if (isAllDownloaded && contactItemsLst.size() != 0) {
					preferenceStore.putBoolean("all_images_downloaded", true);
				}

			} else {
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
					preferenceStore.putBoolean("all_images_downloaded", true);
				}
			}

			com.obvaren.emicall.cache.ImageLoader.getInstance()
					.clearCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void saveContact(ContactItem contact) {
		saveContactImages(Collections.singletonList(contact));
	}

	private static boolean saveContactImage2(
			List<NameValuePair> nameValuePairs, ContactItem contact) {
		boolean isSaveImageSuccess = false;

		WebService.init(appContext);
		InputStream in = WebService
				.openOtherStream(nameValuePairs);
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

			WebService.getInstance().releaseConnection();
			return true;
		}
		return isSaveImageSuccess;
	}
}
