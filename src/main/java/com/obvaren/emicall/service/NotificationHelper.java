/*
 * Posts and clears the app's Android status-bar notifications: an ongoing status icon, missed
 * calls, chat messages, customer events, voicemail, conference-control prompts and a launcher
 * badge count. A single instance is created through getInstance, and static counters and flags are
 * shared between calls. The status, missed-call and message notifications are all posted under ID
 * 6, so whichever is posted last replaces the others. The count-based texts come from
 * missedCallCount and missedMessageCount, which the show methods increase.
 * cancelForegroundNotification relies on resolveForegroundMethods having run first, because that
 * is where the reflected foreground methods are found and foregroundStarted is set.
 */
package com.obvaren.emicall.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.widget.RemoteViews;

import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.AddressUtil;
import com.obvaren.emicall.api.ChatMessage;
import com.obvaren.emicall.api.SipProfile;
import com.obvaren.emicall.cache.contact.ContactCache;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.models.WebContactInfo;
import com.obvaren.emicall.models.WebMeeting;
import com.obvaren.emicall.ui.EmiSipHome;
import com.obvaren.emicall.utils.CommonUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.utils.ServerUtils;
import com.obvaren.emicall.widgets.badge.BadgeWidget;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Timer;

/**
 * Singleton bound to the first Context it is given; every notification is posted through that
 * context's NotificationManager.
 */
public final class NotificationHelper {
	/**
	 * Cached for the life of the process, so Context arguments passed to later getInstance calls
	 * are ignored.
	 */
	private static NotificationHelper instance = null;
	private static Timer timer;
    /**
     * Static, so the startup cancel sweep in the constructor runs at most once per process.
     */
    private static boolean initialized = false;
    private static boolean enabled = true;
    /**
     * Public running totals; no method here sets either of them back to zero.
     */
    public static int missedMessageCount = 0;
    public static int missedCallCount = 0;

    /**
     * Record which kind of notification last took ID 6; each show method sets both flags.
     */
    public static boolean hasMissedCall = false;
    public static boolean hasUnreadMessage = false;

    // 和通知栏跟有关的TAG
    public static Notification missedCallNotification;
	public static Notification customerEventNotification;
    public static Notification messageNotification;
    
    // 必须的字段
    private final Context context;
    private final NotificationManager notificationManager;
    private PreferenceStore settings;
    
    /**
     * Parameter lists used by resolveForegroundMethods to look up the service methods by
     * reflection.
     */
    private static final Class<?>[] setForegroundBoolSignature = new Class[] {
            boolean.class
        };
        private static final Class<?>[] startForegroundSignature = new Class[] {
            int.class, Notification.class
        };
        private static final Class<?>[] stopForegroundSignature = new Class[] {
            boolean.class
        };
        private Method setForegroundMethod;
        private Method startForegroundMethod;
        private Method stopForegroundMethod;
        /**
         * Argument arrays reused on every reflective call; slot 0 is filled just before each
         * invoke.
         */
        private Object[] setForegroundArgs = new Object[1];
        private Object[] startForegroundArgs = new Object[2];
        private Object[] stopForegroundArgs = new Object[1];
        /**
         * Becomes true once resolveForegroundMethods has found usable methods; until then
         * cancelForegroundNotification only logs an error.
         */
        private boolean foregroundStarted = false;
    
    private boolean notifyEnabled = false;
    private boolean ready = true;
    /**
     * Holds the intent action last passed to showStatusNotification.
     */
    private static String statusAction = null;
    
    private static String lastSenderName = "";
    
    /**
     * When true, showMessageNotification returns before touching any counter or notification.
     */
    static boolean suppressMessages = false;
    /**
     * Group id of the chat currently open; messages for that group are not counted or shown.
     */
    private static String currentChatAccount = null;
	private static String lastTarget = null;
	private static int stateFlag = 0;
	
	private Notification statusNotification;
	private Notification controlNotification;
	private Notification voiceMailNotification;
    
    
    /**
     * Fetches the notification service and preferences, then, on the first construction only,
     * clears leftover notifications.
     */
    private NotificationHelper(Context ctxt) {
        this.context = ctxt;
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        settings = new PreferenceStore(context);
        timer =  new Timer();
        if (!initialized) {
            // foregroundStarted is still false at this point, so this sweep cancels IDs 4, 3, 5,
            // 7, 6 and 8 without the foreground step; ID 2 is cancelled on the next line.
            cancelAllNotifications();
            cancelSecondaryNotification();
            
            initialized = true;
        }
    }
    
