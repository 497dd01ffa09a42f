/*
 * Builds a DocumentState for an already parsed multipage document and its PDF file. It opens two
 * PdfPageProvider instances on the same file, one for the preview and one for the overlay, and
 * fills in the document, file, URI, title and ready flag. Any exception yields null. There is no
 * onStartLoading override here, so starting this loader does not itself call forceLoad.
 */
package com.evernote.markup.loaders;

import app.pdf.PdfPageProvider;

import android.content.Context;
import android.net.Uri;

import androidx.loader.content.AsyncTaskLoader;

import com.evernote.skitchkit.models.DaltetroMultipageDomDocument;

import app.data.DocumentState;

import java.io.File;

import pageproducer.PageProducer;

public class PDFRotationLoader extends AsyncTaskLoader<DocumentState> {
    private final File file;
    private final DaltetroMultipageDomDocument document;
    private String name;
    private final String previousDocumentInMemory;
    private Uri uri;

    public PDFRotationLoader(Context context, DaltetroMultipageDomDocument document, File file, String title, String previousDocumentInMemory, Uri uri) {
        super(context);
        this.file = file;
        this.document = document;
        this.name = title;
        this.previousDocumentInMemory = previousDocumentInMemory;
        this.uri = uri;
    }

    @Override
    public DocumentState loadInBackground() {
        try {
            // Preview and overlay each get their own provider, and load2 is called on each before
            // it is used.
            PageProducer dataInterface = new PdfPageProvider();
            dataInterface.setFile(this.file);
            dataInterface.load2();
            PageProducer sourceDataInterface = new PdfPageProvider();
            sourceDataInterface.setFile(this.file);
            sourceDataInterface.load2();
            DocumentState results = new DocumentState();
            results.setDocument(this.document);
            results.setFile(this.file);
            results.setUri(this.uri);
            results.setOverlay(sourceDataInterface);
            results.setPreview(dataInterface);
            // A caller-supplied title wins. A null title falls back to the PDF's own title, and
            // the field keeps it for later loads.
            if (this.name == null) {
                this.name = dataInterface.getTitle();
            }
            results.setName(this.name);
            // The ready flag takes the preview provider's write-protected result.
            results.setReady(dataInterface.isWriteProtected());
            return results;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
