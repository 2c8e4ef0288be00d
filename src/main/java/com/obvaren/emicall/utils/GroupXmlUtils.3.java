package com.obvaren.emicall.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.account.FileDownloadTask;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.AddressUtil;
import com.obvaren.emicall.api.CallLogContract;
import com.obvaren.emicall.api.ChatMessage;
import com.obvaren.emicall.cache.CacheRegistry;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.filemanager.FileMimeHelper;
import com.obvaren.emicall.models.CheckinMsg;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.ExcelData;
import com.obvaren.emicall.models.FileInfo;
import com.obvaren.emicall.models.FileTransferHelper;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.models.VideoMeetingData;
import com.obvaren.emicall.models.WebMeeting;
import com.obvaren.emicall.service.NotificationHelper;
import com.obvaren.emicall.service.SipService;
import com.obvaren.emicall.ui.messages.ReceiptParser;
import com.obvaren.emicall.ui.messages.WoReceiptParser;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.dom4j.Element;

public final class GroupXmlUtils {
    private static SimpleDateFormat dateFormat = new SimpleDateFormat();
    static boolean companyDateReset = false;
    static boolean nationalDateReset = false;

    public static String OV_TYPE = "ov";
    public static String pidfContentType = "application/pidf+xml";

    public static String TEXT_MIME_TYPE = "text/plain";
    public static String NOTIFY_PLAIN_TYPE = "notify/plain";
    public static String notifyTipsType = "notify/tips";
    public static String GPS_MIME_TYPE = "gps/plain";
    public static String MEETING_XML_TYPE = "meeting/xml";
    public static String commonFileType = "common_file";
    public static String COMMON_FILE_TYPE_ALT = "common_file";
    public static String webviewPlainType = "webview/plain";
    public static String DOCUMENT_MIME_TYPE = "application/document";
    public static String CHECKIN_JSON_TYPE = "checkin/json";
    public static String EXCEL_JSON_TYPE = "excel/json";
    public static String EXCEL_TIPS_TYPE = "excel/tips";

    public static String VIDEOCHAT_JSON_TYPE = "videochat/json";

    public static String ATTENDANCE_JSON_TYPE = "attendance/json";

    public static String COMPANY_BBS_TYPE = "COMPANY_BBS";
    public static String NATIONAL_COMPANY_BBS_TYPE = "NATIONAL_COMPANY_BBS";

    public static String ORIGINAL_PICTURE_PREFIX = "has_original_picture_";

    private static String serverDomain = "";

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

    // Broadcasts the server time once a second while running is set.
    static final class TimeUpdateThread extends Thread {
        public boolean running = true;
        public Context context;
        public Element element;

        public TimeUpdateThread(Context context, Element element) {
            this.context = context;
            this.element = element;
        }

