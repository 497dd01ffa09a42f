package com.evernote.ui.notebook;

import static com.evernote.note.composer.NewNoteActivityTest.idle;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.shows;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.R;
import com.evernote.android.edam.HashUtil;
import com.evernote.client.Account2;
import com.evernote.client.LinkedNotebookTest;
import com.evernote.client.NotesServiceSteps;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.util.XorBase64Encoder;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.notebook.activity.NotebookActivity;

import host.ShadowCeEditorPage;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import account3.Note;
import account3.Notebook;
import api.auth.AuthenticationParameters;
import app.notestore.NoteStoreClient;
import app.notestore.SyncChunkFilter;

/**
 * A notebook that colleague shares with tester shows on tester's notebooks screen; picked there, its note shows in the
 * home's notes list, and a note written from the new-note menu goes up into colleague's notebook.
 */
@RunWith(start.HostRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class SharedNotebookNotesTest {

    @Test
    public void aSharedNotebookPickedOnTheNotebooksScreenListsItsNoteAndTakesANoteWrittenThere() throws Exception {
        Account2 tester = NotesServiceSteps.signIn("tester", "secret");
        // colleague, on a device of its own, makes a notebook with a note and shares it with tester's address
        AuthenticationParameters login = new AuthenticationParameters();
        login.setUsernameOrEmail(XorBase64Encoder.encodeString("colleague"));
        login.setPassword(XorBase64Encoder.encodeString("secret"));
        String token = HashUtil.createUserStoreClient(tester.getAccountInfo().getUserStoreUrl(), (File) null)
                .authenticateLongSessionV2(login).getAuthenticationToken();
        NoteStoreClient device = HashUtil.createNoteStoreClient(tester.getAccountInfo().getNoteStoreUrl(), (File) null);
        Notebook team = new Notebook();
        team.setName("Team");
        team = device.createNotebook(token, team);
        Note agenda = new Note();
        agenda.setTitle("Agenda");
        agenda.setNotebookGuid(team.getGuid());
        agenda.setContent("<?xml version=\"1.0\"?><en-note>budget</en-note>");
        device.createNote(token, agenda);
        device.manageNotebookShares(token, LinkedNotebookTest.share(team.getGuid(), "tester@example.com"));
        SQLiteDatabase db = tester.getDatabaseHelper().getReadableDatabase();
        NotebookActivityTest.sync(tester, db, "SELECT count(*) FROM linked_notes WHERE title = 'Agenda'");

        // tester picks Team on the notebooks screen that the home's title opens
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        View home = main.getWindow().getDecorView();
        main.findViewById(R.id.toolbar).performClick();
        Activity notebooks = Robolectric.buildActivity(NotebookActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitUntil(() -> NotebookActivityTest.row(notebooks.getWindow().getDecorView(), "Team") != null);
        View row = NotebookActivityTest.row(notebooks.getWindow().getDecorView(), "Team");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        waitUntil(() -> shows(home, "Agenda"));
        assertTrue(notebooks.isFinishing() && shows(home, "Agenda"));

        // the main tab's new-note menu, its Text note, typed into and closed with Back
        main.findViewById(R.id.maintab_menu).performClick();
        View text = find(main.findViewById(R.id.maintab_menu_container), "Text note");
        while (!text.hasOnClickListeners()) {
            text = (View) text.getParent();
        }
        text.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        Activity editor = Robolectric.buildActivity(NewNoteActivity.class, open).setup().get();
        idle(20);
        ((EditText) editor.findViewById(R.id.title)).setText("Minutes");
        ShadowCeEditorPage.type((WebView) ((ViewGroup) editor.findViewById(R.id.edit_text_content)).getChildAt(0), "approved");
        idle(10);
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(20);
        assertTrue(editor.isFinishing());
        NotebookActivityTest.sync(tester, db, "SELECT count(*) FROM linked_notes WHERE title = 'Minutes' AND usn > 0");

        SyncChunkFilter filter = new SyncChunkFilter();
        filter.setIncludeNotes(true);
        String kept = null;
        for (Note note : device.getFilteredSyncChunk(token, 0, 100, filter).getNotes()) {
            kept = note.getTitle().equals("Minutes") ? note.getNotebookGuid() : kept;
        }
        assertEquals(team.getGuid(), kept);
    }

    @Test
    public void aBusinessMemberSwitchesToItsPersonalNotebooksAndPicksTheNotebookSharedWithIt() throws Exception {
        Account2 colleague = NotesServiceSteps.signIn("colleague", "secret");
        // tester, on a device of its own, shares a notebook with a note with colleague's address
        AuthenticationParameters login = new AuthenticationParameters();
        login.setUsernameOrEmail(XorBase64Encoder.encodeString("tester"));
        login.setPassword(XorBase64Encoder.encodeString("secret"));
        String token = HashUtil.createUserStoreClient(colleague.getAccountInfo().getUserStoreUrl(), (File) null)
                .authenticateLongSessionV2(login).getAuthenticationToken();
        NoteStoreClient device = HashUtil.createNoteStoreClient(colleague.getAccountInfo().getNoteStoreUrl(), (File) null);
        Notebook team = new Notebook();
        team.setName("Team");
        team = device.createNotebook(token, team);
        Note agenda = new Note();
        agenda.setTitle("Agenda");
        agenda.setNotebookGuid(team.getGuid());
        agenda.setContent("<?xml version=\"1.0\"?><en-note>budget</en-note>");
        device.createNote(token, agenda);
        device.manageNotebookShares(token, LinkedNotebookTest.share(team.getGuid(), "colleague@example.com"));
        NotebookActivityTest.sync(colleague, colleague.getDatabaseHelper().getReadableDatabase(),
                "SELECT count(*) FROM linked_notes WHERE title = 'Agenda'");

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
    }

    /** The shown text view whose text holds the text. */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
