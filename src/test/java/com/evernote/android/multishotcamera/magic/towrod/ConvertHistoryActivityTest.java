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
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import com.obnevio.scannable.ScannerServiceTest;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
