/*
 * Turns XML payloads pushed by the SIP server, and a few JSON bodies carried inside them, into
 * local state. That state covers chat and tips rows written through the content resolver, group
 * rows, call logs, file-piece records, and the SessionInfo and ServerInfo singletons that hold
 * conference rosters and online channels. parseServerXmlMessage on the service side and
 * parseServerXmlMessageInMainUi on the UI side parse with dom4j and dispatch on the root element
 * name, while handlePresenceXml and the single-value readers such as parseMessageType2 walk the
 * text with an XmlPullParser. parseServerXmlMessage sets serverDomain before it dispatches, and
 * the message handlers build their sip: addresses from that value. Resource ids decide when
 * requestMoreMessages asks the server for missing ranges: the "k" of each message, the cursors and
 * check ids kept in preferences, and the maxima from "mn".
 */
package com.obvaren.emicall.utils;
import android.content.Context;
import android.content.Intent;
import android.util.Xml;
import com.obvaren.emicall.R;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.models.SessionInfo;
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
import android.content.ContentValues;
import android.text.TextUtils;
import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.CallLogs;
import com.obvaren.emicall.api.SipProfile;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.CrashHandler;
import com.obvaren.emicall.models.ServerInfo;
import java.io.ByteArrayInputStream;
import java.util.Iterator;
import org.dom4j.Document;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import android.content.ContentResolver;
import android.database.Cursor;
import com.obvaren.emicall.account.FileDownloadTask;
import com.obvaren.emicall.api.AddressUtil;
import com.obvaren.emicall.api.CallLogContract;
import com.obvaren.emicall.api.ChatMessage;
import com.obvaren.emicall.cache.CacheRegistry;
import com.obvaren.emicall.filemanager.FileMimeHelper;
import com.obvaren.emicall.models.CheckinMsg;
import com.obvaren.emicall.models.ExcelData;
import com.obvaren.emicall.models.FileInfo;
import com.obvaren.emicall.models.FileTransferHelper;
import com.obvaren.emicall.models.VideoMeetingData;
import com.obvaren.emicall.models.WebMeeting;
import com.obvaren.emicall.service.NotificationHelper;
import com.obvaren.emicall.ui.messages.ReceiptParser;
import com.obvaren.emicall.ui.messages.WoReceiptParser;
import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import com.obvaren.emicall.cache.contact.ContactCache;
import com.obvaren.emicall.models.PttCallLogItem;
import com.obvaren.emicall.ui.ConferenceListActivity;
import java.util.Date;
import com.obvaren.emicall.utils.JsonOperations.JsonType;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so its parsing state is process-wide. serverDomain, the two
 * date-reset flags and timeThread persist between messages and are shared by every caller,
 * whatever thread it runs on.
 */
public final class GroupXmlUtils {
	/**
	 * Started lazily by the first "tm" root element handled in parseServerXmlMessageInMainUi. It
	 * is assigned only there, after a null check, so at most one clock thread is started while
	 * this class stays loaded.
	 */
	static TimeUpdateThread timeThread;
	/**
	 * Shared formatter used by the element overload of parseNotifyMsg. The pattern is applied
	 * again right before each parse, so a pattern set on it in between does not carry over.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat();

	public static int resultCode = 0;

	static boolean initFlag = false;
	static boolean companyDateReset = false;
	static boolean doneFlag = false;

	/**
	 * Wrapped with Collections.synchronizedList, so single add, remove and contains calls are
	 * synchronized. Iterating over it still needs a lock held on the list object itself.
	 */
	public static List<String> pendingUsers = Collections.synchronizedList(new ArrayList<String>());
	public static List<String> pendingDevices = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * These strings are written into stored ChatMessage and FileInfo rows and compared again by
	 * the is...Type helpers at the end of the class. Changing a value stops rows saved under the
	 * old value from matching.
	 */
	public static String OV_TYPE = "ov";
	public static String pidfContentType = "application/pidf+xml";
	public static String TEXT_MIME_TYPE = "text/plain";
	public static String NOTIFY_PLAIN_TYPE = "notify/plain";
	public static String notifyTipsType = "notify/tips";
	public static String GPS_MIME_TYPE = "gps/plain";
	public static String MEETING_XML_TYPE = "meeting/xml";
	public static String commonFileType = "common_file";
	/**
	 * Has the same value as commonFileType, so the file-type choice in parseMessage's file branch
	 * yields "common_file" whichever side of its test is taken.
	 */
	public static String COMMON_FILE_TYPE_ALT = "common_file";
	/** File cabinet entries, which conversations leave out. */
	public static String EXCLUDED_MIME_TYPE = commonFileType;
	/**
	 * CONTACT_PREFIX is assigned from this field when the class loads, so reassigning this field
	 * later does not change CONTACT_PREFIX.
	 */
	public static String SESSION_PREFIX = "s_";
	/** Prefix a sent file's message key gets once the upload is done. */
	public static String CONTACT_PREFIX = SESSION_PREFIX;
	public static String webviewPlainType = "webview/plain";
	public static String checkinFileType = "checkin_file";
	public static String DOCUMENT_MIME_TYPE = "application/document";
	public static String CHECKIN_JSON_TYPE = "checkin/json";
	public static String EXCEL_JSON_TYPE = "excel/json";
	public static String EXCEL_TIPS_TYPE = "excel/tips";
	public static String VIDEOCHAT_JSON_TYPE = "videochat/json";
	public static String ATTENDANCE_JSON_TYPE = "attendance/json";

	public static String CODE_103 = "103";
	/**
	 * Marks board senders. In parseMessage, a sender containing "web" with value "2" becomes
	 * COMPANY_BBS_TYPE, and with value "12" it becomes NATIONAL_COMPANY_BBS_TYPE. That marker is
	 * then stored in place of a SIP address.
	 */
	public static String COMPANY_BBS_TYPE = "COMPANY_BBS";
	public static String NATIONAL_COMPANY_BBS_TYPE = "NATIONAL_COMPANY_BBS";
	/**
	 * A file name starting with this prefix makes parseMessage also register the pieces under the
	 * name with the prefix removed. Both the original picture and the normal one are then tracked
	 * as files.
	 */
	public static String ORIGINAL_PICTURE_PREFIX = "has_original_picture_";

	static boolean enabled = true;

	/**
	 * Host part of the last server message's From value. parseServerXmlMessage sets it before
	 * dispatching, and parseMessage, sendMemberRemovedMessage and the group-action handler build
	 * "sip:id@" + serverDomain addresses from it. Until a server message has been handled, those
	 * addresses carry an empty host.
	 */
	private static String serverDomain = "";

	/**
	 * Cuts anything after the last '>' of the trimmed text, so characters following the closing
	 * root tag do not make the parsers fail. Example: "<a>x</a>junk" returns "<a>x</a>". Text
	 * without any '>' gives "", and "" stays "".
	 */
	private static String trimToRootEnd(String xml) {
		String xmlNoHead = xml.trim();
		int rootEnd = xmlNoHead.lastIndexOf(">");
		// True only when characters follow the last '>'. When '>' is already the last character,
		// the trimmed string is returned as it is.
		if (rootEnd < xmlNoHead.length() - 1) {
			xmlNoHead = xmlNoHead.substring(0, rootEnd + 1);
		}
		return xmlNoHead;
	}

