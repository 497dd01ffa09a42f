package com.evernote.android.multishotcamera.magic.task;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.evernote.android.multishotcamera.util.IoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** A picture saved to the album: its row in the media store and the bytes it holds. */
@RunWith(start.HostRunner.class)
public class AddToAlbumTaskTest {

    @Test
    public void aJpegSavedToTheAlbumIsStoredAsTheSameJpeg() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File picture = new File(app.getCacheDir(), "page.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        AtomicBoolean saved = new AtomicBoolean();
        new AddToAlbumTask(picture.getPath(), () -> saved.set(true)).start(app);
        waitUntil(saved::get);

        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor row = app.getContentResolver().query(images, new String[] {MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.MIME_TYPE}, MediaStore.MediaColumns.DISPLAY_NAME + " = ?", new String[] {"page.jpg"}, null)) {
            row.moveToFirst();
            assertEquals("image/jpeg", row.getString(1));
            byte[] stored = IoUtil.readStream(app.getContentResolver().openInputStream(Uri.withAppendedPath(images, row.getString(0))));
            assertArrayEquals(Files.readAllBytes(picture.toPath()), stored);
        }
    }
}
