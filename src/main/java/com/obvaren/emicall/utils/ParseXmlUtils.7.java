package com.obvaren.emicall.utils;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import com.obvaren.emicall.R;
import com.obvaren.emicall.api.SipMessage;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.FileInfo;
import com.obvaren.emicall.models.FileTransferHelper;
import com.obvaren.emicall.models.WebContactInfo;
import com.obvaren.emicall.models.WebMeeting;
import com.obvaren.emicall.models.WebMeetingNamtsoAccount;
import com.obvaren.emicall.service.SipService;
import com.obvaren.emicall.web.NamtSoFile;
import com.obvaren.emicall.web.WebURlUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class ParseXmlUtils {
	public static String SERVER_MIME_TYPE_TIPS = "notify/tips";

	private static String server = "";

	// GROUP: parse a group action xml message and update the local group and message data
	public static void parseGroupActionXmlMsg(String bodys, SipService sipService, 
												String sipDate, String rid, String lrid) {
		if (!TextUtils.isEmpty(bodys)) {
			if (bodys.startsWith("<?xml")) {
				boolean IS_NATIONAL_COMPANY_MODE = false;
				PreferencesProviderWrapper mPreferencesProviderWrapper =
																		new PreferencesProviderWrapper(
																										sipService);
				// judge the environment mode
				boolean bSuper = mPreferencesProviderWrapper
						.getPreferenceBooleanValue("IS_SUPER_IP", false);
				if (bSuper)
					IS_NATIONAL_COMPANY_MODE = true;

				SAXReader reader = new SAXReader();
				try {
					InputStream is = new ByteArrayInputStream(
							trimXmlString(bodys).getBytes("UTF-8"));
					org.dom4j.Document document = reader.read(is);
					Element sas = document.getRootElement();

					String queryid = null;
					String creater = "";
					String msgType = "";
					String msgValue = "0";
					String notify = "";
					String name = "";
					String groupMembers = "";

					String stampDate = sipDate;
					String Rid = rid;
					String LRid = lrid;

					if (sas.getName().equals("m")) {
						queryid = sas.attributeValue("g");
						name = sas.attributeValue("n");
						// 新建群组者
						creater = sas.attributeValue("u");
						// permission
						msgValue = sas.attributeValue("v");

						notify = sas.attributeValue("n");
						msgType = sas.attributeValue("t");
						Iterator sasIterator = sas.elementIterator();
						String enameTemp = "";
						while (sasIterator.hasNext()) {
							Element unameElement = (Element) sasIterator
									.next();
							if (unameElement.getName().equals("u")) {
								String temp = unameElement
										.attributeValue("n");
								Log.i("ParseXmlUtils", "parseGroupActionXmlMsg member:" + temp);
								if (IS_NATIONAL_COMPANY_MODE) {
									// 加入用户的e_id号
									if (!msgValue.equals("")
											&& (msgValue.equals("10") || msgValue.equals("14"))) {
										// 加入新成员 和邀请新成员
										enameTemp = unameElement.attributeValue("e");
									} else {
										enameTemp = "";
									}
								}
								// split by ","
								if (!temp.equals("")) {
									String[] forArray = temp.split(",");
									for (String member : forArray) {
										if (IS_NATIONAL_COMPANY_MODE) {
											groupMembers = groupMembers
													+ enameTemp + member
													+ ",";
										} else {
											groupMembers = groupMembers
													+ member + ",";
										}
									}
								}
							}
						}
						if (groupMembers != null
								&& groupMembers.endsWith(",")) {
							groupMembers = groupMembers.substring(0,
									groupMembers.length() - 1);
						}
						Log.i("ParseXmlUtils",
								"parseGroupActionXmlMsg:,"
										+ "queryid:" + queryid + ","
										+ "name:" + name + "," + "creater:"
										+ creater + "," + "timeStamp:"
										+ stampDate + "," + "msgValue:"
										+ msgValue + "," + "msgType:"
										+ msgType + "," + "rId:" + Rid
										+ "," + "lrId:" + LRid + ","
										+ "notify:" + notify + ","
										+ "groupMembers:" + groupMembers);
					}

					// get permission value 0:all people grant, 10:host can grant,
					// 14: namtso xml protocol--host can grant
					if (!msgValue.equals("")&& (msgValue.equals("0")
							|| msgValue.equals("10")|| msgValue.equals("4") 
							|| msgValue.equals("14"))) {
						if (msgType.equals("20")) {
							WebMeeting tempWM = new WebMeeting();
							tempWM.setMid(queryid);
							name = Base64Encode.decodeString(name);
							if(name.endsWith("&quot;")) {
								name = name.replace("&quot;", "\\");
							}
							notify = "1";
							tempWM.setMname(name);
							tempWM.setNotify(notify);
							tempWM.setUid(groupMembers);
							tempWM.setQuantity(msgValue);
							tempWM.setMRID(Rid);
							tempWM.setXRID(LRid);
							tempWM.setNotify(notify);
							tempWM.setDescription(creater.split("_")[0]);	 // 创建者(去品牌)
							// store post time
							tempWM.setMtime(stampDate);
							if (DBHelper.getInstance().getWebMeetingByMid(queryid) == null) {
								Log.i("ParseXmlUtils",
										"parseGroupActionXmlMsg insert meetingtab");
								DBHelper.getInstance().insertData(tempWM);
							} else {
								Log.i("ParseXmlUtils",
										"parseGroupActionXmlMsg update meetingtab");
								DBHelper.getInstance().updateWebMeetingByMid(tempWM);
							}
							// 以下插入空消息
							insertNullMessage(sipService, queryid, stampDate, msgValue, name, Rid, LRid);

							sendUpdateBrocast(sipService, "GROUP_CREATE_SUCC", queryid, "1");
							Log.i("ParseXmlUtils", "parseGroupActionXmlMsg()..., sendBroadcast: GROUP_CREATE_SUCCESS!!!");
						} else if (msgType.equals("21")) {// 新成员加入
							// get action result
							String action = "add person join in group";
							Log.i("ParseXmlUtils", "parseGroupActionXmlMsg()..., action:" + action);
							String result = "s";
							// get the updated group info
							WebMeeting tempWM = DBHelper.getInstance().getWebMeetingByMid(queryid);
							if (tempWM != null) {
								String localMember = tempWM.getUid();
								tempWM.setUid(groupMembers + "," + localMember);
								DBHelper.getInstance().updateWebMeetingByMid(tempWM);
								// 发成功广播
								sendUpdateBrocast(sipService, "GROUP_PLUS_SUCC", queryid, result);
								Log.i("ParseXmlUtils", "parseGroupActionXmlMsg()..., action:"
																				+ action
																				+ ", sendBroadcast: GROUP_PLUS_SUCC!!!");

								String ownerStr = "";
								//得到添加的每个成员的用户名
								if (groupMembers != null && !groupMembers.equals("")) {
									String[] temp = groupMembers.split(",");
									for (int i = 0; i < temp.length; i++) {
										String string = temp[i];
										ContactItem contact = null;
										if (IS_NATIONAL_COMPANY_MODE) {
											String e_id = "";
											if (!msgValue.equals("")
													&& (msgValue.equals("10") 
															|| msgValue.equals("14"))) {
												e_id = string.substring(0, 4);
												string = string.substring(4, 8);
											} else {
												e_id = new PreferencesProviderWrapper(
														sipService)
														.getPreferenceStringValue(
																"ep_id", "");
											}
											contact = WebContactInfo
													.getInstance()
													.getContactByPhone(
															sipService,
															e_id, string);
										} else {
											contact = WebContactInfo.getInstance().getContactByPhone(sipService, string);
										}
										
										if (contact != null) {
											// 得到每个好友带品牌名称的姓名
											String country = contact.displayname;
											// 得到所有的群成员的用户名
											ownerStr += country + " ";
										}
									}
								}
								
								SipMessage message = new SipMessage(
										"SELF",
										"sip:" + queryid + "@" + WebURlUtil.getInstance().getServer(),
										"sip:" + queryid + "@" + WebURlUtil.getInstance().getServer() + ":" 
												+ WebURlUtil.getInstance().getPort(),
										ownerStr+sipService.getString(R.string.group_join_in),
										SERVER_MIME_TYPE_TIPS,
										Long.parseLong(stampDate),
										1,
										"<sip:" + creater + "@" + server + ":"
												+ WebURlUtil.getInstance().getPort()+ ">",
										"", "");
								message.setRead(true);
								message.setRid(Rid);
								message.setLRid(LRid);
								message.setMsgType(msgType);
								message.setMsgValue(msgValue);
								ContentResolver cr = sipService.getContentResolver();
	
								Cursor cursor = cr.query(SipMessage.MESSAGE_URI,
										new String[] { "resource_id" },
										"resource_id =? ",
										new String[] { message.Rid() }, null);
								Log.i("ParseXmlUtils",
										"parseGroupActionXmlMsg()...,group join in  insert the message to the DB..., msgValue:" + msgValue + ", msgType:" + msgType + ", isDuplicated:" + cursor);
								if (cursor.getCount() == 0) {
									cr.insert(SipMessage.MESSAGE_URI,
											message.getContentValues());
								}
							}
						} else if (msgType.equals("22")) {// 群成创建者踢出成员
							// get action result
							String action = "kick off person from group";
							Log.i("ParseXmlUtils", "parseGroupActionXmlMsg()..., action:" + action);
							String result = "s";

							// get the updated group info
							WebMeeting tempWM = DBHelper.getInstance().getWebMeetingByMid(queryid);
							if (tempWM != null) {
								String localMember = tempWM.getUid();
								Log.i("ParseXmlUtils", "action...,before delete localMember:" + localMember);
								Log.i("ParseXmlUtils", "action...,before delete groupMembers:" + groupMembers);
								// 本地存储的群成员
								String[] localMembers = localMember.split(",");
								// 服务器推过来的群成员
								String[] serverMembers = groupMembers.split(",");
								// 从本地成员中去掉服务器推过来的成员
								ArrayList<String> displayMems =
																new ArrayList<String>();
								for (int l = 0; l < localMembers.length; l++) {
									boolean suar = false;
									for (int r = 0; r < serverMembers.length; r++) {
										if (serverMembers[r].equals(localMembers[l])) {
											suar = true;
										}
									}
									if (!suar) {
										displayMems.add(localMembers[l]);
									}
								}
								localMember = "";
								for (String string : displayMems) {
									localMember = localMember + string + ",";
								}
								if (localMember.endsWith(",")) {
									localMember = localMember.substring(0, localMember.length() - 1);
								}
								Log.i("ParseXmlUtils", "action...,after delete localMember:" + localMember);
								tempWM.setUid(localMember);
								DBHelper.getInstance().updateWebMeetingByMid(tempWM);
								// 发成功广播
								sendUpdateBrocast(sipService, "GROUP_MINUS_SUCC", queryid, result);
								Log.i("ParseXmlUtils", "parseGroupActionXmlMsg()..., action:" + action + ", sendBroadcast: GROUP_MINUS_SUCC!!!");
								
								String ownerStr = "";
								//得到被踢出的每个成员的用户名
								if (groupMembers != null && !groupMembers.equals("")) {
									String[] temp = groupMembers.split(",");
									for (int i = 0; i < temp.length; i++) {
										String string = temp[i];
										ContactItem contact = null;
										if (IS_NATIONAL_COMPANY_MODE) {
											String e_id = "";
											if (!msgValue.equals("")
													&& (msgValue.equals("10") 
															|| msgValue.equals("14"))) {
												e_id = string.substring(0, 4);
												string = string.substring(4, 8);
											} else {
												e_id = new PreferencesProviderWrapper(
														sipService)
														.getPreferenceStringValue(
																"ep_id", "");
											}
											contact = WebContactInfo
													.getInstance()
													.getContactByPhone(
															sipService,
															e_id, string);
										} else {
											contact = WebContactInfo.getInstance().getContactByPhone(sipService, string);
										}
										
										if (contact != null) {
											// 得到每个好友带品牌名称的姓名
											String country = contact.displayname;
											// 得到所有的群成员的用户名
											ownerStr += country + " ";
										}
									}
								}

								SipMessage message = new SipMessage(
										"SELF",
										"sip:" + queryid + "@" + WebURlUtil.getInstance().getServer(),
										"sip:" + queryid + "@" + WebURlUtil.getInstance().getServer() + ":" 
												+ WebURlUtil.getInstance().getPort(),
										ownerStr+sipService.getString(R.string.group_exits),
										SERVER_MIME_TYPE_TIPS,
										Long.parseLong(stampDate),
										1,
										"<sip:" + creater + "@" + server + ":"
												+ WebURlUtil.getInstance().getPort()+ ">",
										"", "");
								message.setRead(true);
								message.setRid(Rid);
								message.setLRid(LRid);
								message.setMsgType(msgType);
								message.setMsgValue(msgValue);
								ContentResolver cr = sipService.getContentResolver();
								Cursor cursor = cr.query(SipMessage.MESSAGE_URI,
										new String[] { "resource_id" },
										"resource_id =? ",
										new String[] { message.Rid() }, null);
								Log.i("ParseXmlUtils",
										"parseGroupActionXmlMsg()..., group delete member insert the message to the DB..., msgValue:" + msgValue + ", msgType:" + msgType + ", isDuplicated:" + cursor);
								
								if (cursor.getCount() == 0) {
									cr.insert(SipMessage.MESSAGE_URI,
											message.getContentValues());
								}
							}
						} else if (msgType.equals("23")) {// 群主传过来的删除群
							String mid = queryid;

							FileTransferHelper.getInstance().getMidList().add(mid);
							FileTransferHelper.getInstance().stopAllTransfer(mid);

							DBHelper.getInstance().deleteMessageByMid(mid,false);
							DBHelper.getInstance().deleteWebMeetingByMid(mid);
							DBHelper.getInstance().deleteWebMeetingNamtsoAccountByMid(mid);
							sendUpdateBrocast(sipService, "GROUP_DELETE_SUCC", mid, "1");
							// 发广播，通知文件数据变化
							sipService.sendBroadcast(new Intent("FILE_DATA_CHANGEED"));
							Log.i("ParseXmlUtils", "parseGroupActionXmlMsg()..., , sendBroadcast: GROUP_DELETE_SUCC && FILE_DATA_CHANGEED!!!");
						} else if (msgType.equals("24")) {// 群主传过来的更新群名
							// get action result
							String action = "update group name";
							String result = "s";
							WebMeeting wm;
							// 返回的群ID
							String mid = queryid;

							Log.i("ParseXmlUtils", "parseGroupXmlMsg()..., action:" + action	+ ", updated name:" + name);
							wm = DBHelper.getInstance().getWebMeetingByMid(mid);
							name = Base64Encode.decodeString(name);
							if(name.endsWith("&quot;")) {
								name = name.replace("&quot;", "\\");
							}
							wm.setMname(name);
							DBHelper.getInstance().updateWebMeetingByMid(wm);
							sendUpdateBrocast(sipService, "GROUP_UPDATE_SUCC", wm.getMid(), result);
							Log.i("ParseXmlUtils", "parseGroupActionXmlMsg()..., action:" + action + ", sendBroadcast: GROUP_UPDATE_SUCC!!!");
						} else if (msgType.equals("25")) {// 删除群
							// get action result
							Log.i("ParseXmlUtils", "parseGroupXmlMsg()..., action: delete group");
							String action = "delete group";
							String result = "s";
							String mid = queryid;

							if (result.equals("s")) {
								WebMeeting wm = DBHelper.getInstance().getWebMeetingByMid(mid);
								if (wm != null) {
									Log.i("ParseXmlUtils", "parseGroupActionXmlMsg()..., action:"
																+ action
																+ ", result: succ!, wm.getMid(): "
																+ wm.getMid() + ", username:"
																+ WebURlUtil.getInstance().getUserName()	+ ", id:" + mid);
									if (wm.getDescription().equals(WebURlUtil.getInstance().getUserName())) {
										final WebMeeting webMeeting = wm;
										try {
											new Thread() {
												@Override
												public void run() {
													WebMeetingNamtsoAccount namtsoAcc = DBHelper
																			.getInstance()
																			.getWebMeetingnamtsobysender(webMeeting.getMid());
														FileInfo file = new FileInfo();
														file.setLink(webMeeting.getMid()+"/*");
														file.setUsername(namtsoAcc.getUsername());
														file.setPassword(namtsoAcc.getPassword());
														file.setSender(webMeeting.getMid());
	
														NamtSoFile.delDir(file,true);
														Log.i("ParseXmlUtils","parseGroupActionXmlMsg()..., action:d, result: succ!, 管理员删除网盘数据): ");
												}
											}.start();
										} catch (Exception e) {
											Log.i("ParseXmlUtils", "parseGroupActionXmlMsg()..., action:"
																	+ action
																	+ ", result: succ! handle exception");
										}
									}
								} 
							} else {
								Log.i("ParseXmlUtils", "parseGroupActionXmlMsg()..., action:" + action + ", result: fail!");
							}
							FileTransferHelper.getInstance().getMidList().add(mid);
							FileTransferHelper.getInstance().stopAllTransfer(mid);
							DBHelper.getInstance().deleteMessageByMid(mid,false);
							DBHelper.getInstance().deleteWebMeetingByMid(mid);
							// 此3行为删除此群的一干人等
							DBHelper.getInstance().deleteWebMeetingNamtsoAccountByMid(mid);
							sendUpdateBrocast(sipService, "GROUP_DELETE_SUCC", mid, "1");
							// 发广播，通知文件数据变化
							sipService.sendBroadcast(new Intent("FILE_DATA_CHANGEED"));
							Log.i("ParseXmlUtils", "parseGroupActionXmlMsg()..., action:" + action + 
									", sendBroadcast: GROUP_DELETE_SUCC && FILE_DATA_CHANGEED!!!");

						} else if (!msgType.equals("26") && msgType.equals("27")) {// 创建者设置接收通知的群成员
							// get action result
							String action = "group received notify";
							Log.i("ParseXmlUtils", "parseGroupActionXmlMsg()..., action:" + action + ", sendBroadcast: GROUP_MINUS_SUCC!!!");
							String notifyStrings;
							if(notify!=null&&notify.equals("0")){
								notifyStrings=sipService.getString(R.string.group_host_notify_no_permission);
							}else{
								notifyStrings=sipService.getString(R.string.group_host_notify_permission);
							}
							
							SipMessage message = new SipMessage(
									"SELF",
									"sip:"
											+ queryid
											+ "@"
											+ WebURlUtil.getInstance()
															.getServer(),
									"sip:"
											+ queryid
											+ "@"
											+ WebURlUtil.getInstance().getServer()
											+ ":"
											+ WebURlUtil.getInstance().getPort(),
									notifyStrings,
									SERVER_MIME_TYPE_TIPS,
									Long.parseLong(stampDate),
									1,
									"<sip:" + creater + "@" + server + ":"
											+ WebURlUtil.getInstance().getPort() + ">", "",
									"");
							message.setRead(true);
							message.setRid(Rid);
							message.setLRid(LRid);
							message.setMsgType(msgType);
							message.setMsgValue(msgValue);
							ContentResolver cr = sipService.getContentResolver();

							Cursor cursor = cr.query(SipMessage.MESSAGE_URI,
									new String[] { "resource_id" },
									"resource_id =? ",
									new String[] { message.Rid() }, null);
							Log.i("ParseXmlUtils",
									"parseGroupActionXmlMsg()..., notify insert the message to the DB..., msgValue:" + msgValue+ ", msgType:" + msgType + ", isDuplicated:" + cursor);
							if (cursor.getCount() == 0) {
								cr.insert(SipMessage.MESSAGE_URI,
										message.getContentValues());
							}
						}
					}
				} catch (Exception e) {
					Log.i("ParseXmlUtils", "\te.printStackTrace():" + e.toString());
					e.printStackTrace();
				}
			}
		}
	}
}
