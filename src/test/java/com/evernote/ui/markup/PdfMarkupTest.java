package com.evernote.ui.markup;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static com.obnevio.main.MainActivityTest.onScreen;
import static com.obnevio.main.MainActivityTest.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.R;
import com.evernote.android.multishotcamera.AddDocumentCallback;
import com.evernote.android.multishotcamera.MagicPresenter;
import com.evernote.android.multishotcamera.database.Document;
import com.evernote.android.multishotcamera.magic.MagicCameraCardTabsTest;
import com.evernote.android.multishotcamera.magic.MagicESignatureCropActivity;
import com.evernote.android.multishotcamera.util.ESignatureHelper;
import com.evernote.android.multishotcamera.view.ESignatureContainer;
import com.evernote.android.multishotcamera.view.ESignatureImageView;
import com.evernote.android.multishotcamera.view.ScannerUpgradeDialog;
import com.evernote.android.multishotcamera.CameraTileTest;
import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomDocumentImpl;
import com.evernote.skitchkit.models.parsing.SkitchDomDocumentParser;
import com.evernote.skitchkit.operations.RemoveNodeOperation;
import com.evernote.skitchkit.operations.TranslateSignOperation;
import com.evernote.skitchkit.signs.DaltetroDomSign;
import com.evernote.skitchkit.signs.DaltetroDomSignImpl;
import com.evernote.skitchkit.signs.TranslateExistingSignView;
import com.evernote.skitchkit.views.DaltetroPDFDocumentView;
import com.obnevio.gallery.ui.GalleryMainActivity;
import com.obnevio.scannable.MagicGalleryToolsTest;
import com.obnevio.scannable.ScannerFilesActivity;
import com.obnevio.scannable.pdf.PDFActivity;
import com.obnevio.scannable.toolpage.ToolPageCameraActivity;

import daltetro.style.ToolType;
import daltetro.transform.FitMatrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.StringReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.camera.CameraPicture;

/** A two-page PDF opens in the viewer and in markup; a marked-up save meets iText's licence check, a non-PDF is refused. */
@RunWith(start.HostRunner.class)
public class PdfMarkupTest {

