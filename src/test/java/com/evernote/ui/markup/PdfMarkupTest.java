package com.evernote.ui.markup;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;

import com.evernote.R;
import com.evernote.skitchkit.views.DaltetroPDFDocumentView;
import com.obnevio.scannable.pdf.PDFActivity;

import daltetro.style.ToolType;

import java.io.File;
import java.io.FileWriter;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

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
}
