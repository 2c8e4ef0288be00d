package com.obvaren.emicall.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import com.obvaren.emicall.R;
import com.obvaren.emicall.api.SipManager;
import com.obvaren.emicall.api.SipMessage;
import com.obvaren.emicall.api.SipUri;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.filemanager.FileHelper;
import com.obvaren.emicall.models.CheckinMsg;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.ExcelData;
import com.obvaren.emicall.models.FileInfo;
import com.obvaren.emicall.models.FileTransferHelper;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.models.VideoMeetingData;
import com.obvaren.emicall.models.WebContactInfo;
import com.obvaren.emicall.models.WebMeeting;
import com.obvaren.emicall.models.WebMeetingNamtsoAccount;
import com.obvaren.emicall.service.SipNotifications;
import com.obvaren.emicall.service.SipService;
import com.obvaren.emicall.web.DownLoader;
import com.obvaren.emicall.web.NamtSoFile;
import com.obvaren.emicall.web.WebURlUtil;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import org.dom4j.Element;

public class ParseXmlUtils {
	
	static SipNotifications notificationManager;
	static boolean resetDateW_ALL = false;
	static boolean resetDateN_ALL = false;
	public static String SERVER_MIME_TYPE_VOICE_MESSAGE = "ov";
	public static String SERVER_MIME_TYPE = "application/pidf+xml";
	public static String SERVER_MIME_TYPE_TEXT_PLAIN = "text/plain";
	public static String SERVER_MIME_TYPE_NOTIFY = "notify/plain";
	public static String SERVER_MIME_TYPE_TIPS = "notify/tips";
	public static String SERVER_MIME_TYPE_GPS = "gps/plain";
	public static String SERVER_MIME_TYPE_GROUP_SHARING = "common_file";
	public static String SERVER_MIME_TYPE_COMMON_FILE = "common_file";
	public static String SERVER_MIME_TYPE_WEBVIEW = "webview/plain";
	public static String SERVER_MIME_TYPE_DOCUMENT = "application/document";
	public static String SERVER_MIME_TYPE_CHECKIN = "checkin/json";
	public static String SERVER_MIME_TYPE_EXCEL = "excel/json";
	public static String SERVER_MIME_TYPE_EXCEL_TIPS = "excel/tips";
	public static String SERVER_MIME_TYPE_VIDEO_MEETING = "videochat/json";

	public static String COMPANY_BBS = "COMPANY_BBS";
	public static String NATIONAL_COMPANY_BBS = "NATIONAL_COMPANY_BBS";

	private static String server = "";

