package com.obvaren.emicall.api;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.RemoteException;

/**
 * Holder for the intent actions, extras, content URIs and MIME types used by the service and the
 * UI. Intents are matched on the string values, so changing a value stops any sender or receiver
 * that still uses the old literal.
 */
public final class SipManager {
	
	/**
	 * SUCCESS is 0 and the network error is 10, so callers compare against these values.
	 */
	public static final int SUCCESS = 0;
	public static final int ERROR_CURRENT_NETWORK = 10;
	public static final int CURRENT_API = 2004;
	

	public static final String AUTHORITY = "com.obvaren.emicall.db";
	/**
	 * CURSOR_DIR_BASE_TYPE is "vnd.android.cursor.dir", which gives
	 * "vnd.android.cursor.dir/vnd.emicall" for multi-row results.
	 */
	public static final String BASE_DIR_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.emicall";
	/**
	 * The single-row form is "vnd.android.cursor.item/vnd.emicall".
	 */
	public static final String BASE_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.emicall";
	/**
	 * Already ends in "//", so the authority is appended directly with no extra separator.
	 */
	public static final String CONTENT_SCHEME = "content://";

	// Actions
	/**
	 * Intent action to send when the notification of account register state has changed.
	 * Can be filtered with {@link #EXTRA_SIP_STATUS} and {@link #EXTRA_GSM_STATUS}.
	 */
	public static final String ACTION_SIP_REGISTRATION_CHANGED = "com.service.REGISTRATION_CHANGED";
	/**
	 * Intent action to send when the notification of account notification has changed.
	 */
	public static final String ACTION_SIP_ACCOUNT_STATUS_CHANGED = "com.service.ACCOUNT_STATUS_CHANGED";
	/**
	 * Intent action to send when the notification of account configuration has changed.
	 */
	public static final String ACTION_SIP_ACCOUNT_CHANGED = "com.service.ACCOUNT_CHANGED";
	/**
	 * Intent action to send when the notification of audio media state has changed.
	 */
	public static final String ACTION_SIP_MEDIA_CHANGED = "com.service.MEDIA_CHANGED";
	/**
	 * Intent action to send when the notification of call state has changed.
	 * Can be filtered with {@link #EXTRA_CALL_INFO} field.
	 */
	public static final String ACTION_SIP_CALL_CHANGED = "com.service.CALL_CHANGED";

	public static final String ACTION_SIP_CONFERENCE_CALL_UI = "com.obvaren.emicall.phone.action.INCONFERENCECALL";
	
	/**
	 * Intent action to manage a call state.
	 * Provide the got {@link #EXTRA_CALL_INFO} with the call info to manage.
	 */
	public static final String ACTION_SIP_CALL_UI = "com.obvaren.emicall.phone.action.INCALL";
	public static final String ACTION_SIP_DIALER = "com.phone.action.DIALER";
	public static final String ACTION_SIP_ENTERPRISE_SERVER_STOPED = "com.service.ACTION_SIP_ENTERPRISE_SERVER_STOPED";
	public static final String ACTION_SIP_FAVORITES = "com.phone.action.FAVORITES";
	
	/**
	 * Intent action to send when the notification of media transfer state has changed.
	 */
	public static final String ACTION_NEW_FILE = "com.phone.action.NEW_FILE";
	/**
	 * The file transfer actions below each use their own value. Senders and receivers must use the
	 * constant, not a retyped literal.
	 */
	public static final String ACTION_SIP_FILE_RECEIVED = "com.service.FILE_RECEIVED";
	public static final String ACTION_SIP_FILE_CAN_SEND = "com.service.FILE_CAN_SEND";
	public static final String ACTION_SIP_FILE_CANCEL = "com.service.FILE_CANCEL";
	public static final String ACTION_SIP_GROUP_FILE_RECEIVED = "com.service.GROUP_FILE_RECEIVED";
	public static final String ACTION_SIP_GROUP_FILE_DELETED = "com.service.GROUP_FILE_DELETED";
	public static final String ACTION_SIP_FILE_CANCELED = "com.service.FILE_CANCELED";
	public static final String ACTION_SIP_FILE_CANCEL_UPLOAD = "com.phone.action.CANCEL_UPLLOAD"; 
	public static final String ACTION_SIP_FILE_CONFIRM_RECEIVE ="com.service.FILE_CONFIRM_RECEIVE";
	public static final String ACTION_SIP_MEETING_FILE_CONFIRM_RECEIVE = "com.service.MEETING_FILE_CONFIRM_RECEIVE";
	public static final String ACTION_SIP_SUSPEND_RECEIVING_FILES = "com.service.SUSPEND_RECEIVING_FILES";
	
