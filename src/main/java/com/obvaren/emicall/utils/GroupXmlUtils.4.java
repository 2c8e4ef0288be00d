package com.obvaren.emicall.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.ChatMessage;
import com.obvaren.emicall.cache.contact.ContactCache;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.models.PttCallLogItem;
import com.obvaren.emicall.models.ServerInfo;
import com.obvaren.emicall.models.SessionInfo;
import com.obvaren.emicall.models.WebMeeting;
import com.obvaren.emicall.service.NotificationHelper;
import com.obvaren.emicall.ui.ConferenceListActivity;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.dom4j.Element;

public final class GroupXmlUtils {
    private static SimpleDateFormat dateFormat = new SimpleDateFormat();
    static boolean initialized = false;
    static boolean refreshed = false;
    public static String pidfMimeType = "application/pidf+xml";
    public static String TEXT_MIME_TYPE = "text/plain";
    public static String notifyTipsType = "notify/tips";
    public static String commonFileType = "common_file";
    public static String webviewPlainType = "webview/plain";
    public static String checkinFileType = "checkin_file";
    private static String serverDomain = "";

    /**
     * 每秒广播一次按服务器时间推算的当前时间
     */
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
            // 服务器时间与本地时间之差（秒）
            long offset = Long.parseLong(element.attributeValue("sec")) - System.currentTimeMillis() / 1000L;
            // Only setting running to false ends the loop; an interrupt is caught and logged, so
            // the thread keeps going.
            while (running) {
                long serverTime = System.currentTimeMillis() / 1000L + offset;
                Intent intent = new Intent("update_time");
                intent.putExtra("time", serverTime);
                context.sendBroadcast(intent);
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles a conference update: type "3" and "4" read meeting attributes, child elements update
     * session membership for the current conference, then control, reserve and status broadcasts
     * follow. Returns true when processing stops early, false when it completes.
     */
    private static boolean parseTeleConferenceMsg(Element TC, Context context){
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
			// Any other type leaves delete null, so the final status broadcasts depend only on the
			// current conference number; for these types the last step sends nothing.
			delete=null;
		}
		
		// With no child elements, only a status broadcast is sent, and only when this is the
		// conference currently shown.
		if (TC.elementIterator().hasNext() == false && ConferenceListActivity.currentConferenceNumber.equals(number)) {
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

			// A child with fewer than two attributes ends all processing at once, skipping the
			// self-entry and every broadcast that follows.
			if(U.attributeCount()<2){
				return true;
			}
			
			String controlnumber = U.attributeValue("n");
			String state = U.attributeValue("v");
			
			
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
				
				// A member is added to the control list only when state is "1"; a null state here
				// throws.
				if(controlFlag==false && state.equals("1")){
					ServerInfo.getInstance().controlList.add(controlnumber);
				}
			} else {
				
				String details = U.attributeValue("p");
				String details1 = U.attributeValue("a");
				boolean isSelf = false;
				context.getApplicationContext();
				ContactItem myContact = LocalContactDBHelper.getInstance().getContactByPhone(EmiCallApplication.getCurrentSipProfile().phone);
				// The own id is "9" followed by the mobile number; the same form is used for "me"
				// below.
				if (details.equals("9"+myContact.mobile)) {
					isSelf = true;
				}
				if (details1.equals("h")) {// 出席
					if(ConferenceListActivity.currentConferenceNumber.equals(number)){
						String tsxInfo = U.attributeValue("r");
						if( tsxInfo!=null){
							Intent broadcastIntent = new Intent("com.service.CALL_TSX_INFO");
							broadcastIntent.putExtra("call_tsx_info", Integer.valueOf(tsxInfo));
							context.sendBroadcast(broadcastIntent);
						}
						
						// Each branch below returns true when the message belongs to a conference
						// other than the one shown, so later children and the final broadcasts are
						// skipped.
						SessionInfo.getInstance().joinedList.put(details, new ContactItem());
						SessionInfo.getInstance().setLast(details);
						SessionInfo.getInstance().add(details, isSelf?1:0, false, false);
						type = 1;
						lastId = details;
					}else{
						return true;
					}
				} else if (details1.equals("j")) {// 加入
					if(ConferenceListActivity.currentConferenceNumber.equals(number)){
						SessionInfo.getInstance().add(details, isSelf?1:0, false, true);
						type = 0;
					}else{
						return true;
					}
				} else if (details1.equals("m")) {//禁言
					if(ConferenceListActivity.currentConferenceNumber.equals(number)){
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
					if(ConferenceListActivity.currentConferenceNumber.equals(number)){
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
					if(ConferenceListActivity.currentConferenceNumber.equals(number)){
						// A leaving member who had joined counts as type 1; one never seen joining
						// is recorded as rejected with type 3.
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
					if(ConferenceListActivity.currentConferenceNumber.equals(number)){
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
					if(ConferenceListActivity.currentConferenceNumber.equals(number)){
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
		String me = "9" + myContact.mobile;
		// Ensures the local user is always listed in the session, initially in the rejected list,
		// if no child added them.
		if(SessionInfo.getInstance().hasName(me)==false){
			SessionInfo.getInstance().add(me, 1, false, false); //添加自己
			SessionInfo.getInstance().rejectedList.put(me, new ContactItem());
		}
		
		// 通知会议控制列表更新
		Intent intent = new Intent("calllogs_update");
		context.sendBroadcast(intent);
		
		//can reserve or not
		if(tc!=null&&tc.equals("3")){
			// With no usable switch number, the meeting can't be joined now; only a delete action
			// ("d") triggers cleanup. Any other switch number announces it as reservable instead.
			if(switchNumber == null  || switchNumber.equals("") || switchNumber.equals("0")){
				if(delete!=null&&delete.equals("d")){//deleted
					for(String controlnumber:ServerInfo.getInstance().allList){
						if (controlnumber.equals(number) ) {
							// Removing inside for-each is followed right away by break, so the
							// iterator is never advanced after the change.
							ServerInfo.getInstance().allList.remove(controlnumber);
							break;
						}
					}
					PttCallLogItem log = DBHelper.getInstance().queryCallLogByNumber(number);
					// queryCallLogByNumber's result is used without a null check, so a meeting
					// with no log entry throws here.
					log.setIsRecord(StringUtils2.toInt(is_record)>0);
					int len = StringUtils2.toInt(length);
					// Length is in minutes and stored as seconds, e.g. 45 becomes "2700"; it is
					// set only for meetings this user controls.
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
					// 99 marks that the meeting was deleted, as opposed to the member-change types
					// 0, 1, 3 and 7.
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
				// Type "3" uses an ordered broadcast for can_reserve, while type "4" sends a
				// normal one.
				context.sendOrderedBroadcast(broadcastIntent, null);	
			}
			
			// delete is null only when the "a" attribute was absent, so a meeting action
			// suppresses this member update.
			if(ConferenceListActivity.currentConferenceNumber.equals(number) && delete == null){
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
			
			if(ConferenceListActivity.currentConferenceNumber.equals(number) && delete == null){
				Intent broadcastIntent = new Intent("com.service.CALL_TSX_INFO");
				call_tsx_info = type;
				broadcastIntent.putExtra("call_tsx_info", call_tsx_info);
				context.sendBroadcast(broadcastIntent); 
			}
		}
		return false;
		
    }

    /**
     * Stores a server notification in the message center and broadcasts it; any failure, such as a
     * bad "t" date, is logged and the message is dropped.
     */
    private static void parseNotifyMsg(Element Notify, Context context){
    	
		PreferenceStore prefs = new PreferenceStore(context);

		try {
			String webmsg = Notify.getText();
			String timeDate = Notify.attributeValue("t");
			Logger.info("ParseXmlUtils", "parse Notification Message:" + timeDate + "," + webmsg);
			// The shared static formatter gets its pattern reset on every call; the instance is
			// not synchronized, so concurrent callers can interfere with each other.
			dateFormat.applyPattern("yyyy-MM-dd HH:mm:ss.SSS");
			Date date = dateFormat.parse(timeDate);
			String[] splitWebMessage = splitWebMessage(webmsg);
			String chatContent = null;
			String myMime = TEXT_MIME_TYPE;
			// A message is treated as webview content only when both the first and fourth split
			// parts are present; the body is kept whole either way.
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
				if ( chatContent.contains(context.getResources().getString(R.string.meeting_number)) ){
					String confNumber = prefs.getString("set_conference_number", null);
					// Takes the text after the meeting number label, skipping a fixed 8 characters
					// from where the label starts, up to the passcode label; substring throws if
					// the passcode label is missing or comes first, and the catch below then drops
					// the whole notification.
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
			if (Notify.getName().equals("wc")) {
				// Pushes the timestamp 100 years (365-day years, 3153600000000 ms) into the
				// future, so these messages sort after ordinary ones by time.
				messageTime = messageTime+(100L*365*24*60*60*1000L);
			}
			
			chatMessage = new ChatMessage(uri, "SELF", "", chatContent,myMime,
					messageTime, 1, uri, "",
					uri);
			// 往消息中心写入消息
			ContentValues values = chatMessage.getContentValues();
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
				application.getCallService().notifyMessage(chatMessage);
			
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
		boolean ret = false;
		String nodeName = root.getName();

		ServerInfo onlineInfo = ServerInfo.getInstance();
		Logger.info("ParseXmlUtils", "Parse online Xml Msg:" + nodeName);
		Iterator<Element> itChannelUsers = root.elementIterator();
		while (itChannelUsers.hasNext()) {
			Element e = itChannelUsers.next();
			if (e.getName().equals("c")) {
				String channelNumber = e.attributeValue("n");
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
					if (displayName == null)
						displayName = name;

					String action = e.attributeValue("a");
					if (action == null) {
						// Unlike the other missing-attribute cases, a missing action here stops
						// with false.
						ret = false;
						break;
					}
					
					Logger.info("ParseXmlUtils", "nm:" + displayName + "," + "action:"
							+ action + "," + "number:" + name);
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
		// Nothing is inserted if the phone already has a type "7" record; time must be numeric
		// text or parseLong throws.
		boolean hasMiss = DBHelper.getInstance().hasMessageOfType(phone, "7");
		long callTime = Long.parseLong(time);
		
		String remotenumber = "";
		if(!state.equals("") && state.equals("2") ){
			remotenumber = "sip:"+ WebUrlManager.getInstance().getUserName()+ "@"+ WebUrlManager.getInstance().getServerHost();
			// State "2" records are shifted 100 years ahead and state "12" records 200 years
			// ahead, so that time ordering puts them in separate bands above normal call records.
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
			callLogChatMsg.setRead(true);
			callLogChatMsg.setCallState(state);
			callLogChatMsg.setReadFlag(isRead);
			callLogChatMsg.setRid(callID);
			callLogChatMsg.setLastRid(ridInfo);
			final ContentValues values = callLogChatMsg.getContentValues();
			// 通过ContentProvider自动写入数据库
			context.getContentResolver().insert(
					ChatMessage.MESSAGE_URI, values);
		}
	}
    private static void sendGroupUpdateBroadcast(Context context, String groupType, String groupId, String groupRes) {
    	// A result of "1" is reported as "s"; other values pass through unchanged.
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
		
		// Extra is null when no group id was given or no meeting was found.
		broadcastIntent.putExtra("GROUP_EDIT", myMeeting);
		context.sendBroadcast(broadcastIntent); 
    }
    
    
    private static void sendMemberRemovedMessage(Context context, String groupId, String uids, long date) {
		if (uids.equals("")) {
			Logger.info("ParseXmlUtils", "no member to remove!");
			return;
		}
		// Appends three zero digits to turn seconds into milliseconds, e.g. 1700000000 becomes
		// 1700000000000; equivalent to multiplying by 1000 for non-negative values.
		date = Long.parseLong(date + "000");
		String uidsWithName = "";
		String[] uidArr = uids.split(",");
		for (int i = 0; i < uidArr.length; i++) {
			ContactItem user;
			// Ids of 8 or more characters are split into a 4-character prefix and the rest for
			// lookup; shorter ids use a plain lookup. Unknown ids are shown as raw ids.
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
		// Rid numbering continues from the last stored resource id, e.g. 41 gives lastRid 41 and
		// rid 42; with none stored, no rids are set.
		if (!maxlrid.equals("")) {
			int lrid = Integer.parseInt(maxlrid);
			int rid = lrid + 1;
			chatMessage.setLastRid("" + lrid);
			chatMessage.setRid("" + rid);
			Logger.info("ParseXmlUtils", "maxlrid:" + lrid);
			Logger.info("ParseXmlUtils", "maxrid:" + rid);
		}
		chatMessage.setRead(true);
		ContentValues values = chatMessage.getContentValues();
		context.getContentResolver().insert(ChatMessage.MESSAGE_URI, values);
	}
    
    
    private static void addMeetingMembers(String meetingId ,String newUids){  
		WebMeeting myMeeting=DBHelper.getInstance().getWebMeetingByMid(meetingId);
		ArrayList<String> uids= CommonUtils.parseCommaList(myMeeting.getUid());//原有
		ArrayList<String> newUidsList= CommonUtils.parseCommaList(newUids);//新加入
		// New ids are merged only when the meeting already has members, skipping duplicates; an
		// empty member list stays empty and the new ids are not stored.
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
}
