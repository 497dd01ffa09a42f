package com.evernote.publicinterface;

import static com.evernote.note.composer.NewNoteActivityTest.idle;
import static com.evernote.note.composer.NewNoteActivityTest.signedIn;
import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

import com.evernote.provider.EvernoteProvider;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Another app creates a note with an image through the public service and reads it back through
 * the provider, at the authority that EvernoteProvider.CONTENT_URI names.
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
                .setClassName(RuntimeEnvironment.getApplication(), ENOperationService.class.getName())
                .putExtra(Intent.EXTRA_TITLE, "Receipt")
                .putExtra(Intent.EXTRA_TEXT, "lunch with the team")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
        Robolectric.buildService(ENOperationService.class, create).create().startCommand(0, 1);
        idle(40);

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try (Cursor resource = resolver.query(Uri.withAppendedPath(EvernoteProvider.CONTENT_URI, "resources"),
                new String[]{"mime", "length"}, null, null, null)) {
            assertEquals(1, resource.getCount());
            resource.moveToFirst();
            assertEquals("image/png", resource.getString(0));
            assertEquals(image.length(), resource.getLong(1));
        }
    }
}
