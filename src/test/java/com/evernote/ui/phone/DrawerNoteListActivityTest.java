package com.evernote.ui.phone;

import static com.evernote.ui.notebook.NotebookActivityTest.writtenOnAnotherDevice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.selroria.PreferenceHelper;

import com.evernote.Evernote;
import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.client.AccountManager2;
import com.evernote.client.NotesServiceSteps;
import com.evernote.ui.SortOptionSelectActivity;
import com.evernote.ui.dialog.QuickNoteDialogActivity;
import com.evernote.util.ServiceLocator;
import com.obnevio.main.MainActivityTest;
import com.obnevio.main.activity.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The notes list shows the notes that the signed-in account's database holds. */
@RunWith(start.HostRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class DrawerNoteListActivityTest {

    @Test
    public void notesAreListedNewestFirstWithTheirDatesAndByTitleOnceThatSortIsPicked() throws Exception {
        DrawerNoteListActivity activity = listWithStoredNote();
        ListView list = activity.findViewById(R.id.list);

        assertEquals(Arrays.asList("Banana bread", "Apple pie", "Shopping list"), texts(list, R.id.title));
        String date = DateFormat.getDateFormat(list.getContext()).format(new Date(UPDATED[1]));
        // The row's date shows once, in its info line, as the sort asks.
        assertTrue(texts(list, R.id.info).get(0).contains(date) && texts(list, R.id.date).isEmpty());

        // The list's Sort opens the sort screen; its Title goes back to the list.
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.sort, 0);
        ShadowActivity.IntentForResult sort = shadowOf(activity).getNextStartedActivityForResult();
        SortOptionSelectActivity sortScreen = Robolectric.buildActivity(SortOptionSelectActivity.class, sort.intent).setup().get();
        ListView options = sortScreen.findViewById(R.id.select_list);
        for (int i = 0; i < options.getChildCount(); i++) {
            if (shows(options.getChildAt(i), "Title")) {
                options.performItemClick(options.getChildAt(i), i, 0);
            }
        }
        shadowOf(activity).receiveResult(sort.intent, shadowOf(sortScreen).getResultCode(), shadowOf(sortScreen).getResultIntent());
        waitUntil(() -> texts(list, R.id.title).get(0).equals("Apple pie"));

        assertEquals(Arrays.asList("Apple pie", "Banana bread", "Shopping list"), texts(list, R.id.title));
    }

    @Test
    public void aMonthHeaderShowsItsMonthAndNothingElse() throws Exception {
        ListView list = listWithStoredNote().findViewById(R.id.list);
        View header = list.getChildAt(0);

        assertTrue(shows(header, "March 2024") && shown(header) == 1);
    }

    @Test
    public void notesThatTheUsersOtherDeviceWritesShowOnTheOpenListAfterASync() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        View screen = Robolectric.buildActivity(DrawerNoteListActivity.class, new Intent()).setup().get().getWindow().getDecorView();
        writtenOnAnotherDevice(account, "tester", "Tent", "Boots");
        waitUntil(() -> shows(screen, "Tent") && shows(screen, "Boots"));

        assertTrue(shows(screen, "Tent") && shows(screen, "Boots"));
    }

    /** A long press ticks a note and starts the selection; unticking it ends the selection, so a tap opens a note. */
    @Test
    public void unTickingTheLastTickedNoteEndsTheSelectionAndATapOpensANote() throws Exception {
        DrawerNoteListActivity activity = listWithStoredNote();
        View screen = activity.getWindow().getDecorView();
        Toolbar bar = activity.findViewById(R.id.toolbar);
        BooleanSupplier moveShows = () -> bar.getMenu().findItem(R.id.move).isVisible();

        press(screen, "Banana bread", true);
        waitUntil(moveShows);
        assertTrue(moveShows.getAsBoolean());
        press(screen, "Banana bread", false);
        waitUntil(() -> !moveShows.getAsBoolean());
        press(screen, "Apple pie", false);
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("n3", opened == null ? null : opened.getStringExtra("GUID"));
        assertFalse(moveShows.getAsBoolean());
    }

    /** Back on the home's notes list ends its selection and the app stays; a tap then opens a note. */
    @Test
    public void backOnTheHomesSelectionEndsItAndTheAppStays() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        quickNote(account, "Tent", "for the trip");
        quickNote(account, "Boots", "size 42");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().visible().get();
        View screen = main.getWindow().getDecorView();
        waitUntil(() -> shows(screen, "Tent") && shows(screen, "Boots"));

        press(screen, "Tent", true);
        assertFalse(main.getHomeFragment().getNoteListFragment().getSelectedNotes().isEmpty());
        shadowOf(main).clearNextStartedActivities();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNull(shadowOf(main).getNextStartedActivity());
        press(screen, "Boots", false);
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);

        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals("Boots", opened == null ? null : opened.getStringExtra("NAME"));
        assertTrue(main.getHomeFragment().getNoteListFragment().getSelectedNotes().isEmpty() && !main.isFinishing());
    }

    /** The list's row that shows the text: tapped, or held (a long press, as the list's own long click gives it). */
    static void press(View screen, String text, boolean hold) throws Exception {
        View row = MainActivityTest.find(screen, text);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        if (hold) {
            row.performLongClick();
        } else {
            list.performItemClick(row, list.getPositionForView(row), list.getItemIdAtPosition(list.getPositionForView(row)));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many views other than groups show in the view. */
    static int shown(View view) {
        if (view.getVisibility() != View.VISIBLE || !(view instanceof ViewGroup)) {
            return view.getVisibility() == View.VISIBLE ? 1 : 0;
        }
        int count = 0;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            count += shown(((ViewGroup) view).getChildAt(i));
        }
        return count;
    }

    /** Signs in, stores a note and opens the notes list, once it shows the note. */
    static DrawerNoteListActivity listWithStoredNote() throws Exception {
        Account2 account = signIn();

        SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
        for (int i = 0; i < TITLES.length; i++) {
            ContentValues note = new ContentValues();
            note.put("guid", "n" + (i + 1));
            note.put("notebook_guid", "nb");
            note.put("title", TITLES[i]);
            for (String column : new String[]{"content_length", "usn", "cached", "dirty"}) {
                note.put(column, 0);
            }
            note.put("created", UPDATED[i]);
            note.put("updated", UPDATED[i]);
            note.put("is_active", 1);
            note.put("content_hash", "0123456789abcdef");
            note.put("source_app", "scannable.android");
            db.insertOrThrow("notes", null, note);
        }

        DrawerNoteListActivity activity = Robolectric.buildActivity(DrawerNoteListActivity.class, new Intent()).setup().get();
        ListView list = activity.findViewById(R.id.list);
        // The list is read on a worker thread and handed to the main thread.
        waitFor(list);
        return activity;
    }

    /** Signs in as the login does it: the privacy policy agreed, the account registered and active. */
    public static Account2 signIn() {
        PreferenceHelper.INSTANCE.putBoolean("sp_privacy_policy_is_agree", true);
        ((Evernote) RuntimeEnvironment.getApplication()).initializeApp();
        AccountManager2 manager = ServiceLocator.accountManager();
        Account2 account = manager.getOrCreateAccount(1);
        account.getAccountInfo().setUsername("user");
        account.getAccountInfo().setAuthToken("token");
        account.getAccountInfo().setDefaultNotebookGuid("nb");
        manager.registerAccount(account, manager.createAccountComponent(account));
        return account;
    }

    /** Writes a note in the quick-note screen and saves it; gives its guid once it is stored. */
    public static String quickNote(Account2 account, String title, String body) throws Exception {
        Intent intent = ServiceLocator.accountManager().putAccountIntentExtra(
                new Intent(RuntimeEnvironment.getApplication(), QuickNoteDialogActivity.class), account);
        QuickNoteDialogActivity activity = Robolectric.buildActivity(QuickNoteDialogActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.title)).setText(title);
        ((EditText) activity.findViewById(R.id.message)).setText(body);
        activity.findViewById(R.id.quick_note_save).performClick();
        String[] guid = new String[1];
        SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
        waitUntil(() -> {
            try (Cursor cursor = db.rawQuery("SELECT guid FROM notes WHERE title = ?", new String[]{title})) {
                return cursor.moveToFirst() && (guid[0] = cursor.getString(0)) != null;
            }
        });
        return guid[0];
    }

    static final String[] TITLES = {"Shopping list", "Banana bread", "Apple pie"};
    /** Times of the notes: 2024-01-10, 2024-03-05, 2024-02-20. */
    static final long[] UPDATED = {1704844800000L, 1709596800000L, 1708387200000L};

    /** The texts of the views with the id, in the list's rows from the top. */
    static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    static void waitFor(View view) throws Exception {
        waitUntil(() -> shows(view, "Shopping list"));
    }

    /** Idles the main looper until done holds; fails after a minute, naming the caller's line. */
    public static void waitUntil(BooleanSupplier done) throws Exception {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        waitUntil("the condition at " + caller.getFileName() + ":" + caller.getLineNumber(), done);
    }

    /** Idles the main looper until done holds; fails after a minute, of real time and of the looper's, naming what it waited for. */
    public static void waitUntil(String what, BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 60_000;
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i >= 600 && System.currentTimeMillis() > end) {
                throw new AssertionError("waited a minute for " + what);
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    public static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