	/**
	 * Intent action to send when a new message has been received.
	 */
	public static final String ACTION_SIP_MESSAGE_RECEIVED = "com.service.MESSAGE_RECEIVED";
	/**
	 * The status, group and notify variants are separate actions from ACTION_SIP_MESSAGE_RECEIVED,
	 * so a filter on one does not catch the others.
	 */
	public static final String ACTION_SIP_MESSAGE_RECEIVED_STATUS = "com.service.MESSAGE_RECEIVED_STATUS";
	public static final String ACTION_SIP_MESSAGE_RECEIVED_GROUP = "com.service.MESSAGE_RECEIVED_GROUP";
	public static final String ACTION_SIP_NOTIFY_RECEIVED_GROUP = "com.service.NOTIFY_RECEIVED_GROUP";
	
	public static final String ACTION_SIP_REQUEST_RESTART = "com.service.ACTION_SIP_REQUEST_RESTART";
	public static final String ACTION_SIP_CAN_BE_STOPPED = "com.service.ACTION_SIP_CAN_BE_STOPPED";

	/**
	 * Intent action to manage an incoming call state.
	 * Provide the got {@link #EXTRA_CALL_INFO} with the call info to manage.
	 */
	public static final String ACTION_SIP_INCOMINGCALL_UI = "com.phone.action.INCOMINGCALL";
	
	public static final String ACTION_GET_PHONE_HANDLERS = "com.phone.action.HANDLE_CALL";

	/**
	 * The last-channel action and the general channel action are separate strings, so a receiver
	 * must register for each one it needs.
	 */
	public static final String ACTION_SIP_LAST_CHANNEL_REMOVED = "com.obvaren.emicall.LAST_CHANNEL_REMOVED";
	public static final String ACTION_SIP_CHANNEL_REMOVED ="com.obvaren.emicall.CHANNEL_REMOVED";
	
	public static final String ACTION_SIP_SPECIAL_CHANNEL_REMOVED = "com.obvaren.emicall.SPECIAL_CHANNEL_REMOVED";
	
	public static final String ACTION_SIP_START_PLAYING = "com.obvaren.emicall.action.START_PLAYING";
	public static final String ACTION_SIP_STOP_PLAYING = "com.obvaren.emicall.action.STOP_PLAYING";
	
	/**
	 * Intent action used to register a new codec.
	 */
	public static final String ACTION_GET_EXTRA_CODECS = "com.codecs.action.REGISTER_CODEC";
	/**
	 * Fetch videocall plugin.
	 */
	public static final String ACTION_GET_VIDEO_PLUGIN = "com.plugins.action.REGISTER_VIDEO";
	
	public static final String ACTION_INCALL_PLUGIN = "com.sipcall.action.HANDLE_CALL_PLUGIN";
	
