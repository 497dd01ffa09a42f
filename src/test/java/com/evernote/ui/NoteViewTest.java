package com.evernote.ui;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.quickNote;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.signIn;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static com.obnevio.main.MainActivityTest.find;
import static com.obnevio.main.MainActivityTest.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;

import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.note.composer.NewNoteAloneActivity;
import com.evernote.ui.gallery.GalleryActivity;
import com.evernote.ui.gallery.GalleryViewPager;
import com.evernote.ui.phone.DrawerNoteViewActivity;
import com.evernote.ui.phone.DrawerNoteViewActivityTest;
import com.evernote.util.DateUtil2;
import com.evernote.util.ServiceLocator;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/**
 * A saved note's view: its header names the notebook and carries its buttons' words, and an audio
 * attachment, played, shows the player with its length; one the host can't decode shows no player. Its
 * info screen shows when it was created and updated.
 */
@RunWith(start.HostRunner.class)
@Config(qualifiers = "ar-ldrtl-w411dp-h891dp")
public class NoteViewTest {

    @Test
    public void headerShowsTheNotebookAndAudioPlays() throws Exception {
        Account2 account = signIn();
        account.getDatabaseHelper().getWritableDatabase().execSQL(
                "INSERT INTO notebooks (guid, name, usn, dirty, offline, published) VALUES (?, ?, 0, 0, 0, 0)", new Object[]{"nb", "Kitchen"});
        quickNote(account, "Voice memo", "listen to this");
        DrawerNoteViewActivity screen = DrawerNoteViewActivityTest.openNote("Voice memo");
        // the header is filled once the note's info is read
        waitUntil(() -> "Kitchen".equals(text(screen, R.id.note_header_notebook_label)));
        assertEquals("Kitchen", text(screen, R.id.note_header_notebook_label));
        assertEquals("Reminder", text(screen, R.id.note_header_reminder_button));
        assertEquals("Tags", text(screen, R.id.note_header_tag_button));

        NoteViewFragment note = (NoteViewFragment) screen.getSupportFragmentManager().getFragments().get(0);
        File memo = com.evernote.note.composer.NewNoteActivityTest.wav(new File(screen.getCacheDir(), "memo.wav"), 3);
        File mumble = new File(screen.getCacheDir(), "mumble.wav");
        Files.write(mumble.toPath(), "not a sound".getBytes());
        note.playAudio(Uri.fromFile(mumble));
        com.evernote.note.composer.NewNoteActivityTest.idle(20);
        assertEquals(View.GONE, screen.findViewById(R.id.audio_view_player_container).getVisibility());

        note.playAudio(Uri.fromFile(memo));
        waitUntil(() -> screen.findViewById(R.id.audio_view_player_container).getVisibility() == View.VISIBLE);
        // three seconds, in the locale's digits
        assertEquals("\u0660:\u0660\u0663", text(screen, R.id.audio_duration));
    }

    @Test
    public void noteInfoShowsWhenTheNoteWasCreatedAndUpdated() throws Exception {
        Account2 account = signIn();
        String guid = quickNote(account, "Cake", "flour");
        // written on 2024-01-10, changed on 2024-03-05
        account.getDatabaseHelper().getWritableDatabase().execSQL("UPDATE notes SET created = 1704844800000,"
                + " updated = 1709596800000 WHERE guid = ?", new Object[]{guid});
        DrawerNoteViewActivity screen = DrawerNoteViewActivityTest.openNote("Cake");
        waitUntil(() -> text(screen, R.id.note_header_info_button) != null);
        screen.findViewById(R.id.note_header_info_button).performClick();
        IntentForResult[] open = new IntentForResult[1];
        waitUntil(() -> (open[0] = shadowOf(screen).getNextStartedActivityForResult()) != null
                && open[0].intent.getComponent().getClassName().equals(RightDrawerNoteInfoActivity.class.getName()));
        Activity info = Robolectric.buildActivity(RightDrawerNoteInfoActivity.class, open[0].intent).setup().get();
        TextView created = info.findViewById(R.id.note_created_date);
        waitUntil(() -> created != null && created.length() > 0);

        assertEquals(DateUtil2.formatDateTime(new Date(1704844800000L)), created.getText().toString());
        assertEquals(DateUtil2.formatDateTime(new Date(1709596800000L)),
                ((TextView) info.findViewById(R.id.note_updated_date)).getText().toString());
        // a note with no author shows no source, not its guid
        assertEquals(View.GONE, info.findViewById(R.id.noteSourceRow).getVisibility());
    }

