package com.obvaren.emicall.utils;
import android.content.Context;
import android.content.Intent;
import android.util.Xml;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.api.ChatMessage;
import com.obvaren.emicall.filemanager.FileMimeHelper;
import com.obvaren.emicall.models.CheckinMsg;
import com.obvaren.emicall.models.ExcelData;
import com.obvaren.emicall.models.VideoMeetingData;
import com.obvaren.emicall.utils.JsonOperations.JsonType;
import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.dom4j.Element;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class GroupXmlUtils {

    /** The OV type. */
    public static String OV_TYPE = "ov";

    /** The PIDF content type. */
    public static String pidfContentType = "application/pidf+xml";

    /** The text mime type. */
    public static String TEXT_MIME_TYPE = "text/plain";

    /** The notify plain type. */
    public static String NOTIFY_PLAIN_TYPE = "notify/plain";

    /** The notify tips type. */
    public static String notifyTipsType = "notify/tips";

    /** The GPS mime type. */
    public static String GPS_MIME_TYPE = "gps/plain";

    /** The meeting xml type. */
    public static String MEETING_XML_TYPE = "meeting/xml";

    /** The common file type. */
    public static String commonFileType = "common_file";
    /**
     * This has the same value as commonFileType, so a type string matches either field.
     */
    public static String COMMON_FILE_TYPE_ALT = "common_file";

    /** The session prefix. */
    public static String SESSION_PREFIX = "s_";

    /** The web plain type. */
    public static String webviewPlainType = "webview/plain";

    /** The checkin file type. */
    public static String checkinFileType = "checkin_file";

    /** The document mime type. */
    public static String DOCUMENT_MIME_TYPE = "application/document";

    /** The checkin json type. */
    public static String CHECKIN_JSON_TYPE = "checkin/json";

    /** The excel json type. */
    public static String EXCEL_JSON_TYPE = "excel/json";

    /** The excel tips type. */
    public static String EXCEL_TIPS_TYPE = "excel/tips";

    /** The video chat json type. */
    public static String VIDEOCHAT_JSON_TYPE = "videochat/json";

    /** The attendance json type. */
    public static String ATTENDANCE_JSON_TYPE = "attendance/json";

    /** The code 103. */
    public static String CODE_103 = "103";

    /** The company BBS type. */
    public static String COMPANY_BBS_TYPE = "COMPANY_BBS";

    /** The national company BBS type. */
    public static String NATIONAL_COMPANY_BBS_TYPE = "NATIONAL_COMPANY_BBS";

    public static String ORIGINAL_PICTURE_PREFIX = "has_original_picture_";

    /** The simple date format. */
    private static SimpleDateFormat _sdf = new SimpleDateFormat();

    /** The company date reset. */
    static boolean companyDateReset = false;

    /** The enabled flag. */
    static boolean enabled = true;

    /**
     * Method to parse User Location Topic(GPS).
     *
     * @param bodyStr the body str
     * @return String[]{x, y, address}
     */
    public static String[] parseUserLocation(String bodyStr) {
        // Always a three-slot array {x, y, address}; a slot stays null when its attribute never
        // appears.
        String[] str = new String[3];
        // Only bodies opening with an XML prologue are parsed, so other text yields three nulls. A
        // null body throws here rather than returning.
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
                        // Only the "t" element carries the location; attributes are read without a
                        // namespace.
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

                // Parsing stops at the first "t" element that has all three attributes. If none
                // does, the values from the last "t" element seen are returned, and any of them
                // may be null.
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
        // This is a plain substring test, not a parse: the prologue must lead, and both an opening
        // "<wm" and a closing "</wm>" must appear somewhere.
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
        XmlPullParser xmlPullParser = Xml.newPullParser();

        String time = "", senderName = "", text = "";

        Logger.info("ParseXmlUtils","parserNotifyMsg(), xmlStr:" + xmlStr);
        try {
            // The input is cut down to its root element before parsing.
            xmlStr = trimToRootEnd(xmlStr);
            xmlPullParser.setInput(new StringReader(xmlStr));
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) { // 判断是否为文档结束.
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT: { // 判断是否为文档开始.
                        break;
                    }
                    // Each start tag overwrites the sender tag name and the "t" time, so the
                    // values used at an end tag come from the most recent start tag.
                    case XmlPullParser.START_TAG: { // 判断是否为XML节点开始.
                        senderName = xmlPullParser.getName();
                        time = xmlPullParser.getAttributeValue(null, "t");

                        break;
                    }
                    case XmlPullParser.TEXT: {
                        text = xmlPullParser.getText();
                        break;
                    }
                    // A message is stored and broadcast at every end tag, not once per document.
                    // Nested elements therefore produce one message per closing tag.
                    case XmlPullParser.END_TAG: { // 判断是否为XML节点结束.
                        // The formatter is shared and static, so the pattern is reapplied before
                        // each parse. Example: "2015-03-01 08:30:00.250" matches this pattern. A
                        // missing or unparsable "t" throws, and the outer catch drops the message.
                        _sdf.applyPattern("yyyy-MM-dd HH:mm:ss.SSS");
                        Date cTime = _sdf.parse(time);
                        // The webview type is chosen only when splitWebMessage found both a title
                        // and a url, which needs all four markers in order.
                        String[] nodes = splitWebMessage(text);

                        String mime = null;
                        if (nodes[0] != null && nodes[3] != null) {
                            mime = webviewPlainType;
                        } else {
                            mime = TEXT_MIME_TYPE;
                        }
                        // The sender label depends on the root tag name: "wm", "ww" and "wf" get
                        // their own labels, and every other tag gets the default.
                        String sender = "消息中心";
                        if ("wm".equals(senderName)) {
                            sender = "会议通知";
                        } else if ("ww".equals(senderName)) {
                            sender = "工资单";
                        } else if ("wf".equals(senderName)) {
                        	sender = ChatMessage.WF_SENDER;
                        }
                        
                        // 3153600000000 ms is 36500 days × 86400000 ms per day.
                        long created = cTime.getTime();
                        // wc messages are dated 36500 days ahead
                        if("wc".equals(senderName)) created += 3153600000000L;
                        ChatMessage chatMessage = new ChatMessage(sender, "SELF", "", text,
                        		mime, created, 1,
                                sender, "", sender);
                         // The row is inserted before the broadcast, so receivers can already find
                         // the message in the provider.
                         context.getContentResolver().insert(ChatMessage.CONTENT_URI, chatMessage.toContentValues());
                         Intent broadcastIntent = new Intent("com.service.MESSAGE_RECEIVED");
                         broadcastIntent.putExtra("mime_type", chatMessage.getMimeType());
                         broadcastIntent.putExtra("sender", chatMessage.getSender());
                         broadcastIntent.putExtra("body", chatMessage.getBody());
                         
                         context.sendBroadcast(broadcastIntent);
                         

                        EmiCallApplication app = (EmiCallApplication) context.getApplicationContext();
                        PreferenceStore store = new PreferenceStore(context);
                        // Storing and broadcasting happen regardless of this preference; only the
                        // notification depends on it.
                        if (store.getBoolean("set_notify")) {
                            app.getNotifier().showMessageNotification(chatMessage);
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
    	// Only input with an XML prologue is read; otherwise null.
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
                    // The first text event wins, whatever element holds it. Whitespace between
                    // tags can also arrive as text.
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

        // Reached only when no text event occurred or parsing failed, so this is null.
        return wm;
    }

    /**
     * This method used to parse the checkin message.
     *
     * @param xml - The json for the checkin message.
     * @return The checkin message, or null.
     */
    public static CheckinMsg parseCheckinMsg(String xml) {
        // Only a JSON object is parsed. Arrays and unrecognised input return null without an
        // error.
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
        // Same rule as parseCheckinMsg: only a JSON object is parsed, otherwise the result is
        // null.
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

        // Same rule as parseCheckinMsg: only a JSON object is parsed, otherwise the result is
        // null.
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
        String tit = null, img = null, con = null, url = null;

        // Each marker is located by its first occurrence only.
        int titStartIndex = bodyStr.indexOf("[tit]");
        int imgStartIndex = bodyStr.indexOf("[img]");
        int conStartIndex = bodyStr.indexOf("[con]");
        int urlStartIndex = bodyStr.indexOf("[url]");
        // The body must start with "[tit]", and all four markers must appear in the order tit,
        // img, con, url. Anything else leaves all four results null.
        if (titStartIndex == 0 && imgStartIndex != -1 && conStartIndex != -1 &&
                urlStartIndex != -1 && titStartIndex < imgStartIndex && imgStartIndex < conStartIndex && conStartIndex < urlStartIndex) {
            // Example: "[tit]A[img]B[con]C[url]D" gives {"A", "B", "C", "D"}. Empty sections give
            // empty strings, not null.
            tit = bodyStr.substring("[tit]".length(), imgStartIndex);
            img = bodyStr.substring(imgStartIndex + "[img]".length(), conStartIndex);
            con = bodyStr.substring(conStartIndex + "[con]".length(), urlStartIndex);
            // The url takes the rest of the body, including any later markers.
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

    /**
     * The Class TimeUpdateThread.
     */
    static final class TimeUpdateThread extends Thread {

        /** The context. */
        public Context context;

        /** The running. */
        public boolean running = true;

        /** The element. */
        public Element element;

        /**
         * Time update thread.
         *
         * @param context the context
         * @param element the element
         */
        public TimeUpdateThread(Context context, Element element) {
            // The element must carry a numeric "sec" attribute in seconds, or run() throws on
            // start.
            this.context = context;
            this.element = element;
        }

        @Override
        public final void run() {
            // All arithmetic is done in whole seconds.
            long mills = System.currentTimeMillis() / 1000;
            long localMills = Long.parseLong(element.attributeValue("sec"));
            // Example: "sec" is 1000 and the device reads 990 s, so diff is 10. Each tick then
            // broadcasts device seconds + 10.
            long diff = localMills - mills;
            // The loop ends only when running is set to false. The offset is computed once, so
            // later device clock changes pass straight through.
            while (running) {
                mills = System.currentTimeMillis() / 1000;
                long currentMills = mills + diff;
                Intent intent = new Intent("update_time");
                intent.putExtra("time", currentMills);
                context.sendBroadcast(intent);
                try {
                    // An interrupt is only logged and the loop continues, so interrupting does not
                    // stop this thread.
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
