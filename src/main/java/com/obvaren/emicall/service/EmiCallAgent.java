/*
 * Process-wide singleton that links the application to the SIP service and sends outgoing event
 * messages through it. init sets it up the first time it runs: it registers one broadcast receiver
 * for a fixed set of actions, binds the SIP service, and starts contact loading and sync.
 * SipServiceConnection later fills or clears sipApi on its own. sendOrder and sendMessage2 forward
 * text through sipApi.logEvent under the current SIP profile id, and the static helpers either
 * build XML orders or edit stored web meetings. stop tears this down and drops the singleton, so
 * getInstance then builds a new agent.
 */
package com.obvaren.emicall.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.api.SipService2;
import com.obvaren.emicall.cache.ImageLoader;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.ServerInfo;
import com.obvaren.emicall.models.WebMeeting;
import com.obvaren.emicall.utils.BuildXmlUtils;
import com.obvaren.emicall.utils.CommonUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.PreferenceStore;

import java.util.ArrayList;

public final class EmiCallAgent {

	EmiCallApplication app = null;

	Context context;

	PreferenceStore teleCallLoader;

	public static String smsResendAction = "SMS_RESEND";

	public static String smsSendAction = "SMS_SEND";

	public static String smsSendTypeAction = "SMS_SEND_TYPE";

	public static String smsForwardAction = "SMS_FOWARD";

	private static EmiCallAgent instance = null;

	/**
	 * Holds the last order recorded as awaiting a reply. Setting it resets respondCode to -1,
	 * which clears any code left over from an earlier order.
	 */
	private String pendingTarget = null;

	/**
	 * A value of -1 means no response code has been set since the last pending target.
	 */
	private int respondCode = -1;

	long timestamp = 0L;

	// 连接远程服务
	SipService2 sipApi = null;
	// 连接会话事件
	private ServiceConnection serviceConnection = null;
	private BroadcastReceiver receiver = null;

	/**
	 * Both objects keep a back-reference to this agent. The receiver is registered only in init,
	 * and the connection is used only when binding or unbinding.
	 */
	private EmiCallAgent() {
		serviceConnection = new SipServiceConnection(this);
		receiver = new AgentReceiver(this);
	}

	public static synchronized EmiCallAgent getInstance() {
		if (instance == null) {
			instance = new EmiCallAgent();
		}
		return instance;
	}

	/**
	 * The app field works as a guard, so any call after the first does nothing on the same
	 * instance. An agent rebuilt after stop starts with app null and runs the full setup again.
	 */
	public final void init(EmiCallApplication application) {
		if (app == null) {
			context = application.getApplicationContext();
			app = application;
			app.refreshSipState();

			Logger.info("EmiCallAgent", "TeleCallLoader init!");
			teleCallLoader = new PreferenceStore(context);

			// 注册广播
			IntentFilter filter = new IntentFilter();
			filter.addAction("GROUP_CREATE_SUCC");
			filter.addAction("REQUEST_MORE_MESSAGE");
			filter.addAction("GROUP_UPDATE_SUCC_BROADCAST");
			filter.addAction("ACTION_SDCARD_NOT_EXITS");
			filter.addAction("file_trans_update_item");
			filter.addAction("com.service.MESSAGE_RECEIVED_STATUS");
			filter.addAction("FILETRNAS_NO_NAMTSO");
			filter.addAction("action_sip_message_send_succ");
			filter.addAction("com.service.FILE_RECEIVED");
			filter.addAction("com.service.REGISTRATION_CHANGED");
			filter.addAction("emicall_parse_action");
			filter.addAction("com.service.ACTION_AUTO_DOWNLOAD_VOICE_MESSAGE");
			filter.addAction("ACTION_SET_SIP_RESPONSE_CODE");
			context.registerReceiver(receiver, filter);

			bindSipService();

			app.initMap();

			ImageLoader.getInstance().setContext(context);
			ServerInfo.getInstance().setContext(context);

			Logger.info("EmiCallAgent", "Load Contacts to memory!");
			SyncServiceHelper.getInstance(app).startLocalContactLoad(app);
			SyncServiceHelper.getInstance(app).startSync(app);

			Logger.info("EmiCallAgent", "Start to Synchronized the contacts!");
			SyncServiceHelper.getInstance(app).startRefreshService();
		}
	}

	/**
	 * A failing unregisterReceiver is swallowed, including the case where init never ran and
	 * context is still null. The service is unbound only once sipApi is set, and clearing instance
	 * makes the next getInstance create a fresh agent with a new receiver and connection.
	 */
	public final void stop() {
		Logger.info("EmiCallAgent", "EmicallInfo Stoped!");
		if (instance != null) {
			if (receiver != null) {
				try {
					context.unregisterReceiver(receiver);
					receiver = null;
				} catch (Exception e) {
				}
			}
			if ((sipApi != null) && (context != null)) {
				context.unbindService(serviceConnection);
				serviceConnection = null;
			}
			instance = null;
		}
	}

