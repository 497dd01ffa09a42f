package com.evernote.constants;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.selroria.PreferenceHelper;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.AccountManager2;
import com.evernote.util.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import start.HostRunner;

/** The trusted hosts follow the accounts: after signing out and in with another account, its host is trusted, the old one not. */
@RunWith(HostRunner.class)
public class ServiceUrlsTest {

    @Test
    public void nextAccountReplacesTrustedHost() {
        PreferenceHelper.INSTANCE.putBoolean("sp_privacy_policy_is_agree", true);
        ((Evernote) RuntimeEnvironment.getApplication()).initializeApp();
        AccountManager2 manager = ServiceLocator.accountManager();
        register(manager, 1, "one.example");
        assertTrue(ServiceUrls.isTrustedHost("one.example"));

        manager.removeAccount2(1, false);
        register(manager, 2, "two.example");

        assertTrue(ServiceUrls.isTrustedHost("two.example"));
        assertFalse(ServiceUrls.isTrustedHost("one.example"));
    }

    private static void register(AccountManager2 manager, int userId, String serviceHost) {
        Account2 account = manager.getOrCreateAccount(userId);
        account.getAccountInfo().setUsername("user" + userId);
        account.getAccountInfo().setAuthToken("token" + userId);
        account.getAccountInfo().setServiceHost(serviceHost, true);
        manager.registerAccount(account, manager.createAccountComponent(account));
    }
}
