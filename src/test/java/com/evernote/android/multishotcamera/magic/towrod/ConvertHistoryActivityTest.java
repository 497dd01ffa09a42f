package com.evernote.android.multishotcamera.magic.towrod;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.shows;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.R;
import com.evernote.android.multishotcamera.magic.MagicCameraActivity;
import com.evernote.android.multishotcamera.magic.towrod.http.UploadFileBody;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import com.obnevio.scannable.ScannerServiceTest;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The PDF convert screen: its PDF list, and its Converted tab as the scanner service (the stand-in) lists it. */
@RunWith(start.HostRunner.class)
public class ConvertHistoryActivityTest {

    @Before
    public void signIn() throws Exception {
        new ScannerServiceTest().signIn();
    }

    @Test
    public void theConvertedTabOpenedAgainListsTheFileConvertedBefore() throws Exception {
        Activity history = Robolectric.buildActivity(ConvertHistoryActivity.class).setup().visible().get();
        RecyclerView files = importPdf(history);
        String name = ((TextView) files.getChildAt(0).findViewById(R.id.amsc_file_name)).getText().toString();
        files.getChildAt(0).findViewById(R.id.amsc_pdf_convert).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.amsc_convert_to_word).performClick();
        waitUntil(() -> shadowOf(history).peekNextStartedActivity() != null); // converted: its preview opens
        history.finish();
        Activity again = Robolectric.buildActivity(ConvertHistoryActivity.class).setup().visible().get();
        again.findViewById(R.id.amsc_converted).performClick();
        waitUntil(() -> again.findViewById(R.id.rv_converted) != null && shows(again.findViewById(R.id.rv_converted), name));
        assertTrue(shows(again.findViewById(R.id.rv_converted), name));
    }

    @Test
    public void thePdfListEndsWithNoConvertOrAiAnalysisButtons() throws Exception {
        RecyclerView files = importPdf(Robolectric.buildActivity(ConvertHistoryActivity.class).setup().visible().get());
        waitUntil(() -> files.getChildCount() == 2); // the PDF's row and the list's end
        assertEquals(2, files.getChildCount());
        assertFalse(shows(files.getChildAt(1), "Convert") || shows(files.getChildAt(1), "AI analysis"));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void theCameraPdfTabShowsItsEntriesInWordsAndEachTapDoesItsOwnJob() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity camera = Robolectric.buildActivity(MagicCameraActivity.class, new Intent(RuntimeEnvironment.getApplication(), MagicCameraActivity.class)
                .putExtra("extra_tab_type", "pdfconvert")).setup().visible().get();
        int[] entries = {R.id.pdf_local_translate, R.id.pdf_wechat_translate, R.id.cl_convert_history_pdf, R.id.cl_convert_history_converted};
        String[] words = {"Import a PDF from this phone", "Import a PDF from WeChat", "PDF files", "Converted files"};
        waitUntil(() -> camera.findViewById(entries[3]) != null && camera.findViewById(entries[3]).getHeight() > 0);
        for (int i = 0; i < entries.length; i++) {
            assertTrue(words[i], camera.findViewById(entries[i]).getHeight() > 0 && shows(camera.findViewById(entries[i]), words[i]));
        }
        while (shadowOf(camera).getNextStartedActivity() != null) {
            // what the camera started on its own
        }
        camera.findViewById(entries[0]).performClick(); // the phone's file picker, for PDFs
        assertEquals("application/pdf", ((Intent) shadowOf(camera).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        camera.findViewById(entries[1]).performClick(); // no WeChat on this phone: the user is told
        waitUntil(() -> camera.getString(R.string.messaging_app_not_installed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(camera.getString(R.string.messaging_app_not_installed), ShadowToast.getTextOfLatestToast());
        for (int tab = 0; tab < 2; tab++) { // the history, on its PDF tab and on its Converted tab
            camera.findViewById(entries[2 + tab]).performClick();
            Intent history = shadowOf(camera).getNextStartedActivity();
            assertEquals(ConvertHistoryActivity.class.getName(), history.getComponent().getClassName());
            assertEquals(tab, history.getIntExtra(ConvertHistoryActivity.PDF_INDEX_KEY, -1));
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void theImportSheetShowsItsTwoChoicesAndItsCloseWhichClosesIt() throws Exception {
        Activity history = Robolectric.buildActivity(ConvertHistoryActivity.class).setup().visible().get();
        View add = history.findViewById(R.id.amsc_import_pdf_file);
        waitUntil(() -> add.getWidth() > 0);
        add.performClick();
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        View close = sheet.findViewById(R.id.amsc_close);
        waitUntil(() -> close.getHeight() > 0);
        assertTrue(shows(sheet.findViewById(R.id.amsc_import_from_phone), "Import a PDF from this phone"));
        assertTrue(shows(sheet.findViewById(R.id.amsc_import_from_wechat), "Import a PDF from WeChat"));
        assertTrue(sheet.findViewById(R.id.amsc_import_from_wechat).getHeight() > 0 && ((android.widget.ImageView) close).getDrawable() != null);
        close.performClick();
        assertFalse(sheet.isShowing());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void twoConversionsShowAsTwoRowsOnOneScreen() throws Exception {
        Activity history = Robolectric.buildActivity(ConvertHistoryActivity.class).setup().visible().get();
        RecyclerView files = importPdf(history);
        for (int type : new int[] {R.id.amsc_convert_to_word, R.id.amsc_convert_to_excel}) {
            files.getChildAt(0).findViewById(R.id.amsc_pdf_convert).performClick();
            ShadowDialog.getLatestDialog().findViewById(type).performClick();
            waitUntil(() -> shadowOf(history).getNextStartedActivity() != null); // converted: its preview opens
        }
        history.findViewById(R.id.amsc_converted).performClick();
        waitUntil(() -> history.findViewById(R.id.rv_converted) != null && ((RecyclerView) history.findViewById(R.id.rv_converted)).getChildCount() == 2);
        RecyclerView converted = history.findViewById(R.id.rv_converted);
        assertEquals(2, converted.getChildCount());
        assertTrue(converted.getChildAt(1).getHeight() > 0 && converted.getChildAt(1).getBottom() <= converted.getHeight());
    }

    /** The PDF's upload sent again (a retry of its request): the new request gets the whole file, and the progress ends done. */
    @Test
    public void anUploadSentAgainGoesWholeToTheNewRequest() throws Exception {
        File pdf = pdf();
        long[] last = new long[2];
        UploadFileBody upload = new UploadFileBody(RequestBody.create(MediaType.parse("application/pdf"), pdf),
                (current, total, done) -> { last[0] = current; last[1] = done ? 1 : 0; });
        upload.writeTo(new Buffer()); // the first request, which failed
        Buffer again = new Buffer();
        upload.writeTo(again);
        assertEquals(pdf.length(), again.size());
        assertEquals(pdf.length(), last[0]);
        assertEquals(1, last[1]);
    }

    /** A PDF on the phone. */
    public static File pdf() throws Exception {
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Minutes.pdf");
        Document document = new Document();
        PdfWriter.getInstance(document, new FileOutputStream(pdf));
        document.open();
        document.add(new Paragraph("Rent 900 euros"));
        document.close();
        return pdf;
    }

    /** A PDF of the phone's, imported on the convert screen: the list that shows it. */
    private static RecyclerView importPdf(Activity history) throws Exception {
        File pdf = pdf();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View add = history.findViewById(R.id.amsc_import_pdf_file);
        waitUntil(() -> add.getWidth() > 0);
        add.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.amsc_import_from_phone).performClick();
        shadowOf(history).receiveResult(shadowOf(history).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setDataAndType(Uri.fromFile(pdf), "application/pdf"));
        RecyclerView files = history.findViewById(R.id.rv_file_list);
        waitUntil(() -> files.getChildCount() > 0);
        return files;
    }
}
