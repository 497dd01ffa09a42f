package auth;

import com.evernote.client.Account2;

import deeplink.CommEngineUrls;

/**
 * Checks client credential requests for an account.
 */
public interface ClientCredentialCheck extends CommEngineUrls.RegistryInterfacer {

    /**
     * Implementations also serve as a CommEngineUrls.RegistryInterfacer; returns whether the
     * client pair is accepted for the account.
     */
    boolean verifyCredentials(Account2 evAccount, String clientId, String clientSecret);
}
