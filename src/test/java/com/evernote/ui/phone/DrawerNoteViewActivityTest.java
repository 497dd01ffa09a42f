package com.evernote.ui.phone;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.quickNote;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.shows;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.signIn;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.evernote.R;
import com.evernote.client.Account2;

import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * A note tapped in the notes list opens with its body; its Edit opens the editor on it and its
 * Delete, confirmed, takes it out of the list. The list opens notes in this activity when the
 * common editor is off, which EditorManager does for right-to-left layouts, hence the Arabic
 * locale; otherwise it opens NoteActivity.
 */
@RunWith(start.HostRunner.class)
@Config(qualifiers = "ar-ldrtl-w411dp-h891dp")
public class DrawerNoteViewActivityTest {

    @Test
    public void noteOpensWithItsBodyIsEditedAndDeleted() throws Exception {
        Account2 account = signIn();
        String guid = quickNote(account, "Groceries", "milk and bread");
        DrawerNoteViewActivity screen = openNote("Groceries");

        // The note's page, as its web view loads it.
        waitUntil(() -> screen.findViewById(R.id.view_id_webview) != null
                && shadowOf((WebView) screen.findViewById(R.id.view_id_webview)).getLastLoadedUrl() != null);
        Uri page = Uri.parse(shadowOf((WebView) screen.findViewById(R.id.view_id_webview)).getLastLoadedUrl());
        assertTrue(new Scanner(screen.getContentResolver().openInputStream(page)).useDelimiter("\\A").next()
                .contains("milk and bread"));

        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.ce_menu_edit_note, 0);
        assertEquals(guid, shadowOf(screen).getNextStartedActivity().getStringExtra("note_guid"));

        toolbar.getMenu().performIdentifierAction(R.id.note_menu_delete_note, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The list holds no row once the note is gone.
        assertEquals(0, openList().getAdapter().getCount());
    }

    /** Opens the notes list and taps the note with the title; gives the note's screen. */
    public static DrawerNoteViewActivity openNote(String title) throws Exception {
        ListView list = openList();
        waitUntil(() -> shows(list, title));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), title)) {
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
            }
        }
        Intent open = shadowOf((DrawerNoteListActivity) list.getContext()).getNextStartedActivity();
        assertEquals(DrawerNoteViewActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(DrawerNoteViewActivity.class, open).setup().get();
    }

    static ListView openList() throws Exception {
        ListView list = Robolectric.buildActivity(DrawerNoteListActivity.class, new Intent()).setup().get()
                .findViewById(R.id.list);
        // The list is read on a worker thread and handed to the main thread.
        waitUntil(() -> list.getAdapter() != null);
        return list;
    }
}
