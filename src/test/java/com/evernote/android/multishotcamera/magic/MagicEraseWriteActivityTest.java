package com.evernote.android.multishotcamera.magic;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.shows;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.multishotcamera.PreviewInfo;
import com.evernote.android.multishotcamera.database.Image;
import com.evernote.android.multishotcamera.magic.erase.EraseStatus;
import com.evernote.android.multishotcamera.magic.erase.EraseWriteImageFragment;
import com.evernote.android.multishotcamera.util.MagicFileHelper;
import com.obnevio.gallery.bean.AlbumFile;
import com.obnevio.rxbus.RxBus;
import com.obnevio.scannable.R;
import com.obnevio.scannable.ScannerFilesActivity;
import com.obnevio.scannable.ScannerRecentActivity;
import com.obnevio.scannable.ScannerServiceTest;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import scanner.user.ScannerUserManager;
import start.HostRunner;

/**
 * The erase screen on two pictures (60x80) picked in the album on the camera's erase tab, of a free user with erasures
 * left (the first page is erased, the second is not), left with Back once the first page is erased.
 */
@RunWith(HostRunner.class)
public class MagicEraseWriteActivityTest {
    private MagicEraseWriteActivity erase;
    private Dialog question;

    @Before
    public void eraseAPageAndPressBack() throws Exception {
        new ScannerServiceTest().signIn();
        ScannerUserManager.getInstance().fetchScannerUser(false);
        waitUntil(() -> ScannerUserManager.getInstance().getScannerUser() != null);
        Application app = RuntimeEnvironment.getApplication();
        Activity camera = Robolectric.buildActivity(MagicCameraActivity.class, new Intent(app, MagicCameraActivity.class)
                .putExtra("extra_tab_type", "erase_handwriting")).setup().visible().get(); // the tool page's erase
        RxBus.getInstance().post(new ArrayList<>(Arrays.asList(picked("page"), picked("page2"))));
        waitUntil(() -> PreviewInfo.INSTANCE.getImagesCount() == 2);
        camera.findViewById(R.id.amsc_confirm_img).performClick(); // Next
        erase = Robolectric.buildActivity(MagicEraseWriteActivity.class, shadowOf(camera).getNextStartedActivity())
                .setup().visible().get();
        EraseWriteImageFragment pages = (EraseWriteImageFragment) erase.getSupportFragmentManager()
                .findFragmentByTag("EraseWriteImageFragment");
        waitUntil(() -> pages.getAllImages() != null && !pages.getAllImages().isEmpty()
                && pages.getAllImages().get(0).getStatus() == EraseStatus.SUCCESS);
        erase.onBackPressed();
        question = ShadowDialog.getLatestDialog();
    }

    @Test
    public void pagesErasedAndSavedOnLeavingAreListedInFilesAndRecentWithTheirPageCount() throws Exception {
        String name = PreviewInfo.INSTANCE.getEraseWriteDocName(erase);
        question.findViewById(R.id.btn_confirm).performClick(); // the button that saves
        waitUntil(erase::isFinishing);
        assertTrue(erase.isFinishing());

        ScannerFilesActivity files = files();
        assertEquals("All files (1)", ((TextView) files.findViewById(R.id.tv_document_count)).getText().toString());
        assertEquals(name + " Pages: 1", row(files.findViewById(R.id.amsc_rv_recent_list)));
        ScannerRecentActivity recent = Robolectric.buildActivity(ScannerRecentActivity.class).setup().get();
        RecyclerView recentList = recent.findViewById(R.id.amsc_recent_file_list);
        waitUntil(() -> recentList.getAdapter().getItemCount() == 1);
        assertEquals(name + " 1", row(recentList));
    }

    @Test
    public void theExitQuestionAsksToSaveAndDontSaveLeavesWithNothingSaved() throws Exception {
        assertTrue("asks to save", shows(question.getWindow().getDecorView(), "Save changes before leaving?"));
        assertEquals("Save", ((Button) question.findViewById(R.id.btn_confirm)).getText().toString());
        Button dontSave = question.findViewById(R.id.btn_cancel);
        assertEquals("Don't save", dontSave.getText().toString());
        dontSave.performClick();
        waitUntil(erase::isFinishing);
        assertTrue(erase.isFinishing());
        assertEquals("All files (0)", ((TextView) files().findViewById(R.id.tv_document_count)).getText().toString());
    }

    @Test
    public void theSavedDocumentOpensToTheErasedPageAndLeavesOutThePageNeverErased() throws Exception {
        Image page = PreviewInfo.INSTANCE.getPreviewImageList().get(0);
        byte[] erased = Files.readAllBytes(MagicFileHelper.getImageToShow(page).toPath()); // as the screen shows it
        question.findViewById(R.id.btn_confirm).performClick(); // Save
        waitUntil(erase::isFinishing);
        ScannerFilesActivity files = files();
        RecyclerView list = files.findViewById(R.id.amsc_rv_recent_list);
        row(list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick(); // the document opened
        waitUntil(() -> shadowOf(files).peekNextStartedActivity() != null);
        List<Image> pages = PreviewInfo.INSTANCE.getPreviewImageList();
        assertEquals(1, pages.size());
        assertArrayEquals(erased, Files.readAllBytes(MagicFileHelper.getImageToShow(pages.get(0)).toPath()));
    }

    /** A picture on the phone, as the album hands it on. */
    private static AlbumFile picked(String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File picture = new File(app.getCacheDir(), name + ".jpg");
        ImageIO.write(new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, picture.getPath());
        AlbumFile file = new AlbumFile();
        file.setPath(picture.getPath());
        file.setUri(app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row).toString());
        return file;
    }

    /** Files, once it has counted the user's documents. */
    private static ScannerFilesActivity files() throws Exception {
        ScannerFilesActivity files = Robolectric.buildActivity(ScannerFilesActivity.class).setup().get();
        waitUntil(() -> ((TextView) files.findViewById(R.id.tv_document_count)).getText().length() > 0);
        return files;
    }

    /** The first row's title and page count, as the list shows them. */
    private static String row(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        return ((TextView) row.findViewById(R.id.amsc_recent_doc_title)).getText() + " "
                + ((TextView) row.findViewById(R.id.amsc_recent_numbers)).getText();
    }
}
