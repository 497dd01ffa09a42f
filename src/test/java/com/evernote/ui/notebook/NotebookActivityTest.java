package com.evernote.ui.notebook;

import static com.evernote.client.LinkedNotebookTest.device;
import static com.evernote.client.LinkedNotebookTest.kept;
import static com.evernote.client.LinkedNotebookTest.signInOnDevice;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.shows;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import account2.ServiceLevel;
import account3.Note;
import account3.NoteAttributes;
import account3.Notebook;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;
import app.notestore.NoteStoreClient;
import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.client.LinkedNotebookTest;
import com.evernote.client.NotesServiceSteps;
import com.evernote.client.SyncService;
import com.evernote.messages.CardDialog;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.NotebookPickerActivity;
import com.evernote.ui.bubblefield.BubbleField;
import com.evernote.ui.phone.DrawerNoteListActivityTest;
import com.evernote.ui.tiers.TierCarouselTest;
import com.evernote.util.ServiceLocator;
import com.obnevio.main.MainActivityTest;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.notebook.activity.NotebookActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import standin.notes.NotesService;

/** The notebooks screen and the notebook picker list the account's notebooks under their own toolbar. */
@RunWith(start.HostRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class NotebookActivityTest {

    @Test
    public void newNotebookRefusesAnEmptyNameAndATakenOneAndListsTwoInARow() throws Exception {
        Account2 account = DrawerNoteListActivityTest.signIn();
        Activity activity = open(NotebookActivity.class, account);

        create(activity, "");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Invalid notebook name"));
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Notebook names can't be empty."));
        ShadowDialog.getLatestDialog().dismiss();
        create(activity, "Recipes");
        // The new notebook opens and the screen closes; the next one is made from the notebooks again.
        waitUntil(activity::isFinishing);
        create(open(NotebookActivity.class, account), "Travel");
        Activity third = open(NotebookActivity.class, account);
        View screen = third.getWindow().getDecorView();
        waitUntil(() -> row(screen, "Recipes") != null && row(screen, "Travel") != null);
        create(third, "Travel");
        waitUntil(() -> shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "A notebook with this name already exists."));

        assertTrue(DatabaseUtils.longForQuery(account.getDatabaseHelper().getReadableDatabase(),
                "SELECT count(*) FROM notebooks WHERE name IN ('Recipes', 'Travel')", null) == 2);
    }

    /** A name in use, typed in New notebook, shows its message under the field and greys OK. */
    @Test
    public void aNameInUseShowsItsMessageUnderTheField() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        Activity activity = open(NotebookActivity.class, account);
        waitUntil(() -> row(activity.getWindow().getDecorView(), "tester's notebook") != null);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.notebook_create_menu_item, 0);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.notebook_name)).setText("tester's notebook");
        TextView error = dialog.findViewById(R.id.notebook_name_error);
        waitUntil(error::isShown);
        MainActivityTest.laidOut(dialog.getWindow().getDecorView());

        assertEquals("A notebook with this name already exists.", error.getText().toString());
        assertTrue(error.getWidth() > 0 && error.getHeight() > 0 && !dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
    }

    @Test
    public void aNotebookMovesIntoTheStackOfAnother() throws Exception {
        Account2 account = DrawerNoteListActivityTest.signIn();
        create(open(NotebookActivity.class, account), "Recipes");
        create(open(NotebookActivity.class, account), "Travel");
        Activity activity = open(NotebookActivity.class, account);
        waitUntil(() -> row(activity.getWindow().getDecorView(), "Travel") != null);
        menu(activity, "Recipes", "New stack");
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.notebook_field) != null);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.notebook_field)).setText("Food");
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
        waitUntil(() -> DatabaseUtils.longForQuery(db, "SELECT count(*) FROM notebooks WHERE stack = 'Food'", null) == 1);
        // The list shows the new stack before Travel's menu is opened.
        waitUntil(() -> row(activity.getWindow().getDecorView(), "Travel") != null && shows(activity.getWindow().getDecorView(), "Food"));

        menu(activity, "Travel", "Move to stack");
        waitUntil(() -> ShadowDialog.getLatestDialog().isShowing() && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Food"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        waitUntil(() -> DatabaseUtils.longForQuery(db, "SELECT count(*) FROM notebooks WHERE stack = 'Food'", null) == 2);

        assertTrue(DatabaseUtils.longForQuery(db, "SELECT count(*) FROM notebooks WHERE stack = 'Food' AND name IN ('Recipes', 'Travel')", null) == 2);
    }

    /** The name dialog, laid out at a phone's size, shows its field; a name typed there is the notebook's new stack. */
    @Test
    public void theNewStackDialogShowsItsNameFieldAndSavesTheTypedName() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        Activity activity = open(NotebookActivity.class, account);
        waitUntil(() -> row(activity.getWindow().getDecorView(), "tester's notebook") != null);
        menu(activity, "tester's notebook", "New stack");
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.notebook_field) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.notebook_field);
        MainActivityTest.laidOut(dialog.getWindow().getDecorView());
        assertTrue(name.getHeight() > 0 && name.isShown());
        name.setText("Food");
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
        waitUntil(() -> DatabaseUtils.longForQuery(db, "SELECT count(*) FROM notebooks WHERE stack = 'Food'", null) == 1);

        assertTrue(!dialog.isShowing());
    }

    /** Rename notebook, laid out at a phone's size, gives its name field the dialog's width and no empty lines around it. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theRenameDialogsNameFieldTakesTheDialogsWidth() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        Activity activity = open(NotebookActivity.class, account);
        waitUntil(() -> row(activity.getWindow().getDecorView(), "tester's notebook") != null);
        menu(activity, "tester's notebook", "Rename notebook");
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.notebook_name) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.notebook_name);
        ViewGroup form = (ViewGroup) name.getParent();
        name.setText("Bread");
        MainActivityTest.laidOut(dialog.getWindow().getDecorView());
        int inside = form.getWidth() - form.getPaddingLeft() - form.getPaddingRight();
        assertTrue(name.getWidth() + " of " + inside, name.isShown() && name.getWidth() == inside);
        assertTrue(!form.findViewById(R.id.subtitle).isShown() && !form.findViewById(R.id.new_business_notebook_subtitle).isShown());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> row(activity.getWindow().getDecorView(), "Bread") != null);

        assertTrue(!dialog.isShowing() && row(activity.getWindow().getDecorView(), "tester's notebook") == null);
    }

    @Test
    public void thePickerListsTheNotebooksUnderItsSearch() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        Activity activity = open(NotebookPickerActivity.class, account);
        waitUntil(() -> shows(activity.getWindow().getDecorView(), "tester's notebook"));

        assertTrue(shows(activity.getWindow().getDecorView(), "tester's notebook"));
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search_notebooks).isVisible());
    }

    @Test
    public void aRowShowsItsCountAndItsMenuRenamesTheNotebookButNotToAnEmptyName() throws Exception {
        Account2 account = DrawerNoteListActivityTest.signIn();
        create(open(NotebookActivity.class, account), "Recipes");
        // A new notebook is opened and its screen closes: the user comes back to the notebooks.
        Activity activity = open(NotebookActivity.class, account);
        View screen = activity.getWindow().getDecorView();
        waitUntil(() -> row(screen, "Recipes") != null);
        assertTrue(shows(row(screen, "Recipes"), "0"));

        rename(activity, "Recipes", "");
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Invalid notebook name"));
        ShadowDialog.getLatestDialog().dismiss();
        rename(activity, "Recipes", "Cooking");
        waitUntil(() -> shows(screen, "Cooking"));

        assertTrue(shows(screen, "Cooking") && !shows(screen, "Recipes"));
        assertTrue(DatabaseUtils.longForQuery(account.getDatabaseHelper().getReadableDatabase(),
                "SELECT count(*) FROM notebooks WHERE name = ?", new String[]{"Cooking"}) == 1);
    }

    @Test
    public void deleteTakesTheTypedWordAndRemovesTheNotebookButNotTheLastOne() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        create(open(NotebookActivity.class, account), "Recipes");
        // Recipes and a note written in it reach the service with a sync.
        SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
        sync(account, db, "SELECT count(*) FROM notebooks WHERE name = 'Recipes' AND usn > 0");
        account.getAccountInfo().setDefaultNotebookGuid(DatabaseUtils.stringForQuery(db, "SELECT guid FROM notebooks WHERE name = 'Recipes'", null));
        DrawerNoteListActivityTest.quickNote(account, "Cake", "flour");
        sync(account, db, "SELECT count(*) FROM notes WHERE usn > 0");
        Activity activity = open(NotebookActivity.class, account);
        View screen = activity.getWindow().getDecorView();
        waitUntil(() -> row(screen, "Recipes") != null && row(screen, "tester's notebook") != null);

        menu(activity, "Recipes", "Delete notebook");
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.notebook_confirm_text) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.notebook_confirm_text)).setText("Delet");
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing() && dialog.findViewById(R.id.notebook_error_layout).isShown());
        ((EditText) dialog.findViewById(R.id.notebook_confirm_text)).setText("delete");
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The sync expunges it at the service, which moves its note to the default notebook's trash, and drops its row.
        String trashed = "SELECT count(*) FROM notes WHERE is_active = 0 AND notebook_guid IN (SELECT guid FROM notebooks)";
        waitUntil(() -> row(screen, "Recipes") == null && DatabaseUtils.longForQuery(db, trashed, null) == 1);

        assertTrue(row(screen, "Recipes") == null && row(screen, "tester's notebook") != null);
        assertTrue(DatabaseUtils.longForQuery(db, "SELECT count(*) FROM notebooks WHERE name = 'Recipes'", null) == 0);
        assertTrue(DatabaseUtils.longForQuery(db, trashed, null) == 1);
        // The last one's menu says why it can't be deleted, in place of its Delete.
        assertTrue(!menu(activity, "tester's notebook", "You can't delete your last notebook.").isEnabled());
    }

    @Test
    public void aNotebookPickedOnTheHomeListsOnlyItsNotes() throws Exception {
        Account2 account = DrawerNoteListActivityTest.signIn();
        for (String[] note : new String[][]{{"Recipes", "Cake"}, {"Travel", "Trip"}}) {
            create(open(NotebookActivity.class, account), note[0]);
            account.getDatabaseHelper().getWritableDatabase().execSQL("UPDATE notes SET notebook_guid = (SELECT guid FROM notebooks"
                    + " WHERE name = ?) WHERE guid = ?", new Object[]{note[0], DrawerNoteListActivityTest.quickNote(account, note[1], "")});
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        View home = main.getWindow().getDecorView();
        waitUntil("the home listing Trip", () -> shows(home, "Trip") && main.findViewById(R.id.toolbar).isShown());
        main.findViewById(R.id.toolbar).performClick();
        Activity notebooks = Robolectric.buildActivity(NotebookActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitUntil(() -> row(notebooks.getWindow().getDecorView(), "Recipes") != null);
        View row = row(notebooks.getWindow().getDecorView(), "Recipes");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        waitUntil("the home listing Cake alone", () -> shows(home, "Cake") && !shows(home, "Trip"));

        assertTrue(shows(home, "Cake") && !shows(home, "Trip"));
    }

    @Test
    public void aNotebookMadeFromTheHomeStaysItsNotebookAfterItsUploadAndTakesTheNoteWrittenThen() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        Toolbar title = main.findViewById(R.id.toolbar);
        title.performClick();
        create(Robolectric.buildActivity(NotebookActivity.class, shadowOf(main).getNextStartedActivity()).setup().get(), "Recipes");
        waitUntil(() -> "Recipes".contentEquals(title.getTitle()));
        SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
        // its upload gives it the service's guid; the notebooks screen, opened and left with Back, keeps the home on it
        sync(account, db, "SELECT count(*) FROM notebooks WHERE name = 'Recipes' AND usn > 0");
        waitUntil(() -> !SyncService.isSyncInProgress());
        title.performClick();
        Robolectric.buildActivity(NotebookActivity.class, shadowOf(main).getNextStartedActivity()).setup().get().onBackPressed();
        SharedNotebookNotesTest.writeMinutes(SharedNotebookNotesTest.textNote(main), account, db);
        View home = main.getWindow().getDecorView();
        waitUntil(() -> shows(home, "Minutes"));

        assertTrue("Recipes".contentEquals(title.getTitle()) && shows(home, "Minutes"));
        assertEquals(DatabaseUtils.stringForQuery(db, "SELECT guid FROM notebooks WHERE name = 'Recipes'", null),
                kept(device(account), signInOnDevice(account, "tester"), "Minutes").getNotebookGuid());
    }

    @Test
    public void notesThatTheUsersOtherDeviceWritesShowOnTheOpenHomeAfterASync() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        View home = main.getWindow().getDecorView();
        writtenOnAnotherDevice(account, "tester", "Agenda", "Budget");
        waitUntil(() -> shows(home, "Agenda") && shows(home, "Budget"));

        assertTrue(shows(home, "Agenda") && shows(home, "Budget") && !shows(home, "No notes found"));
    }

    @Test
    public void aNoteWrittenFromTheHomeShowsThereAndReachesTheServiceWithNoOtherSync() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
        SharedNotebookNotesTest.minutes(SharedNotebookNotesTest.textNote(main), db);
        View home = main.getWindow().getDecorView();
        String uploaded = "SELECT count(*) FROM notes WHERE title = 'Minutes' AND usn > 0 AND dirty = 0";
        waitUntil(() -> shows(home, "Minutes") && DatabaseUtils.longForQuery(db, uploaded, null) == 1);

        assertTrue(shows(home, "Minutes") && DatabaseUtils.longForQuery(db, uploaded, null) == 1);
        assertTrue(kept(device(account), signInOnDevice(account, "tester"), "Minutes") != null);
    }

    @Test
    public void theHomeTitleFollowsItsNotebooksRenameAndShowsAllNotesAfterItsDeletion() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        writtenOnAnotherDevice(account, "tester", "Agenda");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        Toolbar title = main.findViewById(R.id.toolbar);
        title.performClick();
        create(Robolectric.buildActivity(NotebookActivity.class, shadowOf(main).getNextStartedActivity()).setup().get(), "Recipes");
        View home = main.getWindow().getDecorView();
        waitUntil(() -> "Recipes".contentEquals(title.getTitle()) && !shows(home, "Agenda"));
        title.performClick();
        Activity notebooks = Robolectric.buildActivity(NotebookActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitUntil(() -> row(notebooks.getWindow().getDecorView(), "Recipes") != null);
        rename(notebooks, "Recipes", "Cooking");
        // the OK's name check runs on a thread that drops the rename once the screen is finishing: back after its row shows it
        waitUntil(() -> row(notebooks.getWindow().getDecorView(), "Cooking") != null);
        notebooks.onBackPressed();
        waitUntil(() -> "Cooking".contentEquals(title.getTitle()));
        assertEquals("Cooking", String.valueOf(title.getTitle()));
        title.performClick();
        Activity again = Robolectric.buildActivity(NotebookActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitUntil(() -> row(again.getWindow().getDecorView(), "Cooking") != null);
        menu(again, "Cooking", "Delete notebook");
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.notebook_confirm_text) != null);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.notebook_confirm_text)).setText("delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // its sync expunges it and drops its row; the screen's Done then leaves it
        SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
        waitUntil(() -> DatabaseUtils.longForQuery(db, "SELECT count(*) FROM notebooks WHERE name = 'Cooking'", null) == 0);
        again.findViewById(R.id.toolbar_btn_storage).performClick();
        waitUntil(() -> "Notes".contentEquals(title.getTitle()) && shows(home, "Agenda"));

        assertEquals("Notes", String.valueOf(title.getTitle()));
        assertTrue(shows(home, "Agenda"));
    }

    /**
     * Notes of the titles written in the user's notebook by the scanner app on another device of the user's (the lists
     * show only the scanner app's notes), then brought down by a sync.
     */
    public static void writtenOnAnotherDevice(Account2 account, String user, String... titles) throws Exception {
        String token = signInOnDevice(account, user);
        NoteStoreClient device = device(account);
        for (String title : titles) {
            Note note = new Note();
            note.setTitle(title);
            note.setNotebookGuid(device.getDefaultNotebook(token).getGuid());
            note.setContent("<?xml version=\"1.0\"?><en-note>" + title + "</en-note>");
            note.setAttributes(new NoteAttributes());
            note.getAttributes().setSourceApplication("scannable.android");
            device.createNote(token, note);
        }
        sync(account, account.getDatabaseHelper().getReadableDatabase(),
                "SELECT count(*) FROM notes WHERE title = '" + titles[titles.length - 1] + "'");
    }

    @Test
    public void aThirdNotebookBringsTheOfflineUpsellWithItsTwoButtons() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        create(open(NotebookActivity.class, account), "Recipes");
        create(open(NotebookActivity.class, account), "Travel");
        Activity notebooks = open(NotebookActivity.class, account);
        waitUntil(() -> row(notebooks.getWindow().getDecorView(), "tester's notebook") != null
                && row(notebooks.getWindow().getDecorView(), "Travel") != null);
        create(notebooks, "Books");
        waitUntil(notebooks::isFinishing);
        // the notebooks screen, opened after the third made there, offers them offline
        open(NotebookActivity.class, account);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CardDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog upsell = ShadowDialog.getLatestDialog();
        TextView first = upsell.findViewById(R.id.button_1);
        TextView second = upsell.findViewById(R.id.button_2);

        assertTrue(first.isShown() && first.length() > 0 && second.isShown() && second.length() > 0);
        first.performClick();
        assertTrue(!upsell.isShowing());
    }

    /** A free user's Make offline shows the upsell readable at a phone's size; Not now closes it, Upgrade opens the plans at Premium, its Offline notebooks row readable. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void makeOfflineShowsTheUpsellReadableAndItsButtonsTakeTheirTouches() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        Activity activity = open(NotebookActivity.class, account);
        waitUntil(() -> row(activity.getWindow().getDecorView(), "tester's notebook") != null);
        for (String button : new String[] {"Not now", "Upgrade"}) {
            Dialog before = ShadowDialog.getLatestDialog();
            menu(activity, "tester's notebook", "Make offline");
            waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof CardDialog
                    && ShadowDialog.getLatestDialog().isShowing());
            Dialog upsell = ShadowDialog.getLatestDialog();
            shadowOf(Looper.getMainLooper()).idle();
            View window = upsell.getWindow().getDecorView();
            for (String text : new String[] {"Work offline", "Upgrade to Plus or Premium to use notebooks offline.", "Not now", "Upgrade"}) {
                TextView view = (TextView) MainActivityTest.find(window, text);
                android.graphics.Rect seen = new android.graphics.Rect();
                assertTrue(text, MainActivityTest.onScreen(view) && view.getGlobalVisibleRect(seen)
                        && seen.width() == view.getWidth() && seen.height() == view.getHeight() && view.getLineCount() <= 3);
            }
            MainActivityTest.touch(MainActivityTest.find(window, button));
            waitUntil(() -> !upsell.isShowing());
        }
        Intent plans = shadowOf(activity).getNextStartedActivity();

        assertEquals(NewTierCarouselActivity.class.getName(), plans.getComponent().getClassName());
        assertEquals("OFFLINE", plans.getStringExtra("extra_highlighted_feature"));
        assertEquals(ServiceLevel.PREMIUM.getValue() - 1, plans.getIntExtra("extra_start_in", -1));
        // The plans that Upgrade starts show Premium, the page that it asks for, not the user's own Basic.
        Activity tiers = Robolectric.buildActivity(NewTierCarouselActivity.class, plans).setup().visible().get();
        waitUntil(() -> TierCarouselTest.shownPage(tiers) != null);
        assertEquals(2, ((ViewPager) tiers.findViewById(R.id.tier_carousel_view_pager)).getCurrentItem());
        View page = TierCarouselTest.shownPage(tiers);
        assertEquals("Premium", ((TextView) page.findViewById(R.id.title_text)).getText().toString());
        // Laid out again at the phone's window: the highlighted Offline notebooks row keeps its title whole on one
        // line, its count shown beside it and not over it; Basic's Two devices row reads a line each, as before.
        View screen = tiers.getWindow().getDecorView();
        screen.requestLayout();
        waitUntil(() -> !screen.isLayoutRequested() && screen.getWidth() == tiers.getResources().getDisplayMetrics().widthPixels);
        TextView title = (TextView) MainActivityTest.find(page, "Offline notebooks");
        TextView count = ((View) title.getParent().getParent()).findViewById(R.id.user_current_tier_count);
        android.graphics.Rect titleSeen = new android.graphics.Rect();
        android.graphics.Rect countSeen = new android.graphics.Rect();
        assertTrue(title.getGlobalVisibleRect(titleSeen) && title.getLineCount() == 1);
        assertTrue(MainActivityTest.onScreen(count) && count.getGlobalVisibleRect(countSeen) && !android.graphics.Rect.intersects(titleSeen, countSeen)
                && "Open notebooks without a connection".contentEquals(count.getText()));
        TextView basic = (TextView) MainActivityTest.find(screen, "Two devices");
        TextView basicCount = ((View) basic.getParent().getParent()).findViewById(R.id.user_current_tier_count);
        assertTrue(basic.getLineCount() == 1 && basicCount.isShown() && basicCount.getLineCount() == 1
                && "Sync two devices".contentEquals(basicCount.getText()));
    }

    @Test
    public void sharePrivatelySendsTheNotebookToColleaguesAddress() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        AppCompatActivity share = share(account, "tester's notebook");
        EditText recipient = ((BubbleField) share.findViewById(R.id.email_recipients)).getEditText();
        View send = share.getSupportActionBar().getCustomView();
        // A name that is no address is refused, and nothing is sent.
        recipient.setText("colleague");
        send.performClick();
        assertTrue(!share.isFinishing());
        recipient.setText("colleague@example.com");
        send.performClick();
        waitUntil(share::isFinishing);

        assertTrue(NotesService.account("tester").invitations.containsKey("colleague@example.com"));
    }

    @Test
    public void aShareThatTheServiceRefusesShowsItsError() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        String token = LinkedNotebookTest.signInOnDevice(account, "tester");
        NoteStoreClient device = LinkedNotebookTest.device(account);
        Notebook team = LinkedNotebookTest.team(device, token);
        sync(account, account.getDatabaseHelper().getReadableDatabase(), "SELECT count(*) FROM notebooks WHERE name = 'Team'");
        AppCompatActivity share = share(account, "Team");
        // Team is deleted on the other device before the share goes: the service refuses it.
        device.expungeNotebook(token, team.getGuid());
        ((BubbleField) share.findViewById(R.id.email_recipients)).getEditText().setText("colleague@example.com");
        share.getSupportActionBar().getCustomView().performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Could not share the notebook. Please try again."));
        Dialog error = ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) error).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(share::isFinishing);

        assertTrue(!error.isShowing() && share.isFinishing());
    }

    /** The notebook's Share privately on the notebooks screen, and the share screen that it opens. */
    static AppCompatActivity share(Account2 account, String notebook) throws Exception {
        Activity activity = open(NotebookActivity.class, account);
        waitUntil(() -> row(activity.getWindow().getDecorView(), notebook) != null);
        menu(activity, notebook, "Share privately");
        // The signed-in account's address is confirmed: the share screen opens, not the e-mail check.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName().equals(NotebookShareActivity.class.getName()));
        return (AppCompatActivity) Robolectric.buildActivity(NotebookShareActivity.class, next).setup().get();
    }

    /** Asks for a sync, as the app does, and waits until the query counts a row. */
    public static void sync(Account2 account, SQLiteDatabase db, String query) throws Exception {
        SyncService.requestSync(new SyncService.SyncOptions(account, false, SyncService.SyncReason.BY_APP_IMP, false), "test");
        waitUntil(() -> DatabaseUtils.longForQuery(db, query, null) > 0);
    }

    static void rename(Activity activity, String notebook, String name) throws Exception {
        menu(activity, notebook, "Rename notebook");
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.notebook_name) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(shows(dialog.getWindow().getDecorView(), "Rename notebook"));
        ((EditText) dialog.findViewById(R.id.notebook_name)).setText(name);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != dialog || !name.isEmpty() && !dialog.isShowing());
    }

    /** The row's menu button, then the menu's item with that title (given back). */
    static MenuItem menu(Activity activity, String notebook, String item) throws Exception {
        row(activity.getWindow().getDecorView(), notebook).findViewById(R.id.notebook_list_item_action_menu).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        MenuItem found = null;
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (item.contentEquals(((MenuItem) items.getAdapter().getItem(i)).getTitle().toString())) {
                found = (MenuItem) items.getAdapter().getItem(i);
                items.performItemClick(null, i, i);
            }
        }
        return found;
    }

    static View row(View view, String notebook) {
        if (view.getId() == R.id.col_layout && shows(view, notebook)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View row = row(((ViewGroup) view).getChildAt(i), notebook);
            if (row != null) {
                return row;
            }
        }
        return null;
    }

    static Activity open(Class<? extends Activity> screen, Account2 account) {
        Intent intent = ServiceLocator.accountManager().putAccountIntentExtra(new Intent(RuntimeEnvironment.getApplication(), screen), account);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The toolbar's New notebook, the name typed and OK. */
    static void create(Activity activity, String name) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.notebook_create_menu_item, 0);
        waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.notebook_name)).setText(name);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !dialog.isShowing());
    }
}
