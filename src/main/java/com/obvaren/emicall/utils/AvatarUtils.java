package com.obvaren.emicall.utils;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.models.ContactItem;

import java.util.ArrayList;

/**
 * Default contact pictures and the department restriction of the directory: in the Szdj build,
 * and when the enterprise limits the directory to one's own department (allow_dept_flag 1) for a
 * member who is not an administrator, only the groups he belongs to are shown.
 */
public final class AvatarUtils {

    public static int getDefaultAvatar(String number) {
        return ContactItem.getDefaultImageRes(number);
    }

    /** Adds the contact unless an equal one (same esn head and uid) is in the list. */
    @SuppressWarnings("unchecked")
    public static void addUnique(ArrayList list, ContactItem item) {
        // contains uses ContactItem's equals, so the same contact is never added twice.
        if (!list.contains(item)) {
            list.add(item);
        }
    }

    public static boolean isRestrictedMode() {
        EmiCallApplication app = EmiCallApplication.getInstance();
        // Before the application exists nothing is restricted.
        if (app == null) {
            return false;
        }
        if (ServerUtils.isSzdjProvince(app)) {
            return true;
        }
        Integer type = app.getContactsType();
        // An unknown contacts type (null) means no restriction; outside the Szdj build
        // administrators are never restricted.
        return type != null && type == 1 && !UserSession.getInstance().isAdmin();
    }

}