	/**
	 * Configuration intents.
	 */
	public static final String ACTION_UI_PREFS_FAST = "com.ui.action.PREFS_FAST";
	public static final String ACTION_UI_PREFS_GLOBAL = "com.ui.action.PREFS_GLOBAL";
	public static final String ACTION_UI_INVENT_VIEW = "com.phone.action.INVENTVIEW";
	public static final String ACTION_REWRITE_NUMBER = "com.phone.action.REWRITE_NUMBER";
	public static final String ACTION_SPLASH = "com.phone.action.SPLASH";
	/**
	 * Shares its value with ACTION_SIP_LOADFAIL.
	 */
	public static final String ACTION_LOADFAIL = "com.phone.action.LOADFAIL";
	public static final String ACTION_INCOMING_CALL = "com.phone.action.INCOMING_CALL";
	public static final String ACTION_SETTING = "com.phone.action.SETTING";
	public static final String ACTION_SIP_MESSAGE_FAILED = "com.phone.action.MESSAGE_FAILED";
	public static final String ACTION_SUBNOTIFY_CHANGED = "com.service.SUBNOTIFY_CHANGED";
	public static final String ACTION_DEFER_OUTGOING_UNREGISTER ="com.service.ACTION_DEFER_OUTGOING_UNREGISTER";
	public static final String ACTION_OUTGOING_UNREGISTER ="com.service.ACTION_OUTGOING_UNREGISTER";
	public static final String ACTION_INIT_EMI_MESSAGE = "com.service.ACTION_INIT_EMI_MESSAGE";
	
	public static final String ACTION_SIP_MESSAGE_CLEAR ="com.service.ACTION_SIP_MESSAGE_CLEAR";
	
	public static final String ACTION_SIP_MESSAGE_SEND_TIMEOUT ="com.service.ACTION_SIP_MESSAGE_SEND_TIMEOUT";

	public static final String ACTION_SIP_CALL_RECORDED ="com.service.CALL_RECORDED";
	
	//for caller 
	public static final String ACTION_SIP_MESSAGES = "com.phone.action.MESSAGES";
	public static final String ACTION_SIP_GROUP_MESSAGES = "com.phone.action.GROUP_MESSAGES";
	public static final String ACTION_SIP_CALLLOG = "com.phone.action.CALLLOG";
	/**
	 * This has the same value as ACTION_LOADFAIL, so a filter on either constant receives
	 * broadcasts sent with the other. Keep the two equal or split every use together.
	 */
	public static final String ACTION_SIP_LOADFAIL = "com.phone.action.LOADFAIL";
	
	/**
	 * These four values have no package prefix, unlike most actions here. They are matched exactly
	 * as written, so they must stay distinct from every other action string.
	 */
	public static final String ACTION_TRANSFER_FAILED = "transfer_failed";
	public static final String ACTION_TRANSFER_RESET = "transfer_reset";
	public static final String ACTION_CAN_RESERVE = "can_reserve";
	public static final String ACTION_MONITOR_QUALITY = "monitor_quality";
	/**
	 * This is a plain key, not an action, even though it sits with the actions above.
	 */
	public static final String MONITOR_QUALITY = "quality";
	public static final String ACTION_GET_DRAWABLES = "com.themes.GET_DRAWABLES";
	public static final String ACTION_HINT = "com.obvaren.emicall.action.hint";
	public static final String ACTION_SWITCH_TAB = "com.obvaren.emicall.action.switch";
	public static final String ACTION_DISMISS = "com.emicall.dismiss";
	public static final String ACTION_START_SERVICE = "com.emicall.startservice";
	public static final String ACTION_CLEAR_DATA = "com.obvaren.emicall.action.CLEAR_DATA";
	public static final String ACTION_CALL_FAILED = "com.obvaren.emicall.action.CALL_FAILED";
	public static final String ACTION_DIAL_BACK_KEY_PRESSED = "com.service.dial.onBackPressed";
	public static final String ACTION_CONTACT_BACK_KEY_PRESSED = "com.service.contact.onBackPressed";
	public static final String ACTION_ADD_SCROLLVIEW = "com.phone.action.SCROLLVIEW";
	public static final String ACTION_CALLLOG_DETAIL = "com.phone.action.CALLLOG_DETAIL";
	public static final String ACTION_NO_NETWORK = "com.emicall.nonetwork";
	public static final String ACTION_VERSION_NAME = "com.emicall.versionname";
	public static final String ACTION_WEB_VERSION = "com.emicall.webversion";
	public static final String ACTION_NEW_VERSION = "com.emicall.newversion";
	public static final String ACTION_FROM_MESSAGE_DETAIL = "com.emicall.from.message";
	public static final String ACTION_FROM_CUSTOMER_ADDITION = "com.emicall.from.customer.add";
	public static final String ACTION_CONTACT_INFO = "com.phone.action.CONTACT_INFO";
	public static final String ACTION_SHARE_FINISH = "com.emicall.share.finish";
	public static final String ACTION_SIP_CALL_TSX_INFO = "com.service.CALL_TSX_INFO";
	public static final String ACTION_SIP_CUSTOMER_EVENT = "com.phone.action.CUSTOMER_EVENT";

	
	
