package com.evernote.ui.notebook;

import static com.evernote.client.LinkedNotebookTest.device;
import static com.evernote.client.LinkedNotebookTest.share;
import static com.evernote.client.LinkedNotebookTest.signInOnDevice;
import static com.evernote.client.LinkedNotebookTest.team;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.shows;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.client.NotesServiceSteps;
import com.evernote.client.SyncService;
import com.evernote.ui.NotebookPickerActivity;
import com.evernote.ui.phone.DrawerNoteListActivityTest;
import com.obnevio.notebook.activity.NotebookActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The code's numbered texts stand at the build's pins: the picker's title and button say what they do, and a name
 * already taken is refused as such. A notebook's menu offers what suits a notebook of the user's own, and a notebook
 * shared with the user names its items by their words and opens its sharing.
 */
@RunWith(start.HostRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class NotebookPickerTextsTest {

    @Test
    public void thePickerAsksForANotebookAndCreatesOneButNotUnderANameInUse() throws Exception {
        Activity activity = NotebookActivityTest.open(NotebookPickerActivity.class, NotesServiceSteps.signIn("tester", "secret"));
        waitUntil(() -> shows(activity.getWindow().getDecorView(), "tester's notebook"));

        assertEquals("Choose a notebook", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("Select", ((TextView) activity.findViewById(R.id.primary_btn)).getText().toString());
        Dialog taken = add(activity, "tester's notebook");
        waitUntil(() -> ShadowDialog.getLatestDialog() != taken);
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "A notebook with this name already exists."));
        ShadowDialog.getLatestDialog().dismiss();
        add(activity, "Garden");
        waitUntil(activity::isFinishing);
        assertEquals("Garden", shadowOf(activity).getResultIntent().getStringExtra("EXTRA_NB_TITLE"));
    }

    @Test
    public void aPersonalNotebooksMenuOffersNoLeavingAndNoStackRenaming() throws Exception {
        recipesMenu("");
        assertEquals(Arrays.asList("Add to shortcuts", "You can't delete your last notebook.", "New stack", "Rename notebook",
                "Make offline", "Share privately", "Sync preferences"), menuTitles());
    }

    @Test
    public void aSharedNotebooksMenuNamesItsItemsAndSharesIt() throws Exception {
        Activity activity = teamMenu(NotesServiceSteps.signIn("colleague", "secret"), "Share privately");
        assertEquals(Arrays.asList("Add to shortcuts", "Leave notebook", "New stack", "Rename notebook", "Share", "Share privately",
                "Sync preferences"), menuTitles());
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotebookShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue("Team".equals(share.getStringExtra("EXTRA_NOTEBOOK_NAME")) && share.getBooleanExtra("EXTRA_IS_LINKED", false));
    }

    /** Leave notebook asks first; its Delete leaves Team at the service too, so the next sync doesn't bring it back. */
    @Test
    public void leavingASharedNotebookAsksFirstAndItStaysGoneAfterTheNextSync() throws Exception {
        Account2 colleague = NotesServiceSteps.signIn("colleague", "secret");
        Activity activity = teamMenu(colleague, "Leave notebook");
        waitUntil(() -> shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Remove the shared notebook Team from your account?"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SQLiteDatabase db = colleague.getDatabaseHelper().getReadableDatabase();
        waitUntil(() -> DatabaseUtils.queryNumEntries(db, "remote_notebooks", "share_name = 'Team'") == 0
                && NotebookActivityTest.row(activity.getWindow().getDecorView(), "Team") == null && !SyncService.isSyncInProgress());
        NotebookActivityTest.writtenOnAnotherDevice(colleague, "colleague", "Plans");
        NotebookActivityTest.sync(colleague, db, "SELECT count(*) FROM notes WHERE title = 'Plans'");
        waitUntil(() -> !SyncService.isSyncInProgress());

        assertEquals(0, DatabaseUtils.queryNumEntries(db, "remote_notebooks", "share_name = 'Team'"));
        assertTrue(device(colleague).listLinkedNotebooks(signInOnDevice(colleague, "colleague")).isEmpty());
        assertTrue(!shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Could not remove this shared notebook."));
    }

    @Test
    public void aSharedNotebookAddedToShortcutsOffersRemovingItAndOnceRemovedAddingItAgain() throws Exception {
        Account2 colleague = NotesServiceSteps.signIn("colleague", "secret");
        Activity activity = teamMenu(colleague, "Add to shortcuts");
        waitUntil(() -> !colleague.shortcuts().getShortcutMap().isEmpty());
        NotebookActivityTest.menu(activity, "Team", "Remove from shortcuts");
        waitUntil(() -> colleague.shortcuts().getShortcutMap().isEmpty());
        NotebookActivityTest.menu(activity, "Team", "");

        assertTrue(menuTitles().contains("Add to shortcuts") && !menuTitles().contains("Remove from shortcuts"));
    }

    @Test
    public void aNotebooksSyncPreferencesOfferItsChoices() throws Exception {
        recipesMenu("Sync preferences");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.rgSyncPref) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View shown = dialog.getWindow().getDecorView();

        assertTrue(shows(shown, "Sync Recipes") && shows(shown, "Sync") && shows(shown, "Sync and keep offline"));
        assertTrue(!shows(shown, "Don't sync"));
        dialog.findViewById(R.id.sync_pref_radio_meta).performClick();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !dialog.isShowing());
        assertTrue(!dialog.isShowing());
    }

    /** The titles of the menu shown last. */
    private static List<String> menuTitles() {
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            titles.add(((MenuItem) items.getAdapter().getItem(i)).getTitle().toString());
        }
        return titles;
    }

    /** tester, on a device of its own, shares "Team" with colleague; picks that item of Team's menu on colleague's personal tab. */
    private static Activity teamMenu(Account2 colleague, String item) throws Exception {
        String token = signInOnDevice(colleague, "tester");
        device(colleague).manageNotebookShares(token, share(team(device(colleague), token).getGuid(), "colleague@example.com"));
        NotebookActivityTest.sync(colleague, colleague.getDatabaseHelper().getReadableDatabase(),
                "SELECT count(*) FROM remote_notebooks WHERE share_name = 'Team'");
        Activity activity = NotebookActivityTest.open(NotebookActivity.class, colleague);
        activity.findViewById(R.id.type_nb_personal).performClick();
        waitUntil(() -> NotebookActivityTest.row(activity.getWindow().getDecorView(), "Team") != null);
        NotebookActivityTest.menu(activity, "Team", item);
        return activity;
    }

    /** Signs in, makes "Recipes" on the notebooks screen and picks that item of its menu there. */
    private static void recipesMenu(String item) throws Exception {
        Account2 account = DrawerNoteListActivityTest.signIn();
        NotebookActivityTest.create(NotebookActivityTest.open(NotebookActivity.class, account), "Recipes");
        Activity activity = NotebookActivityTest.open(NotebookActivity.class, account);
        waitUntil(() -> NotebookActivityTest.row(activity.getWindow().getDecorView(), "Recipes") != null);
        NotebookActivityTest.menu(activity, "Recipes", item);
    }

    /** The picker's New notebook, the name typed and OK; gives the name's dialog. */
    public static Dialog add(Activity picker, String name) throws Exception {
        ((Toolbar) picker.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_add_notebook, 0);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.notebook_name)).setText(name);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }
}
