/*
 * Reads a PDF through the content resolver, lets DomPdfRenderer export the document's pages with
 * the given title, and writes the stamped result to outputFile. Returns true on success. Returns
 * false when the document or its child list is null, or when any step throws.
 */
package com.evernote.markup.tasks;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;

import com.evernote.skitchkit.models.DaltetroMultipageDomDocument;
import com.itextpdf.license.LicenseKey;
import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

import app.pdf2.DomPdfRenderer;
import app.pdf2.PdfContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class SummaryPdfWriter {
    public Boolean write(Context context, Uri inputUri, DaltetroMultipageDomDocument document, File outputFile, Resources resources, String title){

        if (document == null || document.getChildren() == null) {
            return false;
        } else {

            OutputStream outputStream = null;
            PdfStamper stamper = null;
            try {
                PdfReader reader;

                LicenseKey.loadLicenseFile(context.getAssets().open("itextkey.xml"));

                InputStream inputStream = context.getContentResolver().openInputStream(inputUri);

                Document pdfDocument = new Document();

                outputStream = new FileOutputStream(outputFile);

                reader = new PdfReader(inputStream, "".getBytes());
                // Uses the same incremental append mode as the main PDF task, so the input's
                // original bytes are kept and the changes are appended after them.
                stamper = new PdfStamper(reader, outputStream, '1', true);
                pdfDocument.open();

                PdfContext pdfContext = new PdfContext(stamper, reader, pdfDocument, context.getResources());
                DomPdfRenderer pdfRendererWriter = new DomPdfRenderer(pdfContext);
                pdfRendererWriter.exportPages(document, resources, context, inputUri, title);

                pdfDocument.close();
                stamper.close();
                outputStream.close();

            } catch (Exception e) {
                // On failure the stamper and the stream are closed quietly and the partly written
                // outputFile is deleted, so this call leaves no partial file behind.
                Log.e("CreatePdfTask", e.toString(), e);
                if (stamper != null) {
                    try { stamper.close(); } catch (Exception ignored) { }
                }
                if (outputStream != null) {
                    try { outputStream.close(); } catch (Exception ignored) { }
                    outputFile.delete();
                }
                return false;
            }
        }

        return true;
    }
}
