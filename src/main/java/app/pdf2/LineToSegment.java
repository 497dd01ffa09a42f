/*
 * Draws a straight line from the current point to the first stored point; any further points are
 * ignored.
 */
package app.pdf2;

import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.itextpdf.text.pdf.PdfContentByte;

import java.util.List;

public class LineToSegment extends PathSegment {

    public LineToSegment(List<DaltetroDomPoint> points) {
        setPoints(points);
    }

    @Override
    public void draw(PdfContentByte pcb) {
        List<DaltetroDomPoint> points = getPoints();
        // A null canvas, a null list or an empty list makes drawing a no-op.
        if (pcb == null || points == null || points.size() < 1) return;

        pcb.lineTo(points.get(0).getX(), points.get(0).getY());
    }
}
