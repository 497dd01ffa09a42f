package com.evernote.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import app.selroria.PreferenceHelper;

import com.evernote.Evernote;
import com.evernote.util.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import start.HostRunner;

/** The client service's job stores a notebook and its new name, as the notebook dialog's save enqueues them. */
@RunWith(HostRunner.class)
public class EvernoteServiceTest {

    @Test
    public void savedNotebookIsCreatedThenRenamed() throws Exception {
        PreferenceHelper.INSTANCE.putBoolean("sp_privacy_policy_is_agree", true);
        ((Evernote) RuntimeEnvironment.getApplication()).initializeApp();
        AccountManager2 manager = ServiceLocator.accountManager();
        Account2 account = manager.getOrCreateAccount(1);
        account.getAccountInfo().setUsername("user");
        account.getAccountInfo().setAuthToken("token");
        manager.registerAccount(account, manager.createAccountComponent(account));

        save(account, null, "Travel");
        String guid = poll(account, "guid", "name", "Travel", null);
        assertNotNull(guid);
        save(account, guid, "Trips");

        assertEquals("Trips", poll(account, "name", "guid", guid, "Trips"));
    }

    private static void save(Account2 account, String guid, String name) {
        Intent intent = new Intent("com.obnevio.scannable.action.SAVE_NOTEBOOK").putExtra("guid", guid).putExtra("name", name);
        ServiceLocator.accountManager().putAccountIntentExtra(intent, account);
        EvernoteService.enqueueIntent(intent);
    }

    /** The column of the notebook whose other column has the value, once it is the expected one (any, if null). */
    private static String poll(Account2 account, String column, String where, String value, String expected)
            throws Exception {
        String found = null;
        for (int i = 0; i < 600 && (found == null || expected != null && !expected.equals(found)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            try (Cursor cursor = account.getDatabaseHelper().getReadableDatabase()
                    .query("notebooks", new String[]{column}, where + "=?", new String[]{value}, null, null, null)) {
                found = cursor.moveToFirst() ? cursor.getString(0) : null;
            }
        }
        return found;
    }
}
