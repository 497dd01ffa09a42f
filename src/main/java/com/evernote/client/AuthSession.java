/*
 * Holds an authentication token and service URLs in a lazily created shared instance. getInstance
 * creates that instance on its first call without any locking. loggedIn and useSandbox are static,
 * so their setters change the value for every AuthSession, while the token and URLs belong to each
 * instance.
 */
package com.evernote.client;

import logging2.TagLogger;

public class AuthSession {

    protected static final TagLogger LOG = TagLogger.forTag(AuthSession.class.getSimpleName());

    protected static AuthSession INSTANCE = null;

    public static AuthSession getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AuthSession();
        }
        return INSTANCE;
    }

    protected String authToken;
    protected String noteStoreUrl;
    protected String userStoreUrl;
    protected String webApiUrl;
    /**
     * Static even though it is written through instance setters; isLoggedIn reads this class-wide
     * value.
     */
    protected static boolean loggedIn = false;
    protected static boolean useSandbox = false;

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getNoteStoreUrl() {
        return noteStoreUrl;
    }

    public void setUserStoreUrl(String userStoreUrl) {
        this.userStoreUrl = userStoreUrl;
    }

    public void setWebApiUrl(String webApiUrl) {
        this.webApiUrl = webApiUrl;
    }

    public void setUseSandbox(boolean useSandbox) {
        this.useSandbox = useSandbox;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setNoteStoreUrl(String noteStoreUrl) {
        this.noteStoreUrl = noteStoreUrl;
    }

}
