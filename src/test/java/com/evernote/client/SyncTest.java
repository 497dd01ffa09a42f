package com.evernote.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.evernote.android.edam.HashUtil;
import com.evernote.android.multishotcamera.R;
import com.evernote.ui.dialog.QuickNoteDialogActivity;
import com.evernote.util.ServiceLocator;
import com.evernote.util.XorBase64Encoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import account3.Note;
import account3.NoteAttributes;
import account3.Notebook;
import api.auth.AuthenticationParameters;
import app.notestore.NoteStoreClient;
import app.notestore.SyncChunk;
import app.notestore.SyncChunkFilter;

/**
 * Sync with the notes service's stand-in: a note written in the quick-note screen reaches the service's store, and a
 * notebook and a note that another device adds there reach the app's database.
 */
@RunWith(start.HostRunner.class)
public class SyncTest {

    @Test
    public void notesGoUpAndComeDown() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1024, 1024, 1024);
        NotesServiceSteps.startService().onHandleWork(NotesServiceSteps.logIn("tester", "secret"));
        Account2 account = ServiceLocator.accountManager().getActiveAccount();
        sync();
        // the user picks the synced notebook as the default one, as the notebook picker does
        account.getAccountInfo().setDefaultNotebookGuid(column(account, "notebooks", "guid").get(0));

        Intent intent = ServiceLocator.accountManager().putAccountIntentExtra(
                new Intent(RuntimeEnvironment.getApplication(), QuickNoteDialogActivity.class), account);
        QuickNoteDialogActivity activity = Robolectric.buildActivity(QuickNoteDialogActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.title)).setText("Groceries");
        ((EditText) activity.findViewById(R.id.message)).setText("milk and bread");
        activity.findViewById(R.id.quick_note_save).performClick();
        for (int i = 0; i < 100 && column(account, "notes", "title").isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        sync();

        // another device of the account, through the service's own calls
        AuthenticationParameters params = new AuthenticationParameters();
        params.setUsernameOrEmail(XorBase64Encoder.encodeString("tester"));
        params.setPassword(XorBase64Encoder.encodeString("secret"));
        String token = HashUtil.createUserStoreClient(start.Services.url(), (java.io.File) null).authenticateLongSessionV2(params)
                .getAuthenticationToken();
        NoteStoreClient device = HashUtil.createNoteStoreClient(start.Services.url() + "/shard/s1/notestore", (java.io.File) null);
        SyncChunkFilter filter = new SyncChunkFilter();
        filter.setIncludeNotes(true);
        SyncChunk chunk = device.getFilteredSyncChunk(token, 0, 100, filter);
        assertEquals("Groceries", chunk.getNotes().get(0).getTitle());

        Notebook notebook = new Notebook();
        notebook.setName("Travel");
        notebook = device.createNotebook(token, notebook);
        Note note = new Note();
        note.setTitle("Packing list");
        note.setNotebookGuid(notebook.getGuid());
        note.setContent("<?xml version=\"1.0\"?><en-note>passport</en-note>");
        note.setAttributes(new NoteAttributes());
        note.getAttributes().setSourceApplication("scannable.android");
        device.createNote(token, note);
        sync();

        assertTrue(column(account, "notebooks", "name").contains("Travel"));
        assertTrue(column(account, "notes", "title").contains("Packing list"));
    }

    /** A sync of every account, as the sync job runs it. */
    private static void sync() {
        SyncService.SyncOptions options = new SyncService.SyncOptions();
        SyncService.requestSync(options, "test");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SyncService.class);
        options.writeTo(intent);
        Robolectric.setupService(SyncService.class).onHandleWork(intent);
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (IllegalStateException e) {
            // Robolectric finishes the ordered SYNC_DONE broadcast, sent from the sync thread, twice (the host's part)
        }
    }

    private static java.util.List<String> column(Account2 account, String table, String column) throws Exception {
        java.util.List<String> titles = new java.util.ArrayList<>();
        try (Cursor cursor = account.getDatabaseHelper().getReadableDatabase().query(table,
                new String[]{column}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                titles.add(cursor.getString(0));
            }
        }
        return titles;
    }
}
