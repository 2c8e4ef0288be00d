package com.obvaren.emicall.utils;

import android.content.Context;
import android.content.Intent;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.api.SipMessage;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.ServerInfo;
import com.obvaren.emicall.models.WebMeeting;
import com.obvaren.emicall.service.SipService;
import com.obvaren.emicall.web.WebURlUtil;
import java.util.ArrayList;
import java.util.Iterator;
import org.dom4j.Element;

/**
 * Helpers that parse server XML messages and update local group, channel
 * and message data.
 */
public class ParseXmlUtils {
	public static String SERVER_MIME_TYPE_TEXT_PLAIN = "text/plain";
	public static String SERVER_MIME_TYPE_TIPS = "notify/tips";
	private static String server = "";

	//得到call back 号码
	private static void parsePbxNoXmlMsg(Element element,Context context){

		//得到属性值	
		String number = element.attributeValue("n");
		EmiCallApplication app = (EmiCallApplication)context.getApplicationContext();
		app.setCallbackNo(number);
		Log.i("ParseXmlUtils","PBX:"+number);

	}


	//element 中的 current 是否是 i(administrative)
	//如果是i(administrative),添加 c 为频道
	//u,增加用户	
	private static boolean parseOnlineINfoXmlMsg(Element current, Context mcontext){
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
				// Returning true stops processing of the remaining child elements, not just this
				// one. A missing "a" attribute on a "u" element below only leaves the loop and
				// returns false.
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
					// The removal broadcast is sent for every non-"i" action, even when the parent
					// is neither "i" nor "m" and nothing was removed.
					Intent intent = new Intent("com.obvaren.emicall.CHANNEL_REMOVED");
					mcontext.sendBroadcast(intent);
				}



			}
			//用户上下线处理
			else if("u".equals(parser.getName())){

				//只处理a(administrative)标签，其他标签直接返回
				if (!"a".equals(current_name)) {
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
					// If no display name is given, the number is used in its place.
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
		boolean isExits = DBHelper.getInstance().getMessageByMidAndType(userId, "7");
		long currenttime = Long.parseLong(messageTime);
		String realTime="";
		//消息值为2时，设置本人地址并加大时间戳
		if (!messageValue.equals("")&&messageValue.equals("2")) {
			realTime="sip:"+WebURlUtil.getInstance().getUserName()+"@"+WebURlUtil.getInstance().getServer();
			// Adding a large offset to the timestamp makes this placeholder record sort after
			// ordinary entries that use real times. 3153600000000 ms is 365 days times 100.
			currenttime+=3153600000000L;			
		}

		//全国工作组(消息值为12)，设置本人地址并加大时间戳
		if (!messageValue.equals("")&&messageValue.equals("12")) {
			realTime="sip:"+WebURlUtil.getInstance().getUserName()+"@"+WebURlUtil.getInstance().getServer();
			// This offset is twice the value-2 offset, 6307200000000 ms, so a value-12 group sorts
			// after value-2 groups as well.
			currenttime+=6307200000000L;			
		}

		String head = "";

		if (isExits == false) {
			SipMessage msg_null_table = new SipMessage("SELF",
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
			msg_null_table.setLRid(messageLRid);
			context.getContentResolver().insert(SipMessage.MESSAGE_URI, msg_null_table.getContentValues());
		}
	}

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
		// GROUP_EDIT is null when mid is null; otherwise it is whatever the database returns for
		// that mid.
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

		// The server's "s" value is in seconds, so appending "000" gives milliseconds, e.g.
		// 1400000000 becomes 1400000000000. A negative or empty value would not parse.
		long currenttime = Long.parseLong(when + "000");		
		int type    = 1;

		//通过号码获取中文名字
		String userNames = "";

		String[] array_s=member.split(",");
		for(int i=0;i<array_s.length;i++){

			ContactItem item = null;
			// Accounts shorter than 8 characters are looked up as plain accounts. Longer ones are
			// split into a 4-character prefix and the rest, e.g. "12345678" becomes "1234" and
			// "5678".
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
		// Drops the trailing comma left by the loop. An empty member string yields one empty name.
		if(userNames.endsWith(",")){
			userNames=userNames.substring(0, userNames.length()-1);
		}

		String number_notifyTip =userNames;
		// server is initialised to an empty string and is not assigned in this class, so these
		// addresses have an empty host unless it is set elsewhere.
		String to = "sip:"+ queryid+"@"+server;

		SipMessage msg_notify = null;	
		String groupName = "";
		String id   = "<"+ to+":"+ WebURlUtil.getInstance().getPort()+">";

		String number_notify = "sip:"+ queryid+"@"+server;
		String sender = "sip:"+ WebURlUtil.getInstance().getUserName()+"@"+server;
		if(bInsert){
			msg_notify = new SipMessage(number_notify,sender, to,
					number_notifyTip+"  加入工作组 ", SERVER_MIME_TYPE_TIPS,  currenttime,
					type, id, member,groupName);
		}
		else

		{
			msg_notify = new SipMessage(number_notify,sender, to,
					number_notifyTip+"  退出工作组 ", SERVER_MIME_TYPE_TIPS,  currenttime,
					type, id, member,groupName);
		}

		Log.i("ParseXmlUtils","WebURlUtil.getInstance().getUserName() ："+WebURlUtil.getInstance().getUserName()	);
		String strMaxRid =  DBHelper.getInstance().getMaxRidByMid(context, number_notify);
		// When the conversation has messages, the tip takes lrid equal to the current max and rid
		// equal to max plus one, e.g. max 41 gives lrid 41 and rid 42.
		if(!strMaxRid.equals("")){
			int maxlrid = Integer.parseInt(strMaxRid);
			int maxrid = maxlrid+1;
			msg_notify.setLRid(maxlrid+"");
			msg_notify.setRid(maxrid+"");
			Log.i("ParseXmlUtils","maxlrid:"+maxlrid);
			Log.i("ParseXmlUtils","maxrid:"+maxrid);
		}

		msg_notify.setRead(true);
		context.getContentResolver().insert(SipMessage.MESSAGE_URI, msg_notify.getContentValues());
	}

	private static void addLocalGroupMembers(Context context, String queryid, String member){
		WebMeeting w = DBHelper.getInstance().getWebMeetingByMid(queryid);
		// getWebMeetingByMid may return null for an unknown mid, and w is then dereferenced, so
		// callers must pass an existing group.
		ArrayList<String> str_local = CommonsUtils.getSingleArr(w.getUid());
		ArrayList<String> str_server = CommonsUtils.getSingleArr(member);

		ArrayList<String> str_del = new ArrayList<String>();
		if (str_local != null && str_local.size() > 0){
			Iterator<String> it_server=str_server.iterator();
			while(it_server.hasNext()){
				String temp = it_server.next();
				// Server members not yet stored locally are appended, so members already present
				// are never duplicated.
				if(!str_local.contains(temp)){
					str_del.add(temp);
					str_local.add(temp);
				}

			}
		}
		if (str_local != null && str_local.size() > 0) {
		}

		w.setUid(CommonsUtils.getStrArr(str_local));

		DBHelper.getInstance().updateWebMeetingByMid(w);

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
		if (mPreferencesProviderWrapper.getPreferenceBooleanValue(
				"IS_SUPER_IP", false)) {
			IS_NATIONAL_COMPANY_MODE = true;
			esn = mPreferencesProviderWrapper.getPreferenceStringValue("ep_id", "");	
		}
		// In national mode, members of types 10 and 14 are stored with the esn prefix, so the
		// username must carry the same prefix before it is compared with removed members.
		if(IS_NATIONAL_COMPANY_MODE && !messageValue.equals("")&&(messageValue.equals("10")||messageValue.equals("14"))){
			username=esn+WebURlUtil.getInstance().getUserName();
		}else{
			username=WebURlUtil.getInstance().getUserName();
		}

		if (str_local != null && str_local.size() > 0){
			Iterator<String> it_server=str_server.iterator();
			while(it_server.hasNext()){
				String temp = it_server.next();
				Iterator<String> it_remove=str_local.iterator();
				while(it_remove.hasNext()){
					String string = (String) it_remove.next();
					if(string.equals(temp)){
						str_del.add(temp);
						// Removing from str_local while iterating it is only tolerated because the
						// loop breaks right after the remove; continuing with it_remove after the
						// change would throw ConcurrentModificationException.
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

		if(str_del.contains(username)){

			DBHelper.getInstance().deleteWebMeetingByMid(queryid);
			DBHelper.getInstance().deleteMessageByMid(queryid,false);
			sendUpdateBrocast(context, "GROUP_DELETE_SUCC", queryid,"s");
		}
		else{
			w.setUid(uids);
			DBHelper.getInstance().updateWebMeetingByMid(w);
		}
	}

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
						// Only types 10 and 14 carry the "e" attribute. Its value is prefixed to
						// every number, so stored members match the esn-prefixed username built in
						// removeLocalGroupMembers.
						if (!type.equals("")&&(type.equals("10")||type.equals("14"))) {
							esn= element.attributeValue("e");
						}else {
							esn="";
						}
						Log.i("ParseXmlUtils","parseSelfInGroupXmlMsg()...,esn:"+esn);
						// Throws if a "u" child has no "n" attribute. A value holding several
						// comma-separated numbers adds one entry per number.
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
				String base64_name = Base64Encode.decodeString(name);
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

				// Only the part before the first "_" is kept. A missing "u" attribute would throw
				// here.
				creater = creater.split("_")[0];
				w.setDescription(creater);	
				w.setMtime(when + "000");
				//查询数据库中是否存在此工作组，如果有则更新，没有则新增
				WebMeeting webMeeting = DBHelper.getInstance().getWebMeetingByMid(queryid);
				if(webMeeting == null){
					Log.i("ParseXmlUtils", "parseSelfInGroupXmlMsg insertMeetingtab");
					DBHelper.getInstance().insertData(w);
				}else{
					Log.i("ParseXmlUtils", "parseSelfInGroupXmlMsg updateMeetingtab");
					DBHelper.getInstance().updateWebMeetingByMid(w);
				}
				//消息记录表
				if (type!=null) {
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
					// This assumes the "w_all" group already exists. A missing row would throw,
					// unlike the "n_all" branch below, which creates it.
					local_w = DBHelper.getInstance().getWebMeetingByMid("w_all");
					local_w.setMRID(local_rid);
					local_w.setXRID(local_lastrid);
					DBHelper.getInstance().updateWebMeetingByMid(local_w);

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

					if (local_w==null) {
						Log.i("ParseXmlUtils", "initMessages():, "+q_id);
						local_w = new WebMeeting();
						// The creation time is corrected by the stored local-to-server time
						// difference.
						long createTime = System.currentTimeMillis() - OperationWithJson.getTimeDiff(mservice);
						local_w.setMid(q_id);
						PreferencesProviderWrapper mPreferencesProviderWrapper = new PreferencesProviderWrapper(mservice);
						String super_name = mPreferencesProviderWrapper.getPreferenceStringValue("super_name","");		
						local_w.setMname(super_name);
						local_w.setQuantity("12");
						local_w.setMRID(local_rid);
						local_w.setXRID(local_lastrid);
						local_w.setMtime(createTime + "");
						local_w.setDescription("web");
						DBHelper.getInstance().insertData(local_w);
						// The new national group gets a value-12 placeholder with rid and lrid
						// "0".
						insertNullMessage(mservice, q_id, local_w.getMtime(), "12", local_w.getMname(),"0","0");	
					}else {
						local_w.setMRID(local_rid);
						local_w.setXRID(local_lastrid);
						DBHelper.getInstance().updateWebMeetingByMid(local_w);
					}
					//请求最近10条消息
					requestMoreMsgBroadcast(mservice,"0","0","",local_lastrid,local_rid,"n_all","10","0");
				}
			}else if("continue".equals(parser.getName())){
				Log.i("ParseXmlUtils", "parseSelfInGroupXmlMsg continue");
				//如果为内部企业或者平台国办
				if (type!=null && (type.equals("0")||type.equals("2")||type.equals("4"))) {
					Log.i("ParseXmlUtils", "parseSelfInGroupXmlMsg local continue");
					mservice.sendOrderMessage( 
							BuildXmlUtils.requestQuerySelfInGroupXml("x", rid), WebURlUtil.getInstance().getAccount().id);	
				}
				//如果为新国办企业
				else {
					Log.i("ParseXmlUtils", "parseSelfInGroupXmlMsg national continue");
					mservice.sendOrderMessage( 
							BuildXmlUtils.requestQuerySelfInGroupXml("m", rid), WebURlUtil.getInstance().getAccount().id);	
				}
			}
		}
	}
}
