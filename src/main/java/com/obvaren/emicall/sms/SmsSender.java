/*
 * Builds registration text messages for mobile numbers and sends them through the device's default
 * SmsManager. sendRegisterSMS walks a map from mobile number to register key, shows a toast for
 * each entry, and sends two messages for each entry that has a key: one with a download link and
 * one with labelled binding fields. The getRegisterMessage overloads assemble similar text without
 * sending it and return it as one string. Every path reads labels from the context given at
 * construction and the download host from the download_server_url preference.
 */
package com.obvaren.emicall.sms;

import android.content.Context;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.utils.Common;
import com.obvaren.emicall.utils.PreferencesProviderWrapper;
import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.web.WebURlUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SmsSender {

	public static final String START_STRING = "®";
	public static final String END_STRING = "。";
	/**
	 * Ends one label:value field of the binding message, so a field reads label, colon, value,
	 * semicolon.
	 */
	public static final String SPLIT_STRING = ";";
	public static final String SET_STRING = ":";
	public static final String APK_URL = "/d";

	private static final String TAG = "Intercom";

	private SmsManager sms;

	private Context context;

	public SmsSender(Context context) {
		this.context = context;
		// All sends from this instance go through this one manager.
		sms = SmsManager.getDefault();
	}

	public void sendRegisterSMS(HashMap<String, String> hashmap) {
		if (hashmap != null) {
			Iterator<Map.Entry<String, String>> iterator = hashmap.entrySet()
					.iterator();
			WebService.getInstance().getSelectAccount();
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				String registerKey = entry.getValue();
				// A null or empty key means the number only gets a toast and no message is sent
				// for it.
				if (TextUtils.isEmpty(registerKey)) {
					Toast.makeText(
							context,
							context.getString(R.string.user) + entry.getKey()
									+ context
											.getString(R.string.registered_nosms),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(
							context,
							context.getString(R.string.user) + entry.getKey()
									+ context.getString(R.string.registerSuccess),
							Toast.LENGTH_LONG).show();

					// 发送注册短信内容包括: url,pbx,mobile,key,expire_time
					String app_name = context.getString(R.string.app_name);
					// The variant checks run in order, so when both the Jtl and Szdj checks are
					// true, the Jtl name is used.
					if (Common.isVersionJtl(context)) {
						app_name = context.getString(R.string.app_name_jtl);
					} else if (Common.isVersionSzdj(context)) {
						app_name = context.getString(R.string.app_name_szdj);
					}
					StringBuilder sb = new StringBuilder();
					sb.append(context.getString(R.string.reg_sms_end));
					sb.append(context
							.getString(R.string.registerUrl, app_name));
					sb.append(SET_STRING);
					PreferencesProviderWrapper prefWrapper = new PreferencesProviderWrapper(
							context);
					String downloadServerUrl = prefWrapper
							.getPreferenceStringValue("download_server_url");

					String down_url = "http://" + downloadServerUrl;
					if (Common.isVersionSpec(context)) {
						String suffix = prefWrapper
								.getString(
										"province",
										"Jiangsu");
						down_url = "http://" + downloadServerUrl + "/custom"
								+ "/" + suffix;
					}
					sb.append(down_url);
					// The link message goes out before the binding message is built, so each keyed
					// number receives two separate texts.
					sendSMS(entry.getKey(), sb.toString());

					// 发送SIP绑定码
					sb = new StringBuilder();
					sb.append(context.getString(R.string.reg_sms_end));
					sb.append(context.getString(R.string.registerPbx));
					sb.append(SET_STRING);
					EmiCallApplication app = (EmiCallApplication) context
							.getApplicationContext();
					// When there is no callback number, the pbx value is left empty but the
					// separator is still appended, giving a field like "pbx:;".
					if (!TextUtils.isEmpty(app.getCallbackNo())) {
						sb.append(app.getCallbackNo());
					}
					sb.append(SPLIT_STRING);
					sb.append(context.getString(R.string.registerMobile));
					sb.append(SET_STRING);
					sb.append(entry.getKey());
					sb.append(SPLIT_STRING);
					sb.append(context.getString(R.string.registerKey));
					sb.append(SET_STRING);
					sb.append(entry.getValue());
					sb.append(SPLIT_STRING);
					// The expire-time label is appended with no value or trailing separator after
					// it.
					sb.append(context.getString(R.string.registerExpireTime));
					sendSMS(entry.getKey(), sb.toString());
				}
			}
		}
	}

	/**
	 * Entries are joined with no separator between them, in the HashMap's iteration order, which
	 * is not defined.
	 */
	public String getRegisterMessage(HashMap<String, String> hashmap) {
		String allMassage = "";
		if (hashmap != null) {
			Iterator<Map.Entry<String, String>> iterator = hashmap.entrySet()
					.iterator();
			WebService.getInstance().getSelectAccount();
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				String registerKey = entry.getValue();
				if (TextUtils.isEmpty(registerKey)) {
					Toast.makeText(
							context,
							context.getString(R.string.user)
									+ entry.getKey()
									+ context
											.getString(R.string.registered_nosms),
							Toast.LENGTH_LONG).show();
				} else {
					String app_name = context.getString(R.string.app_name);
					if (Common.isVersionJtl(context)) {
						app_name = context.getString(R.string.app_name_jtl);
					} else if (Common.isVersionSzdj(context)) {
						app_name = context.getString(R.string.app_name_szdj);
					}
					StringBuilder sb = new StringBuilder();
					sb.append(context.getString(R.string.reg_sms_end));
					sb.append(context
							.getString(R.string.registerUrl, app_name));
					sb.append(SET_STRING);
					PreferencesProviderWrapper prefWrapper = new PreferencesProviderWrapper(
							context);
					String downloadServerUrl = prefWrapper
							.getPreferenceStringValue("download_server_url");

					String down_url = "http://" + downloadServerUrl;
					if (Common.isVersionSpec(context)) {
						String suffix = prefWrapper
								.getString(
										"province",
										"Jiangsu");
						down_url = "http://" + downloadServerUrl + "/custom"
								+ "/" + suffix;
					}
					sb.append(down_url);
					// Unlike the sent version, the binding part below has no reg_sms_end prefix
					// and is appended straight after the link.
					allMassage += sb;
					sb = new StringBuilder();
					sb.append(context.getString(R.string.registerPbx));
					sb.append(SET_STRING);
					EmiCallApplication app = (EmiCallApplication) context
							.getApplicationContext();
					if (!TextUtils.isEmpty(app.getCallbackNo())) {
						sb.append(app.getCallbackNo());
					}
					sb.append(SPLIT_STRING);
					sb.append(context.getString(R.string.registerMobile));
					sb.append(SET_STRING);
					sb.append(entry.getKey());
					sb.append(SPLIT_STRING);
					sb.append(context.getString(R.string.registerKey));
					sb.append(SET_STRING);
					sb.append(entry.getValue());
					sb.append(SPLIT_STRING);
					sb.append(context.getString(R.string.registerExpireTime));

					allMassage += sb;
				}

			}
		}
		return allMassage;
	}

	/**
	 * 新的注册短信
	 * 
	 * @param account
	 */
	public String getRegisterMessage(ContactItem account) {
		// A null account yields an empty string rather than null.
		String allMassage = "";
		if (account != null) {
			WebService.getInstance().getSelectAccount();
			String app_name = context.getString(R.string.app_name);
			if (Common.isVersionJtl(context)) {
				app_name = context.getString(R.string.app_name_jtl);
			} else if (Common.isVersionSzdj(context)) {
				app_name = context.getString(R.string.app_name_szdj);
			}
			StringBuilder sb = new StringBuilder();
			// The text opens with the recipient's display name, followed by the welcome line that
			// carries the chosen app name.
			sb.append(account.displayname);

			sb.append(context.getString(R.string.registerWelcome, app_name));
			sb.append(context.getString(R.string.registerDownloadUrl));

			PreferencesProviderWrapper prefWrapper = new PreferencesProviderWrapper(
					context);
			String downloadServerUrl = prefWrapper
					.getPreferenceStringValue("download_server_url");

			String down_url = "http://" + downloadServerUrl;
			if (Common.isVersionSpec(context)) {
				String suffix = prefWrapper.getString(
						"province",
						"Jiangsu");
				down_url = "http://" + downloadServerUrl + "/custom" + "/"
						+ suffix;
			}
			sb.append(down_url);
			sb.append("。");
			sb.append(context.getString(R.string.registerNumber));
			sb.append(account.mobile);
			sb.append("。");
			// The sender's name is appended in parentheses only when an account item is selected
			// and its display name is non-empty.
			ContactItem selectContact = WebURlUtil.getInstance()
					.getAccountItem();
			if (selectContact != null
					&& !TextUtils.isEmpty(selectContact.displayname)) {
				sb.append("(");
				sb.append(selectContact.displayname);
				sb.append(")");
			}

			allMassage += sb;
		}
		return allMassage;
	}

	/**
	 * 发送短信.
	 * 
	 * @param number
	 *            电话号码.
	 * @param msg
	 *            信息内容.
	 */
	public void sendSMS(String number, String msg) {
		// 短信内容含注册密码, 不写入日志
		Log.i(TAG, "number:" + number);
		try {
			// With null sent and delivery intents, no result of the send is reported back to the
			// app.
			sms.sendTextMessage(number, null, msg, null, null);
		} catch (Exception e) {
			// A failed send is only printed, so callers such as sendRegisterSMS carry on and
			// cannot tell it failed.
			e.printStackTrace();
		}
	}

}