	/**
	 * Binding happens only while sipApi is null. BIND_AUTO_CREATE starts SipService if needed, but
	 * sipApi is filled asynchronously by SipServiceConnection, so sends made right after init can
	 * still find it null.
	 */
	final void bindSipService() {
		if (sipApi == null) {
			Intent intent = new Intent(context, SipService.class);
			context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Sends an order with an empty destination. This needs a context, a connected sipApi and a
	 * current profile whose id is not -1. Each missing condition is only logged, and an empty
	 * message is skipped without logging.
	 */
	public final void sendOrder(String message) {
		if (context == null) {
			Logger.info("EmiCallAgent", "send order Message： context == null ");
		} else {
			if (sipApi != null) {
				if (app.getCurrentSipProfile() != null && app.getCurrentSipProfile().id != -1L) {
					try {
						if (!TextUtils.isEmpty(message)) {
							// The long profile id is narrowed to int for the remote call.
							sipApi.logEvent(message, "", (int) app.getCurrentSipProfile().id, "");
							Logger.info("EmiCallAgent", "send order Message " + message);
						}
					} catch (RemoteException e) {
						Logger.error("", "Not able to send message");
					}
				} else {
					Logger.info("EmiCallAgent", "send order Message： app.getAccount() == null ");
				}
			} else {
				Logger.info("EmiCallAgent", "Can't Send message,binding error!");
			}
		}
	}

	/**
	 * Works like sendOrder but with a destination number. A missing context, a null or empty
	 * message, or a missing or unlogged profile is ignored silently. Only a missing sipApi is
	 * shown to the user, as a toast.
	 */
	public final void sendMessage2(String message, String number) {
		if ((context != null) && (message != null) && (!message.equals(""))) {
			if (sipApi != null) {
				// 判断帐号不为空
				if (app.getCurrentSipProfile() != null) {
					// 判断登陆的帐号是否为空
					if (app.getCurrentSipProfile().id != -1L) {
						try {
							if (!TextUtils.isEmpty(message)) {
								Logger.info("EmiCallAgent", "sendMessage(), sending...");
								sipApi.logEvent(message, number, (int) app.getCurrentSipProfile().id, "");
							}
						} catch (RemoteException e) {
							Logger.info("EmiCallAgent", "sendMessage(), RemoteException:" + e.toString());
						}
					}
				}
			} else {
				Logger.info("EmiCallAgent", "sendMessage(), Exception:");
				Toast.makeText(context, context.getResources().getString(R.string.send_message_failed), Toast.LENGTH_LONG).show();
			}
		}
	}

	public final void setPendingTarget(String pendingTarget) {
		this.pendingTarget = pendingTarget;
		this.respondCode = -1;
	}

	public final String getPendingTarget() {
		return pendingTarget;
	}

	public final void setRespondCode(int respondCode) {
		Logger.info("EmiCallAgent", "SetRespond:" + respondCode);
		this.respondCode = respondCode;
	}

	public final int getRespondCode() {
		Logger.info("EmiCallAgent", "GetRespond:" + respondCode);
		return respondCode;
	}

	/**
	 * For each pending web meeting whose uid list contains uid, this reloads the meeting by mid,
	 * removes uid and saves the rebuilt list. List.remove drops only the first matching entry, and
	 * if uid was the only entry the stored list becomes an empty string.
	 */
	public static void removeUserFromMeetings(String uid) {

		for (WebMeeting webMeeting : DBHelper.getInstance().getPendingWebMeetings()) {
			if ((webMeeting.getUid() == null) || (webMeeting.getUid().equals(""))) {
				continue;
			}
			final ArrayList<String> ids = CommonUtils.parseCommaList(webMeeting.getUid());
			if (ids.contains(uid)) {
				final WebMeeting meeting = DBHelper.getInstance().getWebMeetingByMid(webMeeting.getMid());
				ids.remove(uid);
				String value = "";

				// For example, if the list holds [a, c] after the removal, this loop builds "a,c,"
				// and the trailing comma is then cut to give "a,c".
				for (String userid : ids) {
					value += userid + ",";
				}

				if (value.endsWith(",")) {
					value = value.substring(0, value.length() - 1);
				}
				meeting.setUid(value);
				DBHelper.getInstance().updateWebMeeting(meeting);
			}
		}
	}

	/**
	 * Sends a ping order, but only while an agent exists, meaning after getInstance and before
	 * stop.
	 */
	public static void refreshDefaults() {
		if (instance != null) {
			instance.sendOrder(BuildXmlUtils.buildPingXml());
		}
	}

	/**
	 * Sends a delete order for uid and records the same XML as the pending target, which also
	 * resets respondCode to -1.
	 */
	public static void refreshForUser(String uid) {
		if (instance != null) {
			instance.sendOrder(BuildXmlUtils.buildDeleteXml(uid));
			instance.setPendingTarget(BuildXmlUtils.buildDeleteXml(uid));
		}
	}
}
