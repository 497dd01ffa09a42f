package com.obnevio.scannable;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.shows;
import static com.obnevio.scannable.ScannerFilesActivityTest.importPicture;
import static com.obnevio.scannable.ScannerFilesActivityTest.waitUntil;
import static com.obnevio.scanner.paymentNewV2.ScannerNewPaymentActivityV2Test.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.multishotcamera.CameraTileTest;
import com.evernote.android.multishotcamera.CertificateType;
import com.evernote.android.multishotcamera.PreviewInfo;
import com.evernote.android.multishotcamera.UiShowType;
import com.evernote.android.multishotcamera.database.Image;
import com.evernote.android.multishotcamera.magic.CertificateResultActivity;
import com.evernote.android.multishotcamera.magic.MagicESignatureActivity;
import com.evernote.android.multishotcamera.magic.MagicESignatureCropActivity;
import com.evernote.android.multishotcamera.magic.MagicEraseWriteActivity;
import com.evernote.android.multishotcamera.magic.MagicCameraCardTabsTest;
import com.evernote.android.multishotcamera.magic.MagicGalleryActivity;
import com.evernote.android.multishotcamera.magic.MagicPuzzleActivity;
import com.evernote.android.multishotcamera.magic.MagicShareActivity;
import com.evernote.android.multishotcamera.magic.fragment.MagicRenameFragment;
import com.evernote.android.multishotcamera.magic.puzzle.PuzzleDetailActivity;
import com.evernote.android.multishotcamera.magic.puzzle.PuzzleSettings;
import com.evernote.android.multishotcamera.magic.puzzle.bean.PageViewSize;
import com.evernote.android.multishotcamera.magic.puzzle.view.PuzzlePageView;
import com.evernote.android.multishotcamera.magic.crop.ToolPageCropActivity;
import com.evernote.android.multishotcamera.magic.share.ShareChannelDialogFragment;
import com.evernote.android.multishotcamera.magic.task.AddToPhoneTask;
import com.evernote.android.multishotcamera.util.MagicFileHelper;
import com.evernote.android.multishotcamera.view.ScannerUpgradeDialog;
import com.evernote.util.FeatureConfig;
import com.evernote.util.ServiceLocator;
import com.obnevio.gallery.bean.AlbumFile;
import com.obnevio.ocr.recognize.OcrRecgListActivity;
import com.obnevio.scannable.annotate.MagicAnnotateActivity;
import com.obnevio.scannable.share.ExportSuccessDialog;
import com.obnevio.scannable.toolpage.MagicToolPageActivity;
import com.obnevio.scannable.toolpage.ToolPageCameraActivity;
import com.scanlibrary.ScanResultReader;

import account3.LinkedNotebookSync;
import config.ConfigManager;
import scanner.user.ScannerUserManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.camera.CameraPicture;
import start.HostRunner;

/** The page tools of a scanned document of two imported pictures (60x80 each), from its page gallery; its pages' recognition. */
@RunWith(HostRunner.class)
public class MagicGalleryToolsTest {
    private MagicGalleryActivity gallery;

    @Before
    public void openTheGallery() throws Exception {
        PreviewInfo.INSTANCE.addAll(importPicture("first", 0xff3366cc));
        PreviewInfo.INSTANCE.addAll(importPicture("second", 0xffcc6633));
        gallery = Robolectric.buildActivity(MagicGalleryActivity.class,
                MagicGalleryActivity.create(RuntimeEnvironment.getApplication(), 0)).setup().visible().get();
        waitUntil(() -> true);
    }

