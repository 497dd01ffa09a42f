package com.evernote.note.composer;

import static com.evernote.note.composer.NewNoteActivityTest.idle;
import static com.evernote.note.composer.NewNoteActivityTest.savedNote;
import static com.evernote.note.composer.NewNoteActivityTest.tile;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static com.obnevio.main.MainActivityTest.onScreen;
import static com.obnevio.main.MainActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.R;
import com.evernote.android.multishotcamera.CameraTileTest;
import com.evernote.client.Account2;
import com.evernote.client.NotesServiceSteps;
import com.evernote.note.composer.richtext.Views.ResourceViewGroup;
import com.evernote.ui.markup.PdfMarkupTest;
import com.evernote.ui.skittles.SkittleType;
import com.obnevio.gallery.ui.AlbumFolderDialog;
import com.obnevio.gallery.ui.GalleryMainActivity;
import com.obnevio.gallery.ui.PreviewActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The note editor's photo album: its picture shows in its cell, its folder's cover and its preview; ticked there and
 *  Done, it is added to the note, laid out as wide as it is, and the album closes. With the body touched, the editor's
 *  formatting bar keeps clear of its toolbar: Add attachment then takes a WAV of ours, and More options and Save their touches. */
@RunWith(start.HostRunner.class)
@Config(qualifiers = "ar-ldrtl-w411dp-h891dp") // right to left: the app gives the native editor (ce_is_rtl)
public class NoteAlbumTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // Glide crops the picture to its cell through a Canvas, which the default mode draws no pixels on
    public void aPictureTickedInTheAlbumIsAddedToTheNote() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        Bitmap lawn = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        lawn.eraseColor(Color.GREEN);
        PdfMarkupTest.onThePhone(new File(RuntimeEnvironment.getApplication().getCacheDir(), "lawn.png"), lawn);
        NewNoteActivity editor = Robolectric.buildActivity(NewNoteActivity.class, tile(SkittleType.TEXT, account)).setup().visible().get();
        idle(20);
        ((EditText) editor.findViewById(R.id.title)).setText("Lawn");
        ViewGroup body = editor.findViewById(R.id.edit_text_content);
        touch(body.getChildAt(0)); // the body's text: it takes the focus
        WebEditorNoteTest.choose(editor, "Photo"); // Add attachment in the native editor's toolbar, then its chooser's Photo
        Activity album = CameraTileTest.next(editor, GalleryMainActivity.class);
        RecyclerView grid = album.findViewById(R.id.album_recycler_view);
        waitUntil(() -> grid.getChildCount() == 1);
        ImageView cell = grid.getChildAt(0).findViewById(R.id.album_item_imge);
        waitUntil("the cell shows the picture", () -> green(cell));
        touch(album.findViewById(R.id.album_footer_btn_preview)); // a slip: Preview with nothing ticked does nothing
        touch(album.findViewById(R.id.album_footer_btn_switch)); // the folder list
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlbumFolderDialog);
        Dialog list = ShadowDialog.getLatestDialog();
        RecyclerView folders = list.findViewById(R.id.album_folder_list);
        waitUntil("the folder's cover shows the picture", () -> folders.getChildCount() == 1 && green(folders.getChildAt(0).findViewById(R.id.iv_gallery_preview_image)));
        touch(folders.getChildAt(0)); // the folder shown: the list closes
        waitUntil(() -> !list.isShowing());
        touch(cell); // the picture, large
        Activity preview = CameraTileTest.next(album, PreviewActivity.class);
        ViewGroup pages = preview.findViewById(R.id.preview_view_pager);
        waitUntil("the preview shows the picture", () -> pages.getChildCount() == 1 && green((ImageView) pages.getChildAt(0)));
        preview.onBackPressed();
        View box = grid.getChildAt(0).findViewById(R.id.album_item_check_box); // the tick drawn: ticked unlike unticked
        int unticked = drawn(box);
        touch(box);
        waitUntil(() -> ((GalleryMainActivity) album).getCheckedFiles() != null && !((GalleryMainActivity) album).getCheckedFiles().isEmpty());
        assertNotEquals("the ticked box looks unlike the unticked", unticked, drawn(box));
        touch(box); // unticked again
        waitUntil(() -> ((GalleryMainActivity) album).getCheckedFiles().isEmpty());
        ticked(editor, album);
        Attachment[] picture = new Attachment[1];
        waitUntil("the picture laid out in the note", () -> (picture[0] = attached(body, "image/png")) != null);
        assertEquals("as wide as it is", "640x480", picture[0].width + "x" + picture[0].height);
        // Add attachment again, the body's formatting bar up: Audio file, a WAV of ours
        File bells = NewNoteActivityTest.wav(new File(editor.getCacheDir(), "bells.wav"), 1);
        WebEditorNoteTest.choose(editor, "Audio file");
        ShadowActivity.IntentForResult[] pick = new ShadowActivity.IntentForResult[1];
        waitUntil("the file picker", () -> (pick[0] = shadowOf(editor).getNextStartedActivityForResult()) != null && "audio/*".equals(pick[0].intent.getType()));
        shadowOf(editor).receiveResult(pick[0].intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(bells)));
        waitUntil("the WAV in the note", () -> attached(body, "audio/") != null);
        idle(20);
        Toolbar toolbar = editor.findViewById(R.id.toolbar);
        ActionMenuView menu = (ActionMenuView) java.util.stream.IntStream.range(0, toolbar.getChildCount()).mapToObj(toolbar::getChildAt)
                .filter(ActionMenuView.class::isInstance).findFirst().get();
        touch(menu.getChildAt(menu.getChildCount() - 1)); // More options, the menu's last
        waitUntil("More options' menu", toolbar::isOverflowMenuShowing);
        toolbar.hideOverflowMenu();
        touch(WebEditorNoteTest.shown(editor, "Save"));
        SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
        waitUntil("the note saved with its picture and its WAV", () -> DatabaseUtils.queryNumEntries(db, "resources",
                "(mime=? OR mime LIKE 'audio/%') AND note_guid IN (SELECT guid FROM notes WHERE title=?)", new String[] {"image/png", "Lawn"}) == 2);
        assertEquals("Lawn", savedNote(account)[0]);
        // stored and uploaded as large as it is
        assertEquals("640x480", DatabaseUtils.stringForQuery(db, "SELECT width || 'x' || height FROM resources WHERE mime=?", new String[] {"image/png"}));
        WebEditorNoteTest.uploaded(account);
        app.notestore.NoteStoreClient device = com.evernote.client.LinkedNotebookTest.device(account);
        String token = account.getAccountInfo().getAuthToken();
        java.util.List<account3.Resource2> kept = device.getNote(token, com.evernote.client.LinkedNotebookTest.kept(device, token, "Lawn").getGuid(), false, false, false, false).getResources();
        assertEquals(2, kept.size());
        assertEquals("640x480", kept.stream().filter(r -> "image/png".equals(r.getMime())).map(r -> r.getWidth() + "x" + r.getHeight()).findFirst().orElse(null));
    }

    /** A green PNG of our own among the phone's pictures. */
    public static void onThePhone() throws Exception {
        Bitmap green = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        PdfMarkupTest.onThePhone(new File(RuntimeEnvironment.getApplication().getCacheDir(), "green.png"), green);
    }

    /** The first attachment of this type laid out in the note's body, null with none. */
    private static Attachment attached(ViewGroup body, String mime) {
        return java.util.stream.IntStream.range(0, body.getChildCount()).mapToObj(i -> body.getChildAt(i).getTag()).filter(ResourceViewGroup.class::isInstance)
                .map(tag -> ((ResourceViewGroup) tag).attachment).filter(a -> a != null && a.mime != null && a.mime.startsWith(mime)).findFirst().orElse(null);
    }

    /** Whether the view shows the green picture. */
    private static boolean green(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable && onScreen(view)
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0) == Color.GREEN;
    }

    /** The colour at the view's centre, as the view draws itself. */
    public static int drawn(View view) {
        Bitmap seen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(seen));
        return seen.getPixel(seen.getWidth() / 2, seen.getHeight() / 2);
    }

    /** The album that the screen started: its one picture ticked, Done; it closes without its overlay and hands its pick back. */
    public static void ticked(Activity from) throws Exception {
        ticked(from, CameraTileTest.next(from, GalleryMainActivity.class));
    }

    private static void ticked(Activity from, Activity album) throws Exception {
        RecyclerView grid = album.findViewById(R.id.album_recycler_view);
        waitUntil(() -> grid.getChildCount() == 1 && onScreen(grid.getChildAt(0).findViewById(R.id.album_item_check_box)));
        touch(grid.getChildAt(0).findViewById(R.id.album_item_check_box)); // ticked
        waitUntil(() -> album.findViewById(R.id.album_menu_finish) != null && onScreen(album.findViewById(R.id.album_menu_finish)));
        touch(album.findViewById(R.id.album_menu_finish)); // Done
        waitUntil("the album closes", album::isFinishing);
        assertFalse("no loading overlay left up", onScreen(album.findViewById(R.id.album_loading_layout)));
        // Robolectric hands a finished activity's result to no one: as Android would, to the screen that started it
        shadowOf(from).receiveResult(album.getIntent(), shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
    }

}
