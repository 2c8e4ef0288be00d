package com.obvaren.emicall.utils;

import android.content.Context;
import android.content.Intent;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.WebMeeting;
import com.obvaren.emicall.service.SipService;
import java.util.ArrayList;
import java.util.Iterator;

import org.dom4j.Element;

public final class GroupXmlUtils
{
    public static String pidfContentType = "application/pidf+xml";

    // Broadcasts the server-adjusted time once per second while running
    static final class TimeUpdateThread extends Thread
    {
        public boolean running = true;
        public Context context;
        public Element element;

        public TimeUpdateThread(final Context context1, final Element element1) {
            this.context = context1;
            this.element = element1;
        }
        @Override
        public final void run() {
            // The offset is taken once from the "sec" attribute in seconds; e.g. sec=1000 when the
            // local clock reads 990 gives an offset of 10, and every later tick adds 10.
            final long calculateTimeDiff = Long.parseLong(this.element.attributeValue("sec")) - System.currentTimeMillis() / 1000L;
            // The loop ends only when running is set false from outside; an interrupt is logged
            // and the loop goes on.
            while (this.running) {
                long realTime = System.currentTimeMillis() / 1000L + calculateTimeDiff;
                final Intent intent = new Intent("update_time");
                intent.putExtra("time", realTime);
                this.context.sendBroadcast(intent);
                try {
                    Thread.sleep(1000L);
                }
                catch (final InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Takes the ids in memberIds off the stored member list of group groupId and saves the rest,
     * or deletes the group if the local user was removed.
     */
    private static void removeLocalGroupMembers2(final Context context, final String groupId, final String memberIds, final long timeStamp, final String groupValue) {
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
        // For group kinds "10" and "14" on a super-IP account, stored member ids carry the "ep_id"
        // prefix, so the local name must carry it too before comparing.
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
                        // Removing by value while the loop holds an iterator is safe here only
                        // because the break leaves that iterator at once; the outer loop then
                        // makes a fresh one. Each requested id drops at most one matching entry.
                        currentMembers.remove(member);
                        break;
                    }
                }
            }
        }
        // Others are told of a removal only when members remain, the local user is not among those
        // removed, and at least one requested id was actually a member. An empty intersection
        // sends nothing.
        if (currentMembers != null && currentMembers.size() > 0 && !matchedMembers.contains(userName) && matchedMembers.size() > 0) {
            final String joinWithComma = CommonUtils.joinWithComma(matchedMembers);
            final String removedMembers = "" + joinWithComma.toString();
            final String removedMembersCopy = "" + joinWithComma.toString();
            sendMemberRemovedMessage(context, groupId, removedMembers, timeStamp);
        }
        final String joinWithComma2 = CommonUtils.joinWithComma(currentMembers);
        Logger.info("ParseXmlUtils", "removeLocalGroupMembers()...isSelf:" + matchedMembers.contains(userName) + "username:" + userName);
        // When the local user is among the removed ids, the whole group row and its message types
        // are dropped and the member list is never rewritten.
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
	
    /**
     * Handles one reply listing the groups the user is in: "m" items create or update groups, "ma"
     * items set the message id range for the company-wide groups, and "continue" asks for the next
     * page.
     */
    private static void parseSelfInGroupXmlMsg2(final Element element, final SipService sipService) {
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
                // value and maxRid live outside the loop so that a later "continue" item reuses
                // those of the last "m" item seen; with no "m" item, value stays "0" and maxRid
                // stays empty.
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
                        // removeLocalGroupMembers2.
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
								// For kind "10", e="E1" and n="a,b" yield "E1a,E1b,"; the trailing
								// comma is cut off below.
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
                // Only the part of the creator before the first "_" is kept; a creator with no "_"
                // is kept whole.
                webMeeting.setDescription(creator.split("_")[0]);
				// Appending "000" turns seconds into milliseconds, e.g. "1700" becomes "1700000".
				webMeeting.setMtime(timeStamp+"000");
                //取出的时间是单位秒，所以乘以1000，取到时间戳
                DBHelper.getInstance();
				// An existing row is overwritten by the freshly parsed values instead of being
				// inserted a second time.
				if(DBHelper.getWebMeetingByMid(queryId)==null){
                	Logger.info("ParseXmlUtils", "parseSelfInGroupXmlMsg insertMeetingtab");
                	DBHelper.getInstance();
                	DBHelper.insertWebMeeting(webMeeting);
				}else{
                	Logger.info("ParseXmlUtils", "parseSelfInGroupXmlMsg updateMeetingtab");
					DBHelper.getInstance();
                	DBHelper.updateWebMeeting(webMeeting);
				}
				// Only these kinds get a placeholder entry in the message list; any other value
				// saves no message.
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
                    // Assumes the "w_all" row already exists; only its id range is updated.
                    WebMeeting webMeeting = DBHelper.getWebMeetingByMid("w_all");
			        webMeeting.setMRID(mrid);
			        webMeeting.setXRID(xrid);
			        DBHelper.getInstance();
                    DBHelper.updateWebMeeting(webMeeting);
			        // The local range goes in the first three arguments and the national slots are
			        // zeroed; the "n_all" call below swaps these positions.
			        requestMoreMessages(xrid, mrid, "w_all", "0", "0", "", "10", "0");
                } else if (element2.attributeValue("n") != null) {
				    Logger.info("ParseXmlUtils", "parseSelfInGroupXmlMsg request latest 10  national company messages");
				    String mrid = element2.attributeValue("n");
                    String xrid = element2.attributeValue("x");
				
				    DBHelper.getInstance();
					WebMeeting nallMeeting = DBHelper.getWebMeetingByMid("n_all");
					// The national group row is made on first sight, named from the "super_name"
					// setting and dated with the server-adjusted clock.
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
				// Kinds "0", "2" and "4" page on with "x"; every other kind, including the default
				// when no "m" item came first, pages on with "m". Both send the last maxRid.
				if(value!=null&&(value.equals("0")||value.equals("2")||value.equals("4"))){
					Logger.info("ParseXmlUtils", "parseSelfInGroupXmlMsg local continue");					
					String requestMaXml = BuildXmlUtils.buildQuerySelfInGroupXml("x",maxRid);
					SipService.sendMessage(requestMaXml, WebUrlManager.getInstance().getProfile().messageTarget);
				}else{
					Logger.info("ParseXmlUtils", "parseSelfInGroupXmlMsg national continue");
					String requestMaXml = BuildXmlUtils.buildQuerySelfInGroupXml("m",maxRid);
					SipService.sendMessage(requestMaXml, WebUrlManager.getInstance().getProfile().messageTarget);
				}
					
			}
        }
    }

}
