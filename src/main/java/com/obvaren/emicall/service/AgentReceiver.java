/*
 * Dispatches broadcasts for the call agent by comparing the intent action against a fixed set of
 * strings. Registration changes flip the application's SIP-active flag, bind the SIP service or
 * clear server info, and then rebroadcast an account status change. The other actions do several
 * jobs: hand server XML to the group parser, store auto-downloaded voice messages, record SIP
 * response codes, request more group history, add a random feedback reply, and show toasts for
 * failures and resend/forward success. State is shared with the agent through its toast timestamp,
 * its pending target and response code, and the SMS send-type entry in its teleCallLoader.
 */
package com.obvaren.emicall.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.SipProfile;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.FileItem;
import com.obvaren.emicall.models.ServerInfo;
import com.obvaren.emicall.models.WebContactInfo;
import com.obvaren.emicall.ui.messages.MessageActivity;
import com.obvaren.emicall.utils.BuildXmlUtils;
import com.obvaren.emicall.utils.GroupXmlUtils;
import com.obvaren.emicall.utils.Logger;

import java.util.Random;

/**
 * Receiver owned by one EmiCallAgent; every branch reads or writes that agent's fields.
 */
final class AgentReceiver extends BroadcastReceiver {

	/**
	 * Source of the application, context, loader and throttling timestamp used by the branches.
	 */
	final EmiCallAgent agent;
	
	AgentReceiver(EmiCallAgent agent){
		super();
		this.agent = agent;
	}
	
	/**
	 * Each action is tested in its own if block rather than an else chain, but the strings differ,
	 * so at most one branch runs per intent.
	 */
	@Override
	public final void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();
		Logger.info("EmiCallAgent","Received Broadcast:"+action);
		if(action.equals("com.service.REGISTRATION_CHANGED"))
		{
			//reload sipProfile
			agent.app.reloadSipProfile();
			SipProfile currentSipProfile = EmiCallApplication.getCurrentSipProfile();
			// Without a current profile nothing changes and no status broadcast is sent.
			if(currentSipProfile == null) return;
			
			boolean activeAccount = agent.app.isAccountActive(currentSipProfile.id); //判断账号状态
			Logger.info("EmiCallAgent", "Account:" + currentSipProfile.id + ",new status:" + activeAccount + ",old:" + agent.app.isSipActive() );
			
			// Only transitions act: inactive to active sets the flag and binds the SIP service,
			// active to inactive clears the flag and the server info; an unchanged state does
			// neither.
			if(activeAccount){ // 之前没有登录，新的是需要登录的
				if (!agent.app.isSipActive()) {
					agent.app.setSipActive(true);
					
					agent.bindSipService();	
				}
			}else{
				if (agent.app.isSipActive()) {//之前有登录且正常
					agent.app.setSipActive(false);
					ServerInfo.getInstance().clear();
				} 
			}

			// Sent for every registration change that had a profile, even when the active state
			// did not change.
			Intent i = new Intent("com.service.ACCOUNT_STATUS_CHANGED");
			agent.context.sendBroadcast(i);
		}
		
		if (action.equals("emicall_parse_action")) {
			String requestBody = intent.getStringExtra("body");
			String from = intent.getStringExtra("from");
			String to = intent.getStringExtra("to");
			String id = intent.getStringExtra("id");
			long timestamp = intent.getLongExtra("time", 0);
			SipProfile sipProfile = (SipProfile)intent.getParcelableExtra("account");
			
			// All parsing and dispatch of the server XML happens in GroupXmlUtils on this
			// receiver's thread.
			GroupXmlUtils.parseServerXmlMessageInMainUi(requestBody, from, to, id, context, sipProfile);
		}
		if(action.equals("com.service.ACTION_AUTO_DOWNLOAD_VOICE_MESSAGE")) {
			String extra = intent.getStringExtra("extra");
			String rid = intent.getStringExtra("rid");
			String lrid = intent.getStringExtra("lrid");
			String msgValue = intent.getStringExtra("msgValue");
			String msgType = intent.getStringExtra("msgType");
			String date = intent.getStringExtra("date");
			String name = intent.getStringExtra("name");
			String displayName = intent.getStringExtra("displayName");
			String sender = intent.getStringExtra("sender");
			String path = intent.getStringExtra("body");
			boolean needReceipt = intent.getBooleanExtra("need_receipt", false);
			Logger.info("EmiCallAgent", "onReceive()..., action:" + action + 
					", name:" + name + ", displayName:" + displayName + ", path:" + path + 
					", extra:" + extra + ", rid:" + rid + ", lrid:" + lrid +
					", msgValue:" + msgValue + ", msgType:" + msgType + ", date:" + date +
					", sender:" + sender + ", needReceipt:" + needReceipt);
			DBHelper.getInstance().insertVoiceMessage2(agent.context, sender, path, name, extra,
					displayName, date, rid, lrid, msgValue, msgType, needReceipt);
			// Duration is updated after the insert and looked up by the same file path.
			DBHelper.getInstance().updateVoiceDuration(path);
		}

