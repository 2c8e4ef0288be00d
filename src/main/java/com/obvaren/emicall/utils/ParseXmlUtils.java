/*
 * Turns XML pushed by the SIP server, plus some JSON and bracketed text bodies, into local state:
 * chat and call-log rows written through the content resolver, group records written through
 * DBHelper, preference values, and the SessionInfo and ServerInfo singletons, with broadcast
 * intents announcing each change. The two public entry points, parseServerXmlMessageByDom on the
 * service side and parseServerXmlMessageInMainUi on the UI side, check the root element name and
 * pass the element to private handlers; parseIMXmlMsg handles each chat element, and its k and l
 * resource ids drive paging through requestMoreMsgBroadcast. Static fields are shared by every
 * call: the server host taken from the last sender address, the notification helper, the one-time
 * date-reset flags, the member lists and the clock thread. parseServerXmlMessageByDom has to run
 * before parseIMXmlMsg and the tip helpers, because it sets the host and notification helper they
 * use to build addresses and show notifications.
 */
package com.obvaren.emicall.utils;
import android.content.Context;
import android.content.Intent;
import android.util.Xml;
import com.obvaren.emicall.R;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.models.SessionInfo;
import com.obvaren.emicall.service.NotificationHelper;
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
import android.text.TextUtils;
import com.obvaren.emicall.api.SipProfile;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.ServerInfo;
import com.obvaren.emicall.web.WebURlUtil;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Iterator;
import org.dom4j.Document;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import com.obvaren.emicall.api.SipManager;
import com.obvaren.emicall.api.ChatMessage;
import com.obvaren.emicall.api.AddressUtil;
import com.obvaren.emicall.filemanager.FileHelper;
import com.obvaren.emicall.models.CheckinMsg;
import com.obvaren.emicall.models.ExcelData;
import com.obvaren.emicall.models.FileInfo;
import com.obvaren.emicall.models.FileTransferHelper;
import com.obvaren.emicall.models.VideoMeetingData;
import com.obvaren.emicall.models.WebContactInfo;
import com.obvaren.emicall.models.WebMeeting;
import com.obvaren.emicall.models.WebMeetingNamtsoAccount;
import com.obvaren.emicall.web.DownLoader;
import com.obvaren.emicall.web.NamtSoFile;
import java.io.File;
import java.util.Arrays;
import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.ui.ConferenceListActivity;
import java.util.Date;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so all callers share one copy of the mutable fields below, such as the
 * server host, the reset flags and the clock thread.
 */
public class ParseXmlUtils {

	/**
	 * Compared against the name attribute of a member event in parserSessionInfo; a match sets
	 * result type 5.
	 */
	public static final String FAILURE = "f";
	
	public static final String GROUP_QUERY_AFTER_ADD_GROUP = "GROUP_QUERY_AFTER_ADD_GROUP";
	public static final String GROUP_UPDATE_SUCC_BROADCAST = "GROUP_UPDATE_SUCC_BROADCAST";
	// para for query
	public static final String GROUP_QUERY_TYPE = "GROUP_QUERY_TYPE";
	public static final String GROUP_QUERY_ONLY_QUERY = "GROUP_QUERY_ONLY_QUERY";
	// para for update
	public static final String GROUP_UPDATE_TYPE = "GROUP_UPDATE_TYPE";
	/**
	 * The value is 100 × 365 × 24 × 3600 × 1000, which is one hundred 365-day years in
	 * milliseconds. The same literal is added to timestamps in parseNotifyXmlMsg and
	 * insertNullMessage, and twice this amount is used for national groups.
	 */
	public static final long set_top = 3153600000000L;
	static boolean isFirstLogin = false;
	// ww allready Reset Date
	static boolean resetDateW_ALL = false;
	// wn allready Reset Date
	static boolean resetDateN_ALL = false;
	/**
	 * Both lists are wrapped with Collections.synchronizedList, so single add, remove and clear
	 * calls are synchronized on the list, but iterating over them still needs outside locking.
	 */
	public static List<String> oldLst = Collections
			.synchronizedList(new ArrayList<String>());
	public static List<String> newLst = Collections
			.synchronizedList(new ArrayList<String>());

	/**
	 * Empties both lists and resets the group counter in one call, so the three values always
	 * start over together.
	 */
	public static void clearList() {
		oldLst.clear();
		newLst.clear();
		groupNumber = 0;
	}

	/**
	 * Replaces the list reference instead of copying into it. After this call oldLst is the
	 * caller's plain ArrayList, and clearList empties that same object.
	 */
	public static void setOldLst(ArrayList<String> oldList) {
		oldLst = oldList;
	}

	public static final String RESULT = "r";
	public static final String SUCCESS = "s";
	public static final String PARSE_ACTION = "emicall_parse_action";
	public static final int PAGER_SIZE = 100;

	/**
	 * One formatter is shared by the notification parsers. Each of them calls applyPattern just
	 * before parsing, so they do not depend on a pattern set elsewhere.
	 */
	private static SimpleDateFormat formatter = new SimpleDateFormat();

	/**
	 * Only reset here, by clearList.
	 */
	public static int groupNumber = 0;
	public static final String REQUEST_MORE_MESSAGE = "REQUEST_MORE_MESSAGE";

	public static final String SYNC_ACCOUT = "SYNC_ACCOUNT";

	public static final String CLEAR_ACCOUT = "CLEAR_ACCOUNT";

	public static final String CLEAR_MESSAGE_ACCOUT = "CLEAR_MESSAGE_ACCOUT";

	

	public static final String ACTION_GROUP_SYNC_SUCC = "ACTION_GROUP_SYNC_SUCC";

	

