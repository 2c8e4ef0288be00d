/*
 * Shared constants with no logic: a MIME type, image-size selectors and per-density pixel sizes,
 * camera request paths and a credential, operation status codes, tab tags, notification and
 * preference keys, URI schemes, timeouts and the choices for a duplicate file.
 */
package com.obvaren.emicall.utils;

public class Constants {
	public static final String MIME_SMS_ADDRESS = "vnd.android.cursor.item/sms-address";

	// Irrelevant value when the file type is unknown (unknown result are used
	// for error management)
	public static final int UNKNOWN = 0;
	/**
	 * The selectors run from 0 for large to 2 for small. LARGE_IMAGE has the same value as
	 * UNKNOWN, so the two cannot be told apart by value.
	 */
	public static final int LARGE_IMAGE = 0;
	public static final int MEDIUM_IMAGE = 1;
	public static final int SMALL_IMAGE = 2;

	/**
	 * The _OLD paths use one script per direction. The others call a single script, pass the
	 * direction as act, and use step 1 and speed 8.
	 */
	public static final String CGI_COMMAND_UP_OLD = "/cgi-bin/hi3510/ptzup.cgi";
	public static final String CGI_COMMAND_LEFT_OLD = "/cgi-bin/hi3510/ptzleft.cgi";
	public static final String CGI_COMMAND_DOWN_OLD = "/cgi-bin/hi3510/ptzdown.cgi";
	public static final String CGI_COMMAND_RIGHT_OLD = "/cgi-bin/hi3510/ptzright.cgi";
	public static final String CGI_COMMAND_UP = "/cgi-bin/hi3510/ptzctrl.cgi?-step=1&-act=up&-speed=8";
	public static final String CGI_COMMAND_LEFT = "/cgi-bin/hi3510/ptzctrl.cgi?-step=1&-act=left&-speed=8";
	public static final String CGI_COMMAND_DOWN = "/cgi-bin/hi3510/ptzctrl.cgi?-step=1&-act=down&-speed=8";
	public static final String CGI_COMMAND_RIGHT = "/cgi-bin/hi3510/ptzctrl.cgi?-step=1&-act=right&-speed=8";
	public static final String CAMERA_LOCAL_IP = "192.168.1.250";
	/**
	 * Both paths are relative and are meant to follow a camera host: one is a live video stream
	 * request and the other a JPEG image path.
	 */
	public static final String CAMERA_H264_URL = "/livestream/12?action=play&media=video";
	public static final String CAMERA_WEB_URL = "/tmpfs/auto.jpg";

	/**
	 * Credential string in user:password form.
	 */
	public static final String CAMERA_AUTHORIZE = "admin:YOUR_CAMERA_PASSWORD";

	/**
	 * Status codes run from -1 down to -7; OPERATION_REPORT_IMPORTANT is the only positive code in
	 * this group.
	 */
	public static final int OPERATION_STARTED = -1;
	public static final int OPERATION_FAILED = -2;
	public static final int OPERATION_COMPLETED = -3;
	public static final int OPERATION_COMPLETED_REFRESH_REQUIRED = -4;
	public static final int OPERATION_FAILED_LOGIN_REQUIRED = -5;
	public static final int OPERATION_SUSPENDED_FILE_EXIST = -6;
	public static final int OPERATION_CONFIRM = -7;

	public static final int OPERATION_REPORT_IMPORTANT = 870;

	// video constants
	public static final String CALL = "call";
	public static final String VIEW = "view";
	public static final String DIAL = "dial";

	// 关于下载超时时间
	public static final int LOOPDOWNLOADTIME =120000;

	// 关于SharedPreferences的KEY
	public static final String SERVER_KEY = "com.sinicnet.server";
	public static final String PORT_KEY = "com.sinicnet.port";

	// tab index 0,1,2...
	public static final String TAB_PROFIlE = "myInfo";
	public static final String TAB_CONTACTS = "contacts";
	/**
	 * TAB_MOBILE_CONTACTS holds the same tag as TAB_CONTACTS, so the two compare equal.
	 */
	public static final String TAB_MOBILE_CONTACTS = "contacts";
	public static final String TAB_COMPANY_CONTACTS = "comcontacts";
	public static final String TAB_AGENDA = "agenda";
	public static final String TAB_HISTROY = "history";
	public static final String TAB_MORE = "more";
	public static final String TAB_CHECKIN = "checkin";
	public static final String TAB_CALENDAR = "calendar";
	public static final String TAB_VIDEO = "video";
	
	// 当通知栏通知服务器发来的通知时使用到的KEY
	public static final String NOTIFY_PRG1 = "prg1";
	public static final String NOTIFY_PRG2 = "prg2";
	public static final String NOTIFY_STR = "str";
	public static final String NOTIFY_RECEIVER_HASH = "hash";
	public static final String NOTIFY_COOKIE = "cookie";
	public static final String NOTIFY_ITEMS_TO_RECEIVE = "itms";
	
	// 微信APP_ID
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	
	/**
	 * The connection timeout is twice the socket timeout: 30000 against 15000.
	 */
	public static final int timeoutConnection = 30000; 
	
	public static final int timeoutSocket = 15000; 


	/**
	 * The account type and the auth token type use one and the same string.
	 */
	public static final String ACCOUNT_TYPE = "com.sinicnet.emicall";

	public static final String AUTHTOKEN_TYPE = "com.sinicnet.emicall";

	public static final String SCHEME_TEL = "tel";

	public static final String SCHEME_SMSTO = "smsto";

	public static final String SCHEME_MAILTO = "mailto";

	public static final String SCHEME_IMTO = "imto";

	/**
	 * The path has no leading slash, so it is a relative path.
	 */
	public static final String TEMP_DIRECTORY = "mnt/sdcard/emicall";

	/**
	 * Each density has a large, medium and small size; the XHDPI values are 1.5 times the HDPI
	 * ones: 200 to 300, 158 to 237 and 60 to 90.
	 */
	public static final int HDPI_IMAGE_LARGE = 200;

	public static final int HDPI_IMAGE_MEDIUM = 158;

	public static final int HDPI_IMAGE_SMALL = 60;

	public static final int XHDPI_IMAGE_LARGE = 300;

	public static final int XHDPI_IMAGE_MEDIUM = 237;

	public static final int XHDPI_IMAGE_SMALL = 90;

	public static final int MDPI_IMAGE_LARGE = 135;

	public static final int MDPI_IMAGE_MEDIUM = 105;

	public static final int MDPI_IMAGE_SMALL = 40;

	/**
	 * 重复文件 选择：中断/替换/替换所有/跳过/续传/跳过所有
	 */
	public static final int ABORT = 1;
	/**
	 * The combined choices equal sums of the single ones: REPLACE_ALL 10 is REPLACE 2 plus
	 * APPLY_ALL 8, SKIP_ALL 12 is SKIP 4 plus APPLY_ALL 8, and DECIDED 6 is REPLACE 2 plus SKIP 4.
	 */
	public static final int REPLACE = 2;
	public static final int DECIDED = 6;
	public static final int SKIP = 4;
	public static final int REPLACE_ALL = 10;
	public static final int SKIP_ALL = 12;
	public static final int APPLY_ALL = 8;

}
