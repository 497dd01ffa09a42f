/*
 * Closes the current PDF subpath for a parsed Z command, skipping null canvases.
 */
package app.pdf2;

import com.itextpdf.text.pdf.PdfContentByte;

public class ClosePathSegment extends PathSegment {

    @Override
    public void draw(PdfContentByte pcb) {
        if (pcb == null) return;

        pcb.closePath();
    }

}
