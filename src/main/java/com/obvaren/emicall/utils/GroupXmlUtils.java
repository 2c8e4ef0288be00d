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

public final class GroupXmlUtils {
	static TimeUpdateThread timeThread;
	private static SimpleDateFormat dateFormat = new SimpleDateFormat();

	public static int resultCode = 0;

	static boolean initFlag = false;
	static boolean companyDateReset = false;
	static boolean doneFlag = false;

	public static List<String> pendingUsers = Collections.synchronizedList(new ArrayList<String>());
	public static List<String> pendingDevices = Collections.synchronizedList(new ArrayList<String>());

	public static String OV_TYPE = "ov";
	public static String pidfContentType = "application/pidf+xml";
	public static String TEXT_MIME_TYPE = "text/plain";
	public static String NOTIFY_PLAIN_TYPE = "notify/plain";
	public static String notifyTipsType = "notify/tips";
	public static String GPS_MIME_TYPE = "gps/plain";
	public static String MEETING_XML_TYPE = "meeting/xml";
	public static String commonFileType = "common_file";
	public static String COMMON_FILE_TYPE_ALT = "common_file";
	public static String SESSION_PREFIX = "s_";
	public static String webviewPlainType = "webview/plain";
	public static String checkinFileType = "checkin_file";
	public static String DOCUMENT_MIME_TYPE = "application/document";
	public static String CHECKIN_JSON_TYPE = "checkin/json";
	public static String EXCEL_JSON_TYPE = "excel/json";
	public static String EXCEL_TIPS_TYPE = "excel/tips";
	public static String VIDEOCHAT_JSON_TYPE = "videochat/json";
	public static String ATTENDANCE_JSON_TYPE = "attendance/json";

	public static String CODE_103 = "103";
	public static String COMPANY_BBS_TYPE = "COMPANY_BBS";
	public static String NATIONAL_COMPANY_BBS_TYPE = "NATIONAL_COMPANY_BBS";
	public static String ORIGINAL_PICTURE_PREFIX = "has_original_picture_";

	static boolean enabled = true;

	private static String serverDomain = "";

	private static String trimToRootEnd(String xml) {
		String xmlNoHead = xml.trim();
		int rootEnd = xmlNoHead.lastIndexOf(">");
		// Only cuts when something follows the final '>'; a string with no '>' gives rootEnd -1,
		// and this becomes an empty string.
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
		XmlPullParser parser = Xml.newPullParser();
		// Type codes set below: 0 joined or ringing, 1 left, 3 declined before joining, 4 status
		// "s", 5 failure. With several u entries the last matching one decides the result; with
		// none it stays 2.
		int type = 2;
		// Drops anything after the last '>' so trailing bytes past the root element do not make
		// the pull parser fail; leading and trailing whitespace is trimmed first.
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
					// key stays "i" until the matching end tag, so u elements are only read inside
					// an i element.
					if ("i".equals(parser.getName())) {
						key = parser.getName();
						int count = parser.getAttributeCount();
						// The first attribute of i is taken as the channel name whatever its name
						// is. An i with no attributes makes this call throw, which is not caught
						// here.
						String keyName = parser
								.getAttributeValue(0);
						SessionInfo.getInstance().setChannelName(keyName);
						// With only the channel attribute there is no speaker, so the speaker is
						// cleared. The break leaves the switch, and parsing goes on with the next
						// event.
						if (count == 1) {
							SessionInfo.getInstance().setSpeaker("");
							break;
						}
						String speaker = parser.getAttributeValue(
								null, "s");
						parser.getAttributeValue(null, "ap");
						if (speaker != null) {
							SessionInfo.getInstance().setSpeaker(speaker);
						}
					} else if ("i".equals(key)) {
						if ("u".equals(parser.getName())) {
							int count = parser.getAttributeCount();
							// u must carry at least the phone and the status. Both are read by
							// position, so attribute order matters.
							if (count < 2)
								break;
							phone = parser.getAttributeValue(0);
							status = parser.getAttributeValue(1);
							int admin = 0;
							// A third attribute equal to "m" marks this member as admin and is
							// passed to add as admin = 1.
							if (count == 3
									&& parser.getAttributeValue(2).equals("m")) {
								SessionInfo.getInstance().setAdmin(phone);
								admin = 1;
							}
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
								// A member who had reached the joined state counts as having left
								// (type 1). Any other member counts as declined (type 3) and is
								// also recorded in rejectedList.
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
									// In ptt channels a declined member stays in the session list;
									// elsewhere it is removed.
									if (!SessionInfo.getInstance()
											.getChannelName()
											.contains("ptt"))
										SessionInfo.getInstance().remove(phone);
								}
							} else if (status.equals("j")) {
								SessionInfo.getInstance().add(phone,
										admin, false, true);
								type = 0;
							} else if (status.equals("i")) {

								SessionInfo.getInstance().setLast(phone);

								// 放入已接通列表
								SessionInfo.getInstance().joinedList.put(phone,
										new ContactItem());
								// Status "j" adds the member with the third flag false, while "i"
								// adds it as true and also records it in joinedList. The "o"
								// branch above depends on joinedList to tell left from declined.
								SessionInfo.getInstance().add(phone,
										admin, true, true);

								type = 0;
							} else if (status.equals("d")) {
								SessionInfo.getInstance().remove(phone);
								type = 1;
							} else if (status.equals("s")) {
								SessionInfo.getInstance().setLast(phone);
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
								// Each such flag makes its reason text get appended only once per
								// session, even when many members fail with the same code. Codes
								// 832 and 819 have no flag and are appended once per member.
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
								SessionInfo.getInstance().setLast(phone);
								// A phone of the form number_suffix is shown by the local contact
								// name of the part before '_'; otherwise the raw phone is shown.
								// For example "1001_2" looks up "1001".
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
					if ("i".equals(parser.getName()))
						key = "";
					break;

				default:
					break;
				}
				// The loop only ends at END_DOCUMENT. Parse errors end it early through the catch
				// blocks below, and type keeps whatever value it held at that point.
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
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
		// Stays 0 when no dc element is present or parsing fails. If several dc elements appear,
		// the last one wins.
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
						// A dc without r passes null to Integer.valueOf, and a non-numeric r
						// throws NumberFormatException. Neither is caught here.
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
		public boolean running = true;

		public TimeUpdateThread(Context context, Element element) {
			this.context = context;
			this.element = element;
		}

		@Override
		public final void run() {
			// sec is read as whole seconds, and the offset from the local clock is fixed once at
			// start. For example, sec = 1000 with a local time of 990 gives diff = 10, so each
			// tick sends local + 10. A missing or non-numeric sec throws and ends the thread.
			long init = Long.parseLong(element.attributeValue("sec"));
			long real = System.currentTimeMillis() / 1000;
			long diff = init - real;
			// running is not volatile, so a change made from another thread is not guaranteed to
			// be seen here. An interrupt is only logged and does not stop the loop.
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

}