    /**
     * Creates the instance lazily on first use.
     */
    public static NotificationHelper getInstance(Context context) {
    	if (instance == null) {
    		instance = new NotificationHelper(context);
    	}
    	return instance;
    }
    
    /**
     * Invokes the method on the held context, so that context must be the object that declares the
     * method. Reflection errors are logged and swallowed, so the caller cannot tell whether the
     * call succeeded.
     */
    private void invokeMethod(Method method, Object[] args) {
        try {
            method.invoke(context, args);
        } catch (InvocationTargetException e) {
            Logger.warnWithThrowable("Notifications", "Unable to invoke method", e);
        } catch (IllegalAccessException e) {
            Logger.warnWithThrowable("Notifications", "Unable to invoke method", e);
        }
    }
    /**
     * Use reflection to deal with API changes.
     */
    public final void resolveForegroundMethods() {
        // Looks up startForeground and stopForeground first; if either is missing, it falls back
        // to setForeground. If neither form exists, it throws IllegalStateException. getMethod
        // only sees public methods of the context's runtime class.
        try {
            // If we have the new startForeground API, then use it.
            startForegroundMethod = context.getClass().getMethod("startForeground", startForegroundSignature);
            stopForegroundMethod = context.getClass().getMethod("stopForeground", stopForegroundSignature);
            foregroundStarted = true;
        } catch (NoSuchMethodException e) {
            // Otherwise, fall back to a combination of setForeground
            // and notify to get a clean canceling.
            startForegroundMethod = stopForegroundMethod = null;
            try {
                setForegroundMethod = context.getClass().getMethod("setForeground", setForegroundBoolSignature);
            } catch (NoSuchMethodException ex) {
                throw new IllegalStateException("OS doesn't have Service.startForeground OR Service.setForeground!");
            }
            foregroundStarted = true;
        }
    }
    
    /**
     * Shows the ongoing status notification if it is enabled in the settings.
     * @param serviceName action of the intent opened from the notification
     */
    public final synchronized void showStatusNotification(String serviceName) {
    // Called before the preference check, so the foreground counter rises even when the status
    // icon is turned off.
    EmiSipHome.increaseForeground();
    // Nothing is posted unless the icon_in_status_bar preference is set.
    if (settings.getBoolean("icon_in_status_bar")) {
    	statusAction = serviceName;
    	long when = System.currentTimeMillis();
    	String app_name = context.getString(R.string.app_name);
    	String msg = context.getString(R.string.acct_running);
        // The intent fired on tap uses the caller-supplied action, and it clears any activities
        // above the target.
        Intent statusIntent = new Intent(statusAction);
        statusIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        statusNotification = new Notification(R.drawable.ico_status_on, null, when);
        // The province checks run in order and the first match wins, replacing both the icon and
        // the title; with no match, the defaults set above stay.
        if (ServerUtils.isJtlProvince(context)) {
        	statusNotification.icon = R.drawable.ico_status_on_jtl;
        	app_name = context.getString(R.string.app_name_jtl);
		}
        else if (ServerUtils.isSzdjProvince(context)) {
        	statusNotification.icon = R.drawable.ico_status_on_szdj;
        	app_name = context.getString(R.string.app_name_szdj);
		}
        else if (ServerUtils.isTzsyyProvince(context)) {
        	statusNotification.icon = R.drawable.ico_status_on_tzsyy;
        	app_name = context.getString(R.string.app_name_tzsyy);
		}
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, statusIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
        if (statusNotification != null) {
	    	statusNotification.flags = 42;
	        statusNotification.setLatestEventInfo(context, app_name, context.getString(R.string.running), contentIntent);
        }
        // Posting under ID 6 replaces any missed-call or message notification shown there, so both
        // unread flags are cleared.
        notificationManager.notify(6, statusNotification);
        hasMissedCall = false;
        hasUnreadMessage = false;
    }
}
    