        @Override
        public final void run() {
            long offset = Long.parseLong(element.attributeValue("sec")) - System.currentTimeMillis() / 1000L;
            while (running) {
                long time = System.currentTimeMillis() / 1000L + offset;
                Intent intent = new Intent("update_time");
                intent.putExtra("time", time);
                context.sendBroadcast(intent);
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    // Parses an incoming IM message element, handling group actions, chat texts and file offers.
    private static void parseMessage(Element element, String canonicFromStr, String canonicToStr, String bodyStr, SipService service, String uname) {
        EmiCallApplication app = (EmiCallApplication) service.getApplicationContext();
        String mimeType = TEXT_MIME_TYPE;
        boolean isAck;
        if ("a".equals(element.attributeValue("ack")) && app.isReceiptState()) {
            isAck = true;
        } else {
            isAck = false;
        }
        PreferenceStore preferenceStore = new PreferenceStore(service);
        String ep_id = preferenceStore.getString("ep_id", "");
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
        String sender = BuildXmlUtils.extractUsername(element.attributeValue("u"));
        String receiver;
        if (element.attribute("r") != null) {
            receiver = BuildXmlUtils.extractUsername(element.attributeValue("r"));
        } else {
            receiver = "";
        }
        long timeStamp = Long.parseLong(element.attributeValue("s"));
        String gid = element.attributeValue("g");
        String s = element.attributeValue("s");
        String t = element.attributeValue("t");
        long l2 = Long.parseLong(s) * 1000L;
        String k = element.attributeValue("k");
        String l = element.attributeValue("l");
        String v = element.attributeValue("v");
        if (isOpen != 0) {
            if (v.equals("0") || v.equals("1") || v.equals("2") || v.equals("3") || v.equals("4")) {
                sender = ep_id + sender;
            }
        }
        if (!(TextUtils.isEmpty(v)) && v.equals("1") || v.equals("11")) {
            g = element.attributeValue("u");
            if (!(TextUtils.isEmpty(g)) && g.contains("_"))
                g = g.substring(0, g.indexOf("_"));
        }

        String uuid;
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
        if (CommonUtils.isConferenceMsg(v)) {
            n_max_rid = preferenceStore.getValue("max_national_cursor_msg_id");
            if (n_max_rid == null) {
                DBHelper.getInstance();
                n_max_rid = DBHelper.getMaxResourceId(service, "national");
                Logger.info("ParseXmlUtils", "maxNationalRid == null " + n_max_rid);
                if (n_max_rid == null)
                    n_max_rid = "0";
                preferenceStore.putValue("max_national_cursor_msg_id", n_max_rid);
            }
        } else {
            l_max_rid = preferenceStore.getValue("max_local_cursor_msg_id");
            if (l_max_rid == null) {
                DBHelper.getInstance();
                l_max_rid = DBHelper.getMaxResourceId(service, "local");
                Logger.info("ParseXmlUtils", "maxLocalRid == null " + l_max_rid);
                if (l_max_rid == null)
                    l_max_rid = "0";
                preferenceStore.putValue("max_local_cursor_msg_id", l_max_rid);
            }
        }
        try {
            if (CommonUtils.isConferenceMsg(v)) {
                if (Integer.parseInt(k) > Integer.parseInt(n_max_rid)) {
                    preferenceStore.putValue("max_national_cursor_msg_id", k);
                }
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
                    preferenceStore.putValue("max_local_cursor_msg_id", k);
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
                if ((memberIds != null) && (memberIds.endsWith(",")))
                    memberIds = memberIds.substring(0, memberIds.length() - 1);
                WebMeeting mWebMeeting = new WebMeeting();
                mWebMeeting.setMid(str6);
                mWebMeeting.setMtime(timeStamp + "000");
                mWebMeeting.setMname(groupName);
                mWebMeeting.setUid(memberIds);
                String[] arrayUid = wm_mid.split("_");
                mWebMeeting.setQuantity(v);
                mWebMeeting.setDescription(arrayUid[0]);
                mWebMeeting.setNotify("1");
                element.attributeValue("ak");
                DBHelper.getInstance();
                DBHelper.insertWebMeeting(mWebMeeting);
                sendGroupUpdateBroadcast(service, "GROUP_CREATE_SUCC", str6, "1");
                Logger.info("ParseXmlUtils", "parseGroupXmlMsg()..., sendBroadcast: GROUP_CERATE_SUCC!!!");

                return;
            }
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
                        s22 = contactItem != null ? s22 + contactItem.displayname + " " : s22 + members[i];
                    }
                } else {
                    s22 = "";
                }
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
                Cursor cursor = resolver.query(ChatMessage.MESSAGE_URI, new String[] { "resource_id" }, "resource_id =? ", new String[] { chatMessage.getResourceId() }, null);
                Logger.info("ParseXmlUtils", "parseIMXmlMsg()...,group join in  insert the message to the DB..., tag:" + "" + ", text:" + "" + ", canonicFromStr:" + canonicFromStr + ", receiver:" + uuid + ", msgValue:" + v + ", msgType:" + t + ", isDuplicated:" + cursor);
                if ((cursor == null) || (cursor.getCount() == 0))
                    resolver.insert(ChatMessage.MESSAGE_URI, chatMessage.getContentValues());
                CursorUtil.closeCursor(cursor);
                return;
            }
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
                            FileTransferHelper.getInstance().getMidList().add(mid);
                        }
                        if (!(str33.equals("")))
                            removeLocalGroupMembers2(service, mid, str33, timeStamp, v);
                    } else if (!(str33.equals(""))) {
                        addMeetingMembers(mid, str33);
                    }
                    sendGroupUpdateBroadcast(service, "GROUP_MINUS_SUCC", mid, "s");
                    Logger.info("ParseXmlUtils", new StringBuilder().append("parseGroupXmlMsg()..., action:").append("kick off person from group").append(", sendBroadcast: GROUP_MINUS_SUCC!!!").toString());
                    return;
                }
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
            if (t.equals("23")) {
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
                if (cursor != null && cursor.getCount() != 0) {
                    CursorUtil.closeCursor(cursor);
                    return;
                }
                resolver.insert(ChatMessage.MESSAGE_URI, s37.getContentValues());
                CursorUtil.closeCursor(cursor);
                String groupId = element.attributeValue("g");
                List<String> es21 = new ArrayList<>();
                es21.addAll(Arrays.asList(new String[] { exitedMember }));
                String exitedIds = es21.size() > 0 ? CommonUtils.joinBaseIds(es21) : exitedMember;
                DBHelper.getInstance();
                WebMeeting webMeeting = DBHelper.getWebMeetingByMid(groupId);
                ArrayList<String> groupList1 = CommonUtils.parseCommaList(webMeeting.getUid());
                ArrayList<String> groupList2 = CommonUtils.parseCommaList(exitedIds);
                if ((groupList1 != null) && (groupList1.size() > 0)) {
                    for (String exited : groupList2) {
                        for (String member : groupList1) {
                            if (member.equals(exited)) {
                                groupList1.remove(member);
                                break;
                            }
                        }
                    }
                }
                // only the current user is left: the group is dissolved
                if ((groupList1.size() == 1) && (groupList1.contains(myself))) {
                    String groupSipId = "sip:" + groupId + "@" + WebUrlManager.getInstance().getServerHost();
                    service.getContentResolver().delete(ChatMessage.GROUP_MESSAGE_URI, "messages_group_id=?", new String[] { groupSipId });
                    DBHelper.getInstance();
                    WebMeeting deletedMeeting = DBHelper.getWebMeetingByMid(groupId);
                    new GroupXmlCleanupThread(deletedMeeting).start();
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

            if (t.equals("24")) {
                String mid = element.attributeValue("g");
                String encodedName = element.attributeValue("n");
                String s42 = element.attributeValue("u").split("_")[0];
                String operatorName;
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
                    if (cursor != null && cursor.getCount() != 0) {
                        CursorUtil.closeCursor(cursor);
                        return;
                    }
                    resolver.insert(ChatMessage.MESSAGE_URI, chatMessage.getContentValues());
                    CursorUtil.closeCursor(cursor);
                }
                sendGroupUpdateBroadcast(service, "GROUP_UPDATE_SUCC", webMeeting.getMid(), "s");
                Logger.info("ParseXmlUtils", new StringBuilder().append("parseGroupXmlMsg()..., action:").append("update group name").append(", sendBroadcast: GROUP_UPDATE_SUCC!!!").toString());

                return;
            }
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

            if (t.equals("27")) {
                String groupId = element.attributeValue("g");
                String str48 = element.attributeValue("n");
                DBHelper.getInstance();
                WebMeeting webMeeting = DBHelper.getWebMeetingByMid(groupId);
                WebMeeting wm = new WebMeeting();
                wm.setMid(webMeeting.getMid());
                wm.setMname(webMeeting.getMname());
                wm.setMRID(webMeeting.getMRID());
                wm.setQuantity(webMeeting.getQuantity());
                wm.setDescription(webMeeting.getDescription());
                wm.setMtime(webMeeting.getMtime());
                wm.setNotify(str48);
                Logger.info("ParseXmlUtils", "msgType = 27..." + "mid:" + groupId + "notify:" + str48);
                if (webMeeting != null && !groupId.equals("w_all")) {
                    DBHelper.getInstance();
                    DBHelper.updateWebMeeting(wm);
                }
                sendAllowNotifyBroadcast(service, groupId, str48);
                Logger.info("ParseXmlUtils", new StringBuilder().append("parseGroupActionXmlMsg()..., action:").append("group received notify").append(", sendBroadcast: GROUP_MINUS_SUCC!!!").toString());
                String str3;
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
                    resolver.insert(ChatMessage.MESSAGE_URI, chatMessage.getContentValues());
                CursorUtil.closeCursor(cursor);

                return;
            }
        }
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
            if (tag.equals("t")) {
                String webMessage = child.getText();
                String time = child.attributeValue("ct");
                String number = child.attributeValue("cn");
                long udpTime = 0;
                Logger.info("ParseXmlUtils", "parseIMXmlMsg()...,telConferenceTime:" + time + ",telConferenceNumber:" + number);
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
                    if ((arrayData[0] != null) && (arrayData[3] != null) || (!v.equals("4")) && (webMessage.contains("http"))) {
                        mimeType = webviewPlainType;
                    }
                    String senders = "sip:" + g + "@" + serverDomain;
                    String receivers = "sip:" + uuid + "@" + serverDomain;
                    Logger.info("ParseXmlUtils", "parseIMXmlMsg()...P2P,sender:" + sender + "receiver:" + uuid + "myself:" + myself);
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
                    excelData = parseExcelData2(webMessage);
                    if (t.equals("1")) {
                        mimeType = GPS_MIME_TYPE;
                        webMessage = bodyStr;
                    } else if (t.equals("2")) {
                        mimeType = NOTIFY_PLAIN_TYPE;
                    } else if (t.equals("60") || t.equals("61")) {
                        mimeType = TEXT_MIME_TYPE;
                    } else if (t.equals("11")) {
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
                                resolver.insert(ChatMessage.MESSAGE_URI, excelTips.getContentValues());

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
                    canonicToStr = "sip:" + toUserPart(AddressUtil.getUserName((CharSequence) trimSipAddress(AddressUtil.getCanonicalSipUri(canonicToStr)))) + "@" + serverDomain;
                    if (sender.contains("web") && v.equals("2")) {
                        sender = COMPANY_BBS_TYPE;
                    } else if (sender.contains("web") && v.equals("12")) {
                        sender = NATIONAL_COMPANY_BBS_TYPE;
                    }
                    String fromUri;
                    if (!isCheckinJsonType(mimeType) && !isAttendanceJsonType(mimeType)) {
                        fromUri = "sip:" + BuildXmlUtils.extractUsername(element.attributeValue("u")) + "@" + serverDomain;
                    } else {
                        fromUri = canonicFromStr;
                    }
                    // board messages are shifted far into the future so they stay on top
                    if (v.equals("2")) {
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
                    chatMessage.setDisplayName(DBHelper.getWebMeetingByMid(gid).getMname());
                    canonicFromStr = fromUri;
                }
                ContentResolver resolver = service.getContentResolver();
                if ((excelData != null) && t.equals("99")) {
                    Cursor cursor = resolver.query(ChatMessage.MESSAGE_URI, new String[] { "excel_table_id" },
                            "excel_table_id =? ", new String[] { tableId }, null);

                    if (cursor.getCount() != 0) {
                        cursor.close();
                        return;
                    }
                    if (excelData.total.equals(excelData.order)) {
                        resolver.insert(ChatMessage.MESSAGE_URI, chatMessage.getContentValues());
                    }

                    cursor.close();
                } else {
                    Cursor cursor = resolver.query(ChatMessage.MESSAGE_URI, new String[] { "resource_id" },
                            "resource_id =? ", new String[] { chatMessage.getResourceId() }, null);
                    Logger.info("ParseXmlUtils", "parseGroupActionXmlMsg()...,group join in  insert the message to the DB..., msgValue:"
                            + v + ", msgType:" + t + ", isDuplicated:" + cursor);
                    if (cursor.getCount() != 0) {
                        return;
                    }
                    resolver.insert(ChatMessage.MESSAGE_URI, chatMessage.getContentValues());
                }
                Logger.info("ParseXmlUtils", "parseIMXmlMsg()..., insert the message to the DB..., tag:" + tag + ", text:" + webMessage
                        + ", canonicFromStr:" + canonicFromStr + ", receiver:" + uuid
                        + ", msgValue:" + v + ", msgType:" + t + ",rid:" + chatMessage.getResourceId());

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

                    if (!(AddressUtil.getUserName((CharSequence) canonicFromStr).equals(uuid)) && (preferenceStore.getFlag("set_notify"))) {
                        if (t.equals("99")) {
                            excelData.order.equals(excelData.total);
                        }
                        NotificationHelper.getInstance(service).showMessageNotification(chatMessage);
                    }
                }

            }

            if (!(tag.equals("p"))) continue;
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
            if (!v.equals("0") && !v.equals("4") && !v.equals("10") && !v.equals("14")) {
                fileType = COMMON_FILE_TYPE_ALT;
            } else {
                fileType = commonFileType;
                g = gid;
            }
            if (displayName.endsWith("_record.emi")) {
                fileType = OV_TYPE;
            }
            if (!(displayName.endsWith("_record.emi")) && isDocumentFile(displayName)) {
                fileType = DOCUMENT_MIME_TYPE;
            }
            String str30 = FileDownloadTask.downloadDir + g + "/" + number + "/" + displayName;
            if (FileMimeHelper.getMimeType(displayName).equals("video/*")) {
                str30 = FileDownloadTask.downloadDir + g + "/" + number + ".mp4";
            } else if (displayName.endsWith("_thumbnail")) {
                str30 = FileDownloadTask.downloadDir + g + "/" + number;
            }
            if (!isWithinDir(FileDownloadTask.downloadDir, str30)) {
                Logger.info("ParseXmlUtils", "parseIMXmlMsg()..., skip file with invalid path, name:" + number);
                continue;
            }
            Logger.info("ParseXmlUtils", "parseIMXmlMsg()..., tag:[file]," + ", name\uff1a" + number
                    + ", displayName\uff1a" + displayName + ", link\uff1a" + link + ", size\uff1a" + size
                    + ", piece\uff1a" + str18 + ", sender\uff1a" + g + ", username\uff1a" + str19
                    + ", password\uff1a" + "***" + ", path\uff1a" + str30 + ", mime\uff1a" + fileType);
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
                if ((v.equals("1") || v.equals("11")) && sender.equals(myself)) {
                    g = receiver;
                }
                FileTransferHelper.getInstance().setContext(service);
                Logger.info("ParseXmlUtils", "sender:" + g + ",sender1:" + sender + ",receiver:" + uuid + ",receiver1:" + receiver);
                if (isOpen != 0 && !CommonUtils.isConferenceMsg(v)) {
                    FileTransferHelper.getInstance().receivedFile(v, t, g, displayName, str30, number, fileType, size, sender.substring(4), "" + l2, k, l, isAck);
                    continue;
                }
                FileTransferHelper.getInstance().receivedFile(v, t, g, displayName, str30, number, fileType, size, sender, "" + l2, k, l, isAck);
                continue;
            }
            cursor.close();
        }

        if (k.equals(preferenceStore.getValue("max_msg_id"))) {
            service.sendBroadcast(new Intent("over"));
        }
    }
}
