package com.dravedex.sales;

/**
 * Another name of the UserSession singleton (the logged-in user).
 */
public final class SessionUser {
    private SessionUser() {}

    public static UserSession getInstance() {
        return UserSession.getInstance();
    }
}
