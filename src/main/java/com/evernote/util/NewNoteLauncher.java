/*
 * Opens the standalone new-note screen from a given activity, for the account tied to that
 * activity's intent. onLaunch copies the caller's options into the new intent. When the options
 * name no notebook, it adds the account's default notebook under a key that depends on whether
 * that notebook is linked. It starts the screen only if the login check reports a logged-in user,
 * and it tags the intent with the account first. prepareIntent only copies the caller's account
 * onto a given intent.
 */
package com.evernote.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.client.AccountManager2;
import com.evernote.client.Account2;
import com.evernote.client.AccountUtils;
import com.evernote.note.composer.NewNoteAloneActivity;
import com.evernote.ui.helper.AppHelper;
import launcher.NoteLauncher;
import logging2.TagLogger;
import notesource.IntentParser;

public class NewNoteLauncher implements NoteLauncher {

    private static final TagLogger log = TagLogger.forClass(NewNoteLauncher.class);

    @NonNull
    private Account2 getAccountForIntent(@Nullable Intent callerIntent) {
        // The flag comes from the app start component.
        boolean isForked = SystemUtils.getAppStartComponent().getForked();

        // a forked start resets the account manager before the account is looked up
        AccountManager2 accountManager = ServiceLocator.accountManager();
        if (isForked) {
            accountManager.reset();
        }

        // Returns the account named in the caller's intent, or the active account.
        return accountManager.getAccountOrActive(callerIntent);
    }

    @Override
    public Intent prepareIntent(@Nullable Intent callerIntent, @Nullable Intent newIntent) {
        // Returns the same intent object it was given, after the account has been copied onto it.
        AccountUtils.transferAccount(callerIntent, newIntent);

        return newIntent;
    }

    @Override
    public void onLaunch(@NonNull final Activity activity, @Nullable Bundle options) {
        Intent callerIntent = activity.getIntent();
        Account2 account = getAccountForIntent(callerIntent);

        Intent newNoteIntent = new Intent(activity, NewNoteAloneActivity.class);
        if (options != null) {
            // The options are copied before parsing, so a notebook GUID passed in the options
            // takes precedence over the account default.
            newNoteIntent.putExtras(options);
        }

        IntentParser intentParser = IntentParser.from(newNoteIntent);
        final String notebookGuid = intentParser.getNotebookGuid();

        // An empty or null GUID falls back to the account's default notebook. A linked default
        // goes under LINKED_NOTEBOOK_GUID and any other default under NOTEBOOK_GUID.
        if (TextUtils.isEmpty(notebookGuid)) {
            final String guid = account.getAccountInfo().getNotebookGuid();
            if (account.getAccountInfo().isLinked()) {
                newNoteIntent.putExtra("LINKED_NOTEBOOK_GUID", guid);
            } else {
                newNoteIntent.putExtra("NOTEBOOK_GUID", guid);
            }
        }

        // The new-note intent is passed to the login check. When this returns false, nothing is
        // started here.
        boolean isUserLoggedIn = AppHelper.isLoggedInOrLaunchLogin(activity, -1, false, newNoteIntent, false);
        log.debug("Starting new note activity, user logged in " + isUserLoggedIn);

        if (isUserLoggedIn) {

            // ensure that the new note activity is configured for the correct user
            ServiceLocator.accountManager().putAccountIntentExtra(newNoteIntent, account);
            activity.startActivity(newNoteIntent);
        }
    }
}
