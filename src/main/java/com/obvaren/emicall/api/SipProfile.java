package com.obvaren.emicall.api;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * The SIP account: a row of the accounts table (content://com.obvaren.emicall.db/accounts), and the
 * registration facts the service adds to it. The user name has the form "{user}_{enterprise id as
 * 8 hex digits}"; the password is stored in the "data" column; reg_uri is "sip:{host}:{port}".
 * The sign-up wizard fills the same values under its own names (displayName, fromHeader, serverUri,
 * serverUris, authUsername, authPassword, authScheme, authType, transportType, accountType) and the
 * web code under password/server/userName: toContentValues() takes whichever is set.
 */
public class SipProfile implements Parcelable {

	public static final long INVALID_ID = -1;

	public static final String ACCOUNTS_TABLE_NAME = "accounts";
	public static final String ACCOUNTS_STATUS_TABLE_NAME = "accounts_status";

	public static final Uri ACCOUNT_URI = Uri.parse(SipManager.CONTENT_SCHEME + SipManager.AUTHORITY + "/"
			+ ACCOUNTS_TABLE_NAME);
	/**
	 * This is the base for ContentUris.withAppendedId in loadProfile, giving ".../accounts/5" for
	 * id 5.
	 */
	public static final Uri ACCOUNT_ID_URI_BASE = Uri.parse(SipManager.CONTENT_SCHEME + SipManager.AUTHORITY + "/"
			+ ACCOUNTS_TABLE_NAME + "/");
	public static final Uri CONTENT_URI = ACCOUNT_URI;
	public static final Uri CONTENT_ID_URI_BASE = ACCOUNT_ID_URI_BASE;
	public static final Uri ID_URI_BASE = ACCOUNT_ID_URI_BASE;
	public static final Uri ACCOUNT_STATUS_URI = Uri.parse(SipManager.CONTENT_SCHEME + SipManager.AUTHORITY + "/"
			+ ACCOUNTS_STATUS_TABLE_NAME);

	// accounts columns
	public long id = INVALID_ID;
	/** Same as id: the key of the account's status row. */
	public long accountId = INVALID_ID;
	public boolean active = true;
	public String wizard = "ADVANCED";
	public String display_name = "";
	public int priority = 100;
	public String acc_id = null;
	public String reg_uri = null;
	public int reg_timeout = 900;
	public String[] proxies = null;
	public String realm = null;
	public String scheme = "Digest";
	public String username = null;
	public int datatype = 0;
	public String data = null;
	public int transport = 0;

	// the same values under the names the wizard and the web code use
	public String displayName;
	public String fromHeader;
	public String serverUri;
	public String[] serverUris;
	public String authUsername;
	public String authPassword;
	public String authScheme;
	public int authType = -1;
	public int transportType = -1;
	public String accountType;
	public String userName;
	public String password;
	/** "sip:{host}:{port}" of the registrar. */
	public String server;
	public String regUri;
	/** Where orders to the server go (the server's SIP URI). */
	public String messageTarget;
	public String uri;

	// derived from the user name / server
	public String serverHost;
	public String account;
	public String accountNumber;
	public String number;
	public String userId;
	public String emiAccount;
	public String phone;
	public String accountName;

	// filled by the web account refresh
	public String realDomain;
	public int httpPort;

	// registration state (SipDispatcher.getAccount)
	public boolean registered;
	public int expiry;

	public SipProfile() {
	}

	public SipProfile(Cursor c) {
		int i;
		if ((i = c.getColumnIndex("id")) >= 0) id = c.getLong(i);
		if ((i = c.getColumnIndex("active")) >= 0) active = c.getInt(i) == 1;
		if ((i = c.getColumnIndex("wizard")) >= 0) wizard = c.getString(i);
		if ((i = c.getColumnIndex("display_name")) >= 0) display_name = c.getString(i);
		if ((i = c.getColumnIndex("priority")) >= 0) priority = c.getInt(i);
		if ((i = c.getColumnIndex("acc_id")) >= 0) acc_id = c.getString(i);
		if ((i = c.getColumnIndex("reg_uri")) >= 0) reg_uri = c.getString(i);
		// A null reg_timeout keeps the 900 default. Other null int columns read as 0.
		if ((i = c.getColumnIndex("reg_timeout")) >= 0 && !c.isNull(i)) reg_timeout = c.getInt(i);
		// The proxy column holds a "|"-separated list; split takes a regex, so the bar is escaped.
		// An empty column leaves proxies null.
		if ((i = c.getColumnIndex("proxy")) >= 0 && !TextUtils.isEmpty(c.getString(i))) proxies = c.getString(i).split("\\|");
		if ((i = c.getColumnIndex("realm")) >= 0) realm = c.getString(i);
		if ((i = c.getColumnIndex("scheme")) >= 0) scheme = c.getString(i);
		if ((i = c.getColumnIndex("username")) >= 0) username = c.getString(i);
		if ((i = c.getColumnIndex("datatype")) >= 0) datatype = c.getInt(i);
		if ((i = c.getColumnIndex("data")) >= 0) data = c.getString(i);
		if ((i = c.getColumnIndex("transport")) >= 0) transport = c.getInt(i);
		// This must run after the columns are read, so the derived names match the row.
		fillDerived();
	}

	/** Loads the account row {@code id} with the given columns; a new profile when id is -1 or missing. */
	public static SipProfile loadProfile(Context ctx, long id, String[] projection) {
		// A missing row, a null cursor or an id of -1 all give a fresh profile, so the result is
		// never null.
		if (id != INVALID_ID) {
			Cursor c = ctx.getContentResolver().query(ContentUris.withAppendedId(ACCOUNT_ID_URI_BASE, id),
					projection, null, null, null);
			if (c != null) {
				try {
					if (c.moveToFirst()) {
						return new SipProfile(c);
					}
				} finally {
					c.close();
				}
			}
		}
		return new SipProfile();
	}

