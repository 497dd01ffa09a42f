package com.evernote.ui.notebook;

import static com.evernote.client.LinkedNotebookTest.body;
import static com.evernote.client.LinkedNotebookTest.device;
import static com.evernote.client.LinkedNotebookTest.kept;
import static com.evernote.client.LinkedNotebookTest.signInOnDevice;
import static com.evernote.client.LinkedNotebookTest.write;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.shows;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.R;
import com.evernote.android.edam.HashUtil;
import com.evernote.client.Account2;
import com.evernote.client.NotesServiceSteps;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.obnevio.notebookstack.NotebookStackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.File;

import account3.Notebook;
import app.notestore.NoteStoreClient;

/**
 * colleague, a member of the business, finds the business's notebook on the notebooks screen; a note put there on
 * another device shows in its notes list with its body, and a note written from that list goes up into it.
 */
@RunWith(start.HostRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class BusinessNotebookTest {

    @Test
    public void theBusinessNotebookListsItsNoteAndANoteWrittenThereGoesUpIntoIt() throws Exception {
        Account2 colleague = NotesServiceSteps.signIn("colleague", "secret");
        // colleague, on another device, writes a note in the business's notebook
        String token = HashUtil.createUserStoreClient(colleague.getAccountInfo().getUserStoreUrl(), (File) null)
                .authenticateToBusiness(signInOnDevice(colleague, "colleague")).getAuthenticationToken();
        NoteStoreClient device = device(colleague);
        Notebook notebook = device.listNotebooks(token).get(0);
        write(device, token, notebook, "Plan");
        SQLiteDatabase db = colleague.getDatabaseHelper().getReadableDatabase();
        NotebookActivityTest.sync(colleague, db, "SELECT count(*) FROM linked_notes WHERE title = 'Plan'");

        // the notebooks screen lists the business's notebook; a tap opens its notes
        Activity notebooks = NotebookActivityTest.open(NotebookStackActivity.class, colleague);
        waitUntil(() -> NotebookActivityTest.row(notebooks.getWindow().getDecorView(), notebook.getName()) != null);
        View row = NotebookActivityTest.row(notebooks.getWindow().getDecorView(), notebook.getName());
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        waitUntil(() -> shadowOf(notebooks).peekNextStartedActivity() != null);
        Activity list = Robolectric.buildActivity(DrawerNoteListActivity.class, shadowOf(notebooks).getNextStartedActivity())
                .setup().get();
        waitUntil(() -> shows(list.getWindow().getDecorView(), "Plan"));
        assertTrue(shows(list.getWindow().getDecorView(), "Plan"));
        assertTrue(body(colleague, "Plan").contains("budget"));

        // the list's Text note: colleague writes a note, which the sync takes up into the business's notebook
        list.findViewById(R.id.ic_view_crate_note_arrow_menu).performClick();
        ((ViewGroup) list.findViewById(R.id.layer_view_crate_note_container)).getChildAt(0).performClick();
        SharedNotebookNotesTest.writeMinutes(shadowOf(list).getNextStartedActivity(), colleague, db);

        assertEquals(notebook.getGuid(), kept(device, token, "Minutes").getNotebookGuid());
    }
}
