package com.obvaren.emicall.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.util.Xml;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.api.SipMessage;
import com.obvaren.emicall.filemanager.FileHelper;
import com.obvaren.emicall.models.CheckinMsg;
import com.obvaren.emicall.models.ExcelData;
import com.obvaren.emicall.models.VideoMeetingData;
import com.obvaren.emicall.service.SipService;
import com.obvaren.emicall.web.WebURlUtil;
import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.dom4j.Element;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Static helpers that turn server XML and JSON payloads into messages, broadcasts and arrays of
 * fields; every parser swallows its own exceptions and returns partial or null results instead of
 * throwing.
 */
public class ParseXmlUtils {

    // 每秒按服务器时间广播一次当前时间
    static class MyThread extends Thread {
        public boolean go = true;
        public Context c;
        public Element r;

        public MyThread(Context ctx, Element ele) {
            c = ctx;
            r = ele;
        }

        @Override
        public void run() {
            long server_sec = Long.parseLong(r.attributeValue("sec"));
            long curr_sec = System.currentTimeMillis() / 1000;
            // Offset between server clock and device clock in whole seconds; a server sec of 1000
            // read at device time 990 gives sub = 10, so every later tick reports device time plus
            // 10.
            long sub = server_sec - curr_sec;

            // Loops until another thread sets go to false; go is not volatile, so the write may
            // not be seen promptly by this thread.
            while (go) {
                long time = System.currentTimeMillis() / 1000 + sub;

                Intent intent = new Intent("update_time");
                intent.putExtra("time", time);
                c.sendBroadcast(intent);

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt does not end the loop; only clearing go stops the broadcasts.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shared static formatter whose pattern is reset before each parse; SimpleDateFormat is not
     * thread-safe, so concurrent callers of parserNotifyXml can corrupt each other's parse.
     */
    private static SimpleDateFormat formatter = new SimpleDateFormat();
    public static String SERVER_MIME_TYPE_TEXT_PLAIN = "text/plain";
    public static String SERVER_MIME_TYPE_WEBVIEW = "webview/plain";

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

    private static void requestMoreMsgBroadcast(SipService sipStack, String minLocalDbRid,
                                                String maxLocalRid, String mLocalid, String minNationalDbRid, String maxNationalRid,
                                                String mNationalid, String channelid, String orderId) {
        // Skips the request when any bound is empty or when both ranges are already exhausted (min
        // >= max for both local and national); one open range is enough to proceed. Non-numeric
        // bounds throw NumberFormatException here.
        if (minLocalDbRid.equals("") || maxLocalRid.equals("")
                || minNationalDbRid.equals("") || maxNationalRid.equals("")
                || (Integer.parseInt(minLocalDbRid) >= Integer.parseInt(maxLocalRid)
                && Integer.parseInt(minNationalDbRid) >= Integer.parseInt(maxNationalRid))) {
            return;
        }
        // The eid is rendered as 8 lowercase hex digits, so eid 255 becomes "000000ff" and from is
        // "user_000000ff".
        String eidstr = String.format("%08x", Integer.parseInt(WebURlUtil.getInstance().getEid()));
        String from = WebURlUtil.getInstance().getUserName() + "_" + eidstr;
        // The upper bounds sent are max + 1, e.g. maxLocalRid "40" goes out as "41".
        String body = BuildXmlUtils.requestMoreMessage(from, minLocalDbRid, String.valueOf(Integer.parseInt(maxLocalRid) + 1), mLocalid,
                minNationalDbRid, String.valueOf(Integer.parseInt(maxNationalRid) + 1), mNationalid, channelid, orderId);

        sipStack.sendOrderMessage(body, WebURlUtil.getInstance().getAccount().id);

        Log.i("ParseXmlUtils",
                "requestMoreMsgBroadcast(), REQUEST_MORE_MESSAGE , mLocalid:" + mLocalid
                        + ", minLocalRid:" + minLocalDbRid + ", maxLocalRid:"
                        + maxLocalRid + ", mNationalid:" + mNationalid
                        + ", maxNationalDbRid:" + minNationalDbRid + ", maxNationalRid:"
                        + maxNationalRid);
    }

    /**
     * Returns the text before the first underscore, e.g. "alice_0000ff" gives "alice"; input
     * without an underscore comes back unchanged.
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
        String result = callee;
        // Only an address splitting into exactly three colon-separated parts has its last part
        // dropped; "sip:100@host:5060>" becomes "sip:100@host>", keeping the trailing ">" when it
        // follows at least one character.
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
                        // The t attribute must be "yyyy-MM-dd HH:mm:ss.SSS"; a missing or
                        // malformed value makes parse throw, which the final catch absorbs and
                        // parsing of the rest of the document stops.
                        formatter.applyPattern("yyyy-MM-dd HH:mm:ss.SSS");
                        Date date = null;
                        date = formatter.parse(time);
                        String[] con = parseWebXml(xml);
                        String MIME_TYPE;
                        // Rich web content is chosen only when parseWebXml found the bracketed
                        // tags, which set title and url together, so checking those two is enough.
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
                            msg_tag = SipMessage.FEEDBACK_TAG;
                        }
                        long s_time = date.getTime();
                        // Adds 100 years of 365 days, which pushes "wc" messages after every other
                        // message when ordered by time.
                        if ("wc".equals(tagName)) {
                            // 时间加上100年
                            s_time = date.getTime() + 1000L * 3600 * 24 * 365 * 100;
                        }

                        SipMessage message = new SipMessage(msg_tag, "SELF", "", xml, MIME_TYPE,
                                s_time, 1, msg_tag, "", msg_tag);
                        ContentResolver resolver = context.getContentResolver();
                        resolver.insert(SipMessage.MESSAGE_URI, message.getContentValues());
                        Intent intent = new Intent("com.service.MESSAGE_RECEIVED");
                        intent.putExtra("mime_type", message.getMimeType());
                        intent.putExtra("sender", message.getFrom());
                        intent.putExtra("body", message.getBody());
                        context.sendBroadcast(intent);
                        EmiCallApplication application = (EmiCallApplication) context
                                .getApplicationContext();

                        PreferencesProviderWrapper mPreferencesProviderWrapper = new PreferencesProviderWrapper(
                                context);
                        // The system notification is shown only when the set_notify preference is
                        // on; the row insert and the broadcast happen regardless.
                        boolean notify = mPreferencesProviderWrapper
                                .getPreferenceBooleanValue("set_notify");
                        if (notify) {
                            application.getNotificationManager().showNotificationForMessage(message);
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

        // A cheap textual check: needs the XML declaration at the very start and both "<wm" and
        // "</wm>" anywhere, without parsing or checking their order.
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

        String result = null;
        boolean IsReturn = false;

        if (bodyStr.startsWith("<?xml")) {

            XmlPullParser parser = Xml.newPullParser();
            try {
                parser.setInput(new StringReader(ParseXmlUtils.trimXmlString(bodyStr)));
                int eventType = parser.getEventType();
                // Stops at the first TEXT event, so whitespace between a declaration and the root
                // can be returned instead of the real body; trimXmlString is applied first.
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
     * Always returns a three-element array of x, y and ad; entries stay null when the document
     * lacks the declaration or a "t" element with those attributes.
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
                // Stops as soon as all three attributes have been read, ignoring any later "t"
                // elements.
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

    /**
     * Expects the text to start with "[tit]" and have "[img]", "[con]" and "[url]" in that order;
     * e.g. "[tit]A[img]B[con]C[url]D" yields {A, B, C, D}. Any other layout yields four nulls. The
     * 5 skipped characters are the length of each tag.
     */
    public static String[] parseWebXml(String xml) {
        String title = null, img = null, con = null, url = null;
        int t_tag1 = xml.indexOf("[tit]");
        int t_tag2 = xml.indexOf("[img]");
        int t_tag3 = xml.indexOf("[con]");
        int t_tag4 = xml.indexOf("[url]");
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
