/*
 * Applies one fixed look to an iText canvas: round caps and joins, one colour for both fill and
 * stroke, and one opacity for both.
 */
package app.pdf2;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfGState;

public class DefaultPdfStyle implements PdfStyle {

    @Override
    public void applyStrokeStyle(PdfContentByte pcb, float strokeWidth) {
        pcb.setLineWidth(strokeWidth);

        pcb.setLineCap(PdfContentByte.LINE_CAP_ROUND);
        pcb.setLineJoin(PdfContentByte.LINE_JOIN_ROUND);
    }

    @Override
    public void applyColor(PdfContentByte pcb, int color) {
        // The int is passed to BaseColor as a packed ARGB value, so fill and stroke always match.
        pcb.setColorFill(new BaseColor(color));
        pcb.setColorStroke(new BaseColor(color));
    }

    @Override
    public void applyOpacity(PdfContentByte pcb, float opacity) {
        PdfGState gstate = new PdfGState();
        gstate.setFillOpacity(opacity);
        gstate.setStrokeOpacity(opacity);
        pcb.setGState(gstate);
    }

}