    /**
     * A note of ours with a WAV and two pictures, shared from another app: More options, Export attachments lists them by
     * name, a row touched is ticked and OK saves that file to the downloads; the viewer keeps the note's title (and
     * records the view); View images shows the first picture and pages to the second.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the gallery's pictures drawn
    public void exportAttachmentsSavesTheTouchedFileAndViewImagesPages() throws Exception {
        Account2 account = signIn();
        SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
        db.execSQL("INSERT INTO notebooks (guid, name, usn, dirty, offline, published) VALUES (?, ?, 0, 0, 0, 0)", new Object[]{"nb", "Port"});
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ArrayList<Uri> files = new ArrayList<>();
        File wav = com.evernote.note.composer.NewNoteActivityTest.wav(new File(app.getCacheDir(), "harbour-bells.wav"), 1);
        files.add(Uri.fromFile(wav));
        for (String name : new String[]{"quay", "pier"}) {
            Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            picture.eraseColor(name.equals("quay") ? Color.BLUE : Color.RED);
            try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), name + ".png"))) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            files.add(Uri.fromFile(new File(app.getCacheDir(), name + ".png")));
        }
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putExtra(Intent.EXTRA_SUBJECT, "Quayside")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        Activity editor = Robolectric.buildActivity(NewNoteAloneActivity.class,
                ServiceLocator.accountManager().putAccountIntentExtra(share, account)).setup().get();
        waitUntil(() -> attachments(editor.getWindow().getDecorView()) == 3); // the shared files attached
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitUntil(() -> DatabaseUtils.queryNumEntries(db, "resources") == 3);

        // the note's screen as it shows on the phone (in a window, so its menu's popup has one to show over)
        DrawerNoteViewActivity screen = Robolectric.buildActivity(DrawerNoteViewActivity.class,
                DrawerNoteViewActivityTest.openNote("Quayside").getIntent()).setup().visible().get();
        // the note's page shown (the row shown while it loads gone), as a user waits for before More options: until then
        // its Export attachments is listed disabled
        waitUntil(() -> screen.findViewById(R.id.special_button_row).getVisibility() == View.GONE);
        menu(screen, "Export attachments");
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getChildCount() == 3);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("harbour-bells.wav", "quay.png", "pier.png"), Arrays.asList(text(picker, 0), text(picker, 1), text(picker, 2)));
        touch(picker.getListView().getChildAt(1));
        waitUntil(() -> ((CheckBox) picker.getListView().getChildAt(1).findViewById(R.id.single_note_item_checkbox)).isChecked());
        touch(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        File quay = new File(files.get(1).getPath()), saved = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + "/quay.png");
        waitUntil(() -> saved.length() == quay.length());
        assertArrayEquals(Files.readAllBytes(quay.toPath()), Files.readAllBytes(saved.toPath()));
        assertEquals("Quayside", DatabaseUtils.stringForQuery(db, "SELECT title FROM notes", null));
        waitUntil(() -> DatabaseUtils.queryNumEntries(db, "notes", "last_viewed > 0") == 1);

        menu(screen, "View images");
        Intent[] open = new Intent[1];
        waitUntil(() -> (open[0] = shadowOf(screen).getNextStartedActivity()) != null);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, open[0]).setup().visible().get();
        GalleryViewPager pager = gallery.findViewById(R.id.view_pager);
        Bitmap frame = Bitmap.createBitmap(pager.getRootView().getWidth(), pager.getRootView().getHeight(), Bitmap.Config.ARGB_8888);
        java.util.function.IntSupplier middle = () -> { // the screen drawn as a frame draws it (the pager's scroll goes on), read at the pager's middle
            pager.getRootView().draw(new android.graphics.Canvas(frame));
            int[] at = new int[2];
            pager.getLocationInWindow(at);
            return frame.getPixel(at[0] + pager.getWidth() / 2, at[1] + pager.getHeight() / 2);
        };
        waitUntil(() -> middle.getAsInt() == Color.BLUE); // quay.png, at once
        pager.setCurrentItem(1); // the pager's own page change: threw ClassCastException
        waitUntil(() -> middle.getAsInt() == Color.RED); // pier.png
    }

    /** The screen's More options touched, then the item of those words in its menu. */
    private static void menu(DrawerNoteViewActivity screen, String item) throws Exception {
        View toolbar = ((NoteViewFragment) screen.getSupportFragmentManager().getFragments().get(0)).getToolbar();
        View[] more = new View[1]; // More options (its description is in the phone's language): the overflow button
        waitUntil(() -> (more[0] = child(toolbar, ActionMenuView.class)) != null && ((ActionMenuView) more[0]).getChildCount() > 0
                && (more[0] = ((ActionMenuView) more[0]).getChildAt(((ActionMenuView) more[0]).getChildCount() - 1)).getWidth() > 0);
        touch(more[0]);
        View[] entry = new View[1];
        waitUntil(() -> {
            String[] windows = WindowManagerGlobal.getInstance().getViewRootNames();
            return (entry[0] = find(WindowManagerGlobal.getInstance().getRootView(windows[windows.length - 1]), item)) != null;
        });
        touch(entry[0]);
    }

    private static View child(View view, Class<?> type) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = type.isInstance(((ViewGroup) view).getChildAt(i)) ? ((ViewGroup) view).getChildAt(i) : child(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static int attachments(View view) {
        int count = view.getTag() instanceof com.evernote.note.composer.richtext.Views.ResourceViewGroup ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            count += attachments(((ViewGroup) view).getChildAt(i));
        }
        return count;
    }

    private static String text(AlertDialog picker, int row) {
        return ((TextView) picker.getListView().getChildAt(row).findViewById(R.id.title)).getText().toString();
    }

    static String text(DrawerNoteViewActivity screen, int id) {
        TextView view = screen.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }
}