	/**
	 * The min and max state extras form a pair. Read them together as a range of call states.
	 */
	public static final String EXTRA_SIP_CALL_MIN_STATE = "com.sipcall.MIN_STATE";
	public static final String EXTRA_SIP_CALL_MAX_STATE = "com.sipcall.MAX_STATE";
	public static final String EXTRA_SIP_STATUS = "sip_status";
	public static final String EXTRA_GSM_STATUS = "gsm_status";
	public static final String EXTRA_SIP_CALL_CALL_WAY = "com.sipcall.CALL_WAY";
	/**
	 * Despite the ACTION_ prefix, it is declared among the extra keys and carries a short,
	 * unprefixed value.
	 */
	public static final String ACTION_STOPPED = "stopped";
	
	public static final String IN_COMING_NUMBER = "in_coming_number";
	public static final String REFRESH_WEB_GROUP = "refresh_web_group";
	public static final String TO_DOWNLOAD_CONTACT = "to_download_contact";
	public static final String SWITCH_INVITE = "switchinvite";
	public static final String RESERVE_INVITE = "reserveinvite";
	public static final String MULTI_RESERVE_INVITE = "multi_reserveinvite";
	public static final String TELEPHONE_INVITE = "telephoneinvite";
	public static final String CONFERENCE_INVITE = "conferenceaddcontact";
	public static final String THREE_WAY_INVITE = "threewayaddcontact";
	public static final String VIDEO_MEETING_INVITE = "video_meeting_invite";
	public static final String TELE_INVITE = "teleinvite";
	public static final String LOAD_WEBCONTACT_SUC ="load_webcontact";
	public static final String LOAD_LOCALCONTACT_SUC ="load_localcontact";
	public static final String LOAD_WEB_GGROUP_CONTACT_SUC ="load_web_group_contact";
	public static final String DOWNLOAD_CONTACT_ERROR ="down_contact_error";
	public static final String UPDATE_TIME ="update_time";
	public static final String DOWNLOAD_FINISHED ="download_finish";
	public static final String CONTACT_UPDATED ="contact_updated"; 
	public static final String CONTACT_DELETED = "contact_deleted"; 
	public static final String CHOOSE_ONE_CONTACT = "choose_one_contact";
	public static final String CHOOSE_ONE_CUSTOMER = "choose_one_customer";
	public static final String ADD_TO_CONFERENCE = "add_to_conference";
	public static final String ADD_TO_GROUP = "add_to_group";
	public static final String ADD_FAVORRITE_CONTACT = "add_favorite_contact";
    public static final String CALLING_CONTACT = "calling_contact";
    public static final String REQUIRE_CALL = "require_to_call_sip";
    public static final String IS_SHARE_INTENT = "is_share_intent";
    public static final String SHARE_PATH = "share_path";
    public static final String SHARE_TYPE ="share_type";
    public static final String SHARE_TEXT = "share_text";
    public static final String FILE_SHARE = "file_share";
    public static final String SYNC_DATA_FINISH = "sync_data_finish";
    public static final String CALL_TRANSFER = "transfer";
    public static final String DOWNLOAD_IMAGE_FINISHED = "download_image_finish";
    public static final String CALLCENTER_SHOW_CHANGE = "callcenter_show_change";
    public static final String CHECK_SHOW_CHANGE = "check_show_change";
    public static final String CANCEL_CALLING_WINDOW = "cancel_calling_window";
    public static final String RECEPTION_INVITE = "reception_invite";
    public static final String DELETE_ACTION = "delete_action";
    public static final String CUSTOMER_CIRCLE_PERMISSION_CHANGE = "customer_circle_permission_change";
    public static final String FLOAT_CALLING_WINDOW = "float_calling_window";
    public static final String EXIT_APPLICATION = "exit_application";
    public static final String ACCOUNT_LOG_OUT = "account_log_out";
    public static final String EXIT_CALL = "exit_call";
    public static final String MEETING_TYPE = "meeting_type";
    public static final String MESSAGE_SHARE = "message_share";
    public static final String CUSTOMER_MANAGER = "customer_manager";
    public static final String CALLLOG_ADMIN = "admin";
    /**
     * The three meeting type codes must stay distinct. Any code that switches on them depends on
     * these exact values 0, 1 and 2.
     */
    public static final int TEL_MEETING_TYPE = 0;
    public static final int MULTI_USER_TYPE = 1;
    public static final int VIDEO_MEETING_TYPE = 2;
    public static final String EXTRA_FILE_PATH = "file_path";
    