	/**
	 * Background ticker started by parseServerXmlMessageInMainUi for a tm message. The public go
	 * flag is the only thing that ends its loop, because an interrupt during sleep is caught and
	 * the loop continues.
	 */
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
			// The offset is computed once from the sec attribute. For example, if sec is 1000100
			// and the local clock reads 1000000 seconds, sub is 100, and every tick broadcasts the
			// current local seconds plus 100. A local clock change after start therefore moves the
			// broadcast time as well.
			long t1 = Long.parseLong(r.attributeValue("sec"));
			long now = System.currentTimeMillis() / 1000;
			long sub = t1 - now;
			while (go) {
				long server = System.currentTimeMillis() / 1000;
				server = server + sub;
				Intent i = new Intent("update_time");
				i.putExtra("time", server);
				c.sendBroadcast(i);
				// InterruptedException only prints a stack trace, so Thread.interrupt does not
				// stop the ticker; setting go to false does.
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * parseServerXmlMessageInMainUi starts a ticker only while this is null. Nothing in this class
	 * sets it back to null, so later tm messages neither restart the ticker nor change its offset.
	 */
	static MyThread thread;
	static boolean go = true;
	/**
	 * Host part of the From address of the last body handled by parseServerXmlMessageByDom.
	 * parseIMXmlMsg, the group-action parser and the tip helpers all build sip URIs as "sip:user@"
	 * plus this value.
	 */
	private static String server = "";
	private static final String TAG = "ParseXmlUtils";
	private static final String ROOT_TAG = "rs";


	/**
	 * Trims surrounding whitespace, then cuts off anything after the last '>'. For example, "
	 * <a/>xyz " becomes "<a/>xyz" after trimming; the last '>' is at index 3 of 7, so the result
	 * is "<a/>". A string with no '>' at all gives lastIndexOf −1 and comes back empty. An empty
	 * string also stays empty.
	 */
	public static String trimXmlString(String msg) {
		String temp = msg.trim();
		int headIndex = temp.lastIndexOf(">");
		if (headIndex < temp.length() - 1) {
			temp = temp.substring(0, headIndex + 1);
		}
		return temp;
	}

	/**
	 * Scratch copy of SessionInfo.applicants. Each loop iterates this copy and removes from the
	 * real list, then breaks, so removing an entry does not disturb the iteration.
	 */
	private static ArrayList<String> applicants = new ArrayList<String>();

	
	/**
	 * Pull-parses a session-state body. The i element names the channel and may carry the current
	 * speaker (s) or a new applicant (ap). Nested u elements report member events that update
	 * SessionInfo. The return value is the type of the last member event seen, 2 when there is
	 * none. XML and IO errors are printed and the type reached so far is returned.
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
					if ("i".equals(xmlr.getName())) {
						iName = xmlr.getName();
						int count = xmlr.getAttributeCount();
						// The channel name is read by position, so it must be the first attribute
						// of i, whatever its name.
						String sessionId = xmlr.getAttributeValue(0);
						SessionInfo.getInstance().setChannelName(sessionId);
						// An i with only the channel attribute means no speaker, so the stored
						// speaker is cleared.
						if (count == 1) {
							SessionInfo.getInstance().setSpeaker("");
							break;
						} else

						{
							String speaker = xmlr.getAttributeValue(null, "s");
							String aqpplicant = xmlr.getAttributeValue(null,
									"ap");
							// When both s and ap are present, s wins and ap is ignored. The new
							// speaker is also taken off the applicant queue, so a member who was
							// granted the floor is no longer listed as waiting.
							if (speaker != null) {
								SessionInfo.getInstance().setSpeaker(speaker);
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
								// The applicant is appended only if not already queued, so
								// repeated ap reports for the same number do not create
								// duplicates.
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
					// Member events count only between the start and end of an i element; iName
					// records whether the parser is inside one.
					if ("i".equals(iName) && "u".equals(xmlr.getName())) {
						int eventCount = xmlr.getAttributeCount();
						// Attributes are read by position: index 0 is the member number and index
						// 1 the event name. A third attribute equal to "m" marks the member as
						// admin and raises the role passed to SessionInfo.add from 0 to 1.
						// Elements with fewer than two attributes are skipped.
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
							// Event "o". An optional r attribute is forwarded as an integer in a
							// CALL_TSX_INFO broadcast. If the member was in joinedList the result
							// is 1, otherwise the member is recorded in rejectedList and the
							// result is 3. In channels whose name contains "ptt" a member who had
							// joined stays listed through add with both flags false instead of
							// being removed.
							if (name.equals("o")) {
								String r = xmlr.getAttributeValue(null, "r");
								if (r != null) {
									Intent i = new Intent(
											"com.service.CALL_TSX_INFO");
									i.putExtra("call_tsx_info",
											Integer.valueOf(r));
									service.sendBroadcast(i);
								}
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
								// For "o", whether or not the member had joined, any pending
								// application by this member is dropped from the queue.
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
								// The flag assignment follows the if statement on the same line,
								// so it runs whether or not the text was appended.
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
								// For 830 the reason is prefixed with a name: if the number
								// contains '_', the local contact name for the part before it is
								// looked up, for example "1234" from "1234_x"; otherwise the raw
								// number is used.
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
				// Leaving i clears iName, so u elements that come after the i element closes are
				// ignored.
				case XmlPullParser.END_TAG:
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


	static NotificationHelper notificationManager;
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
 * Returns the integer r attribute of the last dc element in the body, or 0 when there is none.
 * Parser errors are printed and the value reached so far is returned.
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
	
	/**
	 * Service-side dispatcher. The body must start with "<?xml"; it is parsed with dom4j and
	 * routed by root name: rs is a batch of children, m one chat message, wc, wm, ww and wf
	 * notifications, pt a call-log entry, rg the user's group list, mn the latest resource ids,
	 * and se an account-sync trigger. Any exception is logged and ends handling of the body.
	 */
	public static void parseServerXmlMessageByDom(String bodyStr, String fromStr, String toStr, String identity, long timeStamp, SipService service, SipProfile account) {
		
		if(!TextUtils.isEmpty(bodyStr) && bodyStr.startsWith("<?xml")){
			// fromStr is expected to carry one wrapping character at each end, for example
			// "<host:5060>". Those two characters are dropped, and anything from the first ':' on
			// is cut, leaving "host". The result is stored in the shared server field for later
			// address building.
			server = fromStr.substring(1, fromStr.length() - 1);
			if(server.contains(":")){
				String[] strs = server.split(":");
				server = strs[0];
			}
			Log.i("ParseXmlUtils", "parseServerXmlMessageByDom, fromStr:" + fromStr + ", toStr:" + toStr + ", identity:" + identity 
					+ ", account.username:" + account.username + ", server: " + server + ", msg body:" + bodyStr);
			
			// Sets the shared helper that parseIMXmlMsg later uses to show notifications, so chat
			// parsing depends on this assignment having run.
			notificationManager = NotificationHelper.getInstance(service);
			
			SAXReader reader = new SAXReader();
			// external entities are resolved to empty content
			reader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			try {
	
				// The trimmed body is encoded as UTF-8 before parsing. The main-UI variant calls
				// getBytes() with the platform default charset instead.
				InputStream inputStream = new ByteArrayInputStream(trimXmlString(bodyStr).getBytes("UTF-8"));
			
				Document dom = reader.read(inputStream);
				
				Element root = dom.getRootElement();
				
				// Children of rs are handled in document order. gid, msgValue and the two sync ids
				// keep the values from the latest m child, so a later continue element checks
				// against the last message before it.
				if("rs".equals(root.getName())){
					
					Log.i("ParseXmlUtils", "parseIMXmlMsg()..." + ",[ROOT_TAG]:" + root.getName());
					
					// do the synchronization of message.
					String gid = "";
					String msgValue = "";
					String synLocalResourceId = "0";
					String synNationalResourceId = "0";
					for(Iterator i = root.elementIterator(); i.hasNext();){
						Element item = (Element)i.next();
						if("fs".equals(item.getName())){
							// set ftp info.
							parseFtpInfoXmlMessage(item, service);
						} else if("nfs".equals(item.getName())){
							parseNationalFtpInfoXmlMessage(item, service);
						} else if("m".equals(item.getName())){
							
							gid = item.attributeValue("g");
							msgValue = item.attributeValue("v"); 
							// Non-national messages update the local sync id and national ones the
							// national sync id. A side that had no m in this batch keeps "0".
							if(!CommonsUtils.isNationalGroup(msgValue)){
								
								synLocalResourceId = item.attributeValue("k");
								Log.i("ParseXmlUtils", "synLocalResourceId:+" + synLocalResourceId);
								
							} else{
								
								synNationalResourceId = item.attributeValue("k");
								Log.i("ParseXmlUtils", "synNationalResourceId:+" + synNationalResourceId);
								
							}
							
							parseIMXmlMsg(item, fromStr, toStr, bodyStr, service, account.username);
							
						} else if("finish".equals(item.getName())) {

							// finish marks the initial load as done, tells listeners with "over",
							// and break ignores any children after it.
							PreferencesProviderWrapper preProviderWrapper = new PreferencesProviderWrapper(service);
							
							preProviderWrapper.put("load_msgs", true);
							
							Intent intent = new Intent("over");
							
							service.sendBroadcast(intent);
							
							break;
							
						} else if("continue".equals(item.getName())){

							Log.i("ParseXmlUtils", "parseIMXmlMsg()..." + ", tag:[continue], gid:" + gid);
							
							// Integer.parseInt throws if an m child carried a non-numeric k. That
							// exception reaches the outer catch and ends handling of the whole
							// body.
							int minLocalRid = Integer.parseInt(synLocalResourceId);
							int minNationalRid = Integer.parseInt(synNationalResourceId);
							
							String maxLocalRid = new PreferencesProviderWrapper(service).getPreferenceStringValue("max_msg_id");
							
							String maxNationalRid = new PreferencesProviderWrapper(service).getPreferenceStringValue("max_national_msg_id");
							
							if(CommonsUtils.isNationalGroup(msgValue)){
								
								String maxNationalCursorRid = new PreferencesProviderWrapper(service).getPreferenceStringValue("max_national_cursor_msg_id");
								String maxNationalCheckRid = new PreferencesProviderWrapper(service).getPreferenceStringValue("max_national_check_msg_id");
								
								Log.i("ParseXmlUtils", "parseIMXmlMsg()..." + ", tag:[continue], maxNationalCursorRid:" + maxNationalCursorRid);
								Log.i("ParseXmlUtils", "parseIMXmlMsg()..." + ", tag:[continue], maxNationalCheckRid:" + maxNationalCheckRid);
								Log.i("ParseXmlUtils", "parseIMXmlMsg()..." + ", tag:[continue], minNationalRid:" + minNationalRid);
								
								if(maxNationalCursorRid != null && maxNationalCheckRid != null){
									
									if((msgValue.equals("12") || gid.equals("n_all")) && Integer.parseInt(maxNationalCursorRid) > minNationalRid){
										
										Log.i("ParseXmlUtils", "parseIMXmlMsg()..." + ", tag:[continue], n_all return ");
										
										break;
										
									}
								}
								
								
							}else{
								
								String maxLocalCursorRid = new PreferencesProviderWrapper(service).getPreferenceStringValue("max_local_cursor_msg_id");
								String maxLocalCheckRid = new PreferencesProviderWrapper(service).getPreferenceStringValue("max_local_check_msg_id");
								
								Log.i("ParseXmlUtils", "parseIMXmlMsg()..." + ", tag:[continue], maxLocalCursorRid:" + maxLocalCursorRid);
								Log.i("ParseXmlUtils", "parseIMXmlMsg()..." + ", tag:[continue], maxLocalCheckRid:" + maxLocalCheckRid);
								Log.i("ParseXmlUtils", "parseIMXmlMsg()..." + ", tag:[continue], minLocalRid:" + minLocalRid);
								
								if(maxLocalCursorRid != null && maxLocalCheckRid != null){
									
									if((msgValue.equals("2") || gid.equals("w_all")) && Integer.parseInt(maxLocalCursorRid) > minLocalRid){
										
										Log.i("ParseXmlUtils", "parseIMXmlMsg()..." + ", tag:[continue], w_all return ");
										
										break;
										
									}
									
								}
								
								
							}
							
							// The next page starts at the highest resource id already stored in
							// the database and ends at the max ids saved from the last mn message.
							// It asks for channel "10" with order "1". requestMoreMsgBroadcast
							// sends nothing when both ranges are empty.
							String minLocalRid1 = DBHelper.getInstance().getMaxResourceId(service, "local");
							String minNationalRid1 = DBHelper.getInstance().getMaxResourceId(service, "national");
							Log.i("ParseXmlUtils", "requestMoreMsgBroadcast()..." + ",continue, minLocalRid1:" + minLocalRid1 + ", maxLocalRid:" + maxLocalRid 
									+ ", minNationalRid1:" + minNationalRid1 + ", maxNationalRid:" +maxNationalRid);
							requestMoreMsgBroadcast(service, minLocalRid1, maxLocalRid, "", minNationalRid1, maxNationalRid, "", "10", "1");
						} else if("wc".equals(item.getName())|| "wm".equals(item.getName())
								|| "ww".equals(item.getName())|| "wf".equals(item.getName())){
							parseNotifyXmlMsg(item, service);
						}
					}
				} else if("m".equals(root.getName())){

					parseIMXmlMsg(root, fromStr, toStr, bodyStr, service, account.username);

				} else if("wc".equals(root.getName())|| "wm".equals(root.getName())
						|| "ww".equals(root.getName())|| "wf".equals(root.getName())){

					parseNotifyXmlMsg(root, service);

				}else if("pt".equals(root.getName())){

					parseCallLogXmlMsg(root, service);
				} else if("rg".equals(root.getName())) {
					
					parseSelfInGroupXmlMsg(root,service);
					
				} else if("mn".equals(root.getName())) {
					
					Log.i("ParseXmlUtils", "mn ...," + ", m:" + root.attributeValue("m") + ", n:" + root.attributeValue("n"));
					
					boolean firstRun = new PreferencesProviderWrapper(service).getBoolean("emi_first_run",true);
					
					String clearAll = new PreferencesProviderWrapper(service).getString("EMI_CLEAR_ALL",null);
					
					if(firstRun){
						
						Log.i("ParseXmlUtils", "requestMoreMsgBroadcast()..., [mx]: request local group " + " firstRun = " + firstRun);
						
						// Seeding the cursor with m means the paging below sees nothing older to
						// fetch on a fresh install.
						new PreferencesProviderWrapper(service).put("max_local_cursor_msg_id", root.attributeValue("m"));
						
						new PreferencesProviderWrapper(service).put("emi_first_run", false);
						
						String xml = BuildXmlUtils.buildQuerySelfInGroupXml("x","0");
						
						service.sendRequest(xml,WebURlUtil.getInstance().getAccount().id);
						
						if(root.attributeValue("n") != null){
							
							Log.i("ParseXmlUtils", "requestMoreMsgBroadcast()..., [mn]: request national group " + " firstRun");
							
							new PreferencesProviderWrapper(service).put("max_national_cursor_msg_id", root.attributeValue("n"));
							
							xml = BuildXmlUtils.buildQuerySelfInGroupXml("m","0");

							service.sendRequest(xml,WebURlUtil.getInstance().getAccount().id);

						}
						
					}
					
					
					// max_msg_id is stored first because parseIMXmlMsg compares each incoming k
					// with it to decide when to broadcast "over".
					new PreferencesProviderWrapper(service).put("max_msg_id", root.attributeValue("m"));
					
					// EMI_CLEAR_ALL remembers whether the previous mn had an n attribute ("n") or
					// not ("m"). When that changes, CLEAR_ACCOUNT and CLEAR_MESSAGE_ACCOUT are
					// broadcast. On a change to national, the national cursor is also reset to n
					// and the national group list is requested again.
					if(root.attributeValue("n") != null){
						
						if(clearAll != null&& clearAll.equals("m")){
							
							new PreferencesProviderWrapper(service).put("max_national_cursor_msg_id", root.attributeValue("n"));
							
							Intent i= new Intent("CLEAR_ACCOUNT");
							
							Intent accountIntent= new Intent("CLEAR_MESSAGE_ACCOUT");
							
							service.sendBroadcast(i);
							
							service.sendBroadcast(accountIntent);
							
							String xml = BuildXmlUtils.buildQuerySelfInGroupXml("m","0");
							
							service.sendRequest(xml,WebURlUtil.getInstance().getAccount().id);
						}
						
						new PreferencesProviderWrapper(service).put("EMI_CLEAR_ALL", "n");	
						new PreferencesProviderWrapper(service).put("national_group", true);
						new PreferencesProviderWrapper(service).put("max_national_msg_id", root.attributeValue("n"));
					}else{
						if(clearAll != null&& clearAll.equals("n")){
							
							Intent i= new Intent("CLEAR_ACCOUNT");
							
							Intent accountIntent= new Intent("CLEAR_MESSAGE_ACCOUT");
							
							service.sendBroadcast(i);
							
							service.sendBroadcast(accountIntent);
						}
						new PreferencesProviderWrapper(service).put("EMI_CLEAR_ALL", "m");
						new PreferencesProviderWrapper(service).put("national_group", false);
						
					}
					
					// The local range starts from the larger of the database maximum and the
					// stored cursor. For example, with m = 120, database max 100 and cursor 110,
					// the lower bound becomes "110" and remainLocal is 10. remainLocal is only
					// logged.
					String maxLocalDbRid = DBHelper.getInstance().getMaxResourceId(service, "local");
					
					String maxLocalCursorRid = new PreferencesProviderWrapper(service).getPreferenceStringValue("max_local_cursor_msg_id");
					
					if(maxLocalCursorRid == null){
						
						maxLocalCursorRid = "0";
						
					}
					
					String maxLocalRid = root.attributeValue("m");
					
					int remainLocal = Integer.parseInt(maxLocalRid) - Math.max(Integer.parseInt(maxLocalDbRid), Integer.parseInt(maxLocalCursorRid));
					
					maxLocalDbRid = Math.max(Integer.parseInt(maxLocalDbRid), Integer.parseInt(maxLocalCursorRid)) + "";
					
					Log.i("ParseXmlUtils", "requestMoreMsgBroadcast()..., local" + ", maxLocalDbRid:" +maxLocalDbRid 
						+ ", maxLocalRid:" + maxLocalRid + ", remainLocal:" +remainLocal);
					
					// The check id is the newest id known from the server. parseIMXmlMsg uses it
					// to tell whether a message's l points past what this mn reported.
					new PreferencesProviderWrapper(service).put("max_local_check_msg_id", maxLocalRid);
					
					String maxNationDbRid = "0";
					String maxNationalRid = "0";
					if(root.attributeValue("n") != null){
						
						maxNationDbRid = DBHelper.getInstance().getMaxResourceId(service, "national");
						
						String maxNationalCursorRid = new PreferencesProviderWrapper(service).getPreferenceStringValue("max_national_cursor_msg_id");
						
						// With no national cursor stored, n itself is used. The lower bound then
						// equals n, the national range is empty, and only the local side can
						// trigger a request. For example, n = 50 and database max 30 give a bound
						// of "50", and 50 >= 50.
						if(maxNationalCursorRid == null){
							
							Log.i("ParseXmlUtils", "set national cursor rid");
							
							maxNationalCursorRid = root.attributeValue("n");
							
						}
						
						maxNationalRid = root.attributeValue("n");
						
						int remainNational = Integer.parseInt(maxNationalRid) - Math.max(Integer.parseInt(maxNationDbRid), Integer.parseInt(maxNationalCursorRid));
						
						maxNationDbRid = Math.max(Integer.parseInt(maxNationDbRid), Integer.parseInt(maxNationalCursorRid)) + "";
						
						Log.i("ParseXmlUtils", "requestMoreMsgBroadcast()..., national" + ", maxNationDbRid:" + maxNationDbRid 
								+ ", maxNationalRid:" +maxNationalRid + ", remainNational:" +remainNational);
						
						new PreferencesProviderWrapper(service).put("max_national_check_msg_id", root.attributeValue("n"));
						
					}
					
					Log.i("ParseXmlUtils", "mx fetch more message..., maxLocalDbRid:" +maxLocalDbRid + "maxLocalRid:" + maxLocalRid);
					
					// Lower bounds are the computed maxima and upper bounds the server's newest
					// ids. National bounds stay "0" and "0" when there is no n.
					requestMoreMsgBroadcast(service, maxLocalDbRid, maxLocalRid, "", maxNationDbRid, maxNationalRid, "", "10", "1");
					
				} else if("se".equals(root.getName())){
					
					String st = root.attributeValue("st");
					
					if("0".equals(st)){
						
						Intent i = new Intent("SYNC_ACCOUNT");
						
						service.sendBroadcast(i);
						
					}
					
				}
			} catch (Exception e) {
				
				Log.i("ParseXmlUtils", "\te.printStackTrace():" + e.toString());
				
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Parses a server xml message that is handled in the main UI.
	 */
	public static void parseServerXmlMessageInMainUi(String bodyStr, String fromStr, String toStr, String identity, long timeStamp, Context context, SipProfile account) {
		
		// UI-side dispatcher for pn (callback number), tc (conference control), tm (server time)
		// and o (online status). Independent if statements route by root name.
		if(!TextUtils.isEmpty(bodyStr) && bodyStr.startsWith("<?xml")){
			
			Log.i("ParseXmlUtils", "parseServerXmlMessageInMainUi, fromStr:" + fromStr + ", toStr:" + toStr + ", identity:" + identity 
					+ ", msg body:" + bodyStr + ",account.username:" + account.username);
			
			notificationManager = NotificationHelper.getInstance(context);
			
			SAXReader reader = new SAXReader();
			// external entities are resolved to empty content
			reader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			
			
			try {
				
				// getBytes() uses the platform default charset, unlike the service-side
				// dispatcher, which encodes UTF-8.
				InputStream inputStream = new ByteArrayInputStream(trimXmlString(bodyStr).getBytes());
				
				Document dom = reader.read(inputStream);
				
				Element root = dom.getRootElement();
				
				if("pn".equals(root.getName())){
					
					parsePbxNoXmlMsg(root,context);
					
				}
				
			
				
				// When n is "0", both ServerInfo lists are emptied and the call-log screen is told
				// before the tc entries are applied. A missing n throws, and the catch below drops
				// the message.
				if("tc".equals(root.getName())){
					
					if(root.attributeValue("n").equals("0")){
						ServerInfo.getInstance().allList.clear();
						ServerInfo.getInstance().controlList.clear();
						Intent i = new Intent("calllogs_update");
						context.sendBroadcast(i);
					}
					
					parseTeleConferenceXmlMsg(root,context);
				}
				
				// The ticker starts only when tm has exactly two attributes, one of them sec, and
				// no ticker exists yet.
				if("tm".equals(root.getName())){
					
					if(root.attributeCount() == 2){
						
						if(root.attributeValue("sec") != null && thread == null){
							
							thread = new MyThread(context, root);
							thread.start();
							
						}
						
					}
					
					
				}
				
				// Each child of o goes to parseOnlineINfoXmlMsg. Its early-exit result is ignored
				// here, so one child ending early does not stop the next.
				if("o".equals(root.getName())){
					
					Iterator<?> iterator = root.elementIterator();
					
					while(iterator.hasNext()){
						
						Element next = (Element) iterator.next();
						
						if(next != null){
							
							parseOnlineINfoXmlMsg(next, context);
							
						}
					}
				}
				
				
			}catch(Exception e){
				e.printStackTrace();
			}
			
			
		}
		
	}

	/**
	 * Copies the file server address, user and password attributes into preferences under fixed
	 * keys. Missing attributes are passed on as null. The log line contains only the address and
	 * user.
	 */
	public static void parseFtpInfoXmlMessage(Element item,Context c){
		String address = item.attributeValue("a");
		String username = item.attributeValue("u");
		String password = item.attributeValue("p");
		
		Log.i("ParseXmlUtils", "parseFtpInfoXmlMessage(), fs address:" + address + ", username:" + username);
		
		PreferencesProviderWrapper prefsWrapper = new PreferencesProviderWrapper(c);
		
		prefsWrapper.put("fileaddress", address);
		
		prefsWrapper.put("fileusername", username);
		
		prefsWrapper.put("filepassword", password);

	}
	
	/**
	 * Same as parseFtpInfoXmlMessage but with the nation-prefixed keys, so local and national file
	 * server settings are kept apart.
	 */
	public static void parseNationalFtpInfoXmlMessage(Element rootNode,Context context){
			String address = rootNode.attributeValue("a");
			String username = rootNode.attributeValue("u");
			String password = rootNode.attributeValue("p");
			Log.i("ParseXmlUtils","parseNationalFtpInfoXmlMessage(), fs address:"+address+", username:"+username);
			PreferencesProviderWrapper mPreferencesProviderWrapper = new PreferencesProviderWrapper(context);
			mPreferencesProviderWrapper.put("nationfileaddress", address);
			mPreferencesProviderWrapper.put("nationfileusername", username);
			mPreferencesProviderWrapper.put("nationfilepassword", password);
	}
	
	public static String removeEid(String sip){
		// drops the fixed-position id segment (characters 8 to 16) from the address
		StringBuffer sipBuffer=new StringBuffer(sip);
		// For example, "sip:1001ABCDEFGHI@srv" keeps indices 0 to 7 ("sip:1001"), drops the nine
		// characters at 8 to 16, and returns "sip:1001@srv". StringBuffer.delete stops at the end
		// of the text when it is shorter than 17 characters, but throws when it is shorter than 8.
		sipBuffer.delete(8,17);
		String deleted=sipBuffer.toString();
	  	Log.i("ParseXmlUtils","removeEid()..., sip:"+sip+", deleted:"+deleted);
		return deleted;
	}
	
	public static String removeSuperEid(String sip){
		// drops the fixed-position id segment (characters 12 to 20) from the address
		StringBuffer sipBuffer=new StringBuffer(sip);
		// For example, "sip:00011001ABCDEFGHI@srv" loses indices 12 to 20 and becomes
		// "sip:00011001@srv". Strings shorter than 12 characters make delete throw.
		sipBuffer.delete(12,21);
		String deleted=sipBuffer.toString();
	  	Log.i("ParseXmlUtils","removeSuperEid()..., sip:"+sip+", deleted:"+deleted);
		return deleted;
	}
	
	public static String removeOB(String sip){
		String deleted=sip;
		// replaceAll takes a regex, but ";ob" has no special characters, so every literal
		// occurrence is removed, not only a trailing one.
		deleted=deleted.replaceAll(";ob", "");
		Log.i("ParseXmlUtils","removeOB()..., before:"+sip+", deleted:"+deleted);
		return deleted;
	}
	
	public static String[] parseResponseKey(String key){
		// key has the form "s=<seconds>;k=<mrid>;l=<lrid>"
		long now = System.currentTimeMillis();
		String[] keys=key.split(";");
		// The parts are read by position and their prefixes stripped. For example,
		// "s=1700;k=12;l=9" gives {"1700000", "12", "9"}, with the seconds turned into
		// milliseconds. A key with fewer than three parts throws ArrayIndexOutOfBoundsException,
		// and a non-numeric s throws NumberFormatException.
		long lstimeInSecond=Long.parseLong(keys[0].replace("s=", ""));
		String lstime=(lstimeInSecond*1000)+"";
		String mrid=keys[1].replace("k=", "");
		String lrid=keys[2].replace("l=", "");
		String[] parsed= new String[]{lstime,mrid,lrid};
		Log.i("ParseXmlUtils","parseResponseKey()..., key:"+key+", timestamp:"+parsed[0]+", mrid:"+parsed[1]+", lrid:"+parsed[2]);
		return parsed;
	}
	
	/**
	 * Returns the v attribute of the last element named m, compared ignoring case, or null when
	 * the input is not XML or has no m. The captured text content is only logged.
	 * parseMessageValue below is the same method with a different log label.
	 */
	public  static String parseMessagePattern(final String xmlStr){
		String content="";
		String name="";
		String text=null;
		String value="";
    	if(xmlStr.startsWith("<?xml")){
    		XmlPullParser parser = Xml.newPullParser();
    		try {
    			parser.setInput(new StringReader(trimXmlString(xmlStr)));
    			int eventType = parser.getEventType();
    			while (eventType != XmlPullParser.END_DOCUMENT) {
    				switch (eventType) {
    				case XmlPullParser.START_DOCUMENT:
    					break;
    				case XmlPullParser.START_TAG:
    					name = parser.getName();
    					if (name.equalsIgnoreCase("m")) {
    						value = parser.getAttributeValue(null, "v");
    						text = value;
    					}
    					break;
    				case XmlPullParser.TEXT:
    					content = parser.getText();
    					break;
    				case XmlPullParser.END_TAG:
    					break;
    				}
    				eventType = parser.next();
    			}
    		} catch (XmlPullParserException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    		Log.i("ParseXmlUtils","parseMessagePattern()..., xmlStr:"+xmlStr+", body:"+content+", tag:"+name+", pattern:"+text);
    	}
	  
    	return text;
	}
	
	/**
	 * Same walk as parseMessagePattern but returns the t attribute of the last m element.
	 */
	public  static String parseMessageType(final String xmlStr){
		String content="";
		String name="";
		String text=null;
		String value="";
    	if(xmlStr.startsWith("<?xml")){
    		XmlPullParser parser = Xml.newPullParser();
    		try {
    			parser.setInput(new StringReader(trimXmlString(xmlStr)));
    			int eventType = parser.getEventType();
    			while (eventType != XmlPullParser.END_DOCUMENT) {
    				switch (eventType) {
    				case XmlPullParser.START_DOCUMENT:
    					break;
    				case XmlPullParser.START_TAG:
    					name = parser.getName();
    					if (name.equalsIgnoreCase("m")) {
    						value = parser.getAttributeValue(null, "t");
    						text = value;
    					}
    					break;
    				case XmlPullParser.TEXT:
    					content = parser.getText();
    					break;
    				case XmlPullParser.END_TAG:
    					break;
    				}
    				eventType = parser.next();
    			}
    		} catch (XmlPullParserException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    		Log.i("ParseXmlUtils","parseMessageType()..., xmlStr:"+xmlStr+", body:"+content+", tag:"+name+", type:"+text);
    	}
	  
    	return text;
	}
	
	/**
	 * Returns the v attribute of the last m element, the same result as parseMessagePattern.
	 */
	public  static String parseMessageValue(final String xmlStr){
		String content="";
		String name="";
		String text=null;
		String value="";
    	if(xmlStr.startsWith("<?xml")){
    		XmlPullParser parser = Xml.newPullParser();
    		try {
    			parser.setInput(new StringReader(trimXmlString(xmlStr)));
    			int eventType = parser.getEventType();
    			while (eventType != XmlPullParser.END_DOCUMENT) {
    				switch (eventType) {
    				case XmlPullParser.START_DOCUMENT:
    					break;
    				case XmlPullParser.START_TAG:
    					name = parser.getName();
    					if (name.equalsIgnoreCase("m")) {
    						value = parser.getAttributeValue(null, "v");
    						text = value;
    					}
    					break;
    				case XmlPullParser.TEXT:
    					content = parser.getText();
    					break;
    				case XmlPullParser.END_TAG:
    					break;
    				}
    				eventType = parser.next();
    			}
    		} catch (XmlPullParserException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    		Log.i("ParseXmlUtils","parseMessageType()..., xmlStr:"+xmlStr+", body:"+content+", tag:"+name+", msgValue:"+text);
    	}
	  
    	return text;
	}
	
	/**
	 * Returns the dl attribute of the last p element, or null.
	 */
	public  static String parseFileName(final String xmlStr){
		String content="";
		String name="";
		String text=null;
		String value="";
    	if(xmlStr.startsWith("<?xml")){
    		XmlPullParser parser = Xml.newPullParser();
    		try {
    			parser.setInput(new StringReader(trimXmlString(xmlStr)));
    			int eventType = parser.getEventType();
    			while (eventType != XmlPullParser.END_DOCUMENT) {
    				switch (eventType) {
    				case XmlPullParser.START_DOCUMENT:
    					break;
    				case XmlPullParser.START_TAG:
    					name = parser.getName();
    					if (name.equalsIgnoreCase("p")) {
    						value = parser.getAttributeValue(null, "dl");
    						text = value;
    					}
    					break;
    				case XmlPullParser.TEXT:
    					content = parser.getText();
    					break;
    				case XmlPullParser.END_TAG:
    					break;
    				}
    				eventType = parser.next();
    			}
    		} catch (XmlPullParserException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    		Log.i("ParseXmlUtils","parseFileName()..., xmlStr:"+xmlStr+", body:"+content+", tag:"+name+", name:"+text);
    	}
	  
    	return text;
	}
	
	/**
	 * Returns the text of the last t element. nextText leaves the parser on that element's end
	 * tag, so the following next() continues normally. If a t element contains child elements,
	 * nextText throws; the exception is printed and the text found so far is returned.
	 */
	public  static String parseMessageXML(final String xmlStr){
		String content="";
		String name="";
		String text=null;
    	if(!xmlStr.startsWith("<?xml")){
    		return text;
    	}
    	XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new StringReader(trimXmlString(xmlStr)));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("t")) {
						text=  parser.nextText();
					}
					break;
				case XmlPullParser.TEXT:
					content = parser.getText();
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.i("ParseXmlUtils","parseMessageXML()..., xmlStr:"+xmlStr+", body:"+content+", tag:"+name+", text:"+text);
	  
    	return text;
	}
	
	/**
	 * Returns the i attribute of the last m element, or null.
	 */
	public static String parseMsgIdentity(final String xmlStr){
		String content="";
		String name="";
		String text=null;
		String value="";
    	if(xmlStr.startsWith("<?xml")){
    		XmlPullParser parser = Xml.newPullParser();
    		try {
    			parser.setInput(new StringReader(trimXmlString(xmlStr)));
    			int eventType = parser.getEventType();
    			while (eventType != XmlPullParser.END_DOCUMENT) {
    				switch (eventType) {
    				case XmlPullParser.START_DOCUMENT:
    					break;
    				case XmlPullParser.START_TAG:
    					name = parser.getName();
    					if (name.equalsIgnoreCase("m")) {
    						value = parser.getAttributeValue(null, "i");
    						text = value;
    					}
    					break;
    				case XmlPullParser.TEXT:
    					content = parser.getText();
    					break;
    				case XmlPullParser.END_TAG:
    					break;
    				}
    				eventType = parser.next();
    			}
    		} catch (XmlPullParserException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    		Log.i("ParseXmlUtils","parseMsgIdentity()..., xmlStr:"+xmlStr+", body:"+content+", tag:"+name+", identity:"+text);
    	}
	  
    	return text;
	}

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

		// The ep_id preference is used as a prefix in national mode. There the user's own id is
		// ep_id plus username, and sender1 gets the same prefix for message values 0 to 4, so the
		// two can be compared directly.
		String esnLocal = prefsWrapper.getString("ep_id", "");

		boolean IS_NATIONAL_COMPANY_MODE = false;
		if (prefsWrapper.getBoolean("IS_SUPER_IP", false)) {
			IS_NATIONAL_COMPANY_MODE = true;
		}

		String myself = "";
		if (IS_NATIONAL_COMPANY_MODE) {
			myself = esnLocal + WebURlUtil.getInstance().getUserName();
		} else {
			myself = WebURlUtil.getInstance().getUserName();
		}
		System.currentTimeMillis();

		// For group messages the sender becomes the group id g; without g it is the user u.
		if (root.attribute("g") != null) {
			sender = root.attributeValue("g");
		} else {
			sender = root.attributeValue("u");
		}

		if (root.attribute("u") != null) {
			yunXiaoWoSender = root.attributeValue("u");

		}
		String sender1 = BuildXmlUtils
				.extractUsername(root.attributeValue("u"));

		if (root.attribute("r") != null) {
			receiver1 = BuildXmlUtils.extractUsername(root.attributeValue("r"));
		}
		// s is in seconds. A missing or non-numeric s throws here, and the exception is caught by
		// the dispatcher that called this method.
		timeStamp = Long.parseLong(root.attributeValue("s"));// 发送的时间

		gid = root.attributeValue("g");
		name = root.attributeValue("n");
		time = root.attributeValue("s");
		msgType = root.attributeValue("t");
		// Milliseconds as a string; for example, s = 1700000000 gives "1700000000000".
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

		// By operator precedence this reads as (non-empty and "1") or "11". For both P2P values
		// the sender is taken from u and cut at the first '_', so "1001_ab" becomes "1001".
		if (!TextUtils.isEmpty(msgValue) && msgValue.equals("1")
				|| msgValue.equals("11")) {
			sender = root.attributeValue("u");
			if (!TextUtils.isEmpty(sender) && sender.contains("_")) {
				sender = sender.substring(0, sender.indexOf("_"));
			}
		}

		String[] user;
		// The receiver is the account name without server; when it contains '_', only the part
		// before it is kept, with ep_id prepended for national groups.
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

		// When no cursor is stored yet, it is seeded with the database's highest resource id, or
		// "0" when that is null, and saved, so the comparisons below always have a number.
		if (CommonsUtils.isNationalGroup(msgValue)) {
			maxNationalRid = prefsWrapper
					.getPreferenceStringValue("max_national_cursor_msg_id");
			if (maxNationalRid == null) {
				maxNationalRid = DBHelper.getInstance().getMaxResourceId(context, "national");
				Log.i("ParseXmlUtils", "maxNationalRid == null " + maxNationalRid);
				if (maxNationalRid == null) {
					maxNationalRid = "0";
				}
				prefsWrapper.put(
						"max_national_cursor_msg_id", maxNationalRid);
			}
		} else {
			maxLocalRid = prefsWrapper
					.getPreferenceStringValue("max_local_cursor_msg_id");
			if (maxLocalRid == null) {
				maxLocalRid = DBHelper.getInstance().getMaxResourceId(context, "local");
				Log.i("ParseXmlUtils", "maxLocalRid == null " + maxLocalRid);
				if (maxLocalRid == null) {
					maxLocalRid = "0";
				}

				prefsWrapper.put(
						"max_local_cursor_msg_id", maxLocalRid);
			}
		}

		try {
			if (CommonsUtils.isNationalGroup(msgValue)) {
				// The cursor only moves forward: it becomes k only when k is greater than the
				// stored value.
				if (Integer.parseInt(rid) > Integer.parseInt(maxNationalRid)) {// 如果该消息rid大于数据库中的maxRid
					prefsWrapper.put(
							"max_national_cursor_msg_id", rid);
				}

				int checkId = Integer.parseInt(prefsWrapper
						.getPreferenceStringValue("max_national_check_msg_id"));// 通知消息比较
				int lasrId = Integer.parseInt(lrid);
				Log.i("ParseXmlUtils", "checkId (), checkId " + checkId + ", lasrId:"+ lasrId);

				// When the message's l is newer than the check id, is not an Excel part (type 99),
				// and is not already stored, exactly that one item is requested. For example, l =
				// 205 and check 200 send the range "204" to "205", which requestMoreMsgBroadcast
				// turns into 204 to 206.
				if (lasrId > checkId
						&& !msgType.equals("99")
						&& !DBHelper.getInstance().hasResource(lrid)) {
					Log.i("ParseXmlUtils", "+++++++++check last item!");
					requestMoreMsgBroadcast(context, "0", "0", "",
							"" + (lasrId - 1), "" + lasrId, "", "1", "1");
				}
			} else {

				if (Integer.parseInt(rid) > Integer.parseInt(maxLocalRid)) {// 如果该消息rid大于数据库中的maxRid
					prefsWrapper.put(
							"max_local_cursor_msg_id", rid);
				}

				int checkId = Integer.parseInt(prefsWrapper
						.getPreferenceStringValue("max_local_check_msg_id"));// 通知消息比较
				int lasrId = Integer.parseInt(lrid);
				Log.i("ParseXmlUtils", "checkId (), checkId " + checkId + ", lasrId:"+ lasrId);

				if (lasrId > checkId
						&& !msgType.equals("99")
						&& !DBHelper.getInstance().hasResource(lrid)) {
					Log.i("ParseXmlUtils", "+++++++++check last item!");
					requestMoreMsgBroadcast(context, "" + (lasrId - 1), ""
							+ lasrId, "", "0", "0", "", "1", "1");
				}
			}
		} catch (NumberFormatException e) {

		}
		Log.i("ParseXmlUtils", "parseIMXmlMsg()" + "msgValue:" + msgValue + "msgType:"+ msgType);
		// Group operations for values 0, 4, 10 and 14. Types 20 to 27 each return from their
		// branch, so their child elements are never read as text or file content. Any other type
		// falls through to the child loop below.
		if (msgValue.equals("0") || msgValue.equals("10")
				|| msgValue.equals("4") || msgValue.equals("14")) {
			// 群组操作
			if (msgType.equals("20")) { // 新建群组

				/* 获取返回的时间戳,用于历史消息获取 */
				time = root.attributeValue("s") + "000";// 数据库是修改为以毫秒保存,这里刚好到秒,所以可以做以上加法
				sender = root.attributeValue("u");
				gid = root.attributeValue("g");
				String notify = "1";

				name = Base64Utils
						.decode(root.attributeValue("n"));

				Log.i("ParseXmlUtils", "parseGroupXmlMsg() add group ..., id:" + gid + ", name:" + name + ", creater:" + sender + ", notify:" + notify + ", time:" + time);

				String groupMembers = "";
				String esn = "";
				// Members come from the comma-separated n attribute of each u child. In national
				// mode for values 10 and 14 each number gets that child's e attribute as a prefix,
				// so n = "1001,1002" with e = "0003" gives "00031001,00031002".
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
				// The creator stored in the description is the part of u before the first '_'.
				String who[] = sender.split("_");
				w.setQuantity(msgValue);// 用于区分本地还是国内
				w.setDescription(who[0]); // 用于记录 创建人
				if (TextUtils.isEmpty(notify)) {
					w.setNotify("1");
				} else {
					w.setNotify(notify);
				}

				// When ak is present it replaces k as the resource id of the placeholder message.
				String temprid = root.attributeValue("ak");
				if (temprid != null) {
					rid = temprid;
				}

				// 生成群组同时在对话框中插入createGroup消息
				if (gid != null && (gid.startsWith("g_") || gid.startsWith("c_"))) {
					insertNullMessage(context, gid, time, "0", w.getMname(),
							rid, lrid);
				}

				DBHelper.getInstance().insertWebMeeting(w);

				// The "1" result is turned into "s" inside sendUpdateBrocast.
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
						// Being added to the group takes the gid out of the transfer helper's mid
						// list, the reverse of the kick and delete branches, which add it.
						FileTransferHelper.getInstance().getMidList()
								.remove(gid);
					}
					// Members are merged into the stored group by addLocalGroupMembers; an empty
					// list skips the merge.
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
								// In national mode for values 10 and 14, each member id is split
								// by position: the first four characters are used as the ep_id and
								// the next four as the number. For example, "00031001" gives
								// "0003" and "1001". Members not found in contacts are appended
								// raw, without the trailing space.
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

				// The tip is stored as an already-read notify/tips message. The resource id query
				// below keeps a repeated push of the same event from being stored twice.
				ChatMessage msg = new ChatMessage("sip:" + sender + "@"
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
				msg.setLastResourceId(lrid);
				msg.setMsgType(msgType);
				msg.setMsgValue(msgValue);

				ContentResolver cr = context.getContentResolver();
				Cursor isDuplicated = cr.query(ChatMessage.MESSAGE_URI,
						new String[] { "resource_id" },
						"resource_id =? ",
						new String[] { msg.getResourceId() }, null);

				Log.i("ParseXmlUtils", "parseIMXmlMsg()...,group join in  insert the message to the DB..., tag:" + ", text:"
						+ msgText + ", canonicFromStr:" + canonicFromStr
						+ ", receiver:" + receiver + ", msgValue:" + msgValue
						+ ", msgType:" + msgType + ", isDuplicated:"
						+ isDuplicated);

				if (isDuplicated.getCount() == 0) {
					cr.insert(ChatMessage.MESSAGE_URI, msg.toContentValues());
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
								// In national mode for groups other than 10 and 14, the first four
								// characters are cut from myself so it can match member ids that
								// carry no prefix. This runs once for each u child.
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
				// If the user is among those removed, all local data for the group is dropped, its
				// messages are marked read, GROUP_DELETE_SUCC and FILE_DATA_CHANGEED are
				// broadcast, and the method returns without updating the member list.
				if (groupMembers != null && myself != null
						&& !groupMembers.equals("") && !myself.equals("")
						&& groupMembers.contains(myself)) {
					FileTransferHelper.getInstance().getMidList().add(gid);
					FileTransferHelper.getInstance().stopAllTransfer(gid);

					DBHelper.getInstance().deleteMessageByMid(gid, false);
					String from = "sip:" + gid + "@" + server;
					DBHelper.getInstance().updateMessageToRead(from);
					DBHelper.getInstance().deleteWebMeeting(gid);
					DBHelper.getInstance()
							.deleteAccountByMid(gid);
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
						// Otherwise the removed members are taken out of the stored list by
						// removeLocalGroupMembers, which also writes the "left the group" tip.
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
				// Type 23: the leaving member is the part of u before the first '_'. The contact
				// lookup uses the same four-plus-four split as the invite branch for national
				// values 10 and 14.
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
						esn = prefsWrapper.getString("ep_id", "");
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

				ChatMessage msg = new ChatMessage("sip:" + sender + "@" + server,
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
				msg.setLastResourceId(lrid);
				msg.setMsgType(msgType);
				msg.setMsgValue(msgValue);

				ContentResolver cr = context.getContentResolver();

				Cursor isDuplicated = cr.query(ChatMessage.MESSAGE_URI,
						new String[] { "resource_id" },
						"resource_id =? ",
						new String[] { msg.getResourceId() }, null);

				Log.i("ParseXmlUtils", "parseIMXmlMsg()..., group exits insert the message to the DB..., tag:" + ", text:"
						+ msgText + ", canonicFromStr:" + canonicFromStr
						+ ", receiver:" + receiver + ", msgValue:" + msgValue
						+ ", msgType:" + msgType + ", isDuplicated:"
						+ isDuplicated);

				// A repeated push returns before the member list changes, so the same exit is not
				// applied twice.
				if (isDuplicated.getCount() != 0) {
					return;
				}
				cr.insert(ChatMessage.MESSAGE_URI, msg.toContentValues());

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
						// Removing from lstLocal inside the loop is followed straight away by
						// break, so the loop over lstLocal ends before the modified list is
						// iterated again.
						for (String string2 : lstLocal) {
							if (string2.equals(string)) {
								lstRemove.add(string);
								lstLocal.remove(string2);
								break;
							}

						}
					}
				}

				// When the user is the only member left, the group is wound down from this side:
				// the draft is deleted, the remote folder is removed on a background thread, a
				// delete-group request is sent, and local files, messages, transfers, accounts and
				// the group row are cleared.
				if (lstLocal.size() == 1 && lstLocal.contains(myself)) {
					String message_draft_group_id = "sip:" + gid + "@"
							+ WebURlUtil.getInstance().getServer();
					String where = "messages_group_id" + "=?";
					// 删除草稿记录
					context.getContentResolver().delete(
							ChatMessage.DRAFT_URI, where,
							new String[] { message_draft_group_id });

					final WebMeeting webMeeting = DBHelper.getInstance()
							.getWebMeetingByMid(gid);
					Thread thread = new Thread() {

						public void run() {
							WebMeetingNamtsoAccount webMeetingNamtsoAccount = DBHelper
									.getInstance().getAccountByMid(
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

					// The eid is sent as eight lowercase hex digits; for example, "255" becomes
					// "000000ff".
					String newEid = String.format("%08x",
							Integer.valueOf(Integer.parseInt(WebURlUtil
									.getInstance().getEid())));
					String userStr = WebURlUtil.getInstance().getUserName() + "_"
							+ newEid;
					String requestStr = BuildXmlUtils.buildDeleteGroupXml(
							userStr, webMeeting.getMid(), msgValue);
					context.sendRequest(requestStr, WebURlUtil
							.getInstance().getAccount().id);

					// 当事人自己离开
					FileTransferHelper.getInstance().getMidList().add(gid);
					// 清除数据库
					DBHelper.getInstance().deleteFileInfoByContact(webMeeting.getMid());
					DBHelper.getInstance().deleteMessageByMid(webMeeting.getMid(), false);
					FileTransferHelper.getInstance().stopAllTransfer(false);
					DBHelper.getInstance().deleteAccountByMid(webMeeting.getMid());
					DBHelper.getInstance().deleteWebMeeting(gid);
					sendUpdateBrocast(context, "GROUP_DELETE_SUCC", gid, "s");
					return;
				}
				// 否则更新成员
				String newUid = CommonsUtils.getStrArr(lstLocal);
				w.setUid(newUid);
				DBHelper.getInstance().updateWebMeeting(w);

				sendUpdateBrocast(context, "GROUP_MINUS_SUCC", gid, "s");
				return;

			} else if (msgType.equals("24")) {

				// 修改群组名称

				action = "update group name";
				String result = "s";

				gid = root.attributeValue("g");
				String group_name = root.attributeValue("n");
				group_name = Base64Utils.decode(group_name);
				Log.i("ParseXmlUtils", "parseGroupXmlMsg()..., action:" + action + ", updated name:" + group_name);

				WebMeeting w = DBHelper.getInstance().getWebMeetingByMid(gid);

				if (result.equals("s")) {
					// When the decoded name ends with "&quot;", replace changes every "&quot;" in
					// it to a backslash, not only the last one.
					if (group_name.endsWith("&quot;")) {
						group_name = group_name.replace("&quot;", "\\");
					}
					
					w.setMname(group_name);
					DBHelper.getInstance().updateWebMeeting(w);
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

						// The remote folder is deleted only when the stored creator equals the
						// user's own name. The local cleanup after this block runs for every
						// member, and even when no group row was found.
						if (wm.getDescription().equals(WebURlUtil.getInstance().getUserName())) {
							final WebMeeting webMeeting = wm;
							try {
								Thread thread = new Thread() {

									public void run() {
										WebMeetingNamtsoAccount webMeetingNamtsoAccount = DBHelper.getInstance().getAccountByMid(webMeeting.getMid());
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
				DBHelper.getInstance().deleteWebMeeting(gid);
				DBHelper.getInstance().deleteAccountByMid(gid);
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

				// Type 27 copies the stored group's fields into a fresh object with the new notify
				// value. The database row is not updated for w_all or for a group not stored
				// locally, but the allow-notify broadcast and the tip are still produced.
				WebMeeting wm = DBHelper.getInstance().getWebMeetingByMid(mid);
				WebMeeting w = new WebMeeting();
				if (wm != null) {
					w.setMid(wm.getMid());
					w.setMname(wm.getMname());
					w.setMRID(wm.getMRID());
					w.setQuantity(wm.getQuantity());
					w.setDescription(wm.getDescription());
					w.setMtime(wm.getMtime());
				}
				w.setNotify(mnotify);
				
				Log.i("ParseXmlUtils", "msgType = 27...mid:"+mid+"notify:"+mnotify);
				
				if (wm != null && !mid.equals("w_all")) {
					DBHelper.getInstance().updateWebMeeting(w);
				}

				allowNotifyBroadcast(context, mid, mnotify);

				action = "group received notify";
				Log.i("ParseXmlUtils", "parseGroupActionXmlMsg()..., action:" + action + ", sendBroadcast: GROUP_MINUS_SUCC!!!");

				String ts = null;
				// An n of "0" picks the no-permission text; anything else, including a missing n,
				// picks the permission text.
				if (mnotify != null && mnotify.equals("0")) {
					ts = context.getString(R.string.group_notify_no_permission);
				} else {
					ts = context.getString(R.string.group_notify_permission);
				}
				ChatMessage msg = new ChatMessage("SELF",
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
				msg.setLastResourceId(lrid);
				msg.setMsgType(msgType);
				msg.setMsgValue(msgValue);

				ContentResolver cr = context.getContentResolver();

				Cursor isDuplicated = cr.query(ChatMessage.MESSAGE_URI,
						new String[] { "resource_id" },
						"resource_id =? ",
						new String[] { msg.getResourceId() }, null);

				Log.i("ParseXmlUtils",
						"parseGroupActionXmlMsg()...,notify insert the message to the DB..., msgValue:"
								+ msgValue + ", msgType:" + msgType
								+ ", isDuplicated:" + isDuplicated);

				if (isDuplicated.getCount() == 0) {
					cr.insert(ChatMessage.MESSAGE_URI, msg.toContentValues());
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

				// call_history rows are skipped when a log row with the same millisecond date and
				// k already exists. miss_call rows below are inserted without that check. In both,
				// a leading '9' is stripped from the number, so "91001" becomes "1001".
				if (call_type.equals("call_history")) {

					ContentValues cv = new ContentValues();

					cv.put("date",
							Long.parseLong(time2) * 1000);
					if (number2.startsWith("9")) {
						number2 = number2.substring(1, number2.length());
					}
					cv.put("participants", number2);

					// A v of "0" stores the entry with type 3; any other v stores type 1.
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

					if (!DBHelper.getInstance().callLogExists(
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
				ChatMessage msg = null;
				ExcelData eData  = null;
				Log.i("ParseXmlUtils", "parseIMXmlMsg()..., text:" + msgText + ", msgValue:" + msgValue + ", msgType:"+ msgType);

				// P2P text. Type 1 stores the whole XML body as a GPS message and type 101 stores
				// a video-meeting record when no call-log row has its number. A body in the
				// bracketed card format (see parseWebXml) is switched to the webview type,
				// whatever was chosen before.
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
								DBHelper.getInstance().insertMeeting(videoMeetingData);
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

					// A message the user sent from another device is stored as outgoing from
					// "SELF" to receiver1 and marked read. Anything else is stored as incoming
					// from the sender and left unread.
					if (sender1.equals(myself)) {
						canonicToStr = "sip:" + receiver1 + "@" + server;
						msg = new ChatMessage(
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
						msg = new ChatMessage(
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
					msg.setLastResourceId(lrid);
					msg.setMsgType(msgType);

					msg.setMsgValue(msgValue);
					
					ContactItem w;
					// For value 11 the sender is split by position, the first four characters as
					// the ep_id and the rest as the number. Other P2P messages look up the
					// national or local directory depending on the mode. The group name falls back
					// to the raw sender.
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
					// System messages for types 6, 5, 8 and 7 get fixed sender tags. For type 8, a
					// u of "web" means an incoming reply, stored unread; otherwise it is the
					// user's own feedback, stored as outgoing and read. Types 5 and 8 from web
					// switch to the webview type when the body is a bracketed card.
					if (msgType.equals("6")) {
						msg = new ChatMessage("会议通知", "SELF", "", msgText,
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

						msg = new ChatMessage("消息中心", "SELF", "", msgText,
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

							msg = new ChatMessage(
									"sip:feedback@"
											+ server,
									"SELF",
									"",
									msgText,
									webMimeStr,
									timeStamp * 1000,
									1,
									ChatMessage.feedbackSipUri,
									"",
									ChatMessage.feedbackSipUri);
						} else {

							msg = new ChatMessage(
									"SELF",
									"sip:feedback@"
											+ server,
									"",
									msgText,
									SERVER_MIME_TYPE_TEXT_PLAIN,
									timeStamp * 1000,
									1,
									ChatMessage.feedbackSipUri,
									"",
									ChatMessage.feedbackSipUri);
						}

					} else if (msgType.equals("7")) {
						msg = new ChatMessage("消息中心", "SELF", "", msgText,
								SERVER_MIME_TYPE_TEXT_PLAIN,
								timeStamp * 1000,
								1, "消息中心", "",
								"消息中心");

					}

					if (msgType.equals("8") && !yunXiaoWoSender.equals("web")) {
						msg.setRead(true);
						msg.setRid(rid);
						msg.setLastResourceId(lrid);
						msg.setMsgType(msgType);
						msg.setMsgValue(msgValue);
					} else {
						msg.setRead(false);
						msg.setRid(rid);
						msg.setLastResourceId(lrid);
						msg.setMsgType(msgType);
						msg.setMsgValue(msgValue);
					}

					/** 群组消息 */
				} else {

					// Group text. A JSON body with a number is marked as check-in only for value
					// 4. Type 11 always uses the check-in type, and type 99 with Excel JSON stores
					// the table part.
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
						// "update" mode only renames the table. Other modes insert the part, or
						// update it when a part with the same table id, column and rand already
						// exists.
						if (eData.mode.equals("update")) {
							DBHelper.getInstance().renameExcelTable(eData.tableId, eData.name);
						} else {
							Cursor isDuplicated = cr.query(ChatMessage.EXCEL_URI,
									new String[] { "excel_table_id" },
									"excel_table_id" + " =? and "
											+ "excel_column" + "=? and "
											+ "excel_rand" + " =? ",
									new String[] { tableId, eData.column,
										eData.rand }, null);
							if (isDuplicated.getCount() == 0) {
								cr.insert(ChatMessage.EXCEL_URI, eData.getContentValues());
							} else {
								cr.update(ChatMessage.EXCEL_URI, eData.getContentValues(),
										"excel_table_id" + " =? and "
												+ "excel_column" + "=? and "
												+ "excel_rand" + " =? ",
												new String[] {	eData.tableId,eData.column,eData.rand });

							}
							Log.i("ParseXmlUtils", "parseIMXmlMsg()..., insert the excel to the DB...");
						}
						Cursor msgExisted = cr.query(ChatMessage.MESSAGE_URI,
								new String[] { "excel_table_id" },
								"excel_table_id" + " =? ",
								new String[] { tableId }, null);
						// When the last part arrives (order equals total), the mode is not "new"
						// and a chat message for the table already exists, an unread "updated" tip
						// naming the sender is inserted and broadcast.
						if (eData.order.equals(eData.total)  && !eData.mode.equals("new") && msgExisted.getCount() != 0) {
							ContactItem w = LocalContactDBHelper.getInstance().getContactByPhone(context, eData.sender);
							if (w != null) {
								String dpyName = w.displayname;
								ChatMessage tips = new ChatMessage("sip:" + sender + "@"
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
								tips.setLastResourceId(lrid);
								tips.setMsgType(msgType);
								tips.setMsgValue(msgValue);
								tips.setExcelTableId(tableId);
								tips.setExcelName(tableName);
								cr.insert(ChatMessage.MESSAGE_URI,
										tips.toContentValues());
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

					// The receiver is rebuilt as "sip:<user>@server": the sip URI is taken from
					// the address, the port removed, the user name taken and cut at the first '_'.
					canonicToStr = deleteEid(AddressUtil
							.extractUserName(deletePort(AddressUtil
									.extractSipUri(canonicToStr))));
					canonicToStr = "sip:" + canonicToStr + "@" + server;

					// A sender whose name contains "web" on value 2 or 12 is relabelled as the
					// company or national bulletin board. That label becomes the extra field of
					// the incoming message below.
					if (sender1.contains("web") && msgValue.equals("2")) {
						sender1 = COMPANY_BBS;
					} else if (sender1.contains("web")
							&& msgValue.equals("12")) {
						sender1 = NATIONAL_COMPANY_BBS;
					}
					canonicFromStr = "sip:"
							+ BuildXmlUtils.extractUsername(root.attributeValue("u")) + "@" + server;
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
							// The w_all placeholder rows (type 7, empty body) are set to one
							// millisecond before this post's shifted date, so they sit right under
							// it. The flag makes this happen only once per process.
							args.put("date", "" + (Long.parseLong(date) - 1));
							cr.update(ChatMessage.MESSAGE_URI, args,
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
							cr.update(ChatMessage.MESSAGE_URI, args,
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

						msg = new ChatMessage(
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
						msg = new ChatMessage("sip:" + gid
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
								FileUtils.toPinyin(DBHelper
										.getInstance()
										.getName(context, canonicFromStr)
										.toString()));
						msg.setRead(false);
					}

					msg.setRid(rid);
					msg.setLastResourceId(lrid);
					msg.setMsgType(msgType);
					msg.setMsgValue(msgValue);
					msg.setExcelTableId(tableId);
					msg.setExcelName(tableName);
					msg.setGroupName(DBHelper.getInstance().getWebMeetingByMid(gid).getMname());
				}
				// ack="a" asks for a read receipt; it is kept only while the enterprise has receipts on
				msg.setAck("a".equals(root.attributeValue("ack")) && ((EmiCallApplication) context.getApplicationContext()).isReceiptState());

				ContentResolver cr = context.getContentResolver();

				Cursor isDuplicated = cr.query(ChatMessage.MESSAGE_URI,
						new String[] { "resource_id" },
						"resource_id =? ",
						new String[] { msg.getResourceId() }, null);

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

				// Non-duplicates are inserted. An Excel part only produces a chat row when it is
				// the last part and no row for that table exists yet; earlier parts fall through
				// to the broadcasts without a row. A duplicate returns at once, so no broadcast or
				// notification repeats.
				if (isDuplicated.getCount() == 0) {
					if (eData != null && msgType.equals("99")) {
						Cursor msgExisted = cr.query(ChatMessage.MESSAGE_URI,
								new String[] { "excel_table_id" },
								"excel_table_id" + " =? ",
								new String[] { tableId }, null);
						if (msgExisted.getCount() != 0) {
							msgExisted.close();
							return;
						}
						if (eData.total.equals(eData.order)) {
							cr.insert(ChatMessage.MESSAGE_URI, msg.toContentValues());
						}
						msgExisted.close();
					} else {
						cr.insert(ChatMessage.MESSAGE_URI, msg.toContentValues());
						isDuplicated.close();
					}
				} else {
					isDuplicated.close();
					return;
				}

				// Only unread, that is incoming, messages are announced. P2P messages use
				// MESSAGE_RECEIVED, a type-2 body of "0" uses NOTIFY_RECEIVED_GROUP, and other
				// group messages use MESSAGE_RECEIVED_GROUP, which for Excel is sent on the last
				// part only.
				if (!msg.isRead()) {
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
					// A notification is shown when the sender's user name differs from the
					// receiver and set_notify is on. Both branches call the same method, so the
					// Excel condition does not change the result.
					if (!AddressUtil.extractUserName(canonicFromStr)
							.equals(receiver)
							&& prefsWrapper
									.getPreferenceBooleanValue("set_notify")) {						
						if (msgType.equals("99") && eData.order.equals(eData.total)) {
							notificationManager.showMessageNotification(msg);
						} else {
							notificationManager.showMessageNotification(msg);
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

				// The MIME type is chosen in order: common file; group share for values 0, 4, 10
				// and 14, which also files the item under the group id; voice for names ending
				// "_record.emi"; document when isDocument says so. The group-share and common-file
				// constants hold the same string.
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

				// Files land in LOCAL_FILE_PATH/sender/name/displayName, videos in
				// sender/name.mp4, and thumbnails in sender/name.
				String path = DownLoader.LOCAL_FILE_PATH + sender + "/"
						+ name + "/" + displayName;
				if (FileHelper.getMIMEType(displayName).equals("video/*")) {
					path = DownLoader.LOCAL_FILE_PATH + sender + "/"
							+ name + ".mp4";
				} else if (displayName.endsWith("_thumbnail")) {
					path = DownLoader.LOCAL_FILE_PATH + sender + "/"
							+ name;
				}

				// The path is built from message attributes, so only a path whose canonical form
				// lies under the download folder is kept. Otherwise this child is skipped and the
				// loop moves on.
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

				// The first time a file name is seen, one FileInfo row is stored per piece. For
				// example, piece "3" gives orders "00", "01" and "02" with links link_0, link_1
				// and link_2. A name that is already stored is skipped completely, including the
				// transfer call.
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
						DBHelper.getInstance().insertFileInfo(fi);// 加入数据库
					}

					Log.i("ParseXmlUtils", "parseIMXmlMsg()..., receivedFile()!!!, name:" + name);
					// For a P2P file the user sent, the file is filed under the peer (receiver1)
					// rather than the user.
					if ((msgValue.equals("1") ||msgValue.equals("11")) && sender1.equals(myself)) {
						sender = receiver1;
					} 
					FileTransferHelper.getInstance().setContext(context);
					FileTransferHelper.getInstance().receivedFile(msgValue,msgType, sender, displayName, path, name, mimeStr,
							size, sender1,String.valueOf(date), rid, lrid, false);
				}
				FileExits.close();
			}
		}
		
		// When this message's k equals max_msg_id, the newest known message has arrived, so "over"
		// is broadcast.
		if (rid.equals(prefsWrapper.getPreferenceStringValue("max_msg_id"))) {
			Intent intent = new Intent("over");
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Returns true only when the canonical base folder is the parent of the canonical path or one
	 * of that parent's ancestors. For example, with base /data/dl, /data/dl/u/f passes, but
	 * /data/dl/a/../../x resolves to /data/x and fails. A null base is resolved as the current
	 * directory, and an IOException gives false.
	 */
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

	/**
	 * Handle a call-log entry: store the missed call (tp=miss_call), record call history
	 * (tp=call_history) or resolve the caller's contact and broadcast it for display (tp=call_notify).
	 */
	private static void parseCallLogXmlMsg(Element item, Context context) {
		String call_type = item.attributeValue("tp");// kind of call entry
		String time = item.attributeValue("t");
		String number = item.attributeValue("n");
		String missed = item.attributeValue("v");
		String cha = item.attributeValue("k");
		Log.i("ParseXmlUtils", "parse Call Log:" + time + "," + number + "," + call_type);
		// Missed calls are always inserted and broadcast, with no duplicate check. Call-history
		// entries are checked against existing rows by date and k first.
		if (call_type.equals("miss_call")) {
			ContentValues cv = new ContentValues();
			cv.put("number", "");
			cv.put("date", Long.parseLong(time) * 1000);
			// A leading '9' is stripped, so "91001" is stored as "1001".
			if (number.startsWith("9")) {
				number = number.substring(1, number.length());
			}
			cv.put("participants", number);
			cv.put("type", 3);
			cv.put("new", 0);
			cv.put("duration", "");
			cv.put("account_id", "");
			cv.put("status_code", "");
			cv.put("status_text", "");
			cv.put("name", "");
			cv.put("numberlabel", "");
			cv.put("numbertype", "");
			context.getContentResolver().insert(SipManager.CALLLOG_URI, cv);
			// 向拨打记录页面添加新的未接电话
			Intent i = new Intent("calllogs_update");
			i.putExtra("call_log_info", cv);
			context.sendBroadcast(i);
		} else if (call_type.equals("call_history")) {
			ContentValues cv = new ContentValues();
			cv.put("number", cha);
			cv.put("date", Long.parseLong(time) * 1000);
			if (number.startsWith("9")) {
				number = number.substring(1, number.length());
			}
			cv.put("participants", number);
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
			cv.put("numberlabel", "");
			cv.put("numbertype", "");
			if (!DBHelper.getInstance().callLogExists(
					"" + Long.parseLong(time) * 1000, cha)) {
				context.getContentResolver().insert(SipManager.CALLLOG_URI, cv);
				// 向拨打记录页面添加新的拨打电话
				Intent i = new Intent("calllogs_update");
				i.putExtra("call_log_info", cv);
				context.sendBroadcast(i);
			}
		} else if (call_type.equals("call_notify")) {
			// call_notify only resolves who is calling. The number is cut at '_', and a contact is
			// broadcast as calling_contact without writing any call-log row.
			if (!TextUtils.isEmpty(number) && number.contains("_")) {
				number = number.substring(0, number.indexOf("_"));
			}
			ContactItem contact = LocalContactDBHelper.getInstance()
					.getContactByPhone(context, number);
			// An unknown caller gets a placeholder contact whose name and duty are the number, in
			// the outer_name group.
			if (contact == null) {
				contact = new ContactItem();
				contact.displayname = number;
				contact.duty = number;
				contact.isFromLocalContacts = true;
				contact.groups = context.getString(R.string.outer_name);
				Intent intentContact = new Intent("calling_contact");
				intentContact.putExtra("calling_contact", contact);
				context.sendBroadcast(intentContact);
			} else {
				if (contact.isFromLocalContacts) {
					contact.duty = number;
					contact.groups = context.getString(R.string.outer_name);
					Intent intentContact = new Intent("calling_contact");
					intentContact.putExtra("calling_contact", contact);
					context.sendBroadcast(intentContact);
				} else {
					// A directory contact is copied into a new object with duty set to the number,
					// so the object returned by the lookup is not changed.
					ContactItem newContact = new ContactItem();
					newContact.displayname = contact.displayname;
					newContact.duty = number;
					newContact.groups = contact.groups;
					newContact.UID = contact.UID;
					newContact.hasImage = contact.hasImage;
					newContact.imageFileName = contact.imageFileName;
					newContact.isFromLocalContacts = false;
					Intent intentContact = new Intent("calling_contact");
					intentContact.putExtra("calling_contact", newContact);
					context.sendBroadcast(intentContact);
				}
			}
		}
	}

	/**
	 * Handle the &lt;TC&gt; entry: reserve/initiate a conference (t=3/4), track control mode via
	 * ServerInfo lists, and mirror the participants' actions into SessionInfo.
	 *
	 * @return true when a &lt;U&gt; entry has fewer than two attributes, targets a conference other
	 *         than the ongoing one, or ends a pending application; false otherwise.
	 */
	private static boolean parseTeleConferenceXmlMsg(Element item, Context context) {
		String number = "";
		int actionType = -1;

		String tc = item.attributeValue("t");
		String switchNumber = "";
		String con_passcode = "";
		String con_userName = null;
		String con_result = "";
		String con_startTime = "";
		// t = 3 and t = 4 read the same attributes. When a is "s", the conference number is added
		// to controlList once and the call list is refreshed; 3 shows the single-control
		// notification and 4 the multi-control one.
		if (tc != null && tc.equals("3")) {
			number = item.attributeValue("n");
			switchNumber = item.attributeValue("s");
			con_passcode = item.attributeValue("p");
			con_userName = item.attributeValue("a");
			con_startTime = item.attributeValue("b");
			con_result = item.attributeValue("r");
			if (con_userName != null && con_userName.equals("s")) {
				boolean hasIt1 = false;
				for (String n : ServerInfo.getInstance().controlList) {
					if (n.equals(number)) {
						hasIt1 = true;
						break;
					}
				}
				if (!hasIt1) {
					ServerInfo.getInstance().controlList.add(number);
				}
				Intent i = new Intent("calllogs_update");
				context.sendBroadcast(i);
				NotificationHelper notificationMgr = NotificationHelper.getInstance(context);
				notificationMgr.showControlNotification(number);
			}
		} else if (tc != null && tc.equals("4")) {
			number = item.attributeValue("n");
			switchNumber = item.attributeValue("s");
			con_passcode = item.attributeValue("p");
			con_userName = item.attributeValue("a");
			con_startTime = item.attributeValue("b");
			con_result = item.attributeValue("r");
			if (con_userName != null && con_userName.equals("s")) {
				boolean hasIt1 = false;
				for (String n : ServerInfo.getInstance().controlList) {
					if (n.equals(number)) {
						hasIt1 = true;
						break;
					}
				}
				if (!hasIt1) {
					ServerInfo.getInstance().controlList.add(number);
				}
				Intent i = new Intent("calllogs_update");
				context.sendBroadcast(i);
				NotificationHelper notificationMgr = NotificationHelper.getInstance(context);
				notificationMgr.showMultiControlNotification(number);
			}
		}

		// Each child is one participant entry. The early returns skip the closing broadcasts at
		// the end of the method.
		Iterator personLoop = item.elementIterator();
		while (personLoop.hasNext()) {
			Element person = (Element) personLoop.next();
			Log.i("ParseXmlUtils", "parserServerMsg(), xmlStr:TC, U");
			int count = person.attributeCount();
			if (count < 2) {
				return true;
			}

			String control = person.attributeValue("n");
			String vtag = person.attributeValue("v");
			// Entries with n only record the number in allList, and in controlList when v is "1",
			// each list without duplicates.
			if (control != null) {
				boolean hasIt = false;
				for (String n : ServerInfo.getInstance().allList) {
					if (n.equals(control)) {
						hasIt = true;
						break;
					}
				}
				boolean hasIt1 = false;
				for (String n : ServerInfo.getInstance().controlList) {
					if (n.equals(control)) {
						hasIt1 = true;
						break;
					}
				}
				if (!hasIt) {
					ServerInfo.getInstance().allList.add(control);
				}
				if (!hasIt1 && vtag.equals("1")) {
					ServerInfo.getInstance().controlList.add(control);
				}
			} else {

				String id = person.attributeValue("p");

				String a = person.attributeValue("a");
				int role = 0;
				EmiCallApplication app = (EmiCallApplication) context
						.getApplicationContext();
				ContactItem user = LocalContactDBHelper.getInstance()
						.getContactByPhone(context, EmiCallApplication.getCurrentSipProfile().display_name);
				// The role is 1 when p equals "9" plus the user's mobile number; for example,
				// mobile "1001" matches "91001".
				if (id.equals("9" + user.mobile)) {
					role = 1;
				}
				// Actions h, j, m, i and e apply only while the conference named in n is the one
				// currently open. An entry for another conference returns true at once. m and i
				// also broadcast mute and unmute updates for the participant.
				if (a.equals("h")) {
					if (ConferenceListActivity.currentConferenceName.equals(number)) {
						String type = person.attributeValue("r");
						if (type != null) {
							Intent callTsxChangedIntent = new Intent(
									"com.service.CALL_TSX_INFO");

							callTsxChangedIntent.putExtra("call_tsx_info",
									Integer.valueOf(type));
							context.sendBroadcast(callTsxChangedIntent);
						}
						ContactItem info = new ContactItem();
						SessionInfo.getInstance().joinedList.put(id, info);
						SessionInfo.getInstance().setLast(id);
						actionType = 1;
						SessionInfo.getInstance().add(id, role, false, false);
						applicants.clear();
						applicants.addAll(SessionInfo.getInstance().applicants);
						for (String s : applicants) {
							if (id.equals(s)) {
								SessionInfo.getInstance().applicants.remove(s);
								break;
							}
						}
					} else {
						return true;
					}
				} else if (a.equals("j")) {
					if (ConferenceListActivity.currentConferenceName.equals(number)) {
						actionType = 0;
						SessionInfo.getInstance().add(id, role, false, true);

					} else {
						return true;
					}
				} else if (a.equals("m")) {
					if (ConferenceListActivity.currentConferenceName.equals(number)) {
						SessionInfo.getInstance().setLast(id);
						ContactItem info = new ContactItem();
						SessionInfo.getInstance().joinedList.put(id, info);
						SessionInfo.getInstance().add(id, role, true, true);

						Intent intent = new Intent("update_mute_status");
						intent.putExtra("id", id);
						context.sendBroadcast(intent);
					} else {
						return true;
					}
				} else if (a.equals("i")) {
					if (ConferenceListActivity.currentConferenceName.equals(number)) {
						SessionInfo.getInstance().setLast(id);
						ContactItem info = new ContactItem();
						SessionInfo.getInstance().joinedList.put(id, info);
						SessionInfo.getInstance().add(id, role, true, true);

						actionType = 0;
						Intent intent = new Intent("update_unmute_status");
						intent.putExtra("id", id);
						context.sendBroadcast(intent);
					} else {
						return true;
					}
				} else if (a.equals("e")) {
					// e reports 1 when the participant had joined and 3 otherwise, recording them
					// as rejected. If they were in the applicant queue, that entry is removed and
					// the method returns straight away, skipping the closing broadcasts.
					if (ConferenceListActivity.currentConferenceName.equals(number)) {
						if (SessionInfo.getInstance().joinedList
								.containsKey(id)) {
							SessionInfo.getInstance().setLast(id);
							actionType = 1;
							SessionInfo.getInstance()
									.add(id, role, false, false);
						} else {
							SessionInfo.getInstance().setLast(id);
							ContactItem info = new ContactItem();
							SessionInfo.getInstance().rejectedList.put(id, info);
							SessionInfo.getInstance()
									.add(id, role, false, false);
							actionType = 3;
						}
						applicants.clear();
						applicants.addAll(SessionInfo.getInstance().applicants);
						for (String s : applicants) {
							if (id.equals(s)) {
								SessionInfo.getInstance().applicants.remove(s);
								return true;
							}
						}
					} else {
						return true;
					}
				}

			}

		}
		// After all entries: the call list is refreshed. For t 3 or 4, a non-empty s broadcasts
		// can_reserve with the booking details. Otherwise an a of "d" removes the number from both
		// lists and broadcasts result 99 with the r status.
		Intent i = new Intent("calllogs_update");
		context.sendBroadcast(i);
		if (tc != null && tc.equals("3")) {
			if (!(switchNumber == null || switchNumber.equals(""))) {
				Intent intent = new Intent("can_reserve");
				intent.putExtra("number", number);
				intent.putExtra("switch_number", switchNumber);
				intent.putExtra("starttime", con_startTime);
				intent.putExtra("passcode", con_passcode);
				context.sendBroadcast(intent);
			} else {
				if (con_userName != null && con_userName.equals("d")) {
					Iterator<String> iter = ServerInfo.getInstance().controlList
							.iterator();
					while (iter.hasNext()) {
						String n = iter.next();
						if (n.equals(number)) {
							ServerInfo.getInstance().controlList.remove(n);
							break;
						}
					}
					iter = ServerInfo.getInstance().allList.iterator();
					while (iter.hasNext()) {
						String n = iter.next();
						if (n.equals(number)) {
							ServerInfo.getInstance().allList.remove(n);
							break;
						}
					}
					Intent callTsxChangedIntent = new Intent(
							"com.service.CALL_TSX_INFO");
					callTsxChangedIntent.putExtra("call_tsx_info", 99);
					callTsxChangedIntent.putExtra("number", number);
					callTsxChangedIntent.putExtra("status", con_result);
					context.sendBroadcast(callTsxChangedIntent);
				}
			}
			// For the open conference with no a attribute, the last action type is broadcast; it
			// stays −1 when no entry set it.
			if (ConferenceListActivity.currentConferenceName.equals(number)) {
				if (con_userName == null) {
					Intent callTsxChangedIntent = new Intent(
							"com.service.CALL_TSX_INFO");
					callTsxChangedIntent.putExtra("call_tsx_info", actionType);
					context.sendBroadcast(callTsxChangedIntent);
				}
			}

		} else if(tc != null && tc.equals("4")){
			if (!(switchNumber == null || switchNumber.equals(""))) {
				Intent intent = new Intent("can_reserve");
				intent.putExtra("number", number);
				intent.putExtra("switch_number", switchNumber);
				intent.putExtra("starttime", con_startTime);
				intent.putExtra("passcode", con_passcode);
				context.sendBroadcast(intent);
			} else {
				if (con_userName != null && con_userName.equals("d")) {
					Iterator<String> iter = ServerInfo.getInstance().controlList
							.iterator();
					while (iter.hasNext()) {
						String n = iter.next();
						if (n.equals(number)) {
							ServerInfo.getInstance().controlList.remove(n);
							break;
						}
					}
					iter = ServerInfo.getInstance().allList.iterator();
					while (iter.hasNext()) {
						String n = iter.next();
						if (n.equals(number)) {
							ServerInfo.getInstance().allList.remove(n);
							break;
						}
					}
					Intent callTsxChangedIntent = new Intent(
							"com.service.CALL_TSX_INFO");
					callTsxChangedIntent.putExtra("call_tsx_info", 99);
					callTsxChangedIntent.putExtra("number", number);
					callTsxChangedIntent.putExtra("status", con_result);
					context.sendBroadcast(callTsxChangedIntent);
				}
			}
			if (ConferenceListActivity.currentConferenceName.equals(number)) {
				if (con_userName == null) {
					Intent callTsxChangedIntent = new Intent(
							"com.service.CALL_TSX_INFO");
					callTsxChangedIntent.putExtra("call_tsx_info", actionType);
					context.sendBroadcast(callTsxChangedIntent);
				}
			}

		}

		return false;
	}

	/**
	 * Handle a notification entry: persist a notification message locally, broadcast it to the
	 * UI, and show a status-bar notification when the user enabled the "set_notify" preference.
	 */
	private static void parseNotifyXmlMsg(Element item, Context context) {
		final PreferencesProviderWrapper prefProviderWrapper = new PreferencesProviderWrapper(
				context);
		try {
			String body = item.getText();
			String time = item.attributeValue("t");
			Log.i("ParseXmlUtils", "parse Notification Message:" + time + "," + body);
			// The pattern is set just before parsing. A time that does not match it throws
			// ParseException, and the catch below drops the notification.
			formatter.applyPattern("yyyy-MM-dd HH:mm:ss.SSS");
			Date date = formatter.parse(time);
			String[] webview_info = parseWebXml(body);
			String type = SERVER_MIME_TYPE_TEXT_PLAIN;
			if (!(webview_info[0] == null || webview_info[3] == null)) {
				type = SERVER_MIME_TYPE_WEBVIEW;
			}

			String msg_tag = "消息中心";
			if ("wm".equals(item.getName())) {
				msg_tag = "会议通知";
				// For a meeting notice whose body contains the meeting-number label, the text from
				// eight characters past where the label starts up to the passcode label is checked
				// as the conference number. For example, labels at 10 and 30 give substring(18,
				// 30).
				if (body.contains(context.getResources().getString(
						R.string.meeting_number))) {
					String setConferenceNumber = prefProviderWrapper
							.getString(
									"set_conference_number", null);
					int first = body.indexOf(context.getResources().getString(
							R.string.meeting_number));
					int second = body.indexOf(context.getResources().getString(
							R.string.meeting_passcode));
					String n = body.substring(first + 8, second);
					EmiCallApplication app = (EmiCallApplication) context
							.getApplicationContext();
					CommonsUtils.checkConferenceNumber(setConferenceNumber,
							context, n, app, prefProviderWrapper);
				}
			} else if ("ww".equals(item.getName())) {
				msg_tag = "工资单";
			} else if ("wf".equals(item.getName())) {
				msg_tag = ChatMessage.feedbackSipUri;
			}

			// "wc" messages get a timestamp far in the future
			long timeStamp = date.getTime();
			// Company notices (wc) are dated 3153600000000 ms, one hundred 365-day years, ahead so
			// they stay on top of the list.
			if ("wc".equals(item.getName())) {
				timeStamp = date.getTime() + 3153600000000l;
			}
			// Each call inserts a new row; there is no duplicate check by time or body.
			ChatMessage msg = new ChatMessage(msg_tag, "SELF", "",
					body, type, timeStamp, 1, msg_tag, "", msg_tag);
			ContentResolver cr = context.getContentResolver();
			cr.insert(ChatMessage.MESSAGE_URI, msg.toContentValues());

			// 向未读消息界面发送消息
			Intent intent = new Intent("com.service.MESSAGE_RECEIVED");
			intent.putExtra("mime_type", msg.getMimeType());
			intent.putExtra("sender", msg.getFrom());
			intent.putExtra("body", msg.getBody());
			context.sendBroadcast(intent);
			EmiCallApplication app = (EmiCallApplication) context
					.getApplicationContext();
			if (prefProviderWrapper
					.getPreferenceBooleanValue("set_notify")) {
				NotificationHelper.getInstance(context).showMessageNotification(msg);
			}
		} catch (Exception e) {
			Log.e("ParseXmlUtils", "parserServerMsg(),, case: " + "notify msg"
					+ ", date Exception...");
			e.printStackTrace();
		}

	}

	//得到call back 号码
	private static void parsePbxNoXmlMsg(Element element,Context context){

		//得到属性值	
		String number = element.attributeValue("n");
		// Stores the n attribute as the callback number on the application object; null is stored
		// as is.
		EmiCallApplication app = (EmiCallApplication)context.getApplicationContext();
		app.setCallbackNo(number);
		Log.i("ParseXmlUtils","PBX:"+number);

	}


	//element 中的 current 是否是 i(administrative)
	//如果是i(administrative),添加 c 为频道
	//u,增加用户	
	private static boolean parseOnlineINfoXmlMsg(Element current, Context mcontext){
		// Each c child adds a channel when a is "i": type 0 under an i element, type 1 under an m
		// element. Any other action removes it and broadcasts CHANNEL_REMOVED. Each u child, only
		// under an a element, marks a user online for action "i" and offline otherwise, with the r
		// status.
		String current_name= current.getName();
		ServerInfo serverInfo = ServerInfo.getInstance();
		Log.i("ParseXmlUtils","Parse online Xml Msg:"+ current_name);

		//循环获取子类标签
		Iterator subElementIter = current.elementIterator();
		while (subElementIter.hasNext()) {
			Element parser = (Element)subElementIter.next();

			if(parser.getName().equals("c")){

				//判断频道是否为空
				String name = parser.attributeValue("n");
				// A channel without a name or action returns true and skips the remaining
				// children.
				if (name == null) {
					return true;
				}


				//判断操作类型是否为空
				String action = null;
				action = parser.attributeValue("a");
				if (action == null) {
					return true;
				}


				String nick = null;
				nick = parser.attributeValue("nm");
				if (nick == null) {
					nick = "";
				}


				//操作类型为 i : 增加频道	
				//其他操作类型 :移除频道	
				if ("i".equals(action)) {

					//i(administrative)的channel，类型为0
					if ("i".equals(current_name)) {
						serverInfo.addChannel(name, nick, 0);
					}
					//m(meeting)的channel，类型为1
					else if ("m".equals(current_name)){
						serverInfo.addChannel(name, nick, 1);
					}

				}
				else {
					if ("i".equals(current_name)) {
						serverInfo.removeChannel(name);
					}					
					else if ("m".equals(current_name)){
						serverInfo.removeChannel(name);
					}
					Intent intent = new Intent("com.obvaren.emicall.CHANNEL_REMOVED");
					mcontext.sendBroadcast(intent);
				}



			}
			//用户上下线处理
			else if("u".equals(parser.getName())){

				//只处理a(administrative)标签，其他标签直接返回
				if (!"a".equals(current_name)) {
					// A u child outside an a element, or without a number, returns true. A missing
					// action breaks the loop, so the method returns false.
					return true;
				}
				String number = null;
				number = parser.attributeValue("n");
				if (number == null) {
					return true;
				}

				String nickName = null;
				nickName = parser.attributeValue("nm");

				if (nickName == null) {
					nickName = number;
				}
				String action = null;
				action = parser.attributeValue("a");

				if (action == null) {
					break;
				}

				Log.i("ParseXmlUtils","nm:"+nickName + ",action:"+ action+",number:"+number);
				//操作类型为i，用户上线
				if ("i".equals(action)) {
					serverInfo.peopleOnline(number, nickName);
				}
				//其他操作类型，用户下线
				else {
					String statusMsg = parser.attributeValue("r");
					serverInfo.peopleOffline(number,statusMsg);
				}
			}
		}
		return false;		
	}


	/**
	 * 插入一条空消息记录（类型7），已存在则不插入.
	 * @param context
	 * @param userId
	 * @param messageTime
	 * @param messageValue
	 * @param messageGroupName
	 * @param messageRid
	 * @param messageLRid
	 */
	public static void insertNullMessage(Context context, String userId, 
			String messageTime, String messageValue,String messageGroupName, String messageRid,String messageLRid){
		//判断是否存在了
		boolean isExits = DBHelper.getInstance().hasMessageOfType(userId, "7");
		// messageTime must be a number in milliseconds. Value 2 adds 3153600000000 (one hundred
		// 365-day years) and value 12 adds twice that, 6307200000000, so company rows sort above
		// national rows and both above normal chats. Those two values also store the user's own
		// address in the second-to-last constructor argument.
		long currenttime = Long.parseLong(messageTime);
		String realTime="";
		//消息值为2时，设置本人地址并加大时间戳
		if (!messageValue.equals("")&&messageValue.equals("2")) {
			realTime="sip:"+WebURlUtil.getInstance().getUserName()+"@"+WebURlUtil.getInstance().getServer();
			currenttime+=3153600000000L;			
		}

		//全国工作组(消息值为12)，设置本人地址并加大时间戳
		if (!messageValue.equals("")&&messageValue.equals("12")) {
			realTime="sip:"+WebURlUtil.getInstance().getUserName()+"@"+WebURlUtil.getInstance().getServer();
			currenttime+=6307200000000L;			
		}

		String head = "";

		// Only one placeholder per group: the empty, read, type-7 row is written only when
		// hasMessageOfType finds no type-7 row for userId.
		if (isExits == false) {
			ChatMessage msg_null_table = new ChatMessage("SELF",
					"sip"+":"+userId+"@"+WebURlUtil.getInstance().getServer(),
					"sip"+":"+userId+"@"+WebURlUtil.getInstance().getServer()+":"+ WebURlUtil.getInstance().getPort(),
					head,
					SERVER_MIME_TYPE_TEXT_PLAIN , currenttime,7,
					"<"+ "sip"+":"+userId+"@"+WebURlUtil.getInstance().getServer()+":"+ WebURlUtil.getInstance().getPort()+">",
					realTime,DBHelper.getInstance().getName(context, "sip"+":"+userId+"@"+WebURlUtil.getInstance().getServer()).toString());
			msg_null_table.setRead(true);
			msg_null_table.setMsgValue(messageValue);
			msg_null_table.setGroupName(messageGroupName);
			msg_null_table.setRid(messageRid);
			msg_null_table.setLastResourceId(messageLRid);
			context.getContentResolver().insert(ChatMessage.MESSAGE_URI, msg_null_table.toContentValues());
		}
	}

	/**
	 * A result of "1" is sent as "s"; other values pass through unchanged. The group's current
	 * stored row is attached under GROUP_EDIT, or null when mid is null or not stored.
	 */
	public static void sendUpdateBrocast(Context mctx, String updateType, String mid, String updateRlt){
		// 结果为1时按成功(s)处理
		if(updateRlt.equals("1")) {
			updateRlt="s";
		}

		Intent intent = new Intent("GROUP_UPDATE_SUCC_BROADCAST");
		intent.putExtra("GROUP_UPDATE_TYPE", updateType);
		intent.putExtra("GROUP_UPDATE_RESULT", updateRlt);
		intent.putExtra("GROUP_ID", mid);

		WebMeeting w = null;
		if (mid == null) {
			w = null;
		}
		else {
			w = DBHelper.getInstance().getWebMeetingByMid(mid);
		}
		intent.putExtra("GROUP_EDIT", w);
		mctx.sendBroadcast(intent);
	}

	private static void insertMemberTipIntoMessage(Context context, String queryid, boolean bInsert, 
			String member, String groupMembers,long when){

		// when is in seconds; appending "000" makes milliseconds.
		long currenttime = Long.parseLong(when + "000");		
		int type    = 1;

		//通过号码获取中文名字
		String userNames = "";

		String[] array_s=member.split(",");
		for(int i=0;i<array_s.length;i++){

			ContactItem item = null;
			// Ids shorter than eight characters are looked up as plain accounts. Longer ones are
			// split into their first four characters and the rest. Unknown ids stay as raw numbers
			// in the comma-joined name list.
			if (array_s[i].length() < 8) {
				item = DBHelper.getInstance().getContactByAccount(array_s[i]);
			}
			else {

				item = DBHelper.getInstance().getContactByAccount(array_s[i].substring(0, 4), array_s[i].substring(4));
			}
			if (item == null) {
				userNames += array_s[i] + ",";
			}
			else {
				userNames += item.displayname + ",";
			}
		}
		if(userNames.endsWith(",")){
			userNames=userNames.substring(0, userNames.length()-1);
		}

		String number_notifyTip =userNames;
		String to = "sip:"+ queryid+"@"+server;

		ChatMessage msg_notify = null;	
		String groupName = "";
		String id   = "<"+ to+":"+ WebURlUtil.getInstance().getPort()+">";

		String number_notify = "sip:"+ queryid+"@"+server;
		String sender = "sip:"+ WebURlUtil.getInstance().getUserName()+"@"+server;
		if(bInsert){
			msg_notify = new ChatMessage(number_notify,sender, to,
					number_notifyTip+"  加入工作组 ", SERVER_MIME_TYPE_TIPS,  currenttime,
					type, id, member,groupName);
		}
		else

		{
			msg_notify = new ChatMessage(number_notify,sender, to,
					number_notifyTip+"  退出工作组 ", SERVER_MIME_TYPE_TIPS,  currenttime,
					type, id, member,groupName);
		}

		Log.i("ParseXmlUtils","WebURlUtil.getInstance().getUserName() ："+WebURlUtil.getInstance().getUserName()	);
		// When the group has stored messages, the tip takes the highest stored id as l and that
		// plus one as k; for example, "40" gives l "40" and k "41". An empty result leaves both
		// ids unset.
		String strMaxRid =  DBHelper.getInstance().getMaxResourceId2(context, number_notify);
		if(!strMaxRid.equals("")){
			int maxlrid = Integer.parseInt(strMaxRid);
			int maxrid = maxlrid+1;
			msg_notify.setLastResourceId(maxlrid+"");
			msg_notify.setRid(maxrid+"");
			Log.i("ParseXmlUtils","maxlrid:"+maxlrid);
			Log.i("ParseXmlUtils","maxrid:"+maxrid);
		}

		msg_notify.setRead(true);
		context.getContentResolver().insert(ChatMessage.MESSAGE_URI, msg_notify.toContentValues());
	}

	/**
	 * Adds every incoming member not already in the stored list and writes the list back. When the
	 * stored list is empty the merge loop is skipped, so nothing is added.
	 */
	private static void addLocalGroupMembers(Context context, String queryid, String member){
		WebMeeting w = DBHelper.getInstance().getWebMeetingByMid(queryid);
		ArrayList<String> str_local = CommonsUtils.getSingleArr(w.getUid());
		ArrayList<String> str_server = CommonsUtils.getSingleArr(member);

		ArrayList<String> str_del = new ArrayList<String>();
		if (str_local != null && str_local.size() > 0){
			Iterator<String> it_server=str_server.iterator();
			while(it_server.hasNext()){
				String temp = it_server.next();
				if(!str_local.contains(temp)){
					str_del.add(temp);
					str_local.add(temp);
				}

			}
		}
		if (str_local != null && str_local.size() > 0) {
		}

		w.setUid(CommonsUtils.getStrArr(str_local));

		DBHelper.getInstance().updateWebMeeting(w);

	}

	private static void removeLocalGroupMembers(Context context, String queryid, String member, long when,
			String messageValue){
		WebMeeting w = DBHelper.getInstance().getWebMeetingByMid(queryid);
		ArrayList<String> str_local = CommonsUtils.getSingleArr(w.getUid());
		ArrayList<String> str_server = CommonsUtils.getSingleArr(member);
		ArrayList<String> str_del = new ArrayList<String>();
		String username;
		PreferencesProviderWrapper mPreferencesProviderWrapper = new PreferencesProviderWrapper(context);
		boolean IS_NATIONAL_COMPANY_MODE = false;
		String esn="";
		if (mPreferencesProviderWrapper.getBoolean(
				"IS_SUPER_IP", false)) {
			IS_NATIONAL_COMPANY_MODE = true;
			esn = mPreferencesProviderWrapper.getString("ep_id", "");	
		}
		// In national mode for values 10 and 14 the user's own id carries the ep_id prefix,
		// matching how those member ids are built.
		if(IS_NATIONAL_COMPANY_MODE && !messageValue.equals("")&&(messageValue.equals("10")||messageValue.equals("14"))){
			username=esn+WebURlUtil.getInstance().getUserName();
		}else{
			username=WebURlUtil.getInstance().getUserName();
		}

		// Each incoming member removes its first match from the stored list; the inner iterator is
		// not used again after the removal because of the break.
		if (str_local != null && str_local.size() > 0){
			Iterator<String> it_server=str_server.iterator();
			while(it_server.hasNext()){
				String temp = it_server.next();
				Iterator<String> it_remove=str_local.iterator();
				while(it_remove.hasNext()){
					String string = (String) it_remove.next();
					if(string.equals(temp)){
						str_del.add(temp);
						str_local.remove(string);
						break;
					}
				}
			}
		}

		//过滤掉自己，不显示 xx 退出工作组。
		if (str_local != null && str_local.size() > 0 && !str_del.contains(username)) {
			String str = CommonsUtils.getStrArr(str_del);
			insertMemberTipIntoMessage(context, queryid,false, "" + str.toString(),"" + str.toString(), when);
		}

		String uids = CommonsUtils.getStrArr(str_local);
		Log.i("ParseXmlUtils", "removeLocalGroupMembers()...isSelf:"+str_del.contains(username) + "username:"+ username);

		// If the user was removed, the group and its messages are deleted and GROUP_DELETE_SUCC is
		// broadcast; otherwise the shortened member list is saved.
		if(str_del.contains(username)){

			DBHelper.getInstance().deleteWebMeeting(queryid);
			DBHelper.getInstance().deleteMessageByMid(queryid,false);
			sendUpdateBrocast(context, "GROUP_DELETE_SUCC", queryid,"s");
		}
		else{
			w.setUid(uids);
			DBHelper.getInstance().updateWebMeeting(w);
		}
	}

	/**
	 * Each m child builds a WebMeeting from its attributes and inserts or updates it, adding a
	 * placeholder row for the listed values. ma stores the newest local or national ids and
	 * requests the last ten messages. continue asks for the next page of groups starting after the
	 * last k.
	 */
	private static void parseSelfInGroupXmlMsg(Element current, SipService mservice ){
		//循环获取子类标签
		String type="0";
		String rid="";//k
		Iterator subElementIter = current.elementIterator();
		while (subElementIter.hasNext()) {
			Element parser = (Element)subElementIter.next();

			//m表示企业内部工作组内容
			if("m".equals(parser.getName())){
				//工作组id
				String queryid  = parser.attributeValue("g");
				//解析 name
				String name     = parser.attributeValue("n");
				//解析 creater
				String creater = parser.attributeValue("u");

				//time
				String when= parser.attributeValue("s");

				// type keeps the v of the latest m child, so a later continue picks the local
				// query "x" for 0, 2 and 4 and the national query "m" for anything else.
				type= parser.attributeValue("v");		
				String action   = parser.attributeValue("t");
				rid = parser.attributeValue("k");		
				String lrid = parser.attributeValue("l");
				String notify = parser.attributeValue("f");
				String member = "";

				//解析工作组成员
				Iterator childrenIter = parser.elementIterator();
				String esn="";
				while (childrenIter.hasNext()) {
					Element element = (Element)childrenIter.next();
					if (element.getName().equals("u")) {
						String number = element.attributeValue("n");
						Log.i("ParseXmlUtils","parseSelfInGroupXmlMsg()...,member:"+number);
						if (!type.equals("")&&(type.equals("10")||type.equals("14"))) {
							esn= element.attributeValue("e");
						}else {
							esn="";
						}
						Log.i("ParseXmlUtils","parseSelfInGroupXmlMsg()...,esn:"+esn);
						if (!number.equals("")) {
							String[] array_num = number.split(",");
							for (String str_num : array_num) {							
								member +=esn+ str_num + ",";
							}							
						}

					}
				}

				if(member.endsWith(",")){
					member=member.substring(0, member.length()-1);
				}

				Log.i("ParseXmlUtils","parseSelfInGroupXmlMsg:,queryid:"+queryid+",name:"+name+",creater:"+creater+",timeStamp:"+when+",value:"+type+
						",action:"+action+",maxRId:"+rid+",minRId:"+lrid+",notify:"+notify+",groupMembers:"+member);
				WebMeeting w = new WebMeeting();
				w.setMid(queryid);
				//需要解码
				String base64_name = Base64Utils.decode(name);
				//末尾的&quot;替换为反斜杠
				if (base64_name.endsWith("&quot;")) {
					base64_name = base64_name.replace("&quot;", "\\");
				}
				w.setMname(base64_name);
				//是否弹出消息开启
				w.setNotify(notify);
				//members
				w.setUid(member);
				//工作组类型
				w.setQuantity(type);	
				//最新消息的rid
				w.setMRID(rid);			
				w.setXRID(lrid);	
				w.setNotify(notify);

				// The creator is the part of u before the first '_', and the time is in seconds
				// with "000" appended.
				creater = creater.split("_")[0];
				w.setDescription(creater);	
				w.setMtime(when + "000");
				//查询数据库中是否存在此工作组，如果有则更新，没有则新增
				WebMeeting webMeeting = DBHelper.getInstance().getWebMeetingByMid(queryid);
				if(webMeeting == null){
					Log.i("ParseXmlUtils", "parseSelfInGroupXmlMsg insertMeetingtab");
					DBHelper.getInstance().insertWebMeeting(w);
				}else{
					Log.i("ParseXmlUtils", "parseSelfInGroupXmlMsg updateMeetingtab");
					DBHelper.getInstance().updateWebMeeting(w);
				}
				//消息记录表
				if (type!=null) {
					// Placeholders are added only for values 0, 2, 4, 10, 12 and 14; other values
					// get the group row only.
					if (type.equals("0")||
							type.equals("2")||
							type.equals("4")||
							type.equals("10")||
							type.equals("12")||
							type.equals("14")) {
						Log.i("ParseXmlUtils", "parseSelfInGroupXmlMsg insertNullMessage");
						insertNullMessage(mservice,queryid,w.getMtime(),type, w.getMname(),rid,lrid);	
					}
				}
			}
			//最新rid
			else if("ma".equals(parser.getName())){ 
				//自己企业的最新rid
				if (parser.attributeValue("m")!=null) {
					Log.i("ParseXmlUtils", "parseSelfInGroupXmlMsg request latest 10  local company messages");
					String local_rid="";
					String local_lastrid="";
					local_rid = parser.attributeValue("m");
					local_lastrid = parser.attributeValue("x");

					//local online group
					WebMeeting local_w = null;
					// The w_all group has to exist locally already, because its ids are set on the
					// returned object without a null check. The request covers x up to m for
					// w_all, with channel "10" and order "0", and national bounds of "0".
					local_w = DBHelper.getInstance().getWebMeetingByMid("w_all");
					local_w.setMRID(local_rid);
					local_w.setXRID(local_lastrid);
					DBHelper.getInstance().updateWebMeeting(local_w);

					//请求最近10条消息
					requestMoreMsgBroadcast(mservice,local_lastrid,local_rid,"w_all", ""+0,""+0+"", "","10","0");
				}
				//全国企业的最新rid
				else if (parser.attributeValue("n")!=null) {
					Log.i("ParseXmlUtils", "parseSelfInGroupXmlMsg request latest 10  national company messages");
					String q_id="n_all";
					String local_rid="";
					String local_lastrid="";
					local_rid = parser.attributeValue("n");
					local_lastrid = parser.attributeValue("x");

					//本地没有该工作组时先创建，之后再请求最近10条消息
					WebMeeting local_w = null;
					local_w = DBHelper.getInstance().getWebMeetingByMid(q_id);

					// When n_all is missing it is created with the super_name preference as its
					// name, value 12, and a creation time of the current time minus the server
					// time difference, then given its placeholder. Otherwise only its ids change.
					if (local_w==null) {
						Log.i("ParseXmlUtils", "initMessages():, "+q_id);
						local_w = new WebMeeting();
						long createTime = System.currentTimeMillis() - OperationWithJson.getTimeDiff(mservice);
						local_w.setMid(q_id);
						PreferencesProviderWrapper mPreferencesProviderWrapper = new PreferencesProviderWrapper(mservice);
						String super_name = mPreferencesProviderWrapper.getString("super_name","");		
						local_w.setMname(super_name);
						local_w.setQuantity("12");
						local_w.setMRID(local_rid);
						local_w.setXRID(local_lastrid);
						local_w.setMtime(createTime + "");
						local_w.setDescription("web");
						DBHelper.getInstance().insertWebMeeting(local_w);
						insertNullMessage(mservice, q_id, local_w.getMtime(), "12", local_w.getMname(),"0","0");	
					}else {
						local_w.setMRID(local_rid);
						local_w.setXRID(local_lastrid);
						DBHelper.getInstance().updateWebMeeting(local_w);
					}
					//请求最近10条消息
					requestMoreMsgBroadcast(mservice,"0","0","",local_lastrid,local_rid,"n_all","10","0");
				}
			}else if("continue".equals(parser.getName())){
				Log.i("ParseXmlUtils", "parseSelfInGroupXmlMsg continue");
				//如果为内部企业或者平台国办
				if (type!=null && (type.equals("0")||type.equals("2")||type.equals("4"))) {
					Log.i("ParseXmlUtils", "parseSelfInGroupXmlMsg local continue");
					mservice.sendRequest( 
							BuildXmlUtils.buildQuerySelfInGroupXml("x", rid), WebURlUtil.getInstance().getAccount().id);	
				}
				//如果为新国办企业
				else {
					Log.i("ParseXmlUtils", "parseSelfInGroupXmlMsg national continue");
					mservice.sendRequest( 
							BuildXmlUtils.buildQuerySelfInGroupXml("m", rid), WebURlUtil.getInstance().getAccount().id);	
				}
			}
		}
	}

	// GROUP: parse a group action xml message and update the local group and message data
	public static void parseGroupActionXmlMsg(String bodys, SipService sipService, 
												String sipDate, String rid, String lrid) {
		if (!TextUtils.isEmpty(bodys)) {
			if (bodys.startsWith("<?xml")) {
				// Group actions built from a separate body. Time and ids come from the caller's
				// sipDate, rid and lrid instead of attributes, and sipDate must be numeric
				// milliseconds. Only an m root fills the fields; any other root keeps msgValue "0"
				// and msgType "", which matches no branch.
				boolean IS_NATIONAL_COMPANY_MODE = false;
				PreferencesProviderWrapper mPreferencesProviderWrapper =
																		new PreferencesProviderWrapper(
																										sipService);
				// judge the environment mode
				boolean bSuper = mPreferencesProviderWrapper
						.getBoolean("IS_SUPER_IP", false);
				if (bSuper)
					IS_NATIONAL_COMPANY_MODE = true;

				SAXReader reader = new SAXReader();
				// external entities are resolved to empty content
				reader.setEntityResolver(new EntityResolver() {
					@Override
					public InputSource resolveEntity(String publicId, String systemId) {
						return new InputSource(new StringReader(""));
					}
				});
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

						// notify and name are both read from the n attribute.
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
						// Type 20 stores the group, inserting or updating by id, adds its
						// placeholder row and broadcasts creation. The notify flag is always "1".
						if (msgType.equals("20")) {
							WebMeeting tempWM = new WebMeeting();
							tempWM.setMid(queryid);
							name = Base64Utils.decode(name);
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
								DBHelper.getInstance().insertWebMeeting(tempWM);
							} else {
								Log.i("ParseXmlUtils",
										"parseGroupActionXmlMsg update meetingtab");
								DBHelper.getInstance().updateWebMeeting(tempWM);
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
								// Type 21 puts the new members in front of the stored list without
								// checking for duplicates; for example, "1003" added to
								// "1001,1002" gives "1003,1001,1002".
								tempWM.setUid(groupMembers + "," + localMember);
								DBHelper.getInstance().updateWebMeeting(tempWM);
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
														.getString(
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
								
								ChatMessage message = new ChatMessage(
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
								message.setLastResourceId(LRid);
								message.setMsgType(msgType);
								message.setMsgValue(msgValue);
								ContentResolver cr = sipService.getContentResolver();
	
								Cursor cursor = cr.query(ChatMessage.MESSAGE_URI,
										new String[] { "resource_id" },
										"resource_id =? ",
										new String[] { message.getResourceId() }, null);
								Log.i("ParseXmlUtils",
										"parseGroupActionXmlMsg()...,group join in  insert the message to the DB..., msgValue:" + msgValue + ", msgType:" + msgType + ", isDuplicated:" + cursor);
								if (cursor.getCount() == 0) {
									cr.insert(ChatMessage.MESSAGE_URI,
											message.toContentValues());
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
								// Type 22 keeps stored members not named by the server, in their
								// stored order; for example, "1001,1002,1003" minus "1002" gives
								// "1001,1003".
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
								DBHelper.getInstance().updateWebMeeting(tempWM);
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
														.getString(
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

								ChatMessage message = new ChatMessage(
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
								message.setLastResourceId(LRid);
								message.setMsgType(msgType);
								message.setMsgValue(msgValue);
								ContentResolver cr = sipService.getContentResolver();
								Cursor cursor = cr.query(ChatMessage.MESSAGE_URI,
										new String[] { "resource_id" },
										"resource_id =? ",
										new String[] { message.getResourceId() }, null);
								Log.i("ParseXmlUtils",
										"parseGroupActionXmlMsg()..., group delete member insert the message to the DB..., msgValue:" + msgValue + ", msgType:" + msgType + ", isDuplicated:" + cursor);
								
								if (cursor.getCount() == 0) {
									cr.insert(ChatMessage.MESSAGE_URI,
											message.toContentValues());
								}
							}
						} else if (msgType.equals("23")) {// 群主传过来的删除群
							// Here type 23 deletes the whole group locally, unlike parseIMXmlMsg,
							// where 23 is one member leaving.
							String mid = queryid;

							FileTransferHelper.getInstance().getMidList().add(mid);
							FileTransferHelper.getInstance().stopAllTransfer(mid);

							DBHelper.getInstance().deleteMessageByMid(mid,false);
							DBHelper.getInstance().deleteWebMeeting(mid);
							DBHelper.getInstance().deleteAccountByMid(mid);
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
							name = Base64Utils.decode(name);
							if(name.endsWith("&quot;")) {
								name = name.replace("&quot;", "\\");
							}
							wm.setMname(name);
							DBHelper.getInstance().updateWebMeeting(wm);
							sendUpdateBrocast(sipService, "GROUP_UPDATE_SUCC", wm.getMid(), result);
							Log.i("ParseXmlUtils", "parseGroupActionXmlMsg()..., action:" + action + ", sendBroadcast: GROUP_UPDATE_SUCC!!!");
						} else if (msgType.equals("25")) {// 删除群
							// get action result
							Log.i("ParseXmlUtils", "parseGroupXmlMsg()..., action: delete group");
							String action = "delete group";
							String result = "s";
							String mid = queryid;

							// Type 25 clears the group like 23. When the stored creator is the
							// user, it also deletes the remote folder on a background thread.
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
																			.getAccountByMid(webMeeting.getMid());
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
							DBHelper.getInstance().deleteWebMeeting(mid);
							// 此3行为删除此群的一干人等
							DBHelper.getInstance().deleteAccountByMid(mid);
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
							
							ChatMessage message = new ChatMessage(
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
							message.setLastResourceId(LRid);
							message.setMsgType(msgType);
							message.setMsgValue(msgValue);
							ContentResolver cr = sipService.getContentResolver();

							Cursor cursor = cr.query(ChatMessage.MESSAGE_URI,
									new String[] { "resource_id" },
									"resource_id =? ",
									new String[] { message.getResourceId() }, null);
							Log.i("ParseXmlUtils",
									"parseGroupActionXmlMsg()..., notify insert the message to the DB..., msgValue:" + msgValue+ ", msgType:" + msgType + ", isDuplicated:" + cursor);
							if (cursor.getCount() == 0) {
								cr.insert(ChatMessage.MESSAGE_URI,
										message.toContentValues());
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

    /**
     * Uses the same action and extras as sendUpdateBrocast, with update type ALLOW_NOTIFY and an
     * extra notify value, but no GROUP_EDIT group object.
     */
    private static void allowNotifyBroadcast(Context context, String mid, String allow) {

        Log.i("ParseXmlUtils", "allowNotifyBroadcast(), ALLOW_NOTIFY , allow:" + allow
                + ", mid:" + mid);

        Intent intent = new Intent("GROUP_UPDATE_SUCC_BROADCAST");
        intent.putExtra(
                "GROUP_UPDATE_TYPE",
                "ALLOW_NOTIFY");
        intent.putExtra("GROUP_UPDATE_RESULT", "s");
        intent.putExtra("GROUP_ID", mid);
        intent.putExtra("notify", allow);
        context.sendBroadcast(intent);
    }

    /**
     * Sends a SIP request, not a broadcast, asking for messages between the given bounds. Nothing
     * is sent when any bound is empty or when both the local and national ranges are empty
     * (minimum at or above maximum). Each maximum is sent plus one; for example, 100 to 110 goes
     * out as "100" and "111".
     */
    private static void requestMoreMsgBroadcast(SipService sipStack, String minLocalDbRid,
                                                String maxLocalRid, String mLocalid, String minNationalDbRid, String maxNationalRid,
                                                String mNationalid, String channelid, String orderId) {
        if (minLocalDbRid.equals("") || maxLocalRid.equals("")
                || minNationalDbRid.equals("") || maxNationalRid.equals("")
                || (Integer.parseInt(minLocalDbRid) >= Integer.parseInt(maxLocalRid)
                && Integer.parseInt(minNationalDbRid) >= Integer.parseInt(maxNationalRid))) {
            return;
        }
        // The sender is the user name plus '_' plus the eid in eight hex digits.
        String eidstr = String.format("%08x", Integer.parseInt(WebURlUtil.getInstance().getEid()));
        String from = WebURlUtil.getInstance().getUserName() + "_" + eidstr;
        String body = BuildXmlUtils.buildMoreMessageXml(from, minLocalDbRid, String.valueOf(Integer.parseInt(maxLocalRid) + 1), mLocalid,
                minNationalDbRid, String.valueOf(Integer.parseInt(maxNationalRid) + 1), mNationalid, channelid, orderId);

        sipStack.sendRequest(body, WebURlUtil.getInstance().getAccount().id);

        Log.i("ParseXmlUtils",
                "requestMoreMsgBroadcast(), REQUEST_MORE_MESSAGE , mLocalid:" + mLocalid
                        + ", minLocalRid:" + minLocalDbRid + ", maxLocalRid:"
                        + maxLocalRid + ", mNationalid:" + mNationalid
                        + ", maxNationalDbRid:" + minNationalDbRid + ", maxNationalRid:"
                        + maxNationalRid);
    }

    /**
     * Returns the part before the first '_', for example "1001" from "1001_00ab"; input without
     * '_' comes back unchanged.
     */
    private static String deleteEid(String pid) {
        String eid = pid;
        if (eid.contains("_")) {
            eid = eid.split("_")[0];
        }
        return eid;
    }

    // 去掉地址中的端口号
    private static String deletePort(String callee) {
        // Only a value with exactly two colons is changed. For example, "<sip:1001@host:5060>"
        // splits into "<sip", "1001@host" and "5060>" and becomes "<sip:1001@host>". The '>' is
        // added back only when it is not the first character of the last part.
        String result = callee;
        String[] callArrays = callee.split(":");
        if (callArrays.length == 3) {
            result = callArrays[0] + ":" + callArrays[1];
            if (callArrays[2].indexOf(">") > 0) {
                result += ">";
            }
        }

        return result;
    }

    /***
     * 解析通知XML，保存为消息并广播
     */
    public static void parserNotifyXml(String xmlStr, Context context) {
        // Builds one message at every end tag from the last start tag's name, its t attribute and
        // the last text seen. A nested document therefore yields several messages. Any exception,
        // such as an unparseable or missing time, ends the loop for the rest of the body.
        XmlPullParser parser = Xml.newPullParser();
        String tagName = "";
        String xml = "";
        String time = "";
        Log.i("ParseXmlUtils", "parserNotifyMsg(), xmlStr:" + xmlStr);
        try {
            parser.setInput(new StringReader(ParseXmlUtils.trimXmlString(xmlStr)));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        tagName = parser.getName();
                        time = parser.getAttributeValue(null, "t");
                        break;
                    case XmlPullParser.TEXT:
                        xml = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        formatter.applyPattern("yyyy-MM-dd HH:mm:ss.SSS");
                        Date date = null;
                        date = formatter.parse(time);
                        String[] con = parseWebXml(xml);
                        String MIME_TYPE;
                        if (con[0] != null && con[3] != null) {
                            MIME_TYPE = SERVER_MIME_TYPE_WEBVIEW;
                        }
                        else {
                            MIME_TYPE = SERVER_MIME_TYPE_TEXT_PLAIN;
                        }
                        String msg_tag = "消息中心";
                        if ("wm".equals(tagName)) {
                            msg_tag = "会议通知";
                        }
                        else if ("ww".equals(tagName)) {
                            msg_tag = "工资单";
                        }
                        else if ("wf".equals(tagName)) {
                            msg_tag = ChatMessage.feedbackSipUri;
                        }
                        long s_time = date.getTime();
                        // Company notices are shifted 1000 × 3600 × 24 × 365 × 100 ms, the same
                        // amount as in parseNotifyXmlMsg.
                        if ("wc".equals(tagName)) {
                            // 时间加上100年
                            s_time = date.getTime() + 1000L * 3600 * 24 * 365 * 100;
                        }

                        ChatMessage message = new ChatMessage(msg_tag, "SELF", "", xml, MIME_TYPE,
                                s_time, 1, msg_tag, "", msg_tag);
                        ContentResolver resolver = context.getContentResolver();
                        resolver.insert(ChatMessage.MESSAGE_URI, message.toContentValues());
                        Intent intent = new Intent("com.service.MESSAGE_RECEIVED");
                        intent.putExtra("mime_type", message.getMimeType());
                        intent.putExtra("sender", message.getFrom());
                        intent.putExtra("body", message.getBody());
                        context.sendBroadcast(intent);
                        EmiCallApplication application = (EmiCallApplication) context
                                .getApplicationContext();

                        PreferencesProviderWrapper mPreferencesProviderWrapper = new PreferencesProviderWrapper(
                                context);
                        boolean notify = mPreferencesProviderWrapper
                                .getPreferenceBooleanValue("set_notify");
                        if (notify) {
                            NotificationHelper.getInstance(context).showMessageNotification(message);
                        }
                        break;
                }

                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 判断是否是会议通知XML
    public static boolean isValidMeetingNotifyXml(String bodyStr) {

        // Only checks for the substrings "<wm" and "</wm>"; the body is not parsed.
        if (bodyStr.startsWith("<?xml")) {
            int wm = bodyStr.indexOf("<wm");
            int m = bodyStr.indexOf("</wm>");
            if (wm >= 0 && m >= 0) {
                return true;
            }
        }

        return false;
    }

    // 解析会议通知正文
    public static String parseMeetingNotification(String bodyStr) {

        // Returns the first text event in the body, whichever element it belongs to, and stops
        // parsing there. Returns null when the body is not XML or has no text.
        String result = null;
        boolean IsReturn = false;

        if (bodyStr.startsWith("<?xml")) {

            XmlPullParser parser = Xml.newPullParser();
            try {
                parser.setInput(new StringReader(ParseXmlUtils.trimXmlString(bodyStr)));
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT && !IsReturn) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            if ("wm".equals(parser.getName())) {
                            }
                            break;
                        case XmlPullParser.TEXT:
                            result = parser.getText();
                            IsReturn = true; // 读取完后直接返回
                            break;
                        case XmlPullParser.END_TAG:

                            break;
                    }
                    eventType = parser.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return result;

    }

    // 解析签到JSON
    public static CheckinMsg parseCheckinXml(String json) {
        // Only a JSON object is parsed into a CheckinMsg. Every other type gives null, and a
        // JSONException is logged and also gives null.
        CheckinMsg result = null;
        OperationWithJson.JSON_TYPE jsonType = OperationWithJson.getJSONType(json);
        if (jsonType == OperationWithJson.JSON_TYPE.JSON_TYPE_OBJECT) {
            try {
                JSONObject jo = new JSONObject(json);
                result = OperationWithJson.getCheckinMsg(jo);
            } catch (JSONException e) {
                result = null;
                e.printStackTrace();
                Log.e("ParseXmlUtils", "parseCheckinXml(), JSONException:" + e.toString());
            }
        }
        else  if(jsonType == OperationWithJson.JSON_TYPE.JSON_TYPE_ERROR){
            result = null;
        }
        Log.i("ParseXmlUtils", "parseCheckinXml(), xml:" + json + ", type:" + jsonType);
        return result;
    }
    /**
     * Same flow as parseCheckinXml, building ExcelData.
     */
    public static ExcelData parseExcelData(String json){
        ExcelData result = null;
        OperationWithJson.JSON_TYPE jsonType = OperationWithJson.getJSONType(json);
        if (jsonType == OperationWithJson.JSON_TYPE.JSON_TYPE_OBJECT) {
            try {
                JSONObject jo = new JSONObject(json);
                result = OperationWithJson.getExcelData(jo);
            } catch (JSONException e) {
                result = null;
                e.printStackTrace();
                Log.e("ParseXmlUtils", "parseExcelData(), JSONException:" + e.toString());
            }
        }
        else  if(jsonType == OperationWithJson.JSON_TYPE.JSON_TYPE_ERROR){
            result = null;
        }
        Log.i("ParseXmlUtils", "parseExcelData(), xml:" + json + ", type:" + jsonType);
        return result;
    }
    /**
     * Same flow as parseCheckinXml, building VideoMeetingData.
     */
    public static VideoMeetingData parseVideoMeetingData(String json){
        Log.i("ParseXmlUtils", "parseVideoMeetingData xml:" + json);
        VideoMeetingData result = null;
        OperationWithJson.JSON_TYPE jsonType = OperationWithJson.getJSONType(json);
        if (jsonType == OperationWithJson.JSON_TYPE.JSON_TYPE_OBJECT) {
            try {
                JSONObject jo = new JSONObject(json);
                result = OperationWithJson.getVideoMeetingData(jo);
            } catch (JSONException e) {
                result = null;
                e.printStackTrace();
                Log.e("ParseXmlUtils", "parseVideoMeetingData(), JSONException:" + e.toString());
            }
        }
        else  if(jsonType == OperationWithJson.JSON_TYPE.JSON_TYPE_ERROR){
            result = null;
        }
        Log.i("ParseXmlUtils", "parseVideoMeetingData(), xml:" + json + ", type:" + jsonType);
        return result;
    }
    /**
     * Returns the x, y and ad attributes of a t element, stopping once all three are found;
     * missing ones stay null. Unlike the other pull parsers, this one does not trim the body
     * first.
     */
    public static String[] parseUserLocXML(String bodyStr) {
        String x = null, y = null, ad = null;

        if (!bodyStr.startsWith("<?xml")) {
            return new String[]{x, y, ad};
        }
        Log.i("ParseXmlUtils", "parseUserLocXML2()..., bodyStr: " + bodyStr);
        XmlPullParser parser = Xml.newPullParser();
        try {

            parser.setInput(new StringReader(bodyStr));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("t".equals(parser.getName())) {
                            x = parser.getAttributeValue(null, "x");
                            y = parser.getAttributeValue(null, "y");
                            ad = parser.getAttributeValue(null, "ad");
                            Log.i("ParseXmlUtils", "parseUserLocXML2()..., x: " + x + ", y：" + y
                                    + ", addr:" + ad);
                        }
                        break;
                    case XmlPullParser.TEXT:
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                if (null != x && null != y && null != ad)
                    break;
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new String[]{x, y, ad};
    }

    public static String[] parseWebXml(String xml) {
        String title = null, img = null, con = null, url = null;
        int t_tag1 = xml.indexOf("[tit]");
        int t_tag2 = xml.indexOf("[img]");
        int t_tag3 = xml.indexOf("[con]");
        int t_tag4 = xml.indexOf("[url]");
        // The body must start with "[tit]", followed by "[img]", "[con]" and "[url]" in that
        // order; each marker is found at its first occurrence. For example,
        // "[tit]A[img]B[con]C[url]D" gives {"A","B","C","D"}. Any other text gives four nulls,
        // which callers check through entries 0 and 3.
        if (t_tag1 == 0 && t_tag2 != -1 && t_tag3 != -1 && t_tag4 != -1 && t_tag1 < t_tag2
                && t_tag2 < t_tag3 && t_tag3 < t_tag4) {
            title = xml.substring(t_tag1 + 5, t_tag2);
            img = xml.substring(t_tag2 + 5, t_tag3);
            con = xml.substring(t_tag3 + 5, t_tag4);
            url = xml.substring(t_tag4 + 5, xml.length());
        }
        Log.i("ParseXmlUtils", "parseWebXml(), xml:" + xml + ", title:" + title + ", img:" + img
                + ", con:" + con + ", url:" + url);
        return new String[]{title, img, con, url};
    }

    // 判断是否是文档
    public static boolean isDocument(String filename) {
        boolean doc = false;
        if (FileHelper.getMIMEType(filename).equals("text/*") ||
                FileHelper.getMIMEType(filename).equals("application/pdf") ||
                FileHelper.getMIMEType(filename).equals("application/msword") ||
                FileHelper.getMIMEType(filename).equals("application/vnd.ms-excel") ||
                FileHelper.getMIMEType(filename).equals("application/vnd.ms-powerpoint")||
                FileHelper.getMIMEType(filename).equals("application/vnd.android.package-archive")||
                FileHelper.getMIMEType(filename).equals("*/*")) {
            doc = true;
        }
        Log.i("ParseXmlUtils", "isDocument(), doc:" + doc + ", fileName:" + filename
                + ", mime:" + FileHelper.getMIMEType(filename));
        return doc;
    }
}
