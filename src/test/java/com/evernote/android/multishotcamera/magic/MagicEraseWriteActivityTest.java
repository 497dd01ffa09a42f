package com.evernote.android.multishotcamera.magic;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.shows;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static com.obnevio.main.MainActivityTest.laidOut;
import static com.obnevio.main.MainActivityTest.onScreen;
import static com.obnevio.scannable.IdScanCameraActivityTest.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.multishotcamera.CameraTileTest;
import com.evernote.android.multishotcamera.PreviewInfo;
import com.evernote.android.multishotcamera.database.Image;
import com.evernote.android.multishotcamera.magic.crop.ToolPageCropActivity;
import com.evernote.android.multishotcamera.magic.erase.EraseStatus;
import com.evernote.android.multishotcamera.magic.erase.EraseWriteCropActivity;
import com.evernote.android.multishotcamera.magic.erase.EraseWriteImageFragment;
import com.evernote.android.multishotcamera.util.MagicFileHelper;
import com.obnevio.gallery.bean.AlbumFile;
import com.obnevio.gallery.ui.GalleryMainActivity;
import com.obnevio.rxbus.RxBus;
import com.obnevio.scannable.R;
import com.obnevio.scannable.ScannerFilesActivity;
import com.obnevio.scannable.ScannerRecentActivity;
import com.obnevio.scannable.ScannerServiceTest;
import com.obnevio.scannable.annotate.MagicAnnotateActivity;
import com.obnevio.scannable.toolpage.MagicToolPageActivity;
import com.obnevio.scannable.toolpage.ToolPageCameraActivity;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import scanner.user.ScannerUserManager;
import start.HostRunner;

/**
 * The erase screen on two pictures (60x80) picked in the album on the camera's erase tab, of a free user with erasures
 * left (the first page is erased, the second is not).
 */
@RunWith(HostRunner.class)
public class MagicEraseWriteActivityTest {
    private static int picturesTaken;
    private ActivityController<MagicCameraActivity> camera;
    private Intent eraseOpened;
    private MagicEraseWriteActivity erase;
    private EraseWriteImageFragment pages;

    @Before
    public void eraseAPage() throws Exception {
        new ScannerServiceTest().signIn();
        ScannerUserManager.getInstance().fetchScannerUser(false);
        waitUntil(() -> ScannerUserManager.getInstance().getScannerUser() != null);
        Application app = RuntimeEnvironment.getApplication();
        camera = Robolectric.buildActivity(MagicCameraActivity.class, new Intent(app, MagicCameraActivity.class)
                .putExtra("extra_tab_type", "erase_handwriting")).setup().visible(); // the tool page's erase
        eraseInCamera("page", "page2");
    }

    /** Two pictures picked in the album on the camera, taken on (Next) to the erase screen, until the first is erased. */
    private void eraseInCamera(String first, String second) throws Exception {
        RxBus.getInstance().post(new ArrayList<>(Arrays.asList(picked(first), picked(second))));
        waitUntil(() -> PreviewInfo.INSTANCE.getImagesCount() == 2);
        camera.get().findViewById(R.id.amsc_confirm_img).performClick(); // Next
        eraseOpened = shadowOf(camera.get()).getNextStartedActivity();
        camera.pause().stop();
        erase = Robolectric.buildActivity(MagicEraseWriteActivity.class, eraseOpened).setup().visible().get();
        pages = (EraseWriteImageFragment) erase.getSupportFragmentManager().findFragmentByTag("EraseWriteImageFragment");
        waitUntil(() -> pages.getAllImages() != null && !pages.getAllImages().isEmpty()
                && pages.getAllImages().get(0).getStatus() == EraseStatus.SUCCESS);
    }

    /** Back on the erase screen: the question whether to save. */
    private Dialog leave() {
        erase.onBackPressed();
        return ShadowDialog.getLatestDialog();
    }

    /** Save on leaving, and the camera behind comes back. */
    private void saveAndBackToTheCamera() throws Exception {
        leave().findViewById(R.id.btn_confirm).performClick();
        waitUntil(erase::isFinishing);
        camera.restart();
        shadowOf(camera.get()).receiveResult(eraseOpened, shadowOf(erase).getResultCode(), shadowOf(erase).getResultIntent());
        camera.resume();
    }