	/** Fills the names callers read from the stored columns. */
	private void fillDerived() {
		accountId = id;
		displayName = display_name;
		userName = username;
		password = data;
		server = reg_uri;
		regUri = reg_uri;
		serverUri = reg_uri;
		messageTarget = reg_uri;
		uri = reg_uri;
		accountType = wizard;
		serverHost = getServerHost();
		String user = username;
		// The user part is the text before the first "_", so "1001_00000A1F" gives "1001". A name
		// without "_" is used whole, and null stays null.
		if (user != null && user.contains("_")) {
			user = user.substring(0, user.indexOf('_'));
		}
		account = user;
		accountNumber = user;
		number = user;
		userId = user;
		emiAccount = user;
		phone = user;
		accountName = display_name;
	}

	private static String pick(String a, String b) {
		// An empty string counts as unset. The fallback is returned even when it is itself empty
		// or null.
		return !TextUtils.isEmpty(a) ? a : b;
	}

	/** The accounts row. */
	public ContentValues getDbContentValues() {
		ContentValues cv = new ContentValues();
		if (id != INVALID_ID) {
			cv.put("id", id);
		}
		// Stored columns win, then the wizard names, then the web names.
		String user = pick(username, pick(authUsername, userName));
		String reg = pick(reg_uri, pick(serverUri, pick(regUri, server)));
		String host = hostOf(reg);
		cv.put("active", active ? 1 : 0);
		cv.put("wizard", pick(accountType, wizard));
		cv.put("display_name", pick(display_name, pick(displayName, user)));
		cv.put("priority", priority);
		cv.put("acc_id", pick(acc_id, pick(fromHeader, user == null || host == null ? "" : user + " <sip:" + user + "@" + host + ">")));
		cv.put("reg_uri", reg);
		cv.put("reg_timeout", reg_timeout);
		// A non-null proxies wins even when it is empty, which stores "".
		String[] px = proxies != null ? proxies : serverUris;
		cv.put("proxy", px == null ? null : TextUtils.join("|", px));
		// The realm "*" is used when none is set.
		cv.put("realm", pick(realm, "*"));
		cv.put("scheme", pick(authScheme, scheme));
		cv.put("username", user);
		// A value of -1 means the wizard left it unset; 0 is a real value and overrides the
		// column.
		cv.put("datatype", authType >= 0 ? authType : datatype);
		cv.put("data", pick(data, pick(authPassword, password)));
		cv.put("transport", transportType >= 0 ? transportType : transport);
		return cv;
	}

	/** Host part of "sip:host:port" (also "sip:user@host:port"). */
	static String hostOf(String sipUri) {
		if (TextUtils.isEmpty(sipUri)) {
			return null;
		}
		String s = sipUri.replaceFirst("^sips?:", "");
		if (s.contains("@")) {
			s = s.substring(s.indexOf('@') + 1);
		}
		if (s.contains(":")) {
			s = s.substring(0, s.indexOf(':'));
		}
		if (s.contains(";")) {
			s = s.substring(0, s.indexOf(';'));
		}
		return s.replace(">", "");
	}

	/** The SIP password (the web API signs requests with it). */
	public String getSipUri() {
		return pick(data, pick(password, authPassword));
	}

	public String getDisplayName() {
		return pick(display_name, displayName);
	}

	public String getUserName() {
		return pick(username, userName);
	}

	public String getServerHost() {
		return hostOf(pick(reg_uri, pick(serverUri, server)));
	}

	/** SIP domain the account belongs to (the registrar host). */
	/** The server the app is served from (the registrar host). */
	// Parcelable: the stored columns and the registration state
	SipProfile(Parcel in) {
		// Fields are read in the order writeToParcel writes them. Wizard and web-only fields are
		// not parcelled; fillDerived rebuilds the derived names from the columns.
		id = in.readLong();
		active = in.readInt() == 1;
		wizard = in.readString();
		display_name = in.readString();
		priority = in.readInt();
		acc_id = in.readString();
		reg_uri = in.readString();
		reg_timeout = in.readInt();
		// A null array written by writeStringArray comes back as null.
		proxies = in.createStringArray();
		realm = in.readString();
		scheme = in.readString();
		username = in.readString();
		datatype = in.readInt();
		data = in.readString();
		transport = in.readInt();
		realDomain = in.readString();
		httpPort = in.readInt();
		registered = in.readInt() == 1;
		expiry = in.readInt();
		fillDerived();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeInt(active ? 1 : 0);
		dest.writeString(wizard);
		dest.writeString(display_name);
		dest.writeInt(priority);
		dest.writeString(acc_id);
		dest.writeString(reg_uri);
		dest.writeInt(reg_timeout);
		dest.writeStringArray(proxies);
		dest.writeString(realm);
		dest.writeString(scheme);
		dest.writeString(username);
		dest.writeInt(datatype);
		dest.writeString(data);
		dest.writeInt(transport);
		dest.writeString(realDomain);
		dest.writeInt(httpPort);
		dest.writeInt(registered ? 1 : 0);
		dest.writeInt(expiry);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<SipProfile> CREATOR = new Parcelable.Creator<SipProfile>() {
		@Override
		public SipProfile createFromParcel(Parcel in) {
			return new SipProfile(in);
		}

		@Override
		public SipProfile[] newArray(int size) {
			return new SipProfile[size];
		}
	};
}
