/*
 * Builds an annotated PDF on a background thread and copies it to the destination URI's path. When
 * horizontal label data has been set, a PdfExporter first generates outputFile; that file is then
 * read and stamped in append mode, pairing each PDF page with the document page of the same
 * number. Without a summary the stamped PDF goes straight to a temporary file. With includeSummary
 * it goes to a second temporary file, which SummaryPdfWriter reads to produce the first one.
 * onPostExecute broadcasts the URI, the success flag, the summary flag and the elapsed time.
 */
package com.evernote.markup.tasks;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.evernote.skitchkit.models.DaltetroMultipageDomDocument;
import com.evernote.util.FileUtils2;
import com.itextpdf.license.LicenseKey;
import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.RandomAccessFileOrArray;

import app.markup.PdfExporter;
import app.pdf2.DomPdfRenderer;
import app.pdf2.DomPdfWriter;
import app.pdf2.PdfContext;
import app.scan.ScannableIntentKt;
import app.shadow.ShadowSettings;
import daltetro.style.ResourceSizes;
import app.daltetro.Stopwatch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class CreateRichPDFTask extends AsyncTask<Void, Void, Boolean> {

    private final File outputFile;
    private final String title;
    private ArrayList<String> horizontalLabels;
    private int[] horizontalIndexes;
    private Point horizontalOffset;
    protected DaltetroMultipageDomDocument document;
    protected Uri uri;
    private final Stopwatch timer = new Stopwatch();
    protected DomPdfRenderer pdfWriter;
    protected boolean includeSummary;
    protected Resources resources;
    private final Application application;

    public CreateRichPDFTask(Application application, Uri uri, File outputFile, DaltetroMultipageDomDocument document, boolean includeSummary, String title) {
        this.application = application;
        this.uri = uri;
        this.document = document;
        this.outputFile = outputFile;
        this.resources = application.getResources();
        this.includeSummary = includeSummary;
        this.title = title;
    }

    /**
     * Must be called before execute for the label PDF to be generated; if labels or offset stay
     * null, doInBackground skips generation and expects outputFile to already hold a PDF.
     */
    public void setHorizontalData(ArrayList<String> labels, int[] indices, Point labelOffset) {
        horizontalLabels = labels;
        horizontalIndexes = indices;
        horizontalOffset = labelOffset;
    }

    @Override
    public Boolean doInBackground(Void... params) {

        // The timer runs from here until onPostExecute, so the reported time covers the whole
        // background save, early failures included.
        timer.start();

        if (document == null || document.getChildren() == null) {
            return false;
        } else {
            if (horizontalLabels != null && horizontalOffset != null) {
                PdfExporter pdfExporter = new PdfExporter();
                pdfExporter.generatePdf(application, outputFile, horizontalLabels, horizontalIndexes, horizontalOffset);
            }

            InputStream inputStream = null;
            OutputStream outputStream = null;
            File tempFile = null;
            File summaryTempFile = null;
            try {
                PdfReader reader;
                PdfStamper stamper;

                LicenseKey.loadLicenseFile(application.getAssets().open("itextkey.xml"));

                inputStream = new FileInputStream(outputFile);
                // Both temp files are created up front so that the finally block can delete them
                // on every path; only tempFile is ever copied to the destination.
                tempFile = File.createTempFile("pdf", "pdf");
                summaryTempFile = File.createTempFile("summarypdf", "summarypdf");

                Document pdfDocument = new Document();

                // With a summary, the stamped PDF is only an intermediate: it goes to
                // summaryTempFile, and SummaryPdfWriter later writes the final output into
                // tempFile.
                if (includeSummary) {
                    outputStream = new FileOutputStream(summaryTempFile);
                } else {
                    outputStream = new FileOutputStream(tempFile);
                }

                reader = new PdfReader(new RandomAccessFileOrArray(inputStream),
                        "".getBytes());
                // Append mode writes the annotations as an incremental update after the original
                // PDF bytes instead of rewriting the whole file.
                stamper = new PdfStamper(reader, outputStream, '1', true);

                pdfDocument.open();
                PdfContext pdfContext = new PdfContext(stamper, reader, pdfDocument, application.getResources());
                pdfWriter = new DomPdfRenderer(pdfContext);

                ShadowSettings style = new ResourceSizes(application).shadowStyle();
                pdfWriter.setStyleOptions(style);

                DomPdfWriter writer = new DomPdfWriter();
                writer.writeDaltetroInfo(document, stamper);

                // PDF pages are numbered from 1, and the loop count comes from the PDF's page
                // count, not from the document's.
                for (int i = 1; i <= reader.getNumberOfPages(); ++i) {
                    pdfWriter.beginPage(document.getPage(i), i);
                }
                // Closing the stamper writes the result, so it must happen before the summary step
                // reads that file; the finally block closes the streams again and ignores any
                // IOException.
                pdfDocument.close();
                stamper.close();
                outputStream.close();
                inputStream.close();

                if (includeSummary) {
                    SummaryPdfWriter summaryWriter = new SummaryPdfWriter();
                    summaryWriter.write(application, Uri.fromFile(summaryTempFile), document, tempFile, resources, title);
                }
                // The destination is resolved through uri.getPath(), so uri must refer to a
                // filesystem path.
                FileUtils2.copyFile(tempFile, new File(uri.getPath()));
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                if (summaryTempFile.exists()) {
                    summaryTempFile.delete();
                }

            } catch (Exception e) {
                // Any failure is logged and reported as false, while the finally block still
                // closes the streams and removes both temp files.
                Log.e("CreatePdfTask", e.toString(), e);
                return false;
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException ignored) {
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
                if (tempFile != null && tempFile.exists()) {
                    tempFile.delete();
                }
                if (summaryTempFile != null && summaryTempFile.exists()) {
                    summaryTempFile.delete();
                }
            }

            // Reached only when the try block completed without an exception.
            return true;
        }
    }


    @Override
    protected void onPostExecute(Boolean success) {
        timer.stop();
        Intent broadcast = new Intent("com.evernote.markup.pdfDone");
        broadcast.putExtra("uri", uri);
        broadcast.putExtra("success", success);
        broadcast.putExtra("included_summary_page", includeSummary);
        broadcast.putExtra("timeToSave", timer.elapsedMillis());
        ScannableIntentKt.sendScannableBroadcast(application, broadcast);
    }
}