    @Test
    public void cropAndRotateTheFirstPage() throws Exception {
        Activity crop = tap(gallery, R.id.amsc_gallery_edit);
        ImageView picture = crop.findViewById(R.id.iv_crop_image);
        waitUntil(() -> picture.getDrawable() != null && picture.getWidth() > 0);
        // Turn the picture, drag its right corners to the middle and finish.
        crop.findViewById(R.id.crop_rotate).performClick();
        waitUntil(() -> crop.findViewById(R.id.crop_rotate).isEnabled());
        View corners = crop.findViewById(R.id.pv_crop_image);
        int pad = (corners.getWidth() - picture.getWidth()) / 2, right = pad + picture.getWidth();
        drag(corners, right, pad, pad + picture.getWidth() / 2, pad);
        drag(corners, right, pad + picture.getHeight(), pad + picture.getWidth() / 2, pad + picture.getHeight());
        assertNotNull(((ImageView) crop.findViewById(R.id.crop_magnifier)).getDrawable()); // the magnifier's patch
        crop.findViewById(R.id.crop_finish).performClick();
        waitUntil(crop::isFinishing);
        result(crop);

        BitmapFactory.Options size = new BitmapFactory.Options();
        Image page = PreviewInfo.INSTANCE.getPreviewImageList().get(0);
        BitmapFactory.decodeFile(MagicFileHelper.getImageToShow(page).getPath(), size);
        assertEquals(80, size.outWidth); // the left half, turned
        assertEquals(30, size.outHeight);
    }

    @Test
    public void sortPutsTheSecondPageFirst() throws Exception {
        String second = PreviewInfo.INSTANCE.getPreviewImageList().get(1).getGuid();
        Activity sort = tap(gallery, R.id.amsc_sort_img);
        View list = sort.findViewById(R.id.amsc_sort_rv);
        drag(list, 50, 60, 50 + list.getWidth() / 2, 60);
        sort.findViewById(R.id.amsc_sort_complete).performClick();
        result(sort);
        assertEquals(second, PreviewInfo.INSTANCE.getPreviewImageList().get(0).getGuid());
        assertEquals(second, gallery.getGalleryImageFragment().getAllImages().get(0).getGuid());
    }

    @Test
    public void renameTheDocument() throws Exception {
        gallery.findViewById(R.id.amsc_doc_rename_img).performClick();
        waitUntil(() -> true);
        DialogFragment dialog = (DialogFragment) gallery.getSupportFragmentManager()
                .findFragmentByTag(MagicRenameFragment.class.getName());
        ((EditText) dialog.requireView().findViewById(R.id.amsc_rename_edittext)).setText("Receipts");
        dialog.requireView().findViewById(R.id.amsc_rename_complete).performClick();
        waitUntil(() -> true);
        assertEquals("Receipts", ((TextView) gallery.findViewById(R.id.amsc_doc_name_tv)).getText().toString());
        assertEquals("Receipts", PreviewInfo.INSTANCE.getCommonDocName(gallery));
    }

    @Test
    public void theCollageHoldsBothPagesAndItsExportAsksAFreeUserToUpgrade() throws Exception {
        showChatChannels();
        MagicPuzzleActivity collage = (MagicPuzzleActivity) tap(gallery, R.id.amsc_puzzle_image);
        RecyclerView pages = collage.findViewById(R.id.amsc_puzzle_rv);
        PuzzlePageView page = pages.getChildAt(0).findViewById(R.id.page_view);
        assertEquals(2, page.getPageInfo().getPuzzleImageInfoList().size());
        collage.findViewById(R.id.amsc_puzzle_export_file).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ScannerUpgradeDialog);

