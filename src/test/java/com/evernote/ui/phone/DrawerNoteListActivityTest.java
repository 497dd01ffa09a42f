package com.evernote.ui.phone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.client.AccountManager2;
import com.evernote.util.ServiceLocator;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import start.HostRunner;
import org.robolectric.annotation.Config;

/** The notes list shows the notes that the signed-in account's database holds. */
@RunWith(HostRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class DrawerNoteListActivityTest {

    @Test
    public void noteOfTheAccountIsListedByTitle() throws Exception {
        ListView list = listWithStoredNote().findViewById(R.id.list);

        assertTrue(shows(list, "Shopping list"));
    }

    /** Signs in, stores a note and opens the notes list, once it shows the note. */
    static DrawerNoteListActivity listWithStoredNote() throws Exception {
        // Signed in as the login does it: the account has its user and token, is registered and becomes the active one.
        AccountManager2 accounts = ServiceLocator.accountManager();
        Account2 account = accounts.createAccount(1234);
        account.getAccountInfo().setUsername("user");
        account.getAccountInfo().setAuthToken("token");
        accounts.registerAccount(account, accounts.createAccountComponent(account));

        ContentValues note = new ContentValues();
        note.put("guid", "n1");
        note.put("notebook_guid", "nb");
        note.put("title", "Shopping list");
        for (String column : new String[]{"content_length", "created", "updated", "usn", "cached", "dirty"}) {
            note.put(column, 0);
        }
        note.put("is_active", 1);
        note.put("content_hash", "0123456789abcdef");
        note.put("source_app", "scannable.android");
        SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
        db.insertOrThrow("notes", null, note);

        DrawerNoteListActivity activity = Robolectric.buildActivity(DrawerNoteListActivity.class, new Intent()).setup().get();
        ListView list = activity.findViewById(R.id.list);
        // The list is read on a worker thread and handed to the main thread.
        waitFor(list);
        return activity;
    }

    static void waitFor(View view) throws Exception {
        for (int i = 0; i < 100 && !shows(view, "Shopping list"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
