package com.evernote.ui.phone;

import static com.evernote.note.composer.NewNoteActivityTest.idle;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.listWithStoredNote;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.quickNote;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.signIn;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.shows;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.texts;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import androidx.appcompat.widget.Toolbar;

import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.client.NotesServiceSteps;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.qa.EvernoteBannersQActivity;
import com.evernote.note.composer.WebEditorNoteTest;
import com.evernote.note.composer.NoteActivity;
import com.evernote.ui.EvernoteNotePickerActivity;
import com.evernote.ui.NotebookPickerActivity;
import com.evernote.ui.notebook.NotebookActivityTest;
import com.evernote.ui.notebook.NotebookPickerTextsTest;
import com.evernote.ui.helper.URIBrokerActivity;
import com.obnevio.scannable.ScannerRecentActivity;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The screens around the notes list: the note picker that another app opens, the create-note menu. */
@RunWith(start.HostRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class NoteListScreensTest {

    @Test
    public void anotherAppsNotePickerListsTheNotes() throws Exception {
        listWithStoredNote();
        Intent pick = new Intent("com.obnevio.scannable.action.NOTE_PICKER");
        URIBrokerActivity broker = Robolectric.buildActivity(URIBrokerActivity.class, pick).setup().get();
        Intent picker = shadowOf(broker).getNextStartedActivity();
        ListView list = Robolectric.buildActivity(EvernoteNotePickerActivity.class, picker).setup().get().findViewById(R.id.list);
        waitFor(list);

        assertEquals(Arrays.asList("Banana bread", "Apple pie", "Shopping list"), texts(list, R.id.title));
    }

    @Test
    public void theCreateButtonOpensTheNoteTypesAndTextNoteStartsTheEditor() throws Exception {
        DrawerNoteListActivity activity = listWithStoredNote();
        View menu = activity.findViewById(R.id.bg_view_crate_note_parent);
        assertFalse(shows(menu, "Text note"));

        activity.findViewById(R.id.ic_view_crate_note_arrow_menu).performClick();
        assertTrue(shows(menu, "Text note"));
        ((ViewGroup) activity.findViewById(R.id.layer_view_crate_note_container)).getChildAt(0).performClick();

        assertEquals(NewNoteActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(shows(menu, "Text note"));
    }

    @Test
    public void theRecentScreensNotesTabDeletesTheTickedNotes() throws Exception {
        Account2 account = signIn();
        for (String title : new String[]{"Groceries", "Trip", "Recipes"}) {
            quickNote(account, title, title);
        }
        ScannerRecentActivity recent = Robolectric.buildActivity(ScannerRecentActivity.class).setup().get();
        recent.findViewById(R.id.amsc_recent_server).performClick();
        View screen = recent.getWindow().getDecorView();
        waitUntil(() -> shows(screen, "Recipes"));

        // A long press ticks Groceries and a tap ticks Trip; the bar's Delete asks, and OK deletes both.
        ListView list = recent.findViewById(R.id.list);
        list.getOnItemLongClickListener().onItemLongClick(list, null, row(list, "Groceries"), 0);
        list.performItemClick(null, row(list, "Trip"), 0);
        waitUntil(() -> recent.findViewById(R.id.amsc_recent_delete).isShown());
        recent.findViewById(R.id.amsc_recent_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !shows(screen, "Groceries"));

        assertTrue(!shows(screen, "Groceries") && !shows(screen, "Trip") && shows(screen, "Recipes"));
    }

    @Test
    public void aNoteDeletedFromItsMenuLeavesTheListOpenBehindIt() throws Exception {
        Account2 account = WebEditorNoteTest.signedInAfterFirstSync();
        for (String title : new String[]{"Groceries", "Trip", "Recipes"}) {
            WebEditorNoteTest.write(account, title, title);
        }
        WebEditorNoteTest.uploaded(account);
        ActivityController<DrawerNoteListActivity> list = Robolectric.buildActivity(DrawerNoteListActivity.class,
                NavigationManager.getLaunchAllNotesIntent(RuntimeEnvironment.getApplication())).setup();
        ListView rows = list.get().findViewById(R.id.list);
        waitUntil(() -> shows(rows, "Groceries"));
        rows.performItemClick(null, row(rows, "Trip"), 0);
        Activity note = Robolectric.buildActivity(NoteActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup().get();
        list.pause().stop();
        idle(30);

        // Delete from the note's menu: Cancel keeps the note, OK moves it to the trash and closes the note.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            Thread.sleep(1000);
            WebEditorNoteTest.deleteFromMenu(note).getButton(button).performClick();
            idle(10);
            assertEquals(button == DialogInterface.BUTTON_POSITIVE, note.isFinishing());
        }
        // The host hands the closed note's result to the list's fragment (request 2101 of NoteListFragment).
        list.get().getMainFragment().onActivityResult(2101, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
        list.restart().resume();
        waitUntil(() -> !shows(rows, "Trip"));

        assertTrue(shows(rows, "Groceries") && shows(rows, "Recipes") && !shows(rows, "Trip"));
    }

    @Test
    public void twoTickedNotesMoveToThePickedNotebookHereAndAtTheService() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        for (String title : new String[]{"Groceries", "Trip", "Recipes"}) {
            WebEditorNoteTest.write(account, title, title);
        }
        DrawerNoteListActivity list = Robolectric.buildActivity(DrawerNoteListActivity.class,
                NavigationManager.getLaunchAllNotesIntent(RuntimeEnvironment.getApplication())).setup().get();
        ListView rows = list.findViewById(R.id.list);
        waitUntil(() -> shows(rows, "Groceries"));

        // A long press ticks Groceries and a tap ticks Trip; Move opens the picker, whose new notebook takes them.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, row(rows, "Groceries"), 0);
        rows.performItemClick(null, row(rows, "Trip"), 0);
        ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.move, 0);
        ShadowActivity.IntentForResult pick = shadowOf(list).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(NotebookPickerActivity.class, pick.intent).setup().get();
        waitUntil(() -> shows(picker.getWindow().getDecorView(), "tester's notebook"));
        NotebookPickerTextsTest.add(picker, "Travel");
        waitUntil(picker::isFinishing);
        shadowOf(list).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
        String moved = "SELECT count(*) FROM notes WHERE notebook_guid IN (SELECT guid FROM notebooks WHERE name = 'Travel')";
        waitUntil(() -> DatabaseUtils.longForQuery(db, moved, null) == 2);
        NotebookActivityTest.sync(account, db, moved + " AND dirty = 0 AND title = 'Trip'");
        waitUntil(() -> DatabaseUtils.longForQuery(db, moved + " AND dirty = 0", null) == 2);

        assertEquals(2, DatabaseUtils.longForQuery(db, moved + " AND title IN ('Groceries', 'Trip') AND dirty = 0 AND usn > 0", null));
    }

    /**
     * A note goes up past the month's upload limit that the service gives (made small here): the test settings'
     * banners screen's over-quota banner tells in how many days the uploads reset, at the service's cycle end, and
     * names the Professional level's monthly uploads, not as this account's limit.
     */
    @Test
    public void theOverQuotaBannerSaysInHowManyDaysTheUploadsReset() throws Exception {
        System.setProperty("standin.uploadLimit", "100");
        try {
            Account2 account = NotesServiceSteps.signIn("tester", "secret");
            quickNote(account, "Groceries", "milk, eggs, flour, butter, apples and a loaf of bread");
            WebEditorNoteTest.uploaded(account);
            waitUntil(() -> account.getAccountInfo().isQuotaReached());
            long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.now().withDayOfMonth(1).plusMonths(1));
            Activity banners = Robolectric.buildActivity(EvernoteBannersQActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), EvernoteBannersQActivity.class)).setup().get();

            assertTrue(account.getAccountInfo().isQuotaReached());
            assertTrue(shows(banners.getWindow().getDecorView(), "Your uploads reset in " + (days == 1 ? "1 day." : days + " days.")));
            assertTrue(shows(banners.getWindow().getDecorView(), "Monthly upload limit reached. Professional gives 20 GB of uploads a month."));
        } finally {
            System.clearProperty("standin.uploadLimit");
        }
    }

    private static int row(ListView list, String title) {
        int row = 0;
        while (!shows(list.getChildAt(row), title)) {
            row++;
        }
        return row;
    }
}
