package com.evernote.ui.notebook;

import static com.evernote.client.LinkedNotebookTest.device;
import static com.evernote.client.LinkedNotebookTest.kept;
import static com.evernote.client.LinkedNotebookTest.signInOnDevice;
import static com.evernote.client.LinkedNotebookTest.team;
import static com.evernote.note.composer.NewNoteActivityTest.idle;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.shows;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.client.LinkedNotebookTest;
import com.evernote.client.NotesServiceSteps;
import com.evernote.client.SyncService;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.WebEditorNoteTest;
import com.obnevio.main.MainActivityTest;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.notebook.activity.NotebookActivity;

import host.ShadowCeEditorPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import account3.Notebook;
import account3.NotebookPrivilege;
import app.notestore.ManageNotebookSharesParameters;
import app.notestore.NoteStoreClient;

/**
 * A notebook that tester shares with colleague, a business member: colleague's notebooks screen, switched to its
 * personal notebooks, lists it; picked there, its note shows in the home's notes list, and a note written from the
 * new-note menu goes up into tester's notebook; made "can view" for colleague, its note shows the lock, which says why,
 * and no way into editing; what is typed there is not stored, and the next sync keeps the notebook and its notes.
 */
@RunWith(start.HostRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class SharedNotebookNotesTest {

    @Test
    public void aBusinessMemberPicksTheNotebookSharedWithItAndANoteWrittenThereGoesUpIntoIt() throws Exception {
        Account2 colleague = NotesServiceSteps.signIn("colleague", "secret");
        // tester, on a device of its own, shares a notebook with a note with colleague's address, "can edit"
        String token = signInOnDevice(colleague, "tester");
        NoteStoreClient device = device(colleague);
        Notebook team = team(device, token);
        device.manageNotebookShares(token, share(team, NotebookPrivilege.MODIFY_NOTEBOOK_PLUS_ACTIVITY));
        SQLiteDatabase db = colleague.getDatabaseHelper().getReadableDatabase();
        NotebookActivityTest.sync(colleague, db, "SELECT count(*) FROM linked_notes WHERE title = 'Agenda'");

        // the notebooks screen opens on the business notebooks; its personal switch lists Team, which colleague picks
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        View home = main.getWindow().getDecorView();
        main.findViewById(R.id.toolbar).performClick();
        Activity notebooks = Robolectric.buildActivity(NotebookActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        notebooks.findViewById(R.id.type_nb_personal).performClick();
        waitUntil(() -> NotebookActivityTest.row(notebooks.getWindow().getDecorView(), "Team") != null);
        View row = NotebookActivityTest.row(notebooks.getWindow().getDecorView(), "Team");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        waitUntil(() -> shows(home, "Agenda"));
        assertTrue(notebooks.isFinishing() && shows(home, "Agenda"));

        // the main tab's new-note menu, its Text note, typed into and closed with Back
        writeMinutes(textNote(main), colleague, db);

        assertEquals(team.getGuid(), kept(device, token, "Minutes").getNotebookGuid());

        // tester makes Team "can view" for colleague: after a sync, Agenda opened from the home shows the lock, which says why
        waitUntil(() -> !SyncService.isSyncInProgress());
        device.manageNotebookShares(token, share(team, NotebookPrivilege.READ_NOTEBOOK_PLUS_ACTIVITY));
        NotebookActivityTest.sync(colleague, db, "SELECT count(*) FROM remote_notebooks WHERE share_name = 'Team' AND notebook_usn = "
                + device.getNotebook(token, team.getGuid()).getUpdateSequenceNum());
        Activity agenda = WebEditorNoteTest.open(main, "Agenda");
        View lock = agenda.findViewById(R.id.skittle_locked);
        waitUntil("the lock", () -> MainActivityTest.onScreen(lock) && !MainActivityTest.onScreen(agenda.findViewById(R.id.skittle_primary)));
        int toasts = ShadowToast.shownToastCount();
        MainActivityTest.touch(lock);
        waitUntil("the lock's message", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("You do not have permission to change this note.", ShadowToast.getTextOfLatestToast());

        // nothing there offers editing: no Edit, Edit options, Attach or Add attachment on the edit bar or the toolbar, or
        // in the toolbar's menu (its overflow and the drawer list it); text typed is not stored, and the next sync keeps Team
        Menu menu = ((Toolbar) agenda.findViewById(R.id.toolbar)).getMenu();
        for (String words : new String[] {"Edit", "Edit options", "Attach", "Add attachment"}) {
            assertNull(words, WebEditorNoteTest.shown(agenda, words));
            for (int i = 0; i < menu.size(); i++) {
                assertFalse(words, menu.getItem(i).isVisible() && words.contentEquals(menu.getItem(i).getTitle()));
            }
        }
        ShadowCeEditorPage.type((WebView) ((ViewGroup) agenda.findViewById(R.id.edit_text_content)).getChildAt(0), " and cake");
        idle(10);
        agenda.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitUntil(agenda::isFinishing);
        LinkedNotebookTest.write(device, token, team, "Actions"); // tester's new note, which colleague's sync brings
        NotebookActivityTest.sync(colleague, db, "SELECT count(*) FROM linked_notes WHERE title = 'Actions'");
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "linked_notes", "dirty = 1"));
        waitUntil("Team's notes", () -> shows(home, "Actions"));
        assertTrue(shows(home, "Agenda"));
    }

    /** The notebook's share with colleague's address, with the privilege that the share screen's access row gives. */
    static ManageNotebookSharesParameters share(Notebook notebook, NotebookPrivilege privilege) {
        ManageNotebookSharesParameters share = LinkedNotebookTest.share(notebook.getGuid(), "colleague@example.com");
        share.getInvitationsToCreateOrUpdate().get(0).setPrivilege(privilege);
        return share;
    }

    /** The editor that the main tab's new-note menu opens with its Text note. */
    static Intent textNote(MainActivity main) {
        main.findViewById(R.id.maintab_menu).performClick();
        View text = MainActivityTest.find(main.findViewById(R.id.maintab_menu_container), "Text note");
        while (!text.hasOnClickListeners()) {
            text = (View) text.getParent();
        }
        text.performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * The editor that the intent opens takes the note Minutes, is closed with Back, and colleague's sync takes it up
     * (a note of colleague's own notebooks or of one shared with it).
     */
    static void writeMinutes(Intent open, Account2 colleague, SQLiteDatabase db) throws Exception {
        NotebookActivityTest.sync(colleague, db, minutes(open, db) + " AND usn > 0");
    }

    /** The editor that the intent opens takes the note Minutes and is closed with Back; gives the query that counts it. */
    static String minutes(Intent open, SQLiteDatabase db) throws Exception {
        Activity editor = Robolectric.buildActivity(NewNoteActivity.class, open).setup().get();
        idle(20);
        ((EditText) editor.findViewById(R.id.title)).setText("Minutes");
        ShadowCeEditorPage.type((WebView) ((ViewGroup) editor.findViewById(R.id.edit_text_content)).getChildAt(0), "approved");
        idle(10);
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        String minutes = "SELECT count(*) FROM (SELECT title, usn FROM notes UNION ALL SELECT title, usn FROM linked_notes)"
                + " WHERE title = 'Minutes'";
        waitUntil(() -> editor.isFinishing() && DatabaseUtils.longForQuery(db, minutes, null) > 0);
        return minutes;
    }
}
