package com.evernote.ui;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.quickNote;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;
import android.widget.TextView;

import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.client.NotesServiceSteps;
import com.evernote.note.composer.NewNoteAloneActivity;
import com.evernote.ui.notebook.NotebookActivityTest;
import com.evernote.ui.phone.DrawerNoteListActivityTest;
import com.evernote.ui.phone.DrawerNoteViewActivity;
import com.evernote.ui.phone.DrawerNoteViewActivityTest;
import com.evernote.util.ServiceLocator;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.notestore.NoteEmailParameters;
import standin.notes.NotesService;

/**
 * A note is e-mailed to two addresses typed with a comma and a space between them; the service gets both. The note
 * view's public share copies the note's link from the service and stops sharing it.
 */
@RunWith(start.HostRunner.class)
public class EmailActivityTest {

    @Test
    public void twoAddressesReachTheService() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        // the first sync brings the account's default notebook
        SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
        NotebookActivityTest.sync(account, db, "SELECT count(*) FROM notebooks");
        String guid = quickNote(account, "Weekend plans", "hike and picnic");
        assertNotNull(guid);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmailActivity.class)
                .putExtra("GUID", guid).putExtra("NOTE_TITLE", "Weekend plans");
        EmailActivity screen = Robolectric.buildActivity(EmailActivity.class,
                ServiceLocator.accountManager().putAccountIntentExtra(intent, account)).setup().get();
        ((TextView) screen.findViewById(R.id.email_to)).setText("alice@example.com, carol@example.org");
        screen.findViewById(R.id.send_button).performClick();

        List<NoteEmailParameters> sent = NotesService.account("tester").emails;
        waitUntil(() -> !sent.isEmpty());
        assertEquals(guid, sent.get(0).getGuid());
        assertEquals(Arrays.asList("alice@example.com", "carol@example.org"), sent.get(0).getToAddresses());
    }

    @Test
    @Config(qualifiers = "ar-ldrtl-w411dp-h891dp")
    public void shareDialogCopiesTheLinkAndStopsSharing() throws Exception {
        Account2 account = DrawerNoteListActivityTest.signIn();
        account.getAccountInfo().setServiceUrl(start.Services.url(), true);
        account3.LinkedNotebookSync phone = new account3.LinkedNotebookSync();
        phone.setPhoneNumber("13800000000");
        account.getAccountInfo().setLoginChannels(Arrays.asList(phone));
        quickNote(account, "Weekend plans", "hike and picnic");
        DrawerNoteViewActivity screen = DrawerNoteViewActivityTest.openNote("Weekend plans");
        ((androidx.appcompat.widget.Toolbar) screen.findViewById(R.id.toolbar)).getMenu()
                .performIdentifierAction(R.id.note_menu_public_share, 0);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog share = ShadowDialog.getLatestDialog();
        assertEquals("Copy link", ((TextView) share.findViewById(R.id.copylink)).getText().toString());
        share.findViewById(R.id.copylink).performClick();
        ClipboardManager clipboard = screen.getSystemService(ClipboardManager.class);
        waitUntil(clipboard::hasPrimaryClip);
        assertEquals(true, clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("/third/share/note/s/"));
        share.findViewById(R.id.stop).performClick();
        waitUntil(() -> screen.getString(R.string.share_deleted).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(screen.getString(R.string.share_deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "ar-ldrtl-w411dp-h891dp")
    public void homeShortcutOpensTheNote() throws Exception {
        String guid = quickNote(DrawerNoteListActivityTest.signIn(), "Weekend plans", "hike and picnic");
        DrawerNoteViewActivity screen = DrawerNoteViewActivityTest.openNote("Weekend plans");
        waitUntil(() -> screen.findViewById(R.id.view_id_webview) != null
                && shadowOf((WebView) screen.findViewById(R.id.view_id_webview)).getLastLoadedUrl() != null);
        ((androidx.appcompat.widget.Toolbar) screen.findViewById(R.id.toolbar)).getMenu()
                .performIdentifierAction(R.id.note_menu_create_shortcut, 0);
        ShortcutManager shortcuts = screen.getSystemService(ShortcutManager.class);
        waitUntil(() -> !shortcuts.getPinnedShortcuts().isEmpty());
        Intent open = shortcuts.getPinnedShortcuts().get(0).getIntent();
        assertEquals(guid, open.getStringExtra("GUID"));
        assertEquals(NewNoteAloneActivity.class.getName(), screen.getPackageManager().resolveActivity(open, 0).activityInfo.name);
    }
}
