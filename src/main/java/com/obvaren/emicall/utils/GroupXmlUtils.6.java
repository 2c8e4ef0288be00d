package com.obvaren.emicall.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.ChatMessage;
import com.obvaren.emicall.cache.contact.ContactCache;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.FileTransferHelper;
import com.obvaren.emicall.models.WebMeeting;
import com.obvaren.emicall.service.SipService;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public final class GroupXmlUtils {

    public static String pidfContentType = "application/pidf+xml";
    public static String notifyTipsType = "notify/tips";
    static boolean enabled = true;
    private static String serverDomain = "";
    private static SimpleDateFormat dateFormat = new SimpleDateFormat();
    static final class TimeUpdateThread extends Thread {

        public boolean running = true;
        public Context context;
        public Element element;

        public TimeUpdateThread(Context cxt, Element e) {
            context = cxt;
            element = e;
        }

        @Override
        public final void run() {
            long off = (Long.parseLong(element.attributeValue("sec")) - (System.currentTimeMillis() / 1000));
            while (running) {
                long t = (System.currentTimeMillis() / 1000) + off;
                Intent intent = new Intent("update_time");
                intent.putExtra("time", t);
                context.sendBroadcast(intent);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void handleGroupActionXml(String xmlMsg, SipService context, String timeStamp, String rId, String lrId) {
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
            Document x = null;
            try {
                x = xr.read(new ByteArrayInputStream(trimToRootEnd(xmlMsg).getBytes("UTF-8")));
                Element data = x.getRootElement();
                if (!"m".equals(data.getName())) {
                    // not a group action message
                } else {
                    mid = data.attributeValue("g");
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

                if (!action.equals("") && (action.equals("0") || action.equals("10") || action.equals("4") || action.equals("14"))) {
                    if (msgType.equals("20")) {// 会议创建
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
                            CursorUtil.close(cursor);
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
                            CursorUtil.close(cursor);
                        }
                    } else if (msgType.equals("23")) {// 解散会议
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

                        boolean isDuplicated = false;
                        ContentResolver cr = context.getContentResolver();
                        Cursor cursor = cr.query(ChatMessage.CONTENT_URI, new String[]{"resource_id"},
                                "resource_id =? ", new String[]{cm.getResourceId()}, null);
                        if (cursor == null || cursor.getCount() == 0) {
                            cr.insert(ChatMessage.CONTENT_URI, cm.toContentValues());
                        } else {
                            isDuplicated = true;
                        }
                        CursorUtil.close(cursor);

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
                                if (wm.getDescription().equals(WebUrlManager.getInstance().getUserName())) {
                                    try {
                                        new DeleteGroupThread(wm).start();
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
                        CursorUtil.close(cursor);
                    }
                }

            } catch (Exception e) {
                Logger.info("ParseXmlUtils", "\te.printStackTrace():" + e.toString());
                e.printStackTrace();
            }
        }
    }

    private static void sendAllowNotifyBroadcast(Context context, String mid, String allow) {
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

        if (lastRidLocalToWeb.equals("") || maxRidDBLocal.equals("") || maxRidDBNational.equals("") || maxRidNational.equals("")) {
            return ;
        }

        if (Integer.parseInt(lastRidLocalToWeb) < Integer.parseInt(maxRidDBLocal) || Integer.parseInt(maxRidDBNational) < Integer.parseInt(maxRidNational)) {
            String epid = String.format("%08x", Integer.parseInt(WebUrlManager.getInstance().getEnterpriseId()));
            String userid = WebUrlManager.getInstance().getUserName() + "_" + epid;
            String requestXml = BuildXmlUtils.buildMoreMessageXml(userid, lastRidLocalToWeb, "" + (Integer.parseInt(maxRidDBLocal) + 1), mLocalid, maxRidDBNational, "" + (Integer.parseInt(maxRidNational) + 1), mNationalid, createTime, mMaxCount);
            SipService.sendRequest(requestXml, WebUrlManager.getInstance().getProfile().uri);
            Logger.info("ParseXmlUtils", "requestMoreMsgBroadcast(), REQUEST_MORE_MESSAGE , mLocalid:" + mLocalid + ", minLocalRid:" + lastRidLocalToWeb + ", maxLocalRid:" + maxRidDBLocal + ", mNationalid:" + mNationalid + ", maxNationalDbRid:" + maxRidDBNational + ", maxNationalRid:" + maxRidNational);
        }
    }

    private static String stripUnderscoreSuffix(String v) {
        return v.contains("_") ? v.split("_")[0] : v;
    }

    private static String trimSipAddress(String sip) {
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

}
