package com.obvaren.emicall.utils;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Xml;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.CallLogs;
import com.obvaren.emicall.api.SipProfile;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.CrashHandler;
import com.obvaren.emicall.models.ServerInfo;
import com.obvaren.emicall.service.SipService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 解析服务端的XML消息并做相应处理。
 */
public final class GroupXmlUtils {

    /**
     * 时间广播线程
     */
    static TimeUpdateThread timeThread;
    static boolean companyDateReset = false;
    static boolean flagD = false;

    public static String pidfContentType = "application/pidf+xml";

    static boolean enabled = true;

    private static String serverDomain = "";

    static final class TimeUpdateThread extends Thread {
        public Element element;
        public boolean running = true;
        public Context context;

        public TimeUpdateThread(Context context, Element element) {
            this.context = context;
            this.element = element;
        }

        @Override
        public final void run() {
            // The server epoch seconds come from the "sec" attribute; only the offset to the local
            // clock is kept, so each tick reports local time shifted by that offset. Example:
            // sec=1000, local=990 gives diff=10, and the broadcast at local 995 carries 1005.
            long sec = Long.parseLong(element.attributeValue("sec"));
            long diff = sec - System.currentTimeMillis() / 1000;
            // Loops once per second while running is true; nothing in this file clears it, so once
            // started the thread broadcasts for the life of the process.
            while (running) {
                long currentTime = System.currentTimeMillis() / 1000 + diff;
                Intent i = new Intent("update_time");
                i.putExtra("time", currentTime);
                context.sendBroadcast(i);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void parseServerXmlMessage(String msg, String fromDomain, String toDomain, String XML, SipService service, SipProfile account) {
        if (!TextUtils.isEmpty(msg) && msg.startsWith("<?xml")) {
            // Strips the first and last character of fromDomain, then drops any ":port" suffix.
            // fromDomain must be at least two characters long or substring throws before the try
            // block.
            serverDomain = fromDomain.substring(1, fromDomain.length() - 1);
            if (serverDomain.contains(":")) {
                String[] temp = serverDomain.split(":");
                serverDomain = temp[0];
            }
            AppLog.log("ParseXmlUtils", "parseServerXmlMessageByDom, fromStr:" + fromDomain + ", toStr:" + toDomain + ", identity:" + XML + ", account.username:" + account.username + ", server: " + serverDomain + ", msg body:" + msg);
            SAXReader reader = new SAXReader();
            // 不加载外部实体
            reader.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            try {
                // The body is encoded as UTF-8 here so the bytes match what the parser decodes;
                // the main-UI variant uses the platform default charset instead.
                Document document = reader.read(new ByteArrayInputStream(prepareXml(msg).getBytes("UTF-8")));
                Element element = document.getRootElement();

                if ("rs".equals(element.getName())) {
                    AppLog.log("ParseXmlUtils", "parseIMXmlMsg()...,[ROOT_TAG]:" + element.getName());
                    // Both ids start at "0" and only change when an "m" child appears, so a
                    // "continue" that comes before any "m" compares against 0.
                    String synLocalResourceId = "0";
                    String synNationalResourceId = "0";
                    // Children are handled in document order; "finish" returns at once, so any
                    // children after it are ignored.
                    Iterator rsIt = element.elementIterator();
                    // v and g keep the values of the last "m" child seen; "continue" uses them to
                    // choose the local or national branch.
                    String v = "";
                    String g = "";
                    while (rsIt.hasNext()) {
                        Element infoElement = (Element) rsIt.next();
                        if ("fs".equals(infoElement.getName())) {
                            String address = infoElement.attributeValue("a");
                            String username = infoElement.attributeValue("u");
                            String password = infoElement.attributeValue("p");
                            AppLog.log("ParseXmlUtils", "parseFtpInfoXmlMessage(), fs address:" + address + ", username:" + username);
                            ConfigStore store = new ConfigStore(service);
                            store.putString("fileaddress", address);
                            store.putString("fileusername", username);
                            store.putString("filepassword", password);
                        } else if ("nfs".equals(infoElement.getName())) {
                            String nationaladdress = infoElement.attributeValue("a");
                            String nationalusername = infoElement.attributeValue("u");
                            String nationalpassword = infoElement.attributeValue("p");
                            AppLog.log("ParseXmlUtils", "parseNationalFtpInfoXmlMessage(), fs address:" + nationaladdress + ", username:" + nationalusername);
                            ConfigStore nstore = new ConfigStore(service);
                            nstore.putString("nationfileaddress", nationaladdress);
                            nstore.putString("nationfileusername", nationalusername);
                            nstore.putString("nationfilepassword", nationalpassword);
                        } else if ("m".equals(infoElement.getName())) {
                            g = infoElement.attributeValue("g");
                            v = infoElement.attributeValue("v");
                            if (CommonUtils.isConferenceMsg(v)) {
                                // Conference messages carry the national resource id in "k"; all
                                // others carry the local one. Only the last "m" of each kind is
                                // kept.
                                synNationalResourceId = infoElement.attributeValue("k");
                                AppLog.log("ParseXmlUtils", "synNationalResourceId:+" + synNationalResourceId);
                            }
                            else {
                                synLocalResourceId = infoElement.attributeValue("k");
                                AppLog.log("ParseXmlUtils", "synLocalResourceId:+" + synLocalResourceId);
                            }
                            // Every "m" child is handed on, whether it counts as conference or
                            // local.
                            parseMessage(infoElement, fromDomain, toDomain, msg, service, account.username);
                        } else if ("finish".equals(infoElement.getName())) {
                            // Marks the history load as done and tells listeners with "over"
                            // before leaving the method.
                            new ConfigStore(service).putBoolean("load_msgs", true);
                            Intent intent = new Intent("over");
                            service.sendBroadcast(intent);
                            return;
                        } else if ("continue".equals(infoElement.getName())) {
                            AppLog.log("ParseXmlUtils", "parseIMXmlMsg()..., tag:[continue], gid:" + g);
                            // Integer.parseInt throws on a null or non-numeric "k"; the outer
                            // catch then drops the rest of this message.
                            int min_local_resourceId = Integer.parseInt(synLocalResourceId);
                            int min_national_resourceId = Integer.parseInt(synNationalResourceId);
                            String max_local_resourceId = new ConfigStore(service).getString("max_msg_id");
                            // Local max has no default and may be null; national max falls back to
                            // "0".
                            String max_national_resourceId = new ConfigStore(service).getStringOrDefault("max_national_msg_id", "0");
                            if (CommonUtils.isConferenceMsg(v)) {
                                String max_national_cursor_rid = new ConfigStore(service).getString("max_national_cursor_msg_id");
                                String max_national_check_rid = new ConfigStore(service).getString("max_national_check_msg_id");
                                AppLog.log("ParseXmlUtils", "parseIMXmlMsg()..., tag:[continue], maxNationalCursorRid:" + max_national_cursor_rid);
                                AppLog.log("ParseXmlUtils", "parseIMXmlMsg()..., tag:[continue], maxNationalCheckRid:" + max_national_check_rid);
                                AppLog.log("ParseXmlUtils", "parseIMXmlMsg()..., tag:[continue], minNationalRid:" + min_national_resourceId);
                                // Stops paging when the stored cursor is above the lowest id in
                                // this batch, meaning the batch has reached messages already
                                // synced. Both cursor and check ids must exist, and only version
                                // "12" or group "n_all" qualify.
                                if (max_national_cursor_rid != null
                                        && max_national_check_rid != null
                                        && (v.equals("12") || g.equals("n_all"))
                                        && Integer.parseInt(max_national_cursor_rid) > min_national_resourceId) {
                                    AppLog.log("ParseXmlUtils", "parseIMXmlMsg()..., tag:[continue], n_all return ");
                                    return;
                                }

                            } else {
                                String max_local_cursor_rid = new ConfigStore(service).getString("max_local_cursor_msg_id");
                                String max_local_check_rid = new ConfigStore(service).getString("max_local_check_msg_id");
                                AppLog.log("ParseXmlUtils", "parseIMXmlMsg()..., tag:[continue], maxLocalCursorRid:" + max_local_cursor_rid);
                                AppLog.log("ParseXmlUtils", "parseIMXmlMsg()..., tag:[continue], maxLocalCheckRid:" + max_local_check_rid);
                                AppLog.log("ParseXmlUtils", "parseIMXmlMsg()..., tag:[continue], minLocalRid:" + min_local_resourceId);
                                // Same stop rule for local messages, with version "2" or group
                                // "w_all".
                                if (max_local_cursor_rid != null
                                        && max_local_check_rid != null
                                        && (v.equals("2") || g.equals("w_all"))
                                        && Integer.parseInt(max_local_cursor_rid) > min_local_resourceId) {
                                    AppLog.log("ParseXmlUtils", "parseIMXmlMsg()..., tag:[continue], w_all return ");
                                    return;
                                }
                            }
                            // The next page starts from the highest resource ids already in the
                            // database, not from the ids in this batch.
                            String min_local_resourceId1 = DBHelper.getInstance().getMaxResourceId(service, "local");
                            String min_national_resourceId1 = DBHelper.getInstance().getMaxResourceId(service, "national");
                            AppLog.log("ParseXmlUtils", "requestMoreMsgBroadcast()...,continue, minLocalRid1:" + min_local_resourceId1 + ", maxLocalRid:" + max_local_resourceId + ", minNationalRid1:" + min_national_resourceId1 + ", maxNationalRid:" + max_national_resourceId);
                            requestMoreMessages(min_local_resourceId1, max_local_resourceId, "", min_national_resourceId1, max_national_resourceId, "", "10", "1");
                        } else if ("wc".equals(infoElement.getName()) ||
                                "wm".equals(infoElement.getName()) ||
                                "ww".equals(infoElement.getName()) ||
                                "wf".equals(infoElement.getName())) {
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
                    String type = element.attributeValue("tp");
                    String time = element.attributeValue("t");
                    String participants = element.attributeValue("n");
                    String status = element.attributeValue("v");
                    String callNum = element.attributeValue("k");

                    AppLog.log("ParseXmlUtils", "parse Call Log:" + time + "," + participants + "," + type);
                    if (type.equals("miss_call")) {
                        ContentValues values = new ContentValues();
                        values.put("number", "");
                        // The server time is in seconds; call logs store milliseconds, e.g. 1700
                        // becomes 1700000.
                        values.put("date", Long.parseLong(time) * 1000);
                        // A leading "9" is removed from participants, e.g. "9801" is stored as
                        // "801".
                        if (participants.startsWith("9")) {
                            values.put("participants", participants.substring(1, participants.length()));
                        } else {
                            values.put("participants", participants);
                        }
                        // Type 3 is used for missed calls here; call_history below uses 3 when
                        // status is "0" and 1 otherwise.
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

                        // Skips an entry already stored with the same millisecond time and number,
                        // so replayed history creates no duplicates.
                        if (!(DBHelper.getInstance().callLogExists(Long.parseLong(time) * 1000 + "", callNum))) {
                            service.getContentResolver().insert(CallLogs.CALL_LOG_URI, values);
                            Intent intent = new Intent("calllogs_update");
                            intent.putExtra("call_log_info", values);
                            service.sendBroadcast(intent);
                        }
                    } else if (type.equals("call_notify")) {
                        String numberTemp = participants;
                        if (!TextUtils.isEmpty(numberTemp) && numberTemp.contains("_")) {
                            // Keeps only the part before the first "_", e.g. "801_5" becomes
                            // "801".
                            numberTemp = numberTemp.substring(0, numberTemp.indexOf("_"));
                        }
                        AppLog.log("ParseXmlUtils", "call_notify number:" + numberTemp);
                        Intent callingIntent = new Intent("calling_contact");
                        callingIntent.putExtra("in_coming_number", numberTemp);

                        service.sendBroadcast(callingIntent);
                    }
                } else if ("rg".equals(element.getName())) {
                    parseGroupOrConferenceMsg(element, service);
                } else if ("mn".equals(element.getName())) {
                    AppLog.log("ParseXmlUtils", "mn ...,, m:" + element.attributeValue("m") + ", n:" + element.attributeValue("n"));
                    // On the first run the local cursor is set to the server's current max "m", so
                    // older history is not paged past it, and a request is sent to start the sync.
                    boolean flag = new ConfigStore(service).getBoolean("emi_first_run", true);
                    // EMI_CLEAR_ALL holds the mode from the previous "mn": "n" when a national id
                    // was present, "m" when it was not. A change between the two clears accounts
                    // and messages.
                    String flagCLONE = new ConfigStore(service).getStringOrDefault("EMI_CLEAR_ALL", null);
                    if (flag) {
                        AppLog.log("ParseXmlUtils", "requestMoreMsgBroadcast()..., [mx]: request local group  firstRun = " + flag);
                        new ConfigStore(service).putString("max_local_cursor_msg_id", element.attributeValue("m"));
                        new ConfigStore(service).putBoolean("emi_first_run", false);
                        SipService.sendXmlMessage(BuildXmlUtils.buildRequest("x", "0"), WebUrlManager.getInstance().getProfile().serverUri);
                        // The national request is only sent when the server reports an "n"
                        // attribute.
                        if (element.attributeValue("n") != null) {
                            AppLog.log("ParseXmlUtils", "requestMoreMsgBroadcast()..., [mn]: request national group  firstRun");
                            new ConfigStore(service).putString("max_national_cursor_msg_id", element.attributeValue("n"));
                            SipService.sendXmlMessage(BuildXmlUtils.buildRequest("m", "0"), WebUrlManager.getInstance().getProfile().serverUri);
                        }
                    }
                    new ConfigStore(service).putString("max_msg_id", element.attributeValue("m"));
                    if (element.attributeValue("n") != null) {
                        // A move from non-national to national also resets the national cursor to
                        // the server max and requests national data again.
                        if( flagCLONE != null && flagCLONE.equals("m")){
                            AppLog.log("ParseXmlUtils", "change to super");
                            new ConfigStore(service).putBoolean("ENTERPRISE_STATE_CHANGED", true);
                            new ConfigStore(service).putString("max_national_cursor_msg_id", element.attributeValue("n"));
                            Intent intentDBOperate =  new Intent("CLEAR_ACCOUNT");
                            Intent intentDBOperateMessage = new Intent("CLEAR_MESSAGE_ACCOUT");
                            service.sendBroadcast(intentDBOperate);
                            service.sendBroadcast(intentDBOperateMessage);
                            SipService.sendXmlMessage(BuildXmlUtils.buildRequest("m", "0"), WebUrlManager.getInstance().getProfile().serverUri);
                        }
                        new ConfigStore(service).putString("EMI_CLEAR_ALL", "n");
                        new ConfigStore(service).putBoolean("national_group", true);
                        new ConfigStore(service).putString("max_national_msg_id", element.attributeValue("n"));
                    } else {
                        if( flagCLONE != null && flagCLONE.equals("n")){
                            new ConfigStore(service).putBoolean("ENTERPRISE_STATE_CHANGED", true);
                            AppLog.log("ParseXmlUtils", "change to non super");
                            Intent intentDBOperate =  new Intent("CLEAR_ACCOUNT");
                            Intent intentDBOperateMessage = new Intent("CLEAR_MESSAGE_ACCOUT");
                            service.sendBroadcast(intentDBOperate);
                            service.sendBroadcast(intentDBOperateMessage);
                        }
                        new ConfigStore(service).putString("EMI_CLEAR_ALL", "m");
                        new ConfigStore(service).putBoolean("national_group", false);
                    }
                    // Remaining count = server max minus the higher of the database max and the
                    // cursor. Example: m=120, database 100, cursor 90 gives 20, and paging starts
                    // after 100.
                    String min_local_resourceId = DBHelper.getInstance().getMaxResourceId(service, "local");
                    String max_local_cursor_msg_id = new ConfigStore(service).getString("max_local_cursor_msg_id");
                    // A missing cursor counts as 0, so only the database max limits the start
                    // point.
                    if (max_local_cursor_msg_id == null) {
                        max_local_cursor_msg_id = "0";
                    }
                    String max_local_resourceId = element.attributeValue("m");
                    int remainLocal = Integer.parseInt(max_local_resourceId) - Math.max(Integer.parseInt(min_local_resourceId), Integer.parseInt(max_local_cursor_msg_id));
                    //local
                    String maxL = "" + Math.max(Integer.parseInt(min_local_resourceId), Integer.parseInt(max_local_cursor_msg_id)); //max local rid
                    AppLog.log("ParseXmlUtils", "requestMoreMsgBroadcast()...,local, maxLocalDbRid:" + maxL + ", maxLocalRid:" + max_local_resourceId + ", remainLocal:" + remainLocal);
                    // The check id saved here is what the "continue" branch later needs before it
                    // can stop paging.
                    new ConfigStore(service).putString("max_local_check_msg_id", max_local_resourceId);
                    String maxN = "0";
                    String max_national_resourceId = "0";
                    if (element.attributeValue("n") != null) {
                        String min_national_resourceId = DBHelper.getInstance().getMaxResourceId(service, "national");
                        String max_national_cursor_msg_id = new ConfigStore(service).getString("max_national_cursor_msg_id");
                        // With no national cursor yet, the server max is used, so remainNational
                        // starts at 0 and no older national history is paged.
                        if (max_national_cursor_msg_id == null ) {
                            AppLog.log("ParseXmlUtils", "set national cursor rid");
                            max_national_cursor_msg_id = element.attributeValue("n");
                        }
                        max_national_resourceId = element.attributeValue("n");
                        int remainNational = Integer.parseInt(max_national_resourceId) - Math.max(Integer.parseInt(min_national_resourceId), Integer.parseInt(max_national_cursor_msg_id));
                        //max national rid
                        maxN = "" + Math.max(Integer.parseInt(min_national_resourceId), Integer.parseInt(max_national_cursor_msg_id));
                        AppLog.log("ParseXmlUtils", "requestMoreMsgBroadcast()...,national, maxNationDbRid:" + maxN + ", maxNationalRid:" + max_national_resourceId + ", remainNational:" + remainNational);
                        new ConfigStore(service).putString("max_national_check_msg_id", max_national_resourceId);
                    }
                    AppLog.log("ParseXmlUtils", "mx fetch more message..., maxLocalDbRid:" + maxL + "maxLocalRid:" + max_local_resourceId);
                    // With no "n" attribute the national range is "0" to "0", so no national
                    // messages are requested.
                    requestMoreMessages(maxL, max_local_resourceId, "", maxN, max_national_resourceId, "", "10", "1");
                } else if ("se".equals(element.getName())) {
                    String status = element.attributeValue("st");
                    // Only status "0" triggers an account sync; other values are ignored.
                    if ("0".equals(status)) {
                        Intent intent = new Intent("SYNC_ACCOUNT");
                        service.sendBroadcast(intent);
                    }
                }
            } catch (Exception e) {
                AppLog.log("ParseXmlUtils", "\te.printStackTrace():" + e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * 解析服务器发送的XML消息，并处理消息
     */
    public static void parseServerXmlMessageInMainUi(String msg, String fromDomain, String toDomain, String XML, Context context, SipProfile account) {
        if (!TextUtils.isEmpty(msg) && msg.startsWith("<?xml")) {
            AppLog.log("ParseXmlUtils", "parseServerXmlMessageInMainUi, fromStr:" + fromDomain + ", toStr:" + toDomain + ", identity:" + XML + ", msg body:" + msg + ",account.username:" + account.username);
            SAXReader reader = new SAXReader();
            // 不加载外部实体
            reader.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            try {
                // getBytes() with no argument uses the platform default charset, unlike the UTF-8
                // call in parseServerXmlMessage.
                Document document = reader.read(new ByteArrayInputStream(prepareXml(msg).getBytes()));
                Element element = document.getRootElement();
                if ("pn".equals(element.getName())) {
                    String pbx = element.attributeValue("n");
                    EmiCallApplication app = (EmiCallApplication) context.getApplicationContext();
                    app.setCallbackNo(pbx);
                    AppLog.log("ParseXmlUtils", "PBX:" + pbx);
                }
                if ("tc".equals(element.getName())) {
                    // "n" must be present or equals throws; a value of "0" empties both server
                    // lists before the group data is parsed.
                    if (element.attributeValue("n").equals("0")) {
                        ServerInfo.getInstance().allList.clear();
                        ServerInfo.getInstance().controlList.clear();
                        context.sendBroadcast(new Intent("calllogs_update"));
                    }
                    parseGroupOrConferenceMsg(element, context);
                }
                if ("tm".equals(element.getName())) {
                    // Only a "tm" with exactly two attributes including "sec" starts the clock,
                    // and only the first one does; later ones cannot change the offset of a
                    // running thread.
                    if (element.attributeCount() == 2 && element.attributeValue("sec") != null) {
                        if (timeThread == null) {
                            timeThread = new TimeUpdateThread(context, element);
                            timeThread.start();
                        }
                    }
                }
                if ("o".equals(element.getName())) {
                    Iterator onlineXmlIt = element.elementIterator();
                    while (onlineXmlIt.hasNext()) {
                        Element onlineEle = (Element) onlineXmlIt.next();
                        // Each child of "o" is handled on its own as an online-status entry.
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
     * Removes the part from the first "_" up to the first "@", e.g. "801_5@host" becomes
     * "801@host". The string is unchanged when "_" is first, absent, or after "@".
     */
    public static String removeEid2(String s) {
        StringBuilder temp = new StringBuilder(s);
        try {
            if (temp.indexOf("_") > 0 && temp.indexOf("@") > 0 && temp.indexOf("_") < temp.indexOf("@")) {
                temp.delete(temp.indexOf("_"), temp.indexOf("@"));
            }
        } catch (StringIndexOutOfBoundsException e) {
            AppLog.log("ParseXmlUtils", "removeEid()..., sip:" + s);
            e.printStackTrace();
        } catch (Exception e) {
            CrashHandler.getInstance().handleException("removeEid:" + s, e);
        }
        AppLog.log("ParseXmlUtils", "removeEid()..., sip:" + s + ", deleted:" + temp.toString());
        return temp.toString();
    }

    /**
     * Same removal as removeEid2, logged under a different tag.
     */
    public static String removeSuperEid2(String sip) {
        StringBuilder temp = new StringBuilder(sip);
        try {
            if (temp.indexOf("_") > 0 && temp.indexOf("@") > 0 && temp.indexOf("_") < temp.indexOf("@")) {
                temp.delete(temp.indexOf("_"), temp.indexOf("@"));
            }
        } catch (StringIndexOutOfBoundsException e) {
            AppLog.log("ParseXmlUtils", "removeSuperEid()..., sip:" + sip);
            e.printStackTrace();
        } catch (Exception e) {
            CrashHandler.getInstance().handleException("removeSuperEid:" + sip, e);
        }
        AppLog.log("ParseXmlUtils", "removeSuperEid()..., sip:" + sip + ", deleted:" + temp.toString());
        return temp.toString();
    }


    /**
     * Expects "s=<seconds>;k=<id>;l=<id>" and returns {milliseconds, k, l}. Example:
     * "s=10;k=5;l=3" gives {"10000","5","3"}. Fewer than three parts throws
     * ArrayIndexOutOfBoundsException, and a bad "s" throws NumberFormatException.
     */
    public static String[] parseResponseKey2(String key) {
        String[] str;
        // The current time is only a placeholder; it is always replaced by the parsed value.
        long timestamp = System.currentTimeMillis();
        String[] tempStr = key.split(";");
        timestamp = Long.parseLong(tempStr[0].replace("s=", "")) * 1000;
        String mrid = tempStr[1].replace("k=", "");
        String lrid = tempStr[2].replace("l=", "");
        str = new String[]{"" + timestamp, mrid, lrid};
        AppLog.log("ParseXmlUtils", "parseResponseKey()..., key:" + key + ", timestamp:" + str[0] + ", mrid:" + str[1] + ", lrid:" + str[2]);
        return str;
    }

    /**
     * Returns the "t" attribute of the last "m" tag, matched without regard to case, or null if
     * there is none or the input does not start with "<?xml". Parse errors are logged and whatever
     * was found so far is returned.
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
                xmlParser.setInput(new StringReader(prepareXml(xmlStr)));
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
            AppLog.log("ParseXmlUtils", "parseMessageType()..., xmlStr:" + xmlStr + ", body:" + nodeValue + ", tag:" + nodeName + ", type:" + type);
            return type;
        }
        return result;
    }

    /**
     * Same scan as parseMessageType2, but returns the "v" attribute of the last "m" tag.
     */
    public static String parseMessageValue(String xmlStr) {
        String type = null;
        if (xmlStr.startsWith("<?xml")) {
            XmlPullParser xmlParser = android.util.Xml.newPullParser();
            String nodeName = "";
            String nodeValue = "";
            int i = 0;
            try {
                xmlParser.setInput(new StringReader(prepareXml(xmlStr)));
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
            AppLog.log("ParseXmlUtils", "parseMessageType()..., xmlStr:" + xmlStr + ", body:" + nodeValue + ", tag:" + nodeName + ", msgValue:" + type);
            return type;
        }
        return type;
    }

    /**
     * Returns the text of the last "t" element; nextText moves the parser to that element's end
     * tag before next() continues.
     */
    public static String parseMessageText(String xmlStr) {
        String text = null;
        if (xmlStr.startsWith("<?xml")) {
            XmlPullParser xmlParser = android.util.Xml.newPullParser();
            String nodeName = "";
            String nodeValue = "";
            int i = 0;
            try {
                xmlParser.setInput(new StringReader(prepareXml(xmlStr)));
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
            AppLog.log("ParseXmlUtils", "parseMessageXML()..., xmlStr:" + xmlStr + ", body:" + nodeValue + ", tag:" + nodeName + ", text:" + text);
            return text;
        }
        return text;
    }

    /**
     * Returns the text of the last "r" element, scanned the same way as parseMessageText.
     */
    public static String parseMessageResponse(String xmlStr) {
        String text = null;
        if (xmlStr.startsWith("<?xml")) {
            XmlPullParser xmlParser = android.util.Xml.newPullParser();
            String nodeName = "";
            String nodeValue = "";
            int i = 0;
            try {
                xmlParser.setInput(new StringReader(prepareXml(xmlStr)));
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
            AppLog.log("ParseXmlUtils", "parseMessageXML()..., xmlStr:" + xmlStr + ", body:" + nodeValue + ", tag:" + nodeName + ", text:" + text);
            return text;
        }
        return text;
    }
}