        // The export sheet (a paid user's): the chat channels go with a picture, not with a PDF.
        collage.launchExport(new ArrayList<>(Collections.singletonList(
                MagicFileHelper.getImageToShow(PreviewInfo.INSTANCE.getPreviewImageList().get(0)).getPath())));
        waitUntil(() -> collage.findViewById(R.id.btn_export_to_wechat) != null);
        collage.findViewById(R.id.puzzle_export_type_pdf).performClick();
        assertFalse(collage.findViewById(R.id.btn_export_to_wechat).isShown());
        collage.findViewById(R.id.puzzle_export_type_jpg).performClick();
        assertTrue(collage.findViewById(R.id.btn_export_to_wechat).isShown());
    }

    /** A collage picture opened for editing: the phone turned there, its confirm still hands the picture back. */
    @Test
    public void aCollagePictureOpenedForEditingComesBackAfterThePhoneTurns() throws Exception {
        Image picture = PreviewInfo.INSTANCE.getPreviewImageList().get(0);
        ActivityController<PuzzleDetailActivity> detail = Robolectric.buildActivity(PuzzleDetailActivity.class,
                PuzzleDetailActivity.Companion.create(gallery, picture)).setup().visible();
        detail.recreate();
        detail.get().findViewById(R.id.amsc_tv_confirm).performClick();
        Image back = shadowOf(detail.get()).getResultIntent().getParcelableExtra(PuzzleDetailActivity.EXTRA_IMAGE);
        assertEquals(picture.getGuid(), back == null ? null : back.getGuid());
    }

    /** The collage's page size: its sheet's close closes it; a size picked there and confirmed twice becomes the pages' size. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aPageSizePickedOnTheCollagesSheetAndConfirmedBecomesThePagesSize() throws Exception {
        MagicPuzzleActivity collage = (MagicPuzzleActivity) tap(gallery, R.id.amsc_puzzle_image);
        touch(collage.findViewById(R.id.amsc_puzzle_page_size));
        Dialog sizes = ShadowDialog.getLatestDialog();
        touch(sizes.findViewById(R.id.iv_close_page_size));
        assertFalse(sizes.isShowing());
        touch(collage.findViewById(R.id.amsc_puzzle_page_size));
        Dialog again = ShadowDialog.getLatestDialog();
        RecyclerView cells = again.findViewById(R.id.rv_puzzle_page_size);
        touch(cells.getChildAt(2)); // A3
        TextView confirm = again.findViewById(R.id.tv_confirm_size);
        assertEquals(collage.getString(R.string.amsc_confirm), confirm.getText().toString());
        touch(confirm);
        touch(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
        assertFalse(again.isShowing());
        assertEquals(PageViewSize.A3, PuzzleSettings.INSTANCE.getPageSize());
    }

    @Test
    public void exportSavesThePagesAsPicturesAndThePdfMeetsTheLicenceCheck() throws Exception {
        shadowOf(gallery.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE); // the user lets the app save to the phone
        FragmentActivity share = (FragmentActivity) tap(gallery, R.id.amsc_gallery_export);
        share.findViewById(R.id.amsc_share_export).performClick();
        waitUntil(() -> true);
        DialogFragment channels = (DialogFragment) share.getSupportFragmentManager().findFragmentByTag(ShareChannelDialogFragment.TAG);
        channels.requireView().findViewById(R.id.amsc_export_via_album).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ExportSuccessDialog);
        assertEquals(2, AddToPhoneTask.Companion.getFileStorageDir().list().length);
        // Done keeps the document of both pages in Files, under the name the gallery shows.
        TextView done = ShadowDialog.getLatestDialog().findViewById(R.id.amsc_dialog_export_success_btn_complete);
        assertEquals(gallery.getString(R.string.amsc_done), done.getText().toString());
        touch(done);
        RecyclerView files = Robolectric.buildActivity(ScannerFilesActivity.class).setup().get().findViewById(R.id.amsc_rv_recent_list);
        waitUntil(() -> files.getAdapter().getItemCount() == 1);
        files.measure(0, 0);
        files.layout(0, 0, 1080, 1920);
        assertEquals(((TextView) gallery.findViewById(R.id.amsc_doc_name_tv)).getText().toString(),
                ((TextView) files.getChildAt(0).findViewById(R.id.amsc_recent_doc_title)).getText().toString());
        // The PDF writer's licence file is not there, so the document's PDF is refused.
        gallery.findViewById(R.id.amsc_gallery_pdf).performClick();
        waitUntil(() -> gallery.getString(R.string.amsc_toast_generate_pdf_fail).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theHandwritingOfAFreeUsersFirstPageIsErasedAndThePictureHandedBack() throws Exception {
        new ScannerServiceTest().signIn(); // a free user of the scanner stand-in, with erasures left
        ScannerUserManager.getInstance().fetchScannerUser(false);
        waitUntil(() -> ScannerUserManager.getInstance().getScannerUser() != null);
        Activity erase = Robolectric.buildActivity(MagicEraseWriteActivity.class, MagicEraseWriteActivity.create(gallery)).setup().visible().get();
        Image page = PreviewInfo.INSTANCE.getPreviewImageList().get(0);
        waitUntil(() -> UiShowType.COLORED.name().equals(page.getShow()));
        BitmapFactory.Options size = new BitmapFactory.Options();
        BitmapFactory.decodeFile(MagicFileHelper.getImageToShow(page).getPath(), size);
        assertEquals(60 + "x" + 80, size.outWidth + "x" + size.outHeight);
        // The erased page shows on the screen, its loading over, with no failure text
        RecyclerView pages = erase.findViewById(R.id.amsc_gallery_recycler_view);
        waitUntil(() -> pages.findViewHolderForAdapterPosition(0) != null
                && !pages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.containerLoading).isShown());
        View erased = pages.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(erased.getHeight() > 0 && erased.findViewById(R.id.amsc_erase_item_img).isShown());
        assertFalse(shows(erase.getWindow().getDecorView(), erase.getString(R.string.screens_erase_failed)));
    }

    @Test
    public void theExportSheetShowsItsChannelsAndWeChatReachesTheMessagingApp() throws Exception {
        new ScannerServiceTest().signIn(); // the scanner service reviews what is shared
        showChatChannels();
        ListView types = fileTypes(Robolectric.buildActivity(MagicSettingsActivity.class).setup().get());
        types.performItemClick(types.getChildAt(2), 2, 2); // pictures, which the chat apps take
        FragmentActivity share = (FragmentActivity) tap(gallery, R.id.amsc_gallery_export);
        share.findViewById(R.id.amsc_share_export).performClick();
        waitUntil(() -> true);
        View sheet = ((DialogFragment) share.getSupportFragmentManager().findFragmentByTag(ShareChannelDialogFragment.TAG)).requireView();
        for (String channel : new String[] {"WeChat", "QQ", "Notes", "Other apps", "Phone album"}) {
            assertTrue(channel, shows(sheet, channel));
        }
        sheet.findViewById(R.id.amsc_export_via_wechat).performClick();
        waitUntil(() -> share.getString(R.string.toast_uninstalled_share_wx).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theNotesChannelSavesThePagesInANote() throws Exception {
        new ScannerServiceTest().signIn(); // a notes account, and a free user of the scanner stand-in with room left
        ServiceLocator.accountManager().getActiveAccount().getAccountInfo().setDefaultNotebookGuid("nb"); // as its sync gives it
        ScannerUserManager.getInstance().fetchScannerUser(false);
        waitUntil(() -> ScannerUserManager.getInstance().getScannerUser() != null);
        ListView types = fileTypes(Robolectric.buildActivity(MagicSettingsActivity.class).setup().get());
        types.performItemClick(types.getChildAt(2), 2, 2); // pictures, the note's attachments
        FragmentActivity share = (FragmentActivity) tap(gallery, R.id.amsc_gallery_export);
        share.findViewById(R.id.amsc_share_export).performClick();
        waitUntil(() -> true);
        ((DialogFragment) share.getSupportFragmentManager().findFragmentByTag(ShareChannelDialogFragment.TAG))
                .requireView().findViewById(R.id.amsc_export_via_evernote).performClick();
        SQLiteDatabase db = ServiceLocator.accountManager().getActiveAccount().getDatabaseHelper().getReadableDatabase();
        String[] title = {((TextView) gallery.findViewById(R.id.amsc_doc_name_tv)).getText().toString()};
        waitUntil(() -> {
            try (Cursor pages = db.rawQuery("SELECT count(*) FROM resources WHERE note_guid IN (SELECT guid FROM notes WHERE title = ?)", title)) {
                return pages.moveToFirst() && pages.getInt(0) == 2; // a note of the document's name, with both pages
            }
        });
    }

    @Test
    public void theQqChannelHandsTheFirstPageToQqAndSaysItIsSharedOnTheWayBack() throws Exception {
        new ScannerServiceTest().signIn(); // the scanner service reviews what is shared
        showChatChannels();
        PackageInfo qq = new PackageInfo(); // QQ is on the phone
        qq.packageName = "com.tencent.mobileqq";
        qq.applicationInfo = new ApplicationInfo();
        qq.applicationInfo.packageName = qq.packageName;
        shadowOf(gallery.getPackageManager()).installPackage(qq);
        ListView types = fileTypes(Robolectric.buildActivity(MagicSettingsActivity.class).setup().get());
        types.performItemClick(types.getChildAt(2), 2, 2); // pictures, which the chat apps take
        gallery.findViewById(R.id.amsc_gallery_export).performClick();
        ActivityController<MagicShareActivity> controller = Robolectric.buildActivity(MagicShareActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup().visible();
        MagicShareActivity share = controller.get();
        share.findViewById(R.id.amsc_share_export).performClick();
        waitUntil(() -> true);
        View sheet = ((DialogFragment) share.getSupportFragmentManager().findFragmentByTag(ShareChannelDialogFragment.TAG)).requireView();
        assertTrue(sheet.findViewById(R.id.amsc_export_via_qq).isShown());
        sheet.findViewById(R.id.amsc_export_via_qq).performClick();
        waitUntil(() -> shadowOf(share).peekNextStartedActivity() != null);
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM)); // one page: QQ takes a single picture
        controller.pause().stop().restart().start().resume(); // back from QQ
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ExportSuccessDialog);
    }

    @Test
    public void theEmailChannelOfAnIdCardsExportHandsItsTwoSidesToTheMailAppAndSaysItIsSentOnTheWayBack() throws Exception {
        new ScannerServiceTest().signIn(); // the scanner service reviews what is shared
        ScannerUserManager.getInstance().fetchScannerUser(false);
        waitUntil(() -> ScannerUserManager.getInstance().getScannerUser() != null);
        ScannerUserManager.getInstance().getScannerUser().setLevel(2); // a paid user's export, which the stand-in never sells
        LinkedNotebookSync phone = new LinkedNotebookSync();
        phone.setPhoneNumber("13800000000");
        ServiceLocator.accountManager().getActiveAccount().getAccountInfo().setUserMobile(phone); // the phone bound, which sharing asks for
        ServiceLocator.accountManager().getActiveAccount().getAccountInfo().setDefaultNotebookGuid("nb"); // the card's note, as its sync gives it
        CertificateResultActivity.Companion.startActivity(gallery, CertificateType.ID,
                new ArrayList<>(PreviewInfo.INSTANCE.getPreviewImageList())); // the card's front and back
        ActivityController<CertificateResultActivity> controller = Robolectric.buildActivity(CertificateResultActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup().visible();
        CertificateResultActivity card = controller.get();
        waitUntil(() -> card.getCertificateResultFragment() != null && card.getCertificateResultFragment().getView() != null);
        card.findViewById(R.id.amsc_certificate_result_share).performClick();
        waitUntil(() -> card.findViewById(R.id.amsc_export_via_email) != null && card.findViewById(R.id.amsc_export_via_email).isShown());
        assertTrue(shows(card.findViewById(R.id.amsc_export_via_email), "Email"));
        card.findViewById(R.id.amsc_export_pdf_ll).performClick(); // PDF, a slip
        card.findViewById(R.id.amsc_export_jpg_ll).performClick();
        card.findViewById(R.id.amsc_export_via_email).performClick();
        waitUntil(() -> shadowOf(card).peekNextStartedActivity() != null);
        Intent sent = shadowOf(card).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", sent.getType());
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM)); // both sides on one page
        controller.pause().stop().restart().start().resume(); // back from the mail app
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ExportSuccessDialog);
    }

    @Test
    public void annotateAndSignatureFromTheToolPagesAlbumCropThePictureAndGoOn() throws Exception {
        new ScannerServiceTest().signIn(); // signing asks for an account
        AlbumFile picked = new AlbumFile(); // the album's pick: a picture on the phone
        picked.setPath(MagicFileHelper.getImageToShow(PreviewInfo.INSTANCE.getPreviewImageList().get(1)).getPath());
        Activity tools = Robolectric.buildActivity(MagicToolPageActivity.class).setup().visible().get();
        RecyclerView features = tools.findViewById(R.id.rv_all_scan);
        features.measure(0, 0);
        features.layout(0, 0, 1080, 1920);
        Object[][] tries = {{6, MagicAnnotateActivity.class}, {5, MagicESignatureActivity.class}}; // Annotate, Signature
        for (Object[] feature : tries) {
            features.getChildAt((Integer) feature[0]).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.add_from_album).performClick();
            shadowOf(tools).receiveResult(shadowOf(tools).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putExtra("EXTRA_CHECKED_IMAGES", new ArrayList<>(Collections.singletonList(picked))));
            waitUntil(() -> shadowOf(tools).peekNextStartedActivity() != null);
            Activity crop = Robolectric.buildActivity(ToolPageCropActivity.class, shadowOf(tools).getNextStartedActivity()).setup().visible().get();
            ImageView picture = crop.findViewById(R.id.iv_crop_image);
            waitUntil(() -> picture.getDrawable() != null && picture.getWidth() > 0);
            crop.findViewById(R.id.crop_finish).performClick(); // the cut is written, which takes a while on a busy host
            com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil(() -> shadowOf(crop).peekNextStartedActivity() != null);
            assertEquals(((Class<?>) feature[1]).getName(), shadowOf(crop).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void thePagesAreRecognisedTheirTextCopiedAndTheTranslationAsksAFreeUserToUpgrade() throws Exception {
        new ScannerServiceTest().signIn(); // a free user of the scanner stand-in, with recognitions left
        ScannerUserManager.getInstance().fetchScannerUser(false);
        waitUntil(() -> ScannerUserManager.getInstance().getScannerUser() != null);
        gallery.findViewById(R.id.amsc_gallery_batch_recognition).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.free_trial_continue).performClick(); // the free trial
        waitUntil(() -> shadowOf(gallery).peekNextStartedActivity() != null);
        Intent next = shadowOf(gallery).getNextStartedActivity();
        assertEquals(OcrRecgListActivity.class.getName(), next.getComponent().getClassName());
        Activity result = Robolectric.buildActivity(OcrRecgListActivity.class, next).setup().get();
        // Each page is a row across the screen with the text read from it.
        RecyclerView rows = result.findViewById(R.id.ocr_identify_list);
        waitUntil(() -> rows.getChildCount() == 2);
        assertEquals(result.getWindow().getDecorView().getWidth(), rows.getWidth());
        assertEquals("Page read: 60 x 80 pixels", ((TextView) rows.getChildAt(1).findViewById(R.id.ocr_text)).getText().toString());
        result.findViewById(R.id.amsc_copy_text).performClick();
        ClipboardManager clipboard = (ClipboardManager) result.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Page read: 60 x 80 pixels\nPage read: 60 x 80 pixels\n", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        result.findViewById(R.id.amsc_translate_text).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ScannerUpgradeDialog); // translation is for paid users
    }

    @Test
    public void aSignatureImportedFromAPictureIsPlacedAndItsSaveAsksAFreeUserToUpgrade() throws Exception {
        new ScannerServiceTest().signIn();
        Activity sign = tap(gallery, R.id.amsc_markup_sign);
        sign.findViewById(R.id.tv_add_esignature).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_import_esignature).performClick();
        AlbumFile picked = new AlbumFile(); // the album's pick: a picture on the phone
        picked.setPath(MagicFileHelper.getImageToShow(PreviewInfo.INSTANCE.getPreviewImageList().get(1)).getPath());
        shadowOf(sign).receiveResult(shadowOf(sign).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("EXTRA_CHECKED_IMAGES", new ArrayList<>(Collections.singletonList(picked))));
        Intent cut = shadowOf(sign).getNextStartedActivity();
        Activity crop = Robolectric.buildActivity(MagicESignatureCropActivity.class, cut).setup().visible().get();
        crop.findViewById(R.id.amsc_crop_complete).performClick();
        waitUntil(crop::isFinishing);
        shadowOf(sign).receiveResult(cut, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        waitUntil(() -> sign.findViewById(R.id.tv_empty_tips).getVisibility() == View.GONE); // one signature kept
        sign.findViewById(R.id.amsc_esignature_save).performClick(); // placed on the page: saving is for paid users
        assertTrue(ShadowDialog.getLatestDialog() instanceof ScannerUpgradeDialog);
    }

    /** Scan a signature: the tool camera's shutter takes the signature, and the picture taken goes on to its cut. */
    @Test
    @Config(qualifiers = "w411dp-h891dp") // a phone's
    public void aSignatureScannedByTheCameraGoesToItsCutAsThePictureTaken() throws Exception {
        new ScannerServiceTest().signIn();
        CameraPicture.set(MagicCameraCardTabsTest.picture(0xff33cc66)); // what the camera sees: a green signature
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity sign = tap(gallery, R.id.amsc_markup_sign);
        touch(sign.findViewById(R.id.tv_add_esignature));
        touch(ShadowDialog.getLatestDialog().findViewById(R.id.tv_scan_esignature));
        Activity camera = CameraTileTest.next(sign, ToolPageCameraActivity.class);
        touch(camera.findViewById(R.id.scan_take_photo));
        waitUntil(camera::isFinishing);
        CameraPicture.set(null);
        shadowOf(sign).receiveResult(camera.getIntent(), shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        Intent cut = shadowOf(sign).getNextStartedActivity();
        assertEquals(MagicESignatureCropActivity.class.getName(), cut.getComponent().getClassName());
        Bitmap taken = ScanResultReader.getResultBitmap(cut);
        assertTrue(MagicCameraCardTabsTest.green(taken.getPixel(taken.getWidth() / 2, taken.getHeight() / 2)));
    }

    @Test
    public void withPicturesSetAsTheFileTypeThePagesAreSharedToOtherAppsAsPictures() throws Exception {
        new ScannerServiceTest().signIn(); // the scanner service reviews what is shared
        Activity settings = Robolectric.buildActivity(MagicSettingsActivity.class).setup().get();
        ListView types = fileTypes(settings);
        types.performItemClick(types.getChildAt(1), 1, 1); // PDF, a slip
        types = fileTypes(settings);
        assertEquals(settings.getString(R.string.amsc_images), types.getAdapter().getItem(2));
        types.performItemClick(types.getChildAt(2), 2, 2);
        assertEquals(settings.getString(R.string.amsc_images),
                ((TextView) settings.findViewById(R.id.amsc_settings_type_tv)).getText().toString());
        FragmentActivity share = (FragmentActivity) tap(gallery, R.id.amsc_gallery_export);
        shadowOf(gallery).getNextStartedActivity();
        share.findViewById(R.id.amsc_share_export).performClick();
        waitUntil(() -> true);
        ((DialogFragment) share.getSupportFragmentManager().findFragmentByTag(ShareChannelDialogFragment.TAG))
                .requireView().findViewById(R.id.amsc_export_via_others).performClick();
        waitUntil(() -> shadowOf(share).peekNextStartedActivity() != null);
        Intent sent = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", sent.getType());
        assertEquals(2, sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    /** The chat channels shown, as the service's config may say. */
    private static void showChatChannels() throws Exception {
        File config = new File(ServiceLocator.file().getStorageStatus().concat("config_file/"), "scanner");
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), "{'hide_wx_qq_email_export':'false'}".getBytes());
        ConfigManager.getInstance().loadSavedConfigs();
        waitUntil(() -> !FeatureConfig.INSTANCE.isWxQqEmailExportHidden()); // read off the main thread
    }

    private static ListView fileTypes(Activity settings) throws Exception {
        settings.findViewById(R.id.amsc_settings_file_type).performClick();
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_file_list);
        types.measure(0, 0);
        types.layout(0, 0, 1080, 1000);
        return types;
    }

    /** Taps a tool and opens the screen that it starts. */
    private static Activity tap(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        Intent next = shadowOf(from).peekNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().visible().get();
        waitUntil(() -> true);
        return screen;
    }

    /** The tool's result goes back to the gallery. */
    private void result(Activity tool) throws Exception {
        shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivity(), shadowOf(tool).getResultCode(),
                shadowOf(tool).getResultIntent());
        waitUntil(() -> true);
    }

    /** A finger pressed on (x, y), held, moved to (toX, toY) in steps and lifted. */
    public static void drag(View view, float x, float y, float toX, float toY) throws Exception {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        Thread.sleep(150);
        for (int step = 1; step <= 4; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + (toX - x) * step / 4, y + (toY - y) * step / 4, 0));
            waitUntil(() -> true);
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, toY, 0));
        waitUntil(() -> true);
    }
}