	/**
	 * Intent action to send when we need to require the send of a SIP call.
	 * {@link #EXTRA_CALL_INFO} should be filled in.
	 * You can also set {@link #EXTRA_FALLBACK_BEHAVIOR} that will be applied for this call only.
	 */
	public static final String ACTION_INVITE = "com.phone.action.INVITE";
	
	public static final String ACTION_ZRTP_SHOW_SAS = "com.service.SHOW_SAS";
	
	// Extras
	/**
	 * Extra for fallback behavior (int) that can be used to override in {@link #ACTION_INVITE}.
	 */
	public static final String EXTRA_FALLBACK_BEHAVIOR = "fallback_behavior";
	/**
	 * Outgoing behavior: ask the user.
	 * @see #EXTRA_FALLBACK_BEHAVIOR 
	 */
	public static final int FALLBACK_ASK = 0;
	/**
	 * Outgoing behavior: when a call can not be posted as sip, then no call will be emited. 
	 * @see #EXTRA_FALLBACK_BEHAVIOR 
	 */
	public static final int FALLBACK_PREVENT = 1;
	/**
	 * Outgoing behavior: when a call can not be posted as sip, then the default behavior will be called.
	 * @see #EXTRA_FALLBACK_BEHAVIOR 
	 */
	public static final int FALLBACK_AUTO_CALL_OTHER = 2;
	
	public static final String EXTRA_OUTGOING_ACTIVITY = "outgoing_activity";
	/**
	 * These are meta-data key names and are compared as exact strings.
	 */
	public static final String META_LIB_NAME = "lib_name";
	/** Class name to load to init lib. */
	public static final String META_LIB_INIT_FACTORY = "init_factory";

	// Service intents
	public static final String INTENT_SIP_SERVICE = "com.obvaren.emicall.service.SipService";
	/**
	 * These are bare action strings. INTENT_SIP_SERVICE uses a fully qualified class name as its
	 * value, but it is still matched as a string.
	 */
	public static final String INTENT_SIP_CONFIGURATION = "com.service.SipConfiguration";
	public static final String INTENT_SIP_STACKCHANGE = "com.service.SipStackChange";
	public static final String INTENT_SIP_ACCOUNT_ACTIVATE = "com.accounts.activate";

	// Permissions
	/**
	 * Permission needed to configure application by third party applications.
	 */
	public static final String PERMISSION_CONFIGURE_SIP = "android.permission.CONFIGURE_SIP_EMI";
	/**
	 * Permission to use by third party application.
	 */
	public static final String PERMISSION_USE_SIP = "android.permission.USE_SIP_EMI";

	/**
	 * Protocol string for sip.
	 */
	public static final String PROTOCOL_SIP = "sip";
	/**
	 * Protocol string for csip.
	 */
	public static final String PROTOCOL_CSIP = "csip";
	/**
	 * Protocol string for sips.
	 */
	public static final String PROTOCOL_SIPS = "sips";

	// Call information extras
	public static final String EXTRA_CALL_INFO = "call_info";
	/**
	 * These are extra keys for the call log and transaction info that go alongside
	 * EXTRA_CALL_INFO.
	 */
	public static final String EXTRA_CALL_LOG = "call_log_info";
	public static final String EXTRA_CALL_TSX_INFO = "call_tsx_info";
	public static final String EXTRA_CALL_TSX_INFO_REASON = "call_tsx_info_reason";
	/**
	 * The table name to get a call history as a cursor.
	 */
	public static final String CALLLOGS_TABLE_NAME = "calllogs";
	
