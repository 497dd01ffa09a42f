/*
 * Bundles the iText stamper, reader and document with Android resources, so a rendering pass can
 * carry them as one argument.
 */
package app.pdf2;

import android.content.res.Resources;

import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

public class PdfContext {

    private PdfStamper stamper;
    private PdfReader reader;
    private Document document;
    private Resources resources;

    /**
     * No argument is checked or copied; the getters return exactly the objects passed here, so any
     * of them may be null.
     */
    public PdfContext(PdfStamper stamper, PdfReader reader, Document document, Resources resources) {
        this.stamper = stamper;
        this.reader = reader;
        this.document = document;
        this.resources = resources;
    }

    public Document getDocument() {
        return document;
    }

    public PdfStamper getStamper() {
        return stamper;
    }

    public PdfReader getReader() {
        return reader;
    }

    public Resources getResources() {
        return resources;
    }
}
