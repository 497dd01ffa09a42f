package com.evernote.ui.notebook;

import static com.evernote.client.LinkedNotebookTest.body;
import static com.evernote.client.LinkedNotebookTest.device;
import static com.evernote.client.LinkedNotebookTest.share;
import static com.evernote.client.LinkedNotebookTest.signInOnDevice;
import static com.evernote.client.LinkedNotebookTest.team;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.client.NotesServiceSteps;
import com.evernote.ui.helper.URIBrokerActivity;
import com.obnevio.main.MainActivityTest;
import com.obnevio.notebookstack.NotebookStackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import app.notestore.NoteStoreClient;
import standin.notes.NotesService;

/**
 * A notebook shared with colleague's other address (one of no account, so no sync brings it): colleague opens the
 * invitation's link and joins it on the notebooks screen, whose dialog shows the notebook's cover; its note comes down
 * with its body.
 */
@RunWith(start.HostRunner.class)
public class LinkedNotebookTest {

    @Test
    public void colleagueJoinsTheNotebookByTheInvitationsLink() throws Exception {
        Account2 colleague = NotesServiceSteps.signIn("colleague", "secret");
        // tester, on a device of its own, makes a notebook with a note and shares it with colleague's address
        String token = signInOnDevice(colleague, "tester");
        NoteStoreClient device = device(colleague);
        device.manageNotebookShares(token, share(team(device, token).getGuid(), "colleague@example.org"));

        // colleague opens the invitation's link: the notebooks screen asks to join tester's Team
        String link = NotesService.account("tester").invitations.get("colleague@example.org");
        Activity broker = Robolectric.buildActivity(URIBrokerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        Intent next = shadowOf(broker).getNextStartedActivity();
        NotebookStackActivity notebooks = Robolectric.buildActivity(NotebookStackActivity.class, next).setup().get();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.add_to_notebook) != null);
        Dialog join = ShadowDialog.getLatestDialog();
        assertTrue(((android.widget.TextView) join.findViewById(R.id.title)).getText().toString().matches(".*tester.*Team.*"));
        // laid out at a phone's size, the cover with its picture, the invitation, Join notebook and Cancel show
        waitUntil(() -> ((ImageView) join.findViewById(R.id.cover)).getDrawable() != null);
        MainActivityTest.laidOut(join.getWindow().getDecorView());
        assertTrue(((ImageView) join.findViewById(R.id.cover)).getDrawable() != null);
        for (int id : new int[]{R.id.cover, R.id.title, R.id.add_to_notebook, R.id.cancel_adding}) {
            View view = join.findViewById(id);
            assertTrue(view.toString(), view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        }
        join.findViewById(R.id.add_to_notebook).performClick();
        SQLiteDatabase db = colleague.getDatabaseHelper().getReadableDatabase();
        // (the screen's own record of its dialogs: Robolectric's removeDialog forgets a dialog without dismissing it)
        waitUntil(() -> DatabaseUtils.queryNumEntries(db, "linked_notes", "title = 'Agenda'") > 0 && !notebooks.betterHasDialogsShowing());

        assertFalse(notebooks.betterHasDialogsShowing());
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "remote_notebooks", "share_name = 'Team'"));
        assertTrue(body(colleague, "Agenda").contains("budget"));
    }
}