	/**
	 * This is a key, separate from the calllogs table name above.
	 */
	public static final String CALLLOGS_UPDATE = "calllogs_update";
	/**
	 * The table name to get account filters for calls.
	 */
	public static final String FILTERS_TABLE_NAME = "outgoing_filters";
	/**
	 * The full call logs content uri (well adapted to use a ContentResolver).
	 */
	public static final Uri CALLLOG_URI = Uri.parse(CONTENT_SCHEME + AUTHORITY + "/" + CALLLOGS_TABLE_NAME);
	/**
	 * The call logs content uri (well adapted to use a ContentResolver) for a specific id (the ID should be appended to it).
	 */
	public static final Uri CALLLOG_ID_URI_BASE = Uri.parse(CONTENT_SCHEME + AUTHORITY + "/" + CALLLOGS_TABLE_NAME + "/");
	
	// Follow same format as android view
	public static final String CallLog_NUMBER = "number";
	/**
	 * Column names follow the call log table layout, the same as CallLog_NUMBER above.
	 */
	public static final String CallLog_PARTICIPANTS="participants";
	public static final String CALLLOG_TYPE="call_type";
	
	/**
	 * Column in the call log table that holds the account id.
	 */
	public static final String CALLLOG_PROFILE_ID_FIELD = "account_id";
	/**
	 * The content uri for all outgoing filters.
	 */
	public static final Uri FILTER_URI = Uri.parse(CONTENT_SCHEME + AUTHORITY + "/" + FILTERS_TABLE_NAME);
	/**
	 * The content uri base for a specific filter (the ID should be appended to it).
	 */
	public static final Uri FILTER_ID_URI_BASE = Uri.parse(CONTENT_SCHEME + AUTHORITY + "/" + FILTERS_TABLE_NAME + "/");

	/**
	 * The list MIME type for call log queries is "vnd.android.cursor.dir/vnd.emicall.calllog". The
	 * item type on the next line differs only in the "item" prefix.
	 */
	public static final String CALLLOG_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.emicall.calllog";
	public static final String CALLLOG_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.emicall.calllog";
	/**
	 * Same dir/item pairing as the call log types, with the "filter" suffix.
	 */
	public static final String FILTER_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.emicall.filter";
	public static final String FILTER_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.emicall.filter";
	/**
	 * The status code and status text columns belong together in each call log row.
	 */
	public static final String CALLLOG_STATUS_CODE_FIELD = "status_code";
	public static final String CALLLOG_STATUS_TEXT_FIELD = "status_text";
	
	/**
	 * Presence states of a contact. UNKNOWN comes first, so it has ordinal 0.
	 */
	public enum PresenceStatus {UNKNOWN,ONLINE,OFFLINE,BUSY,AWAY}

	/**
	 * Check if a provided service is api compatible with this stub.
	 * @param service The service to check. If null, it will be assumed to be incompatible.
	 * @return true if it is fully compatible.
	 */
	public static boolean isApiCompatible(ISipService service) {
		// A null service is incompatible, and the method returns false without making any remote
		// call.
		if(service != null) {
			try {
				// This is a remote call through the service binder, so it can fail with
				// RemoteException if the service process has died or the binder is gone.
				int version = service.getVersion();
				// The version is split as major * 1000 + minor. version / 1000 is integer
				// division, so it is already truncated before Math.floor runs, and Math.floor(4.0)
				// is just 4. For example, 4012 / 1000 = 4 matches and returns true, while 3999
				// gives 3 and 5000 gives 5, and both return false. The minor part never affects
				// the result.
				return Math.floor( version / 1000 ) == Math.floor(4.0);
			}catch (RemoteException e) {
				// A failed remote call is reported as incompatible rather than thrown, so callers
				// get a plain boolean and need no try/catch of their own.
				return false;
			}
		}
		return false;
	}

}
