package com.evernote.publicinterface;

import static com.evernote.note.composer.NewNoteActivityTest.idle;
import static com.evernote.note.composer.NewNoteActivityTest.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

import com.evernote.R;
import com.evernote.provider.EvernoteProvider;
import com.evernote.ui.helper.URIBrokerActivity;
import com.evernote.ui.phone.DrawerNoteListActivityTest;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Another app creates a note with an image through the public service and reads it back through
 * the provider, at the authority that EvernoteProvider.CONTENT_URI names; its links are followed.
 */
@RunWith(start.HostRunner.class)
public class ENOperationServiceTest {

    @Test
    public void noteWithImageFromAnotherAppIsReadBack() throws Exception {
        signedIn();
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "receipt.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent create = new Intent("com.obnevio.scannable.action.CREATE_NEW_NOTE.bg")
                .putExtra(Intent.EXTRA_TITLE, "Receipt")
                .putExtra(Intent.EXTRA_TEXT, "lunch with the team")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
        start(create);

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        saved(resolver, "Receipt");
        try (Cursor resource = resolver.query(Uri.withAppendedPath(EvernoteProvider.CONTENT_URI, "resources"),
                new String[]{"mime", "length"}, null, null, null)) {
            assertEquals(1, resource.getCount());
            resource.moveToFirst();
            assertEquals("image/png", resource.getString(0));
            assertEquals(image.length(), resource.getLong(1));
        }
    }

    @Test
    public void noteIsUpdatedByAnotherApp() throws Exception {
        signedIn();
        start(new Intent("com.obnevio.scannable.action.CREATE_NEW_NOTE.bg").putExtra(Intent.EXTRA_TITLE, " Draft\t")
                .putExtra(Intent.EXTRA_TEXT, "first words"));
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri notes = Uri.withAppendedPath(EvernoteProvider.CONTENT_URI, "notes");
        saved(resolver, "Draft");
        String guid;
        try (Cursor note = resolver.query(notes, new String[]{"guid"}, null, null, null)) {
            note.moveToFirst();
            guid = note.getString(0);
        }
        start(new Intent("com.obnevio.scannable.action.UPDATE_NOTE.bg").putExtra("note_guid", guid)
                .putExtra(Intent.EXTRA_TITLE, "Final").putExtra(Intent.EXTRA_TEXT, "last words"));
        saved(resolver, "Final");

        try (Cursor note = resolver.query(notes, new String[]{"title"}, null, null, null)) {
            assertEquals(1, note.getCount());
            note.moveToFirst();
            assertEquals("Final", note.getString(0));
        }
        // each save says so: the new note's toast, then the update's
        DrawerNoteListActivityTest.waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.scannable_quick_send_ocr_note),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linkFromAnotherAppIsFollowedAndOnlyGroupLinksAskToUpgrade() throws Exception {
        signedIn();
        URIBrokerActivity broker = Robolectric.buildActivity(URIBrokerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("scannable://camera"))).setup().get();
        assertNotEquals(null, shadowOf(broker).getNextStartedActivity());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        Robolectric.buildActivity(URIBrokerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("nbapp://profile/joinGroup?id=1"))).setup();
        assertEquals("Upgrade to try this feature.", ShadowToast.getTextOfLatestToast());
    }

    public static void start(Intent intent) throws Exception {
        intent.setClassName(RuntimeEnvironment.getApplication(), ENOperationService.class.getName());
        Robolectric.buildService(ENOperationService.class, intent).create().startCommand(0, 1);
        idle(40);
    }

    /** Waits for the note of the title: the service's job saves it on a worker thread, its row last. */
    public static void saved(ContentResolver resolver, String title) throws Exception {
        DrawerNoteListActivityTest.waitUntil(() -> {
            try (Cursor note = resolver.query(Uri.withAppendedPath(EvernoteProvider.CONTENT_URI, "notes"),
                    new String[]{"guid"}, "title = ?", new String[]{title}, null)) {
                return note.getCount() > 0;
            }
        });
    }
}