	/**
	 * 解析原集群会议状态xml
	 * 
	 * @return 状态类型，默认为2
	 */
	public static int handlePresenceXml(String xml, SipService service) {
		// Walks the presence document event by event. An <i> element names the channel and the
		// current speaker, and each <u> inside it carries a phone number and a status that update
		// the SessionInfo singleton. Every handled <u> overwrites the result, so the value
		// returned reflects the last one (see each status below). It stays 2 when no <u> was
		// handled.
		XmlPullParser parser = Xml.newPullParser();
		int type = 2;
		xml = trimToRootEnd(xml);
		try {
			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();
			String status = "";
			String key = "";
			String phone = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// key stays "i" until the matching end tag resets it, so only <u> elements
					// nested in an <i> reach the member branch below.
					if ("i".equals(parser.getName())) {
						key = parser.getName();
						int count = parser.getAttributeCount();
						String keyName = parser
								.getAttributeValue(0);
						SessionInfo.getInstance().setChannelName(keyName);
						// An <i> with only its name attribute clears the speaker. The break ends
						// the switch, not the loop, so parsing continues with the next event.
						if (count == 1) {
							SessionInfo.getInstance().setSpeaker("");
							break;
						}
						// When "s" is absent, the previous speaker value is kept rather than
						// cleared.
						String speaker = parser.getAttributeValue(
								null, "s");
						parser.getAttributeValue(null, "ap");
						if (speaker != null) {
							SessionInfo.getInstance().setSpeaker(speaker);
						}
					} else if ("i".equals(key)) {
						// Members are read by position: attribute 0 is the phone number and
						// attribute 1 the status. A <u> with fewer than two attributes is skipped.
						if ("u".equals(parser.getName())) {
							int count = parser.getAttributeCount();
							if (count < 2)
								break;
							phone = parser.getAttributeValue(0);
							status = parser.getAttributeValue(1);
							int admin = 0;
							// A third attribute equal to "m" marks the member as admin. This is
							// recorded in SessionInfo and passed on as admin flag 1 to the roster
							// calls below.
							if (count == 3
									&& parser.getAttributeValue(2).equals("m")) {
								SessionInfo.getInstance().setAdmin(phone);
								admin = 1;
							}
							// Status "o" yields 1 for a member who had joined and 3 for one who
							// never did. When the member carries an "r" value, it is broadcast as
							// an integer CALL_TSX_INFO. A non-numeric value throws
							// NumberFormatException, which is not among the exceptions caught here
							// and so leaves this method.
							if (status.equals("o")) {
								String state = parser.getAttributeValue(null,
										"r");
								if (state != null) {
									Intent i2 = new Intent(
											"com.service.CALL_TSX_INFO");
									i2.putExtra(
											"call_tsx_info",
											Integer.valueOf(state));
									service.sendBroadcast(i2);
								}
								// joinedList membership decides the case. A joined member gives
								// type 1; any other number is put in rejectedList and gives type
								// 3.
								if (SessionInfo.getInstance().joinedList.containsKey(phone)) {
									SessionInfo.getInstance().setLast(
											phone);
									// 已接通的成员：ptt频道中保留为未接通，否则移除
									if (SessionInfo.getInstance()
											.getChannelName()
											.contains("ptt"))
										SessionInfo.getInstance().add(phone,
												admin, false, false);
									else
										SessionInfo.getInstance().remove(phone);
									type = 1;
								} else {
									SessionInfo.getInstance().setLast(phone);
									SessionInfo.getInstance().rejectedList
											.put(phone, new ContactItem());
									type = 3;
									// Outside ptt channels, a member who never joined is also
									// taken off the roster; inside them it stays listed.
									if (!SessionInfo.getInstance()
											.getChannelName()
											.contains("ptt"))
										SessionInfo.getInstance().remove(phone);
								}
							} else if (status.equals("j")) {
								// Status "j" gives type 0. It adds the member with the third flag
								// false and the fourth true. Status "i" below sets both flags and
								// also records the number in joinedList.
								SessionInfo.getInstance().add(phone,
										admin, false, true);
								type = 0;
							} else if (status.equals("i")) {

								// Status "i" also gives type 0. The joinedList entry made here
								// later decides whether an "o" for the same number yields type 1
								// or type 3.
								SessionInfo.getInstance().setLast(phone);

								// 放入已接通列表
								SessionInfo.getInstance().joinedList.put(phone,
										new ContactItem());
								SessionInfo.getInstance().add(phone,
										admin, true, true);

								type = 0;
							} else if (status.equals("d")) {
								SessionInfo.getInstance().remove(phone);
								// Status "d" removes the member from the roster and gives type 1.
								type = 1;
							} else if (status.equals("s")) {
								SessionInfo.getInstance().setLast(phone);
								// Statuses "s" and "f" only record the member as the last one
								// touched and set type 4 and type 5.
								type = 4;
							} else if (status.equals("f")) {
								SessionInfo.getInstance().setLast(phone);
								type = 5;
							} else if (status.equals("832")) {
								SessionInfo.getInstance().setLast(phone);

								type = 5;
								SessionInfo.getInstance().setFailedReason(
										SessionInfo.getInstance()
												.getFailedReason()
												.append(service
														.getResources()
														.getString(
																R.string.response_832)
														+ ","));
							} else if (status.equals("808")) {
								SessionInfo.getInstance().setLast(phone);

								type = 5;
								// The flag is raised right after appending, so a second member
								// failing with the same code adds nothing more to the text.
								if (SessionInfo.getInstance().no_right == false) {
									SessionInfo.getInstance()
											.setFailedReason(
													SessionInfo
															.getInstance()
															.getFailedReason()
															.append(service
																	.getResources()
																	.getString(
																			R.string.response_808)
																	+ ","));
									SessionInfo.getInstance().no_right = true;
								}
							} else if (status.equals("809")) {
								SessionInfo.getInstance().setLast(phone);

								type = 5;
								if (SessionInfo.getInstance().no_access == false) {
									SessionInfo.getInstance()
											.setFailedReason(
													SessionInfo
															.getInstance()
															.getFailedReason()
															.append(service
																	.getResources()
																	.getString(
																			R.string.response_809)
																	+ ","));
									SessionInfo.getInstance().no_access = true;
								}
							} else if (status.equals("811")) {
								SessionInfo.getInstance().setLast(phone);

								type = 5;
								if (SessionInfo.getInstance().no_time == false) {
									SessionInfo.getInstance()
											.setFailedReason(
													SessionInfo
															.getInstance()
															.getFailedReason()
															.append(service
																	.getResources()
																	.getString(
																			R.string.response_811)
																	+ ","));
									SessionInfo.getInstance().no_time = true;
								}
							} else if (status.equals("819")) {
								SessionInfo.getInstance().setLast(phone);

								type = 5;
								SessionInfo.getInstance().setFailedReason(
										SessionInfo.getInstance()
												.getFailedReason()
												.append(service
														.getResources()
														.getString(
																R.string.response_819)
														+ ","));
							} else if (status.equals("831")) {
								SessionInfo.getInstance().setLast(phone);

								type = 5;
								if (SessionInfo.getInstance().no_account == false) {
									SessionInfo.getInstance()
											.setFailedReason(
													SessionInfo
															.getInstance()
															.getFailedReason()
															.append(service
																	.getResources()
																	.getString(
																			R.string.response_831)
																	+ ","));
									SessionInfo.getInstance().no_account = true;
								}
							} else if (status.equals("845")) {

								SessionInfo.getInstance().setLast(phone);

								type = 5;
								if (SessionInfo.getInstance().no_meeting_call == false) {
									SessionInfo.getInstance()
											.setFailedReason(
													SessionInfo
															.getInstance()
															.getFailedReason()
															.append(service
																	.getResources()
																	.getString(
																			R.string.response_845)
																	+ ","));
									SessionInfo.getInstance().no_meeting_call = true;
								}
							} else if (status.equals("830")) {
								// "830" puts a name in the reason. A number containing "_" is
								// looked up in the local contacts by the part before it, so
								// "1001_7" looks up "1001". Any other number is shown raw.
								SessionInfo.getInstance().setLast(phone);
								if (phone.contains("_")) {
									type = 5;
									SessionInfo.getInstance()
											.setFailedReason(
													SessionInfo
															.getInstance()
															.getFailedReason()
															.append(LocalContactDBHelper
																	.getInstance()
																	.getLocalNameByPhoneNumber(
																			service,
																			phone.substring(
																					0,
																					phone.indexOf("_")))
																	+ ":"
																	+ service
																			.getResources()
																			.getString(
																					R.string.response_830)
																	+ ","));
								} else {
									type = 5;
									SessionInfo.getInstance()
											.setFailedReason(
													SessionInfo
															.getInstance()
															.getFailedReason()
															.append(phone
																	+ ":"
																	+ service
																			.getResources()
																			.getString(
																					R.string.response_830)
																	+ ","));
								}
							}
						}
					}
					break;

				case XmlPullParser.END_TAG:
					// Leaving <i> clears key, so <u> elements outside an <i> are ignored.
					if ("i".equals(parser.getName()))
						key = "";
					break;

				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			// Parse and read errors are only printed. The type reached so far, or 2, is still
			// returned, and the SessionInfo changes made before the error remain.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return type;
	}


	/**
	 * 读取dc元素的r属性
	 * 
	 * @return r属性的值，未找到时为0
	 */
	public static int parseDcResult(String xml) {
		// Returns the "r" attribute of the last <dc> element as an int, or 0 when there is none. A
		// <dc> without "r", or with a non-numeric one, throws NumberFormatException out of the
		// method, since only parser and I/O exceptions are caught.
		int result = 0;
		
		XmlPullParser parser = Xml.newPullParser();

		try {
			parser.setInput(new StringReader(trimToRootEnd(xml)));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if ("dc".equals(parser.getName())) {
						String value = parser.getAttributeValue(null, "r");
						result = Integer.valueOf(value);
					}
					break;
				case XmlPullParser.END_TAG:

					break;

				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	// 更新时间线程
	static final class TimeUpdateThread extends Thread {
		public Context context;
		public Element element;
		/**
		 * The loop checks this flag once per second, so setting it to false ends the thread within
		 * about a second. Interrupting the thread does not stop it, because the
		 * InterruptedException is caught and the loop goes on.
		 */
		public boolean running = true;

		public TimeUpdateThread(Context context, Element element) {
			this.context = context;
			this.element = element;
		}

		@Override
		public final void run() {
			// Works out the offset between server and device clocks once, then broadcasts device
			// time plus that offset every second. Example: sec="1000" while the device reads 990 s
			// gives diff 10, and one second later "update_time" carries 1001. A missing or
			// non-numeric "sec" ends the thread with an exception before any broadcast.
			long init = Long.parseLong(element.attributeValue("sec"));
			long real = System.currentTimeMillis() / 1000;
			long diff = init - real;
			while (running) {
				real = System.currentTimeMillis() / 1000;
				long update = real + diff;
				Intent intent = new Intent(
						"update_time");
				intent.putExtra("time", update);
				context.sendBroadcast(intent);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
    static boolean flagD = false;

    public static void parseServerXmlMessage(String msg, String fromDomain, String toDomain, String XML, SipService service, SipProfile account) {
        // Records the server host, then dispatches on the root element name. It serves the batch,
        // single-message, notice, call-log, group-list, message-id and sync elements. Text that is
        // empty or does not start with "<?xml" is ignored. account must be non-null, because its
        // username is logged and passed to parseMessage.
        if (!TextUtils.isEmpty(msg) && msg.startsWith("<?xml")) {
            // Strips the first and last characters, then any ":port". Example: "<host:5060>"
            // becomes "host:5060" and then "host". This must happen before dispatch, because the
            // handlers build their SIP addresses from serverDomain.
            serverDomain = fromDomain.substring(1, fromDomain.length() - 1);
            if (serverDomain.contains(":")) {
                String[] temp = serverDomain.split(":");
                serverDomain = temp[0];
            }
            AppLog.info("ParseXmlUtils", "parseServerXmlMessageByDom, fromStr:" + fromDomain + ", toStr:" + toDomain + ", identity:" + XML + ", account.username:" + account.username + ", server: " + serverDomain);
            // A new reader is made for every call, so the resolver set below applies to this parse
            // only.
            SAXReader reader = new SAXReader();
            // 不加载外部实体
            reader.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            try {
                // Bytes after the closing root tag are dropped first. A parse error jumps to the
                // catch at the end, and nothing in the message is handled.
                Document document = reader.read(new ByteArrayInputStream(trimToRootEnd(msg).getBytes("UTF-8")));
                Element element = document.getRootElement();

                // "rs" is a batch whose children are handled in document order. Credentials,
                // messages and the trailing "finish" or "continue" element depend on that order.
                if ("rs".equals(element.getName())) {
                    AppLog.info("ParseXmlUtils", "parseIMXmlMsg()...,[ROOT_TAG]:" + element.getName());
                    // Both ids start at "0", so the "continue" branch can still parse them when
                    // the batch held no message of that kind.
                    String synLocalResourceId = "0";
                    String synNationalResourceId = "0";
                    Iterator rsIt = element.elementIterator();
                    String v = "";
                    String g = "";
                    while (rsIt.hasNext()) {
                        Element infoElement = (Element) rsIt.next();
                        // File-server details go to ConfigStore under fixed keys: "fs" under the
                        // local keys and "nfs" under the nation* keys. They overwrite whatever was
                        // stored before.
                        if ("fs".equals(infoElement.getName())) {
                            String address = infoElement.attributeValue("a");
                            String username = infoElement.attributeValue("u");
                            String password = infoElement.attributeValue("p");
                            AppLog.info("ParseXmlUtils", "parseFtpInfoXmlMessage(), fs address:" + address + ", username:" + username);
                            ConfigStore store = new ConfigStore(service);
                            store.put("fileaddress", address);
                            store.put("fileusername", username);
                            store.put("filepassword", password);
                        } else if ("nfs".equals(infoElement.getName())) {
                            String nationaladdress = infoElement.attributeValue("a");
                            String nationalusername = infoElement.attributeValue("u");
                            String nationalpassword = infoElement.attributeValue("p");
                            AppLog.info("ParseXmlUtils", "parseNationalFtpInfoXmlMessage(), fs address:" + nationaladdress + ", username:" + nationalusername);
                            ConfigStore nstore = new ConfigStore(service);
                            nstore.put("nationfileaddress", nationaladdress);
                            nstore.put("nationfileusername", nationalusername);
                            nstore.put("nationfilepassword", nationalpassword);
                        } else if ("m".equals(infoElement.getName())) {
                            // g and v of the latest <m> are kept for the "continue" check. Its "k"
                            // is recorded as the newest national id when
                            // CommonUtils.isConferenceMsg(v) holds, and as the newest local id
                            // otherwise. Each <m> overwrites these values, so "continue" sees
                            // those of the last message before it.
                            g = infoElement.attributeValue("g");
                            v = infoElement.attributeValue("v");
                            if (CommonUtils.isConferenceMsg(v)) {
                                synNationalResourceId = infoElement.attributeValue("k");
                                AppLog.info("ParseXmlUtils", "synNationalResourceId:+" + synNationalResourceId);
                            }
                            else {
                                synLocalResourceId = infoElement.attributeValue("k");
                                AppLog.info("ParseXmlUtils", "synLocalResourceId:+" + synLocalResourceId);
                            }
                            parseMessage(infoElement, fromDomain, toDomain, msg, service, account.username);
                        } else if ("finish".equals(infoElement.getName())) {
                            // Marks the initial load as complete and returns at once, so elements
                            // after "finish" in the same batch are not handled.
                            new ConfigStore(service).put("load_msgs", true);
                            Intent intent = new Intent("over");
                            service.sendBroadcast(intent);
                            return;
                        } else if ("continue".equals(infoElement.getName())) {
                            AppLog.info("ParseXmlUtils", "parseIMXmlMsg()..., tag:[continue], gid:" + g);
                            // Both ids come from the last <m> before this element. A missing or
                            // non-numeric "k" throws here and ends the batch in the outer catch.
                            int min_local_resourceId = Integer.parseInt(synLocalResourceId);
                            int min_national_resourceId = Integer.parseInt(synNationalResourceId);
                            String max_local_resourceId = new ConfigStore(service).getString("max_msg_id");
                            String max_national_resourceId = new ConfigStore(service).getString("max_national_msg_id", "0");
                            if (CommonUtils.isConferenceMsg(v)) {
                                String max_national_cursor_rid = new ConfigStore(service).getString("max_national_cursor_msg_id");
                                String max_national_check_rid = new ConfigStore(service).getString("max_national_check_msg_id");
                                AppLog.info("ParseXmlUtils", "parseIMXmlMsg()..., tag:[continue], maxNationalCursorRid:" + max_national_cursor_rid);
                                AppLog.info("ParseXmlUtils", "parseIMXmlMsg()..., tag:[continue], maxNationalCheckRid:" + max_national_check_rid);
                                AppLog.info("ParseXmlUtils", "parseIMXmlMsg()..., tag:[continue], minNationalRid:" + min_national_resourceId);
                                // Paging of national board messages stops once the saved cursor is
                                // beyond the last received id. Example: cursor "500" with a last k
                                // of 480 returns here without a request, while cursor "470" goes
                                // on to request more. Both stored ids must exist for this test to
                                // apply.
                                if (max_national_cursor_rid != null
                                        && max_national_check_rid != null
                                        && (v.equals("12") || g.equals("n_all"))
                                        && Integer.parseInt(max_national_cursor_rid) > min_national_resourceId) {
                                    AppLog.info("ParseXmlUtils", "parseIMXmlMsg()..., tag:[continue], n_all return ");
                                    return;
                                }

                            } else {
                                String max_local_cursor_rid = new ConfigStore(service).getString("max_local_cursor_msg_id");
                                String max_local_check_rid = new ConfigStore(service).getString("max_local_check_msg_id");
                                AppLog.info("ParseXmlUtils", "parseIMXmlMsg()..., tag:[continue], maxLocalCursorRid:" + max_local_cursor_rid);
                                AppLog.info("ParseXmlUtils", "parseIMXmlMsg()..., tag:[continue], maxLocalCheckRid:" + max_local_check_rid);
                                AppLog.info("ParseXmlUtils", "parseIMXmlMsg()..., tag:[continue], minLocalRid:" + min_local_resourceId);
                                // Same stop rule for local board messages, keyed on value "2" or
                                // the group "w_all".
                                if (max_local_cursor_rid != null
                                        && max_local_check_rid != null
                                        && (v.equals("2") || g.equals("w_all"))
                                        && Integer.parseInt(max_local_cursor_rid) > min_local_resourceId) {
                                    AppLog.info("ParseXmlUtils", "parseIMXmlMsg()..., tag:[continue], w_all return ");
                                    return;
                                }
                            }
                            // Otherwise asks for the range between the highest ids stored in the
                            // database and the maxima saved by the "mn" handler.
                            // requestMoreMessages only sends when one of the two ranges is
                            // non-empty.
                            String min_local_resourceId1 = DBHelper.getInstance().getMaxResourceId(service, "local");
                            String min_national_resourceId1 = DBHelper.getInstance().getMaxResourceId(service, "national");
                            AppLog.info("ParseXmlUtils", "requestMoreMsgBroadcast()...,continue, minLocalRid1:" + min_local_resourceId1 + ", maxLocalRid:" + max_local_resourceId + ", minNationalRid1:" + min_national_resourceId1 + ", maxNationalRid:" + max_national_resourceId);
                            requestMoreMessages(min_local_resourceId1, max_local_resourceId, "", min_national_resourceId1, max_national_resourceId, "", "10", "1");
                        } else if ("wc".equals(infoElement.getName()) ||
                                "wm".equals(infoElement.getName()) ||
                                "ww".equals(infoElement.getName()) ||
                                "wf".equals(infoElement.getName())) {
                            // Notice elements inside a batch go to the element overload of
                            // parseNotifyMsg, just as when they arrive as the root.
                            parseNotifyMsg(infoElement, service);
                        }
                    }
                } else if ("m".equals(element.getName())) {
                    parseMessage(element, fromDomain, toDomain, msg, service, account.username);
                } else if ("wc".equals(element.getName()) ||
                        "wm".equals(element.getName()) ||
                        "ww".equals(element.getName()) ||
                        "wf".equals(element.getName())) {
                    parseNotifyMsg(element, service);
                } else if ("pt".equals(element.getName())) {
                    // A call-log record. "t" is in seconds and is stored as milliseconds, and a
                    // leading "9" on the participants value is dropped, so "91001" is stored as
                    // "1001".
                    String type = element.attributeValue("tp");
                    String time = element.attributeValue("t");
                    String participants = element.attributeValue("n");
                    String status = element.attributeValue("v");
                    String callNum = element.attributeValue("k");

                    AppLog.info("ParseXmlUtils", "parse Call Log:" + time + "," + participants + "," + type);
                    // Missed calls are inserted with type 3 each time they arrive, without a
                    // duplicate check.
                    if (type.equals("miss_call")) {
                        ContentValues values = new ContentValues();
                        values.put("number", "");
                        values.put("date", Long.parseLong(time) * 1000);
                        if (participants.startsWith("9")) {
                            values.put("participants", participants.substring(1, participants.length()));
                        } else {
                            values.put("participants", participants);
                        }
                        values.put("type", 3);
                        values.put("new", 0);
                        values.put("duration", "");
                        values.put("account_id", "");
                        values.put("status_code", "");
                        values.put("status_text", "");
                        values.put("name", "");
                        values.put("numberlabel", "");
                        values.put("numbertype", "");

                        service.getContentResolver().insert(CallLogs.CALL_LOG_URI, values);

                        Intent intent = new Intent("calllogs_update");
                        intent.putExtra("call_log_info", values);
                        service.sendBroadcast(intent);
                    } else if (type.equals("call_history")) {
                        ContentValues values = new ContentValues();
                        values.put("number", callNum);
                        values.put("date", Long.parseLong(time) * 1000);
                        if (participants.startsWith("9")) {
                            values.put("participants", participants.substring(1, participants.length()));
                        } else {
                            values.put("participants", participants);
                        }
                        // Status "0" stores type 3, like a missed call; any other value stores
                        // type 1.
                        if (status.equals("0")) {
                            values.put("type", 3);
                        } else {
                            values.put("type", 1);
                        }
                        values.put("new", 0);
                        values.put("duration", "");
                        values.put("account_id", "");
                        values.put("status_code", "");
                        values.put("status_text", "");
                        values.put("name", "");
                        values.put("numberlabel", "");
                        values.put("numbertype", "");

                        // The history entry is inserted and announced only when no call log with
                        // the same millisecond time and number exists, so a replayed record is
                        // skipped.
                        if (!(DBHelper.getInstance().callLogExists(Long.parseLong(time) * 1000 + "", callNum))) {
                            service.getContentResolver().insert(CallLogs.CALL_LOG_URI, values);
                            Intent intent = new Intent("calllogs_update");
                            intent.putExtra("call_log_info", values);
                            service.sendBroadcast(intent);
                        }
                    } else if (type.equals("call_notify")) {
                        // Only the part before the first "_" is broadcast, so "1001_ab" becomes
                        // "1001".
                        String numberTemp = participants;
                        if (!TextUtils.isEmpty(numberTemp) && numberTemp.contains("_")) {
                            numberTemp = numberTemp.substring(0, numberTemp.indexOf("_"));
                        }
                        AppLog.info("ParseXmlUtils", "call_notify number:" + numberTemp);
                        Intent callingIntent = new Intent("calling_contact");
                        callingIntent.putExtra("in_coming_number", numberTemp);

                        service.sendBroadcast(callingIntent);
                    }
                } else if ("rg".equals(element.getName())) {
                    // service is a SipService, so Java picks the SipService overload of
                    // parseGroupOrConferenceMsg, which reads the group list. The "tc" branch of
                    // the main-UI method passes a Context and reaches the conference overload.
                    parseGroupOrConferenceMsg(element, service);
                } else if ("mn".equals(element.getName())) {
                    AppLog.info("ParseXmlUtils", "mn ...,, m:" + element.attributeValue("m") + ", n:" + element.attributeValue("n"));
                    boolean flag = new ConfigStore(service).getBoolean("emi_first_run", true);
                    // Read before this branch writes it, so it holds the mode recorded by the
                    // previous "mn": "n" after one with a national id, "m" after one without.
                    String flagCLONE = new ConfigStore(service).getString("EMI_CLEAR_ALL", null);
                    // On the first run the cursors start at the server maxima, so older history is
                    // not paged in. The groups the user belongs to are queried starting from id
                    // "0".
                    if (flag) {
                        AppLog.info("ParseXmlUtils", "requestMoreMsgBroadcast()..., [mx]: request local group  firstRun = " + flag);
                        new ConfigStore(service).put("max_local_cursor_msg_id", element.attributeValue("m"));
                        new ConfigStore(service).put("emi_first_run", false);
                        SipService.sendXmlMessage(BuildXmlUtils.buildQuerySelfInGroupXml("x", "0"), WebUrlManager.getInstance().getProfile().serverUri);
                        if (element.attributeValue("n") != null) {
                            AppLog.info("ParseXmlUtils", "requestMoreMsgBroadcast()..., [mn]: request national group  firstRun");
                            new ConfigStore(service).put("max_national_cursor_msg_id", element.attributeValue("n"));
                            SipService.sendXmlMessage(BuildXmlUtils.buildQuerySelfInGroupXml("m", "0"), WebUrlManager.getInstance().getProfile().serverUri);
                        }
                    }
                    new ConfigStore(service).put("max_msg_id", element.attributeValue("m"));
                    if (element.attributeValue("n") != null) {
                        // A national id arriving while the recorded mode is "m" means the account
                        // switched modes. The change is flagged, local account and message data
                        // are cleared by broadcast, and the national group list is queried again.
                        if( flagCLONE != null && flagCLONE.equals("m")){
                            AppLog.info("ParseXmlUtils", "change to super");
                            new ConfigStore(service).put("ENTERPRISE_STATE_CHANGED", true);
                            new ConfigStore(service).put("max_national_cursor_msg_id", element.attributeValue("n"));
                            Intent intentDBOperate =  new Intent("CLEAR_ACCOUNT");
                            Intent intentDBOperateMessage = new Intent("CLEAR_MESSAGE_ACCOUT");
                            service.sendBroadcast(intentDBOperate);
                            service.sendBroadcast(intentDBOperateMessage);
                            SipService.sendXmlMessage(BuildXmlUtils.buildQuerySelfInGroupXml("m", "0"), WebUrlManager.getInstance().getProfile().serverUri);
                        }
                        new ConfigStore(service).put("EMI_CLEAR_ALL", "n");
                        new ConfigStore(service).put("national_group", true);
                        new ConfigStore(service).put("max_national_msg_id", element.attributeValue("n"));
                    } else {
                        // The opposite switch, from "n" to no national id, flags the change and
                        // clears the same data without a new national query.
                        if( flagCLONE != null && flagCLONE.equals("n")){
                            new ConfigStore(service).put("ENTERPRISE_STATE_CHANGED", true);
                            AppLog.info("ParseXmlUtils", "change to non super");
                            Intent intentDBOperate =  new Intent("CLEAR_ACCOUNT");
                            Intent intentDBOperateMessage = new Intent("CLEAR_MESSAGE_ACCOUT");
                            service.sendBroadcast(intentDBOperate);
                            service.sendBroadcast(intentDBOperateMessage);
                        }
                        new ConfigStore(service).put("EMI_CLEAR_ALL", "m");
                        new ConfigStore(service).put("national_group", false);
                    }
                    String min_local_resourceId = DBHelper.getInstance().getMaxResourceId(service, "local");
                    String max_local_cursor_msg_id = new ConfigStore(service).getString("max_local_cursor_msg_id");
                    if (max_local_cursor_msg_id == null) {
                        max_local_cursor_msg_id = "0";
                    }
                    String max_local_resourceId = element.attributeValue("m");
                    // Example: m="120", database maximum "100" and cursor "110" give maxL "110"
                    // and remainLocal 10. A null database maximum makes parseInt throw, which ends
                    // this handling in the outer catch. remainLocal is only logged.
                    int remainLocal = Integer.parseInt(max_local_resourceId) - Math.max(Integer.parseInt(min_local_resourceId), Integer.parseInt(max_local_cursor_msg_id));
                    //local
                    String maxL = "" + Math.max(Integer.parseInt(min_local_resourceId), Integer.parseInt(max_local_cursor_msg_id)); //max local rid
                    AppLog.info("ParseXmlUtils", "requestMoreMsgBroadcast()...,local, maxLocalDbRid:" + maxL + ", maxLocalRid:" + max_local_resourceId + ", remainLocal:" + remainLocal);
                    // Saved as the check id for parseMessage's gap test; until it is saved, that
                    // test is skipped.
                    new ConfigStore(service).put("max_local_check_msg_id", max_local_resourceId);
                    String maxN = "0";
                    String max_national_resourceId = "0";
                    if (element.attributeValue("n") != null) {
                        String min_national_resourceId = DBHelper.getInstance().getMaxResourceId(service, "national");
                        String max_national_cursor_msg_id = new ConfigStore(service).getString("max_national_cursor_msg_id");
                        // With no national cursor the server maximum itself is used, so maxN is at
                        // least n and no national range is requested on this pass.
                        if (max_national_cursor_msg_id == null ) {
                            AppLog.info("ParseXmlUtils", "set national cursor rid");
                            max_national_cursor_msg_id = element.attributeValue("n");
                        }
                        max_national_resourceId = element.attributeValue("n");
                        int remainNational = Integer.parseInt(max_national_resourceId) - Math.max(Integer.parseInt(min_national_resourceId), Integer.parseInt(max_national_cursor_msg_id));
                        //max national rid
                        maxN = "" + Math.max(Integer.parseInt(min_national_resourceId), Integer.parseInt(max_national_cursor_msg_id));
                        AppLog.info("ParseXmlUtils", "requestMoreMsgBroadcast()...,national, maxNationDbRid:" + maxN + ", maxNationalRid:" + max_national_resourceId + ", remainNational:" + remainNational);
                        new ConfigStore(service).put("max_national_check_msg_id", max_national_resourceId);
                    }
                    AppLog.info("ParseXmlUtils", "mx fetch more message..., maxLocalDbRid:" + maxL + "maxLocalRid:" + max_local_resourceId);
                    // Requests the local range maxL to m and the national range maxN to n. When no
                    // "n" came, both national bounds are "0", so only the local range can trigger
                    // a request.
                    requestMoreMessages(maxL, max_local_resourceId, "", maxN, max_national_resourceId, "", "10", "1");
                } else if ("se".equals(element.getName())) {
                    String status = element.attributeValue("st");
                    // Only status "0" triggers an account sync broadcast; other values are
                    // ignored.
                    if ("0".equals(status)) {
                        Intent intent = new Intent("SYNC_ACCOUNT");
                        service.sendBroadcast(intent);
                    }
                }
            } catch (Exception e) {
                AppLog.info("ParseXmlUtils", "\te.printStackTrace():" + e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * 解析服务器发送的XML消息，并处理消息
     */
    public static void parseServerXmlMessageInMainUi(String msg, String fromDomain, String toDomain, String XML, Context context, SipProfile account) {
        // Handles payloads meant for UI-side state: the callback number, conference status lists,
        // the server clock, and online channels and users. Unlike parseServerXmlMessage, it does
        // not set serverDomain and encodes the text with the platform default charset.
        if (!TextUtils.isEmpty(msg) && msg.startsWith("<?xml")) {
            AppLog.info("ParseXmlUtils", "parseServerXmlMessageInMainUi, fromStr:" + fromDomain + ", toStr:" + toDomain + ", identity:" + XML + ",account.username:" + account.username);
            SAXReader reader = new SAXReader();
            // 不加载外部实体
            reader.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            try {
                Document document = reader.read(new ByteArrayInputStream(trimToRootEnd(msg).getBytes()));
                Element element = document.getRootElement();
                // The ifs are separate, but a document has a single root, so at most one branch
                // runs.
                if ("pn".equals(element.getName())) {
                    String pbx = element.attributeValue("n");
                    EmiCallApplication app = (EmiCallApplication) context.getApplicationContext();
                    app.setCallbackNo(pbx);
                    AppLog.info("ParseXmlUtils", "PBX:" + pbx);
                }
                if ("tc".equals(element.getName())) {
                    // n="0" empties both conference number lists before parsing, so this message's
                    // children rebuild them. A "tc" without "n" throws and is caught below.
                    if (element.attributeValue("n").equals("0")) {
                        ServerInfo.getInstance().allList.clear();
                        ServerInfo.getInstance().controlList.clear();
                        context.sendBroadcast(new Intent("calllogs_update"));
                    }
                    parseGroupOrConferenceMsg(element, context);
                }
                if ("tm".equals(element.getName())) {
                    // Needs exactly two attributes, one of them "sec". The clock thread starts
                    // only if none exists yet, so later "tm" messages do not change the running
                    // offset.
                    if (element.attributeCount() == 2 && element.attributeValue("sec") != null) {
                        if (timeThread == null) {
                            timeThread = new TimeUpdateThread(context, element);
                            timeThread.start();
                        }
                    }
                }
                if ("o".equals(element.getName())) {
                    // Each child goes to parseOnlineMsg, where the child's own name ("i", "m" or
                    // "a") decides whether it changes channels or users.
                    Iterator onlineXmlIt = element.elementIterator();
                    while (onlineXmlIt.hasNext()) {
                        Element onlineEle = (Element) onlineXmlIt.next();
                        if (onlineEle != null) {
                            parseOnlineMsg(onlineEle, context);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the part from the first "_" up to the first "@", so "1001_ab@host" becomes
     * "1001@host". Nothing changes when "_" is the first character, is absent, or comes after "@".
     */
    public static String removeEid2(String s) {
        StringBuilder temp = new StringBuilder(s);
        try {
            if (temp.indexOf("_") > 0 && temp.indexOf("@") > 0 && temp.indexOf("_") < temp.indexOf("@")) {
                temp.delete(temp.indexOf("_"), temp.indexOf("@"));
            }
        } catch (StringIndexOutOfBoundsException e) {
            AppLog.info("ParseXmlUtils", "removeEid()..., sip:" + s);
            e.printStackTrace();
        } catch (Exception e) {
            CrashHandler.getInstance().handleException("removeEid:" + s, e);
        }
        AppLog.info("ParseXmlUtils", "removeEid()..., sip:" + s + ", deleted:" + temp.toString());
        return temp.toString();
    }

    /**
     * Same deletion as removeEid2, differing only in its log text and crash-report tag.
     */
    public static String removeSuperEid2(String sip) {
        StringBuilder temp = new StringBuilder(sip);
        try {
            if (temp.indexOf("_") > 0 && temp.indexOf("@") > 0 && temp.indexOf("_") < temp.indexOf("@")) {
                temp.delete(temp.indexOf("_"), temp.indexOf("@"));
            }
        } catch (StringIndexOutOfBoundsException e) {
            AppLog.info("ParseXmlUtils", "removeSuperEid()..., sip:" + sip);
            e.printStackTrace();
        } catch (Exception e) {
            CrashHandler.getInstance().handleException("removeSuperEid:" + sip, e);
        }
        AppLog.info("ParseXmlUtils", "removeSuperEid()..., sip:" + sip + ", deleted:" + temp.toString());
        return temp.toString();
    }


    /**
     * Splits a key such as "s=12;k=34;l=56" into {"12000", "34", "56"}. The seconds become
     * milliseconds, and the "k=" and "l=" prefixes are dropped. Parts are taken by position, so
     * fewer than three parts throws ArrayIndexOutOfBoundsException and a non-numeric first part
     * throws NumberFormatException.
     */
    public static String[] parseResponseKey2(String key) {
        String[] str;
        long timestamp = System.currentTimeMillis();
        String[] tempStr = key.split(";");
        timestamp = Long.parseLong(tempStr[0].replace("s=", "")) * 1000;
        String mrid = tempStr[1].replace("k=", "");
        String lrid = tempStr[2].replace("l=", "");
        str = new String[]{"" + timestamp, mrid, lrid};
        AppLog.info("ParseXmlUtils", "parseResponseKey()..., key:" + key + ", timestamp:" + str[0] + ", mrid:" + str[1] + ", lrid:" + str[2]);
        return str;
    }

    /**
     * Returns the "t" attribute of the last element named "m", in any letter case. It returns null
     * when the text is not XML or has no such element. nodeName and nodeValue end up as the last
     * tag and last text seen and only feed the log.
     */
    public static String parseMessageType2(String xmlStr) {
        String result = null;
        if (xmlStr.startsWith("<?xml")) {
            XmlPullParser xmlParser = android.util.Xml.newPullParser();
            String nodeName = "";
            String nodeValue = "";
            String type = null;
            int i = 0;
            try {
                xmlParser.setInput(new StringReader(trimToRootEnd(xmlStr)));
                i = xmlParser.getEventType();
                while (i != XmlPullParser.END_DOCUMENT) {
                    switch (i) {
                        case XmlPullParser.START_TAG:
                            nodeName = xmlParser.getName();
                            if (nodeName.equalsIgnoreCase("m")) {
                                type = xmlParser.getAttributeValue(null, "t");
                            }
                            break;
                        case XmlPullParser.TEXT:
                            nodeValue = xmlParser.getText();
                            break;
                    }
                    i = xmlParser.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            AppLog.info("ParseXmlUtils", "parseMessageType()..., xmlStr:" + xmlStr + ", body:" + nodeValue + ", tag:" + nodeName + ", type:" + type);
            return type;
        }
        return result;
    }

    /**
     * Same walk as parseMessageType2, but returns the "v" attribute of the last "m" element.
     */
    public static String parseMessageValue(String xmlStr) {
        String type = null;
        if (xmlStr.startsWith("<?xml")) {
            XmlPullParser xmlParser = android.util.Xml.newPullParser();
            String nodeName = "";
            String nodeValue = "";
            int i = 0;
            try {
                xmlParser.setInput(new StringReader(trimToRootEnd(xmlStr)));
                i = xmlParser.getEventType();
                while (i != XmlPullParser.END_DOCUMENT) {
                    switch (i) {
                        case XmlPullParser.START_TAG:
                            nodeName = xmlParser.getName();
                            if (nodeName.equalsIgnoreCase("m")) {
                                type = xmlParser.getAttributeValue(null, "v");
                            }
                            break;
                        case XmlPullParser.TEXT:
                            nodeValue = xmlParser.getText();
                            break;
                    }
                    i = xmlParser.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            AppLog.info("ParseXmlUtils", "parseMessageType()..., xmlStr:" + xmlStr + ", body:" + nodeValue + ", tag:" + nodeName + ", msgValue:" + type);
            return type;
        }
        return type;
    }

    /**
     * Returns the text of the last "t" element. nextText leaves the parser on that element's end
     * tag. It throws when the element holds child elements; the exception is then printed and the
     * text found so far is returned.
     */
    public static String parseMessageText(String xmlStr) {
        String text = null;
        if (xmlStr.startsWith("<?xml")) {
            XmlPullParser xmlParser = android.util.Xml.newPullParser();
            String nodeName = "";
            String nodeValue = "";
            int i = 0;
            try {
                xmlParser.setInput(new StringReader(trimToRootEnd(xmlStr)));
                i = xmlParser.getEventType();
                while (i != XmlPullParser.END_DOCUMENT) {
                    switch (i) {
                        case XmlPullParser.START_TAG:
                            nodeName = xmlParser.getName();
                            if (nodeName.equalsIgnoreCase("t")) {
                                text = xmlParser.nextText();
                            }
                            break;
                        case XmlPullParser.TEXT:
                            nodeValue = xmlParser.getText();
                            break;
                    }
                    i = xmlParser.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            AppLog.info("ParseXmlUtils", "parseMessageXML()..., xmlStr:" + xmlStr + ", body:" + nodeValue + ", tag:" + nodeName + ", text:" + text);
            return text;
        }
        return text;
    }

    /**
     * Same walk as parseMessageText, returning the text of the last "r" element.
     */
    public static String parseMessageResponse(String xmlStr) {
        String text = null;
        if (xmlStr.startsWith("<?xml")) {
            XmlPullParser xmlParser = android.util.Xml.newPullParser();
            String nodeName = "";
            String nodeValue = "";
            int i = 0;
            try {
                xmlParser.setInput(new StringReader(trimToRootEnd(xmlStr)));
                i = xmlParser.getEventType();
                while (i != XmlPullParser.END_DOCUMENT) {
                    switch (i) {
                        case XmlPullParser.START_TAG:
                            nodeName = xmlParser.getName();
                            if (nodeName.equalsIgnoreCase("r")) {
                                text = xmlParser.nextText();
                            }
                            break;
                        case XmlPullParser.TEXT:
                            nodeValue = xmlParser.getText();
                            break;
                    }
                    i = xmlParser.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            AppLog.info("ParseXmlUtils", "parseMessageXML()..., xmlStr:" + xmlStr + ", body:" + nodeValue + ", tag:" + nodeName + ", text:" + text);
            return text;
        }
        return text;
    }
    /**
     * Counterpart of companyDateReset for national board messages. It is set once the "n_all"
     * placeholder row has been re-dated.
     */
    static boolean nationalDateReset = false;

    // Returns whether path resolves to a location inside baseDir.
    private static boolean isWithinDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    // Parses an incoming IM message element, handling group actions, chat texts and file offers.
    private static void parseMessage(Element element, String canonicFromStr, String canonicToStr, String bodyStr, SipService service, String uname) {
        // Works in stages: own-id and cursor bookkeeping, then a gap check that may request one
        // missing message, then receipts, then group actions. Last, the child elements (call logs,
        // texts and file offers) are stored as rows and announced by broadcast. Most branches
        // return early, so only a message that runs through the whole child loop can trigger the
        // closing "over" broadcast.
        EmiCallApplication app = (EmiCallApplication) service.getApplicationContext();
        String mimeType = TEXT_MIME_TYPE;
        boolean isAck;
        // A message needs an acknowledgement only when it carries ack="a" and receipts are enabled
        // in the application.
        if ("a".equals(element.attributeValue("ack")) && app.isReceiptState()) {
            isAck = true;
        } else {
            isAck = false;
        }
        PreferenceStore preferenceStore = new PreferenceStore(service);
        String ep_id = preferenceStore.getString("ep_id", "");
        // In IS_SUPER_IP mode ids are qualified with the ep_id prefix. The user's own id then
        // becomes ep_id + user name and is compared with senders that carry the same prefix below.
        boolean open = preferenceStore.getBoolean("IS_SUPER_IP", false);
        int isOpen = 0;
        if (open) {
            isOpen = 1;
        }
        String myself;
        if (isOpen != 0) {
            myself = ep_id + WebUrlManager.getInstance().getUserName();
        } else {
            myself = WebUrlManager.getInstance().getUserName();
        }
        String g;
        // The conversation key falls back to the sender "u" when the message has no group "g".
        if (element.attribute("g") != null) {
            g = element.attributeValue("g");
        } else {
            g = element.attributeValue("u");
        }
        String u;
        if (element.attribute("u") != null) {
            u = element.attributeValue("u");
        } else {
            u = "";
        }
        // The sender is the username part of "u", used for the own-message test. The receiver
        // comes from "r" the same way and is "" when "r" is absent.
        String sender = BuildXmlUtils.extractUsername(element.attributeValue("u"));
        String receiver;
        if (element.attribute("r") != null) {
            receiver = BuildXmlUtils.extractUsername(element.attributeValue("r"));
        } else {
            receiver = "";
        }
        // "s" is in seconds: timeStamp keeps seconds and l2 holds milliseconds for stored rows. A
        // missing or non-numeric "s" throws, and the caller's catch drops the message.
        long timeStamp = Long.parseLong(element.attributeValue("s"));
        String gid = element.attributeValue("g");
        String s = element.attributeValue("s");
        String t = element.attributeValue("t");
        long l2 = Long.parseLong(s) * 1000L;
        String k = element.attributeValue("k");
        String l = element.attributeValue("l");
        String v = element.attributeValue("v");
        // For values "0" to "4" the sender gets the same ep_id prefix as myself, so an echo of the
        // user's own message compares equal.
        if (isOpen != 0) {
            if (v.equals("0") || v.equals("1") || v.equals("2") || v.equals("3") || v.equals("4")) {
                sender = ep_id + sender;
            }
        }
        // Peer messages (values "1" and "11") use the sender's id without its "_" suffix as the
        // conversation key, so "1001_x" becomes "1001".
        if (!(TextUtils.isEmpty(v)) && v.equals("1") || v.equals("11")) {
            g = element.attributeValue("u");
            if (!(TextUtils.isEmpty(g)) && g.contains("_"))
                g = g.substring(0, g.indexOf("_"));
        }

        String uuid;
        // uuid is the current user's id without its suffix. For "1001_x" it is "1001", or ep_id +
        // "1001" for conference values.
        if (CommonUtils.extractUserId(uname).contains("_")) {
            String[] split = uname.split("_");
            if (CommonUtils.isConferenceMsg(v)) {
                uuid = ep_id + split[0];
            } else {
                uuid = split[0];
            }
        } else {
            uuid = CommonUtils.extractUserId(uname);
        }

        Logger.info("ParseXmlUtils", "parseIMXmlMsg()..., canonicFromStr:" + canonicFromStr +
                ", canonicToStr:" + canonicToStr + ", receiver:" + uuid + ", receiver1:" + receiver + ", sender:" + g +
                ", sender1:" + sender + ", gid:" + gid + ", timestamp:" + l2 + ", msgValue:" + v + ", rid:" + k + ", lrid:" + l + ", uname:" + uname +
                ", bodyStr:" + bodyStr);

        String n_max_rid = "0";
        String l_max_rid = "0";
        // Seeds the stored cursor on first use from the highest id in the database, or "0" when
        // there is none. It is saved so later messages compare against it.
        if (CommonUtils.isConferenceMsg(v)) {
            n_max_rid = preferenceStore.getValue("max_national_cursor_msg_id");
            if (n_max_rid == null) {
                DBHelper.getInstance();
                n_max_rid = DBHelper.getMaxResourceId(service, "national");
                Logger.info("ParseXmlUtils", "maxNationalRid == null " + n_max_rid);
                if (n_max_rid == null)
                    n_max_rid = "0";
                preferenceStore.put("max_national_cursor_msg_id", n_max_rid);
            }
        } else {
            l_max_rid = preferenceStore.getValue("max_local_cursor_msg_id");
            if (l_max_rid == null) {
                DBHelper.getInstance();
                l_max_rid = DBHelper.getMaxResourceId(service, "local");
                Logger.info("ParseXmlUtils", "maxLocalRid == null " + l_max_rid);
                if (l_max_rid == null)
                    l_max_rid = "0";
                preferenceStore.put("max_local_cursor_msg_id", l_max_rid);
            }
        }
        try {
            if (CommonUtils.isConferenceMsg(v)) {
                // Moves the cursor forward when this message's "k" is newer. Then, if the
                // predecessor "l" is above the saved check id and not yet stored, only that one
                // message is requested: l=57 asks with bounds "56" and "57". Excel chunks (t "99")
                // are left out of this check.
                if (Integer.parseInt(k) > Integer.parseInt(n_max_rid)) {
                    preferenceStore.put("max_national_cursor_msg_id", k);
                }
                // A check id that was never saved reaches parseInt as null and throws
                // NumberFormatException. The catch below turns that into skipping the check, so
                // the gap test only runs after an "mn" message has been handled.
                int max_check_id = Integer.parseInt(preferenceStore.getValue("max_national_check_msg_id"));
                int lastId = Integer.parseInt(l);
                Logger.info("ParseXmlUtils", "checkId (), checkId " + max_check_id + ", lasrId" + ":" + lastId);
                if (lastId > max_check_id)
                    if (!t.equals("99")) {
                        DBHelper.getInstance();
                        if (!DBHelper.hasResource(l)) {
                            Logger.info("ParseXmlUtils", "+++++++++check last item!");
                            requestMoreMessages("0", "0", "", "" + (lastId - 1), "" + lastId, "", "1", "1");
                        }
                    }
            } else {
                if (Integer.parseInt(k) > Integer.parseInt(l_max_rid)) {
                    preferenceStore.put("max_local_cursor_msg_id", k);
                }
                int max_check_id = Integer.parseInt(preferenceStore.getValue("max_local_check_msg_id"));
                int lastId = Integer.parseInt(l);
                Logger.info("ParseXmlUtils", "checkId (), checkId " + max_check_id + ", lasrId" + ":" + lastId);
                if (lastId > max_check_id)
                    if (!t.equals("99")) {
                        DBHelper.getInstance();
                        if (!DBHelper.hasResource(l)) {
                            Logger.info("ParseXmlUtils", "+++++++++check last item!");
                            requestMoreMessages("" + (lastId - 1), "" + lastId, "", "0", "0", "", "1", "1");
                        }
                    }
            }
        } catch (NumberFormatException e) {
            // malformed message ids skip the gap check
        }
        // With receipts enabled, a receipt element is parsed and analysed, and the method returns.
        // A receipt is therefore never stored as a chat message.
        if (app.isReceiptState()) {
            ReceiptParser receiptParser = new WoReceiptParser(service);
            if (receiptParser.isReceipt(element)) {
                receiptParser.parseReceipt2(element, serverDomain, g, uuid);
                receiptParser.analyzeReceipt2(element, g);
                return;
            }
        }

        Logger.info("ParseXmlUtils", "parseIMXmlMsgmsgValue:" + v + "msgType:" + t);
        // group actions
        if (v.equals("0") || v.equals("10") || v.equals("4") || v.equals("14")) {
            // t "20" creates a group. Members come from the comma lists in the "n" attribute of
            // each <u> child. In IS_SUPER_IP mode with value "10" or "14", each id is prefixed
            // with that child's "e" attribute, so n="a,b" with e="0001" gives "0001a,0001b".
            if (t.equals("20")) {
                String s18 = element.attributeValue("s") + "000";
                String wm_mid = element.attributeValue("u");
                String str6 = element.attributeValue("g");
                String groupName = Base64Utils.decode(element.attributeValue("n"));
                Logger.info("ParseXmlUtils", "parseGroupXmlMsg() add group ..., id:" + str6 + ", name:" + groupName
                        + ", creater:" + wm_mid + ", notify:1, time:" + s18);
                String memberIds = "";
                String code = "";
                Iterator childIterator = element.elementIterator();
                while (childIterator.hasNext()) {
                    Element child = (Element) childIterator.next();
                    if (child.getName().equals("u")) {
                        String wm_uid = child.attributeValue("n");
                        if (isOpen != 0) {
                            code = !v.equals("") && (v.equals("10") || v.equals("14")) ? child.attributeValue("e") : "";
                        }
                        // A <u> with an empty list adds nothing; continue moves on to the next
                        // child.
                        if (wm_uid.equals("")) continue;
                        String[] wm_arrays = wm_uid.split(",");
                        for (String wm_array : wm_arrays) {
                            if (isOpen != 0) {
                                memberIds = memberIds + code + wm_array + ",";
                            } else {
                                memberIds = memberIds + wm_array + ",";
                            }
                        }
                    }
                }
                // Drops the single trailing comma left by the loop.
                if ((memberIds != null) && (memberIds.endsWith(",")))
                    memberIds = memberIds.substring(0, memberIds.length() - 1);
                WebMeeting mWebMeeting = new WebMeeting();
                mWebMeeting.setMid(str6);
                // Appending "000" turns the seconds string into milliseconds without parsing it,
                // so "1700" becomes "1700000".
                mWebMeeting.setMtime(timeStamp + "000");
                mWebMeeting.setMname(groupName);
                mWebMeeting.setUid(memberIds);
                String[] arrayUid = wm_mid.split("_");
                mWebMeeting.setQuantity(v);
                // The creator kept in the description is the id before the first "_" of "u".
                mWebMeeting.setDescription(arrayUid[0]);
                mWebMeeting.setNotify("1");
                // The placeholder row takes "ak" as its call id when present, otherwise the
                // message's own "k".
                String ak = element.attributeValue("ak");
                // the new group gets its (empty) row in the messages list
                if (str6 != null && (str6.startsWith("g_") || str6.startsWith("c_"))) {
                    saveCallMessage(service, str6, s18, "0", groupName, ak != null ? ak : k, l);
                }
                DBHelper.getInstance();
                DBHelper.insertWebMeeting(mWebMeeting);
                // The "1" result is changed to "s" by sendGroupUpdateBroadcast, which also
                // attaches the group row just inserted.
                sendGroupUpdateBroadcast(service, "GROUP_CREATE_SUCC", str6, "1");
                Logger.info("ParseXmlUtils", "parseGroupXmlMsg()..., sendBroadcast: GROUP_CERATE_SUCC!!!");

                return;
            }
            // t "21" adds members. The new ids are merged into the stored group. The group is
            // taken off FileTransferHelper's mid list when the current user is among them. A read
            // tips message listing the new names is stored.
            if (t.equals("21")) {
                Logger.info("ParseXmlUtils", new StringBuilder().append("parseGroupXmlMsg()..., action:").append("add person join in group").toString());
                String mid = element.attributeValue("g");
                String code = "";
                String s21 = "";
                Iterator groupIterator = element.elementIterator();
                while (groupIterator.hasNext()) {
                    Element child = (Element) groupIterator.next();
                    if (child.getName().equals("u")) {
                        String nickName = child.attributeValue("n");
                        if (isOpen != 0) {
                            code = !v.equals("") && (v.equals("10") || v.equals("14")) ? child.attributeValue("e") : "";
                        }
                        if (nickName.equals("")) continue;
                        String[] arrayNickName = nickName.split(",");
                        for (String nName : arrayNickName) {
                            if (isOpen != 0) {
                                s21 = s21 + code + nName + ",";
                            } else {
                                s21 = s21 + nName + ",";
                            }
                        }

                    }
                }
                if ((s21 != null) && (s21.endsWith(",")))
                    s21 = s21.substring(0, s21.length() - 1);
                List<String> list_mid = new ArrayList<>();
                list_mid.addAll(Arrays.asList(s21.split(",")));
                if (list_mid.size() > 0)
                    s21 = CommonUtils.joinBaseIds(list_mid);
                if ("s".equals("s")) {
                    // A substring test, so a user name "100" also matches an id "1001".
                    if (s21.contains(WebUrlManager.getInstance().getUserName())) {
                        FileTransferHelper.getInstance().getMidList().remove(mid);
                    }
                    if (!(s21.equals(""))) {
                        addMeetingMembers(mid, s21);
                    }
                }
                sendGroupUpdateBroadcast(service, "GROUP_PLUS_SUCC", mid, "s");
                Logger.info("ParseXmlUtils", new StringBuilder().append("parseGroupXmlMsg()..., action:").append("add person join in group").append(", sendBroadcast: GROUP_PLUS_SUCC!!!").toString());
                String s22;
                if ((s21 != null) && (!(s21.equals("")))) {
                    String[] members = s21.split(",");
                    s22 = "";
                    for (int i = 0; i < members.length; i++) {
                        ContactItem contactItem;
                        if (isOpen != 0) {
                            String epId;
                            String number;
                            if (!v.equals("") && (v.equals("10") || v.equals("14"))) {
                                // For values "10" and "14" each id is a four-character enterprise
                                // prefix followed by the number. For other values, ep_id from
                                // preferences is used as the prefix.
                                epId = members[i].substring(0, 4);
                                number = members[i].substring(4);
                            } else {
                                epId = preferenceStore.getValue("ep_id");
                                number = members[i];
                            }
                            contactItem = CacheRegistry.ContactCache.getInstance().getContact(epId, number);
                        } else {
                            String number = members[i];
                            contactItem = CacheRegistry.ContactCache.getInstance().getContactByNumber(number);
                        }
                        // Known contacts add their name with a trailing space. Unknown ids are
                        // added raw with no separator: "Ann" plus an unknown "b" gives "Ann b".
                        s22 = contactItem != null ? s22 + contactItem.displayname + " " : s22 + members[i];
                    }
                } else {
                    s22 = "";
                }
                // All three addresses use serverDomain, matching the other tips stored for this
                // group.
                String str26 = "sip:" + g + "@" + serverDomain;
                String receiver1 = "sip:" + WebUrlManager.getInstance().getUserName() + "@" + serverDomain;
                String sender1 = "sip:" + g + "@" + serverDomain;
                String s28 = s22 + service.getString(R.string.group_join_in);
                String str28 = notifyTipsType;
                String str29 = "<sip:" + g + "@" + serverDomain + ":" + WebUrlManager.getInstance().getServerPort() + ">";
                ChatMessage chatMessage = new ChatMessage(str26, receiver1, sender1, s28, str28, l2, 1, str29, "", "");
                chatMessage.setRead(true);
                chatMessage.setResourceId(k);
                chatMessage.setLastResourceId(l);
                chatMessage.setMsgType(t);
                chatMessage.setMsgValue(v);
                ContentResolver resolver = service.getContentResolver();
                // resource_id is the duplicate key: a tip whose "k" is already stored is not
                // inserted again, so replayed history does not double it.
                Cursor cursor = resolver.query(ChatMessage.MESSAGE_URI, new String[] { "resource_id" }, "resource_id =? ", new String[] { chatMessage.getResourceId() }, null);
                Logger.info("ParseXmlUtils", "parseIMXmlMsg()...,group join in  insert the message to the DB..., tag:" + "" + ", text:" + "" + ", canonicFromStr:" + canonicFromStr + ", receiver:" + uuid + ", msgValue:" + v + ", msgType:" + t + ", isDuplicated:" + cursor);
                if ((cursor == null) || (cursor.getCount() == 0))
                    resolver.insert(ChatMessage.MESSAGE_URI, chatMessage.toContentValues());
                CursorUtil.closeCursor(cursor);
                return;
            }
            // t "22" removes members. When the current user is not among them only the membership
            // changes; otherwise the whole group is torn down locally.
            if (t.equals("22")) {
                Logger.info("ParseXmlUtils", new StringBuilder().append("parseGroupXmlMsg()..., action:").append("kick off person from group").toString());
                String mid = element.attributeValue("g");
                String code = "";
                String str33 = "";
                Iterator iterator = element.elementIterator();
                while (iterator.hasNext()) {
                    Element child = (Element) iterator.next();
                    if (child.getName().equals("u")) {
                        String nickName = child.attributeValue("n");
                        if (isOpen != 0) {
                            if (!v.equals("") && (v.equals("10") || v.equals("14"))) {
                                code = child.attributeValue("e");
                            } else {
                                code = "";
                                // In IS_SUPER_IP mode these groups list ids without the enterprise
                                // prefix, so myself drops its first four characters to stay
                                // comparable.
                                myself = myself.substring(4);
                            }
                        }
                        if (nickName.equals("")) continue;
                        String[] arrayNickName = nickName.split(",");
                        for (String nName : arrayNickName) {
                            if (isOpen != 0) {
                                str33 = str33 + code + nName + ",";
                            } else {
                                str33 = str33 + nName + ",";
                            }
                        }

                    }
                }
                if ((str33 != null) && (str33.endsWith(",")))
                    str33 = str33.substring(0, str33.length() - 1);
                Logger.info("ParseXmlUtils", new StringBuilder().append("parseGroupXmlMsg()..., action:").append("kick off person from group").append(", groupMembers:").append(str33).toString());
                Logger.info("ParseXmlUtils", "myself :" + myself);
                Logger.info("ParseXmlUtils", "groupMembers :" + str33);
                // when the current user is among the removed members the whole group is dropped locally
                if ((str33 == null) || (myself == null) || (str33.equals("")) || (myself.equals("")) || (!(str33.contains(myself)))) {
                    List<String> is = new ArrayList<>();
                    is.addAll(Arrays.asList(str33.split(",")));
                    if (is.size() > 0)
                        str33 = CommonUtils.joinBaseIds(is);
                    if ("s".equals("s")) {
                        if (str33.contains(WebUrlManager.getInstance().getUserName())) {
                            // The group goes onto the mid list when the user name appears among
                            // the removed ids. removeLocalGroupMembers takes the removed ids out
                            // of the stored group.
                            FileTransferHelper.getInstance().getMidList().add(mid);
                        }
                        if (!(str33.equals("")))
                            removeLocalGroupMembers(service, mid, str33, timeStamp, v);
                    } else if (!(str33.equals(""))) {
                        addMeetingMembers(mid, str33);
                    }
                    sendGroupUpdateBroadcast(service, "GROUP_MINUS_SUCC", mid, "s");
                    Logger.info("ParseXmlUtils", new StringBuilder().append("parseGroupXmlMsg()..., action:").append("kick off person from group").append(", sendBroadcast: GROUP_MINUS_SUCC!!!").toString());
                    return;
                }
                // Teardown order: the group id is listed and its transfers stopped first. Its
                // messages are then reset and marked read, and the group and its accounts deleted.
                // Only after that are the UI and file views told by broadcast.
                FileTransferHelper.getInstance().getMidList().add(mid);
                FileTransferHelper.getInstance().stopAllTransfer(mid);
                DBHelper.getInstance();
                DBHelper.resetMessageType(mid);
                String senders = "sip:" + mid + "@" + serverDomain;
                DBHelper.getInstance();
                DBHelper.markSenderMessagesRead(senders);
                DBHelper.getInstance();
                DBHelper.deleteWebMeeting(mid);
                DBHelper.getInstance();
                DBHelper.deleteAccountByMid(mid);
                sendGroupUpdateBroadcast(service, "GROUP_DELETE_SUCC", mid, "1");
                service.sendBroadcast(new Intent("FILE_DATA_CHANGEED"));
                Logger.info("ParseXmlUtils", new StringBuilder().append("parseGroupActionXmlMsg()..., action:").append("kick off person from group").append(", sendBroadcast: GROUP_DELETE_SUCC && FILE_DATA_CHANGEED!!!").toString());
                return;
            }
            // t "23" is a member leaving. The tip is stored and the member is removed from the
            // stored list. When only the current user remains, the group is dissolved and the
            // server is asked to delete it.
            if (t.equals("23")) {
                // The leaving member's id is the part of "u" before the first "_".
                String exitedMember = element.attributeValue("u").split("_")[0];
                ContactItem contactItem;
                if (isOpen != 0) {
                    String epId;
                    String number;
                    if (!v.equals("") && (v.equals("10") || v.equals("14"))) {
                        epId = exitedMember.substring(0, 4);
                        number = exitedMember.substring(4);
                    } else {
                        epId = preferenceStore.getString("ep_id", "");
                        number = exitedMember;
                    }
                    contactItem = CacheRegistry.ContactCache.getInstance().getContact(epId, number);
                } else {
                    contactItem = CacheRegistry.ContactCache.getInstance().getContactByNumber(exitedMember);
                }
                String senders = contactItem != null ? contactItem.displayname + " " : "";
                String fromUri = "sip:" + g + "@" + serverDomain;
                String str34 = "sip:" + WebUrlManager.getInstance().getUserName() + "@" + serverDomain;
                String sender1 = "sip:" + g + "@" + serverDomain;
                String contentTips = senders + service.getString(R.string.group_exits);
                String str26 = notifyTipsType;
                String str28 = "<sip:" + g + "@" + serverDomain + ":" + WebUrlManager.getInstance().getServerPort() + ">";
                ChatMessage s37 = new ChatMessage(fromUri, str34, sender1, contentTips, str26, l2, 1, str28, "", "");

                s37.setRead(true);
                s37.setResourceId(k);
                s37.setLastResourceId(l);
                s37.setMsgType(t);
                s37.setMsgValue(v);
                ContentResolver resolver = service.getContentResolver();
                Cursor cursor = resolver.query(ChatMessage.MESSAGE_URI, new String[] { "resource_id" }, "resource_id =? ", new String[] { s37.getResourceId() }, null);
                Logger.info("ParseXmlUtils", "parseIMXmlMsg()..., group exits insert the message to the DB..., tag:" + "" + ", text:" + "" + ", canonicFromStr:" + canonicFromStr + ", receiver:" + uuid + ", msgValue:" + v + ", msgType:" + t + ", isDuplicated:" + cursor);
                // A duplicate tip returns before the membership update, so a replayed exit removes
                // nobody a second time.
                if (cursor != null && cursor.getCount() != 0) {
                    CursorUtil.closeCursor(cursor);
                    return;
                }
                resolver.insert(ChatMessage.MESSAGE_URI, s37.toContentValues());
                CursorUtil.closeCursor(cursor);
                String groupId = element.attributeValue("g");
                List<String> es21 = new ArrayList<>();
                es21.addAll(Arrays.asList(new String[] { exitedMember }));
                String exitedIds = es21.size() > 0 ? CommonUtils.joinBaseIds(es21) : exitedMember;
                DBHelper.getInstance();
                WebMeeting webMeeting = DBHelper.getWebMeetingByMid(groupId);
                ArrayList<String> groupList1 = CommonUtils.parseCommaList(webMeeting.getUid());
                ArrayList<String> groupList2 = CommonUtils.parseCommaList(exitedIds);
                // Each leaving id removes at most one matching entry from the stored member list.
                if ((groupList1 != null) && (groupList1.size() > 0)) {
                    for (String exited : groupList2) {
                        for (String member : groupList1) {
                            if (member.equals(exited)) {
                                // The removal is followed at once by break, so the for-each never
                                // advances past the change and no ConcurrentModificationException
                                // arises.
                                groupList1.remove(member);
                                break;
                            }
                        }
                    }
                }
                // only the current user is left: the group is dissolved
                if ((groupList1.size() == 1) && (groupList1.contains(myself))) {
                    // The group's messages are deleted under an address built from WebUrlManager's
                    // server host rather than from serverDomain.
                    String groupSipId = "sip:" + groupId + "@" + WebUrlManager.getInstance().getServerHost();
                    service.getContentResolver().delete(ChatMessage.GROUP_MESSAGE_URI, "messages_group_id=?", new String[] { groupSipId });
                    DBHelper.getInstance();
                    WebMeeting deletedMeeting = DBHelper.getWebMeetingByMid(groupId);
                    new GroupXmlCleanupThread(deletedMeeting).start();
                    // The enterprise id is written as eight lower-case hex digits, so 255 gives
                    // "000000ff". The delete request identifies the user as name + "_" + that
                    // value.
                    String enterpriseHex = String.format("%08x", Integer.valueOf(Integer.parseInt(WebUrlManager.getInstance().getEnterpriseId())));
                    SipService.sendRequest(BuildXmlUtils.buildDeleteGroupXml(WebUrlManager.getInstance().getUserName() + "_" + enterpriseHex, deletedMeeting.getMid(), v), WebUrlManager.getInstance().getProfile().accountId);
                    FileTransferHelper.getInstance().getMidList().add(groupId);
                    DBHelper.getInstance();
                    DBHelper.deleteFileInfoByContact(deletedMeeting.getMid());
                    DBHelper.getInstance();
                    DBHelper.resetMessageType(deletedMeeting.getMid());
                    FileTransferHelper.getInstance().stopAllTransfer(false);
                    DBHelper.getInstance();
                    DBHelper.deleteAccountByMid(deletedMeeting.getMid());
                    DBHelper.getInstance();
                    DBHelper.deleteWebMeeting(groupId);
                    sendGroupUpdateBroadcast(service, "GROUP_DELETE_SUCC", groupId, "s");
                    return;
                }
                webMeeting.setUid(CommonUtils.joinWithComma(groupList1));
                DBHelper.getInstance();
                DBHelper.updateWebMeeting(webMeeting);
                sendGroupUpdateBroadcast(service, "GROUP_MINUS_SUCC", groupId, "s");
                return;
            }

            // t "24" renames a group. The operator's name is looked up from the "u" id, the Base64
            // name is decoded and stored, and a tips message is recorded.
            if (t.equals("24")) {
                String mid = element.attributeValue("g");
                String encodedName = element.attributeValue("n");
                String s42 = element.attributeValue("u").split("_")[0];
                String operatorName;
                // Ids containing "webserver" show the admin string. Otherwise the contact lookup
                // depends on the mode: the enterprise-prefixed id for conference values, ep_id
                // plus the id in IS_SUPER_IP mode, and the plain user id in other cases.
                if (!(s42.contains("webserver"))) {
                    if (!(CommonUtils.isConferenceMsg(v)) && (isOpen != 0)) {
                        operatorName = CacheRegistry.ContactCache.getInstance().getContact(ep_id, s42).displayname;
                    } else if (CommonUtils.isConferenceMsg(v)) {
                        operatorName = CacheRegistry.ContactCache.getInstance().getContact(s42.substring(0, 4), s42.substring(4)).displayname;
                    } else {
                        operatorName = CacheRegistry.ContactCache.getInstance().getContactByUserId(s42).displayname;
                    }
                } else {
                    operatorName = service.getString(R.string.check_in_admin);
                }
                String nickName = Base64Utils.decode(encodedName);
                Logger.info("ParseXmlUtils", new StringBuilder().append("parseGroupXmlMsg()..., action:").append("update group name").append(", updated name:").append(nickName).toString());
                DBHelper.getInstance();
                WebMeeting webMeeting = DBHelper.getWebMeetingByMid(mid);
                if ("s".equals("s")) {
                    // A decoded name ending in "&quot;" has that entity replaced by a backslash
                    // before it is stored. The group-list and group-action handlers apply the same
                    // rule.
                    if (nickName.endsWith("&quot;")) {
                        nickName = nickName.replace("&quot;", "\\");
                    }
                    webMeeting.setMname(nickName);
                    DBHelper.getInstance();
                    DBHelper.updateWebMeeting(webMeeting);
                    String fromUri = "sip:" + g + "@" + serverDomain;
                    String str47 = "sip:" + WebUrlManager.getInstance().getUserName() + "@" + serverDomain;
                    String str48 = "sip:" + g + "@" + serverDomain;
                    String contentTips = operatorName + service.getString(R.string.group_modified) + nickName;
                    String str50 = notifyTipsType;
                    String str51 = "<sip:" + g + "@" + serverDomain + ":" + WebUrlManager.getInstance().getServerPort() + ">";
                    ChatMessage chatMessage = new ChatMessage(fromUri, str47, str48, contentTips, str50, l2, 1, str51, "", "");
                    chatMessage.setRead(true);
                    chatMessage.setResourceId(k);
                    chatMessage.setLastResourceId(l);
                    chatMessage.setMsgType(t);
                    chatMessage.setMsgValue(v);
                    ContentResolver resolver = service.getContentResolver();
                    Cursor cursor = resolver.query(ChatMessage.MESSAGE_URI, new String[] { "resource_id" }, "resource_id =? ", new String[] { chatMessage.getResourceId() }, null);
                    Logger.info("ParseXmlUtils", "parseIMXmlMsg()...,group modified  insert the message to the DB..., tag:" + "" + ", text:" + "" + ", canonicFromStr:" + canonicFromStr + ", receiver:" + uuid + ", msgValue:" + v + ", msgType:" + t + ", isDuplicated:" + cursor);
                    // A duplicate returns before GROUP_UPDATE_SUCC, so the broadcast goes out once
                    // per rename.
                    if (cursor != null && cursor.getCount() != 0) {
                        CursorUtil.closeCursor(cursor);
                        return;
                    }
                    resolver.insert(ChatMessage.MESSAGE_URI, chatMessage.toContentValues());
                    CursorUtil.closeCursor(cursor);
                }
                sendGroupUpdateBroadcast(service, "GROUP_UPDATE_SUCC", webMeeting.getMid(), "s");
                Logger.info("ParseXmlUtils", new StringBuilder().append("parseGroupXmlMsg()..., action:").append("update group name").append(", sendBroadcast: GROUP_UPDATE_SUCC!!!").toString());

                return;
            }
            // t "25" deletes a group. When the user created it (the description equals the user
            // name), a cleanup thread also starts. In every case the local data is torn down as
            // for a self-removal.
            if (t.equals("25")) {
                Logger.info("ParseXmlUtils", "parseGroupXmlMsg()..., action: delete group");
                String groupId = element.attributeValue("g");
                DBHelper.getInstance();
                WebMeeting webMeeting = DBHelper.getWebMeetingByMid(groupId);
                if (webMeeting != null) {
                    Logger.info("ParseXmlUtils", "parseGroupXmlMsg()..., action:delete group, result: succ!, wm.getMid(): " +
                            webMeeting.getMid() + ", username:" + WebUrlManager.getInstance().getUserName() + ", id:" + groupId);
                    if (webMeeting.getDescription().equals(WebUrlManager.getInstance().getUserName())) {
                        try {
                            new WebMeetingDataCleanupThread(webMeeting).start();
                        } catch (Exception e) {
                            Logger.info("ParseXmlUtils", new StringBuilder().append("parseGroupXmlMsg()..., action:").append("delete group").append(", result: succ! handle exception").toString());
                        }
                    }
                }
                FileTransferHelper.getInstance().getMidList().add(groupId);
                FileTransferHelper.getInstance().stopAllTransfer(groupId);
                DBHelper.getInstance();
                DBHelper.resetMessageType(groupId);
                DBHelper.getInstance();
                DBHelper.deleteWebMeeting(groupId);
                DBHelper.getInstance();
                DBHelper.deleteAccountByMid(groupId);
                sendGroupUpdateBroadcast(service, "GROUP_DELETE_SUCC", groupId, "1");
                service.sendBroadcast(new Intent("FILE_DATA_CHANGEED"));
                Logger.info("ParseXmlUtils", new StringBuilder().append("parseGroupXmlMsg()..., action:").append("delete group").append(", sendBroadcast: GROUP_DELETE_SUCC && FILE_DATA_CHANGEED!!!").toString());
                return;
            }

            if (t.equals("26")) {
                return;
            }

            // t "27" changes the notify setting. A copy of the group receives the new "n" value
            // and is saved, unless the group is unknown or is "w_all". The change is then
            // broadcast and announced by a tips message.
            if (t.equals("27")) {
                String groupId = element.attributeValue("g");
                String str48 = element.attributeValue("n");
                DBHelper.getInstance();
                WebMeeting webMeeting = DBHelper.getWebMeetingByMid(groupId);
                WebMeeting wm = new WebMeeting();
                if (webMeeting != null) {
                    wm.setMid(webMeeting.getMid());
                    wm.setMname(webMeeting.getMname());
                    wm.setMRID(webMeeting.getMRID());
                    wm.setQuantity(webMeeting.getQuantity());
                    wm.setDescription(webMeeting.getDescription());
                    wm.setMtime(webMeeting.getMtime());
                }
                wm.setNotify(str48);
                Logger.info("ParseXmlUtils", "msgType = 27..." + "mid:" + groupId + "notify:" + str48);
                if (webMeeting != null && !groupId.equals("w_all")) {
                    DBHelper.getInstance();
                    DBHelper.updateWebMeeting(wm);
                }
                sendAllowNotifyBroadcast(service, groupId, str48);
                Logger.info("ParseXmlUtils", new StringBuilder().append("parseGroupActionXmlMsg()..., action:").append("group received notify").append(", sendBroadcast: GROUP_MINUS_SUCC!!!").toString());
                String str3;
                // "0" selects the no-permission text; any other or missing value selects the
                // permission text.
                if ((str48 != null) && (str48.equals("0")))
                    str3 = service.getString(R.string.group_notify_no_permission);
                else
                    str3 = service.getString(R.string.group_notify_permission);
                String groupSender = "sip:" + groupId + "@" + WebUrlManager.getInstance().getServerHost();
                String groupReceiver = "sip:" + groupId + "@" + WebUrlManager.getInstance().getServerHost() + ":" + WebUrlManager.getInstance().getServerPort();
                String s14 = notifyTipsType;
                String str29 = "<sip:" + g + "@" + serverDomain + ":" + WebUrlManager.getInstance().getServerPort() + ">";
                ChatMessage chatMessage = new ChatMessage("SELF", groupSender, groupReceiver, str3, s14, l2, 1, str29, "", "");
                chatMessage.setRead(true);
                chatMessage.setResourceId(k);
                chatMessage.setLastResourceId(l);
                chatMessage.setMsgType(t);
                chatMessage.setMsgValue(v);
                ContentResolver resolver = service.getContentResolver();
                Cursor cursor = resolver.query(ChatMessage.MESSAGE_URI, new String[] { "resource_id" }, "resource_id =? ", new String[] { chatMessage.getResourceId() }, null);
                Logger.info("ParseXmlUtils", new StringBuilder().append("parseGroupActionXmlMsg()...,notify insert the message to the DB...").append(", msgValue:").append(v).append(", msgType:").append(t).append(", isDuplicated:").append(cursor).toString());
                if ((cursor == null) || (cursor.getCount() == 0))
                    resolver.insert(ChatMessage.MESSAGE_URI, chatMessage.toContentValues());
                CursorUtil.closeCursor(cursor);

                return;
            }
        }
        // Children of the message are handled in order: "pt" call logs, "t" text bodies and "p"
        // file offers, possibly several of each.
        Iterator iterator = element.elementIterator();
        String tableId = "";
        String name = "";
        while (iterator.hasNext()) {
            Element child = (Element) iterator.next();
            String tag = child.getName();
            Logger.info("ParseXmlUtils", "parseIMXmlMsg()..., tag:" + tag);
            if (tag.equals("pt")) {

                String tp = child.attributeValue("tp");
                String time = child.attributeValue("t");
                String participants = child.attributeValue("n");
                String retVal = child.attributeValue("v");
                String number = child.attributeValue("k");
                // Same call-log rules as the root "pt" in parseServerXmlMessage, written to
                // CallLogContract's URI.
                if (tp.equals("call_history")) {
                    ContentValues values = new ContentValues();
                    values.put("number", number);
                    values.put("date", Long.valueOf(1000L * Long.parseLong(time)));
                    if (participants.startsWith("9")) {
                        values.put("participants", participants.substring(1, participants.length()));
                    } else {
                        values.put("participants", participants);
                    }
                    if (retVal.equals("0")) {
                        values.put("type", Integer.valueOf(3));
                    } else {
                        values.put("type", Integer.valueOf(1));
                    }
                    values.put("new", Integer.valueOf(0));
                    values.put("duration", "");
                    values.put("account_id", "");
                    values.put("status_code", "");
                    values.put("status_text", "");
                    values.put("name", "");
                    values.put("numberlabel", "");
                    values.put("numbertype", "");
                    DBHelper.getInstance();
                    if (!DBHelper.callLogExists("" + 1000L * Long.parseLong(time), number)) {
                        service.getContentResolver().insert(CallLogContract.CONTENT_URI, values);
                        Intent intent = new Intent("calllogs_update");
                        intent.putExtra("call_log_info", values);
                        service.sendBroadcast(intent);
                    }
                } else if (tp.equals("miss_call")) {
                    ContentValues values = new ContentValues();
                    values.put("number", "");
                    values.put("date", Long.valueOf(1000L * Long.parseLong(time)));
                    if (participants.startsWith("9")) {
                        values.put("participants", participants.substring(1, participants.length()));
                    } else {
                        values.put("participants", participants);
                    }
                    values.put("type", Integer.valueOf(3));
                    values.put("new", Integer.valueOf(0));
                    values.put("duration", "");
                    values.put("account_id", "");
                    values.put("status_code", "");
                    values.put("status_text", "");
                    values.put("name", "");
                    values.put("numberlabel", "");
                    values.put("numbertype", "");
                    service.getContentResolver().insert(CallLogContract.CONTENT_URI, values);
                    Intent intent = new Intent("calllogs_update");
                    intent.putExtra("call_log_info", values);
                    service.sendBroadcast(intent);
                }

            }
            // "ct" and "cn" tie a text to a calendar entry. A time of "-1" adds the event for the
            // number directly.
            if (tag.equals("t")) {
                String webMessage = child.getText();
                String time = child.attributeValue("ct");
                String number = child.attributeValue("cn");
                long udpTime = 0;
                Logger.info("ParseXmlUtils", "parseIMXmlMsg()...,telConferenceTime:" + time + ",telConferenceNumber:" + number);
                // With a number and a real time, a time more than 600000 ms (ten minutes) ahead
                // adds a conference event, or a default one when no calendar is bound. Otherwise
                // an event is added only if one is already recorded for that number. A time that
                // fails to parse stays 0 and takes this second path.
                if (!TextUtils.isEmpty(number) && !time.equals("-1")) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
                    try {
                        udpTime = Long.valueOf(time).longValue();
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    }
                    Logger.info("ParseXmlUtils", "parseIMXmlMsg()...,interval:" + ((udpTime - System.currentTimeMillis()) > 600000L));
                    if ((udpTime - System.currentTimeMillis()) > 600000L) {
                        calendar.setTimeInMillis(udpTime);
                        // 11 and 12 are Calendar.HOUR_OF_DAY and Calendar.MINUTE, read here only
                        // for the log.
                        Logger.info("ParseXmlUtils", "parseIMXmlMsg()...,hour:" + calendar.get(11) + ",minute:" + calendar.get(12));
                        if (CalendarPrefs.isCalendarBound(service))
                            CalendarEventHelper.addTelConfCalEvent(service, udpTime, number);
                        else {
                            CalendarEventHelper.addAttCalEventDefault(service);
                        }
                    } else {
                        Cursor cursor = service.getContentResolver().query(CalendarPrefs.CALENDAR_EVENT_URI, new String[] { "calendar_event_id" }, "number= ?", new String[] { number }, null);
                        if (cursor != null && (cursor.getCount() != 0)) {
                            CalendarEventHelper.addCalEvent(service, number);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } else if (!TextUtils.isEmpty(number) && time.equals("-1")) {
                    CalendarEventHelper.addCalEvent(service, number);
                }
                ChatMessage chatMessage = null;
                Logger.info("ParseXmlUtils", "parseIMXmlMsg()..., text:" + webMessage + ", msgValue:" + v + ", msgType:" + t);
                ExcelData excelData;
                // Peer chats (values "1" and "11"): GPS messages store the whole XML body instead
                // of the text. Video meetings (t "102") are also saved as a meeting unless a call
                // log already has their number. Everything else is plain text.
                if (v.equals("1") || v.equals("11")) {
                    if (t.equals("1")) {
                        mimeType = GPS_MIME_TYPE;
                        webMessage = bodyStr;
                    } else if (t.equals("102")) {
                        mimeType = VIDEOCHAT_JSON_TYPE;
                        VideoMeetingData videoMeetingData = parseVideoMeetingData2(webMessage);
                        if (videoMeetingData != null) {
                            String number1 = videoMeetingData.number;

                            Cursor c = service.getContentResolver().query(CallLogContract.CONTENT_URI, null, "number = ? ", new String[] { number1 }, null);
                            if ((c == null) || (c.getCount() <= 0)) {
                                DBHelper.getInstance();
                                DBHelper.insertMeeting(videoMeetingData);
                            }

                            if (c != null)
                                c.close();
                        }
                    } else {
                        mimeType = TEXT_MIME_TYPE;
                    }
                    String[] arrayData = splitWebMessage(webMessage);
                    // A body in [tit]...[url] form, or any body containing "http" when the value
                    // is not "4", is shown as a web view. Peer chats never have value "4", so any
                    // link switches their type.
                    if ((arrayData[0] != null) && (arrayData[3] != null) || (!v.equals("4")) && (webMessage.contains("http"))) {
                        mimeType = webviewPlainType;
                    }
                    String senders = "sip:" + g + "@" + serverDomain;
                    String receivers = "sip:" + uuid + "@" + serverDomain;
                    Logger.info("ParseXmlUtils", "parseIMXmlMsg()...P2P,sender:" + sender + "receiver:" + uuid + "myself:" + myself);
                    // An echo of the user's own message is stored as from "SELF" to the receiver
                    // and marked read. Anything else is stored from the sender and unread, which
                    // later triggers the broadcast and the notification.
                    if (sender.equals(myself)) {
                        receivers = "sip:" + receiver + "@" + serverDomain;
                        DBHelper.getInstance();
                        String display = DBHelper.buildDisplayName(receivers).toString();
                        chatMessage = new ChatMessage("SELF", receivers, "", webMessage, mimeType, l2, 1, receivers, senders, display);
                        chatMessage.setRead(true);
                    } else {
                        DBHelper.getInstance();
                        String display = DBHelper.buildDisplayName(senders).toString();
                        chatMessage = new ChatMessage(senders, receivers, "", webMessage, mimeType, l2, 1, senders, senders, display);
                        chatMessage.setRead(false);
                    }
                    chatMessage.setResourceId(k);
                    chatMessage.setLastResourceId(l);
                    chatMessage.setMsgType(t);
                    chatMessage.setMsgValue(v);
                    chatMessage.setAck(isAck);
                    ContactItem contactItem;
                    // Value "11" ids carry a four-character enterprise prefix. The display name
                    // falls back to the raw id when the contact is unknown.
                    if (v.equals("11")) {
                        String epId = g.substring(0, 4);
                        String userNumber = g.substring(4);
                        contactItem = CacheRegistry.ContactCache.getInstance().getContact(epId, userNumber);
                    } else if (isOpen != 0) {
                        contactItem = CacheRegistry.ContactCache.getInstance().getContact(ep_id, g);
                    } else {
                        contactItem = LocalContactDBHelper.getInstance().getContactByPhone(g);
                    }
                    if (contactItem != null)
                        chatMessage.setDisplayName(contactItem.displayname);
                    else
                        chatMessage.setDisplayName(g);
                    excelData = null;
                    canonicToStr = receivers;
                    canonicFromStr = senders;
                } else if (v.equals("3")) {
                    if (t.equals("6")) {
                        chatMessage = new ChatMessage("\u4f1a\u8bae\u901a\u77e5", "SELF", "", webMessage, TEXT_MIME_TYPE, timeStamp * 1000L, 1, "\u4f1a\u8bae\u901a\u77e5", "", "\u4f1a\u8bae\u901a\u77e5");

                    } else if (t.equals("5")) {
                        String[] arrayData = splitWebMessage(webMessage);
                        String messageMime = arrayData[0] != null && arrayData[3] != null ? webviewPlainType : TEXT_MIME_TYPE;
                        chatMessage = new ChatMessage("\u6d88\u606f\u4e2d\u5fc3", "SELF", "", webMessage, messageMime, timeStamp * 1000L, 1, "\u6d88\u606f\u4e2d\u5fc3", "", "\u6d88\u606f\u4e2d\u5fc3");

                    } else if (t.equals("8")) {
                        if (u.equals("web")) {
                            Logger.info("ParseXmlUtils", "web");
                            String[] arrayData = splitWebMessage(webMessage);
                            String messageMime = arrayData[0] != null && arrayData[3] != null ? webviewPlainType : TEXT_MIME_TYPE;
                            String feedbackUri = "sip:feedback@" + serverDomain;
                            chatMessage = new ChatMessage(feedbackUri, "SELF", "", webMessage, messageMime, timeStamp * 1000L, 1, ChatMessage.FEEDBACK_NAME, "", ChatMessage.FEEDBACK_NAME);
                        } else {
                            String feedbackUri = "sip:feedback@" + serverDomain;
                            chatMessage = new ChatMessage("SELF", feedbackUri, "", webMessage, TEXT_MIME_TYPE, timeStamp * 1000L, 1, ChatMessage.FEEDBACK_NAME, "", ChatMessage.FEEDBACK_NAME);
                        }
                    } else if (t.equals("7")) {
                        chatMessage = new ChatMessage("\u6d88\u606f\u4e2d\u5fc3", "SELF", "", webMessage, TEXT_MIME_TYPE, timeStamp * 1000L, 1, "\u6d88\u606f\u4e2d\u5fc3", "", "\u6d88\u606f\u4e2d\u5fc3");

                    }
                    if (t.equals("8") && !u.equals("web")) {
                        chatMessage.setRead(true);
                        chatMessage.setResourceId(k);
                        chatMessage.setLastResourceId(l);
                        chatMessage.setMsgType(t);
                        chatMessage.setMsgValue(v);
                    } else {
                        chatMessage.setRead(false);
                        chatMessage.setResourceId(k);
                        chatMessage.setLastResourceId(l);
                        chatMessage.setMsgType(t);
                        chatMessage.setMsgValue(v);
                    }
                    excelData = null;
                } else {
                    // Group and board messages: every body is first tried as Excel JSON, so
                    // excelData stays null unless the body is a JSON object.
                    excelData = parseExcelData2(webMessage);
                    if (t.equals("1")) {
                        mimeType = GPS_MIME_TYPE;
                        webMessage = bodyStr;
                    } else if (t.equals("2")) {
                        mimeType = NOTIFY_PLAIN_TYPE;
                    } else if (t.equals("60") || t.equals("61")) {
                        mimeType = TEXT_MIME_TYPE;
                    } else if (t.equals("11")) {
                        // Check-in bodies are JSON. The check-in or attendance type is chosen only
                        // for value "4" with a number present, and the check-in's number becomes
                        // the from address.
                        CheckinMsg cMsg = parseCheckinMsg(webMessage);
                        if ((cMsg != null) && (cMsg.number != null) && (v.equals("4"))) {
                            if (cMsg.type.equals("3")) {
                                mimeType = ATTENDANCE_JSON_TYPE;
                            } else {
                                mimeType = CHECKIN_JSON_TYPE;
                            }
                        }
                        canonicFromStr = "sip:" + cMsg.number + "@" + serverDomain;
                    } else if (excelData != null && t.equals("99")) {
                        mimeType = EXCEL_JSON_TYPE;
                        tableId = excelData.tableId;
                        name = excelData.name;
                        ContentResolver resolver = service.getContentResolver();
                        // Mode "update" renames the table. Other modes insert the chunk, or update
                        // it when a row with the same table id, column and rand already exists.
                        if (excelData.mode.equals("update")) {
                            DBHelper.getInstance();
                            DBHelper.renameExcelTable(excelData.tableId, excelData.name);
                        } else {
                            if (resolver.query(ChatMessage.EXCEL_URI, new String[] { "excel_table_id" },
                                    "excel_table_id =? and excel_column=? and excel_rand =? ",
                                    new String[] { tableId, excelData.column, excelData.rand }, null).getCount() == 0) {
                                resolver.insert(ChatMessage.EXCEL_URI, excelData.getContentValues());
                            } else {
                                resolver.update(ChatMessage.EXCEL_URI, excelData.getContentValues(),
                                        "excel_table_id =? and excel_column=? and excel_rand =? ",
                                        new String[] { excelData.tableId, excelData.column, excelData.rand });
                            }
                            Logger.info("ParseXmlUtils", "parseIMXmlMsg()..., insert the excel to the DB...");
                        }

                        Cursor cursor = resolver.query(ChatMessage.MESSAGE_URI, new String[] { "excel_table_id" }, "excel_table_id =? ",
                                new String[] { tableId }, null);
                        // Covers the last chunk of a table not in mode "new" whose table already
                        // has a message. An unread tips message naming the sender is stored and
                        // broadcast, so an edited table is announced rather than stored again.
                        if (excelData.order.equals(excelData.total) && !excelData.mode.equals("new") && cursor.getCount() != 0) {
                            ContactItem contactItem = LocalContactDBHelper.getInstance().getContactByPhone(excelData.sender);
                            if (contactItem != null) {
                                String displayname = contactItem.displayname;
                                String fromUri = "sip:" + g + "@" + serverDomain;
                                String toUri = "sip:" + WebUrlManager.getInstance().getUserName() + "@" + serverDomain;
                                String senderUri = "sip:" + g + "@" + serverDomain;
                                String notifyContent = String.format(service.getString(R.string.message_excel_update), displayname + " ");
                                String tips = EXCEL_TIPS_TYPE;
                                String notifyHeader = "<sip:" + g + "@" + serverDomain + ":" + WebUrlManager.getInstance().getServerPort() + ">";
                                ChatMessage excelTips = new ChatMessage(fromUri, toUri, senderUri, notifyContent, tips, l2, 1, notifyHeader, "", "");

                                excelTips.setRead(false);
                                excelTips.setResourceId(k);
                                excelTips.setLastResourceId(l);
                                excelTips.setMsgType(t);
                                excelTips.setMsgValue(v);
                                excelTips.setExcelTableId(tableId);
                                excelTips.setExcelName(name);
                                excelTips.setAck(isAck);
                                resolver.insert(ChatMessage.MESSAGE_URI, excelTips.toContentValues());

                                Intent intent = new Intent("com.service.MESSAGE_RECEIVED_GROUP");
                                intent.putExtra("mime_type", excelTips.getMimeType());
                                intent.putExtra("sender", excelTips.getFrom());
                                intent.putExtra("body", excelTips.getBody());
                                service.sendBroadcast(intent);

                            }
                        }

                        cursor.close();

                    } else {
                        mimeType = TEXT_MIME_TYPE;
                    }
                    String[] arrayData = splitWebMessage(webMessage);
                    if ((arrayData[0] != null) && (arrayData[3] != null) || (!v.equals("4")) && (webMessage.contains("http"))) {
                        mimeType = webviewPlainType;
                    }
                    // The receiver address is rebuilt as "sip:" + bare user id + "@" +
                    // serverDomain. trimSipAddress drops the port, the user part is extracted, and
                    // any "_" suffix is stripped.
                    canonicToStr = "sip:" + stripUnderscoreSuffix(AddressUtil.extractUserName((CharSequence) trimSipAddress(AddressUtil.getCanonicalSipUri(canonicToStr)))) + "@" + serverDomain;
                    if (sender.contains("web") && v.equals("2")) {
                        sender = COMPANY_BBS_TYPE;
                    } else if (sender.contains("web") && v.equals("12")) {
                        sender = NATIONAL_COMPANY_BBS_TYPE;
                    }
                    String fromUri;
                    // The from address comes from "u", except for check-in and attendance types,
                    // which keep the check-in's number chosen above.
                    if (!isCheckinJsonType(mimeType) && !isAttendanceJsonType(mimeType)) {
                        fromUri = "sip:" + BuildXmlUtils.extractUsername(element.attributeValue("u")) + "@" + serverDomain;
                    } else {
                        fromUri = canonicFromStr;
                    }
                    // board messages are shifted far into the future so they stay on top
                    if (v.equals("2")) {
                        // 3153600000000 ms equals 100 × 365 days, the same shift saveCallMessage
                        // gives the state "2" placeholder. Once per process, the empty type 7
                        // placeholder row of "w_all" is re-dated to one millisecond before this
                        // message.
                        l2 += 3153600000000L;
                        if (!companyDateReset) {
                            ContentResolver resolver = service.getContentResolver();
                            ContentValues values = new ContentValues();
                            values.put("date", "" + (l2 - 1L));
                            resolver.update(ChatMessage.MESSAGE_URI, values, "receiver=? AND body=? AND type=7", new String[] { "sip:" + "w_all" + "@" + serverDomain, "" });
                            Logger.info("ParseXmlUtils", new StringBuilder().append("parseIMXmlMsg()..., resetCompanyw_allDate:").append(", canonicToStr:").append(canonicToStr).toString());
                            companyDateReset = true;
                        }

                    }
                    if (v.equals("12")) {
                        // Twice the local shift, 200 × 365 days, matching saveCallMessage's state
                        // "12" placeholder. The "n_all" placeholder gets the same one-time
                        // re-dating.
                        l2 += 6307200000000L;

                        if (!nationalDateReset) {
                            ContentResolver resolver = service.getContentResolver();
                            ContentValues values = new ContentValues();
                            values.put("date", "" + (l2 - 1L));
                            resolver.update(ChatMessage.MESSAGE_URI, values, "receiver=? AND body=? AND type=7", new String[] { "sip:" + "n_all" + "@" + serverDomain, "" });
                            Logger.info("ParseXmlUtils", new StringBuilder().append("parseIMXmlMsg()..., resetCompanyn_allDate:").append(", canonicToStr:").append(canonicToStr).toString());
                            nationalDateReset = true;
                        }

                    }
                    Logger.info("ParseXmlUtils", "parseIMXmlMsg()...else,sender1:" + sender + "receiver:" + uuid + "myself:" + myself);
                    // The user's own group message is stored as from "SELF" to the group and
                    // marked read. Others are stored from the group to the user, unread, with the
                    // sender kept as the board marker or the from address.
                    if (sender.equals(myself)) {
                        String s18 = "sip:" + gid + "@" + serverDomain;
                        DBHelper.getInstance();
                        String display = DBHelper.buildDisplayName(fromUri).toString();
                        chatMessage = new ChatMessage("SELF", s18, "", webMessage, mimeType, l2, 1, fromUri, fromUri, display);
                        chatMessage.setRead(true);
                    } else {
                        String str54;
                        if (sender.equals(COMPANY_BBS_TYPE)) {
                            str54 = COMPANY_BBS_TYPE;
                        } else if (sender.equals(NATIONAL_COMPANY_BBS_TYPE)) {
                            str54 = NATIONAL_COMPANY_BBS_TYPE;
                        } else {
                            str54 = fromUri;
                        }
                        String s18 = "sip:" + gid + "@" + serverDomain;
                        String str53 = "sip:" + uuid + "@" + serverDomain;
                        DBHelper.getInstance();
                        String display = FileUtils.toPinyin(DBHelper.buildDisplayName(fromUri).toString());

                        chatMessage = new ChatMessage(s18, str53, "", webMessage, mimeType, l2, 1, fromUri, str54, display);
                        chatMessage.setRead(false);
                    }
                    chatMessage.setResourceId(k);
                    chatMessage.setLastResourceId(l);
                    chatMessage.setMsgType(t);
                    chatMessage.setMsgValue(v);
                    chatMessage.setExcelTableId(tableId);
                    chatMessage.setExcelName(name);
                    chatMessage.setAck(isAck);
                    DBHelper.getInstance();
                    // The display name is replaced by the group's name, so group rows show the
                    // group rather than the sender. The group must already be stored, since its
                    // name is read here.
                    chatMessage.setDisplayName(DBHelper.getWebMeetingByMid(gid).getMname());
                    canonicFromStr = fromUri;
                }
                ContentResolver resolver = service.getContentResolver();
                // For Excel chunks nothing is stored when the table already has a message, and the
                // message is inserted only with the last chunk (order equal to total). Returning
                // here also skips the remaining children and the final "over" broadcast.
                if ((excelData != null) && t.equals("99")) {
                    Cursor cursor = resolver.query(ChatMessage.MESSAGE_URI, new String[] { "excel_table_id" },
                            "excel_table_id =? ", new String[] { tableId }, null);

                    if (cursor.getCount() != 0) {
                        cursor.close();
                        return;
                    }
                    if (excelData.total.equals(excelData.order)) {
                        resolver.insert(ChatMessage.MESSAGE_URI, chatMessage.toContentValues());
                    }

                    cursor.close();
                } else {
                    Cursor cursor = resolver.query(ChatMessage.MESSAGE_URI, new String[] { "resource_id" },
                            "resource_id =? ", new String[] { chatMessage.getResourceId() }, null);
                    Logger.info("ParseXmlUtils", "parseGroupActionXmlMsg()...,group join in  insert the message to the DB..., msgValue:"
                            + v + ", msgType:" + t + ", isDuplicated:" + cursor);
                    // A duplicate resource_id returns at once, which skips any remaining children
                    // and the "over" check at the end.
                    if (cursor.getCount() != 0) {
                        cursor.close();
                        return;
                    }
                    resolver.insert(ChatMessage.MESSAGE_URI, chatMessage.toContentValues());
                    cursor.close();
                }
                Logger.info("ParseXmlUtils", "parseIMXmlMsg()..., insert the message to the DB..., tag:" + tag + ", text:" + webMessage
                        + ", canonicFromStr:" + canonicFromStr + ", receiver:" + uuid
                        + ", msgValue:" + v + ", msgType:" + t + ",rid:" + chatMessage.getResourceId());

                // Only unread rows are announced. Peer chats use MESSAGE_RECEIVED, and a notify
                // message whose body is "0" uses NOTIFY_RECEIVED_GROUP. Other group messages use
                // MESSAGE_RECEIVED_GROUP; for Excel that happens only on the last chunk.
                if (!chatMessage.isRead()) {

                    if (v.equals("1") || v.equals("11")) {
                        Intent intent = new Intent("com.service.MESSAGE_RECEIVED");
                        intent.putExtra("mime_type", chatMessage.getMimeType());
                        intent.putExtra("sender", chatMessage.getFrom());
                        intent.putExtra("body", chatMessage.getBody());
                        service.sendBroadcast(intent);
                        Logger.info("ParseXmlUtils", "parseIMXmlMsg()... msg.body\uff1a" + chatMessage.getBody() + ", Broadcast, ACTION_SIP_MESSAGE_RECEIVED...");
                    } else {
                        if ((webMessage.equals("0")) && (t.equals("2"))) {
                            Intent intent = new Intent("com.service.NOTIFY_RECEIVED_GROUP");
                            intent.putExtra("mime_type", chatMessage.getMimeType());
                            intent.putExtra("sender", chatMessage.getFrom());
                            intent.putExtra("body", chatMessage.getBody());
                            service.sendBroadcast(intent);
                            Logger.info("ParseXmlUtils", "parseIMXmlMsg()...\uff0c msg.body\uff1a" + chatMessage.getBody() + ", Broadcast, ACTION_SIP_NOTIFY_RECEIVED_GROUP... ");
                        } else if (!t.equals("99") || excelData.order.equals(excelData.total)) {
                            Intent intent = new Intent("com.service.MESSAGE_RECEIVED_GROUP");
                            intent.putExtra("mime_type", chatMessage.getMimeType());
                            intent.putExtra("sender", chatMessage.getFrom());
                            intent.putExtra("body", chatMessage.getBody());
                            service.sendBroadcast(intent);
                            Logger.info("ParseXmlUtils", "parseIMXmlMsg()...\uff0c msg.body\uff1a" + chatMessage.getBody() + ", Broadcast, ACTION_SIP_MESSAGE_RECEIVED_GROUP... ");
                        }
                    }
                    Logger.info("ParseXmlUtils", "parseIMXmlMsg()..., [Notify] canonicFromStr:" + canonicFromStr
                            + ", receiver:" + uuid + ", msg.getFrom():" + chatMessage.getFrom());

                    // A notification is shown only when the message is not from the current user
                    // and the set_notify flag is on.
                    if (!(AddressUtil.extractUserName((CharSequence) canonicFromStr).equals(uuid)) && (preferenceStore.getFlag("set_notify"))) {
                        if (t.equals("99")) {
                            excelData.order.equals(excelData.total);
                        }
                        NotificationHelper.getInstance(service).showMessageNotification(chatMessage);
                    }
                }

            }

            // From here on only "p" children, which are file offers, are handled.
            if (!(tag.equals("p"))) continue;
            // "os" and "oe" feed only the original-picture copy below; the main file uses "s" for
            // its size and "e" for its piece count.
            String str11 = child.attributeValue("os");
            String s19 = child.attributeValue("oe");
            mimeType = pidfContentType;
            String number = child.attributeValue("n");
            String displayName = child.attributeValue("d");
            String link = child.attributeValue("l");
            String size = child.attributeValue("s");
            String str18 = child.attributeValue("e");
            String str19 = child.attributeValue("u");
            String str22 = child.attributeValue("p");
            String fileType;
            // Group values file the offer under the group id gid instead of the sender.
            if (!v.equals("0") && !v.equals("4") && !v.equals("10") && !v.equals("14")) {
                fileType = COMMON_FILE_TYPE_ALT;
            } else {
                fileType = commonFileType;
                g = gid;
            }
            // Recording files get OV_TYPE, and other names whose MIME type counts as a document
            // get DOCUMENT_MIME_TYPE. Everything else keeps the common file type.
            if (displayName.endsWith("_record.emi")) {
                fileType = OV_TYPE;
            }
            if (!(displayName.endsWith("_record.emi")) && isDocumentFile(displayName)) {
                fileType = DOCUMENT_MIME_TYPE;
            }
            // The target path is downloadDir/<conversation>/<name>/<display name>. Videos are
            // saved as <name>.mp4 and thumbnails as <name>, both directly in the conversation
            // folder.
            String str30 = FileDownloadTask.downloadDir + g + "/" + number + "/" + displayName;
            if (FileMimeHelper.getMimeType(displayName).equals("video/*")) {
                str30 = FileDownloadTask.downloadDir + g + "/" + number + ".mp4";
            } else if (displayName.endsWith("_thumbnail")) {
                str30 = FileDownloadTask.downloadDir + g + "/" + number;
            }
            // A path resolving outside the download directory is skipped with no row written. A
            // display name of "../../../x" is one such case, since it leads one level above that
            // directory.
            if (!isWithinDir(FileDownloadTask.downloadDir, str30)) {
                Logger.info("ParseXmlUtils", "parseIMXmlMsg()..., skip file with invalid path, name:" + number);
                continue;
            }
            Logger.info("ParseXmlUtils", "parseIMXmlMsg()..., tag:[file]," + ", name\uff1a" + number
                    + ", displayName\uff1a" + displayName + ", link\uff1a" + link + ", size\uff1a" + size
                    + ", piece\uff1a" + str18 + ", sender\uff1a" + g + ", username\uff1a" + str19
                    + ", password\uff1a" + "***" + ", path\uff1a" + str30 + ", mime\uff1a" + fileType);
            // For an original picture the normal version is registered too. The prefix is removed
            // from the name, display name and link, and the pieces are stored with size "os" and
            // piece count "oe". This is skipped when a row with that name exists or the path
            // leaves the download directory.
            if (number.startsWith(ORIGINAL_PICTURE_PREFIX)) {
                String number_raw = number.replace(ORIGINAL_PICTURE_PREFIX, "");
                String name_raw = displayName.replace(ORIGINAL_PICTURE_PREFIX, "");
                Cursor cursor = service.getContentResolver().query(FileInfo.FILE_URI, null,
                        "name=?", new String[] { number_raw }, null);
                String localPath = FileDownloadTask.downloadDir + g + "/" + number_raw + "/" + name_raw;
                String normal_link = link.replaceAll(ORIGINAL_PICTURE_PREFIX, "");
                if ((cursor != null) && (cursor.getCount() == 0) && isWithinDir(FileDownloadTask.downloadDir, localPath)) {
                    int j = Integer.parseInt(s19);
                    for (int i = 0; i < j; i++) {
                        FileInfo fileInfo = new FileInfo();
                        fileInfo.setName(number_raw);
                        fileInfo.setDisplay_name(name_raw);
                        fileInfo.setPath(localPath);
                        fileInfo.setSize("" + str11);
                        fileInfo.setPiece(s19);
                        // Piece orders are two-digit strings (0 gives "00", 12 gives "12"). Each
                        // piece's link is the base link plus "_" and the index.
                        fileInfo.setPiece_order(String.format("%02d", i));
                        fileInfo.setUsername(str19);
                        fileInfo.setPassword(str22);
                        fileInfo.setType(fileType);
                        fileInfo.setSender(g);
                        fileInfo.setLink(normal_link + "_" + i);
                        fileInfo.setState(0);
                        DBHelper.getInstance();
                        DBHelper.insertFileInfo(fileInfo);
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            Cursor cursor = service.getContentResolver().query(FileInfo.FILE_URI, null,
                    "name=?", new String[] { number }, null);
            // Pieces are inserted only when no row with this name exists, so a re-sent offer
            // neither duplicates rows nor starts another hand-off.
            if (cursor.getCount() == 0) {
                int j = Integer.parseInt(str18);
                for (int i = 0; i < j; i++) {
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.setName(number);
                    fileInfo.setDisplay_name(displayName);
                    fileInfo.setPath(str30);
                    fileInfo.setSize("" + size);
                    fileInfo.setPiece(str18);
                    fileInfo.setPiece_order(String.format("%02d", i));
                    fileInfo.setUsername(str19);
                    fileInfo.setPassword(str22);
                    fileInfo.setType(fileType);
                    fileInfo.setSender(g);
                    fileInfo.setLink(link + "_" + i);
                    fileInfo.setState(0);
                    DBHelper.getInstance();
                    DBHelper.insertFileInfo(fileInfo);
                }
                cursor.close();
                Logger.info("ParseXmlUtils", "parseIMXmlMsg()..., receivedFile()!!!, name:" + number);
                // For the user's own peer file, the conversation is the receiver, not the sender.
                if ((v.equals("1") || v.equals("11")) && sender.equals(myself)) {
                    g = receiver;
                }
                FileTransferHelper.getInstance().setContext(service);
                Logger.info("ParseXmlUtils", "sender:" + g + ",sender1:" + sender + ",receiver:" + uuid + ",receiver1:" + receiver);
                // In IS_SUPER_IP mode, outside conference values, the sender's four-character
                // prefix is dropped before the file is handed to FileTransferHelper.
                if (isOpen != 0 && !CommonUtils.isConferenceMsg(v)) {
                    FileTransferHelper.getInstance().receivedFile(v, t, g, displayName, str30, number, fileType, size, sender.substring(4), "" + l2, k, l, isAck);
                    continue;
                }
                FileTransferHelper.getInstance().receivedFile(v, t, g, displayName, str30, number, fileType, size, sender, "" + l2, k, l, isAck);
                continue;
            }
            cursor.close();
        }

        // "max_msg_id" is the newest local id saved by the "mn" handler. Reaching it tells
        // listeners that the backlog of messages has been handled.
        if (k.equals(preferenceStore.getValue("max_msg_id"))) {
            service.sendBroadcast(new Intent("over"));
        }
    }
    static boolean initialized = false;
    static boolean refreshed = false;
    /**
     * Same value as pidfContentType.
     */
    public static String pidfMimeType = "application/pidf+xml";

    private static boolean parseGroupOrConferenceMsg(Element TC, Context context){
		// Handles a "tc" conference status element on the UI path; "t" of "3" or "4" selects one
		// of two conference kinds. a="s" puts the conference on the control list. Each child
		// updates the number lists or the SessionInfo roster of the conference currently shown,
		// and a="d" without a switch number removes it. Returns true when it stops early at a
		// short child or a child for another conference, false when it runs to the end.
		String number = "";
		String lastId ="";
		String switchNumber = "";
		String passcode = "";
		String delete="";
		String starttime="";
		String statustime="";
		String is_record="1";
		String allMute=null;
        String canRequest=null;
        String length="";
		int call_tsx_info=-1;
		
		String tc = TC.attributeValue("t");
		Logger.info("ParseXmlUtils", "parseTeleConferenceXmlMsg...,tc:"+tc);
		// Only kind "3" reads the record, mute, request and length properties. For kind "4" they
		// keep their defaults: "1", null, null and "".
		if(tc!=null&&tc.equals("3")){
			number = TC.attributeValue("n"); // access number
			switchNumber = TC.attributeValue("s"); // switch number, if null or "", can't join meetings now.
			passcode = TC.attributeValue("p"); // passcode
			delete=TC.attributeValue("a");
			starttime=TC.attributeValue("b");
			statustime=TC.attributeValue("r");
			is_record = TC.attributeValue("o");
			allMute = TC.attributeValue("y");//security property of meeting
			canRequest = TC.attributeValue("x");//security property of meeting
			length=TC.attributeValue("l");//meeting length
			
			Logger.info("ParseXmlUtils", "parseTeleConferenceXmlMsg...，delete:"+delete);
			// 通知会议控制列表更新
			Boolean isInControlList=false;
			// Adds the number to controlList once, broadcasts the list update and shows the
			// control notification.
			if(delete!=null&&delete.equals("s")) {
				for(String myInMeeting:ServerInfo.getInstance().controlList){
					if(myInMeeting.equals(number)){
						isInControlList = true;
						break;
					}
				}
				if(isInControlList==false){
					ServerInfo.getInstance().controlList.add(number);
				}
				Intent intent = new Intent("calllogs_update");
				context.sendBroadcast(intent);
				NotificationHelper.getInstance(context).showControlNotification(number);
			}
		}else if(tc!=null&&tc.equals("4")){
			number = TC.attributeValue("n"); // access number
			switchNumber = TC.attributeValue("s"); // switch number, if null or "", can't join meetings now.
			passcode = TC.attributeValue("p"); // passcode
			delete=TC.attributeValue("a");
			starttime=TC.attributeValue("b");
			statustime=TC.attributeValue("r");
			
			// 通知会议控制列表更新
			Boolean isInControlList=false;
			if(delete!=null&&delete.equals("s")) {
				for(String myInMeeting:ServerInfo.getInstance().controlList){
					if(myInMeeting.equals(number)){
						isInControlList = true;
						break;
					}
				}
				if(isInControlList==false){
					ServerInfo.getInstance().controlList.add(number);
				}
				Intent intent = new Intent("calllogs_update");
				context.sendBroadcast(intent);
				NotificationHelper.getInstance(context).showMultiControlNotification(number);
			}	
		}else{
			// For other kinds "a" stays unset and number stays "", so the deletion and
			// "can_reserve" handling below do not run.
			delete=null;
		}
		
		// A status element without children for the conference shown only carries properties,
		// which are broadcast as CONFERENCE_STATUS. Absent properties are left out of the intent.
		if (TC.elementIterator().hasNext() == false && ConferenceListActivity.currentConferenceName.equals(number)) {
			Intent statusIntent = new Intent("com.servivce.CONFERENCE_STATUS");
			statusIntent.putExtra("name", number);
			if (is_record != null)
				statusIntent.putExtra("isRecord", is_record);
			if (allMute != null)
				statusIntent.putExtra("allMute", allMute);
			if (canRequest != null)
				statusIntent.putExtra("canRequest", canRequest);
			context.sendBroadcast(statusIntent);
		}
		
		Iterator<Element> itU = TC.elementIterator();
		int type=-1;
		while (itU.hasNext()) {
			Element U = itU.next();
			Logger.info("ParseXmlUtils", "parserServerMsg(), xmlStr:TC, U");

			// A child with fewer than two attributes ends the method at once. The self entry and
			// the broadcasts after the loop are then skipped.
			if(U.attributeCount()<2){
				return true;
			}
			
			String controlnumber = U.attributeValue("n");
			String state = U.attributeValue("v");
			
			
			// Children with "n" only keep the number lists: each number joins allList once, and
			// joins controlList once when v="1".
			if (controlnumber!=null) {
				boolean allFlag=false;
				boolean controlFlag = false;
				
				for(String allnumber:ServerInfo.getInstance().allList){
					if (allnumber.equals(controlnumber) ) {
						allFlag = true;
						break;
					}
				}
				
				for(String controlnumberin:ServerInfo.getInstance().controlList){
					if (controlnumberin.equals(controlnumber) ) {
						controlFlag = true;
						break;
					}
				}

				if(allFlag==false){
					// 会议成员总列表
					ServerInfo.getInstance().allList.add(controlnumber);
				}
				
				if(controlFlag==false && state.equals("1")){
					ServerInfo.getInstance().controlList.add(controlnumber);
				}
			} else {
				
				String details = U.attributeValue("p");
				String details1 = U.attributeValue("a");
				boolean isSelf = false;
				context.getApplicationContext();
				ContactItem myContact = LocalContactDBHelper.getInstance().getContactByPhone(EmiCallApplication.getCurrentSipProfile().phone);
				// The child is the user when "p" equals "9" plus the user's mobile number; only
				// then is the admin flag 1.
				if (myContact != null && details.equals("9"+myContact.mobile)) {
					isSelf = true;
				}
				// Roster actions apply only to the conference shown; a child for another
				// conference returns true at once. "h" and "e" set type 1 ("e" gives 3 when the
				// member never joined), "j" and "i" set 0, "apply" sets 7. "m" and "rm" leave the
				// type as it was.
				if (details1.equals("h")) {// 出席
					if(ConferenceListActivity.currentConferenceName.equals(number)){
						String tsxInfo = U.attributeValue("r");
						if( tsxInfo!=null){
							Intent broadcastIntent = new Intent("com.service.CALL_TSX_INFO");
							broadcastIntent.putExtra("call_tsx_info", Integer.valueOf(tsxInfo));
							context.sendBroadcast(broadcastIntent);
						}
						
						SessionInfo.getInstance().joinedList.put(details, new ContactItem());
						SessionInfo.getInstance().setLast(details);
						SessionInfo.getInstance().add(details, isSelf?1:0, false, false);
						type = 1;
						lastId = details;
					}else{
						return true;
					}
				} else if (details1.equals("j")) {// 加入
					if(ConferenceListActivity.currentConferenceName.equals(number)){
						SessionInfo.getInstance().add(details, isSelf?1:0, false, true);
						type = 0;
					}else{
						return true;
					}
				} else if (details1.equals("m")) {//禁言
					if(ConferenceListActivity.currentConferenceName.equals(number)){
						SessionInfo.getInstance().setLast(details);
						SessionInfo.getInstance().joinedList.put(details, new ContactItem());
						SessionInfo.getInstance().add(details, isSelf?1:0, true, true);
						Intent broadcastIntent = new Intent("update_mute_status");
						broadcastIntent.putExtra("id", details);
						context.sendBroadcast(broadcastIntent);
					}else{
						return true;
					}
				} else if (details1.equals("i")) {//解除禁言
					if(ConferenceListActivity.currentConferenceName.equals(number)){
						SessionInfo.getInstance().setLast(details);
						SessionInfo.getInstance().joinedList.put(details, new ContactItem());
						SessionInfo.getInstance().add(details, isSelf?1:0, true, true);
						Intent broadcastIntent = new Intent("update_unmute_status");
						broadcastIntent.putExtra("id", details);
						context.sendBroadcast(broadcastIntent);
						type = 0;
						lastId = details;
					}else{
						return true;
					}
				} else if (details1.equals("e")) {//退出或拒绝
					// A member who had joined stays on the roster with type 1. One who never
					// joined is also put in rejectedList and gives type 3.
					if(ConferenceListActivity.currentConferenceName.equals(number)){
						if(SessionInfo.getInstance().joinedList.containsKey(details)){
							SessionInfo.getInstance().setLast(details);
							SessionInfo.getInstance().add(details, isSelf?1:0, false, false);
							type = 1;
							lastId = details;
						}else{
							SessionInfo.getInstance().setLast(details);
							SessionInfo.getInstance().rejectedList.put(details, new ContactItem());
							SessionInfo.getInstance().add(details, isSelf?1:0, false, false);
							type = 3;
							lastId = details;
						}
					}else{
						return true;
					}
				//申请加入
				}else if(details1.equals("apply")){
					if(ConferenceListActivity.currentConferenceName.equals(number)){
						SessionInfo.getInstance().setLast(details);
						SessionInfo.getInstance().joinedList.put(details, new ContactItem());
						SessionInfo.getInstance().add(details, isSelf?1:0, true, true);
						Intent broadcastIntent = new Intent("update_apply_status");
						broadcastIntent.putExtra("id", details);
						context.sendBroadcast(broadcastIntent);
						type = 7;
						lastId = details;
					}else{
						return true;
					}
				} else if(details1.equals("rm")){
					if(ConferenceListActivity.currentConferenceName.equals(number)){
						SessionInfo.getInstance().setLast(details);
						SessionInfo.getInstance().joinedList.put(details, new ContactItem());
						SessionInfo.getInstance().add(details, isSelf?1:0, true, true);
						Intent broadcastIntent = new Intent("update_unmute_status");
						broadcastIntent.putExtra("id", details);
						context.sendBroadcast(broadcastIntent);
						lastId = details;
					}else{
						return true;
					}
				}
			}
		}
		
		context.getApplicationContext();
		ContactItem myContact = LocalContactDBHelper.getInstance().getContactByPhone(EmiCallApplication.getCurrentSipProfile().phone);
		String me = myContact != null ? "9" + myContact.mobile : null;
		// Ensures the local user is always listed in the session, initially in the rejected list,
		// if no child added them and the own contact is known.
		if(me != null && SessionInfo.getInstance().hasName(me)==false){
			SessionInfo.getInstance().add(me, 1, false, false); //添加自己
			SessionInfo.getInstance().rejectedList.put(me, new ContactItem());
		}
		
		// 通知会议控制列表更新
		Intent intent = new Intent("calllogs_update");
		// Sent after every status message that gets this far, so list views refresh even when no
		// child changed anything.
		context.sendBroadcast(intent);
		
		//can reserve or not
		if(tc!=null&&tc.equals("3")){
			// For kind "3", a switch number that is missing, empty or "0" means the conference
			// cannot be joined. With a="d" the number is removed from allList, its call log is
			// updated and CALL_TSX_INFO 99 is broadcast. With a switch number, the details go out
			// as an ordered "can_reserve" broadcast.
			if(switchNumber == null  || switchNumber.equals("") || switchNumber.equals("0")){
				if(delete!=null&&delete.equals("d")){//deleted
					for(String controlnumber:ServerInfo.getInstance().allList){
						if (controlnumber.equals(number) ) {
							// Each removal is followed by break, so the for-each stops before
							// iterating the changed list again.
							ServerInfo.getInstance().allList.remove(controlnumber);
							break;
						}
					}
					PttCallLogItem log = DBHelper.getInstance().queryCallLogByNumber(number);
					// The duration is written before the number leaves controlList, so it is set
					// only for conferences on the control list. It is the length times 60: l="45"
					// gives "2700".
					log.setIsRecord(StringUtils2.toInt(is_record)>0);
					int len = StringUtils2.toInt(length);
					if (len>0 && ServerInfo.getInstance().controlList.contains(number))
						log.setCallDuration(String.valueOf(len*60));
					DBHelper.getInstance().saveCallLog(log);
					for(String controlnumber:ServerInfo.getInstance().controlList){
						if (controlnumber.equals(number) ) {
							ServerInfo.getInstance().controlList.remove(controlnumber);
							break;
						}
					}
					Intent broadcastIntent = new Intent("com.service.CALL_TSX_INFO");
					call_tsx_info = 99;
					broadcastIntent.putExtra("call_tsx_info", call_tsx_info);
			        broadcastIntent.putExtra("number",number);
			        broadcastIntent.putExtra("status",statustime);
			        broadcastIntent.putExtra("is_record",is_record);
					context.sendBroadcast(broadcastIntent);
				}
			}else{
				Intent broadcastIntent = new Intent("can_reserve");
				broadcastIntent.putExtra("number",number);
				broadcastIntent.putExtra("switch_number",switchNumber);
				broadcastIntent.putExtra("passcode",passcode);
				broadcastIntent.putExtra("starttime",starttime);
				broadcastIntent.putExtra("is_record",is_record);
				context.sendOrderedBroadcast(broadcastIntent, null);	
			}
			
			// For the conference shown and a status without "a", the last roster type and member
			// and the properties go out as CALL_TSX_INFO. The type stays -1 when no child set it.
			if(ConferenceListActivity.currentConferenceName.equals(number) && delete == null){
				Intent broadcastIntent = new Intent("com.service.CALL_TSX_INFO");
				call_tsx_info = type;
				broadcastIntent.putExtra("call_tsx_info", call_tsx_info);
				if (!TextUtils.isEmpty(lastId))
					broadcastIntent.putExtra("lastId",lastId);
				if (is_record != null)
					broadcastIntent.putExtra("isRecord",is_record);
				if (allMute != null)
					broadcastIntent.putExtra("allMute",allMute);
				if (canRequest != null)
			        broadcastIntent.putExtra("canRequest",canRequest);
				context.sendBroadcast(broadcastIntent); 
			}
		}else if(tc!=null&&tc.equals("4")){
			
			// Kind "4" counts only a missing or empty switch number as not joinable. On deletion
			// it removes the number from both lists without touching call logs. Its "can_reserve"
			// is a normal broadcast without a record flag.
			if(switchNumber == null  || switchNumber.equals("")){
				if(delete!=null&&delete.equals("d")){//deleted
					for(String controlnumber:ServerInfo.getInstance().controlList){
						if (controlnumber.equals(number) ) {
							ServerInfo.getInstance().controlList.remove(controlnumber);
							break;
						}
					}
					for(String controlnumber:ServerInfo.getInstance().allList){
						if (controlnumber.equals(number) ) {
							ServerInfo.getInstance().allList.remove(controlnumber);
							break;
						}
					}
					Intent broadcastIntent = new Intent("com.service.CALL_TSX_INFO");
					call_tsx_info = 99;
					broadcastIntent.putExtra("call_tsx_info", call_tsx_info);
			        broadcastIntent.putExtra("number",number);
			        broadcastIntent.putExtra("status",statustime);
					context.sendBroadcast(broadcastIntent);
				}
			}else{
				Intent broadcastIntent = new Intent("can_reserve");
				broadcastIntent.putExtra("number",number);
				broadcastIntent.putExtra("switch_number",switchNumber);
				broadcastIntent.putExtra("starttime",starttime);
				broadcastIntent.putExtra("passcode",passcode);
				context.sendBroadcast(broadcastIntent);	
			}
			
			if(ConferenceListActivity.currentConferenceName.equals(number) && delete == null){
				Intent broadcastIntent = new Intent("com.service.CALL_TSX_INFO");
				call_tsx_info = type;
				broadcastIntent.putExtra("call_tsx_info", call_tsx_info);
				context.sendBroadcast(broadcastIntent); 
			}
		}
		return false;
		
    }

    private static void parseNotifyMsg(Element Notify, Context context){
    	
		// Turns a notice element ("wc", "wm", "ww" or "wf") into a message-center row. "t" is
		// parsed as "yyyy-MM-dd HH:mm:ss.SSS" and the title depends on the element name. The row
		// is inserted and announced, with a notification when set_notify is on. Any failure, such
		// as an unparsable date, is logged and nothing is stored.
		PreferenceStore prefs = new PreferenceStore(context);

		try {
			String webmsg = Notify.getText();
			String timeDate = Notify.attributeValue("t");
			Logger.info("ParseXmlUtils", "parse Notification Message:" + timeDate + "," + webmsg);
			dateFormat.applyPattern("yyyy-MM-dd HH:mm:ss.SSS");
			Date date = dateFormat.parse(timeDate);
			String[] splitWebMessage = splitWebMessage(webmsg);
			String chatContent = null;
			String myMime = TEXT_MIME_TYPE;
			// A body in [tit]...[url] form is stored as a web view and anything else as plain
			// text. The body itself is unchanged either way.
			if(splitWebMessage[0] != null && splitWebMessage[3] != null){
				chatContent = webmsg;
				myMime = webviewPlainType;
			}
			else{
				chatContent = webmsg;
			}
			ChatMessage chatMessage;
			String uri = "消息中心";
			if(Notify.getName().equals("wm"))
			{
				uri = "会议通知";
				// A meeting notice containing the meeting-number label syncs the conference
				// contact. It uses the text from 8 characters after that label up to the passcode
				// label. If the passcode label is missing, substring throws and the catch below
				// logs it.
				if ( chatContent.contains(context.getResources().getString(R.string.meeting_number)) ){
					String confNumber = prefs.getString("set_conference_number", null);
					int sta = chatContent.indexOf(context.getResources().getString(R.string.meeting_number))+8;
					int en = chatContent.indexOf(context.getResources().getString(R.string.meeting_passcode));
					CommonUtils.syncConferenceContact(confNumber, context, chatContent.substring(sta, en), (EmiCallApplication)context.getApplicationContext(), prefs);
				}
			}
			else if(Notify.getName().equals("ww"))
				uri = "工资单";
			else if(Notify.getName().equals("wf"))
				uri = ChatMessage.FILE_NOTIFY_TITLE;
			long messageTime=date.getTime();
			// "wc" notices are moved 100 × 365 days ahead, the same 3153600000000 ms used for
			// local board messages.
			if (Notify.getName().equals("wc")) {
				messageTime = messageTime+(100L*365*24*60*60*1000L);
			}
			
			chatMessage = new ChatMessage(uri, "SELF", "", chatContent,myMime,
					messageTime, 1, uri, "",
					uri);
			// 往消息中心写入消息
			ContentValues values = chatMessage.toContentValues();
			context.getContentResolver().insert(
					ChatMessage.MESSAGE_URI, values);
			
			Intent broadcastIntent = new Intent("com.service.MESSAGE_RECEIVED");
			broadcastIntent.putExtra("mime_type", chatMessage.getMimeType());
			broadcastIntent.putExtra("sender", chatMessage.getFrom());
			broadcastIntent.putExtra("body", chatMessage.getBody());
			context.sendBroadcast(broadcastIntent);
			EmiCallApplication application = (EmiCallApplication)context
					.getApplicationContext();
			
			if(prefs.getBoolean("set_notify"))
				application.getCallService().showMessageNotification(chatMessage);
			
		} catch (Exception e) {
			Logger.error("ParseXmlUtils",
					"parserServerMsg(),, case: notify msg, date Exception...");
			e.printStackTrace();
		}
    
    }
    
    /**
     * 解析在线用户信息
     * 
     * @param root
     * @param context
     * @return
     */
	private static boolean parseOnlineMsg(Element root, Context context) {
		// Reads one child of an "o" element. Under "i" or "m", its "c" children add or remove
		// channels, with flag 0 for "i" and 1 for "m". Under "a", its "u" children mark users
		// online or offline. A missing required attribute stops the loop; see each check below for
		// the value then returned.
		boolean ret = false;
		String nodeName = root.getName();

		ServerInfo onlineInfo = ServerInfo.getInstance();
		Logger.info("ParseXmlUtils", "Parse online Xml Msg:" + nodeName);
		Iterator<Element> itChannelUsers = root.elementIterator();
		while (itChannelUsers.hasNext()) {
			Element e = itChannelUsers.next();
			if (e.getName().equals("c")) {
				String channelNumber = e.attributeValue("n");
				// A "c" without "n" or "a" returns true; so does a "u" without "n" or a "u" under
				// a parent other than "a". A "u" without "a" returns false, as does reading every
				// child.
				if (channelNumber == null) {
					ret = true;
					break;
				}

				String action = e.attributeValue("a");
				if(action == null) {
					ret = true;
					break;
				}

				String channelName = e.attributeValue("nm");
				if(channelName == null)
					channelName = "";
				// Action "i" adds the channel. Any other action removes it under "i" or "m", and
				// CHANNEL_REMOVED is broadcast whatever the parent.
				if("i".equals(action)) {
					if("i".equals(nodeName)) {
						onlineInfo.addChannel(channelNumber, channelName, 0);
					} else if("m".equals(nodeName)) {
						onlineInfo.addChannel(channelNumber, channelName, 1);
					}
				} else {
					if("i".equals(nodeName)) {
						onlineInfo.removeChannel(channelNumber);
					} else if("m".equals(nodeName)) {
						onlineInfo.removeChannel(channelNumber);
					}
					context.sendBroadcast(new Intent("com.obvaren.emicall.CHANNEL_REMOVED"));
				}
			} else if ("u".equals(e.getName())) {
				if ("a".equals(nodeName)) {
					String name = e.attributeValue("n");
					if (name == null) {
						ret = true;
						break;
					}

					String displayName = e.attributeValue("nm");
					// The number doubles as display name when "nm" is missing.
					if (displayName == null)
						displayName = name;

					String action = e.attributeValue("a");
					if (action == null) {
						ret = false;
						break;
					}
					
					Logger.info("ParseXmlUtils", "nm:" + displayName + "," + "action:"
							+ action + "," + "number:" + name);
					// Action "i" marks the user online. Any other action marks them offline with
					// the optional "r" remark.
					if ("i".equals(action))
						onlineInfo.peopleOnline(name, displayName);
					else {
						String remark = e.attributeValue("r");
						onlineInfo.peopleOffline(name, remark);
					}
				} else {
					ret = true;
					break;
				}
			}
		}
		
		return ret;
	}
    /**
	 * 保存通话记录，写入数据库
	 * 
	 * @param context
	 * @param phone
	 * @param time
	 *            呼叫时间
	 * @param state
	 *            通话状态
	 */
	public static void saveCallMessage(Context context,String phone,String time,
			String state,String isRead,String callID,String ridInfo) {
		// Inserts the empty type 7 placeholder that lists a group or board in the message list.
		// This happens only when hasMessageOfType reports no such row for this conversation yet.
		boolean hasMiss = DBHelper.getInstance().hasMessageOfType(phone, "7");
		long callTime = Long.parseLong(time);
		
		String remotenumber = "";
		// Board placeholders are dated ahead so they sort with board messages. State "2" adds 100
		// × 365 days (1000 becomes 3153600001000) and "12" adds 200 × 365 days. Both also set the
		// remote number to the user's own address.
		if(!state.equals("") && state.equals("2") ){
			remotenumber = "sip:"+ WebUrlManager.getInstance().getUserName()+ "@"+ WebUrlManager.getInstance().getServerHost();
			callTime += (100L*365*24*60*60*1000L);
		}
		if(!state.equals("") && state.equals("12") ){
			remotenumber = "sip:"+ WebUrlManager.getInstance().getUserName()+ "@"+ WebUrlManager.getInstance().getServerHost();
			callTime += (200L*365*24*60*60*1000L);
		}
		if (!hasMiss) {
			Object selfSender = ChatMessage.SELF_SENDER;
			// 添加新的通话记录
			ChatMessage callLogChatMsg = new ChatMessage(
					"SELF",
					"sip:" + phone + "@" + WebUrlManager.getInstance().getServerHost(),
					"sip:" + phone + "@" + WebUrlManager.getInstance().getServerHost()+":"+WebUrlManager.getInstance().getServerPort(),
					"", // content为空
					TEXT_MIME_TYPE, callTime,
					7, "<sip:" + phone + "@" + WebUrlManager.getInstance().getServerHost()+":"+WebUrlManager.getInstance().getServerPort()+">",
					remotenumber,
					DBHelper.getInstance().buildDisplayName(
							"sip:" + phone + "@" + WebUrlManager.getInstance().getServerHost()).toString());
			// isRead, callID and ridInfo go into the read flag, rid and last-rid fields, while the
			// row itself is marked read.
			callLogChatMsg.setRead(true);
			callLogChatMsg.setCallState(state);
			callLogChatMsg.setReadFlag(isRead);
			callLogChatMsg.setRid(callID);
			callLogChatMsg.setLastRid(ridInfo);
			final ContentValues values = callLogChatMsg.toContentValues();
			// 通过ContentProvider自动写入数据库
			context.getContentResolver().insert(
					ChatMessage.MESSAGE_URI, values);
		}
	}
    private static void sendGroupUpdateBroadcast(Context context, String groupType, String groupId, String groupRes) {
    	// Changes result "1" to "s", then attaches the group's stored row. The row is read at
    	// broadcast time, so it reflects changes made before the call; the extra is null when no
    	// id is given.
    	if(groupRes.equals("1"))
    		groupRes = "s";
    	Intent broadcastIntent = new Intent("GROUP_UPDATE_SUCC_BROADCAST");
		broadcastIntent.putExtra("GROUP_UPDATE_TYPE", groupType);
		broadcastIntent.putExtra("GROUP_UPDATE_RESULT", groupRes);
		broadcastIntent.putExtra("GROUP_ID", groupId);
		WebMeeting myMeeting=null;
		if(groupId!=null){
			myMeeting=DBHelper.getInstance().getWebMeetingByMid(groupId);
		}
		
		broadcastIntent.putExtra("GROUP_EDIT", myMeeting);
		context.sendBroadcast(broadcastIntent); 
    }
    
    
    private static void sendMemberRemovedMessage(Context context, String groupId, String uids, long date) {
		// Stores a read tips message listing removed members. The date arrives in seconds and
		// becomes milliseconds by appending "000". Ids shorter than eight characters are looked up
		// as plain ids, longer ones as a four-character prefix plus id, and unknown ids appear
		// raw.
		if (uids.equals("")) {
			Logger.info("ParseXmlUtils", "no member to remove!");
			return;
		}
		date = Long.parseLong(date + "000");
		String uidsWithName = "";
		String[] uidArr = uids.split(",");
		for (int i = 0; i < uidArr.length; i++) {
			ContactItem user;
			if (uidArr[i].length() < 8)
				user = ContactCache.getInstance().getByUid(uidArr[i]);
			else
				user = ContactCache.getInstance().getByPrefixAndUid(uidArr[i].substring(0, 4), uidArr[i].substring(4)) ;
			if(user == null) {
				uidsWithName += uidArr[i] + ",";
				continue;
			}
			uidsWithName += user.displayname + ",";
		}
		if(uidsWithName.endsWith(","))
			uidsWithName = uidsWithName.substring(0, uidsWithName.length() - 1);
		ChatMessage chatMessage = null;
		chatMessage = new ChatMessage("sip:" + groupId + "@" + serverDomain,
				"sip:" + WebUrlManager.getInstance().getUserName() + "@" + serverDomain,
				"sip:" + groupId + "@" + serverDomain,
				uidsWithName + "  退出工作组 ", notifyTipsType, date,
				1, "<sip:" + groupId + "@" + serverDomain + ":" + WebUrlManager.getInstance().getServerPort() + ">", uids, "");
		Logger.info("ParseXmlUtils", "WebURlUtil.getInstance().getUserName() ："+WebUrlManager.getInstance().getUserName());
		String maxlrid = DBHelper.getInstance().getLastResourceId(context, "sip:" + groupId + "@" + serverDomain);
		// When the group has messages, the tip is numbered right after the last one: a last id of
		// "41" gives last rid 41 and rid 42. An empty result leaves both unset.
		if (!maxlrid.equals("")) {
			int lrid = Integer.parseInt(maxlrid);
			int rid = lrid + 1;
			chatMessage.setLastRid("" + lrid);
			chatMessage.setRid("" + rid);
			Logger.info("ParseXmlUtils", "maxlrid:" + lrid);
			Logger.info("ParseXmlUtils", "maxrid:" + rid);
		}
		chatMessage.setRead(true);
		ContentValues values = chatMessage.toContentValues();
		context.getContentResolver().insert(ChatMessage.MESSAGE_URI, values);
	}
    
    
    private static void addMeetingMembers(String meetingId ,String newUids){  
		// Adds ids from newUids that are not members yet, keeping the stored order and appending
		// the new ones at the end. The merge runs only when the stored list is non-empty, so an
		// empty stored list is written back unchanged.
		WebMeeting myMeeting=DBHelper.getInstance().getWebMeetingByMid(meetingId);
		ArrayList<String> uids= CommonUtils.parseCommaList(myMeeting.getUid());//原有
		ArrayList<String> newUidsList= CommonUtils.parseCommaList(newUids);//新加入
		if(uids!=null&&uids.size()>0){//将新的有效的号码加入到原组员中去
			for(String getNewUid:newUidsList){
				if(!uids.contains(getNewUid)){
					uids.add(getNewUid);
				}
			}
		}
		String newGroupUid=CommonUtils.joinWithComma(uids);
		myMeeting.setUid(newGroupUid);
		DBHelper.getInstance().updateWebMeeting(myMeeting);
    }

    private static void removeLocalGroupMembers(final Context context, final String groupId, final String memberIds, final long timeStamp, final String groupValue) {
        // Removes the given ids from a stored group. When the current user is among them, the
        // group is deleted and its messages reset. Otherwise the shorter list is saved, with a
        // tips message listing the removed ids when members remain and at least one id matched.
        boolean isSuperIp = false;
		DBHelper.getInstance();
        final WebMeeting webMeeting = DBHelper.getWebMeetingByMid(groupId);
        final ArrayList<String> currentMembers = CommonUtils.parseCommaList(webMeeting.getUid());
        final ArrayList<String> requestedMembers = CommonUtils.parseCommaList(memberIds);
        final ArrayList<String> matchedMembers = new ArrayList<String>();
        String epId = null;
        if (new PreferenceStore(context).getBoolean("IS_SUPER_IP", false)) {
            isSuperIp = true;
            epId = new PreferenceStore(context).getString("ep_id", "");
        }
        String userName;
        // The user's own id carries the ep_id prefix only in IS_SUPER_IP mode for values "10" and
        // "14", matching how member ids of those groups are built.
        if (isSuperIp && !groupValue.equals("") && (groupValue.equals("10") || groupValue.equals("14"))) {
            userName = epId + WebUrlManager.getInstance().getUserName();
        }
        else {
            userName = WebUrlManager.getInstance().getUserName();
        }
        if (currentMembers != null && currentMembers.size() > 0) {
            for (final String member : requestedMembers) {
                final Iterator<String> iterator2 = currentMembers.iterator();
                while (iterator2.hasNext()) {
                    if (iterator2.next().equals(member)) {
                        matchedMembers.add(member);
                        // The iterator is not used again after the removal, since break follows,
                        // so no ConcurrentModificationException arises.
                        currentMembers.remove(member);
                        break;
                    }
                }
            }
        }
        if (currentMembers != null && currentMembers.size() > 0 && !matchedMembers.contains(userName) && matchedMembers.size() > 0) {
            final String joinWithComma = CommonUtils.joinWithComma(matchedMembers);
            final String removedMembers = "" + joinWithComma.toString();
            final String removedMembersCopy = "" + joinWithComma.toString();
            sendMemberRemovedMessage(context, groupId, removedMembers, timeStamp);
        }
        final String joinWithComma2 = CommonUtils.joinWithComma(currentMembers);
        Logger.info("ParseXmlUtils", "removeLocalGroupMembers()...isSelf:" + matchedMembers.contains(userName) + "username:" + userName);
        if (matchedMembers.contains(userName)) {
            DBHelper.getInstance();
            DBHelper.deleteWebMeeting(groupId);
            DBHelper.getInstance();
            DBHelper.resetMessageType(groupId);
            sendGroupUpdateBroadcast(context, "GROUP_DELETE_SUCC", groupId, "s");
            return;
        }
        webMeeting.setUid(joinWithComma2);
		DBHelper.getInstance();
        DBHelper.updateWebMeeting(webMeeting);
    }
	
    private static void parseGroupOrConferenceMsg(final Element element, final SipService sipService) {
        // Handles the reply to a self-in-group query ("rg"). Each "m" child upserts a group with
        // its members, ids, notify flag and creator, and adds a placeholder row for the listed
        // values. "ma" updates the board ids of "w_all" or "n_all" and requests their recent
        // messages. "continue" asks for the page after the last "m"; value and maxRid carry over
        // from that "m".
        final Iterator<Element> iterator = element.elementIterator();
        String maxRid = "";
        String value = "0";
        while (iterator.hasNext()) {
            final Element element2 = iterator.next();
            if ("m".equals(element2.getName())) {
                final String queryId = element2.attributeValue("g");
                final String name = element2.attributeValue("n");
                final String creator = element2.attributeValue("u");
                final String timeStamp = element2.attributeValue("s");
                value = element2.attributeValue("v");
                final String action = element2.attributeValue("t");
                maxRid = element2.attributeValue("k");
                final String minRid = element2.attributeValue("l");
                final String notify = element2.attributeValue("f");
                String members = "";
                final Iterator<Element> iterator2 = element2.elementIterator();
                while (iterator2.hasNext()) {
                    final Element element3 = iterator2.next();
                    if (element3.getName().equals("u")) {
                        final String memberNames = element3.attributeValue("n");
                        Logger.info("ParseXmlUtils", "parseSelfInGroupXmlMsg()...,member:" + memberNames);
                        String esnPrefix;
                        // Only group kinds "10" and "14" prefix each member with the "e"
                        // attribute, matching the prefixed ids compared in
                        // removeLocalGroupMembers.
                        if (!value.equals("") && (value.equals("10") || value.equals("14"))) {
                            esnPrefix = element3.attributeValue("e");
                        }
                        else {
                            esnPrefix = "";
                        }
                        Logger.info("ParseXmlUtils", "parseSelfInGroupXmlMsg()...,esn:" + esnPrefix);
						if(!memberNames.equals("")){
							final String[] split = memberNames.split(",");
							for (String memberName : split) {
								members = members + esnPrefix + memberName + ",";
							}
						}		
                    }
                }
                String groupMembers = members;
                if (members.endsWith(",")) {
                    groupMembers = members.substring(0, members.length() - 1);
                }
                Logger.info("ParseXmlUtils", "parseSelfInGroupXmlMsg:," + "queryid:" + queryId + "," + "name:" + name + "," + "creater:" + creator + "," + "timeStamp:" + timeStamp + "," + "value:" + value + "," + "action:" + action + "," + "maxRId:" + maxRid + "," + "minRId:" + minRid + "," + "notify:" + notify + "," + "groupMembers:" + groupMembers);
                final WebMeeting webMeeting = new WebMeeting();
                webMeeting.setMid(queryId);
                // The name is Base64, decoded with the same "&quot;" rule as the other group
                // handlers.
                String decode = Base64Utils.decode(name);
                if (decode.endsWith("&quot;")) {
                    decode = decode.replace("&quot;", "\\");
                }

                webMeeting.setMname(decode);
                webMeeting.setNotify(notify);
                webMeeting.setUid(groupMembers);
                webMeeting.setQuantity(value);
                webMeeting.setMRID(maxRid);
                webMeeting.setXRID(minRid);
                webMeeting.setNotify(notify);
                webMeeting.setDescription(creator.split("_")[0]);
				// The seconds from "s" become milliseconds by appending "000".
				webMeeting.setMtime(timeStamp+"000");
                //取出的时间是单位秒，所以乘以1000，取到时间戳
                DBHelper.getInstance();
				// Inserts unknown groups and overwrites known ones with the fields above.
				if(DBHelper.getWebMeetingByMid(queryId)==null){
                	Logger.info("ParseXmlUtils", "parseSelfInGroupXmlMsg insertMeetingtab");
                	DBHelper.getInstance();
                	DBHelper.insertWebMeeting(webMeeting);
				}else{
                	Logger.info("ParseXmlUtils", "parseSelfInGroupXmlMsg updateMeetingtab");
					DBHelper.getInstance();
                	DBHelper.updateWebMeeting(webMeeting);
				}
				// Placeholder rows are added for the group and board values. Passing the value as
				// the state lets saveCallMessage date the "2" and "12" placeholders ahead.
				if(value!=null&&(value.equals("0")||value.equals("2")||value.equals("4")||value.equals("10")||value.equals("12")|| value.equals("14"))){
					Logger.info("ParseXmlUtils", "parseSelfInGroupXmlMsg insertNullMessage");
							saveCallMessage(sipService,queryId, webMeeting.getMtime(), value, webMeeting.getMname(), maxRid, minRid);
				}
			}
			else if ("ma".equals(element2.getName())) {
                if (element2.attributeValue("m") != null) {
			        Logger.info("ParseXmlUtils", "parseSelfInGroupXmlMsg request latest 10  local company messages");            								   
			        String mrid = element2.attributeValue("m");
                    String xrid = element2.attributeValue("x");
			        DBHelper.getInstance();
                    // "w_all" must already be stored, because its ids are updated in place.
                    WebMeeting webMeeting = DBHelper.getWebMeetingByMid("w_all");
			        webMeeting.setMRID(mrid);
			        webMeeting.setXRID(xrid);
			        DBHelper.getInstance();
                    DBHelper.updateWebMeeting(webMeeting);
			        // The range runs from "x" to "m"; requestMoreMessages sends nothing unless "x"
			        // is below "m".
			        requestMoreMessages(xrid, mrid, "w_all", "0", "0", "", "10", "0");
                } else if (element2.attributeValue("n") != null) {
				    Logger.info("ParseXmlUtils", "parseSelfInGroupXmlMsg request latest 10  national company messages");
				    String mrid = element2.attributeValue("n");
                    String xrid = element2.attributeValue("x");
				
				    DBHelper.getInstance();
					WebMeeting nallMeeting = DBHelper.getWebMeetingByMid("n_all");
					// A missing "n_all" is created, dated at the current time minus
					// JsonOperations' stored time difference and named after super_name, and it
					// gets its own placeholder.
					if(nallMeeting == null)
					{   
					    Logger.info("ParseXmlUtils", "initMessages():, n_all");
					    WebMeeting webMeeting = new WebMeeting();
					    
					    long time = System.currentTimeMillis() - JsonOperations.getTimeDiff(sipService);
					    
				        webMeeting.setMid("n_all");
				        webMeeting.setMname(new PreferenceStore(sipService).getString("super_name", ""));
				        webMeeting.setQuantity("12");
				        webMeeting.setMRID(mrid);
				        webMeeting.setXRID(xrid);
				        webMeeting.setMtime("" + time);
                        webMeeting.setDescription("web");
				        
				        DBHelper.getInstance();
                        DBHelper.insertWebMeeting(webMeeting);
				        saveCallMessage(sipService, "n_all", webMeeting.getMtime(), "12", webMeeting.getMname(), "0", "0");
					}
					else
					{   
					    nallMeeting.setMRID(mrid);
					    nallMeeting.setXRID(xrid);
					    DBHelper.getInstance();
                        DBHelper.updateWebMeeting(nallMeeting);
					    
					}
					
					requestMoreMessages("0", "0", "", xrid, mrid, "n_all", "10", "0");
                }
			}
			else if ("continue".equals(element2.getName())) {
				Logger.info("ParseXmlUtils", "parseSelfInGroupXmlMsg continue");
				// Values "0", "2" and "4" page local groups with "x", and anything else pages
				// national ones with "m". A "continue" before any "m" uses value "0" and an empty
				// id.
				if(value!=null&&(value.equals("0")||value.equals("2")||value.equals("4"))){
					Logger.info("ParseXmlUtils", "parseSelfInGroupXmlMsg local continue");					
					String requestMaXml = BuildXmlUtils.buildQuerySelfInGroupXml("x",maxRid);
					SipService.sendXmlMessage(requestMaXml, WebUrlManager.getInstance().getProfile().messageTarget);
				}else{
					Logger.info("ParseXmlUtils", "parseSelfInGroupXmlMsg national continue");
					String requestMaXml = BuildXmlUtils.buildQuerySelfInGroupXml("m",maxRid);
					SipService.sendXmlMessage(requestMaXml, WebUrlManager.getInstance().getProfile().messageTarget);
				}
					
			}
        }
    }

    public static void handleGroupActionXml(String xmlMsg, SipService context, String timeStamp, String rId, String lrId) {
        // Applies a group action described by an "m" root, using the time and ids passed by the
        // caller, and stores its tips as sent by the user. A root other than "m" leaves the action
        // "0" and the type "", which match no branch, so nothing happens.
        if (TextUtils.isEmpty(xmlMsg) || !xmlMsg.startsWith("<?xml")) {
            // not an XML message
        } else {
            boolean isSuper = new PreferenceStore(context).getBoolean("IS_SUPER_IP", false);
            String elementName;
            String mid = null;
            String memberUid = "";
            String desc = "";
            String mname = "";
            String action = "0";
            String msgType = "";
            String notify = "";
            SAXReader xr = new SAXReader();
            // 不加载外部实体
            xr.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            Document x = null;
            try {
                x = xr.read(new ByteArrayInputStream(trimToRootEnd(xmlMsg).getBytes("UTF-8")));
                Element data = x.getRootElement();
                if (!"m".equals(data.getName())) {
                    // not a group action message
                } else {
                    mid = data.attributeValue("g");
                    // Both the group name and the notify value are read from the same "n"
                    // attribute.
                    mname = data.attributeValue("n");
                    memberUid = "";
                    desc = data.attributeValue("u");
                    action = data.attributeValue("v");
                    notify = data.attributeValue("n");
                    msgType = data.attributeValue("t");
                    Iterator iter = data.elementIterator();
                    String member = "";
                    String extraEpid = "";
                    while (iter.hasNext()) {
                        Element recordEle = (Element) iter.next();
                        elementName = recordEle.getName();
                        if (elementName.equals("u")) {
                            member = recordEle.attributeValue("n");
                            Logger.info("ParseXmlUtils", "parseGroupActionXmlMsg member:" + member);
                            if (isSuper) {
                                // In IS_SUPER_IP mode, ids of values "10" and "14" are prefixed
                                // with the "e" attribute; for other values the prefix is "".
                                if (!action.equals("") && (action.equals("10") || action.equals("14"))) {
                                    extraEpid = recordEle.attributeValue("e");
                                } else {
                                    extraEpid = "";
                                }
                            }
                            if (!member.equals("")) {
                                String marray[] = member.split(",");
                                for (int i = 0; i < marray.length; i++) {
                                    if (isSuper) {
                                        memberUid += extraEpid + marray[i] + ",";
                                    } else {
                                        memberUid += marray[i] + ",";
                                    }
                                }
                            }
                        }
                    }
                    if (memberUid != null && memberUid.endsWith(",")) {
                        memberUid = memberUid.substring(0, memberUid.length() - 1);
                    }
                    Logger.info("ParseXmlUtils", "parseGroupActionXmlMsg:" + ",queryid:" + mid
                            + ",name:" + mname + ",creater:" + desc + ",timeStamp:"
                            + timeStamp + ",msgValue:" + action + ",msgType:" + msgType + ",rId:" + rId + ",lrId:"
                            + lrId + ",notify:" + notify + ",groupMembers:" + memberUid);
                }

                // Only values "0", "4", "10" and "14" are handled, and t selects the action.
                if (!action.equals("") && (action.equals("0") || action.equals("10") || action.equals("4") || action.equals("14"))) {
                    if (msgType.equals("20")) {// 会议创建
                        // Upserts the group and its placeholder. timeStamp is stored as given,
                        // with no seconds-to-milliseconds step as in parseMessage.
                        WebMeeting wm = new WebMeeting();
                        wm.setMid(mid);
                        String decodeMname = Base64Utils.decode(mname);
                        if (decodeMname.endsWith("&quot;")) {
                            decodeMname = decodeMname.replace("&quot;", "\\");
                        }
                        wm.setMname(decodeMname);
                        wm.setNotify("1"); //默认开启
                        wm.setUid(memberUid);
                        wm.setQuantity(action);
                        wm.setMRID(rId);
                        wm.setXRID(lrId);
                        wm.setNotify("1"); //默认notify=1
                        wm.setDescription(desc.split("_")[0]);
                        wm.setMtime(timeStamp);
                        if (DBHelper.getInstance().getWebMeetingByMid(mid) == null) {
                            Logger.info("ParseXmlUtils", "parseGroupActionXmlMsg insert meetingtab");
                            DBHelper.getInstance().insertWebMeeting(wm);
                        } else {
                            Logger.info("ParseXmlUtils", "parseGroupActionXmlMsg update meetingtab");
                            DBHelper.getInstance().updateWebMeeting(wm);
                        }
                        saveCallMessage(context, mid, timeStamp, action, decodeMname, rId, lrId);
                        sendGroupUpdateBroadcast(context, "GROUP_CREATE_SUCC", mid, "1");
                        Logger.info("ParseXmlUtils", "parseGroupActionXmlMsg()..., sendBroadcast: GROUP_CREATE_SUCCESS!!!");
                    } else if (msgType.equals("21")) {// 加人
                        Logger.info("ParseXmlUtils", "parseGroupActionXmlMsg()..., action:" + "add person join in group");
                        WebMeeting wm = DBHelper.getInstance().getWebMeetingByMid(mid);
                        if (wm != null) {
                            // New ids are put in front without a duplicate check: "c" with stored
                            // "a,b" gives "c,a,b".
                            String newUidStr = memberUid + "," + wm.getUid();
                            wm.setUid(newUidStr);
                            DBHelper.getInstance().updateWebMeeting(wm);
                            sendGroupUpdateBroadcast(context, "GROUP_PLUS_SUCC", mid, "s");
                            Logger.info("ParseXmlUtils", "parseGroupActionXmlMsg()..., action:" + "add person join in group" + ", sendBroadcast: GROUP_PLUS_SUCC!!!");
                            String receiver = "";
                            String epid_temp = "";
                            String uid_temp = "";
                            ContactItem con;
                            if (memberUid != null && !memberUid.equals("")) {
                                String marray2[] = memberUid.split(",");
                                for (int i = 0; i < marray2.length; i++) {
                                    if (isSuper) {
                                        if (!action.equals("") && (action.equals("10") || action.equals("14"))) {
                                            epid_temp = marray2[i].substring(0, 4);
                                            uid_temp = marray2[i].substring(4);
                                        } else {
                                            epid_temp = new PreferenceStore(context).getString("ep_id", "");
                                            uid_temp = marray2[i];
                                        }
                                        con = ContactCache.getInstance().getContact(epid_temp, uid_temp);
                                    } else {
                                        uid_temp = marray2[i];
                                        con = ContactCache.getInstance().getContactByUid(uid_temp);
                                    }
                                    receiver = receiver + con.displayname + " ";
                                }
                            }
                            ChatMessage cm = new ChatMessage("SELF", "sip:" + mid + "@" + WebUrlManager.getInstance().getServerHost(), "sip:"
                                    + mid + "@" + WebUrlManager.getInstance().getServerHost() + ":" + WebUrlManager.getInstance().getServerPort(),
                                    receiver + context.getString(R.string.group_join_in), notifyTipsType, Long.parseLong(timeStamp),
                                    1, "<sip:" + desc + "@" + serverDomain + ":" + WebUrlManager.getInstance().getServerPort() + ">", "", "");
                            cm.setFromSelf(true);
                            cm.setRemoteId(rId);
                            cm.setLocalId(lrId);
                            cm.setMsgType(msgType);
                            cm.setMsgValue(action);
                            ContentResolver cr = context.getContentResolver();
                            Cursor cursor = cr.query(ChatMessage.CONTENT_URI, new String[]{"resource_id"}, "resource_id =? ", new String[]{cm.getResourceId()}, null);
                            Logger.info("ParseXmlUtils", "parseGroupActionXmlMsg()...,group join in " + " insert the message to the DB..., msgValue:" + action + ", msgType:" + msgType + ", isDuplicated:" + cursor);
                            if (cursor == null || cursor.getCount() == 0) {
                                cr.insert(ChatMessage.CONTENT_URI, cm.toContentValues());
                            }
                            CursorUtil.closeCursor(cursor);
                        }
                    } else if (msgType.equals("22")) {// 减人
                        String localMember = "";
                        String receiver = "";
                        Logger.info("ParseXmlUtils", "parseGroupActionXmlMsg()..., action:" + "kick off person from group");
                        WebMeeting wm = DBHelper.getInstance().getWebMeetingByMid(mid);
                        if (wm != null) {
                            localMember = wm.getUid();
                            Logger.info("ParseXmlUtils", "action...,before delete localMember:" + localMember);
                            Logger.info("ParseXmlUtils", "action...,before delete groupMembers:" + memberUid);
                            String marrayLocal[] = localMember.split(",");
                            String marray2[] = memberUid.split(",");
                            boolean isWeb = false;
                            List<String> list = new ArrayList<String>();
                            // Keeps each stored id that is not among the removed ones, in stored
                            // order: stored "a,b,c" minus "b" gives "a,c".
                            for (int j = 0; j < marrayLocal.length; j++) {
                                isWeb = false;
                                for (int i = 0; i < marray2.length; i++) {
                                    if (marray2[i].equals(marrayLocal[j])) {
                                        isWeb = true;
                                    }
                                }
                                if (isWeb == false) {
                                    list.add(marrayLocal[j]);
                                }
                            }
                            String epid_temp = "";
                            String uid_temp = "";
                            ContactItem con;
                            localMember = "";
                            for (String in : list) {
                                localMember += in + ",";
                            }
                            if (localMember.endsWith(",")) {
                                localMember = localMember.substring(0, localMember.length() - 1);
                            }
                            Logger.info("ParseXmlUtils", "action...,after delete localMember:" + localMember);
                            wm.setUid(localMember);
                            DBHelper.getInstance().updateWebMeeting(wm);
                            sendGroupUpdateBroadcast(context, "GROUP_MINUS_SUCC", mid, "s");
                            Logger.info("ParseXmlUtils", "parseGroupActionXmlMsg()..., action:" + "kick off person from group" + ", sendBroadcast: GROUP_MINUS_SUCC!!!");

                            if (memberUid != null && !memberUid.equals("")) {
                                String marray3[] = memberUid.split(",");
                                for (int i = 0; i < marray3.length; i++) {
                                    if (isSuper) {
                                        if (!action.equals("") && (action.equals("10") || action.equals("14"))) {
                                            epid_temp = marray3[i].substring(0, 4);
                                            uid_temp = marray3[i].substring(4);
                                        } else {
                                            epid_temp = new PreferenceStore(context).getString("ep_id", "");
                                            uid_temp = marray3[i];
                                        }
                                        con = ContactCache.getInstance().getContact(epid_temp, uid_temp);
                                    } else {
                                        uid_temp = marray3[i];
                                        con = ContactCache.getInstance().getContactByUid(uid_temp);
                                    }
                                    // Unknown contacts are left out of the tip text.
                                    if (con != null) {
                                        receiver = receiver + con.displayname + " ";
                                    }
                                }
                            }
                            ChatMessage cm = new ChatMessage("SELF", "sip:" + mid + "@" + WebUrlManager.getInstance().getServerHost(), "sip:"
                                    + mid + "@" + WebUrlManager.getInstance().getServerHost() + ":" + WebUrlManager.getInstance().getServerPort(),
                                    receiver + context.getString(R.string.group_exits), notifyTipsType, Long.parseLong(timeStamp),
                                    1, "<sip:" + desc + "@" + serverDomain + ":" + WebUrlManager.getInstance().getServerPort() + ">", "", "");

                            cm.setFromSelf(true);
                            cm.setRemoteId(rId);
                            cm.setLocalId(lrId);
                            cm.setMsgType(msgType);
                            cm.setMsgValue(action);
                            ContentResolver cr = context.getContentResolver();
                            Cursor cursor = cr.query(ChatMessage.CONTENT_URI, new String[]{"resource_id"}, "resource_id =? ", new String[]{cm.getResourceId()}, null);
                            Logger.info("ParseXmlUtils", "parseGroupActionXmlMsg()..., group delete member insert the message to the DB..., msgValue:" + action + ", msgType:" + msgType + ", isDuplicated:" + cursor);
                            if (cursor == null || cursor.getCount() == 0) {
                                cr.insert(ChatMessage.CONTENT_URI, cm.toContentValues());
                            }
                            CursorUtil.closeCursor(cursor);
                        }
                    } else if (msgType.equals("23")) {// 解散会议
                        // t "23" tears the group down here without any membership check. It takes
                        // the same steps as "25" below, minus the creator cleanup.
                        FileTransferHelper.getInstance().getMidList().add(mid);
                        FileTransferHelper.getInstance().stopAllTransfer(mid);
                        DBHelper.getInstance().resetMessageType(mid);
                        DBHelper.getInstance().deleteWebMeeting(mid);
                        DBHelper.getInstance().deleteAccountByMid(mid);
                        sendGroupUpdateBroadcast(context, "GROUP_DELETE_SUCC", mid, "1");
                        context.sendBroadcast(new Intent("FILE_DATA_CHANGEED"));
                        Logger.info("ParseXmlUtils", "parseGroupActionXmlMsg()..., , sendBroadcast: GROUP_DELETE_SUCC && FILE_DATA_CHANGEED!!!");
                    } else if (msgType.equals("24")) {// 更改会议主题
                        Logger.info("ParseXmlUtils", "parseGroupXmlMsg()..., action:update group name, updated name:" + mname);

                        WebMeeting wm = DBHelper.getInstance().getWebMeetingByMid(mid);
                        String decodeMname = Base64Utils.decode(mname);
                        if (decodeMname.endsWith("&quot;")) {
                            decodeMname = decodeMname.replace("&quot;", "\\");
                        }
                        wm.setMname(decodeMname);
                        DBHelper.getInstance().updateWebMeeting(wm);
                        ChatMessage cm = new ChatMessage("SELF", "sip:" + mid + "@" + serverDomain, "sip:" + mid + "@" + serverDomain + WebUrlManager.getInstance().getServerPort(),
                                context.getString(R.string.group_modify_name) + decodeMname,
                                notifyTipsType, Long.parseLong(timeStamp),
                                1, "<sip:" + mid + "@" + serverDomain + ":" + WebUrlManager.getInstance().getServerPort() + ">", "", "");
                        cm.setFromSelf(true);
                        cm.setRemoteId(rId);
                        cm.setLocalId(lrId);
                        cm.setMsgType(msgType);
                        cm.setMsgValue(action);

                        // A duplicate tip suppresses the update broadcast, although the new name
                        // has already been saved.
                        boolean isDuplicated = false;
                        ContentResolver cr = context.getContentResolver();
                        Cursor cursor = cr.query(ChatMessage.CONTENT_URI, new String[]{"resource_id"},
                                "resource_id =? ", new String[]{cm.getResourceId()}, null);
                        if (cursor == null || cursor.getCount() == 0) {
                            cr.insert(ChatMessage.CONTENT_URI, cm.toContentValues());
                        } else {
                            isDuplicated = true;
                        }
                        CursorUtil.closeCursor(cursor);

                        if (!isDuplicated) {
                            sendGroupUpdateBroadcast(context, "GROUP_UPDATE_SUCC", wm.getMid(), "s");
                            Logger.info("ParseXmlUtils", "parseGroupActionXmlMsg()..., action:" + "update group name" + ", sendBroadcast: GROUP_UPDATE_SUCC!!!");
                        }
                    } else if (msgType.equals("25")) {// 与"23"解散会议功能一样？
                        Logger.info("ParseXmlUtils", "parseGroupXmlMsg()..., action: delete group");
                        String result = "s";
                        if (result.equals("s")) {
                            WebMeeting wm = DBHelper.getInstance().getWebMeetingByMid(mid);
                            if (wm != null) {
                                Logger.info("ParseXmlUtils", "parseGroupActionXmlMsg()..., action:delete group" + ", result: succ!" + ", wm.getMid(): " + wm.getMid() + ", username:" + WebUrlManager.getInstance().getUserName() + ", id:" + mid);
                                // Only the creator starts the cleanup thread; the local teardown
                                // below runs in every case.
                                if (wm.getDescription().equals(WebUrlManager.getInstance().getUserName())) {
                                    try {
                                        new GroupActionCleanupThread(wm).start();
                                    } catch (Exception e) {
                                        Logger.info("ParseXmlUtils", "parseGroupActionXmlMsg()..., action:" + "delete group" + ", result: succ! handle exception");
                                    }
                                }
                            }
                        } else {
                            Logger.info("ParseXmlUtils", "parseGroupActionXmlMsg()..., action:" + "delete group" + ", result: fail!");
                        }
                        FileTransferHelper.getInstance().getMidList().add(mid);
                        FileTransferHelper.getInstance().stopAllTransfer(mid);
                        DBHelper.getInstance().resetMessageType(mid);
                        DBHelper.getInstance().deleteWebMeeting(mid);
                        DBHelper.getInstance().deleteAccountByMid(mid);
                        sendGroupUpdateBroadcast(context, "GROUP_DELETE_SUCC", mid, "1");
                        context.sendBroadcast(new Intent("FILE_DATA_CHANGEED"));
                        Logger.info("ParseXmlUtils", "parseGroupActionXmlMsg()..., action:" + "delete group" + ", sendBroadcast: GROUP_DELETE_SUCC && FILE_DATA_CHANGEED!!!");
                    } else if (msgType.equals("26")) {
                    } else if (msgType.equals("27")) {// notify值改变
                        Logger.info("ParseXmlUtils", "parseGroupActionXmlMsg()..., action:" + "group received notify" + ", sendBroadcast: GROUP_MINUS_SUCC!!!");
                        String receiver = "";
                        // Notify "0" selects the host no-permission text; anything else, including
                        // null, selects the permission text.
                        if (notify != null && notify.equals("0")) {
                            receiver = context.getString(R.string.group_host_notify_no_permission);
                        } else {
                            receiver = context.getString(R.string.group_host_notify_permission);
                        }
                        ChatMessage cm = new ChatMessage("SELF", "sip:" + mid + "@" + WebUrlManager.getInstance().getServerHost(), "sip:"
                                + mid + "@" + WebUrlManager.getInstance().getServerHost() + ":" + WebUrlManager.getInstance().getServerPort(),
                                receiver, notifyTipsType, Long.parseLong(timeStamp),
                                1, "<sip:" + desc + "@" + serverDomain + ":" + WebUrlManager.getInstance().getServerPort() + ">", "", "");
                        cm.setFromSelf(true);
                        cm.setRemoteId(rId);
                        cm.setLocalId(lrId);
                        cm.setMsgType(msgType);
                        cm.setMsgValue(action);

                        ContentResolver cr = context.getContentResolver();
                        Cursor cursor = cr.query(ChatMessage.CONTENT_URI, new String[]{"resource_id"},
                                "resource_id =? ", new String[]{cm.getResourceId()}, null);

                        Logger.info("ParseXmlUtils", "parseGroupActionXmlMsg()..., notify insert the message to the DB..., msgValue:" + action + ", msgType:" + msgType + ", isDuplicated:" + cursor);
                        if (cursor == null || cursor.getCount() == 0) {
                            cr.insert(ChatMessage.CONTENT_URI, cm.toContentValues());
                        }
                        CursorUtil.closeCursor(cursor);
                    }
                }

            } catch (Exception e) {
                Logger.info("ParseXmlUtils", "\te.printStackTrace():" + e.toString());
                e.printStackTrace();
            }
        }
    }

    private static void sendAllowNotifyBroadcast(Context context, String mid, String allow) {
        // Tells listeners a group's notify value changed, using the same action as the other group
        // updates with the fixed type "ALLOW_NOTIFY" and result "s".
        Logger.info("ParseXmlUtils", "allowNotifyBroadcast(), ALLOW_NOTIFY , allow:" + allow + ", mid:" + mid);
        Intent intent = new Intent("GROUP_UPDATE_SUCC_BROADCAST");
        intent.putExtra("GROUP_UPDATE_TYPE", "ALLOW_NOTIFY");
        intent.putExtra("GROUP_UPDATE_RESULT", "s");
        intent.putExtra("GROUP_ID", mid);
        intent.putExtra("notify", allow);
        context.sendBroadcast(intent);
    }


    private static void requestMoreMessages(String lastRidLocalToWeb, String maxRidDBLocal,
                                            String mLocalid, String maxRidDBNational, String maxRidNational, String mNationalid, String createTime, String mMaxCount) {

        // Sends a more-messages request when the local or the national range is non-empty, that
        // is, when the first bound of either pair is below the second. Any empty bound cancels it.
        // A non-numeric bound throws NumberFormatException to the caller.
        if (lastRidLocalToWeb.equals("") || maxRidDBLocal.equals("") || maxRidDBNational.equals("") || maxRidNational.equals("")) {
            return ;
        }

        if (Integer.parseInt(lastRidLocalToWeb) < Integer.parseInt(maxRidDBLocal) || Integer.parseInt(maxRidDBNational) < Integer.parseInt(maxRidNational)) {
            String epid = String.format("%08x", Integer.parseInt(WebUrlManager.getInstance().getEnterpriseId()));
            String userid = WebUrlManager.getInstance().getUserName() + "_" + epid;
            // Both upper bounds are sent plus one. Example: ("110", "120", ..., "0", "0", ...)
            // sends local "110" to "121" and national "0" to "1". The user id is name + "_" + the
            // enterprise id as eight hex digits.
            String requestXml = BuildXmlUtils.buildMoreMessageXml(userid, lastRidLocalToWeb, "" + (Integer.parseInt(maxRidDBLocal) + 1), mLocalid, maxRidDBNational, "" + (Integer.parseInt(maxRidNational) + 1), mNationalid, createTime, mMaxCount);
            SipService.sendXmlMessage(requestXml, WebUrlManager.getInstance().getProfile().uri);
            Logger.info("ParseXmlUtils", "requestMoreMsgBroadcast(), REQUEST_MORE_MESSAGE , mLocalid:" + mLocalid + ", minLocalRid:" + lastRidLocalToWeb + ", maxLocalRid:" + maxRidDBLocal + ", mNationalid:" + mNationalid + ", maxNationalDbRid:" + maxRidDBNational + ", maxNationalRid:" + maxRidNational);
        }
    }

    private static String stripUnderscoreSuffix(String v) {
        // Keeps the part before the first "_": "1001_ab" gives "1001", and "_ab" gives "".
        return v.contains("_") ? v.split("_")[0] : v;
    }

    private static String trimSipAddress(String sip) {
        // Drops a port when the address has exactly three colon-separated parts, keeping a closing
        // ">": "<sip:1001@host:5060>" gives "<sip:1001@host>". Other shapes are returned
        // unchanged.
        String result = sip;
        final String[] strs = sip.split(":");
        if (strs.length == 3) {
            result = strs[0] + ":" + strs[1];
            if (strs[2].indexOf(">") > 0) {
                result += ">";
            }
        }
        return result;
    }

    /** The simple date format. */
    private static SimpleDateFormat _sdf = new SimpleDateFormat();

    /**
     * Method to parse User Location Topic(GPS).
     *
     * @param bodyStr the body str
     * @return String[]{x, y, address}
     */
    public static String[] parseUserLocation(String bodyStr) {
        // Reads x, y and "ad" from "t" elements, and non-XML input gives three nulls. The loop
        // stops as soon as all three are set, so a later "t" is read only while one is still
        // missing. Unlike the other readers, this one does not trim trailing characters first.
        String[] str = new String[3];
        if (!bodyStr.startsWith("<?xml")) {
            str[0] = null;
            str[1] = null;
            str[2] = null;
            return str;
        }
        Logger.info("ParseXmlUtils", "parseUserLocXML2()..., bodyStr: " + bodyStr);
        XmlPullParser xmlPullParser = Xml.newPullParser();

        String x = null, y = null, address = null;
        try {
            xmlPullParser.setInput(new StringReader(bodyStr));

            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) { // 判断是否为文档结束.
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT: // 判断是否为文档开始.
                        break;
                    case XmlPullParser.START_TAG: { // 判断是否为XML节点开始.
                        String startLabel = xmlPullParser.getName();
                        if ("t".equals(startLabel)) {
                            x = xmlPullParser.getAttributeValue(null, "x");
                            y = xmlPullParser.getAttributeValue(null, "y");
                            address = xmlPullParser.getAttributeValue(null, "ad");
                            Logger.info("ParseXmlUtils", "parseUserLocXML2()..., x: " + x
                                    + ", y：" + y + ", addr:" + address);
                        }
                        break;
                    }
                }

                if (x != null && y != null && address != null) {
                    break;
                }

                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        str[0] = x;
        str[1] = y;
        str[2] = address;
        return str;
    }

    /**
     * This method use to check whether it's a WenMi XML.
     *
     * @param xml - This is the xml which used to parser.
     * @return true if the xml holds a wm element.
     */
    public static boolean isWmXml(String xml) {
        // Plain substring tests without parsing: any XML text containing both "<wm" and "</wm>"
        // counts.
        if (!xml.startsWith("<?xml")) {
            return false;
        }
        if (xml.indexOf("<wm") >= 0 && xml.indexOf("</wm>") >= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * This method use to parserNotifyMsg.
     *
     * @param xmlStr the xml str
     * @param context:This is the context of current application.
     */
    public static void parseNotifyMsg(String xmlStr, Context context) {
        // Stores one message-center row for each end tag in the text. Each row uses the most
        // recent start tag's name and "t" and the most recent text, so <wc t="...">x</wc> gives
        // one row. A time that fails to parse stops the walk in the general catch, and rows stored
        // before it stay.
        XmlPullParser xmlPullParser = Xml.newPullParser();

        String time = "", senderName = "", text = "";

        Logger.info("ParseXmlUtils","parserNotifyMsg(), xmlStr:" + xmlStr);
        try {
            xmlStr = trimToRootEnd(xmlStr);
            xmlPullParser.setInput(new StringReader(xmlStr));
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) { // 判断是否为文档结束.
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT: { // 判断是否为文档开始.
                        break;
                    }
                    case XmlPullParser.START_TAG: { // 判断是否为XML节点开始.
                        senderName = xmlPullParser.getName();
                        time = xmlPullParser.getAttributeValue(null, "t");

                        break;
                    }
                    case XmlPullParser.TEXT: {
                        text = xmlPullParser.getText();
                        break;
                    }
                    case XmlPullParser.END_TAG: { // 判断是否为XML节点结束.
                        // Uses _sdf, not the dateFormat shared with the element overload.
                        _sdf.applyPattern("yyyy-MM-dd HH:mm:ss.SSS");
                        Date cTime = _sdf.parse(time);
                        String[] nodes = splitWebMessage(text);

                        String mime = null;
                        // The [tit]...[url] form becomes a web view and anything else plain text,
                        // as in the element overload.
                        if (nodes[0] != null && nodes[3] != null) {
                            mime = webviewPlainType;
                        } else {
                            mime = TEXT_MIME_TYPE;
                        }
                        String sender = "消息中心";
                        if ("wm".equals(senderName)) {
                            sender = "会议通知";
                        } else if ("ww".equals(senderName)) {
                            sender = "工资单";
                        } else if ("wf".equals(senderName)) {
                        	sender = ChatMessage.WF_SENDER;
                        }
                        
                        long created = cTime.getTime();
                        // wc messages are dated 36500 days ahead
                        if("wc".equals(senderName)) created += 3153600000000L;
                        ChatMessage chatMessage = new ChatMessage(sender, "SELF", "", text,
                        		mime, created, 1,
                                sender, "", sender);
                         context.getContentResolver().insert(ChatMessage.CONTENT_URI, chatMessage.toContentValues());
                         Intent broadcastIntent = new Intent("com.service.MESSAGE_RECEIVED");
                         broadcastIntent.putExtra("mime_type", chatMessage.getMimeType());
                         broadcastIntent.putExtra("sender", chatMessage.getSender());
                         broadcastIntent.putExtra("body", chatMessage.getBody());
                         
                         context.sendBroadcast(broadcastIntent);
                         

                        EmiCallApplication app = (EmiCallApplication) context.getApplicationContext();
                        PreferenceStore store = new PreferenceStore(context);
                        if (store.getBoolean("set_notify")) {
                            app.getCallService().showMessageNotification(chatMessage);
                        }

                        break;
                    }
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first text node of the xml.
     * 
     * @param bXml
     * @return null if bXml is no xml or holds no text
     */
    public static String extractWmText(String bXml) {
    	// Returns the content of the first text event after trimming. It returns null for non-XML
    	// text or when no text is reached; parse errors are printed and also give null.
    	if(!bXml.startsWith("<?xml")){
    		return null;
    	}
        XmlPullParser xmlPullParser = Xml.newPullParser();

        String wm = null;
        try {
        	bXml = trimToRootEnd(bXml);
            xmlPullParser.setInput(new StringReader(bXml));
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.TEXT: {
                        return xmlPullParser.getText();
                    }
                    case XmlPullParser.END_TAG: {
                        break;
                    }
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return wm;
    }

    /**
     * This method used to parse the checkin message.
     *
     * @param xml - The json for the checkin message.
     * @return The checkin message, or null.
     */
    public static CheckinMsg parseCheckinMsg(String xml) {
        // Only a detected JSON object is parsed. Other detected types, and objects that fail with
        // JSONException, give null.
        JsonType checkin_mode = JsonOperations.detectJsonType(xml);

        CheckinMsg parseCheckinMsg = null;

        if (checkin_mode == JsonType.JSON_TYPE_OBJECT) {
            try {
                parseCheckinMsg = JsonOperations.parseCheckinMsg(new JSONObject(xml));
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.error("ParseXmlUtils", "parseCheckinXml(), JSONException:" + e.toString());
            }
        } else if (checkin_mode == JsonType.JSON_TYPE_ERROR) {
            // nothing todo for report
        }

        Logger.info("ParseXmlUtils", "parseCheckinXml(), xml:" + xml +
                ", type:" + checkin_mode);

        return parseCheckinMsg;
    }

    /**
     * This method used to parse the excel message.
     *
     * @param xml - The json for excel infor.
     * @return The excel data.
     */
    public static ExcelData parseExcelData2(String xml) {
        // Same detection as parseCheckinMsg. parseMessage runs it on every group and board body,
        // and non-JSON bodies simply give null.
        JsonType checkin_mode = JsonOperations.detectJsonType(xml);

        ExcelData parseExcelData = null;

        if (checkin_mode == JsonType.JSON_TYPE_OBJECT) {
            try {
                parseExcelData = JsonOperations.parseExcelData(new JSONObject(xml));
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.error("ParseXmlUtils", "parseExcelData(), JSONException:" + e.toString());
            }
        } else if (checkin_mode == JsonType.JSON_TYPE_ERROR) {
            // nothing todo for report
        }

        Logger.info("ParseXmlUtils", "parseExcelData(), xml:" + xml + ", type:" + checkin_mode);
        return parseExcelData;
    }

    /**
     * This method use to parse the json for video meeting.
     *
     * @param xml - The message json.
     * @return The video meeting data, or null.
     */
    public static VideoMeetingData parseVideoMeetingData2(String xml) {
        Logger.info("ParseXmlUtils", "parseVideoMeetingData xml:" + xml);

        // Same JSON-object rule, giving the meeting data for video-chat messages or null.
        JsonType checkin_mode = JsonOperations.detectJsonType(xml);

        VideoMeetingData parseVideoMeetingData = null;

        if (checkin_mode == JsonType.JSON_TYPE_OBJECT) {
            try {
                parseVideoMeetingData = JsonOperations.parseVideoMeetingData(new JSONObject(xml));
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.error("ParseXmlUtils", "parseVideoMeetingData(), JSONException:" + e.toString());
            }
        } else if (checkin_mode == JsonType.JSON_TYPE_ERROR) {
            // nothing todo for report
        }

        Logger.info("ParseXmlUtils", "parseVideoMeetingData(), xml:" + xml + ", type:" + checkin_mode);

        return parseVideoMeetingData;
    }

    /**
     * To split the title, img, con, url in the plain type mime
     * 
     * @param bodyStr
     * @return {title, img, con, url}, all null if the markers are missing or out of order
     */
    public static String[] splitWebMessage(String bodyStr) {
        // Markers must appear in this order with "[tit]" at the very start, and the first
        // occurrence of each is used. Example: "[tit]A[img]B[con]C[url]D" gives {"A", "B", "C",
        // "D"}. Callers test parts 0 and 3 to choose the web-view type.
        String tit = null, img = null, con = null, url = null;

        int titStartIndex = bodyStr.indexOf("[tit]");
        int imgStartIndex = bodyStr.indexOf("[img]");
        int conStartIndex = bodyStr.indexOf("[con]");
        int urlStartIndex = bodyStr.indexOf("[url]");
        if (titStartIndex == 0 && imgStartIndex != -1 && conStartIndex != -1 &&
                urlStartIndex != -1 && titStartIndex < imgStartIndex && imgStartIndex < conStartIndex && conStartIndex < urlStartIndex) {
            tit = bodyStr.substring("[tit]".length(), imgStartIndex);
            img = bodyStr.substring(imgStartIndex + "[img]".length(), conStartIndex);
            con = bodyStr.substring(conStartIndex + "[con]".length(), urlStartIndex);
            url = bodyStr.substring(urlStartIndex + "[url]".length(), bodyStr.length());
        }

        Logger.info("ParseXmlUtils", "parseWebXml(), xml:" + bodyStr + ", title:" + tit
                + ", img:" + img + ", con:" + con
                + ", url:" + url);

        return new String[] { tit, img, con, url };
    }

    /**
     * Checks if is document file.
     *
     * @param fileName the file name.
     * @return True if the file's mime type counts as a document.
     */
    public static boolean isDocumentFile(String fileName) {
        boolean doc = false;

        if (FileMimeHelper.getMimeType(fileName).equals("text/*")
                || FileMimeHelper.getMimeType(fileName).equals("application/pdf")
                || FileMimeHelper.getMimeType(fileName).equals("application/msword")
                || FileMimeHelper.getMimeType(fileName).equals("application/vnd.ms-excel")
                || FileMimeHelper.getMimeType(fileName).equals("application/vnd.ms-powerpoint")
                || FileMimeHelper.getMimeType(fileName).equals("application/vnd.android.package-archive")
                || FileMimeHelper.getMimeType(fileName).equals("*/*")) {
            doc = true;
        }
        Logger.info("ParseXmlUtils", "isDocument(), doc:" + doc + ", fileName:" + fileName
                + ", mime:" + FileMimeHelper.getMimeType(fileName));
        return doc;
    }

    /**
     * Checks if is webview plain type.
     *
     * @param type the mime type.
     * @return True if it is the webview plain type.
     */
    public static boolean isWebviewPlainType(String type) {
        // The constant is the receiver of equals, so a null type returns false. The same holds for
        // each check below.
        return webviewPlainType.equals(type);
    }

    /**
     * Checks if is location type.
     *
     * @param type the mime type.
     * @return True if it is the gps type.
     */
    public static boolean isGpsPlainType(String type) {
        return GPS_MIME_TYPE.equals(type);
    }

    /**
     * Checks if is notify plain type.
     *
     * @param type the mime type.
     * @return True if it is the notify plain type.
     *
     */
    public static boolean isNotifyPlainType(String type) {
        return NOTIFY_PLAIN_TYPE.equals(type);
    }

    /**
     * Checks if is document type.
     *
     * @param type the mime type.
     * @return True if it is the document type.
     */
    public static boolean isDocumentType(String type) {
        return DOCUMENT_MIME_TYPE.equals(type);
    }

    
    /**
     * Checks if is excel json type.
     *
     * @param type the mime type.
     * @return True if it is the excel json type.
     *
     */
    public static boolean isExcelJsonType(String type) {
        return EXCEL_JSON_TYPE.equals(type);
    }

    /**
     * Checks if is ov type.
     *
     * @param type the mime type.
     * @return True if it is the ov type.
     */
    public static boolean isOvType(String type) {
        return OV_TYPE.equals(type);
    }

    /**
     * Checks if is notify tips type.
     *
     * @param type the mime type.
     * @return True if it is the notify tips type.
     *
     */
    public static boolean isNotifyTipsType(String type) {
        return notifyTipsType.equals(type);
    }

    /**
     * Checks if is excel tips type.
     *
     * @param type the mime type.
     * @return True if it is the excel tips type.
     */
    public static boolean isExcelTipsType(String type) {
        return EXCEL_TIPS_TYPE.equals(type);
    }

    /**
     * Checks if is video chat json type.
     *
     * @param type the mime type.
     * @return True if it is the video chat json type.
     */
    public static boolean isVideoChatJsonType(String type) {
        return VIDEOCHAT_JSON_TYPE.equals(type);
    }

    /**
     * Checks if is checkin json type.
     *
     * @param type the mime type.
     * @return True if it is the checkin json type.
     */
    public static boolean isCheckinJsonType(String type) {
        return CHECKIN_JSON_TYPE.equals(type);
    }

    /**
     * Checks if is attendance json type.
     *
     * @param type the mime type.
     * @return True if it is the attendance json type.
     */
    public static boolean isAttendanceJsonType(String type) {
        return ATTENDANCE_JSON_TYPE.equals(type);
    }

    /**
     * Checks if is plain text type.
     *
     * @param type the mime type.
     * @return True if it is the plain text type.
     */
    public static boolean isPlainTextType(String type) {
        return TEXT_MIME_TYPE.equals(type);
    }

    /**
     * Checks if is pidf type.
     *
     * @param type the mime type.
     * @return True if it is the pidf type.
     */
    public static boolean isPidfType(String type) {
        return pidfContentType.equals(type);
    }

}
