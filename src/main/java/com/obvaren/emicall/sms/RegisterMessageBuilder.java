package com.obvaren.emicall.sms;

import android.content.Context;
import android.text.TextUtils;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.utils.PreferenceStore;

/**
 * Builds the invitation SMS a contact gets from the contact detail screen: the client download
 * link, then the enterprise switchboard, the contact's extension and mobile, in the field format
 * SmsSender uses for registration messages.
 */
public class RegisterMessageBuilder {
	private final Context context;

	public RegisterMessageBuilder(Context context) {
		this.context = context;
	}

	/** Returns "" when the contact has no mobile to send to. */
	public String build(ContactItem contact) {
		// A missing contact and a contact without a mobile give the same empty result, so callers
		// cannot tell them apart.
		if (contact == null || TextUtils.isEmpty(contact.mobile)) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// Fragment order is fixed: closing text, then link, switchboard/extension and mobile
		// fields, each field ended by ";" and the whole by "。".
		sb.append(context.getString(R.string.reg_sms_end));
		sb.append(context.getString(R.string.registerUrl, context.getString(R.string.app_name)));
		sb.append(":");
		String downloadServer = new PreferenceStore(context).getString("download_server_url", "");
		// The stored value is only the host part; the scheme and the "/d" path are added here.
		sb.append("http://").append(downloadServer).append("/d");
		sb.append(";");
		String callbackNo = ((EmiCallApplication) context.getApplicationContext()).getCallbackNo();
		sb.append(context.getString(R.string.registerPbx)).append(":");
		// With switchboard "4001234" and extension "8001" the field reads "4001234-8001". Without
		// a switchboard it starts with "-8001". Without an extension it is the switchboard alone.
		if (!TextUtils.isEmpty(callbackNo)) {
			sb.append(callbackNo);
		}
		if (!TextUtils.isEmpty(contact.number)) {
			sb.append("-").append(contact.number);
		}
		sb.append(";");
		sb.append(context.getString(R.string.registerMobile)).append(":").append(contact.mobile);
		sb.append("。");
		return sb.toString();
	}
}
