/*
 * Pairs a page index with the multipage document it belongs to; both are set at construction and
 * only read afterwards.
 */
package app.pdf2;

import com.evernote.skitchkit.models.DaltetroMultipageDomDocument;

public class DocumentPage {
    private int pageIndex;
    private DaltetroMultipageDomDocument document;

    public DocumentPage(int pageIndex, DaltetroMultipageDomDocument document) {
        this.pageIndex = pageIndex;
        this.document = document;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public DaltetroMultipageDomDocument getDocument() {
        return document;
    }

}