    /**
     * method to show the notifications..
     *
     * @param from the username of the caller
     */
    public void showMissedCallNotification(String from) {
	   // 取消之前任何通知
	   notificationManager.cancel(6);
       
       // Incremented before the text is chosen, so the first missed call sees a count of 1.
       missedCallCount++;
       CharSequence from2 = context.getText(R.string.missed_call);
       CharSequence from3 = null;
       long when = System.currentTimeMillis();
       missedCallNotification = new Notification(R.drawable.stat_notify_missed_call, from2, when);
       missedCallNotification.flags = (Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS);
       missedCallNotification.defaults |= Notification.DEFAULT_LIGHTS;
       missedCallNotification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
       
       
       Intent intent = new Intent("com.phone.action.CALLLOG");
       intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
       intent.putExtra("fromNotification", true);
       // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for this same
       // action, so only the newest extras are delivered.
       PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

       RemoteViews myNotify = new RemoteViews(context.getPackageName(), R.layout.notify_view);
       myNotify.setTextViewText(R.id.notify_name, context.getString(R.string.app_name));
       // After the user name is extracted, everything from the first underscore on is dropped; for
       // example "1001_2" becomes "1001" before the contact lookup.
       from = AddressUtil.extractUserName(from);
       if (from.contains("_")) {
    	   from = from.substring(0, from.indexOf("_"));
       }
       
       // Picks one of three texts. With one call and no messages, it shows the caller's local name
       // plus missed_call. If messages are also pending, it shows both totals; for example, 2
       // messages and 3 calls gives you_have+2+missed_messages+and+3+missed_calls. Otherwise it
       // shows only the call total.
       if (missedCallCount == 1 && missedMessageCount == 0) {
    	   from3 = LocalContactDBHelper.getInstance().getLocalNameByPhoneNumber(context, from);
		   from2 = String.valueOf(from3)+context.getText(R.string.missed_call);
    	   missedCallNotification.setLatestEventInfo(context, context.getString(R.string.app_name), from2, contentIntent);
       }
       else if (missedMessageCount > 0){
    	   from2 = context.getString(R.string.you_have)+ missedMessageCount+context.getString(R.string.missed_messages)+ context.getString(R.string.and)+missedCallCount+context.getString(R.string.missed_calls);
    	   missedCallNotification.setLatestEventInfo(context, context.getString(R.string.app_name), from2, contentIntent);
       }
       else {
    	   from2 = context.getString(R.string.you_have)+missedCallCount+context.getString(R.string.missed_calls);
    	   missedCallNotification.setLatestEventInfo(context, context.getString(R.string.app_name), from2, contentIntent);
       }
       // Swiping the notification away broadcasts delete_action, so a receiver can react to the
       // dismissal.
       Intent deleteIntent = new Intent("delete_action");
       PendingIntent closePending = PendingIntent.getBroadcast(context, 0, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);
       missedCallNotification.deleteIntent = closePending;
       notificationManager.notify(6, missedCallNotification);
       hasMissedCall = true;
       hasUnreadMessage = false;
   }
    
