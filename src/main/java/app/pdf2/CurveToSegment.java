package app.pdf2;

import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.itextpdf.text.pdf.PdfContentByte;

import java.util.List;

/**
 * Draws a cubic Bezier curve from the current point: two control points, then the end point.
 */
public class CurveToSegment extends PathSegment {

    public CurveToSegment(List<DaltetroDomPoint> points) {
        setPoints(points);
    }

    @Override
    public void draw(PdfContentByte pcb) {
        List<DaltetroDomPoint> points = getPoints();
        // Draws nothing if the content stream or points are missing or short.
        if (pcb == null || points == null || points.size() < 3) return;

        pcb.curveTo(points.get(0).getX(), points.get(0).getY(),
                points.get(1).getX(), points.get(1).getY(),
                points.get(2).getX(), points.get(2).getY());
    }
}
