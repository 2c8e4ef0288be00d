package com.obvaren.emicall.utils;
import android.content.Context;
import android.content.Intent;
import android.util.Xml;
import com.obvaren.emicall.R;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.models.SessionInfo;
import com.obvaren.emicall.service.SipNotifications;
import com.obvaren.emicall.service.SipService;
import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.dom4j.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ParseXmlUtils {

	public static final String FAILURE = "f";
	
	public static final String GROUP_QUERY_AFTER_ADD_GROUP = "GROUP_QUERY_AFTER_ADD_GROUP";
	public static final String GROUP_UPDATE_SUCC_BROADCAST = "GROUP_UPDATE_SUCC_BROADCAST";
	// para for query
	public static final String GROUP_QUERY_TYPE = "GROUP_QUERY_TYPE";
	public static final String GROUP_QUERY_ONLY_QUERY = "GROUP_QUERY_ONLY_QUERY";
	// para for update
	public static final String GROUP_UPDATE_TYPE = "GROUP_UPDATE_TYPE";
	public static final long set_top = 3153600000000L;
	static boolean isFirstLogin = false;
	// ww allready Reset Date
	static boolean resetDateW_ALL = false;
	// wn allready Reset Date
	static boolean resetDateN_ALL = false;
	public static List<String> oldLst = Collections
			.synchronizedList(new ArrayList<String>());
	public static List<String> newLst = Collections
			.synchronizedList(new ArrayList<String>());

	/**
	 * Also resets groupNumber, so old, new and count start together from empty.
	 */
	public static void clearList() {
		oldLst.clear();
		newLst.clear();
		groupNumber = 0;
	}

	/**
	 * Replaces the synchronized list with the caller's plain list, so later access to oldLst is no
	 * longer synchronized.
	 */
	public static void setOldLst(ArrayList<String> oldList) {
		oldLst = oldList;
	}

	public static final String RESULT = "r";
	public static final String SUCCESS = "s";
	public static final String PARSE_ACTION = "emicall_parse_action";
	public static final int PAGER_SIZE = 100;

	private static SimpleDateFormat formatter = new SimpleDateFormat();

	public static int groupNumber = 0;
	public static final String REQUEST_MORE_MESSAGE = "REQUEST_MORE_MESSAGE";

	public static final String SYNC_ACCOUT = "SYNC_ACCOUNT";

	public static final String CLEAR_ACCOUT = "CLEAR_ACCOUNT";

	public static final String CLEAR_MESSAGE_ACCOUT = "CLEAR_MESSAGE_ACCOUT";

	

	public static final String ACTION_GROUP_SYNC_SUCC = "ACTION_GROUP_SYNC_SUCC";

	

	static class MyThread extends Thread {
		public boolean go = true;
		public Context c;
		public Element r;

		public MyThread(Context c, Element r) {
			this.c = c;
			this.r = r;
		}

		// Broadcasts the server time every second, corrected by the offset to the local clock
		@Override
		public void run() {
			// The offset is computed once at start: sub = server seconds minus local seconds, e.g.
			// server 1000, local 990 gives sub 10, so each tick broadcasts local time plus 10. A
			// missing "sec" attribute or a non-numeric value throws before the loop starts.
			long t1 = Long.parseLong(r.attributeValue("sec"));
			long now = System.currentTimeMillis() / 1000;
			long sub = t1 - now;
			// The loop only ends when go is cleared on this instance; an interrupt during sleep is
			// caught and the loop keeps running.
			while (go) {
				long server = System.currentTimeMillis() / 1000;
				server = server + sub;
				Intent i = new Intent("update_time");
				i.putExtra("time", server);
				c.sendBroadcast(i);
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	static MyThread thread;
	static boolean go = true;
	private static String server = "";
	private static final String TAG = "ParseXmlUtils";
	private static final String ROOT_TAG = "rs";


	public static String trimXmlString(String msg) {
		String temp = msg.trim();
		// Drops anything after the last '>', so trailing bytes after the root close tag do not
		// reach the parser. If the string has no '>', headIndex is -1 and the result is empty.
		int headIndex = temp.lastIndexOf(">");
		if (headIndex < temp.length() - 1) {
			temp = temp.substring(0, headIndex + 1);
		}
		return temp;
	}

	private static ArrayList<String> applicants = new ArrayList<String>();

	
	/**
	 * Returns 0 for joined, 1 for left, 2 for state update (the default when no member event
	 * matches), 3 for rejected, 4 for hung up and 5 for failed. Parse errors are printed and
	 * whatever type was set so far is returned.
	 */
	public static int parserSessionInfo(String xmlString, SipService service) {
		/***
		 * <?xml version="1.0" encoding="UTF-8"?><rs><i
		 * s="2000">p8888_1436605522</i></rs>
		 */
		// result: 0 joined, 1 left, 2 state update, 3 rejected, 4 hung up, 5 failed
		int type = 2;
		String iName = "";
		XmlPullParser xmlr = Xml.newPullParser();
		try {
			xmlr.setInput(new StringReader(trimXmlString(xmlString)));
			int eventType = xmlr.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if ("rs".equals(xmlr.getName())) {
						break;
					}
					// The first attribute of <i> is taken as the session id regardless of its
					// name, so the attribute order in the message matters.
					if ("i".equals(xmlr.getName())) {
						iName = xmlr.getName();
						int count = xmlr.getAttributeCount();
						String sessionId = xmlr.getAttributeValue(0);
						SessionInfo.getInstance().setChannelName(sessionId);
						// An <i> with only the session id attribute clears the speaker.
						if (count == 1) {
							SessionInfo.getInstance().setSpeaker("");
							break;
						} else

						{
							String speaker = xmlr.getAttributeValue(null, "s");
							String aqpplicant = xmlr.getAttributeValue(null,
									"ap");
							// "s" takes precedence over "ap". A new speaker is removed from the
							// pending applicants, and an "ap" value is added only if it is not
							// already there, so the list holds no duplicates.
							if (speaker != null) {
								SessionInfo.getInstance().setSpeaker(speaker);
								// Iteration runs over a copy in applicants, so removing from the
								// shared list inside the loop cannot break the iterator; the break
								// stops after the first match.
								applicants.clear();
								applicants.addAll(SessionInfo.getInstance().applicants);
								for (String number : applicants) {
									if (speaker.equals(number)) {
										SessionInfo.getInstance().applicants.remove(number);
										break;
									}
								}

							}

							else if (aqpplicant != null) {
								boolean find = false;
								applicants.clear();
								applicants.addAll(SessionInfo.getInstance().applicants);
								for (String number : applicants) {
									if (aqpplicant.equals(number)) {
										find = true;
										break;
									}
								}
								if (!find) {
									SessionInfo.getInstance().applicants.add(aqpplicant);
								}
							}

						}
						break;
					}
					// <u> elements count only while inside an <i>; iName is cleared at </i>.
					if ("i".equals(iName) && "u".equals(xmlr.getName())) {
						int eventCount = xmlr.getAttributeCount();
						// <u> is read by attribute position: number first, event name second, and
						// an optional third value of "m" marks the admin (s = 1). Fewer than two
						// attributes skips the element.
						if (eventCount >= 2) {
							String number = xmlr.getAttributeValue(0);
							String name = xmlr.getAttributeValue(1);
							int s = 0;
							if (eventCount == 3) {
								if (xmlr.getAttributeValue(2).equals("m")) {
									s = 1;
									SessionInfo.getInstance().setAdmin(number);
								}
							}
							// "o" means the member went offline. An "r" attribute is forwarded as
							// an int broadcast and throws NumberFormatException if it is not
							// numeric.
							if (name.equals("o")) {
								String r = xmlr.getAttributeValue(null, "r");
								if (r != null) {
									Intent i = new Intent(
											"com.service.CALL_TSX_INFO");
									i.putExtra("call_tsx_info",
											Integer.valueOf(r));
									service.sendBroadcast(i);
								}
								// A member already in joinedList counts as left (type 1). In a
								// "ptt" channel it stays listed through add(..., false, false);
								// otherwise it is removed. A member never joined counts as
								// rejected (type 3).
								if (SessionInfo.getInstance().joinedList.containsKey(number)) {
									SessionInfo.getInstance().setLast(number);
									type = 1;
									if (SessionInfo.getInstance()
											.getChannelName().contains("ptt"))
										SessionInfo.getInstance().add(number,
												s, false, false);
									else
										SessionInfo.getInstance().remove(
												number);
								} else {
									SessionInfo.getInstance().setLast(number);
									SessionInfo.getInstance().rejectedList.put(
											number, new ContactItem());
									type = 3;
									// 如果不是对讲系统 并且 没在acceptList 掉线
									if (!SessionInfo.getInstance()
											.getChannelName().contains("ptt"))
										SessionInfo.getInstance().remove(
												number);
								}
								applicants.clear();
								applicants.addAll(SessionInfo.getInstance().applicants);
								for (String n : applicants) {
									if (number.equals(n)) {
										SessionInfo.getInstance().applicants.remove(n);
										break;
									}
								}
							} else if (name.equals("j")) {
								SessionInfo.getInstance().add(number, s, false,
										true);
								type = 0;
							} else if (name.equals("i")) {
								SessionInfo.getInstance().setLast(number);
								SessionInfo.getInstance().joinedList.put(number,
										new ContactItem());
								SessionInfo.getInstance().add(number, s, true,
										true);
								type = 0;
							} else if (name.equals("d")) {
								type = 1;
								SessionInfo.getInstance().remove(number);
								applicants.clear();
								applicants.addAll(SessionInfo.getInstance().applicants);
								for (String n : applicants) {
									if (number.equals(n)) {
										SessionInfo.getInstance().applicants.remove(n);
										break;
									}
								}

							} else if (name.equals("s")) {
								SessionInfo.getInstance().setLast(number);
								type = 4;
							} else if (name.equals(FAILURE)) {

								SessionInfo.getInstance().setLast(number);
								type = 5;
							} 
							else if (name.equals("832")) {
								SessionInfo.getInstance().setLast(number);
								type = 5;	
								SessionInfo.getInstance().setFailedReason(
										SessionInfo.getInstance()
												.getFailedReason()
												.append(service
														.getResources()
														.getString(
																R.string.response_832)
														+ ","));
							}		
							else if (name.equals("808")) {
								SessionInfo.getInstance().setLast(number);
								type = 5;	
								// The no_right, no_access, no_time, no_account and no_meeting_call
								// flags make each of these reasons appear at most once in
								// failedReason. 832 and 819 have no such flag, so they are
								// appended on every event.
								if(!SessionInfo.getInstance().no_right)
									SessionInfo.getInstance().setFailedReason(
											SessionInfo.getInstance()
													.getFailedReason()
													.append(service
															.getResources()
															.getString(
																	R.string.response_808)
															+ ","));SessionInfo.getInstance().no_right=true;
							}	
							else if (name.equals("809")) {
								SessionInfo.getInstance().setLast(number);
								type = 5;
								if(!SessionInfo.getInstance().no_access)
									SessionInfo.getInstance().setFailedReason(
											SessionInfo.getInstance()
													.getFailedReason()
													.append(service
															.getResources()
															.getString(
																	R.string.response_809)
															+ ","));SessionInfo.getInstance().no_access=true;
							}else if (name.equals("811")) {
								SessionInfo.getInstance().setLast(number);
								type = 5;	
								if(!SessionInfo.getInstance().no_time)
									SessionInfo.getInstance().setFailedReason(
											SessionInfo.getInstance()
													.getFailedReason()
													.append(service
															.getResources()
															.getString(
																	R.string.response_811)
															+ ","));SessionInfo.getInstance().no_time=true;
							}	
							else if (name.equals("819")) {
								SessionInfo.getInstance().setLast(number);
								type = 5;
								SessionInfo.getInstance().setFailedReason(
										SessionInfo.getInstance()
												.getFailedReason()
												.append(service
														.getResources()
														.getString(
																R.string.response_819)
														+ ","));
							}							
							else if (name.equals("831")) {
								SessionInfo.getInstance().setLast(number);
								type = 5;	
								if(!SessionInfo.getInstance().no_account)
									SessionInfo.getInstance().setFailedReason(
											SessionInfo.getInstance()
													.getFailedReason()
													.append(service
															.getResources()
															.getString(
																	R.string.response_831)
															+ ","));SessionInfo.getInstance().no_account=true;
							}							
							else if (name.equals("845")) {
								SessionInfo.getInstance().setLast(number);
								type = 5;	
								if(!SessionInfo.getInstance().no_meeting_call)
									SessionInfo.getInstance().setFailedReason(
											SessionInfo.getInstance()
													.getFailedReason()
													.append(service
															.getResources()
															.getString(
																	R.string.response_845)
															+ ","));SessionInfo.getInstance().no_meeting_call=true;
							}							
							
							else if (name.equals("830")) {
								SessionInfo.getInstance().setLast(number);
								type = 5;	
								// For numbers like "abc_1", the part before the first '_' is
								// looked up for a local name. Otherwise the raw number prefixes
								// the reason.
								if(number.contains("_"))
									SessionInfo.getInstance().setFailedReason(
											SessionInfo
													.getInstance()
													.getFailedReason()
													.append(LocalContactDBHelper.getInstance().getLocalNameByPhoneNumber(service, number.substring(0,number.indexOf("_")))+ ":"
															+ service
															.getResources()
															.getString(
																	R.string.response_830)
															+ ","));
								else								SessionInfo.getInstance().setFailedReason(
										SessionInfo
												.getInstance()
												.getFailedReason()
												.append(number+ ":"
														+ service
														.getResources()
														.getString(
																R.string.response_830)
														+ ","));
							}
						}

					}
					break;
				case XmlPullParser.TEXT:
					break;
				case XmlPullParser.END_TAG:
					// Leaving <i> ends the scope in which <u> elements are handled.
					if ("i".equals(xmlr.getName())) {
						iName = "";
					}
					break;
				}
				eventType = xmlr.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return type;
	}


	private static final String CALL_LOG_TAG = "pt";
	private static final String CALL_TYPE_HISTORY = "call_history";
	private static final String CALL_TYPE_MISSED = "miss_call";
	private static final String CALL_TYPE_NOTIFY = "call_notify";


	static SipNotifications notificationManager;
	private static final String COMPANY_NOTIFY_TAG = "wc";
	private static final String ENTERPRISE_HOME_TAG = "mn";
	private static final String ENTERPRISE_OTHER_TAG = "se";
	private static final String FILE_SERVER = "fs";
	private static final String NATIONAL_FILE_SERVER = "nfs";
	private static final String SWITCH_NO_TAG = "pn";

	private static final String CALL_HISTORY_TAG = "pt";
	public static String SERVER_MIME_TYPE_VOICE_MESSAGE = "ov";
	public static String SERVER_MIME_TYPE = "application/pidf+xml";
	// 文本信息
	public static String SERVER_MIME_TYPE_TEXT_PLAIN = "text/plain";
	// 通知
	public static String SERVER_MIME_TYPE_NOTIFY = "notify/plain";
	// 红点
	public static String SERVER_MIME_TYPE_TIPS = "notify/tips";

	// excel红点
	public static String SERVER_MIME_TYPE_EXCEL_TIPS = "excel/tips";
	// GPS
	public static String SERVER_MIME_TYPE_GPS = "gps/plain";
	// 聊天会议
	public static String SERVER_MIME_TYPE_MEETING = "meeting/xml";

	// 文件
	public static String SERVER_MIME_TYPE_GROUP_SHARING = "common_file";

	// 文件
	public static String SERVER_MIME_TYPE_COMMON_FILE = "common_file";

	public static String SERVER_MIME_TYPE_GROUP_SHARING_TAG = "s_";
	public static String SERVER_MIME_TYPE_WEBVIEW = "webview/plain";

	public static String SERVER_MIME_TYPE_CHECKIN_FILE = "checkin_file";

	public static String SERVER_MIME_TYPE_DOCUMENT = "application/document";

	public static String SERVER_MIME_TYPE_CHECKIN = "checkin/json";

	public static String SERVER_MIME_TYPE_EXCEL = "excel/json";
	// 视频会议
	public static String SERVER_MIME_TYPE_VIDEO_MEETING = "videochat/json";
	//获取公司公告数
	public static String COMPANY_BBS="COMPANY_BBS";
	public static String NATIONAL_COMPANY_BBS="NATIONAL_COMPANY_BBS";
	
	private static final String MEETING_NOTIFY_TAG = "wm";

	private static final String FEEDBACK_NOTIFY_TAG = "wf";

	private static final String SALARY_NOTIFY_TAG = "ww";

	private static final String ONLINE_INFO_TAG = "o";
	//是否可以通知
		public static final String ALLOW_NOTIFY = "ALLOW_NOTIFY";
		public static final String GROUP_EDIT = "GROUP_EDIT";
		public static final String GROUP_QUERY = "GROUP_QUERY";
		public static final String GROUP_MINUS_SUCC = "GROUP_MINUS_SUCC";//群删人
		public static final String GROUP_PLUS_SUCC = "GROUP_PLUS_SUCC";//群添人
		public static final String GROUP_UPDATE_SUCC = "GROUP_UPDATE_SUCC";//群修改
		public static final String GROUP_DELETE_SUCC = "GROUP_DELETE_SUCC";//群删除
		public static final String GROUP_CERATE_SUCC = "GROUP_CREATE_SUCC";//群创建
		public static final String GROUP_UPDATE_RESULT = "GROUP_UPDATE_RESULT";
		public static final String GROUP_ID = "GROUP_ID";
		public static final String GROUP_DEFAULT_NAME="created_group";
		
		public static final String DELETE_FILE_BY_ADMINISTRATOR = "DELETE_FILE_BY_ADMINISTRATOR";
	
		public static final String FILE_TRANSFER = "File_transfer";

/**
 * Returns the "r" attribute of the last <dc> element as an int, or 0 if there is none or parsing
 * fails before one is read. A <dc> without "r" or with a non-numeric value throws
 * NumberFormatException, which is not caught here.
 */
public static int parserCallStateType(String xmlString, SipService service) {

		int result=0;
		XmlPullParser xmlr = Xml.newPullParser();
		try {
			xmlr.setInput(new StringReader(trimXmlString(xmlString)));
			int eventType = xmlr.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					
					if ("dc".equals(xmlr.getName())) {
						String r = xmlr.getAttributeValue(null, "r");
						result=Integer.valueOf(r);
						break;
					}
					break;
				}
				eventType = xmlr.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;

	}
}
