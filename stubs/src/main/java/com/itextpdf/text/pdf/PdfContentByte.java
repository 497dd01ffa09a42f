// Stands for iText 5's com.itextpdf.text.pdf.PdfContentByte (iText may not be used here: its licence):
// the drawing calls, handed on to OpenPDF's com.lowagie.text.pdf.PdfContentByte.
package com.itextpdf.text.pdf;

import com.itextpdf.awt.geom.AffineTransform;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;

public class PdfContentByte {
    public static final int ALIGN_CENTER = com.lowagie.text.pdf.PdfContentByte.ALIGN_CENTER;
    public static final int ALIGN_LEFT = com.lowagie.text.pdf.PdfContentByte.ALIGN_LEFT;
    public static final int ALIGN_RIGHT = com.lowagie.text.pdf.PdfContentByte.ALIGN_RIGHT;
    public static final int LINE_CAP_BUTT = com.lowagie.text.pdf.PdfContentByte.LINE_CAP_BUTT;
    public static final int LINE_CAP_ROUND = com.lowagie.text.pdf.PdfContentByte.LINE_CAP_ROUND;
    public static final int LINE_CAP_PROJECTING_SQUARE = com.lowagie.text.pdf.PdfContentByte.LINE_CAP_PROJECTING_SQUARE;
    public static final int LINE_JOIN_MITER = com.lowagie.text.pdf.PdfContentByte.LINE_JOIN_MITER;
    public static final int LINE_JOIN_ROUND = com.lowagie.text.pdf.PdfContentByte.LINE_JOIN_ROUND;
    public static final int LINE_JOIN_BEVEL = com.lowagie.text.pdf.PdfContentByte.LINE_JOIN_BEVEL;
    public static final int TEXT_RENDER_MODE_FILL = com.lowagie.text.pdf.PdfContentByte.TEXT_RENDER_MODE_FILL;
    public static final int TEXT_RENDER_MODE_STROKE = com.lowagie.text.pdf.PdfContentByte.TEXT_RENDER_MODE_STROKE;
    public static final int TEXT_RENDER_MODE_FILL_STROKE = com.lowagie.text.pdf.PdfContentByte.TEXT_RENDER_MODE_FILL_STROKE;

    final com.lowagie.text.pdf.PdfContentByte cb;

    PdfContentByte(com.lowagie.text.pdf.PdfContentByte cb) {
        this.cb = cb;
    }

    public com.lowagie.text.pdf.PdfContentByte toOpenPdf() {
        return cb;
    }

    public PdfWriter getPdfWriter() {
        return new PdfWriter(cb.getPdfWriter());
    }

    public void saveState() {
        cb.saveState();
    }

    public void restoreState() {
        cb.restoreState();
    }

    public void transform(AffineTransform af) {
        cb.transform(af);
    }

    public void setGState(PdfGState gstate) {
        cb.setGState(gstate.state);
    }

    public void setColorFill(BaseColor color) {
        cb.setColorFill(color.toAwt());
    }

    public void setColorStroke(BaseColor color) {
        cb.setColorStroke(color.toAwt());
    }

    public void setLineWidth(float w) {
        cb.setLineWidth(w);
    }

    public void setLineCap(int style) {
        cb.setLineCap(style);
    }

    public void setLineJoin(int style) {
        cb.setLineJoin(style);
    }

    public void moveTo(float x, float y) {
        cb.moveTo(x, y);
    }

    public void lineTo(float x, float y) {
        cb.lineTo(x, y);
    }

    public void curveTo(float x1, float y1, float x2, float y2, float x3, float y3) {
        cb.curveTo(x1, y1, x2, y2, x3, y3);
    }

    public void closePath() {
        cb.closePath();
    }

    public void rectangle(float x, float y, float w, float h) {
        cb.rectangle(x, y, w, h);
    }

    public void roundRectangle(float x, float y, float w, float h, float r) {
        cb.roundRectangle(x, y, w, h, r);
    }

    public void fill() {
        cb.fill();
    }

    public void stroke() {
        cb.stroke();
    }

    public void fillStroke() {
        cb.fillStroke();
    }

    public void beginText() {
        cb.beginText();
    }

    public void endText() {
        cb.endText();
    }

    public void setFontAndSize(BaseFont bf, float size) {
        cb.setFontAndSize(bf.font, size);
    }

    public void setTextRenderingMode(int rendering) {
        cb.setTextRenderingMode(rendering);
    }

    public void showTextAligned(int alignment, String text, float x, float y, float rotation) {
        cb.showTextAligned(alignment, text, x, y, rotation);
    }

    public void addImage(Image image) throws DocumentException {
        try {
            cb.addImage(image.toOpenPdfImage());
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    /** Draws the template through the transform's matrix [a b c d e f]. */
    public void addTemplate(PdfTemplate template, AffineTransform transform) {
        double[] m = new double[6];
        transform.getMatrix(m);
        cb.addTemplate(template.template(), (float) m[0], (float) m[1], (float) m[2], (float) m[3], (float) m[4],
                (float) m[5]);
    }

    public void addTemplate(PdfTemplate template, float x, float y) {
        cb.addTemplate(template.template(), x, y);
    }
}
