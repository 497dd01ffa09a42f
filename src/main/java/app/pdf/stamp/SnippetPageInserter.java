/*
 * Inserts a new page sized to hold every snippet of the export state, each stacked at 80% of the
 * current page's width. The page height is a fixed 93-unit base plus, for each snippet that has a
 * rectangle, that snippet's scaled height and 68 units of spacing.
 */
package app.pdf.stamp;

import android.graphics.RectF;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

public class SnippetPageInserter implements PageInserter {
    public void insertPage(PdfStamper stamper, int currentPageNum, ExportState flatPosition) throws IllegalStateException {
        if (stamper == null) {
            throw new IllegalStateException("Stamper must be set to add a page");
        }
        PdfReader reader = stamper.getReader();
        if (!(reader == null || stamper.getReader().getNumberOfPages() > currentPageNum + 1 || currentPageNum >= 1)) {
            throw new IllegalStateException("Page too far out of range");
        }
        Rectangle pageRect = reader.getPageSizeWithRotation(currentPageNum);
        float snippetAreaHeight = 93.0f;
        float snippetHeight = 0.8f * pageRect.getWidth();
        // Each snippet is scaled to the snippet width and followed by fixed spacing
        for (PageItem item : flatPosition.getPages()) {
            RectF snippetRect = item.getRect();
            if (snippetRect != null) {
                // This reduces to the scaled width times height divided by width. For example, a
                // 600-wide page gives a width of 480, and a 300×150 snippet then adds 240 + 68 =
                // 308.
                snippetAreaHeight += snippetHeight / snippetRect.width() * snippetRect.width() * snippetRect.height() / snippetRect.width() + 45.0f + 20.0f + 3.0f;
            }
        }
        pageRect.setTop(pageRect.getBottom() + snippetAreaHeight);
        // The inserted page has the current page's width, and its height equals the computed
        // snippet area, since setTop just made the rectangle that tall.
        stamper.insertPage(currentPageNum, new Rectangle(0.0f, 0.0f, pageRect.getWidth(), pageRect.getHeight(), (int) 0));
    }
}