    @Test
    public void pagesErasedAndSavedOnLeavingAreListedInFilesAndRecentWithTheirPageCount() throws Exception {
        String name = PreviewInfo.INSTANCE.getEraseWriteDocName(erase);
        leave().findViewById(R.id.btn_confirm).performClick(); // the button that saves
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
        Dialog question = leave();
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
        leave().findViewById(R.id.btn_confirm).performClick(); // Save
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

    /** As a paid user, Add on the erase screen opens the camera, whose album hands two pictures back; they are erased and saved. */
    @Test
    @Config(qualifiers = "w411dp-h891dp") // a phone's
    public void twoPicturesAddedThroughTheAlbumAreErasedAndSaved() throws Exception {
        ScannerUserManager.getInstance().getScannerUser().setLevel(2); // paid, which the stand-in never sells
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, "android.permission.READ_MEDIA_IMAGES");
        picked("page3");
        picked("page4");
        RecyclerView list = erase.findViewById(R.id.amsc_gallery_recycler_view);
        list.scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ll_gallery_camera_add).performClick(); // Add
        Intent cameraOpened = shadowOf(erase).getNextStartedActivity();
        ToolPageCameraActivity tool = Robolectric.buildActivity(ToolPageCameraActivity.class, cameraOpened).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (int control : new int[] {R.id.scan_action_close, R.id.scan_action_album, R.id.scan_take_photo, R.id.scan_step_back}) {
            assertTrue(tool.getResources().getResourceEntryName(control), onScreen(tool.findViewById(control)));
        }
        tool.findViewById(R.id.scan_action_album).performClick();
        Intent albumOpened = shadowOf(tool).getNextStartedActivity();
        GalleryMainActivity album = Robolectric.buildActivity(GalleryMainActivity.class, albumOpened).setup().visible().get();
        RecyclerView grid = album.findViewById(R.id.album_recycler_view);
        waitUntil(() -> grid.getAdapter().getItemCount() == 4);
        grid.getChildAt(0).findViewById(R.id.album_item_check_box).performClick(); // the two newest
        grid.getChildAt(1).findViewById(R.id.album_item_check_box).performClick();
        album.onOptionsItemSelected(new RoboMenuItem(R.id.album_menu_finish));
        waitUntil(album::isFinishing);
        shadowOf(tool).receiveResult(albumOpened, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        TextView count = tool.findViewById(R.id.amsc_preview_num_tv);
        waitUntil(() -> "2".contentEquals(count.getText()));
        assertTrue(onScreen(tool.findViewById(R.id.scan_step_next)));
        tool.findViewById(R.id.scan_step_next).performClick();
        shadowOf(erase).receiveResult(cameraOpened, shadowOf(tool).getResultCode(), shadowOf(tool).getResultIntent());

        waitUntil(() -> pages.getAllImages().size() == 4 && pages.getAllImages().get(2).getStatus() == EraseStatus.SUCCESS
                && pages.getAllImages().get(3).getStatus() == EraseStatus.SUCCESS);
        assertEquals(5, list.getAdapter().getItemCount()); // and Add
        list.scrollToPosition(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(onScreen(list.findViewHolderForAdapterPosition(3).itemView));
        String name = PreviewInfo.INSTANCE.getEraseWriteDocName(erase);
        leave().findViewById(R.id.btn_confirm).performClick(); // Save
        waitUntil(erase::isFinishing);
        assertEquals(name + " Pages: 3", row(files().findViewById(R.id.amsc_rv_recent_list))); // the second was never erased
    }

    /**
     * On the camera, Erase handwriting picked in the tray by a touch (after File, touched by mistake): the shutter takes
     * two pages, which Next takes on to the erase screen; the free user's first page is erased and saved.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp") // a phone's
    public void twoPagesTakenByTheShutterOnTheEraseTabAreErasedAndSaved() throws Exception {
        leave().findViewById(R.id.btn_cancel).performClick(); // the album's pages not kept
        waitUntil(erase::isFinishing);
        Activity home = MagicCameraCardTabsTest.camera();
        MagicCameraCardTabsTest.pick(home, "File");
        MagicCameraCardTabsTest.pick(home, "Erase handwriting");
        Dialog tip = ShadowDialog.getLatestDialog(); // how erasing works, at its first pick
        touch(tip.findViewById(R.id.tv_got_it));
        assertFalse(tip.isShowing());
        MagicCameraCardTabsTest.shoot(home, () -> PreviewInfo.INSTANCE.getPreviewImageList().size() == 1);
        MagicCameraCardTabsTest.shoot(home, () -> PreviewInfo.INSTANCE.getPreviewImageList().size() == 2);
        touch(home.findViewById(R.id.amsc_confirm_img)); // Next
        erase = (MagicEraseWriteActivity) CameraTileTest.next(home, MagicEraseWriteActivity.class);
        pages = (EraseWriteImageFragment) erase.getSupportFragmentManager().findFragmentByTag("EraseWriteImageFragment");
        waitUntil(() -> pages.getAllImages() != null && pages.getAllImages().size() == 2
                && pages.getAllImages().get(0).getStatus() == EraseStatus.SUCCESS
                && pages.getAllImages().get(1).getStatus() != EraseStatus.LOADING);
        assertEquals(EraseStatus.SUCCESS, pages.getAllImages().get(0).getStatus());
        String name = PreviewInfo.INSTANCE.getEraseWriteDocName(erase);
        Dialog question = leave();
        shadowOf(Looper.getMainLooper()).idle(); // laid out
        touch(question.findViewById(R.id.btn_confirm)); // Save
        waitUntil(erase::isFinishing);
        assertEquals(name + " Pages: 1", row(files().findViewById(R.id.amsc_rv_recent_list)));
    }

    /** A document saved from the erase screen, another erased and saved back in the camera, then Back out of the camera: both open to their pages. */
    @Test
    public void savedDocumentsKeepTheirPagesAfterBackOutOfTheCamera() throws Exception {
        saveAndBackToTheCamera();
        eraseInCamera("page3", "page4");
        saveAndBackToTheCamera();
        camera.get().onBackPressed();
        waitUntil(camera.get()::isFinishing);

        ScannerFilesActivity files = files();
        assertEquals("All files (2)", ((TextView) files.findViewById(R.id.tv_document_count)).getText().toString());
        RecyclerView list = files.findViewById(R.id.amsc_rv_recent_list);
        row(list);
        for (int document = 0; document < 2; document++) {
            list.findViewHolderForAdapterPosition(document).itemView.performClick(); // the document opened
            waitUntil(() -> shadowOf(files).getNextStartedActivity() != null);
            List<Image> opened = PreviewInfo.INSTANCE.getPreviewImageList(); // each opened document's page joins them
            assertEquals(document + 1, opened.size());
            for (Image page : opened) {
                assertTrue(MagicFileHelper.getImageToShow(page).exists());
            }
        }
    }

    /** The crop of the erased page, opened from the erase screen, recreated as on a rotation: it shows the page again. */
    @Test
    public void theCropOfAPageShowsThePageAgainWhenItsScreenIsRecreated() throws Exception {
        pages.launchCropActivity();
        ActivityController<EraseWriteCropActivity> crop = Robolectric.buildActivity(EraseWriteCropActivity.class,
                shadowOf(erase).getNextStartedActivity()).setup().visible();
        crop.recreate();
        List<Fragment> shown = crop.get().getSupportFragmentManager().getFragments();
        assertFalse(shown.isEmpty());
        for (Fragment fragment : shown) {
            ImageView picture = fragment.requireView().findViewById(R.id.iv_crop_image);
            waitUntil(() -> picture.getDrawable() != null);
        }
    }

    /** Pictures to PDF from the tool page: the camera's shutter adds two pages, which Next takes on to the PDF screen. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void twoPagesTakenByTheToolCamerasShutterGoOnToPicturesToPdf() throws Exception {
        ToolPageCameraActivity tool = toolCamera(R.id.rv_tool_convert, 0); // Pictures to PDF
        TextView count = tool.findViewById(R.id.amsc_preview_num_tv);
        for (String taken : new String[] {"1", "2"}) {
            touch(tool.findViewById(R.id.scan_take_photo));
            waitUntil(() -> taken.contentEquals(count.getText()));
        }
        touch(tool.findViewById(R.id.scan_step_next));
        Intent next = shadowOf(tool).getNextStartedActivity();
        assertEquals(MagicPicToPdfActivity.class.getName(), next.getComponent().getClassName());
        List<Image> pages = PreviewInfo.INSTANCE.getPreviewImageList();
        assertEquals(2, pages.size());
        for (Image page : pages) {
            assertTrue(MagicFileHelper.getImageToShow(page).exists());
        }
    }

    /** Annotate from the tool page: the picture that the shutter takes goes on to its crop, and from there to the markup. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aPageTakenByTheToolCamerasShutterIsCroppedForAnnotate() throws Exception {
        ToolPageCameraActivity tool = toolCamera(R.id.rv_all_scan, 6); // Annotate
        touch(tool.findViewById(R.id.scan_take_photo));
        waitUntil(() -> shadowOf(tool).peekNextStartedActivity() != null);
        Activity crop = Robolectric.buildActivity(ToolPageCropActivity.class, shadowOf(tool).getNextStartedActivity()).setup().visible().get();
        ImageView picture = crop.findViewById(R.id.iv_crop_image);
        waitUntil(() -> picture.getDrawable() != null && picture.getWidth() > 0);
        crop.findViewById(R.id.crop_finish).performClick();
        waitUntil(() -> shadowOf(crop).peekNextStartedActivity() != null);
        assertEquals(MagicAnnotateActivity.class.getName(), shadowOf(crop).getNextStartedActivity().getComponent().getClassName());
    }

    /** Close on the tool camera with a page taken asks whether to leave; Cancel stays, Confirm leaves. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void leavingTheToolCameraWithAPageAsksItsQuestion() throws Exception {
        ToolPageCameraActivity tool = toolCamera(R.id.rv_tool_convert, 0);
        touch(tool.findViewById(R.id.scan_take_photo));
        waitUntil(() -> "1".contentEquals(((TextView) tool.findViewById(R.id.amsc_preview_num_tv)).getText()));
        touch(tool.findViewById(R.id.scan_action_close));
        Dialog question = ShadowDialog.getLatestDialog();
        View window = question.getWindow().getDecorView();
        assertTrue(shows(window, "Leave without saving?") && shows(window, "Your changes will be lost."));
        touch(question.findViewById(R.id.btn_cancel));
        assertFalse(question.isShowing() || tool.isFinishing());
        touch(tool.findViewById(R.id.scan_action_close));
        touch(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
        waitUntil(tool::isFinishing);
        assertEquals(0, PreviewInfo.INSTANCE.getPreviewImageList().size());
    }

    /** The erase screen left without saving, a tool of the tool page opened with its camera (the camera allowed). */
    private ToolPageCameraActivity toolCamera(int list, int tool) throws Exception {
        leave().findViewById(R.id.btn_cancel).performClick(); // Don't save
        waitUntil(erase::isFinishing);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity tools = Robolectric.buildActivity(MagicToolPageActivity.class).setup().visible().get();
        laidOut((RecyclerView) tools.findViewById(list)).getChildAt(tool).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.add_from_camera).performClick();
        ToolPageCameraActivity camera = Robolectric.buildActivity(ToolPageCameraActivity.class,
                shadowOf(tools).getNextStartedActivity()).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle(); // the camera bound
        return camera;
    }

    /** A picture on the phone, as the album hands it on. */
    private static AlbumFile picked(String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File picture = new File(app.getCacheDir(), name + ".jpg");
        ImageIO.write(new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, picture.getPath());
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        row.put(MediaStore.Images.Media.DATE_ADDED, ++picturesTaken);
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
