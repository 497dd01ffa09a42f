/*
 * Base for one drawable path command: subclasses read the stored point list and emit the matching
 * operators onto a canvas.
 */
package app.pdf2;

import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.itextpdf.text.pdf.PdfContentByte;

import java.util.List;

public abstract class PathSegment {
    private List<DaltetroDomPoint> points;

    public List<DaltetroDomPoint> getPoints() {
        return points;
    }

    public void setPoints(List<DaltetroDomPoint> points) {
        this.points = points;
    }

    public abstract void draw(PdfContentByte pcb);
}
