package com.evernote.android.multishotcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.evernote.android.multishotcamera.database.Image;
import com.evernote.android.multishotcamera.magic.image.MagicImageManager;
import com.evernote.android.multishotcamera.util.MagicFileHelper;
import com.obnevio.gallery.bean.AlbumFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Pictures imported from the album for a normal scan become pages, each with its picture's file. */
@RunWith(start.HostRunner.class)
public class MagicPresenterAlbumTest {

    @Test
    public void importedPicturesAreStoredAsPages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MagicImageManager.Companion.create(app);
        AtomicReference<List<Image>> added = new AtomicReference<>();
        MagicPresenter.getInstance(app).addImageFromAlbumOnlyRaw(
                Arrays.asList(picture(app, "a.jpg", 40, 30), picture(app, "b.jpg", 20, 50)),
                added::set);
        for (int i = 0; i < 600 && added.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        List<Image> pages = added.get();
        assertEquals(2, pages.size());
        assertTrue(MagicFileHelper.getImageFile(pages.get(1)).isFile());
        Bitmap first = BitmapFactory.decodeFile(MagicFileHelper.getImageFile(pages.get(0)).getPath());
        assertEquals(40, first.getWidth());
        assertEquals(50, BitmapFactory.decodeFile(MagicFileHelper.getImageFile(pages.get(1)).getPath()).getHeight());
    }

    private static AlbumFile picture(Application app, String name, int width, int height) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        AlbumFile albumFile = new AlbumFile();
        albumFile.setPath(file.getPath());
        return albumFile;
    }
}
