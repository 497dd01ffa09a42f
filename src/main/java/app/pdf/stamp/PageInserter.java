/*
 * Contract for inserting a new page into a stamped PDF.
 */
package app.pdf.stamp;

import com.itextpdf.text.pdf.PdfStamper;

public interface PageInserter {
    void insertPage(PdfStamper pdfStamper, int pageNumber, ExportState flatPosition);
}
