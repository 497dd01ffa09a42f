/*
 * Holds one shared set of session values for the whole process, such as the user id and name and
 * the service and note store URLs, which callers store through the setters and read back through
 * the getters.
 */
package com.evernote.client;

import logging2.TagLogger;

public class ClientSession {

    protected static final TagLogger log = TagLogger.forTag(ClientSession.class.getSimpleName());

    /**
     * Stays null until the first getInstance call creates the object.
     */
    protected static ClientSession instance = null;

    private String authToken;
    private String webUrl;
    private String userName;
    private String noteStoreUrl;
    /**
     * Stays zero until setUserId is called.
     */
    private int userId = 0;
    private String shardId;
    private String serviceUrl;

    /**
     * Synchronized on the class, so concurrent first calls create only one instance, and every
     * later call returns that same object.
     */
    public static synchronized ClientSession getInstance() {
        if (instance == null) {
            instance = new ClientSession();
        }
        return instance;
    }

    public String getNoteStoreUrl() {
        return noteStoreUrl;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setWebUrl(String s) {
        webUrl = s;
    }

    public void setAuthToken(String s) {
        authToken = s;
    }

    public void setNoteStoreUrl(String s) {
        noteStoreUrl = s;
    }

    public void setShardId(String s) {
        shardId = s;
    }

    public void setServiceUrl(String s) {
        serviceUrl = s;
    }

    public void setUserId(int i) {
        userId = i;
    }

    public void setUserName(String s) {
        userName = s;
    }
}