		if(action.equals("ACTION_SET_SIP_RESPONSE_CODE")){
			String sendMsg = intent.getStringExtra("sendMsg");
			int statusCode = intent.getIntExtra("statusCode",-1);
			// The code is recorded only while a target is pending and the sent message text
			// contains it; otherwise the broadcast is ignored.
			String target = agent.getPendingTarget();
			if(target!=null && sendMsg.contains(target))
				agent.setRespondCode(statusCode);
			
		}
		
		// receive group update broadcast ->REQUEST_MORE_MESSAGE
		if(action.equals("GROUP_UPDATE_SUCC_BROADCAST")) {
			String type = intent.getStringExtra("GROUP_UPDATE_TYPE");
			String result = intent.getStringExtra("GROUP_UPDATE_RESULT");
			String groupId = intent.getStringExtra("GROUP_ID");
			String minRid = intent.getStringExtra("minRid");
			String maxRid = intent.getStringExtra("maxRid");

			String hexUid;
			String sender;
			
			// The enterprise id is parsed as a decimal int and written as eight lowercase hex
			// digits, e.g. "255" becomes "000000ff", giving a sender such as "user_000000ff".
			hexUid = String.format("%08x", Integer.parseInt(WebUrlManager.getInstance()
					.getEnterpriseId()));
			sender = WebUrlManager.getInstance().getUserName() + "_" + hexUid;

			if(result.equals("s")) // success
			{
				// Nothing is done for a successful group creation.
				if(type.equals("GROUP_CREATE_SUCC"))
				{
				}
				if(type.equals("REQUEST_MORE_MESSAGE"))
				{
					if(EmiCallAgent.getInstance() == null)
						return; 
					if(groupId == null || "".equals(groupId))
						return;
					if(minRid.equals("") || maxRid.equals(""))
						return;
					
					int minRid_int = Integer.parseInt(minRid);
					int maxRid_int = Integer.parseInt(maxRid);
					
					// Example: minRid "5", maxRid "12" gives pull 7 and newMax 13, so the request
					// spans "5" to "13"; equal or inverted rids give pull ≤ 0 and nothing is sent.
					int pull = maxRid_int - minRid_int;
					int newMax = maxRid_int + 1;
					String order = "0";
					String revision = "0";
					if(pull > 0) {
						String body = BuildXmlUtils.buildMoreMessageXml(sender, groupId, minRid, "" + newMax, order, revision, "", "10", "1");
						EmiCallAgent.getInstance().sendOrder(body);
					}

				}
			}
			if(result.equals("f")) // fail
			{
				// Each failed update type has its own message; any type not listed falls back to
				// the generic group update failure text.
				if (type.equals("GROUP_CREATE_SUCC"))
					Toast.makeText(context, R.string.group_create_fail, Toast.LENGTH_SHORT).show();
				else if (type.equals("GROUP_DELETE_SUCC"))
					Toast.makeText(context, R.string.group_delete_fail, Toast.LENGTH_SHORT).show();
				else if (type.equals("GROUP_UPDATE_SUCC"))
					Toast.makeText(context, R.string.group_update_name_fail, Toast.LENGTH_SHORT).show();
				else if (type.equals("GROUP_MINUS_SUCC"))
					Toast.makeText(context, R.string.group_delete_member_fail, Toast.LENGTH_SHORT).show();
				else if (type.equals("GROUP_PLUS_SUCC"))
					Toast.makeText(context, R.string.group_add_member_fail, Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(context, R.string.group_update_fail, Toast.LENGTH_SHORT).show();
			}
		}
		if(action.equals("ACTION_SDCARD_NOT_EXITS")) {
			long currentTime = System.currentTimeMillis();
			// Toast internal 1500ms
			if(currentTime - agent.timestamp >= 1500) {
				Toast.makeText(context, R.string.sdcard_exit, Toast.LENGTH_SHORT).show();
				agent.timestamp = System.currentTimeMillis();
			}
		}
		if (action.equals("file_trans_update_item_group")) {
			FileItem fi = (FileItem) intent.getSerializableExtra(
					"file_trans_file_item");
			if (fi == null)
				return;
			// Only failed uploads raise a toast; other transfer states are ignored.
			if ("file_trans_type_upload".equals(fi.getFileTransType()) 
					&& "upload_failed".equals(fi.getFileTransState())) {
				Toast.makeText(context, R.string.group_upload_fail, Toast.LENGTH_SHORT).show();
			}
		}

		//EmiCloud Message Received 
		if (action.equals("com.service.MESSAGE_RECEIVED_STATUS")) 
		{
			String sender = intent.getStringExtra("sender");
			String status = intent.getStringExtra("status");
			String dateString = intent.getStringExtra("date");
			Logger.info("EmiCallAgent", "from:" + sender + ",status:" + status + ", ts:" + dateString);
			if (dateString != null) {
				long timestamp_long = Long.parseLong(dateString);
				// The reply is stored one unit after the acknowledged message's time, placing it
				// just after that message.
				timestamp_long += 1l;
				if (status.equals("PJSIP_SC_OK")
						&& sender.contains("feedback")) {
					// nextInt(arg + 1) yields an index from 0 to length − 1, e.g. for four strings
					// an index in 0..3.
					int arg = MessageActivity.EMICLOUDFEEDBACKSTRARR.length - 1; // [0-arg]
					String msg = context.getString(MessageActivity.EMICLOUDFEEDBACKSTRARR[new Random().nextInt(arg + 1)]);
					DBHelper.getInstance().insertEmicloudMessage(context, "feedback", WebUrlManager.getInstance().getUserName(),
							msg, GroupXmlUtils.TEXT_MIME_TYPE, timestamp_long);
					// Announces the stored reply as an incoming text from sip:feedback@host so
					// listeners can show it.
					Intent i = new Intent("com.service.MESSAGE_RECEIVED");
					i.putExtra("mime_type", GroupXmlUtils.TEXT_MIME_TYPE);
					i.putExtra("sender", "sip:feedback@" + WebUrlManager.getInstance().getServerHost());
					i.putExtra("body", msg);
					context.sendBroadcast(i);
				}
			}
		}
		
		// get MESSAGE_SEND_SUCC Status
		if (action.equals("action_sip_message_send_succ")) {
			String sender = intent.getStringExtra("sender");

			// A success without a body is taken as a resend or forward, distinguished by the send
			// type stored in the loader.
			if (!intent.hasExtra("body")) {
				String action2 = agent.teleCallLoader.getValue(EmiCallAgent.smsSendTypeAction);
				if(action2 == null)
					return;
				if(action2.equals(EmiCallAgent.smsResendAction)) 
					Toast.makeText(context, R.string.edit_resend_succ, Toast.LENGTH_SHORT).show();
				else if(action2.equals(EmiCallAgent.smsForwardAction))
				{
					// Takes the user part between ':' and '@', e.g. "sip:1001@host" gives "1001".
					String userName = sender.substring(sender.indexOf(':') + 1, sender.indexOf('@'));
					//get display name
					ContactItem contacts = WebContactInfo.getInstance().getContactByAccount(userName);
					// The forward toast is skipped when the contact or its display name is
					// unknown.
					if(contacts != null && contacts.displayname != null) {
						Toast.makeText(context, 
								context.getString(R.string.edit_fowrad_succ_front) 
								+ contacts.displayname 
								+ context.getString(R.string.edit_fowrad_succ), 
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			// Restores the plain-send type after each success, so a later success is not reported
			// as a resend or forward; the early return above skips this when no type is stored.
			agent.teleCallLoader.put(EmiCallAgent.smsSendTypeAction, EmiCallAgent.smsSendAction);
		}
	}
}
