package com.evernote.cardscan;

import result.AccountLimitsException;
import result.AuthInfo;
import result.UserInfo;
import com.evernote.thrift.TException;

/**
 * Server access to shared OAuth credentials keyed by short service id. SharedCredentialManager
 * treats AuthInfo from getServerCredential as "nothing stored".
 */
public interface CredentialService {
    /**
     * fetch the shared OAuth credential of a service from the server.
     *
     * @return null if not found
     */
    api.rpc.OAuthCredential getServerCredential(short serviceId) throws AccountLimitsException, AuthInfo, UserInfo, TException;

    /**
     * upload an OAuth credential to the server, then get the server version of the credential.
     *
     * @param credential credential to be uploaded
     */
    api.rpc.OAuthCredential exchangeCredential(api.rpc.OAuthCredential credential) throws AccountLimitsException, AuthInfo, UserInfo, TException;

}
