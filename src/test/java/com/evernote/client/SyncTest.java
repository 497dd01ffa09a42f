package com.evernote.client;

import static com.evernote.note.composer.NewNoteActivityTest.idle;
import static com.evernote.note.composer.NewNoteActivityTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.evernote.android.edam.HashUtil;
import com.evernote.android.multishotcamera.R;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.ReminderDialogActivity;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.dialog.QuickNoteDialogActivity;
import com.evernote.ui.phone.DrawerNoteListActivityTest;
import com.evernote.ui.phone.SearchActivityTest;
import com.evernote.ui.skittles.SkittleType;
import com.evernote.util.ServiceLocator;
import com.obnevio.scannable.ScannerRecentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import host.ShadowCeEditorPage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import account3.Note;
import account3.NoteAttributes;
import account3.Notebook;
import app.notestore.NoteStoreClient;
import app.notestore.SyncChunkFilter;

/**
 * Notes written in the web editor right after sign-in, one with a picture, and a quick reminder reach the service with
 * their body, picture and reminder time. A quick note reaches the service's store; a notebook and a note another device
 * adds there reach the app, and that note is found in search by its title and, once its body has come down, by a word of
 * its body; a note deleted here goes to the service's trash.
 */
@RunWith(start.HostRunner.class)
public class SyncTest {

    @Test
    public void notesGoUpAndComeDown() throws Exception {
        NotesServiceSteps.startService().onHandleWork(NotesServiceSteps.logIn("tester", "secret"));
        Account2 account = ServiceLocator.accountManager().getActiveAccount();
        sync(account);

        QuickNoteDialogActivity activity = Robolectric.buildActivity(QuickNoteDialogActivity.class, ServiceLocator
                .accountManager().putAccountIntentExtra(new Intent(), account)).setup().get();
        ((EditText) activity.findViewById(R.id.title)).setText("Groceries");
        ((EditText) activity.findViewById(R.id.message)).setText("milk and bread");
        activity.findViewById(R.id.quick_note_save).performClick();
        for (int i = 0; i < 300 && column(account, "notes", "title").isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        sync(account);

        // another device of the account, through the service's own calls
        String token = account.getAccountInfo().getAuthToken();
        NoteStoreClient device = HashUtil.createNoteStoreClient(account.getAccountInfo().getNoteStoreUrl(), (File) null);
        SyncChunkFilter filter = new SyncChunkFilter();
        filter.setIncludeNotes(true);
        assertEquals("Groceries", device.getFilteredSyncChunk(token, 0, 100, filter).getNotes().get(0).getTitle());
        Notebook notebook = new Notebook();
        notebook.setName("Travel");
        Note note = new Note();
        note.setTitle("Packing list");
        note.setNotebookGuid(device.createNotebook(token, notebook).getGuid());
        note.setContent("<?xml version=\"1.0\"?><en-note>passport</en-note>");
        note.setAttributes(new NoteAttributes());
        note.getAttributes().setSourceApplication("scannable.android");
        note = device.createNote(token, note);
        sync(account);

        assertTrue(column(account, "notebooks", "name").contains("Travel"));
        assertTrue(column(account, "notes", "title").contains("Packing list"));
        // the other device changes that note (it has no location), and the change is merged in
        note.setTitle("Packing list for Rome");
        note.setContent("<?xml version=\"1.0\"?><en-note>passport, tickets</en-note>");
        device.updateNote(token, note);
        sync(account);
        assertTrue(column(account, "notes", "title").contains("Packing list for Rome"));
    }

    @Test
    public void aSyncedNoteIsFoundByItsTitleAndOnceOpenedByAWordOfItsBody() throws Exception {
        NotesServiceSteps.startService().onHandleWork(NotesServiceSteps.logIn("tester", "secret"));
        Account2 account = ServiceLocator.accountManager().getActiveAccount();
        NoteStoreClient device = HashUtil.createNoteStoreClient(account.getAccountInfo().getNoteStoreUrl(), (File) null);
        Notebook notebook = new Notebook();
        notebook.setName("Travel");
        Note note = new Note();
        note.setTitle("Packing list");
        note.setNotebookGuid(device.createNotebook(account.getAccountInfo().getAuthToken(), notebook).getGuid());
        note.setContent("<?xml version=\"1.0\"?><en-note>passport</en-note>");
        note.setAttributes(new NoteAttributes());
        note.getAttributes().setSourceApplication("scannable.android");
        String guid = device.createNote(account.getAccountInfo().getAuthToken(), note).getGuid();
        sync(account);
        // the index pass that the sync's end asks for starts after its delay
        for (int i = 0; i < 600 && !column(account, "search_index", "note_guid").contains(guid); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            Thread.sleep(50);
        }

        assertTrue(column(account, "search_index", "note_guid").contains(guid));
        SearchActivityTest.indexed(account, "packing"); // the row is there before the pass fills it in
        assertTrue(SearchActivityTest.search("packing").contains("Packing list"));
        // its body comes down when the note is opened (the note view reads its content); the index pass that
        // starts then adds the body's words, so a word of it finds the note and a word of no note finds none
        account.getNoteProvider().openContentStream(guid, false).close();
        SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
        DrawerNoteListActivityTest.waitUntil(() -> DatabaseUtils.queryNumEntries(db, "search_index", "content_id='enml'") > 0);
        SearchActivityTest.indexed(account, "passport");
        assertTrue(SearchActivityTest.search("passport").contains("Packing list"));
        assertTrue(SearchActivityTest.search("zebra").contains("0 results"));
    }

    @Test
    public void aNoteDeletedOnTheRecentScreenGoesToTheServicesTrash() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        DrawerNoteListActivityTest.quickNote(account, "Groceries", "milk");
        DrawerNoteListActivityTest.quickNote(account, "Trip", "tickets");
        sync(account);
        ScannerRecentActivity recent = Robolectric.buildActivity(ScannerRecentActivity.class).setup().get();
        recent.findViewById(R.id.amsc_recent_server).performClick();
        // a long press ticks the first note once the list has loaded it
        DrawerNoteListActivityTest.waitUntil(() -> {
            ListView list = recent.findViewById(R.id.list);
            NoteListFragment notes = (NoteListFragment) recent.getSupportFragmentManager().findFragmentByTag("NoteListFragment");
            return list != null && list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0)
                    && !notes.getSelectedNotes().isEmpty();
        });
        recent.findViewById(R.id.amsc_recent_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
        DrawerNoteListActivityTest.waitUntil(() -> DatabaseUtils.queryNumEntries(db, "notes", "is_active=0") > 0);
        sync(account);

        // another device of the account finds that note in the trash and the other one not
        NoteStoreClient device = HashUtil.createNoteStoreClient(account.getAccountInfo().getNoteStoreUrl(), (File) null);
        SyncChunkFilter filter = new SyncChunkFilter();
        filter.setIncludeNotes(true);
        Map<Boolean, String> titles = new TreeMap<>();
        for (Note note : device.getFilteredSyncChunk(account.getAccountInfo().getAuthToken(), 0, 100, filter).getNotes()) {
            titles.merge(note.isActive(), note.getTitle(), (a, b) -> a + "," + b);
        }
        assertEquals(2, titles.size());
        try (Cursor trashed = db.rawQuery("SELECT title FROM notes WHERE is_active = 0", null)) {
            assertTrue(trashed.moveToFirst());
            assertEquals(trashed.getString(0), titles.get(false));
        }
    }