	/**
	 * 解析收到的IM消息：群组操作、通话记录、文本消息和文件消息，写入数据库并发送广播
	 */
	private static void parseIMXmlMsg(Element root, String fromStr,
			String callee, String xml, SipService context, String unameStr) {

		String msgText = "";
		String receiver1 = "";

		String nowText = "" + System.currentTimeMillis();

		String tableId = "";
		String tableName = "";

		String sender = "", receiver = "", gid = "", time = "";
		String name = "";
		String action = "";
		String canonicFromStr = fromStr;
		String canonicToStr = callee;
		/** 文本型 */
		String mimeStr = SERVER_MIME_TYPE_TEXT_PLAIN;
		String msgType = "";
		String msgValue = "";

		String rid = "";
		String lrid = "";
		String webMimeStr = "";
		String yunXiaoWoSender = "";
		long timeStamp;

		PreferencesProviderWrapper prefsWrapper = new PreferencesProviderWrapper(
				context);

		String esnLocal = prefsWrapper.getPreferenceStringValue("ep_id", "");

		boolean IS_NATIONAL_COMPANY_MODE = false;
		if (prefsWrapper.getPreferenceBooleanValue("IS_SUPER_IP", false)) {
			IS_NATIONAL_COMPANY_MODE = true;
		}

		String myself = "";
		if (IS_NATIONAL_COMPANY_MODE) {
			myself = esnLocal + WebURlUtil.getInstance().getUserName();
		} else {
			myself = WebURlUtil.getInstance().getUserName();
		}
		System.currentTimeMillis();

		if (root.attribute("g") != null) {
			sender = root.attributeValue("g");
		} else {
			sender = root.attributeValue("u");
		}

		if (root.attribute("u") != null) {
			yunXiaoWoSender = root.attributeValue("u");

		}
		String sender1 = BuildXmlUtils
				.removeEid2(root.attributeValue("u"));

		if (root.attribute("r") != null) {
			receiver1 = BuildXmlUtils.removeEid2(root.attributeValue("r"));
		}
		timeStamp = Long.parseLong(root.attributeValue("s"));// 发送的时间

		gid = root.attributeValue("g");
		name = root.attributeValue("n");
		time = root.attributeValue("s");
		msgType = root.attributeValue("t");
		String date = "" + (Long.parseLong(time) * 1000);

		rid = root.attributeValue("k");
		lrid = root.attributeValue("l");
		msgValue = root.attributeValue("v");// 类型 0=群组 1=P2P

		if (IS_NATIONAL_COMPANY_MODE) {
			if (msgValue.equals("0") || msgValue.equals("1")
					|| msgValue.equals("2") || msgValue.equals("3")
					|| msgValue.equals("4")) {
				sender1 = esnLocal + sender1;
			}
		}

		if (!TextUtils.isEmpty(msgValue) && msgValue.equals("1")
				|| msgValue.equals("11")) {
			sender = root.attributeValue("u");
			if (!TextUtils.isEmpty(sender) && sender.contains("_")) {
				sender = sender.substring(0, sender.indexOf("_"));
			}
		}

		String[] user;
		if (CommonsUtils.removeServer(unameStr).contains("_")) {
			user = unameStr.split("_");
			if (CommonsUtils.isNationalGroup(msgValue)) {
				receiver = esnLocal + user[0];
			} else {
				receiver = user[0];
			}
		} else {
			receiver = CommonsUtils.removeServer(unameStr);
		}

		Log.i("ParseXmlUtils",
				"parseIMXmlMsg()..., canonicFromStr:" + canonicFromStr
						+ ", canonicToStr:" + canonicToStr + ", receiver:"
						+ receiver + ", receiver1:" + receiver1 + ", sender:"
						+ sender + ", sender1:" + sender1 + ", gid:" + gid
						+ ", timestamp:" + date 
						+ ", msgValue:" + msgValue + ", rid:"
						+ rid + ", lrid:" + lrid + ", uname:" + unameStr+", bodyStr:"+xml);

		// 读取sharedPreferences
		String maxLocalRid = "0";
		String maxNationalRid = "0";

		if (CommonsUtils.isNationalGroup(msgValue)) {
			maxNationalRid = prefsWrapper
					.getPreferenceStringValue("max_national_cursor_msg_id");
			if (maxNationalRid == null) {
				maxNationalRid = DBHelper.getInstance().getMaxResourceIdFromMessagesTable(context, "national");
				Log.i("ParseXmlUtils", "maxNationalRid == null " + maxNationalRid);
				if (maxNationalRid == null) {
					maxNationalRid = "0";
				}
				prefsWrapper.setPreferenceStringValue(
						"max_national_cursor_msg_id", maxNationalRid);
			}
		} else {
			maxLocalRid = prefsWrapper
					.getPreferenceStringValue("max_local_cursor_msg_id");
			if (maxLocalRid == null) {
				maxLocalRid = DBHelper.getInstance().getMaxResourceIdFromMessagesTable(context, "local");
				Log.i("ParseXmlUtils", "maxLocalRid == null " + maxLocalRid);
				if (maxLocalRid == null) {
					maxLocalRid = "0";
				}

				prefsWrapper.setPreferenceStringValue(
						"max_local_cursor_msg_id", maxLocalRid);
			}
		}

		try {
			if (CommonsUtils.isNationalGroup(msgValue)) {
				if (Integer.parseInt(rid) > Integer.parseInt(maxNationalRid)) {// 如果该消息rid大于数据库中的maxRid
					prefsWrapper.setPreferenceStringValue(
							"max_national_cursor_msg_id", rid);
				}

				int checkId = Integer.parseInt(prefsWrapper
						.getPreferenceStringValue("max_national_check_msg_id"));// 通知消息比较
				int lasrId = Integer.parseInt(lrid);
				Log.i("ParseXmlUtils", "checkId (), checkId " + checkId + ", lasrId:"+ lasrId);

				if (lasrId > checkId
						&& !msgType.equals("99")
						&& !DBHelper.getInstance().isRidMessageExist(lrid)) {
					Log.i("ParseXmlUtils", "+++++++++check last item!");
					requestMoreMsgBroadcast(context, "0", "0", "",
							"" + (lasrId - 1), "" + lasrId, "", "1", "1");
				}
			} else {

				if (Integer.parseInt(rid) > Integer.parseInt(maxLocalRid)) {// 如果该消息rid大于数据库中的maxRid
					prefsWrapper.setPreferenceStringValue(
							"max_local_cursor_msg_id", rid);
				}

				int checkId = Integer.parseInt(prefsWrapper
						.getPreferenceStringValue("max_local_check_msg_id"));// 通知消息比较
				int lasrId = Integer.parseInt(lrid);
				Log.i("ParseXmlUtils", "checkId (), checkId " + checkId + ", lasrId:"+ lasrId);

				if (lasrId > checkId
						&& !msgType.equals("99")
						&& !DBHelper.getInstance().isRidMessageExist(lrid)) {
					Log.i("ParseXmlUtils", "+++++++++check last item!");
					requestMoreMsgBroadcast(context, "" + (lasrId - 1), ""
							+ lasrId, "", "0", "0", "", "1", "1");
				}
			}
		} catch (NumberFormatException e) {

		}
		Log.i("ParseXmlUtils", "parseIMXmlMsg()" + "msgValue:" + msgValue + "msgType:"+ msgType);
		if (msgValue.equals("0") || msgValue.equals("10")
				|| msgValue.equals("4") || msgValue.equals("14")) {
			// 群组操作
			if (msgType.equals("20")) { // 新建群组

				/* 获取返回的时间戳,用于历史消息获取 */
				time = root.attributeValue("s") + "000";// 数据库是修改为以毫秒保存,这里刚好到秒,所以可以做以上加法
				sender = root.attributeValue("u");
				gid = root.attributeValue("g");
				String notify = "1";

				name = Base64Encode
						.decodeString(root.attributeValue("n"));

				Log.i("ParseXmlUtils", "parseGroupXmlMsg() add group ..., id:" + gid + ", name:" + name + ", creater:" + sender + ", notify:" + notify + ", time:" + time);

				String groupMembers = "";
				String esn = "";
				for (Iterator iter1 = root.elementIterator(); iter1.hasNext();) {
					Element d1 = (Element) iter1.next();

					if (d1.getName().equals("u")) {
						String member = d1.attributeValue("n");

						if (IS_NATIONAL_COMPANY_MODE) {
							if (!msgValue.equals("")
									&& (msgValue.equals("10") || msgValue
											.equals("14"))) {
								esn = d1.attributeValue("e");
							} else {
								esn = "";
							}
						}

						if (!member.equals("")) {
							String[] numbers = member.split(",");
							for (String temp : numbers) {

								if (IS_NATIONAL_COMPANY_MODE) {
									groupMembers += "" + esn + temp + ",";
								} else {
									groupMembers += "" + temp + ",";
								}
							}
						}
					}
				}
				if (groupMembers != null && groupMembers.endsWith(",")) {
					groupMembers = groupMembers.substring(0,
							groupMembers.length() - 1);
				}

				WebMeeting w = new WebMeeting();
				w.setMid(gid);
				w.setMtime(timeStamp + "000");
				w.setMname(name);

				w.setUid(groupMembers);
				String who[] = sender.split("_");
				w.setQuantity(msgValue);// 用于区分本地还是国内
				w.setDescription(who[0]); // 用于记录 创建人
				if (TextUtils.isEmpty(notify)) {
					w.setNotify("1");
				} else {
					w.setNotify(notify);
				}

				String temprid = root.attributeValue("ak");
				if (temprid != null) {
					rid = temprid;
				}

				// 生成群组同时在对话框中插入createGroup消息
				if (gid != null && (gid.startsWith("g_") || gid.startsWith("c_"))) {
					insertNullMessage(context, gid, time, "0", w.getMname(),
							rid, lrid);
				}

				DBHelper.getInstance().insertData(w);

				sendUpdateBrocast(context, "GROUP_CREATE_SUCC", gid, "1");

				Log.i("ParseXmlUtils", "parseGroupXmlMsg()..., sendBroadcast: GROUP_CERATE_SUCC!!!");
				return;
			} else if (msgType.equals("21")) {
				// 邀请他人加入群组

				action = "add person join in group";
				Log.i("ParseXmlUtils", "parseGroupXmlMsg()..., action:" + action);

				gid = root.attributeValue("g");
				String result = "s";

				String groupMembers = "";
				String esn = "";
				for (Iterator iter1 = root.elementIterator(); iter1.hasNext();) {
					Element d1 = (Element) iter1.next();
					if (d1.getName().equals("u")) {
						String member = d1.attributeValue("n");

						if (IS_NATIONAL_COMPANY_MODE) {
							if (!msgValue.equals("")
									&& (msgValue.equals("10") || msgValue
											.equals("14"))) {
								esn = d1.attributeValue("e");
							} else {
								esn = "";
							}
						}

						if (!member.equals("")) {
							String[] numbers = member.split(",");
							for (String temp : numbers) {
								if (IS_NATIONAL_COMPANY_MODE) {
									groupMembers += "" + esn + temp + ",";
								} else {
									groupMembers += "" + temp + ",";
								}
							}
						}
					}
				}

				if (groupMembers != null && groupMembers.endsWith(",")) {
					groupMembers = groupMembers.substring(0,
							groupMembers.length() - 1);
				}

				List<String> plist = new ArrayList<String>();
				plist.addAll(Arrays.asList(groupMembers.split(",")));
				if (plist.size() > 0) {
					groupMembers = CommonsUtils
							.getStrArrSortWithoutEid(plist);

				}
				//s表示成功 f 表示失败
				if (result.equals("s")) {
					// 如果自己是被邀请加入的人
					if (groupMembers.contains(WebURlUtil.getInstance()
							.getUserName())) {
						FileTransferHelper.getInstance().getMidList()
								.remove(gid);
					}
					if (!groupMembers.equals("")) {
						addLocalGroupMembers(context, gid, groupMembers);
					}
				}

				sendUpdateBrocast(context, "GROUP_PLUS_SUCC", gid, result);
				Log.i("ParseXmlUtils", "parseGroupXmlMsg()..., action:" + action
						+ ", sendBroadcast: GROUP_PLUS_SUCC!!!");

				String displayNames = "";

				if (groupMembers != null && !groupMembers.equals("")) {
					String[] members = groupMembers.split(",");

					for (int i = 0; i < members.length; ++i) {
						ContactItem item;
						String number;

						if (IS_NATIONAL_COMPANY_MODE) {
							if (!msgValue.equals("")
									&& (msgValue.equals("10") || msgValue
											.equals("14"))) {
								esn = members[i].substring(0, 4);
								number = members[i].substring(4, 8);
							} else {
								esn = prefsWrapper
										.getPreferenceStringValue("ep_id");
								number = members[i];
							}

							item = WebContactInfo.getInstance()
									.getContactByPhone(context, esn, number);
						} else {
							number = members[i];
							item = WebContactInfo.getInstance()
									.getContactByPhone(context, number);
						}

						if (item != null) {
							displayNames += "" + item.displayname + " ";
						} else {
							displayNames += "" + members[i];
						}
					}

				}

				SipMessage msg = new SipMessage("sip:" + sender + "@"
						+ server, "sip:"
						+ WebURlUtil.getInstance().getUserName() + "@" + server,
						"sip:" + sender + "@" + server, displayNames
								+ context.getString(R.string.group_join_in),
						SERVER_MIME_TYPE_TIPS, Long.parseLong(date),
						1,
						"<sip:" + sender + "@" + server + ":"
								+ WebURlUtil.getInstance().getPort() + ">", "",
						"");
				msg.setRead(true);
				msg.setRid(rid);
				msg.setLRid(lrid);
				msg.setMsgType(msgType);
				msg.setMsgValue(msgValue);

				ContentResolver cr = context.getContentResolver();
				Cursor isDuplicated = cr.query(SipMessage.MESSAGE_URI,
						new String[] { "resource_id" },
						"resource_id =? ",
						new String[] { msg.Rid() }, null);

				Log.i("ParseXmlUtils", "parseIMXmlMsg()...,group join in  insert the message to the DB..., tag:" + ", text:"
						+ msgText + ", canonicFromStr:" + canonicFromStr
						+ ", receiver:" + receiver + ", msgValue:" + msgValue
						+ ", msgType:" + msgType + ", isDuplicated:"
						+ isDuplicated);

				if (isDuplicated.getCount() == 0) {
					cr.insert(SipMessage.MESSAGE_URI, msg.getContentValues());
				}
				return;

			} else if (msgType.equals("22")) {
				// 群主踢人
				action = "kick off person from group";
				Log.i("ParseXmlUtils", "parseGroupXmlMsg()..., action:" + action);

				String result = "s";
				gid = root.attributeValue("g");

				String groupMembers = "";
				String esn = "";
				for (Iterator iter1 = root.elementIterator(); iter1.hasNext();) {
					Element d1 = (Element) iter1.next();

					if (d1.getName().equals("u")) {
						String member = d1.attributeValue("n");
						if (IS_NATIONAL_COMPANY_MODE) {
							if (!msgValue.equals("")
									&& (msgValue.equals("10") || msgValue
											.equals("14"))) {
								esn = d1.attributeValue("e");
							} else {
								esn = "";
								myself = myself.substring(4);
							}
						}

						if (!member.equals("")) {
							String[] numbers = member.split(",");
							for (String temp : numbers) {

								if (IS_NATIONAL_COMPANY_MODE) {
									groupMembers += "" + esn + temp + ",";
								} else {
									groupMembers += "" + temp + ",";
								}
							}
						}
					}
				}

				if (groupMembers != null && groupMembers.endsWith(",")) {
					groupMembers = groupMembers.substring(0,
							groupMembers.length() - 1);
				}
				Log.i("ParseXmlUtils", "parseGroupXmlMsg()..., action:" + action
						+ ", groupMembers:" + groupMembers);

				/** 被踢者直接清除群组信息 */
				Log.i("ParseXmlUtils", "myself :" + myself);
				Log.i("ParseXmlUtils", "groupMembers :" + groupMembers);
				if (groupMembers != null && myself != null
						&& !groupMembers.equals("") && !myself.equals("")
						&& groupMembers.contains(myself)) {
					FileTransferHelper.getInstance().getMidList().add(gid);
					FileTransferHelper.getInstance().stopAllTransfer(gid);

					DBHelper.getInstance().deleteMessageByMid(gid, false);
					String from = "sip:" + gid + "@" + server;
					DBHelper.getInstance().updateMessageToRead(from);
					DBHelper.getInstance().deleteWebMeetingByMid(gid);
					DBHelper.getInstance()
							.deleteWebMeetingNamtsoAccountByMid(gid);
					sendUpdateBrocast(context, "GROUP_DELETE_SUCC", gid, "1");

					context.sendBroadcast(new Intent(
							"FILE_DATA_CHANGEED"));
					Log.i("ParseXmlUtils",	"parseGroupActionXmlMsg()..., action:" + action+ ", sendBroadcast: GROUP_DELETE_SUCC && FILE_DATA_CHANGEED!!!");
					return;
				}

				List<String> mlist = new ArrayList<String>();
				mlist.addAll(Arrays.asList(groupMembers.split(",")));
				if (mlist.size() > 0) {
					groupMembers = CommonsUtils
							.getStrArrSortWithoutEid(mlist);
				}

				if (result.equals("s")) {
					// 如果自己是当事人
					if (groupMembers.contains(WebURlUtil.getInstance()
							.getUserName())) {
						FileTransferHelper.getInstance().getMidList().add(gid);
					}
					if (!groupMembers.equals("")) {
						removeLocalGroupMembers(context, gid, groupMembers, timeStamp, msgValue);
					}
				} else {
					if(!groupMembers.equals("")){
						addLocalGroupMembers(context, gid, groupMembers);
					}
				}
			
				sendUpdateBrocast(context, "GROUP_MINUS_SUCC", gid, result);
				Log.i("ParseXmlUtils", "parseGroupXmlMsg()..., action:" + action
						+ ", sendBroadcast: GROUP_MINUS_SUCC!!!");
				return;
			} else if (msgType.equals("23")) {
				/** 群成员退出 **/

				String displayNames = "";
				String member = root.attributeValue("u");

				String groupMembers = member.split("_")[0];
				ContactItem item;
				String number;

				if (IS_NATIONAL_COMPANY_MODE) {
					String esn;
					if (!msgValue.equals("")
							&& (msgValue.equals("10") || msgValue.equals("14"))) {
						esn = groupMembers.substring(0, 4);
						number = groupMembers.substring(4, 8);
					} else {
						esn = prefsWrapper.getPreferenceStringValue("ep_id", "");
						number = groupMembers;
					}

					item = WebContactInfo.getInstance().getContactByPhone(context, esn, number);

				} else {
					number = groupMembers;
					item = WebContactInfo.getInstance().getContactByPhone(context, number);
				}

				if (item != null) {
					displayNames += "" + item.displayname + " ";
				} 

				SipMessage msg = new SipMessage("sip:" + sender + "@" + server,
						"sip:" + WebURlUtil.getInstance().getUserName() + "@"
								+ server, "sip:" + sender + "@" + server,
						displayNames
								+ context.getString(R.string.group_exits),
						SERVER_MIME_TYPE_TIPS, Long.parseLong(date),
						1,
						"<sip:" + sender + "@" + server + ":"
								+ WebURlUtil.getInstance().getPort() + ">", "",
						"");
				msg.setRead(true);
				msg.setRid(rid);
				msg.setLRid(lrid);
				msg.setMsgType(msgType);
				msg.setMsgValue(msgValue);

				ContentResolver cr = context.getContentResolver();

				Cursor isDuplicated = cr.query(SipMessage.MESSAGE_URI,
						new String[] { "resource_id" },
						"resource_id =? ",
						new String[] { msg.Rid() }, null);

				Log.i("ParseXmlUtils", "parseIMXmlMsg()..., group exits insert the message to the DB..., tag:" + ", text:"
						+ msgText + ", canonicFromStr:" + canonicFromStr
						+ ", receiver:" + receiver + ", msgValue:" + msgValue
						+ ", msgType:" + msgType + ", isDuplicated:"
						+ isDuplicated);

				if (isDuplicated.getCount() != 0) {
					return;
				}
				cr.insert(SipMessage.MESSAGE_URI, msg.getContentValues());

				gid = root.attributeValue("g"); 

				List<String> mlist = new ArrayList<String>();
				mlist.addAll(Arrays.asList(new String[] { groupMembers }));
				if (mlist.size() > 0) {
					groupMembers = CommonsUtils
							.getStrArrSortWithoutEid(mlist);
				}

				WebMeeting w = DBHelper.getInstance().getWebMeetingByMid(gid);
				ArrayList<String> lstLocal = CommonsUtils
						.getSingleArr(w.getUid());
				ArrayList<String> lstServer = CommonsUtils
						.getSingleArr(groupMembers);
				ArrayList<String> lstRemove = new ArrayList<String>();
				if (lstLocal != null && lstLocal.size() > 0) {
					for (String string : lstServer) {
						for (String string2 : lstLocal) {
							if (string2.equals(string)) {
								lstRemove.add(string);
								lstLocal.remove(string2);
								break;
							}

						}
					}
				}

				if (lstLocal.size() == 1 && lstLocal.contains(myself)) {
					String message_draft_group_id = "sip:" + gid + "@"
							+ WebURlUtil.getInstance().getServer();
					String where = "messages_group_id" + "=?";
					// 删除草稿记录
					context.getContentResolver().delete(
							SipMessage.MESSAGE_DRAFT_URI, where,
							new String[] { message_draft_group_id });

					final WebMeeting webMeeting = DBHelper.getInstance()
							.getWebMeetingByMid(gid);
					Thread thread = new Thread() {

						public void run() {
							WebMeetingNamtsoAccount webMeetingNamtsoAccount = DBHelper
									.getInstance().getWebMeetingnamtsobysender(
											webMeeting.getMid());
							FileInfo fileInfo = new FileInfo();
							fileInfo.setLink(webMeeting.getMid() + "/*");
							fileInfo.setUsername(webMeetingNamtsoAccount
									.getUsername());
							fileInfo.setPassword(webMeetingNamtsoAccount
									.getPassword());
							fileInfo.setSender(webMeeting.getMid());
							NamtSoFile.delDir(fileInfo, true);
						}
					};
					thread.start();

					String newEid = String.format("%08x",
							Integer.valueOf(Integer.parseInt(WebURlUtil
									.getInstance().getEid())));
					String userStr = WebURlUtil.getInstance().getUserName() + "_"
							+ newEid;
					String requestStr = BuildXmlUtils.requestDeleteGroupXml(
							userStr, webMeeting.getMid(), msgValue);
					context.sendOrderMessage(requestStr, WebURlUtil
							.getInstance().getAccount().id);

					// 当事人自己离开
					FileTransferHelper.getInstance().getMidList().add(gid);
					// 清除数据库
					DBHelper.getInstance().deleteFileInfoByMid(webMeeting.getMid());
					DBHelper.getInstance().deleteMessageByMid(webMeeting.getMid(), false);
					FileTransferHelper.getInstance().stopAllTransfer(false);
					DBHelper.getInstance().deleteWebMeetingNamtsoAccountByMid(webMeeting.getMid());
					DBHelper.getInstance().deleteWebMeetingByMid(gid);
					sendUpdateBrocast(context, "GROUP_DELETE_SUCC", gid, "s");
					return;
				}
				// 否则更新成员
				String newUid = CommonsUtils.getStrArr(lstLocal);
				w.setUid(newUid);
				DBHelper.getInstance().updateWebMeetingByMid(w);

				sendUpdateBrocast(context, "GROUP_MINUS_SUCC", gid, "s");
				return;

			} else if (msgType.equals("24")) {

				// 修改群组名称

				action = "update group name";
				String result = "s";

				gid = root.attributeValue("g");
				String group_name = root.attributeValue("n");
				group_name = Base64Encode.decodeString(group_name);
				Log.i("ParseXmlUtils", "parseGroupXmlMsg()..., action:" + action + ", updated name:" + group_name);

				WebMeeting w = DBHelper.getInstance().getWebMeetingByMid(gid);

				if (result.equals("s")) {
					if (group_name.endsWith("&quot;")) {
						group_name = group_name.replace("&quot;", "\\");
					}
					
					w.setMname(group_name);
					DBHelper.getInstance().updateWebMeetingByMid(w);
				}

				sendUpdateBrocast(context, "GROUP_UPDATE_SUCC", w.getMid(), result);
				Log.i("ParseXmlUtils", "parseGroupXmlMsg()..., action:" + action+ ", sendBroadcast: GROUP_UPDATE_SUCC!!!");
				return;
			} else if (msgType.equals("25")) {
				// 群组已解散
				Log.i("ParseXmlUtils", "parseGroupXmlMsg()..., action: delete group");

				action = "delete group";
				gid = root.attributeValue("g");
				String result = "s";

				if (result.equals("s")) {
					// 删除群组数据
					WebMeeting wm = DBHelper.getInstance().getWebMeetingByMid(gid);
					if (wm != null) {
						Log.i("ParseXmlUtils", "parseGroupXmlMsg()..., action:" + action + ", result: succ!, wm.getMid(): " + wm.getMid() + ", username:" + WebURlUtil.getInstance().getUserName() + ", id:" + gid);

						if (wm.getDescription().equals(WebURlUtil.getInstance().getUserName())) {
							final WebMeeting webMeeting = wm;
							try {
								Thread thread = new Thread() {

									public void run() {
										WebMeetingNamtsoAccount webMeetingNamtsoAccount = DBHelper.getInstance().getWebMeetingnamtsobysender(webMeeting.getMid());
										FileInfo fileInfo = new FileInfo();
										fileInfo.setLink(webMeeting.getMid() + "/*");
										fileInfo.setUsername(webMeetingNamtsoAccount.getUsername());
										fileInfo.setPassword(webMeetingNamtsoAccount.getPassword());
										fileInfo.setSender(webMeeting.getMid());
										NamtSoFile.delDir(fileInfo, true);
										Log.i("ParseXmlUtils", "parseGroupXmlMsg()..., action:d, result: succ!, 管理员删除网盘数据): ");
									}
								};
								thread.start();
							} catch (Exception e) {
								Log.i("ParseXmlUtils", "parseGroupXmlMsg()..., action:"+ action + ", result: succ! handle exception");
							}
						}
					}
				} else {
					Log.i("ParseXmlUtils", "parseGroupXmlMsg()..., action:" + action + ", result: fail!");
				}

				FileTransferHelper.getInstance().getMidList().add(gid);
				FileTransferHelper.getInstance().stopAllTransfer(gid);

				DBHelper.getInstance().deleteMessageByMid(gid, false);
				DBHelper.getInstance().deleteWebMeetingByMid(gid);
				DBHelper.getInstance().deleteWebMeetingNamtsoAccountByMid(gid);
				sendUpdateBrocast(context, "GROUP_DELETE_SUCC", gid, "1");

				context.sendBroadcast(new Intent("FILE_DATA_CHANGEED"));
				Log.i("ParseXmlUtils", "parseGroupXmlMsg()..., action:"
						+ action
						+ ", sendBroadcast: GROUP_DELETE_SUCC && FILE_DATA_CHANGEED!!!");
				return;

			} else if (msgType.equals("26")) {
				return;
			} else if (msgType.equals("27")) { // 群禁言
				
				String mid = root.attributeValue("g");
				String mnotify = root.attributeValue("n");

				WebMeeting wm = DBHelper.getInstance().getWebMeetingByMid(mid);
				WebMeeting w = new WebMeeting();
				w.setMid(wm.getMid());
				w.setMname(wm.getMname());
				w.setMRID(wm.getMRID());
				w.setQuantity(wm.getQuantity());
				w.setDescription(wm.getDescription());
				w.setMtime(wm.getMtime());
				w.setNotify(mnotify);
				
				Log.i("ParseXmlUtils", "msgType = 27...mid:"+mid+"notify:"+mnotify);
				
				if (wm != null && !mid.equals("w_all")) {
					DBHelper.getInstance().updateWebMeetingByMid(w);
				}

				allowNotifyBroadcast(context, mid, mnotify);

				action = "group received notify";
				Log.i("ParseXmlUtils", "parseGroupActionXmlMsg()..., action:" + action + ", sendBroadcast: GROUP_MINUS_SUCC!!!");

				String ts = null;
				if (mnotify != null && mnotify.equals("0")) {
					ts = context.getString(R.string.group_notify_no_permission);
				} else {
					ts = context.getString(R.string.group_notify_permission);
				}
				SipMessage msg = new SipMessage("SELF",
						"sip:" + mid + "@"
								+ WebURlUtil.getInstance().getServer(),
						"sip:" + mid + "@"
								+ WebURlUtil.getInstance().getServer() + ":"
								+ WebURlUtil.getInstance().getPort(), ts,
						SERVER_MIME_TYPE_TIPS, Long.parseLong(date),
						1,
						"<sip:" + sender + "@" + server + ":"
								+ WebURlUtil.getInstance().getPort() + ">", "",
						"");
				msg.setRead(true);
				msg.setRid(rid);
				msg.setLRid(lrid);
				msg.setMsgType(msgType);
				msg.setMsgValue(msgValue);

				ContentResolver cr = context.getContentResolver();

				Cursor isDuplicated = cr.query(SipMessage.MESSAGE_URI,
						new String[] { "resource_id" },
						"resource_id =? ",
						new String[] { msg.Rid() }, null);

				Log.i("ParseXmlUtils",
						"parseGroupActionXmlMsg()...,notify insert the message to the DB..., msgValue:"
								+ msgValue + ", msgType:" + msgType
								+ ", isDuplicated:" + isDuplicated);

				if (isDuplicated.getCount() == 0) {
					cr.insert(SipMessage.MESSAGE_URI, msg.getContentValues());
				}
				return;
			}
		}

		// P2P消息，群消息，Excel，call_log等
		for (Iterator iter1 = root.elementIterator(); iter1.hasNext();) {
			Element d1 = (Element) iter1.next();
			String tag = d1.getName();
			Log.i("ParseXmlUtils", "parseIMXmlMsg()..., tag:" + tag);

			if (tag.equals("pt")) {
				// 记录对方和自己的通话记录，如果对方没接或拒接，记入未接记录
				String call_type = d1.attributeValue("tp");

				String time2 = d1.attributeValue("t");
				String number2 = d1.attributeValue("n");
				String missed = d1.attributeValue("v");
				String cha = d1.attributeValue("k");

				if (call_type.equals("call_history")) {

					ContentValues cv = new ContentValues();

					cv.put("date",
							Long.parseLong(time2) * 1000);
					if (number2.startsWith("9")) {
						number2 = number2.substring(1, number2.length());
					}
					cv.put("participants", number2);

					if (missed.equals("0")) {
						cv.put("type", 3);
					} else {
						cv.put("type", 1);
					}

					cv.put("new", 0);

					cv.put("duration", "");
					cv.put("account_id", "");
					cv.put("status_code", "");
					cv.put("status_text", "");
					cv.put("name", "");
					cv.put("number", cha);
					cv.put("numberlabel", "");
					cv.put("numbertype", "");

					if (!DBHelper.getInstance().getCallLogByDateNumber(
							"" + Long.parseLong(time2) * 1000, cha)) {
						context.getContentResolver().insert(
								SipManager.CALLLOG_URI, cv);

						// 发送通知
						Intent callIntent = new Intent("calllogs_update");
						callIntent.putExtra("call_log_info", cv);
						context.sendBroadcast(callIntent);
					}

				} else if (call_type.equals("miss_call")) {

					ContentValues cv = new ContentValues();

					cv.put("number", "");
					cv.put("date",
							Long.parseLong(time2) * 1000);
					if (number2.startsWith("9")) {
						number2 = number2.substring(1, number2.length());
					}
					cv.put("participants", number2);

					cv.put("type", 3);
					cv.put("new", 0);

					cv.put("duration", "");
					cv.put("account_id", "");
					cv.put("status_code", "");
					cv.put("status_text", "");
					cv.put("name", "");
					cv.put("numberlabel", "");
					cv.put("numbertype", "");
					context.getContentResolver().insert(
							SipManager.CALLLOG_URI, cv);

					Intent callIntent = new Intent("calllogs_update");

					callIntent.putExtra("call_log_info", cv);
					context.sendBroadcast(callIntent);
				}

			}

			if (tag.equals("t")) {// 是否为文本信息
				msgText = d1.getText();
				SipMessage msg = null;
				ExcelData eData  = null;
				Log.i("ParseXmlUtils", "parseIMXmlMsg()..., text:" + msgText + ", msgValue:" + msgValue + ", msgType:"+ msgType);

				if (msgValue.equals("1") || msgValue.equals("11")) { 
					// P2P 消息类型
					if (msgType.equals("1")) { // 发送gps
						mimeStr = SERVER_MIME_TYPE_GPS;
						msgText = xml;
					} else if (msgType.equals("60")
							|| msgType.equals("61")) {
						mimeStr = SERVER_MIME_TYPE_TEXT_PLAIN;
					} else if (msgType.equals("101")) {
						mimeStr = SERVER_MIME_TYPE_VIDEO_MEETING;
						VideoMeetingData videoMeetingData = ParseXmlUtils.parseVideoMeetingData(msgText);
						if (videoMeetingData != null) {
							//首先查询数据库如果有则不做，没有则插入数据库；
							String number3 = videoMeetingData.number;
							Cursor c = context.getContentResolver()
									.query(SipManager.CALLLOG_URI, null,
											"number = ? ",new String[]{number3}, null);
							if (c == null || c.getCount() <= 0) {
								DBHelper.getInstance().insertCallLogData(videoMeetingData);
							}
							if (c != null) {
								c.close();
							}
						}
					} else {
						mimeStr = SERVER_MIME_TYPE_TEXT_PLAIN;
					}
					String[] result = parseWebXml(msgText);

					if (result[0] != null && result[3] != null) {
						mimeStr = SERVER_MIME_TYPE_WEBVIEW;
					}

					canonicFromStr = "sip:"
							+ sender + "@" + server;
					canonicToStr = "sip:" + receiver + "@" + server;
					Log.i("ParseXmlUtils", "parseIMXmlMsg()...P2P,sender:" + sender1
							+ "receiver:" + receiver + "myself:" + myself);

					if (sender1.equals(myself)) {
						canonicToStr = "sip:" + receiver1 + "@" + server;
						msg = new SipMessage(
								"SELF",
								canonicToStr,
								"",
								msgText,
								mimeStr,
								Long.parseLong(date),
								1,
								canonicToStr,
								canonicFromStr,
								DBHelper.getInstance()
										.getName(context, canonicToStr)
										.toString());
						msg.setRead(true);
					} else {
						msg = new SipMessage(
								canonicFromStr,
								canonicToStr,
								"",
								msgText,
								mimeStr,
								Long.parseLong(date),
								1,
								canonicFromStr,
								canonicFromStr,
								DBHelper.getInstance()
										.getName(context, canonicFromStr)
										.toString());
						msg.setRead(false);
					}
					msg.setRid(rid);
					msg.setLRid(lrid);
					msg.setMsgType(msgType);

					msg.setMsgValue(msgValue);
					
					ContactItem w;
					if (msgValue.equals("11")) {
						String esn = sender
								.substring(0, 4);
						String number = sender
								.substring(4);
						w = DBHelper.getInstance().getContactByPhone(esn, number);
					} else {

						if (IS_NATIONAL_COMPANY_MODE) {
							String esn = esnLocal;
							String number = sender;
							w = DBHelper.getInstance().getContactByPhone(esn, number);
						} else {
							w = LocalContactDBHelper.getInstance().getContactByPhone(context, sender);
						}
					}

					if (w != null) {
						msg.setGroupName(w.displayname);
					} else {
						msg.setGroupName(sender);
					}
				} else if (msgValue.equals("3")) { // System消息，如会议通知，网盘等
					if (msgType.equals("6")) {
						msg = new SipMessage("会议通知", "SELF", "", msgText,
								SERVER_MIME_TYPE_TEXT_PLAIN,
								timeStamp * 1000, 1,
								"会议通知", "", "会议通知");

					} else if (msgType.equals("5")) {
						String[] result = parseWebXml(msgText);
						if (result[0] != null && result[3] != null) {
							webMimeStr = SERVER_MIME_TYPE_WEBVIEW;
						} else {
							webMimeStr = SERVER_MIME_TYPE_TEXT_PLAIN;
						}

						msg = new SipMessage("消息中心", "SELF", "", msgText,
								webMimeStr, timeStamp * 1000,
								1, "消息中心", "",
								"消息中心");

					} else if (msgType.equals("8")) {
						// 云办公建议反馈
						if (yunXiaoWoSender.equals("web")) {
							Log.i("ParseXmlUtils", "web");
							String[] result = parseWebXml(msgText);
							if (result[0] != null && result[3] != null) {
								webMimeStr = SERVER_MIME_TYPE_WEBVIEW;
							} else {
								webMimeStr = SERVER_MIME_TYPE_TEXT_PLAIN;
							}

							msg = new SipMessage(
									"sip:feedback@"
											+ server,
									"SELF",
									"",
									msgText,
									webMimeStr,
									timeStamp * 1000,
									1,
									SipMessage.FEEDBACK_TAG,
									"",
									SipMessage.FEEDBACK_TAG);
						} else {

							msg = new SipMessage(
									"SELF",
									"sip:feedback@"
											+ server,
									"",
									msgText,
									SERVER_MIME_TYPE_TEXT_PLAIN,
									timeStamp * 1000,
									1,
									SipMessage.FEEDBACK_TAG,
									"",
									SipMessage.FEEDBACK_TAG);
						}

					} else if (msgType.equals("7")) {
						msg = new SipMessage("消息中心", "SELF", "", msgText,
								SERVER_MIME_TYPE_TEXT_PLAIN,
								timeStamp * 1000,
								1, "消息中心", "",
								"消息中心");

					}

					if (msgType.equals("8") && !yunXiaoWoSender.equals("web")) {
						msg.setRead(true);
						msg.setRid(rid);
						msg.setLRid(lrid);
						msg.setMsgType(msgType);
						msg.setMsgValue(msgValue);
					} else {
						msg.setRead(false);
						msg.setRid(rid);
						msg.setLRid(lrid);
						msg.setMsgType(msgType);
						msg.setMsgValue(msgValue);
					}

					/** 群组消息 */
				} else {

					CheckinMsg cmsg = null;
					cmsg =  ParseXmlUtils.parseCheckinXml(msgText);
					eData = ParseXmlUtils.parseExcelData(msgText);
					
					if (cmsg != null && cmsg.number != null && msgValue.equals("4")) {// 签到消息
						mimeStr = SERVER_MIME_TYPE_CHECKIN;// 信息类型
					}
					
					if (msgType.equals("1")) { // 发送GPS
						mimeStr = SERVER_MIME_TYPE_GPS;
						msgText = xml;
					} else if (msgType.equals("2")) { // 发送notify
						mimeStr = SERVER_MIME_TYPE_NOTIFY;
					} else if (msgType.equals("60")
							|| msgType.equals("61")) { // 发送公告
						mimeStr = SERVER_MIME_TYPE_TEXT_PLAIN;
					} else if (msgType.equals("11")) { // 签到信息
						mimeStr = SERVER_MIME_TYPE_CHECKIN;
					} else if (eData != null && msgType.equals("99")) {
						mimeStr = SERVER_MIME_TYPE_EXCEL;;
						tableId = eData.tableId;
						tableName = eData.name;
						ContentResolver cr = context.getContentResolver();
						if (eData.mode.equals("update")) {
							DBHelper.getInstance().updateExcelTableName(eData.tableId, eData.name);
						} else {
							Cursor isDuplicated = cr.query(SipMessage.MESSAGE_EXCEL_URI,
									new String[] { "excel_table_id" },
									"excel_table_id" + " =? and "
											+ "excel_column" + "=? and "
											+ "excel_rand" + " =? ",
									new String[] { tableId, eData.column,
										eData.rand }, null);
							if (isDuplicated.getCount() == 0) {
								cr.insert(SipMessage.MESSAGE_EXCEL_URI, eData.getContentValues());
							} else {
								cr.update(SipMessage.MESSAGE_EXCEL_URI, eData.getContentValues(),
										"excel_table_id" + " =? and "
												+ "excel_column" + "=? and "
												+ "excel_rand" + " =? ",
												new String[] {	eData.tableId,eData.column,eData.rand });

							}
							Log.i("ParseXmlUtils", "parseIMXmlMsg()..., insert the excel to the DB...");
						}
						Cursor msgExisted = cr.query(SipMessage.MESSAGE_URI,
								new String[] { "excel_table_id" },
								"excel_table_id" + " =? ",
								new String[] { tableId }, null);
						if (eData.order.equals(eData.total)  && !eData.mode.equals("new") && msgExisted.getCount() != 0) {
							ContactItem w = LocalContactDBHelper.getInstance().getContactByPhone(context, eData.sender);
							if (w != null) {
								String dpyName = w.displayname;
								SipMessage tips = new SipMessage("sip:" + sender + "@"
										+ server,
										"sip:"
												+ WebURlUtil.getInstance().getUserName() + "@"
												+ server, "sip:" + sender + "@"
												+ server, String.format(context
												.getString(R.string.message_excel_update),
												dpyName + " "),
												SERVER_MIME_TYPE_EXCEL_TIPS, Long
												.parseLong(date),
												1,
												"<sip:"
												+ sender
												+ "@"
												+ server
												+ ":"
												+ WebURlUtil.getInstance().getPort()
												+ ">", "", "");
								tips.setRead(false);
								tips.setRid(rid);
								tips.setLRid(lrid);
								tips.setMsgType(msgType);
								tips.setMsgValue(msgValue);
								tips.setTableId(tableId);
								tips.setTableName(tableName);
								cr.insert(SipMessage.MESSAGE_URI,
										tips.getContentValues());
								Intent intent = new Intent(
										"com.service.MESSAGE_RECEIVED_GROUP");
								intent.putExtra("mime_type",
										tips.getMimeType());
								intent.putExtra("sender", tips.getFrom());
								intent.putExtra("body", tips.getBody());
								context.sendBroadcast(intent);
							}
						}
						msgExisted.close();
					} else {
						mimeStr = SERVER_MIME_TYPE_TEXT_PLAIN;
					}
					String[] result = parseWebXml(msgText);

					if (result[0] != null && result[3] != null) {
						mimeStr = SERVER_MIME_TYPE_WEBVIEW;
					}

					canonicToStr = deleteEid(SipUri
							.getDisplayedSimpleContact(deletePort(SipUri
									.getCanonicalSipContact(canonicToStr))));
					canonicToStr = "sip:" + canonicToStr + "@" + server;

					if (sender1.contains("web") && msgValue.equals("2")) {
						sender1 = COMPANY_BBS;
					} else if (sender1.contains("web")
							&& msgValue.equals("12")) {
						sender1 = NATIONAL_COMPANY_BBS;
					}
					canonicFromStr = "sip:"
							+ BuildXmlUtils.removeEid2(root.attributeValue("u")) + "@" + server;
					if (mimeStr.equals(SERVER_MIME_TYPE_CHECKIN)){
						canonicFromStr = "sip:"
							+ cmsg.number + "@" + server;
					}
					if (msgValue.equals("2")) {
						// date 换到未来， 保证每次都在最前面 100年后
						date = "" + (Long.parseLong(date) + 60L * (60 * 24* 365) * 100 * (long) 1000);
						
						if (resetDateW_ALL == false) {
							// 将以前的重置到未来，不会又未来变成过去，保证只在最前面
							ContentResolver cr = context.getContentResolver();
							ContentValues args = new ContentValues();
							args.put("date", "" + (Long.parseLong(date) - 1));
							cr.update(SipMessage.MESSAGE_URI, args,
									"receiver=? AND body=? AND type=7",
											new String[] { "sip:w_all@" + server, "" });
							Log.i("ParseXmlUtils", "parseIMXmlMsg()..., resetCompanyw_allDate:, canonicToStr:" + canonicToStr);
							resetDateW_ALL = true;
						}
					}
					if (msgValue.equals("12")) {
						// date 换到未来， 保证每次都在最前面 200年后
						date = "" + (Long.parseLong(date) + 2 * 60L * (60 * 24* 365) * 100 * (long) 1000);
						if (resetDateN_ALL == false) {
							// 将以前的重置到未来，不会又未来变成过去，保证只在最前面
							ContentResolver cr = context.getContentResolver();
							ContentValues args = new ContentValues();
							args.put("date", "" + (Long.parseLong(date) - 1));
							cr.update(SipMessage.MESSAGE_URI, args,
									"receiver=? AND body=? AND type=7",
											new String[] { "sip:n_all@" + server, "" });
							Log.i("ParseXmlUtils", "parseIMXmlMsg()..., resetCompanyn_allDate:, canonicToStr:" + canonicToStr);
							resetDateN_ALL = true;
						}
					}

					Log.i("ParseXmlUtils", "parseIMXmlMsg()...else,sender1:" + sender1
							+ "receiver:" + receiver + "myself:" + myself);
					// 本人发送
					if (sender1.equals(myself)) {

						msg = new SipMessage(
								"SELF",
								"sip:" + gid + "@" + server,
								"",
								msgText,
								mimeStr,
								Long.parseLong(date),
								1,
								canonicFromStr,
								canonicFromStr,
								DBHelper.getInstance()
										.getName(context, canonicFromStr)
										.toString());

						msg.setRead(true);
					} else {

						// 接收消息
						String extra = canonicFromStr;

						if (sender1.equals(COMPANY_BBS)) {
							extra = COMPANY_BBS;
						} else if (sender1.equals(NATIONAL_COMPANY_BBS)) {
							extra = NATIONAL_COMPANY_BBS;
						}
						msg = new SipMessage("sip:" + gid
								+ "@" + server,
								"sip:" + receiver + "@"
										+ server,
								"",
								msgText,
								mimeStr,
								Long.parseLong(date),
								1,
								canonicFromStr,
								extra,
								FileUtils.HanZi2PinYin(DBHelper
										.getInstance()
										.getName(context, canonicFromStr)
										.toString()));
						msg.setRead(false);
					}

					msg.setRid(rid);
					msg.setLRid(lrid);
					msg.setMsgType(msgType);
					msg.setMsgValue(msgValue);
					msg.setTableId(tableId);
					msg.setTableName(tableName);
					msg.setGroupName(DBHelper.getInstance().getWebMeetingByMid(gid).getMname());
				}

				ContentResolver cr = context.getContentResolver();

				Cursor isDuplicated = cr.query(SipMessage.MESSAGE_URI,
						new String[] { "resource_id" },
						"resource_id =? ",
						new String[] { msg.Rid() }, null);

				Log.i("ParseXmlUtils", "parseIMXmlMsg()..., insert the message to the DB..., tag:"
						+ tag
						+ ", text:"
						+ msgText
						+ ", canonicFromStr:"
						+ canonicFromStr
						+ ", receiver:"
						+ receiver
						+ ", msgValue:"
						+ msgValue
						+ ", msgType:"
						+ msgType
						+ ", isDuplicated:" + isDuplicated);

				if (isDuplicated.getCount() == 0) {
					if (eData != null && msgType.equals("99")) {
						Cursor msgExisted = cr.query(SipMessage.MESSAGE_URI,
								new String[] { "excel_table_id" },
								"excel_table_id" + " =? ",
								new String[] { tableId }, null);
						if (msgExisted.getCount() != 0) {
							msgExisted.close();
							return;
						}
						if (eData.total.equals(eData.order)) {
							cr.insert(SipMessage.MESSAGE_URI, msg.getContentValues());
						}
						msgExisted.close();
					} else {
						cr.insert(SipMessage.MESSAGE_URI, msg.getContentValues());
						isDuplicated.close();
					}
				} else {
					isDuplicated.close();
					return;
				}

				if (!msg.getRead()) {
					if (msgValue.equals("1") || msgValue.equals("11")) {
						Intent intent = new Intent("com.service.MESSAGE_RECEIVED");
						intent.putExtra("mime_type", msg.getMimeType());
						intent.putExtra("sender", msg.getFrom());
						intent.putExtra("body", msg.getBody());
						context.sendBroadcast(intent);
						Log.i("ParseXmlUtils", "parseIMXmlMsg()... msg.body："+ msg.getBody() +", Broadcast, ACTION_SIP_MESSAGE_RECEIVED...");

					} else if (msgText.equals("0") && msgType.equals("2")) {

						// 群通知消息
						Intent intent = new Intent(
								"com.service.NOTIFY_RECEIVED_GROUP");
						intent.putExtra("mime_type", msg.getMimeType());
						intent.putExtra("sender", msg.getFrom());
						intent.putExtra("body", msg.getBody());
						context.sendBroadcast(intent);
						Log.i("ParseXmlUtils", "parseIMXmlMsg()...， msg.body：" + msg.getBody()
								+ ", Broadcast, ACTION_SIP_NOTIFY_RECEIVED_GROUP... ");

					} else {
						if (msgType.equals("99") && eData.order.equals(eData.total) || !msgType.equals("99")) {
							Intent intent = new Intent("com.service.MESSAGE_RECEIVED_GROUP");
							intent.putExtra("mime_type", msg.getMimeType());
							intent.putExtra("sender", msg.getFrom());
							intent.putExtra("body", msg.getBody());
							context.sendBroadcast(intent);
							Log.i("ParseXmlUtils", "parseIMXmlMsg()...， msg.body：" + msg.getBody()
									+ ", Broadcast, ACTION_SIP_MESSAGE_RECEIVED_GROUP... ");
						}
					}

					// 过滤 自己发消息
					Log.i("ParseXmlUtils", "parseIMXmlMsg()..., [Notify] canonicFromStr:" + canonicFromStr + ", receiver:" + receiver + ", msg.getFrom():" + msg.getFrom());
					if (!SipUri.getDisplayedSimpleContact(canonicFromStr)
							.equals(receiver)
							&& prefsWrapper
									.getPreferenceBooleanValue("set_notify")) {						
						if (msgType.equals("99") && eData.order.equals(eData.total)) {
							notificationManager.showNotificationForMessage(msg);
						} else {
							notificationManager.showNotificationForMessage(msg);
						}
					}

				}
			} else if (tag.equals("p")) {

				// 发送文件消息的实现过程
				mimeStr = SERVER_MIME_TYPE;// 文件类型

				name = d1.attributeValue("n");// 文件名称
				String displayName = d1.attributeValue("d");
				String link = d1.attributeValue("l");
				String size = d1.attributeValue("s");
				String piece = d1.attributeValue("e");
				String username = d1.attributeValue("u");
				String password = d1.attributeValue("p");

				mimeStr = SERVER_MIME_TYPE_COMMON_FILE;
				if (msgValue.equals("0") || msgValue.equals("4")
						|| msgValue.equals("10") || msgValue.equals("14")) {
					mimeStr = SERVER_MIME_TYPE_GROUP_SHARING;
					sender = gid;

				}

				if (displayName.endsWith("_record.emi")) {
					mimeStr = SERVER_MIME_TYPE_VOICE_MESSAGE;
				}

				if (!displayName.endsWith("_record.emi")
						&& isDocument(displayName)) {
					mimeStr = SERVER_MIME_TYPE_DOCUMENT;
				}

				String path = DownLoader.LOCAL_FILE_PATH + sender + "/"
						+ name + "/" + displayName;
				if (FileHelper.getMIMEType(displayName).equals("video/*")) {
					path = DownLoader.LOCAL_FILE_PATH + sender + "/"
							+ name + ".mp4";
				} else if (displayName.endsWith("_thumbnail")) {
					path = DownLoader.LOCAL_FILE_PATH + sender + "/"
							+ name;
				}

				if (!isInsideFolder(DownLoader.LOCAL_FILE_PATH, path)) {
					Log.i("ParseXmlUtils", "parseIMXmlMsg()..., tag:[file], path outside download folder, ignored: " + path);
					continue;
				}

				Log.i("ParseXmlUtils", "parseIMXmlMsg()..., tag:[file],, name：" + name
						+ ", displayName：" + displayName + ", link：" + link
						+ ", size：" + size + ", piece：" + piece
						+ ", sender：" + sender + ", username："
						+ username + ", path："
						+ path + ", mime：" + mimeStr);

				ContentResolver cr = context.getContentResolver();

				// 检查文件是否已存在
				Cursor FileExits  = cr.query(FileInfo.FILE_URI, null,  "name=?", new String[] { name }, null);

				if (FileExits.getCount() == 0) {		
					int pieceCount = Integer.parseInt(piece);					
					for (int order = 0; order < pieceCount; order++) {
						FileInfo fi = new FileInfo();			
						fi.setName(name);
						fi.setDisplay_name(displayName);
						fi.setPath(path);
						fi.setSize( "" + size);// 文件大小
						fi.setPiece(piece);// 分批文件大小
						fi.setPiece_order(String.format("%02d", order));// 第几份排序
						fi.setUsername(username);
						fi.setPassword(password);
						fi.setType(mimeStr);// 文件类型
						fi.setSender(sender);// 发送者 group.id
						fi.setLink(link + "_" + order);
						fi.setState(0);// 状态
						DBHelper.getInstance().insertData(fi);// 加入数据库
					}

					Log.i("ParseXmlUtils", "parseIMXmlMsg()..., receivedFile()!!!, name:" + name);
					if ((msgValue.equals("1") ||msgValue.equals("11")) && sender1.equals(myself)) {
						sender = receiver1;
					} 
					FileTransferHelper.getInstance().setContext(context);
					FileTransferHelper.getInstance().receivedFile(msgValue,msgType, sender, displayName, path, name, mimeStr,
							size, sender1,String.valueOf(date), rid, lrid);
				}
				FileExits.close();
			}
		}
		
		if (rid.equals(prefsWrapper.getPreferenceStringValue("max_msg_id"))) {
			Intent intent = new Intent("over");
			context.sendBroadcast(intent);
		}
	}

	private static boolean isInsideFolder(String base, String path) {
		try {
			File baseDir = new File(base == null ? "" : base).getCanonicalFile();
			File parent = new File(path).getCanonicalFile().getParentFile();
			while (parent != null) {
				if (parent.equals(baseDir)) {
					return true;
				}
				parent = parent.getParentFile();
			}
			return false;
		} catch (IOException e) {
			return false;
		}
	}
}
