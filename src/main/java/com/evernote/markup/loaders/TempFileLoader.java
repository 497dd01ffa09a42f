/*
 * Copies a PDF from a URI into a new temp file in the cache directory and returns a DocumentState
 * for it. It first tries to read the source as a Daltetro-annotated PDF. On RenderException it
 * copies the raw bytes through the ContentResolver instead. On BadPasswordException it sets a
 * flag, exposed through isPasswordRequired, and returns null. The finished temp file backs
 * separate preview and overlay page providers. The title comes from the PDF or else from the URI's
 * display name, and other failures are reported and yield null.
 */
package com.evernote.markup.loaders;

import app.pdf.PdfPageProvider;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.loader.content.AsyncTaskLoader;

import app.pdfname.DisplayNameResolver;

import com.evernote.skitchkit.models.DaltetroMultiPageDomDocumentImpl;
import com.evernote.skitchkit.models.DaltetroMultipageDomDocument;
import com.evernote.util.SystemUtils;
import com.itextpdf.text.exceptions.BadPasswordException;

import app.data.DocumentState;

import pageproducer.PageProducer;

import app.pdf2.RenderException;
import app.pdf2.DomPdfReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class TempFileLoader extends AsyncTaskLoader<DocumentState> {
    /**
     * Set only by a BadPasswordException during the latest load. Callers read it after a null
     * result to tell a password failure apart from other failures.
     */
    private boolean passwordRequired;
    private final Uri uri;

    public TempFileLoader(Context c, Uri uri) {
        super(c);
        this.uri = uri;
    }

    public boolean isPasswordRequired() {
        return this.passwordRequired;
    }

    @Override
    public DocumentState loadInBackground() {
        // Reset first so a password failure from an earlier load isn't reported again.
        this.passwordRequired = false;
        if (this.uri == null) {
            return null;
        }
        ContentResolver resolver = getContext().getContentResolver();
        File destination = getContext().getCacheDir();
        try {
            // The suffix has no dot, so the generated name ends in "pdf" rather than ".pdf".
            File tempFile = File.createTempFile("temp", "pdf", destination);
            DaltetroMultipageDomDocument parsedDocument = null;
            try {
                // A Daltetro-annotated PDF is read from the URI's path as a local file and is
                // written into tempFile. The fallback copy opens the same URI through the
                // ContentResolver instead.
                parsedDocument = new DomPdfReader().readDaltetroDocument(new File(this.uri.getPath()), tempFile).getDocument();
            } catch (RenderException e) {
                // Not readable as a Daltetro document: copy the raw content into the temp file
                FileOutputStream writer = new FileOutputStream(tempFile);
                // The writer is closed in the outer finally, even when opening the input stream
                // throws.
                try {
                    InputStream reader = resolver.openInputStream(this.uri);
                    try {
                        // The 512 KiB buffer means a 1,200,000-byte source copies in three reads:
                        // 524288, 524288 and 151424 bytes. A fourth read then returns -1 and ends
                        // the loop.
                        byte[] buffer = new byte[524288];
                        int bytesRead = reader.read(buffer);
                        while (bytesRead != -1) {
                            writer.write(buffer, 0, bytesRead);
                            bytesRead = reader.read(buffer);
                        }
                    } finally {
                        reader.close();
                    }
                } finally {
                    writer.close();
                }
            } catch (BadPasswordException e) {
                // Returning here skips the providers and the DocumentState entirely.
                this.passwordRequired = true;
                return null;
            }
            // The providers open only after the temp file is complete, whether it came from the
            // Daltetro reader or from the raw copy.
            PageProducer dataInterface = new PdfPageProvider();
            dataInterface.setFile(tempFile);
            dataInterface.load2();
            PageProducer sourceDataInterface = new PdfPageProvider();
            sourceDataInterface.setFile(tempFile);
            sourceDataInterface.load2();
            DocumentState out = new DocumentState();
            // A plain PDF without Daltetro data gets an empty multipage document.
            if (parsedDocument == null) {
                parsedDocument = new DaltetroMultiPageDomDocumentImpl();
            }
            out.setDocument(parsedDocument);
            out.setFile(tempFile);
            out.setOverlay(sourceDataInterface);
            out.setPreview(dataInterface);
            out.setUri(this.uri);
            String title = dataInterface.getTitle();
            // A null or empty PDF title falls back to the name resolved from the URI through the
            // ContentResolver.
            if (TextUtils.isEmpty(title)) {
                title = new DisplayNameResolver().resolveName(this.uri, getContext().getContentResolver());
            }
            out.setName(title);
            out.setReady(dataInterface.isWriteProtected());
            return out;
        } catch (Exception e) {
            // Reporting is wrapped in its own try, so a failure while reporting can't escape
            // loadInBackground. The method still prints the trace and returns null.
            try {
                SystemUtils.reportException(e);
            } catch (Exception ignored) {
            }
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // Every start forces a new load instead of reusing an earlier result.
        forceLoad();
    }
}
