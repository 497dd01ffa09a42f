package com.evernote.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import app.selroria.PreferenceHelper;

import com.evernote.Evernote;
import com.evernote.android.multishotcamera.R;
import com.evernote.client.Account2;
import com.evernote.client.AccountManager2;
import com.evernote.client.AppAccountInfo;
import com.evernote.util.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import start.HostRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A note written in the quick-note screen is stored in the signed-in account's notes, through its job. */
@RunWith(HostRunner.class)
public class QuickNoteDialogActivityTest {

    @Test
    public void savedQuickNoteIsStoredInTheAccount() throws Exception {
        // The user has agreed to the privacy policy (as its dialog's agree button does) and signed in.
        PreferenceHelper.INSTANCE.putBoolean("sp_privacy_policy_is_agree", true);
        ((Evernote) RuntimeEnvironment.getApplication()).initializeApp();
        AccountManager2 manager = ServiceLocator.accountManager();
        Account2 account = manager.getOrCreateAccount(1);
        AppAccountInfo info = account.getAccountInfo();
        info.setUsername("user");
        info.setAuthToken("token");
        info.setDefaultNotebookGuid("notebook-1");
        manager.registerAccount(account, manager.createAccountComponent(account));

        Intent intent = manager.putAccountIntentExtra(
                new Intent(RuntimeEnvironment.getApplication(), QuickNoteDialogActivity.class), account);
        QuickNoteDialogActivity activity =
                Robolectric.buildActivity(QuickNoteDialogActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) activity.findViewById(R.id.title)).setText("Groceries");
        ((EditText) activity.findViewById(R.id.message)).setText("milk and bread");
        assertTrue(activity.findViewById(R.id.quick_note_save).isEnabled());
        activity.findViewById(R.id.quick_note_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        String title = null;
        for (int i = 0; i < 600 && title == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            try (Cursor cursor = account.getDatabaseHelper().getReadableDatabase()
                    .query("notes", new String[]{"title"}, null, null, null, null, null)) {
                if (cursor.moveToFirst()) {
                    title = cursor.getString(0);
                }
            }
        }
        assertEquals("Groceries", title);
    }

    @Test
    public void backOnAWrittenQuickNoteAsksBeforeClosing() throws Exception {
        PreferenceHelper.INSTANCE.putBoolean("sp_privacy_policy_is_agree", true);
        ((Evernote) RuntimeEnvironment.getApplication()).initializeApp();
        AccountManager2 manager = ServiceLocator.accountManager();
        Account2 account = manager.getOrCreateAccount(1);
        account.getAccountInfo().setUsername("user");
        account.getAccountInfo().setAuthToken("token");
        account.getAccountInfo().setDefaultNotebookGuid("notebook-1");
        manager.registerAccount(account, manager.createAccountComponent(account));
        QuickNoteDialogActivity activity = Robolectric.buildActivity(QuickNoteDialogActivity.class,
                manager.putAccountIntentExtra(new Intent(RuntimeEnvironment.getApplication(), QuickNoteDialogActivity.class), account))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.message)).setText("milk and bread");

        // The back key, pressed and let go: the discard question comes up and the note stays open.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }
}
