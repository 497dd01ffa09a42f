package com.obnevio.scannable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.multishotcamera.AddDocumentCallback;
import com.evernote.android.multishotcamera.MagicPresenter;
import com.evernote.android.multishotcamera.MagicShareTo;
import com.evernote.android.multishotcamera.PreviewInfo;
import com.evernote.android.multishotcamera.ScanFileType;
import com.evernote.android.multishotcamera.database.Document;
import com.evernote.android.multishotcamera.database.Image;
import com.evernote.android.multishotcamera.util.MagicFileHelper;
import com.obnevio.gallery.bean.AlbumFile;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import start.HostRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A picture from the device's album becomes a scanned document: the scanner copies it in as a page, saves the
 * pages as a document under the scanner's default name, and the document list shows that document.
 */
@RunWith(HostRunner.class)
public class ScannerFilesActivityTest {

    @Test
    public void anImportedPictureIsSavedAsADocumentThatTheDocumentListShows() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // A picture on the device, as the album hands it over.
        File picture = new File(application.getCacheDir(), "receipt.jpg");
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        AlbumFile albumFile = new AlbumFile();
        albumFile.setPath(picture.getPath());
        albumFile.setUri(Uri.fromFile(picture).toString());
        albumFile.setMimeType("image/jpeg");

        // The album's pick goes in as a page (as the camera screen takes it), and the pages are saved to the recent
        // documents under the default name (as the share screen's save does).
        MagicPresenter presenter = MagicPresenter.getInstance(application);
        AtomicReference<List<Image>> pages = new AtomicReference<>();
        presenter.addImageFromAlbum(new ArrayList<>(Collections.singletonList(albumFile)), pages::set);
        waitFor(pages);
        assertEquals(1, pages.get().size());
        File page = MagicFileHelper.getImageFile(pages.get().get(0));
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(page.toPath()));

        String name = PreviewInfo.INSTANCE.getCommonDocName(application);
        AtomicReference<Document> saved = new AtomicReference<>();
        presenter.addPreviewToRecentForCommon(name, pages.get(), MagicShareTo.NOTE, new AddDocumentCallback() {
            @Override
            public void onSuccess(Document document) {
                saved.set(document);
            }

            @Override
            public void onFailed(String message) {
            }
        }, ScanFileType.COMMON);
        waitFor(saved);
        assertEquals(1, saved.get().getCount());

        // The user opens the document list.
        ScannerFilesActivity activity = Robolectric.buildActivity(ScannerFilesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.amsc_rv_recent_list);
        long deadline = System.currentTimeMillis() + 10_000;
        while (list.getAdapter().getItemCount() == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        assertEquals(1, list.getAdapter().getItemCount());
        TextView title = list.getChildAt(0).findViewById(R.id.amsc_recent_doc_title);
        assertEquals(name, title.getText().toString());
        assertTrue(page.isFile());
    }

    private static <T> void waitFor(AtomicReference<T> result) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (result.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        assertNotNull(result.get());
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
