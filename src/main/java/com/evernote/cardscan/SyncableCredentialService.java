package com.evernote.cardscan;

import result.AccountLimitsException;
import result.AuthInfo;
import result.UserInfo;
import com.evernote.thrift.TException;

/**
 * Adds a sync on/off flag, the last sync time and server-side clearing, using the same short
 * service ids as CredentialService.
 */
public interface SyncableCredentialService extends CredentialService {
    /**
     * indicate syncing is enabled or disabled.
     */
    boolean isEnabled();

    /**
     * the last server sync time.
     */
    long getSyncTime() throws AccountLimitsException, AuthInfo, UserInfo, TException;

    /**
     * clear an OAuth credential on the server
     *
     * @param serviceId shared service Id
     */
    void clearCredential(short serviceId);
}
