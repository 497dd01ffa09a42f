package com.evernote.note.composer;

import static com.evernote.note.composer.NewNoteActivityTest.idle;
import static com.evernote.note.composer.NewNoteActivityTest.savedNote;
import static com.evernote.note.composer.NewNoteActivityTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.client.LinkedNotebookTest;
import com.evernote.client.NotesServiceSteps;
import com.evernote.client.SyncService;
import com.evernote.note.composer.richtext.ce.RightDrawerCeMenuActivity;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.NotebookPickerActivity;
import com.evernote.ui.RightDrawerNoteInfoActivity;
import com.evernote.ui.ShareDialogActivity;
import com.evernote.ui.TagEditActivity;
import com.evernote.ui.bubblefield.BubbleField;
import com.evernote.ui.markup.ImageMarkupActivity;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.ui.phone.DrawerNoteListActivityTest;
import com.evernote.ui.skittles.SkittleType;
import com.evernote.util.ServiceLocator;

import app.notestore.NoteStoreClient;

import host.ShadowCeEditorPage;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * In a left-to-right layout the note editor is the web editor (its page: host.ShadowCeEditorPage). A note written
 * there with a title, typed text and a picture from a file is saved; opened again it shows its body, and what is
 * typed then is saved into the same note.
 */
@RunWith(start.HostRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class WebEditorNoteTest {

    @Test
    public void noteWrittenInTheWebEditorIsSavedAndEditedAgain() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        NewNoteActivity editor = Robolectric.buildActivity(NewNoteActivity.class, tile(SkittleType.ATTACHMENT, account))
                .setup().get();
        idle(20);
        File picture = new File(editor.getCacheDir(), "map.png");
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picture));
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        idle(20);
        ((EditText) editor.findViewById(R.id.title)).setText("Weekend plans");
        ShadowCeEditorPage.type(page(editor), "hike and picnic");
        back(editor);
        saved(account, "Weekend plans", "hike and picnic");

        assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("too large to save.")); // no error: saved
        String[] note = savedNote(account);
        assertEquals("Weekend plans", note[0]);
        assertTrue(body(account, note[2]).matches(".*<en-note><div><en-media hash=\"\\w+\" type=\"image/png\"/>hike and picnic</div></en-note>"));

        Intent edit = new Intent(editor, NewNoteActivity.class).putExtra("NOTE_TYPE", 4).putExtra("note_guid", note[2]);
        editor = Robolectric.buildActivity(NewNoteActivity.class,
                ServiceLocator.accountManager().putAccountIntentExtra(edit, account)).setup().get();
        idle(20);
        assertEquals("hike and picnic", ShadowCeEditorPage.text(page(editor)));
        ShadowCeEditorPage.type(page(editor), " by the lake");
        back(editor);
        saved(account, "Weekend plans", "hike and picnic by the lake");

        note = savedNote(account);
        assertEquals("Weekend plans", note[0]);
        assertTrue(body(account, note[2]).contains("hike and picnic by the lake</div>"));
        try (Cursor image = account.getDatabaseHelper().getReadableDatabase().rawQuery(
                "SELECT mime FROM resources WHERE note_guid=?", new String[]{note[2]})) {
            assertTrue(image.moveToFirst() && "image/png".equals(image.getString(0)) && !image.moveToNext());
        }
    }

    @Test
    public void inkDrawnInTheWebEditorIsSavedAsTheNotesPicture() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        NewNoteActivity editor = Robolectric.buildActivity(NewNoteActivity.class, tile(SkittleType.HANDWRITING, account))
                .setup().get();
        idle(20);
        assertTrue(editor.findViewById(R.id.inkcontrol_id).getHeight() > 0); // the drawing area shows
        NewNoteActivityTest.draw(editor); // a stroke, the up arrow, Back
        assertClosed(editor);
        SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase(); // the note's row is written last
        DrawerNoteListActivityTest.waitUntil(() -> DatabaseUtils.queryNumEntries(db, "notes") > 0);
        try (Cursor ink = account.getDatabaseHelper().getReadableDatabase().rawQuery(
                "SELECT mime FROM resources WHERE note_guid=?", new String[]{savedNote(account)[2]})) {
            assertTrue(ink.moveToFirst() && ink.getString(0).startsWith("image/") && !ink.moveToNext());
        }
    }

    @Test
    public void notesPictureLongPressedOpensInTheMarkupAndComesBackMarked() throws Exception {
        Account2 account = signedInAfterFirstSync();
        NewNoteActivity editor = Robolectric.buildActivity(NewNoteActivity.class, tile(SkittleType.ATTACHMENT, account))
                .setup().get();
        idle(20);
        File picture = new File(editor.getCacheDir(), "porch.jpg");
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(picture));
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        idle(20);
        ((EditText) editor.findViewById(R.id.title)).setText("Porch");
        back(editor);
        saved(account, "Porch", "<en-media");

        // opened before its first upload, which gives the note the service's guid: the editor takes it
        Activity note = open(Robolectric.buildActivity(DrawerNoteListActivity.class).setup().get(), "Porch");
        uploaded(account);
        String original = pictures(account)[0];
        String guid = savedNote(account)[2];
        DrawerNoteListActivityTest.waitUntil(() -> guid.equals(
                ((SingleNoteFragment) ((EvernoteFragmentActivity) note).getMainFragment()).getNoteGuid()));

        // the picture long-pressed shows its menu; Annotate opens it in the markup, which saves it turned
        ShadowCeEditorPage.press(page(note));
        DrawerNoteListActivityTest.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        ListView options = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            if ("Annotate".contentEquals(((TextView) options.getAdapter().getView(i, null, options)).getText())) {
                options.performItemClick(null, i, 0);
            }
        }
        Intent open = shadowOf(note).getNextStartedActivityForResult().intent;
        assertEquals(ImageMarkupActivity.class.getName(), open.getComponent().getClassName());
        ImageMarkupActivity markup = Robolectric.buildActivity(ImageMarkupActivity.class, open).setup().get();
        DrawerNoteListActivityTest.waitUntil(() -> markup.findViewById(
                com.evernote.android.multishotcamera.R.id.canvas_progress).getVisibility() != View.VISIBLE);
        shadowOf(markup).clickMenuItem(com.evernote.android.multishotcamera.R.id.action_rotate_right);
        shadowOf(markup).clickMenuItem(com.evernote.android.multishotcamera.R.id.action_save);
        DrawerNoteListActivityTest.waitUntil(markup::isFinishing);
        shadowOf(note).receiveResult(open, shadowOf(markup).getResultCode(), shadowOf(markup).getResultIntent());
        idle(20);
        back(note);
        assertTrue(note.isFinishing()); // (the markup's saving dialog: Robolectric's removeDialog does not dismiss it)

        // the marked picture comes back into the note, in the original's place
        DrawerNoteListActivityTest.waitUntil(() -> {
            try {
                return !java.util.Arrays.asList(pictures(account)).contains(original);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        String[] marked = pictures(account);
        assertEquals(1, marked.length);
        assertFalse(original.equals(marked[0]));
    }

    /** The hashes of the one note's pictures. */
    private static String[] pictures(Account2 account) throws Exception {
        try (Cursor rows = account.getDatabaseHelper().getReadableDatabase().rawQuery(
                "SELECT hex(hash) FROM resources WHERE note_guid=?", new String[]{savedNote(account)[2]})) {
            String[] hashes = new String[rows.getCount()];
            for (int i = 0; rows.moveToNext(); i++) {
                hashes[i] = rows.getString(0);
            }
            return hashes;
        }
    }

    @Test
    public void noteOpenedFromTheListShowsItsBodyIsEditedAndDeleted() throws Exception {
        Account2 account = signedInAfterFirstSync();
        write(account, "Books", "return them");
        write(account, "Groceries", "milk and eggs");
        write(account, "Trip", "pack the tent");
        DrawerNoteListActivity list = Robolectric.buildActivity(DrawerNoteListActivity.class).setup().get();
        Activity note = open(list, "Groceries");
        assertEquals("milk and eggs", ShadowCeEditorPage.text(page(note)));
        ShadowCeEditorPage.type(page(note), " and bread");
        back(note);
        saved(account, "Groceries", "milk and eggs and bread");
        assertTrue(body(account, note.getIntent().getStringExtra("GUID")).contains("milk and eggs and bread</div>"));
        assertEquals(3, account.getDatabaseHelper().getReadableDatabase().rawQuery("SELECT guid FROM notes", null).getCount());
        assertFalse(ShadowToast.showedToast("The note was not saved.")); // three Back saves, each one reported saved

        // once uploaded and opened again, the note's menu deletes it: it goes to the trash and leaves the list
        uploaded(account);
        note = open(list, "Groceries");
        deleteFromMenu(note).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
        DrawerNoteListActivityTest.waitUntil(() -> DatabaseUtils.queryNumEntries(db, "notes", "is_active=0") > 0);
        assertClosed(note);
        try (Cursor trashed = account.getDatabaseHelper().getReadableDatabase().rawQuery(
                "SELECT is_active FROM notes WHERE title='Groceries'", null)) {
            assertTrue(trashed.moveToFirst() && trashed.getInt(0) == 0 && !trashed.moveToNext());
        }
        // the list opened again shows the other note only
        View rows = Robolectric.buildActivity(DrawerNoteListActivity.class).setup().get().findViewById(R.id.list);
        DrawerNoteListActivityTest.waitUntil(() -> DrawerNoteListActivityTest.shows(rows, "Trip")
                && DrawerNoteListActivityTest.shows(rows, "Books"));
        assertFalse(DrawerNoteListActivityTest.shows(rows, "Groceries"));
    }

    @Test
    public void textTypedIsSavedByTheAutosaveWithoutBack() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        Activity editor = Robolectric.buildActivity(NewNoteActivity.class, tile(SkittleType.TEXT, account)).setup().get();
        idle(20);
        ((EditText) editor.findViewById(R.id.title)).setText("Draft");
        ShadowCeEditorPage.type(page(editor), "saved while open");
        editor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0)); // a tap arms the autosave
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase(); // the note's row is written last
        DrawerNoteListActivityTest.waitUntil(() -> DatabaseUtils.queryNumEntries(db, "notes") > 0);
        assertTrue(body(account, savedNote(account)[2]).contains("saved while open</div>"));
    }

    @Test
    public void noteMenuCopiesToANotebookCopiesItsLinkAndSharesIt() throws Exception {
        Account2 account = signedInAfterFirstSync();
        account.getDatabaseHelper().getWritableDatabase().execSQL(
                "INSERT INTO notebooks (guid, name, usn, dirty, offline, published) VALUES (?, ?, 0, 0, 0, 0)", new Object[]{"nb2", "Travel"});
        write(account, "Groceries", "milk and eggs");
        uploaded(account);
        DrawerNoteListActivity list = Robolectric.buildActivity(DrawerNoteListActivity.class).setup().get();
        Activity note = open(list, "Groceries");
        // note info from the header shows when the note was made and changed, each date named
        note.findViewById(R.id.note_header_info_button).performClick();
        Activity info = Robolectric.buildActivity(RightDrawerNoteInfoActivity.class, shadowOf(note).getNextStartedActivity()).setup().get();
        TextView created = info.findViewById(R.id.note_created_date);
        TextView updated = info.findViewById(R.id.note_updated_date);
        DrawerNoteListActivityTest.waitUntil("the note's dates written", () -> created.length() > 0 && updated.length() > 0);
        View dates = (View) created.getParent();
        assertTrue(DrawerNoteListActivityTest.shows(dates, "Date created") && DrawerNoteListActivityTest.shows(dates, "Date updated"));

        // copied to the other notebook: the copy says so (its row, at the end, shows its snippet there)
        copyTo(note);
        SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
        DrawerNoteListActivityTest.waitUntil(() -> DatabaseUtils.queryNumEntries(db, "notes", "notebook_guid='nb2' AND title='Groceries'") == 1);
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "notes", "notebook_guid='nb2' AND title='Groceries'"));

        menu(note, R.id.note_menu_copy_link);
        String guid = note.getIntent().getStringExtra("GUID");
        DrawerNoteListActivityTest.waitUntil(() -> String.valueOf(app.notes.ClipboardHelper.getClipboardText()).contains(guid));
        assertTrue(String.valueOf(app.notes.ClipboardHelper.getClipboardText()).contains(guid));

        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = mail.activityInfo.name = "mail";
        mail.activityInfo.applicationInfo = new ApplicationInfo();
        mail.activityInfo.applicationInfo.packageName = "mail";
        shadowOf(note.getPackageManager()).addResolveInfoForIntent(send, mail);
        ArrayList<View> toolbarShare = new ArrayList<>(); // on a phone, in the note's toolbar
        note.getWindow().getDecorView().findViewsWithText(toolbarShare, "Share note", View.FIND_VIEWS_WITH_TEXT);
        toolbarShare.get(0).performClick();
        Activity share = Robolectric.buildActivity(ShareDialogActivity.class, shadowOf(note).getNextStartedActivity()).setup().get();
        DrawerNoteListActivityTest.waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        ListView apps = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        apps.performItemClick(apps.getChildAt(0), 0, 0);
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(guid));

        // the other notebook's notes list shows the copy with its snippet
        View travel = Robolectric.buildActivity(DrawerNoteListActivity.class, new Intent().putExtra("KEY", "nb2").putExtra("NAME", "Travel")
                .putExtra("FILTER_BY", 2)).setup().get().findViewById(R.id.list);
        DrawerNoteListActivityTest.waitUntil(() -> DrawerNoteListActivityTest.shows(travel, "milk and eggs"));
        assertTrue(DrawerNoteListActivityTest.shows(travel, "milk and eggs"));
    }

    /** Signed in, with the default notebook that the first sync brought down. */
    public static Account2 signedInAfterFirstSync() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
        DrawerNoteListActivityTest.waitUntil(() -> DatabaseUtils.queryNumEntries(db, "notebooks") > 0);
        account.getAccountInfo().setDefaultNotebookGuid(DatabaseUtils.stringForQuery(db, "SELECT guid FROM notebooks", null));
        return account;
    }

    /** Waits for the sync that uploads the notes saved (a note not uploaded yet keeps its menu short). */
    public static void uploaded(Account2 account) throws Exception {
        SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
        SyncService.requestSync(new SyncService.SyncOptions(account, false, SyncService.SyncReason.BY_APP_IMP, false), "test");
        DrawerNoteListActivityTest.waitUntil(() -> DatabaseUtils.queryNumEntries(db, "notes", "dirty=1") == 0);
    }

    /** The menu's Copy to notebook, Travel picked in the picker: the copy says so. */
    private static void copyTo(Activity note) throws Exception {
        ShadowToast.reset();
        menu(note, R.id.ce_menu_copy_to_notebook);
        Intent picker = startedForResult(note, NotebookPickerActivity.class, () -> { }); // started from the handler
        shadowOf(note).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("EXTRA_NB_GUID", "nb2").putExtra("EXTRA_NB_TITLE", "Travel"));
        DrawerNoteListActivityTest.waitUntil(() -> ShadowToast.showedToast("Copied to Notebook \"Travel\""));
        assertTrue(ShadowToast.showedToast("Copied to Notebook \"Travel\""));
    }

    /** Taps (again each round) until the screen is started for a result, passing over the other screens started, and gives its intent. */
    private static Intent startedForResult(Activity note, Class<? extends Activity> screen, Runnable tap) throws Exception {
        Intent[] found = new Intent[1];
        DrawerNoteListActivityTest.waitUntil(() -> {
            tap.run();
            ShadowActivity.IntentForResult started = shadowOf(note).getNextStartedActivityForResult();
            found[0] = started == null ? null : started.intent;
            return found[0] != null && found[0].getComponent() != null && screen.getName().equals(found[0].getComponent().getClassName());
        });
        return found[0];
    }

    /** Asserts the screen closed and left no dialog up. */
    private static void assertClosed(Activity screen) {
        assertTrue(screen.isFinishing());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void reminderSetFromTheNoteIsStoredAndPosted() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        write(account, "Dentist", "call at nine");
        uploaded(account); // the upload gives the note the service's guid, which a reminder set meanwhile would miss
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        Activity note = open(Robolectric.buildActivity(DrawerNoteListActivity.class).setup().get(), "Dentist");
        // the header's Reminder sets a reminder without a date; tapped again, its menu adds the date
        setReminder(note, account, "Dentist");
        reminderMenu(note, R.id.reminder_menu_set_date);
        // a few minutes ahead, so that the reminder is still to come when the job first reads it
        long due = System.currentTimeMillis() / 60_000 * 60_000 + 5 * 60_000;
        shadowOf(note).receiveResult(shadowOf(note).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("EXTRA_RESULT_DATE", due));
        reminder(account, "Dentist", row -> String.valueOf(due).equals(row[1]));
        back(note);
        // the reminder job, started once the reminder is set, posts its notification when it is due
        NotificationManager notifications = (NotificationManager) note.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 600 && !posted(notifications, "Dentist"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
        assertTrue(posted(notifications, "Dentist"));
    }

    @Test
    public void reminderMarkedDoneAndOneClearedFromTheNoteAreSoAtTheService() throws Exception {
        Account2 account = signedInAfterFirstSync();
        DrawerNoteListActivity list = dentistAndPlumber(account);
        // each note's header sets a reminder, which goes up
        for (String title : new String[]{"Dentist", "Plumber"}) {
            Activity note = open(list, title);
            setReminder(note, account, title);
            back(note);
        }
        uploaded(account);
        // the reminder's menu marks one done and clears the other; after Back and a sync the service has them so
        Activity note = open(list, "Dentist");
        reminderMenu(note, R.id.reminder_mark_done);
        reminder(account, "Dentist", row -> row[0] != null && row[2] != null);
        back(note);
        note = open(list, "Plumber");
        reminderMenu(note, R.id.reminder_menu_clear);
        reminder(account, "Plumber", row -> row[0] == null);
        back(note);
        uploaded(account);
        assertTrue(attributes(account, "Dentist").isSetReminderDoneTime());
        assertFalse(attributes(account, "Plumber").isSetReminderOrder());
    }

    /** A reminder without a date, set by a touch on a note's header Reminder: opened again, the Reminder shows apart from a note's with none. */
    @Test
    public void storedNoteWithADatelessReminderShowsItsReminderApart() throws Exception {
        Account2 account = signedInAfterFirstSync();
        DrawerNoteListActivity list = dentistAndPlumber(account);
        Activity note = open(list, "Dentist");
        loaded(note);
        com.obnevio.main.MainActivityTest.touch(note.findViewById(R.id.note_header_reminder_button));
        reminder(account, "Dentist", row -> row[0] != null);
        back(note);
        TextView[] reminders = new TextView[2];
        for (int i = 0; i < 2; i++) {
            note = open(list, i == 0 ? "Dentist" : "Plumber");
            loaded(note);
            reminders[i] = note.findViewById(R.id.note_header_reminder_button);
        }
        DrawerNoteListActivityTest.waitUntil("the stored reminder loaded", reminders[0]::isSelected);
        assertTrue(com.obnevio.main.MainActivityTest.onScreen(reminders[0]) && !reminders[1].isSelected());
        assertNotEquals(reminders[1].getCurrentTextColor(), reminders[0].getCurrentTextColor());
    }

    /** Notes Dentist and Plumber written and uploaded, exact alarms allowed: the notes list that shows them. */
    private static DrawerNoteListActivity dentistAndPlumber(Account2 account) throws Exception {
        write(account, "Dentist", "call at nine");
        write(account, "Plumber", "fix the tap");
        uploaded(account);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        return Robolectric.buildActivity(DrawerNoteListActivity.class).setup().get();
    }

    /** The attributes of the note of the title that the service keeps. */
    private static account3.NoteAttributes attributes(Account2 account, String title) throws Exception {
        NoteStoreClient device = LinkedNotebookTest.device(account);
        String token = account.getAccountInfo().getAuthToken();
        return device.getNote(token, LinkedNotebookTest.kept(device, token, title).getGuid(), false, false, false, false).getAttributes();
    }

    /** The note's header Reminder tapped: it sets a reminder without a date, which the button then shows. */
    private static void setReminder(Activity note, Account2 account, String title) throws Exception {
        loaded(note);
        note.findViewById(R.id.note_header_reminder_button).performClick();
        reminder(account, title, row -> row[0] != null);
        DrawerNoteListActivityTest.waitUntil("the Reminder button selected",
                note.findViewById(R.id.note_header_reminder_button)::isSelected);
    }

    /** The note's header and reminder are bound before its body is handed to the page. */
    private static void loaded(Activity note) throws Exception {
        DrawerNoteListActivityTest.waitUntil("the note's body in its editor",
                () -> page(note) != null && !ShadowCeEditorPage.text(page(note)).isEmpty());
    }

    /** The header's Reminder tapped on a note with a reminder, and its menu's item of the id. */
    private static void reminderMenu(Activity note, int item) throws Exception {
        loaded(note);
        DrawerNoteListActivityTest.waitUntil("the Reminder button selected, the note's reminder loaded",
                note.findViewById(R.id.note_header_reminder_button)::isSelected);
        note.findViewById(R.id.note_header_reminder_button).performClick();
        ListView[] menu = new ListView[1];
        DrawerNoteListActivityTest.waitUntil("the reminder's menu shown", () -> {
            List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(note.getWindowManager())).getViews();
            View view = windows.get(windows.size() - 1); // the popup's list, two levels in
            for (int depth = 0; depth < 2 && view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0; depth++) {
                view = ((ViewGroup) view).getChildAt(0);
            }
            return (menu[0] = view instanceof ListView ? (ListView) view : null) != null;
        });
        for (int i = 0; i < menu[0].getAdapter().getCount(); i++) {
            if (((MenuItem) menu[0].getAdapter().getItem(i)).getItemId() == item) {
                menu[0].performItemClick(null, i, 0);
            }
        }
    }

    private static boolean posted(NotificationManager notifications, String title) {
        return shadowOf(notifications).getAllNotifications()
                .stream().anyMatch(posted -> title.contentEquals(shadowOf(posted).getContentTitle()));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the tag list's ticks drawn
    public void tagsSavedOnANoteAreItsTagsAndOneRemovedIsGone() throws Exception {
        Account2 account = signedInAfterFirstSync();
        Activity editor = Robolectric.buildActivity(NewNoteActivity.class, tile(SkittleType.TEXT, account)).setup().get();
        idle(20);
        ((EditText) editor.findViewById(R.id.title)).setText("Fridge");
        ShadowCeEditorPage.type(page(editor), "bought in May");
        editTags(editor, field -> {
            for (String tag : new String[]{"receipts", "warranty", "Receipts"}) { // the last one a slip: already there
                field.setText(tag);
                field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            }
        });
        back(editor);
        assertClosed(editor);
        saved(account, "Fridge", "bought in May");
        assertEquals("[receipts, warranty]", tags(account).toString());

        // opened again, the tag editor's delete key takes the last tag off
        Activity note = open(Robolectric.buildActivity(DrawerNoteListActivity.class).setup().get(), "Fridge");
        editTags(note, field -> {
            ListView list = field.getRootView().findViewById(R.id.possibilities); // all tags, each ticked while on the note
            int on = NoteAlbumTest.drawn(tick(list, "warranty"));
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            assertNotEquals("warranty, off the note, looks unlike on it", on, NoteAlbumTest.drawn(tick(list, "warranty")));
        });
        back(note);
        assertClosed(note);
        DrawerNoteListActivityTest.waitUntil(() -> { // saved on the editor's save thread
            try {
                return tags(account).size() == 1;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals("[receipts]", tags(account).toString());
    }

    @Test
    public void tagTypedWithACommaBecomesATagAndLeavesTheFieldEmpty() throws Exception {
        Account2 account = signedInAfterFirstSync();
        Activity editor = Robolectric.buildActivity(NewNoteActivity.class, tile(SkittleType.TEXT, account)).setup().get();
        idle(20);
        ((EditText) editor.findViewById(R.id.title)).setText("Fridge");
        ShadowCeEditorPage.type(page(editor), "bought in May");
        editTags(editor, field -> {
            field.setText("receipts,");
            assertEquals("", field.getText().toString());
        });
        back(editor);
        saved(account, "Fridge", "bought in May");
        assertEquals("[receipts]", tags(account).toString());
    }

    /** The header's Tags opened, the tag editor's field typed into, then its Save. */
    private static void editTags(Activity note, java.util.function.Consumer<TextView> typing) throws Exception {
        note.findViewById(R.id.note_header_tag_button).performClick();
        Intent open = shadowOf(note).getNextStartedActivityForResult().intent;
        TagEditActivity tags = Robolectric.buildActivity(TagEditActivity.class, open).setup().get();
        idle(10);
        AlertDialog editor = (AlertDialog) ((androidx.fragment.app.DialogFragment) tags.getSupportFragmentManager()
                .findFragmentByTag("TAG_DIALOG_FRAGMENT")).getDialog();
        typing.accept(((BubbleField<?>) editor.findViewById(R.id.new_tags)).getEditText());
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(tags.isFinishing());
        shadowOf(note).receiveResult(open, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        idle(10);
    }

    /** The tick of the tag list's row of the name, the list laid out. */
    private static View tick(ListView list, String name) {
        View[] row = new View[1];
        try {
            DrawerNoteListActivityTest.waitUntil("the tag list shows " + name, () -> !list.isLayoutRequested() && (row[0] = java.util.stream.IntStream
                    .range(0, list.getChildCount()).mapToObj(list::getChildAt).filter(r -> DrawerNoteListActivityTest.shows(r, name)).findFirst().orElse(null)) != null
                    && com.obnevio.main.MainActivityTest.onScreen(row[0].findViewById(R.id.status_icon)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return row[0].findViewById(R.id.status_icon);
    }

    /** The names of the one note's tags, as its tag rows hold them. */
    private static List<String> tags(Account2 account) throws Exception {
        List<String> names = new ArrayList<>();
        try (Cursor rows = account.getDatabaseHelper().getReadableDatabase().rawQuery("SELECT t.name FROM note_tag n"
                + " JOIN tags_table t ON t.guid=n.tag_guid WHERE n.note_guid=? ORDER BY t.name", new String[]{savedNote(account)[2]})) {
            while (rows.moveToNext()) {
                names.add(rows.getString(0));
            }
        }
        return names;
    }

    /**
     * Waits for the reminder of the note of the title (its row's order, due date and done date, written by background
     * work) to hold.
     */
    private static void reminder(Account2 account, String title, java.util.function.Predicate<String[]> holds) throws Exception {
        SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
        java.util.function.BooleanSupplier row = () -> {
            try (Cursor note = db.rawQuery(
                    "SELECT task_date, task_due_date, task_complete_date FROM notes WHERE title=?", new String[]{title})) {
                return note.moveToFirst() && holds.test(new String[]{note.getString(0), note.getString(1), note.getString(2)});
            }
        };
        DrawerNoteListActivityTest.waitUntil("the reminder of " + title + " so in the database", row);
    }

    /** Taps the note's row in the list (of the notes list or the home) and starts the screen that the tap opens. */
    public static Activity open(Activity list, String title) throws Exception {
        ListView rows = list.findViewById(R.id.list);
        DrawerNoteListActivityTest.waitUntil(() -> DrawerNoteListActivityTest.shows(rows, title));
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (DrawerNoteListActivityTest.shows(rows.getChildAt(i), title)) {
                rows.performItemClick(rows.getChildAt(i), rows.getFirstVisiblePosition() + i, 0);
            }
        }
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), intent.getComponent().getClassName());
        Activity note = Robolectric.buildActivity(NoteActivity.class, intent).setup().get();
        idle(30);
        return note;
    }

    /** A new note from the list's "Text note" tile: its title and text typed, then Back. */
    public static void write(Account2 account, String title, String text) throws Exception {
        Activity editor = Robolectric.buildActivity(NewNoteActivity.class, tile(SkittleType.TEXT, account)).setup().get();
        idle(20);
        ((EditText) editor.findViewById(R.id.title)).setText(title);
        ShadowCeEditorPage.type(page(editor), text);
        back(editor);
        assertClosed(editor);
        saved(account, title, text);
    }

    /**
     * Waits for the save that Back asked for: the web editor saves on its save thread, with the page answering on the
     * main thread, so the note of the title holds the text once it is done.
     */
    private static void saved(Account2 account, String title, String text) throws Exception {
        SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
        DrawerNoteListActivityTest.waitUntil(() -> {
            try {
                return body(account, DatabaseUtils.stringForQuery(db, "SELECT guid FROM notes WHERE title = ?", new String[]{title}))
                        .contains(text);
            } catch (Exception e) { // not saved yet
                return false;
            }
        });
    }

    /** The note's menu (More options) opened and its Delete tapped: the question that Delete asks. */
    public static AlertDialog deleteFromMenu(Activity note) throws Exception {
        menu(note, R.id.note_menu_delete_note);
        idle(10);
        AlertDialog ask = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
                assertTrue(ask == null || ask == dialog); // asked once
                ask = (AlertDialog) dialog;
            }
        }
        return ask;
    }

    /** The note's menu (More options) opened and its item tapped, which shows its words. */
    private static void menu(Activity note, int item) throws Exception {
        ArrayList<View> more = new ArrayList<>();
        note.getWindow().getDecorView().findViewsWithText(more, "More options", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // More options ignores a tap within a second of the last one, as a user taps again
        Intent menu = startedForResult(note, RightDrawerCeMenuActivity.class, more.get(0)::performClick);
        Activity drawer = Robolectric.buildActivity(RightDrawerCeMenuActivity.class, menu).setup().get();
        TextView entry = drawer.findViewById(item);
        assertTrue(entry.getVisibility() == View.VISIBLE && entry.getText().length() > 0);
        for (int i = 0; i < ((ViewGroup) entry.getParent()).getChildCount(); i++) { // the drawer shows only entries with words
            View shown = ((ViewGroup) entry.getParent()).getChildAt(i);
            assertTrue(!(shown instanceof TextView) || shown.getVisibility() != View.VISIBLE || ((TextView) shown).length() > 0);
        }
        entry.performClick();
        shadowOf(note).receiveResult(menu, shadowOf(drawer).getResultCode(), shadowOf(drawer).getResultIntent());
    }

    private static WebView page(Activity editor) {
        return (WebView) ((ViewGroup) editor.findViewById(R.id.edit_text_content)).getChildAt(0);
    }

    private static void back(Activity editor) throws Exception {
        idle(10);
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(20);
    }

    private static String body(Account2 account, String guid) throws Exception {
        return new String(account.getNoteProvider().openContentStream(guid, false).readAllBytes());
    }

    @Test
    public void noteNotUploadedYetOpensEditableAndItsEditIsSaved() throws Exception {
        Account2 account = signedInAfterFirstSync();
        write(account, "Chores", "water the plants");
        write(account, "Errands", "post office");
        Activity note = open(Robolectric.buildActivity(DrawerNoteListActivity.class).setup().get(), "Errands");
        ArrayList<View> readOnly = new ArrayList<>();
        note.getWindow().getDecorView().findViewsWithText(readOnly, "Read only", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(readOnly.isEmpty()); // the note, not yet uploaded, is not read-only
        ShadowCeEditorPage.type(page(note), " and the bank");
        back(note); // saved, and uploaded under the guid that the service gives it
        assertClosed(note);
        saved(account, "Errands", "post office and the bank");
        assertTrue(body(account, DatabaseUtils.stringForQuery(account.getDatabaseHelper().getReadableDatabase(),
                "SELECT guid FROM notes WHERE title='Errands'", null)).contains("post office and the bank</div>"));
    }

    /** A WAV of our own Played from its menu plays in the editor's player: its time, and a play/pause and a stop that pause and stop it. */
    @Test
    public void audioPlayedFromItsMenuShowsThePlayerThatPausesAndStops() throws Exception {
        NewNoteActivity editor = NewNoteActivityTest.recorded(NotesServiceSteps.signIn("tester", "secret"), 125);
        NewNoteActivityTest.musicPlayer(editor);
        ShadowCeEditorPage.press(page(editor));
        View[] play = new View[1];
        DrawerNoteListActivityTest.waitUntil(() -> ShadowDialog.getLatestDialog() != null && (play[0] = com.obnevio.main.MainActivityTest.find(
                ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Play")) != null);
        com.obnevio.main.MainActivityTest.touch(play[0]);
        View player = editor.findViewById(R.id.ce_audio_player_ui);
        android.widget.ImageView playPause = player.findViewById(R.id.play_pause), stop = player.findViewById(R.id.stop);
        TextView duration = player.findViewById(R.id.audio_duration);
        DrawerNoteListActivityTest.waitUntil(() -> "2:05".contentEquals(duration.getText()) && pictured(playPause));
        assertEquals("2:05", duration.getText().toString());
        for (android.widget.ImageView control : new android.widget.ImageView[] {playPause, stop}) {
            assertTrue(control.getWidth() + "x" + control.getHeight() + " on screen", com.obnevio.main.MainActivityTest.onScreen(control));
            assertTrue("pictured", pictured(control));
        }
        // the player's state, as its notification offers it: Pause while it plays, Play once paused
        NotificationManager notifications = editor.getSystemService(NotificationManager.class);
        assertEquals("Pause", action(notifications));
        com.obnevio.main.MainActivityTest.touch(playPause);
        DrawerNoteListActivityTest.waitUntil(() -> "Play".equals(action(notifications)));
        assertEquals("Play", action(notifications));
        com.obnevio.main.MainActivityTest.touch(stop);
        DrawerNoteListActivityTest.waitUntil(() -> !player.isShown() && action(notifications) == null);
        assertTrue(!player.isShown() && action(notifications) == null);
    }

    /**
     * A stored note of the Audio tile, opened from the list, takes a second WAV of our own: the pencil shows a picture
     * clear of the toolbar's Save, the toolbar's Edit enters edit mode, Add attachment's chooser offers "Audio file", a
     * cancelled pick adds nothing, the WAV picked joins the first (at the service too) and Play on each plays its own;
     * then the chooser's "Photo": a picture of our own ticked in the album, Done, joins them too. The WAV's and the
     * picture's names stay in their rows and at the service, also after the next sync, and the note opened again shows
     * the WAV's name atop its menu.
     */
    @Test
    public void storedNoteTakesASecondAudioFromTheAttachmentChooser() throws Exception {
        Account2 account = signedInAfterFirstSync();
        NewNoteActivity editor = NewNoteActivityTest.recorded(account); // a second long
        ((EditText) editor.findViewById(R.id.title)).setText("Voice memo");
        back(editor);
        saved(account, "Voice memo", "<en-media");
        Activity note = open(Robolectric.buildActivity(DrawerNoteListActivity.class).setup().get(), "Voice memo");
        NewNoteActivityTest.musicPlayer(note);
        android.widget.ImageView pencil = note.findViewById(R.id.skittle_primary);
        DrawerNoteListActivityTest.waitUntil("the pencil and Save", () -> com.obnevio.main.MainActivityTest.onScreen(pencil) && shown(note, "Save") != null);
        android.graphics.Rect at = new android.graphics.Rect(), save = new android.graphics.Rect();
        pencil.getGlobalVisibleRect(at);
        shown(note, "Save").getGlobalVisibleRect(save);
        assertTrue(at + " " + save, pictured(pencil) && !android.graphics.Rect.intersects(at, save));
        com.obnevio.main.MainActivityTest.touch(shown(note, "Edit"));
        File memo = NewNoteActivityTest.wav(new File(note.getCacheDir(), "harbour-bells.wav"), 2);
        for (int result : new int[] {Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            choose(note, "Audio file");
            ShadowActivity.IntentForResult[] pick = new ShadowActivity.IntentForResult[1];
            DrawerNoteListActivityTest.waitUntil("the file picker", () -> (pick[0] = shadowOf(note).getNextStartedActivityForResult()) != null
                    && Intent.ACTION_GET_CONTENT.equals(pick[0].intent.getAction()) && "audio/*".equals(pick[0].intent.getType()));
            shadowOf(note).receiveResult(pick[0].intent, result, result == Activity.RESULT_OK ? new Intent().setData(Uri.fromFile(memo)) : null);
            idle(20);
        }
        // Play on each plays its own: one of a second, one of two
        View player = note.findViewById(R.id.ce_audio_player_ui);
        TextView duration = player.findViewById(R.id.audio_duration);
        java.util.Set<String> played = new java.util.TreeSet<>();
        for (int i = 0; i < 2; i++) {
            ShadowCeEditorPage.press(page(note), i);
            View[] play = new View[1];
            DrawerNoteListActivityTest.waitUntil("Play in its menu", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && (play[0] = com.obnevio.main.MainActivityTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Play")) != null);
            com.obnevio.main.MainActivityTest.touch(play[0]);
            DrawerNoteListActivityTest.waitUntil("the player's time", () -> player.isShown() && duration.getText().toString().matches("0:0[12]"));
            played.add(duration.getText().toString());
            com.obnevio.main.MainActivityTest.touch(player.findViewById(R.id.stop));
            DrawerNoteListActivityTest.waitUntil("the player stopped", () -> !player.isShown());
        }
        assertEquals("[0:01, 0:02]", played.toString());
        com.evernote.ui.markup.PdfMarkupTest.onThePhone(new File(note.getCacheDir(), "quay.png"), Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        choose(note, "Photo");
        NoteAlbumTest.ticked(note);
        back(note);
        SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
        DrawerNoteListActivityTest.waitUntil("two audio rows and the picture's", () -> DatabaseUtils.queryNumEntries(db, "resources", "mime LIKE 'audio/%'") == 2
                && DatabaseUtils.queryNumEntries(db, "resources", "mime='image/png'") == 1);
        uploaded(account);
        NoteStoreClient device = LinkedNotebookTest.device(account);
        String token = account.getAccountInfo().getAuthToken();
        List<account3.Resource2> kept = device.getNote(token, LinkedNotebookTest.kept(device, token, "Voice memo").getGuid(), false, false, false, false).getResources();
        assertEquals(3, kept.size());
        List<String> names = java.util.Arrays.asList("harbour-bells.wav", "quay.png");
        assertTrue(kept.stream().map(r -> r.getAttributes().getFileName()).collect(java.util.stream.Collectors.toList()).containsAll(names));
        SyncService.requestSync(new SyncService.SyncOptions(account, false, SyncService.SyncReason.BY_APP_IMP, false), "test");
        DrawerNoteListActivityTest.waitUntil("the next sync's resources", () -> DatabaseUtils.queryNumEntries(db, "resources", "usn>0") == 3);
        for (String name : names) {
            assertEquals(name, 1, DatabaseUtils.queryNumEntries(db, "resources", "filename=?", new String[] {name}));
        }
        Activity again = open(Robolectric.buildActivity(DrawerNoteListActivity.class).setup().get(), "Voice memo");
        ShadowCeEditorPage.press(page(again), 0); // the WAV added, ahead of the recording in the body
        ArrayList<View> title = new ArrayList<>();
        DrawerNoteListActivityTest.waitUntil("the WAV's name atop its menu", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && com.obnevio.main.MainActivityTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Play") != null);
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(title, "harbour-bells.wav", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, title.size());
    }

    /**
     * A stored note opened from the list shows its pencil above the edit bar, topmost where a finger lands: touched, it
     * enters edit mode, and the lock in its place, topmost too and of another colour, says the note is read only, once
     * for a second touch at once.
     */
    @Test
    public void storedNotesPencilAndItsLockStandAboveTheEditBar() throws Exception {
        Activity note = open(dentistAndPlumber(signedInAfterFirstSync()), "Plumber");
        android.widget.ImageView pencil = note.findViewById(R.id.skittle_primary), lock = note.findViewById(R.id.skittle_locked);
        DrawerNoteListActivityTest.waitUntil("the pencil", () -> com.obnevio.main.MainActivityTest.onScreen(pencil));
        assertEquals(pencil, topmost(pencil));
        com.obnevio.main.MainActivityTest.touch(pencil);
        DrawerNoteListActivityTest.waitUntil("the lock", () -> com.obnevio.main.MainActivityTest.onScreen(lock));
        assertEquals(lock, topmost(lock));
        assertNotEquals(colour(pencil), colour(lock));
        int toasts = ShadowToast.shownToastCount();
        com.obnevio.main.MainActivityTest.touch(lock);
        com.obnevio.main.MainActivityTest.touch(lock); // touched twice
        DrawerNoteListActivityTest.waitUntil("the read-only message", () -> ShadowToast.shownToastCount() > toasts);
        idle(5);
        assertTrue(ShadowToast.getTextOfLatestToast(), READ_ONLY_MESSAGES.contains(ShadowToast.getTextOfLatestToast()));
        assertEquals(toasts + 1, ShadowToast.shownToastCount()); // shown once
        assertTrue(lock.isShown());
    }

    /**
     * A stored note of ours over 500,000 characters, too long to edit, opened from the list: the lock, topmost, says the
     * note is read-only, no pencil or Edit shows, and text typed then is neither stored nor uploaded.
     */
    @Test
    public void noteTooLongToEditShowsTheLockAndKeepsItsText() throws Exception {
        Account2 account = signedInAfterFirstSync();
        write(account, "Minutes", "tea ".repeat(125_000) + "end"); // 500,003 characters
        uploaded(account);
        SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
        String guid = DatabaseUtils.stringForQuery(db, "SELECT guid FROM notes WHERE title='Minutes'", null), stored = body(account, guid);
        String usn = "SELECT usn FROM notes WHERE title='Minutes'";
        long before = DatabaseUtils.longForQuery(db, usn, null);
        Activity note = open(Robolectric.buildActivity(DrawerNoteListActivity.class).setup().get(), "Minutes");
        android.widget.ImageView lock = note.findViewById(R.id.skittle_locked);
        DrawerNoteListActivityTest.waitUntil("the lock, and no Edit", () -> com.obnevio.main.MainActivityTest.onScreen(lock)
                && shown(note, "Edit") == null && shown(note, "Edit options") == null);
        assertEquals(lock, topmost(lock));
        assertFalse(com.obnevio.main.MainActivityTest.onScreen(note.findViewById(R.id.skittle_primary)));
        int toasts = ShadowToast.shownToastCount();
        com.obnevio.main.MainActivityTest.touch(lock);
        DrawerNoteListActivityTest.waitUntil("the read-only message", () -> ShadowToast.shownToastCount() > toasts);
        assertTrue(ShadowToast.getTextOfLatestToast(), READ_ONLY_MESSAGES.contains(ShadowToast.getTextOfLatestToast()));
        ShadowCeEditorPage.type(page(note), " and cake");
        back(note);
        uploaded(account);
        assertEquals(stored, body(account, guid));
        assertEquals(before, DatabaseUtils.longForQuery(db, usn, null));
        NoteStoreClient device = LinkedNotebookTest.device(account);
        String token = account.getAccountInfo().getAuthToken();
        account3.Note kept = device.getNote(token, guid, true, false, false, false);
        assertEquals(before, kept.getUpdateSequenceNum());
        assertFalse(kept.getContent().contains("and cake"));
    }

    /** The note's read-only message where the fragment set it while the note loaded, else the lock's own. */
    private static final java.util.List<String> READ_ONLY_MESSAGES = java.util.Arrays.asList("This note is read-only.",
            "This note is read only.");

    /** The view drawn last at the view's centre in its window, where a finger touching it lands. */
    private static View topmost(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return under(view.getRootView(), at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
    }

    private static View under(View view, int x, int y) {
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            View child = ((ViewGroup) view).getChildAt(i);
            int[] at = new int[2];
            child.getLocationInWindow(at);
            if (child.getVisibility() == View.VISIBLE && x >= at[0] && y >= at[1] && x < at[0] + child.getWidth() && y < at[1] + child.getHeight()) {
                return under(child, x, y);
            }
        }
        return view;
    }

    private static int colour(android.widget.ImageView view) {
        return ((android.graphics.drawable.GradientDrawable) view.getDrawable()).getColor().getDefaultColor();
    }

    /** Add attachment in the toolbar, then that type in its chooser. */
    static void choose(Activity note, String type) throws Exception {
        DrawerNoteListActivityTest.waitUntil("Add attachment in the toolbar", () -> shown(note, "Add attachment") != null);
        com.obnevio.main.MainActivityTest.touch(shown(note, "Add attachment"));
        View[] choice = new View[1];
        DrawerNoteListActivityTest.waitUntil("the chooser's " + type, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && (choice[0] = com.obnevio.main.MainActivityTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), type)) != null);
        com.obnevio.main.MainActivityTest.touch(choice[0]);
    }

    /** The view in the screen's window that shows these words, or has them as its description; null with none. */
    public static View shown(Activity screen, String words) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, words, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.stream().filter(view -> com.obnevio.main.MainActivityTest.onScreen(view) && (words.contentEquals(String.valueOf(view.getContentDescription()))
                || view instanceof TextView && words.contentEquals(((TextView) view).getText()))).findFirst().orElse(null);
    }

    private static boolean pictured(android.widget.ImageView view) {
        return view.getDrawable() != null && view.getDrawable().getIntrinsicWidth() > 0;
    }

    /** The play/pause action of the player's notification, null with none. */
    private static String action(NotificationManager notifications) {
        android.app.Notification posted = shadowOf(notifications).getNotification(R.id.audio_notification);
        return posted == null ? null : posted.actions[1].title.toString(); // after its Close
    }
}
