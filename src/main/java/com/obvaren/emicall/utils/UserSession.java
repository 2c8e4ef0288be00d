package com.obvaren.emicall.utils;

import android.text.TextUtils;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.models.ContactItem;

/**
 * The logged-in user as the screens see it: the account (number, enterprise id, password) from
 * WebUrlManager, the settings, and the number rules of super mode.
 *
 * Super mode (setting IS_SUPER_IP, written by the enterprise sync) joins several enterprises;
 * each has a 4-character esn head (the own one in setting ep_id, its shown form in esndisplay),
 * and a member of another enterprise is dialled and addressed as esn head + number. Outside super
 * mode, or before an own head is known, every head counts as the own one.
 */
public class UserSession {

    private static UserSession instance;

    /** Length of an esn head at the front of a full number. */
    static final int ESN_HEAD_LENGTH = 4;

    private UserSession() {
    }

    public static synchronized UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    /** Looks up the own contact again (after a sync or an account change). */
    public static void refresh() {
        WebUrlManager.getInstance().refreshContact();
    }

    // ---- settings ----

    public PreferenceStore getPreferenceStore() {
        // A new wrapper on each call; nothing is cached in this class.
        return new PreferenceStore(EmiCallApplication.getInstance());
    }

    // ---- the account ----

    /** The own number (the SIP user name without its enterprise part). */
    public static String getUserName() {
        return WebUrlManager.getInstance().getUserName();
    }

    public static String getEid() {
        return WebUrlManager.getInstance().getEnterpriseId();
    }

    /** The enterprise id as it ends SIP addresses: eight hex digits. */
    public String getSessionId() {
        try {
            // Eid "255" gives "000000ff"; a negative id gives its 32-bit two's complement. A
            // missing or non-numeric id gives an empty string.
            return String.format("%08x", Integer.parseInt(getEid()));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /** The SIP password. */
    public String getPwd() {
        return WebUrlManager.getInstance().getSipUri();
    }

    public String getPwdMd5() {
        String pwd = getPwd();
        // A null password is hashed as if it were empty.
        return MD5Utils.getMD5((pwd == null ? "" : pwd).getBytes());
    }

    /** The password as the web API takes it ("pwd"), an MD5 hex. */
    public String getToken() {
        return getPreferenceStore().getString("emicall_token");
    }

    public String getUid() {
        return getPreferenceStore().getString("uid");
    }

    public String getSuperId() {
        // Null rather than empty when no super id is stored.
        return getPreferenceStore().getString("super_id", null);
    }

    /** The key under which the own photo is stored: the own esn head. */
    public boolean isLoggedIn() {
        // Logged in means the account has a non-empty user name.
        return !TextUtils.isEmpty(getUserName());
    }

    public boolean isAdmin() {
        return WebUrlManager.getInstance().isAdmin();
    }

    // ---- the own contact ----

    public static ContactItem getCurrentContact() {
        return WebUrlManager.getInstance().getContact();
    }

    public boolean isSameUser(String number, ContactItem user) {
        // Compares numbers only, not esn heads; a null number or contact gives false.
        return number != null && user != null && number.equals(user.number);
    }

    // ---- super mode ----

    public boolean isSuperUser() {
        return getPreferenceStore().getBoolean("IS_SUPER_IP", false);
    }

    /** After a contact sync the own contact is looked up again. */
    public String getEsnHead() {
        return getPreferenceStore().getString("ep_id", "");
    }

    public String getEsnDisplay() {
        return getPreferenceStore().getString("esndisplay", "");
    }

    /**
     * Whether a head is the own one. Outside super mode, or when no own head is stored, every
     * head (null too) is.
     */
    public boolean isLocalEsn(String esn) {
        if (isSuperUser()) {
            String localEsn = getEsnHead();
            // A head, null included, is foreign only in super mode with an own head stored and
            // different from it.
            if (!TextUtils.isEmpty(localEsn) && !localEsn.equals(esn)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A number of another enterprise gets its head and the separator in front: number "8001",
     * head "0571", separator "-" gives "0571-8001"; a number of the own enterprise stays as it is.
     */
    public String formatNumber(String number, String esn, String separator) {
        if (!isLocalEsn(esn)) {
            return esn + separator + number;
        }
        return number;
    }

    /** The number to dial or address: the head in front for another enterprise. */
    public String getFullNumber(String number, String esn) {
        // No separator: head "0571" and number "8001" give "05718001".
        return formatNumber(number, esn, "");
    }

    /** Whether a number with its head is the logged-in user. */
    public boolean isCurrentUser(String number, String esn) {
        // Both number and head must match; an empty number is never the current user.
        return !TextUtils.isEmpty(number) && number.equals(getUserName()) && isLocalEsn(esn);
    }

    /**
     * Splits a full number of super mode into head and number; anything else comes back whole,
     * in an array of one.
     */
    public String[] splitHeadAndNumber(String fullNumber) {
        // Only in super mode and only when longer than a head: "05718001" gives {"0571", "8001"};
        // four characters or fewer stay whole.
        if (isSuperUser() && fullNumber != null && fullNumber.length() > ESN_HEAD_LENGTH) {
            return new String[]{fullNumber.substring(0, ESN_HEAD_LENGTH), fullNumber.substring(ESN_HEAD_LENGTH)};
        }
        return new String[]{fullNumber};
    }

    /**
     * In super mode ids of an enterprise are moved into its own range: the enterprise's index
     * (stored under its head by the sync) times 10000, plus the id (0 for ids below 1). Index 3,
     * id 25 gives 30025.
     */
    public int convertId(int id, String esn) {
        if (!isSuperUser()) {
            return id;
        }
        // An enterprise with no stored index gets 0, so its ids stay as they are, and ids below 1
        // become 0.
        int base = getPreferenceStore().getInt(esn, 0) * 10000;
        return id > 0 ? base + id : base;
    }

}
