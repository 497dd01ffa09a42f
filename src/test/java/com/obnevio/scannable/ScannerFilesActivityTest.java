package com.obnevio.scannable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.multishotcamera.AddDocumentCallback;
import com.evernote.android.multishotcamera.MagicPresenter;
import com.evernote.android.multishotcamera.MagicShareTo;
import com.evernote.android.multishotcamera.ScanFileType;
import com.evernote.android.multishotcamera.database.Document;
import com.evernote.android.multishotcamera.database.Image;
import com.evernote.android.multishotcamera.magic.MagicGalleryActivity;
import com.evernote.android.multishotcamera.util.MagicFileHelper;
import com.evernote.ui.phone.DrawerNoteListActivityTest;
import com.obnevio.main.MainActivityTest;
import com.obnevio.gallery.bean.AlbumFile;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import start.HostRunner;

/**
 * Pictures from the device's album become scanned documents (the scanner copies each in as a page and saves the
 * pages as a document); the document list shows them, sorts them, deletes a selected one and opens another.
 */
@RunWith(HostRunner.class)
public class ScannerFilesActivityTest {

    @Test
    public void theDocumentListShowsSortsDeletesAndOpensImportedDocuments() throws Exception {
        save("receipt", 0xff3366cc);
        Thread.sleep(20);
        save("invoice", 0xffcc6633);

        ScannerFilesActivity activity = Robolectric.buildActivity(ScannerFilesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.amsc_rv_recent_list);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("invoice", title(list, 0)); // newest first

        // Sort by creation time, oldest first.
        activity.findViewById(R.id.iv_document_sort).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.order_create_time_asc).performClick();
        waitUntil(() -> "receipt".equals(title(list, 0)));
        assertEquals("invoice", title(list, 1));

        // Tick the first and delete it, confirming.
        list.getChildAt(0).findViewById(R.id.amsc_recent_multi_select).performClick();
        activity.findViewById(R.id.amsc_recent_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("invoice", title(list, 0));

        // Open the one left: its pages go to the page gallery.
        list.getChildAt(0).performClick();
        waitUntil(() -> activity.isFinishing());
        assertEquals(MagicGalleryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** On a phone's screen a row's tick box shows; ticked, it brings up Delete, which deletes only that document. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void aDocumentTickedOnAPhonesScreenIsDeletedAndTheOtherStays() throws Exception {
        save("receipt", 0xff3366cc);
        Thread.sleep(20);
        save("invoice", 0xffcc6633);
        ScannerFilesActivity activity = Robolectric.buildActivity(ScannerFilesActivity.class).setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.amsc_rv_recent_list);
        DrawerNoteListActivityTest.waitUntil(() -> list.getChildCount() == 2); // laid out
        View box = list.getChildAt(1).findViewById(R.id.amsc_recent_multi_select); // the receipt's, older
        assertTrue(MainActivityTest.onScreen(box));
        box.performClick();
        View delete = activity.findViewById(R.id.amsc_recent_delete);
        DrawerNoteListActivityTest.waitUntil(() -> MainActivityTest.onScreen(delete));
        assertTrue(MainActivityTest.onScreen(delete));
        delete.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("invoice", title(list, 0));
    }

    /** A picture on the device goes in as a page, as the camera screen takes the album's pick. */
    public static List<Image> importPicture(String name, int colour) throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        File picture = new File(application.getCacheDir(), name + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        AlbumFile albumFile = new AlbumFile();
        albumFile.setPath(picture.getPath());
        albumFile.setUri(Uri.fromFile(picture).toString());
        albumFile.setMimeType("image/jpeg");
        AtomicReference<List<Image>> pages = new AtomicReference<>();
        MagicPresenter.getInstance(application)
                .addImageFromAlbum(new ArrayList<>(Collections.singletonList(albumFile)), pages::set);
        waitUntil(() -> pages.get() != null);
        assertEquals(1, pages.get().size());
        File page = MagicFileHelper.getImageFile(pages.get().get(0));
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(page.toPath()));
        return pages.get();
    }

    /** The pages are saved to the recent documents, as the share screen's save does. */
    private static void save(String name, int colour) throws Exception {
        List<Image> pages = importPicture(name, colour);
        MagicPresenter presenter = MagicPresenter.getInstance(RuntimeEnvironment.getApplication());
        AtomicReference<Document> saved = new AtomicReference<>();
        presenter.addPreviewToRecentForCommon(name, pages, MagicShareTo.NOTE, new AddDocumentCallback() {
            @Override
            public void onSuccess(Document document) {
                saved.set(document);
            }

            @Override
            public void onFailed(String message) {
            }
        }, ScanFileType.COMMON);
        waitUntil(() -> saved.get() != null);
        assertEquals(1, saved.get().getCount());
    }

    private static String title(RecyclerView list, int row) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return ((TextView) list.getChildAt(row).findViewById(R.id.amsc_recent_doc_title)).getText().toString();
    }

    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }
}
