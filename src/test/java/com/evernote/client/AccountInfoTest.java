package com.evernote.client;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import app.selroria.PreferenceHelper;

import com.evernote.Evernote;
import com.evernote.util.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import start.HostRunner;

/** An account stored by an earlier version keeps its settings: they move from its prefs file to their own files. */
@RunWith(HostRunner.class)
public class AccountInfoTest {

    @Test
    public void earlierAccountPrefsMoveToTheirFiles() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceHelper.INSTANCE.putBoolean("sp_privacy_policy_is_agree", true);
        ((Evernote) app).initializeApp();
        app.getSharedPreferences(AppAccountInfo.prefFileName(7), 0).edit().putString("SYNC_STATUS_MSG", "Synced").commit();

        Account2 account = ServiceLocator.accountManager().createAccount(7);

        assertEquals("Synced", account.getAccountInfo().getSyncStatusMessage());
    }
}
