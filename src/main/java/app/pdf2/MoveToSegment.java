/*
 * Starts a new subpath at the first stored point without drawing; any further points are ignored.
 */
package app.pdf2;

import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.itextpdf.text.pdf.PdfContentByte;

import java.util.List;

public class MoveToSegment extends PathSegment {

    public MoveToSegment(List<DaltetroDomPoint> points) {
        setPoints(points);
    }

    @Override
    public void draw(PdfContentByte pcb) {
        List<DaltetroDomPoint> points = getPoints();
        // A null canvas, a null list or an empty list leaves the path untouched.
        if (pcb == null || points == null || points.size() < 1) return;

        pcb.moveTo(points.get(0).getX(), points.get(0).getY());
    }
}