    @Test
    public void twoPagePdfShowsBothPagesAndTheMarkupSaveIsRefusedByTheLicenceCheck() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "two.pdf");
        try (PDDocument pdf = new PDDocument()) {
            pdf.addPage(new PDPage(PDRectangle.A5));
            pdf.addPage(new PDPage(PDRectangle.A5));
            pdf.save(file);
        }
        Activity viewer = Robolectric.buildActivity(PDFActivity.class, PDFActivity.buildAnnotateIntent(
                RuntimeEnvironment.getApplication(), Uri.fromFile(file), null, ToolType.PEN, null, false, null))
                .setup().get();
        DaltetroPDFDocumentView pages = settle(viewer).findViewById(R.id.pdf_document_view);
        waitUntil(() -> pages.getPageCount() == 2); // the document is read off the main thread
        assertEquals(2, pages.getPageCount());

        Activity markup = open(Uri.fromFile(file));
        DaltetroPDFDocumentView marked = markup.findViewById(R.id.pdf_document_view);
        waitUntil(() -> marked.getPageCount() == 2);
        assertEquals(2, marked.getPageCount());
        long t = android.os.SystemClock.uptimeMillis();
        marked.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        marked.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, 90, 0));
        marked.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 120, 0));
        markup.findViewById(R.id.markup_bar_second_action).performClick();
        settle(markup);
        waitUntil(() -> markup.getString(R.string.markup_pdf_save_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(markup.getString(R.string.markup_pdf_save_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFileThatIsNoPdfGetsAMessage() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.pdf");
        try (FileWriter out = new FileWriter(file)) {
            out.write("plain text");
        }
        Activity markup = open(Uri.fromFile(file));
        waitUntil(() -> markup.getString(R.string.markup_pdf_open_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(markup.getString(R.string.markup_pdf_open_failed), ShadowToast.getTextOfLatestToast());
    }

    /** A signature deleted from a page and the delete undone: the signature is back on the page. */
    @Test
    public void anUndoneSignatureDeleteBringsTheSignatureBack() {
        DaltetroDomDocumentImpl page = new DaltetroDomDocumentImpl(600, 800);
        DaltetroDomSign sign = new DaltetroDomSignImpl();
        page.add(sign);
        RemoveNodeOperation delete = new RemoveNodeOperation(page, sign);
        delete.apply();
        delete.unapply();
        assertEquals(Arrays.asList(sign), page.getTextLayer().getChildren());
    }

    /** A signature moved onto a page read back with its background layer alone: it leaves the page it came from. */
    @Test
    public void aSignatureMovedToAPageWithoutATextLayerLeavesItsFormerPage() {
        DaltetroDomDocumentImpl one = new DaltetroDomDocumentImpl(600, 800);
        DaltetroDomDocument two = new SkitchDomDocumentParser().parse(new StringReader(
                "{\"type\":\"Document\",\"children\":[{\"type\":\"Layer\",\"layerId\":\"__background__\"}]}"));
        DaltetroDomSign sign = new DaltetroDomSignImpl();
        one.add(sign);
        new TranslateSignOperation(new TranslateExistingSignView(sign, new FitMatrix()), new FitMatrix(), one, two, 1, false).apply();
        assertEquals(Arrays.asList(), one.getTextLayer().getChildren());
        assertEquals(Arrays.asList(sign), two.getTextLayer().getChildren());
    }

    /** A signature moved onto a page that holds three already: the move is refused, and the signature stays on its page. */
    @Test
    public void aSignatureThatAFullPageRefusesStaysOnItsOwnPage() {
        DaltetroDomDocumentImpl one = new DaltetroDomDocumentImpl(600, 800), full = new DaltetroDomDocumentImpl(600, 800);
        DaltetroDomSign sign = new DaltetroDomSignImpl();
        one.add(sign);
        for (int i = 0; i < 3; i++) {
            full.add((DaltetroDomSign) new DaltetroDomSignImpl());
        }
        TranslateSignOperation move = new TranslateSignOperation(new TranslateExistingSignView(sign, new FitMatrix()),
                new FitMatrix(), one, full, 1, false);
        assertTrue(move.isLimited()); // the drawing view then shows the limit and applies nothing
        assertEquals(Arrays.asList(sign), one.getTextLayer().getChildren());
    }

    /** Sign on a PDF of one's own opened from Files: a signature cut from a picture ticked in the album is listed; touched,
     *  it goes on the page, where its colour and thickness change, and a thinner one shows other pixels. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the signature's pixels as Android makes them
    public void aSignatureFromAPictureIsPlacedOnThePageRecolouredAndThinned() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "signature.png"); // a pen's stroke on paper, as a camera sees it
        Bitmap paper = Bitmap.createBitmap(160, 80, Bitmap.Config.ARGB_8888);
        paper.eraseColor(Color.rgb(230, 230, 230));
        for (int x = 20; x < 140; x++) {
            for (int y = 25; y < 56; y++) { // black in its middle, lighter greys to its edges
                int grey = Math.min(230, Math.abs(y - 40) * 16);
                paper.setPixel(x, y, Color.rgb(grey, grey, grey));
            }
        }
        onThePhone(picture, paper);
        Activity viewer = signMenu();
        touch(viewer.findViewById(R.id.tv_add_signature_add));
        waitUntil(() -> inDialog(R.id.tv_import_esignature) != null);
        touch(inDialog(R.id.tv_import_esignature));
        Activity album = CameraTileTest.next(viewer, GalleryMainActivity.class);
        RecyclerView grid = album.findViewById(R.id.album_recycler_view);
        waitUntil(() -> grid.getChildCount() == 1 && onScreen(grid.getChildAt(0).findViewById(R.id.album_item_check_box)));
        touch(grid.getChildAt(0).findViewById(R.id.album_item_check_box)); // ticked
        waitUntil(() -> shown(album, R.id.album_menu_finish));
        touch(album.findViewById(R.id.album_menu_finish)); // Done
        waitUntil(album::isFinishing);
        assertTrue("the album returns", album.isFinishing());
        shadowOf(viewer).receiveResult(album.getIntent(), shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        cut(viewer);
        RecyclerView list = viewer.findViewById(R.id.recycler_view);
        waitUntil(() -> list.getChildCount() == 1 && onScreen(list.getChildAt(0)));
        touch(list.getChildAt(0).findViewById(R.id.iv_esignature));
        ESignatureContainer page = viewer.findViewById(R.id.esignature_container);
        RecyclerView colours = viewer.findViewById(R.id.sign_menu_edit_color_view);
        waitUntil(() -> page.getChildCount() == 1 && colours.getChildCount() > 2 && onScreen(colours.getChildAt(2)));
        ESignatureImageView placed = (ESignatureImageView) page.getChildAt(0);
        touch(colours.getChildAt(2).findViewById(R.id.view_color));
        waitUntil(() -> ESignatureHelper.getCOLORS().get(2).equals(placed.getMCurSampleColor()));
        assertEquals(ESignatureHelper.getCOLORS().get(2), placed.getMCurSampleColor());
        SeekBar thickness = viewer.findViewById(R.id.sign_thickness);
        Bitmap coloured = signature(placed);
        touch(thickness); // the middle: half of the default 75
        waitUntil(() -> Math.abs(placed.getSampleSimilarityPercent() - 50) <= 2 && signature(placed) != coloured);
        assertEquals(50, placed.getSampleSimilarityPercent(), 2);
        Bitmap half = signature(placed);
        slide(thickness, 0.1f); // thinner still
        waitUntil(() -> placed.getSampleSimilarityPercent() < 20 && signature(placed) != half);
        assertFalse("a thinner signature shows other pixels", signature(placed).sameAs(half));
    }

    /** A free user's signatures: one scanned is listed beside one from a picture, and a third Add offers the upgrade. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void aScannedSignatureIsListedAndAFreeUsersThirdOffersTheUpgrade() throws Exception {
        Activity viewer = signMenu();
        for (int colour : new int[] {0xff33cc66, 0xffcc6633}) {
            scanned(viewer, colour);
        }
        RecyclerView list = viewer.findViewById(R.id.recycler_view);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
        touch(viewer.findViewById(R.id.tv_add_signature_add));
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ScannerUpgradeDialog);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ScannerUpgradeDialog);
        ShadowDialog.getLatestDialog().onBackPressed(); // the offer declined: a listed one is deleted instead
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing() && onScreen(list.getChildAt(0)));
        hold(list.getChildAt(0).findViewById(R.id.iv_esignature)); // a long press shows each one's cross
        waitUntil(() -> whole(list.getChildAt(0).findViewById(R.id.iv_delete)));
        assertTrue(whole(list) && whole(list.getChildAt(0).findViewById(R.id.iv_delete)));
        touch(list.getChildAt(0).findViewById(R.id.iv_delete));
        waitUntil(() -> inDialog(android.R.id.button1) != null);
        touch(inDialog(android.R.id.button1)); // Delete
        waitUntil(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** The placed signature's zoom and delete handles, and the PDF settings' cancel and confirm, each show a picture of its own. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void aPlacedSignaturesHandlesAndTheSettingsButtonsShowPicturesOfTheirOwn() throws Exception {
        Activity viewer = signMenu();
        RecyclerView list = viewer.findViewById(R.id.recycler_view);
        scanned(viewer, 0xff3366cc);
        waitUntil(() -> list.getChildCount() == 1 && onScreen(list.getChildAt(0)));
        touch(list.getChildAt(0).findViewById(R.id.iv_esignature));
        ESignatureContainer page = viewer.findViewById(R.id.esignature_container);
        waitUntil(() -> page.getChildCount() == 1 && ((ESignatureImageView) page.getChildAt(0)).isSelect()); // its handles shown
        Set<Integer> shown = new HashSet<>();
        for (String handle : new String[] {"controlDrawable", "deleteDrawable"}) {
            java.lang.reflect.Field drawn = ESignatureImageView.class.getDeclaredField(handle);
            drawn.setAccessible(true);
            shown.add(((GradientDrawable) drawn.get(page.getChildAt(0))).getColor().getDefaultColor());
        }
        Activity made = Robolectric.buildActivity(PDFActivity.class, PDFActivity.buildAnnotateIntent(viewer, viewer.getIntent().getData(),
                null, ToolType.PAN, null, false, null)).setup().visible().get(); // the viewer as a PDF just made opens it, with Settings
        waitUntil(() -> shown(made, R.id.navi_setting_ll));
        touch(made.findViewById(R.id.navi_setting_ll));
        waitUntil(() -> inDialog(R.id.amsc_settings_cancel) != null && inDialog(R.id.amsc_settings_complete) != null);
        for (int button : new int[] {R.id.amsc_settings_cancel, R.id.amsc_settings_complete}) {
            shown.add(((GradientDrawable) ((ImageView) inDialog(button)).getDrawable()).getColor().getDefaultColor());
        }
        assertEquals(4, shown.size());
    }

    /** The bitmap written to the file as a PNG, the phone's picture as the album lists it, readable. */
    public static void onThePhone(File picture, Bitmap bitmap) throws Exception {
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues row = new ContentValues();
        row.put("_data", picture.getPath());
        row.put("mime_type", "image/png");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, "android.permission.READ_MEDIA_IMAGES");
    }

    /** The picture that the placed signature draws. */
    private static Bitmap signature(ESignatureImageView placed) {
        try {
            java.lang.reflect.Field drawn = ESignatureImageView.class.getDeclaredField("mBitmap");
            drawn.setAccessible(true);
            return (Bitmap) drawn.get(placed);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A finger's tap on the bar at that part of its width, sent through its window. */
    private static void slide(View bar, float part) {
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            bar.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + bar.getWidth() * part, at[1] + bar.getHeight() / 2f, 0));
        }
    }

    /** The view shows whole in its window: none of it cut off. */
    private static boolean whole(View view) {
        android.graphics.Rect seen = new android.graphics.Rect();
        return onScreen(view) && view.getGlobalVisibleRect(seen) && seen.height() == view.getHeight() && seen.width() == view.getWidth();
    }

    /** A finger held on the view past the long-press time, then lifted, sent through its window. */
    private static void hold(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A PDF of one's own of two pages, kept in Files, opened by a touch on its row; its Sign touched, the menu's list loaded. */
    private static Activity signMenu() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "contract.pdf");
        try (PDDocument pdf = new PDDocument()) {
            pdf.addPage(new PDPage(PDRectangle.A5));
            pdf.addPage(new PDPage(PDRectangle.A5));
            pdf.save(file);
        }
        AtomicReference<Document> kept = new AtomicReference<>();
        MagicPresenter.getInstance(RuntimeEnvironment.getApplication()).addPdfToRecent(Uri.fromFile(file), null, new AddDocumentCallback() {
            @Override
            public void onSuccess(Document document) {
                kept.set(document);
            }

            @Override
            public void onFailed(String message) {
            }
        });
        waitUntil(() -> kept.get() != null);
        Activity files = Robolectric.buildActivity(ScannerFilesActivity.class).setup().visible().get();
        RecyclerView rows = files.findViewById(R.id.amsc_rv_recent_list);
        waitUntil(() -> rows.getChildCount() == 1 && onScreen(rows.getChildAt(0)));
        touch(rows.getChildAt(0));
        Activity viewer = CameraTileTest.next(files, PDFActivity.class);
        waitUntil(() -> shown(viewer, R.id.navi_sign_ll));
        touch(viewer.findViewById(R.id.navi_sign_ll));
        waitUntil(() -> shown(viewer, R.id.sign_menu_empty_tips)); // the list loaded: none yet
        assertTrue(onScreen(viewer.findViewById(R.id.tv_add_signature_add)));
        return viewer;
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id) != null && onScreen(activity.findViewById(id));
    }

    /** The view of that id in the dialog shown last, if it shows. */
    private static View inDialog(int id) {
        View view = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(id);
        return view != null && onScreen(view) ? view : null;
    }

    /** The picture's cut, finished as it is, handed back to the viewer. */
    private static void cut(Activity viewer) throws Exception {
        Activity crop = CameraTileTest.next(viewer, MagicESignatureCropActivity.class);
        waitUntil(() -> onScreen(crop.findViewById(R.id.amsc_crop_complete)));
        touch(crop.findViewById(R.id.amsc_crop_complete));
        waitUntil(crop::isFinishing);
        shadowOf(viewer).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    private static Activity open(Uri uri) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarkupPDFActivity.class)
                .setAction(MarkupPDFActivity.ACTION_ANNOTATE).setDataAndType(uri, "application/pdf")
                .putExtra(MarkupPDFActivity.EXTRA_TOOL_TYPE, ToolType.PEN);
        return settle(Robolectric.buildActivity(MarkupPDFActivity.class, intent).setup().get());
    }

    private static Activity settle(Activity activity) throws Exception {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /** A signature placed on page 2, moved and turned by its zoom handle, then Export: the document is written as the markup's
     *  save writes it, page 2 holding the sign where and as it shows, and the user is told what that save tells (the write
     *  meets iText's licence check). */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void aSignaturePlacedOnPageTwoGoesIntoTheDocumentThatExportWrites() throws Exception {
        Activity viewer = signMenu();
        scanned(viewer, 0xff3366cc);
        DaltetroPDFDocumentView pages = viewer.findViewById(R.id.pdf_document_view);
        waitUntil(() -> pages.getPageCount() == 2);
        int[] at = new int[2];
        pages.getLocationInWindow(at);
        float x = at[0] + pages.getWidth() / 2f, bottom = at[1] + pages.getHeight() - 10;
        MagicGalleryToolsTest.drag(viewer.getWindow().getDecorView(), x, bottom, x, bottom - pages.getHeight() * 0.7f);
        assertEquals(1, pages.findHitIndex(pages.getWidth() / 2f, pages.getHeight() / 2f)); // page 2 in the middle
        RecyclerView list = viewer.findViewById(R.id.recycler_view);
        waitUntil(() -> list.getChildCount() == 1 && onScreen(list.getChildAt(0)));
        touch(list.getChildAt(0).findViewById(R.id.iv_esignature));
        ESignatureContainer placed = viewer.findViewById(R.id.esignature_container);
        waitUntil(() -> placed.getChildCount() == 1);
        ESignatureImageView sign = (ESignatureImageView) placed.getChildAt(0);
        View window = viewer.getWindow().getDecorView();
        float dp = viewer.getResources().getDisplayMetrics().density;
        placed.getLocationInWindow(at);
        float[] shown = drawn(sign);
        MagicGalleryToolsTest.drag(window, at[0] + shown[8], at[1] + shown[9], at[0] + shown[8] - 40 * dp, at[1] + shown[9] + 60 * dp);
        shown = drawn(sign);
        float handleX = shown[4] + 8 * dp, handleY = shown[5] + 8 * dp; // the zoom handle: the frame's corner, 8 dp off the picture's
        float[] turned = {handleX, handleY};
        Matrix turn = new Matrix();
        turn.setRotate(30, shown[8], shown[9]);
        turn.postScale(1.2f, 1.2f, shown[8], shown[9]);
        turn.mapPoints(turned);
        MagicGalleryToolsTest.drag(window, at[0] + handleX, at[1] + handleY, at[0] + turned[0], at[1] + turned[1]);
        viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitUntil(() -> shown(viewer, R.id.btn_next_export));
        float[] last = drawn(sign);
        assertTrue("turned", Math.abs(last[3] - last[1]) > 10 * dp); // its top edge no longer level
        touch(viewer.findViewById(R.id.btn_next_export));
        waitUntil(() -> viewer.getString(R.string.markup_pdf_save_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(viewer.getString(R.string.markup_pdf_save_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(1), pages.getAnnotatedPages()); // the written document: a sign on page 2 alone
        DaltetroDomSign inDocument = (DaltetroDomSign) pages.getMultipageDocument().getPage(2).getTextLayer().getChildren().get(0);
        assertArrayEquals(Arrays.copyOf(last, 8), inDocument.getPoints(), 1f); // its corners where the page showed them
    }

    /** The placed signature drawn as the screen draws it: its picture's corners (LT, RT, RB, LB) and centre, in the page's pixels. */
    private static float[] drawn(ESignatureImageView placed) {
        Matrix seen = new Matrix();
        placed.draw(new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
                seen.set(matrix);
            }
        });
        seen.postTranslate(placed.getLeft(), placed.getTop());
        float w = signature(placed).getWidth(), h = signature(placed).getHeight();
        float[] points = {0, 0, w, 0, w, h, 0, h, w / 2, h / 2};
        seen.mapPoints(points);
        return points;
    }

    /** A signature scanned from the Sign menu's Add (a picture of that colour), cut and handed back to the viewer. */
    private static void scanned(Activity viewer, int colour) throws Exception {
        CameraPicture.set(MagicCameraCardTabsTest.picture(colour));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        touch(viewer.findViewById(R.id.tv_add_signature_add));
        waitUntil(() -> inDialog(R.id.tv_scan_esignature) != null);
        touch(inDialog(R.id.tv_scan_esignature));
        Activity camera = CameraTileTest.next(viewer, ToolPageCameraActivity.class);
        touch(camera.findViewById(R.id.scan_take_photo));
        waitUntil(camera::isFinishing);
        CameraPicture.set(null);
        shadowOf(viewer).receiveResult(camera.getIntent(), shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        cut(viewer);
    }
}
