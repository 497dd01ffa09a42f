// Stands for the PDF viewer SDK's com.radaee.pdf.Page, which cannot be had: draws the page with
// Android's PdfRenderer.
package com.radaee.pdf;

import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;

public class Page {
    private final Document mDocument;
    private final int mPageNo;

    Page(Document document, int pageno) {
        mDocument = document;
        mPageNo = pageno;
    }

    /**
     * Draws the page into bmp with mat's scale and offset. PdfRenderer's page space already grows
     * downward, so a matrix that flips y for PDF space (negative scaley) draws upright here.
     */
    public boolean RenderToBmp(Bitmap bmp, Matrix mat) {
        try {
            PdfRenderer renderer = mDocument.renderer();
            PdfRenderer.Page page = renderer.openPage(mPageNo);
            try {
                android.graphics.Matrix transform = new android.graphics.Matrix();
                transform.setScale(Math.abs(mat.scaleX), Math.abs(mat.scaleY));
                transform.postTranslate(mat.x0, mat.scaleY < 0 ? 0 : mat.y0);
                page.render(bmp, null, transform, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                return true;
            } finally {
                page.close();
            }
        } catch (Exception e) {
            return false;
        }
    }

    public void Close() {
    }
}