    @Test
    public void notesWrittenRightAfterSignInReachTheServiceWithTheirPictureAndReminder() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        ActivityController<NewNoteActivity> text = Robolectric.buildActivity(NewNoteActivity.class, tile(SkittleType.TEXT, account)).setup();
        idle(20);
        ((EditText) text.get().findViewById(R.id.title)).setText("Weekend plans");
        ShadowCeEditorPage.type((WebView) ((ViewGroup) text.get().findViewById(R.id.edit_text_content)).getChildAt(0), "hike and picnic");
        back(text);
        ActivityController<NewNoteActivity> map = Robolectric.buildActivity(NewNoteActivity.class, tile(SkittleType.ATTACHMENT, account)).setup();
        idle(20);
        File picture = new File(map.get().getCacheDir(), "map.jpg");
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(picture));
        shadowOf(map.get()).receiveResult(shadowOf(map.get()).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ((EditText) map.get().findViewById(R.id.title)).setText("Map");
        back(map);
        ReminderDialogActivity reminder = Robolectric.buildActivity(ReminderDialogActivity.class, tile(SkittleType.REMINDER, account)).setup().get();
        ((EditText) reminder.findViewById(R.id.reminder_title)).setText("Pay rent");
        reminder.findViewById(R.id.reminder_text).performClick();
        long due = System.currentTimeMillis() + 3_600_000;
        shadowOf(reminder).receiveResult(shadowOf(reminder).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("EXTRA_RESULT_DATE", due));
        reminder.findViewById(R.id.save_button).performClick();
        // the three notes saved (each one's row is written last, on a worker thread) before the sync reads them
        for (int i = 0; i < 600 && column(account, "notes", "title").size() < 3; i++) {
            idle(1);
        }
        sync(account);

        // another device of the account finds the three notes with their body, picture and reminder time
        String token = account.getAccountInfo().getAuthToken();
        NoteStoreClient device = HashUtil.createNoteStoreClient(account.getAccountInfo().getNoteStoreUrl(), (File) null);
        SyncChunkFilter filter = new SyncChunkFilter();
        filter.setIncludeNotes(true);
        Map<String, Note> notes = new TreeMap<>();
        for (Note note : device.getFilteredSyncChunk(token, 0, 100, filter).getNotes()) {
            notes.put(note.getTitle(), device.getNote(token, note.getGuid(), true, true, false, false));
        }
        assertEquals("[Map, Pay rent, Weekend plans]", notes.keySet().toString());
        assertTrue(notes.get("Weekend plans").getContent().contains("hike and picnic"));
        assertEquals("image/jpeg", notes.get("Map").getResources().get(0).getMime());
        assertTrue(notes.get("Map").getResources().get(0).getData().getSize() > 0);
        assertEquals(due, notes.get("Pay rent").getAttributes().getReminderTime());
    }

    /** A restarted sync resets the account's sync state to its one row, so the counts written after it read back. */
    @Test
    public void syncStateKeepsItsRowAfterAReset() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        account.getNoteDao().resetUsnState();
        account.getNoteDao().setInitialUpdateCount(5);
        assertEquals(5, account.getNoteDao().getInitialUpdateCount());
    }

    /** The account's sync, as the app requests it; the host runs its job on a worker thread. */
    private static void sync(Account2 account) throws InterruptedException {
        SyncService.requestSync(new SyncService.SyncOptions(account, false, SyncService.SyncReason.BY_APP_IMP, false), "test");
        for (int i = 0; i < 600 && SyncService.isSyncInProgress(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Back saves the note and closes the editor, which Android then destroys. */
    private static void back(ActivityController<NewNoteActivity> editor) throws Exception {
        idle(10);
        editor.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(20);
        editor.pause().stop().destroy();
    }

    private static List<String> column(Account2 account, String table, String column) throws Exception {
        List<String> values = new ArrayList<>();
        try (Cursor cursor = account.getDatabaseHelper().getReadableDatabase().query(table, new String[]{column},
                null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        return values;
    }
}
