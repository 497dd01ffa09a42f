package com.evernote.client;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import com.evernote.android.edam.HashUtil;
import com.evernote.android.multishotcamera.R;
import com.evernote.ui.dialog.QuickNoteDialogActivity;
import com.evernote.ui.notebook.NotebookActivityTest;
import com.evernote.util.ServiceLocator;
import com.evernote.util.XorBase64Encoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import account3.Note;
import account3.Notebook;
import account3.UserIdentity;
import account3.UserIdentityType;
import api.auth.AuthenticationParameters;
import app.notestore.Invitation;
import app.notestore.ManageNotebookSharesParameters;
import app.notestore.NoteStoreClient;
import app.notestore.SyncChunkFilter;

/**
 * A notebook that tester shares with colleague's address reaches colleague as a linked notebook: its notes come down
 * with their bodies, and a note colleague writes there goes up into tester's notebook; colleague's business notebooks
 * come down beside it.
 */
@RunWith(start.HostRunner.class)
public class LinkedNotebookTest {

    @Test
    public void aNotebookSharedWithColleagueComesDownAndTakesColleaguesNote() throws Exception {
        Account2 colleague = NotesServiceSteps.signIn("colleague", "secret");
        // tester, on a device of its own, makes a notebook with a note and shares it with colleague's address
        String token = signInOnDevice(colleague, "tester");
        NoteStoreClient device = device(colleague);
        Notebook notebook = team(device, token);
        device.manageNotebookShares(token, share(notebook.getGuid(), "colleague@example.com"));

        SQLiteDatabase db = colleague.getDatabaseHelper().getReadableDatabase();
        NotebookActivityTest.sync(colleague, db, "SELECT count(*) FROM linked_notes WHERE title = 'Agenda'");
        // the business's notebooks come down too, as notebooks of colleague's business
        assertTrue(DatabaseUtils.queryNumEntries(db, "remote_notebooks", "business_id = 1") > 0);
        assertTrue(body(colleague, "Agenda").contains("budget"));

        // colleague writes a note in the linked notebook
        String linked = DatabaseUtils.stringForQuery(db, "SELECT guid FROM remote_notebooks WHERE share_name = 'Team'", null);
        Intent intent = ServiceLocator.accountManager().putAccountIntentExtra(new Intent(), colleague)
                .putExtra("LINKED_NOTEBOOK_GUID", linked);
        QuickNoteDialogActivity activity = Robolectric.buildActivity(QuickNoteDialogActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.title)).setText("Minutes");
        ((EditText) activity.findViewById(R.id.message)).setText("approved");
        activity.findViewById(R.id.quick_note_save).performClick();
        waitUntil(() -> DatabaseUtils.queryNumEntries(db, "linked_notes", "title = 'Minutes'") > 0);
        NotebookActivityTest.sync(colleague, db, "SELECT count(*) FROM linked_notes WHERE title = 'Minutes' AND usn > 0");

        assertEquals(notebook.getGuid(), kept(device, token, "Minutes").getNotebookGuid());
    }

    /** The session of user (password secret) signed in on a device of its own, at the service of account. */
    public static String signInOnDevice(Account2 account, String user) throws Exception {
        AuthenticationParameters login = new AuthenticationParameters();
        login.setUsernameOrEmail(XorBase64Encoder.encodeString(user));
        login.setPassword(XorBase64Encoder.encodeString("secret"));
        return HashUtil.createUserStoreClient(account.getAccountInfo().getUserStoreUrl(), (File) null)
                .authenticateLongSessionV2(login).getAuthenticationToken();
    }

    /** A device's client of the note store of account's service. */
    public static NoteStoreClient device(Account2 account) throws Exception {
        return HashUtil.createNoteStoreClient(account.getAccountInfo().getNoteStoreUrl(), (File) null);
    }

    /** The notebook Team, made on the device with the note Agenda (its body budget). */
    public static Notebook team(NoteStoreClient device, String token) throws Exception {
        Notebook notebook = new Notebook();
        notebook.setName("Team");
        notebook = device.createNotebook(token, notebook);
        write(device, token, notebook, "Agenda");
        return notebook;
    }

    /** A note of the title with the body budget, written on the device in the notebook. */
    public static void write(NoteStoreClient device, String token, Notebook notebook, String title) throws Exception {
        Note note = new Note();
        note.setTitle(title);
        note.setNotebookGuid(notebook.getGuid());
        note.setContent("<?xml version=\"1.0\"?><en-note>budget</en-note>");
        device.createNote(token, note);
    }

    /** The note of the title that the service keeps for the device's user. */
    public static Note kept(NoteStoreClient device, String token, String title) throws Exception {
        SyncChunkFilter filter = new SyncChunkFilter();
        filter.setIncludeNotes(true);
        Note found = null;
        for (Note kept : device.getFilteredSyncChunk(token, 0, 100, filter).getNotes()) {
            found = kept.getTitle().equals(title) ? kept : found;
        }
        return found;
    }

    /** The body of the linked notebook's note of the title, as it came down to account. */
    public static String body(Account2 account, String title) throws Exception {
        String guid = DatabaseUtils.stringForQuery(account.getDatabaseHelper().getReadableDatabase(),
                "SELECT guid FROM linked_notes WHERE title = ?", new String[] {title});
        try (InputStream body = account.getNoteProvider().openContentStream(guid, true)) {
            return new String(body.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static ManageNotebookSharesParameters share(String notebookGuid, String address) {
        Invitation invitation = new Invitation();
        UserIdentity identity = new UserIdentity();
        identity.setType(UserIdentityType.EMAIL);
        identity.setStringIdentifier(address);
        invitation.setRecipientUserIdentity(identity);
        ManageNotebookSharesParameters share = new ManageNotebookSharesParameters();
        share.setNotebookGuid(notebookGuid);
        share.addToInvitationsToCreateOrUpdate(invitation);
        return share;
    }
}
