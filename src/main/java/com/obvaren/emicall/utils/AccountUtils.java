/*
 * Passes the logged-in user's checks to the UserSession singleton, looked up on each call; the one
 * instance keeps no state.
 */
package com.obvaren.emicall.utils;

/**
 * The logged-in user's checks as UserSession makes them.
 */
public final class AccountUtils {

    private static final AccountUtils instance = new AccountUtils();

    public static AccountUtils getInstance() {
        return instance;
    }

    /**
     * True only for the own login number whose esn head counts as the own one.
     */
    public boolean isCurrentUser(String number, String esn) {
        return UserSession.getInstance().isCurrentUser(number, esn);
    }

    public boolean isSuperMode() {
        return UserSession.getInstance().isSuperUser();
    }
}
