package com.evernote.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.evernote.android.edam.HashUtil;
import com.evernote.client.Account2;
import com.evernote.client.NotesServiceSteps;
import com.evernote.client.SyncService;
import com.evernote.ui.phone.DrawerNoteListActivityTest;
import com.evernote.util.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;

import account3.Note;
import account3.NoteAttributes;
import app.notestore.NoteStoreClient;

/** Related notes of an open note list another note of the account that shares a word with it, as the service finds it. */
@RunWith(start.HostRunner.class)
public class RelatedNotesTest {

    @Test
    public void relatedNotesListAnotherNoteSharingWords() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        String token = account.getAccountInfo().getAuthToken();
        NoteStoreClient device = HashUtil.createNoteStoreClient(account.getAccountInfo().getNoteStoreUrl(), (File) null);
        String notebook = device.getDefaultNotebook(token).getGuid();
        String[] guids = new String[3];
        String[] titles = {"Banana bread", "Banana smoothie", "Tax forms"};
        for (int i = 0; i < titles.length; i++) {
            Note note = new Note();
            note.setTitle(titles[i]);
            note.setNotebookGuid(notebook);
            note.setContent("<?xml version=\"1.0\"?><en-note>" + titles[i] + "</en-note>");
            note.setAttributes(new NoteAttributes());
            note.getAttributes().setSourceApplication("scannable.android");
            guids[i] = device.createNote(token, note).getGuid();
        }
        SyncService.requestSync(new SyncService.SyncOptions(account, false, SyncService.SyncReason.BY_APP_IMP, false), "test");
        for (int i = 0; i < 600 && SyncService.isSyncInProgress(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        Intent intent = ServiceLocator.accountManager().putAccountIntentExtra(new Intent(), account).putExtra("EXTRA_GUID", guids[0]);
        ContextActivity activity = Robolectric.buildActivity(ContextActivity.class, intent).setup().get();
        DrawerNoteListActivityTest.waitUntil(() -> DrawerNoteListActivityTest.shows(activity.getWindow().getDecorView(), "Banana smoothie"));

        assertTrue(DrawerNoteListActivityTest.shows(activity.getWindow().getDecorView(), "Banana smoothie"));
        assertTrue(!DrawerNoteListActivityTest.shows(activity.getWindow().getDecorView(), "Tax forms"));
    }
}