    /**
     * Turns the screen on for a few seconds so an alarm notification is seen.
     */
    public void wakeUp() {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "com.obvaren.emicall:customerEvent");
        // The timeout makes the wake lock release itself after 5000 ms, so no explicit release
        // call is needed.
        wl.acquire(5000L);
    }

    /**
     * Posts a customer-event alert under ID 8. Its tap intent carries the phone, the id, the title
     * and the keys as extras for the event screen.
     */
    public void showCustomerEventNotification(String phone, int id, String title, String keys) {
    	Logger.info("SipNotifications", "showNotificationForCutomerEvent");
    	String from2 = context.getString(R.string.record_alert) + phone+"  "+ title;
		long when = System.currentTimeMillis();
        customerEventNotification = new Notification(R.drawable.cutomer_event_notify_tag, from2, when);
        customerEventNotification.flags = (Notification.FLAG_ONLY_ALERT_ONCE 
        		| Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS);
        customerEventNotification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        customerEventNotification.defaults |= Notification.DEFAULT_LIGHTS;
        Intent intent = new Intent("com.phone.action.CUSTOMER_EVENT");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
        intent.putExtra("cm_name", phone);
        intent.putExtra("id", id);
        intent.putExtra("e_name", title);
        intent.putExtra("e_detail", keys);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        RemoteViews myNotify = new RemoteViews(context.getPackageName(), R.layout.notify_view);
        myNotify.setTextViewText(R.id.notify_name, context.getString(R.string.app_name));
        customerEventNotification.setLatestEventInfo(context, context.getString(R.string.app_name), from2, contentIntent);
        Intent deleteIntent = new Intent("delete_action");
        PendingIntent closePending = PendingIntent.getBroadcast(context, 0, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        customerEventNotification.deleteIntent = closePending;
        // setLatestEventInfo fills contentView, so the notification is only posted once that
        // content exists; the log line runs either way.
        if (customerEventNotification != null) {
        	if (customerEventNotification.contentView != null) {
        		notificationManager.notify(8, customerEventNotification);
        	}
        	Logger.info("SipNotifications", "showNotificationForCostomerEvent()..., notify to show!!!");
		}
    }
    
    
    /**
     * Counts an incoming chat message and, unless it belongs to the chat that is open, posts it
     * under ID 6, then refreshes the badge. Messages whose group is a known meeting and not a
     * contact take the group branch; all others take the one-to-one branch.
     */
    public void showMessageNotification(ChatMessage message) {
        if (suppressMessages) {
            return;
        }

        if (!settings.getBoolean("set_notify")) {
            return;
        }
        // When nothing is pending yet, this clears ID 6, removing a status icon that may be there.
        if (missedMessageCount == 0 && missedCallCount == 0) {
        	notificationManager.cancel(6);
		}
        missedMessageCount++;
        
        // Counts the message and then undoes it if it belongs to the open chat. When no chat is
        // open, currentChatAccount is null and equalsIgnoreCase returns false, so the message
        // counts.
        if (message.getGroupId().equalsIgnoreCase(currentChatAccount)) {
        	missedMessageCount--;
        }
        else {
	    String from = message.getFrom();
	    Logger.info("SipNotifications", "showNotificationForMessage()..., from:"+from);
	        CharSequence from2 = context.getString(R.string.send_you_message);
	        
	        DBHelper.getInstance();
			// A message is treated as a group message only when a meeting matches the user part of
			// the group id and no contact has that number.
			WebMeeting meeting = DBHelper.getWebMeetingByMid(AddressUtil.extractUserName(message.getGroupId()));
			ContactItem contact = ContactCache.getInstance().getContactByNumber(AddressUtil.extractUserName(message.getGroupId()));
	        if (meeting != null && contact == null) {
		        Logger.info("SipNotifications", "showNotificationForMessage()..., group:"+message.getGroupId()+", text:"+message.getText());
	        	// A false per-group preference mutes that group; the return happens after the
	        	// counter was raised and skips refreshBadge.
	        	if (!settings.getBoolean(CommonUtils.extractUserId(message.getGroupId()))) {
		            Logger.info("SipNotifications", "showNotificationForMessage()..., return:");
	        		// 已经设置了不接受群消息
	        		return;
				}
		        
		        Intent intent = new Intent("com.phone.action.MESSAGES");
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
		        
		        // WebMeeting
		        DBHelper.getInstance();
		        // The meeting is fetched again using a key from CommonUtils.extractUserId, and it
		        // is passed to the messages screen.
		        meeting = DBHelper.getWebMeetingByMid(CommonUtils.extractUserId(message.getGroupId()));
		        intent.putExtra("TALK_WEBMEETING", meeting);
		        
		        intent.putExtra("fromNotification", true);
		        
		        // meetings' member
		        String name = "";
		        String memberid = "";
		        ArrayList<String> memberids = new ArrayList<String>();
				ArrayList<String> names = new ArrayList<String>();
				// Builds parallel member lists from the meeting's comma-separated uid. Each
				// account is kept, and its display name is used when known. For example, uid "a,b"
				// with only a known as Ann gives member "Ann,b" and membernumber "a,b".
				for (String string : CommonUtils.parseCommaList(meeting.getUid())) {
					ContactItem localContact = WebContactInfo.getInstance().getContactByAccount(string);
					memberids.add(string);
					if (localContact == null) {
						names.add(string);
						continue;
					}
					names.add(localContact.displayname);
				}
				memberid = CommonUtils.joinWithComma(memberids);
				name = CommonUtils.joinWithComma(names);
				intent.putExtra("member",name);
			    intent.putExtra("membernumber",memberid);
			    
			    // 通知栏显示
			    from = null != meeting && null != meeting.getMname() ? meeting.getMname():from;
		        // The current user's display name, used below to detect an @-mention of them.
		        ContactItem contact2 = WebContactInfo.getInstance().getContactByAccount(WebUrlManager.getInstance().getUserName());
			    String me = null;
			    if(contact2!=null){
			    	me = contact2.displayname;
			    }
		        // Takes the text after the first '@' up to the first space. For example, "hi @Ann
		        // see" gives "Ann". If that equals the user's own name, the sender is blanked and
		        // the mention text is used.
		        if (!message.getText().equals("@") && message.getText().contains("@")) {
		        	String subString = message.getText().split("@", -1)[1];
		        	String idString = subString.split(" ")[0];
		        	 Logger.info("SipNotifications", "showNotificationForMessage()...,, text:"+message.getText()+", who:"+idString+", me:"+me);
					if (me != null && me.equals(idString)) {
						from = "";
						from2 = context.getString(R.string.missed_messages_at);
					}
				}
		         // Remembers the name shown for the latest message.
		         lastSenderName = from;
			        messageNotification = new Notification(R.drawable.stat_notify_sms, from+from2, System.currentTimeMillis());
			        messageNotification.flags = (Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS);
			        
			        messageNotification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
			        messageNotification.defaults |= Notification.DEFAULT_LIGHTS;
			        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			        
			        RemoteViews myNotify = new RemoteViews(context.getPackageName(), R.layout.notify_view);
			        myNotify.setTextViewText(R.id.notify_name, context.getString(R.string.app_name));
			        
			        // Uses the same three-way choice as missed calls. A single message shows the
			        // sender's text; pending calls add both totals. Otherwise the total is shown,
			        // and a mention of the user switches the wording to missed_messages_at.
			        if (missedCallCount == 0 && missedMessageCount == 1) {
			        	messageNotification.setLatestEventInfo(context, context.getString(R.string.app_name), from+from2, contentIntent);
			        }
			        else if (missedCallCount > 0){
			        	from2 = context.getString(R.string.you_have)+ missedMessageCount+context.getString(R.string.missed_messages)+ context.getString(R.string.and)+missedCallCount+context.getString(R.string.missed_calls);
			        	messageNotification.setLatestEventInfo(context, context.getString(R.string.app_name), from2, contentIntent);
			        }
			        else {
			        	if (!message.getText().equals("@") && message.getText().contains("@")) {
				        	String subString = message.getText().split("@", -1)[1];
				        	String idString = subString.split(" ")[0];
				        	 Logger.info("SipNotifications", "showNotificationForMessage()...,, text:"+message.getText()+", who:"+idString+", me:"+me);
				        	if (me != null && me.equals(idString)) {
				        		from2 = context.getString(R.string.missed_messages_at)+ missedMessageCount+context.getString(R.string.missed_messages);
					        	messageNotification.setLatestEventInfo(context, context.getString(R.string.app_name), from2, contentIntent);
							}
				        	else {
				        		from2 = context.getString(R.string.you_have)+missedMessageCount+context.getString(R.string.missed_messages);
					        	messageNotification.setLatestEventInfo(context, context.getString(R.string.app_name), from2, contentIntent);
							}
				        }
			        	else {
			        		from2 = context.getString(R.string.you_have)+missedMessageCount+context.getString(R.string.missed_messages);
				        	messageNotification.setLatestEventInfo(context, context.getString(R.string.app_name), from2, contentIntent);	
						}
			        }
			        Intent deleteIntent = new Intent("delete_action");
			        PendingIntent closePending = PendingIntent.getBroadcast(context, 0, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			        messageNotification.deleteIntent = closePending;
		       
			// 另一个聊天
			}
	        else {
	        	// A meeting that also matches a contact lands here and is dropped without a
	        	// notification.
	        	if( null != meeting ){
		            Logger.info("SipNotifications", "showNotificationForMessage()..., return2:");
	        		return;
				}
		        Intent intent = new Intent("com.phone.action.MESSAGES");
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
		        // 通知栏显示
			    ContactItem localContact = ContactCache.getInstance().getContactByNumber(from);
			    intent.putExtra("sender", message.getGroupId());
			    intent.putExtra("TALK_WEBMEETING_MID", message.getGroupId());
			    intent.putExtra("body", message.getText());
			    intent.putExtra("fromNotification", true);
		        if (localContact != null && localContact.displayname != null) {
			    	from = localContact.displayname;
		        }
		        // Senders whose address contains "feedback" are shown with a fixed welcome string.
		        if (from.contains("feedback")) {
		        	from = context.getString(R.string.emicloud_welcome_thank_0);
				}
		        lastSenderName = from;
		        messageNotification = new Notification(R.drawable.stat_notify_sms, from+from2, System.currentTimeMillis());
		        messageNotification.flags = (Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS);
		        
		        messageNotification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		        messageNotification.defaults |= Notification.DEFAULT_LIGHTS;
		        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		        
		        RemoteViews myNotify = new RemoteViews(context.getPackageName(), R.layout.notify_view);
		        myNotify.setTextViewText(R.id.notify_name, context.getString(R.string.app_name));
		        
		        if (missedCallCount == 0 && missedMessageCount == 1) {
		        	messageNotification.setLatestEventInfo(context, context.getString(R.string.app_name), from+from2, contentIntent);
		        }
		        else if (missedCallCount > 0){
		        	from2 = context.getString(R.string.you_have)+ missedMessageCount+context.getString(R.string.missed_messages)+ context.getString(R.string.and)+missedCallCount+context.getString(R.string.missed_calls);
		        	messageNotification.setLatestEventInfo(context, context.getString(R.string.app_name), from2, contentIntent);
		        }
		        else {
		        	from2 = context.getString(R.string.you_have)+ missedMessageCount+context.getString(R.string.missed_messages);
		        	messageNotification.setLatestEventInfo(context, context.getString(R.string.app_name), from2, contentIntent);
		        }
		        Intent deleteIntent = new Intent("delete_action");
		        PendingIntent closePending = PendingIntent.getBroadcast(context, 0, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		        messageNotification.deleteIntent = closePending;
			}
	        
	        Logger.info("SipNotifications", "showNotificationForMessage()..., messageNotification:"+messageNotification+", contentView:"+messageNotification.contentView);
	        if (messageNotification != null) {
	        	// The notification is only posted once setLatestEventInfo has produced
	        	// contentView.
	        	if (messageNotification.contentView != null) {
	        		notificationManager.notify(6, messageNotification);
	        	}
	        	Logger.info("SipNotifications", "showNotificationForMessage()..., notify to show!!!");
			}
	        hasMissedCall = false;
	        hasUnreadMessage = true;
        }
        // Reached for counted messages and for messages in the open chat, but not after any early
        // return.
        refreshBadge(context);
    }
	
	/**
	 * The voicemail notification is built once and reused, with only its text and tap intent
	 * refreshed. The text is "name : count", or just the count when acc is null, and it is posted
	 * under ID 5.
	 */
	public void showVoiceMailNotification(SipProfile acc, int count) {
		if (voiceMailNotification == null) {
			long when = System.currentTimeMillis();
			voiceMailNotification = new Notification(android.R.drawable.stat_notify_voicemail, context.getString(R.string.voice_mail), when);
			voiceMailNotification.flags = (Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS);
			voiceMailNotification.defaults |= Notification.DEFAULT_SOUND;
			voiceMailNotification.defaults |= Notification.DEFAULT_LIGHTS;

		}
		Intent callVoicemailIntent = new  Intent(Intent.ACTION_CALL);
		if(acc!=null)
		{
			// Tapping places a call to the account's own user@host under the csip scheme and
			// passes the account id along.
			callVoicemailIntent.setData(Uri.fromParts("csip", acc.username+"@"+acc.getServerHost(), null));
			callVoicemailIntent.putExtra("acc_id",(acc.accountId));
		}
		callVoicemailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, callVoicemailIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		String description = (acc != null ? acc.getDisplayName()+" : "  : "") + Integer.toString(count);
		voiceMailNotification.setLatestEventInfo(context, context.getString(R.string.voice_mail), description, contentIntent);
		notificationManager.notify(5, voiceMailNotification);
	}

    public static void setLastTarget(String string) {
    	lastTarget = string;
	}

	/**
     * @param currentChatGroup2 the currentChatGroup to set
     */
    public static void setCurrentChatAccount(String currentChatGroup2) {
    	// Set by the chat screen's owner; null means no chat is open, and every message is
    	// counted.
    	currentChatAccount = currentChatGroup2;
    }

    /**
     * @return the currentChatGroup
     */
    public static String getCurrentChatAccount() {
    	return currentChatAccount;
    }

    public static void resetState() {
		stateFlag = -1;
	}

	/* 状态栏常驻图标 */
    /**
     * 取消常驻状态栏图标
     */
    public final void cancelForegroundNotification() {
        // Requires resolveForegroundMethods to have run; without it, this only logs an error.
        if (!foregroundStarted) {
            // The service is not (yet) running.
            Logger.error("Notifications", "Trying to cancel a service notification from outside the service");
        } else {
            if (stopForegroundMethod != null) {
                // If we have the real, new startForeground API, then use
                // stopForeground, which is really easy.
                stopForegroundArgs[0] = Boolean.TRUE;
                invokeMethod(stopForegroundMethod, stopForegroundArgs);
            } else {
                // Otherwise cancel the notification and fall back to
                // the original setForeground API.
                notificationManager.cancel(1);
                setForegroundArgs[0] = Boolean.FALSE;
                invokeMethod(setForegroundMethod, setForegroundArgs);
            }
            statusNotification = null;
        }
    }
    
    /**
     * 取消状态栏图标
     */
    public final void cancelStatusNotification() {
        // ID 6 is shared, so this also removes any missed-call or message notification.
        notificationManager.cancel(6);
        statusNotification = null;
    }
    public final void cancelSecondaryNotification() {
        notificationManager.cancel(2);
    }

    public final void cancelControlNotification() {
        notificationManager.cancel(7);
    }
    
    public final void cancelThirdNotification() {
		notificationManager.cancel(3);
	}

    public final void cancelFourthNotification() {
		notificationManager.cancel(4);
	}
    public final void cancelCustomerEventNotification() {
		notificationManager.cancel(8);
	}
    
    /**
     * Clears the foreground notification when one was resolved, then IDs 4, 3, 5, 7, 6 and 8; any
     * exception from these cancels is ignored.
     */
    public final void cancelAllNotifications() {
        // 取消常驻通知
        if (foregroundStarted) {
            cancelForegroundNotification();
        }
        try {
            // 取消其他通知
            cancelFourthNotification();
            cancelThirdNotification();
            notificationManager.cancel(5);
            cancelControlNotification();
            cancelStatusNotification();
            cancelCustomerEventNotification();
        }
        catch (Exception e) {
        }
    }
    /*-------控制发送端通知-------*/
    public void showMultiControlNotification(String string) {
    	long when = System.currentTimeMillis();
		String app_name = context.getString(R.string.app_name);
		Intent controlActivity = new Intent("com.obvaren.emicall.ui.MultiControlActivity");
		controlActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		controlActivity.putExtra("name", string);
		String msg = context.getString(R.string.start_control_multi);
		// Shares ID 7 with showControlNotification, so the newer control prompt replaces the older
		// one; the name extra reaches the control screen.
		controlNotification = new Notification(R.drawable.wo_emicall_1, msg, when);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, controlActivity,
				Intent.FLAG_ACTIVITY_NEW_TASK);
		if (controlNotification != null) {
			controlNotification.flags = (Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE);
			controlNotification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
			controlNotification.defaults |= Notification.DEFAULT_LIGHTS;
			String content = context.getString(R.string.control_multi);
			controlNotification.setLatestEventInfo(context, app_name, content, contentIntent);
		}
		notificationManager.notify(7, controlNotification);
	}
    
    /**
     * Same flow as the multi-control prompt, but it opens the single control screen with the
     * conference text, also under ID 7.
     */
    public void showControlNotification(String string) {
    	long when = System.currentTimeMillis();
		String app_name = context.getString(R.string.app_name);
		Intent controlActivity = new Intent("com.obvaren.emicall.ui.ControlActivity");
		controlActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		controlActivity.putExtra("name", string);
		String msg = context.getString(R.string.start_control);
		controlNotification = new Notification(R.drawable.wo_emicall_1, msg, when);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, controlActivity,
				Intent.FLAG_ACTIVITY_NEW_TASK);
		if (controlNotification != null) {
			controlNotification.flags = (Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE);
			controlNotification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
			controlNotification.defaults |= Notification.DEFAULT_LIGHTS;
			String content = context.getString(R.string.control_conference);
			controlNotification.setLatestEventInfo(context, app_name, content, contentIntent);
		}
		notificationManager.notify(7, controlNotification);
	}
    
    /**
     * Reads the unread count from the database and clamps it to 1–99, using 0 for non-positive or
     * unparsable values. For example, "150" gives 99, "7" gives 7 and "abc" gives 0; parseInt of
     * null also throws NumberFormatException, which yields 0.
     */
    public static void refreshBadge(Context context) {
		int count = 0;
		DBHelper.getInstance();
		String countStr = DBHelper.getUnreadCount(context);
		try {
			int parsed = Integer.parseInt(countStr);
			if (parsed > 0) {
				count = parsed >= 99 ? 99 : parsed;
			} 
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		BadgeWidget.updateBadge(context, count);
	}
}
