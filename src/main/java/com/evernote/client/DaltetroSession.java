/*
 * Creates an EvernoteSession from the given URLs, account and token, then sets mUserAgent from
 * HttpClients.getUserAgent with the label "Daltetro".
 */
package com.evernote.client;

import com.evernote.client.ClientVersionChecker.UnsupportedClientVersionException;
import com.evernote.thrift.TException;
import result.AccountLimitsException;
import result.AuthInfo;
import result.UserInfo;
import app.net.http.HttpClients;

/**
 * Session that identifies itself with a Daltetro user agent.
 */
public class DaltetroSession extends EvernoteSession {

    public DaltetroSession(
            String noteStoreUrl, Account2 account, String userStoreUrl, String authToken,
            String webServiceUrl, String utilityUrl)
            throws TException, UnsupportedClientVersionException, AccountLimitsException, UserInfo, AuthInfo {
        super(noteStoreUrl, account, userStoreUrl, authToken, webServiceUrl, utilityUrl);
        // Runs after super returns, so it replaces whatever the parent constructor put in
        // mUserAgent.
        mUserAgent = HttpClients.getUserAgent("Daltetro");
    }

}
