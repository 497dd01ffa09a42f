/*
 * Builds a fixed five-point arrow-tail outline, moves it once by the inherited centerMatrix, and
 * draws it rotated to a caller-given angle, either into a PDF content stream or onto an Android
 * Canvas. For PDF output, rotatedShape reparses the outline's string form into a fresh
 * SvgPathParser and rotates that copy. For Canvas output, rotatedPath rotates a reused Path. Both
 * helpers share one Matrix, and rotatedPath returns the same Path object on every call, so a
 * caller must finish with one result before asking for the next.
 */
package app.annotations;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.pdf.PdfContentByte;

import app.markup.PathData;
import app.pdf2.SvgPathParser;

public class ArrowTailShape extends BaseStampShape
{

    /**
     * Outline after the one-time centering transform; rotations are only ever applied to copies,
     * so this stays unrotated.
     */
    private PathData arrowShape;

    /**
     * Scratch matrix that is reset at the start of each rotation, so no angle carries over from an
     * earlier call.
     */
    private Matrix rotationMatrix;

    /**
     * Output buffer of rotatedPath, overwritten on every call.
     */
    private Path transformedPath;

    public ArrowTailShape()
    {
        // The tail points along +x: a box 30 units tall spanning x 58 to 74.553, plus a tip at
        // (86.553, 50) that sits 12 units past the box at its vertical middle.
        arrowShape = new PathData();
        arrowShape.moveTo(74.553f, 65f);
        arrowShape.lineTo(58f, 65f);
        arrowShape.lineTo(58f, 35f);
        arrowShape.lineTo(74.553f, 35f);
        arrowShape.lineTo(86.553f, 50f);
        arrowShape.closePath();
        // Applied once here, so the later rotations turn the already-centered outline about the
        // origin.
        arrowShape.transform(centerMatrix);

        transformedPath = new Path();
        rotationMatrix = new Matrix();
    }

    @Override
    public Path getPath() {
        return arrowShape.getPath();
    }

    @Override
    public PathData getPathBuilder() {
        return arrowShape;
    }

    /**
     * The save/restore pair keeps the fill and stroke colors from leaking into later PDF drawing;
     * fill() consumes the path that drawPdf emitted.
     */
    public void fillTail(PdfContentByte pcb, BaseColor color, int angleInDegrees,
            float scale) {
        pcb.saveState();
        drawPdf(pcb, rotatedShape(angleInDegrees), scale);
        pcb.setColorFill(color);
        pcb.setColorStroke(color);
        pcb.fill();
        pcb.restoreState();
    }

    /**
     * Strokes the rotated tail in the halo color with width HALO_WIDTH × scale; for example, scale
     * 0.5 gives 4 × 0.5 = 2. It is bracketed by save/restore like fillTail.
     */
    public void strokeTail(PdfContentByte pcb, int angleInDegrees,
            float scale) {
        pcb.saveState();
        drawPdf(pcb, rotatedShape(angleInDegrees), scale);
        pcb.setLineWidth(PdfStampRenderer.HALO_WIDTH * scale);
        pcb.setColorFill(new BaseColor(PdfStampRenderer.HALO_COLOR));
        pcb.setColorStroke(new BaseColor(PdfStampRenderer.HALO_COLOR));
        pcb.stroke();
        pcb.restoreState();
    }

    public void drawFilledTail(android.graphics.Canvas canvas,
            android.graphics.Paint paint, int angleInDegrees,
            float scale) {
        paint.setStyle(Paint.Style.FILL);
        drawPath(canvas, paint, rotatedPath(angleInDegrees), scale);
    }

    /**
     * Leaves the stroke width, style and halo color set on the caller's paint. drawFilledTail
     * resets only the style, so a caller must restore the color itself.
     */
    public void drawStrokedTail(android.graphics.Canvas canvas,
            android.graphics.Paint paint, int angleInDegrees,
            float scale) {
        paint.setStrokeWidth(CanvasStampRenderer.STROKE_WIDTH * scale);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(PdfStampRenderer.HALO_COLOR);
        drawPath(canvas, paint, rotatedPath(angleInDegrees), scale);
    }

    /**
     * Round-trips the outline through its string form so the rotation lands on a new parser and
     * arrowShape is left unchanged.
     */
    public SvgPathParser rotatedShape(int angleInDegrees)
    {
        SvgPathParser parser = new SvgPathParser();
        parser.parsePathData(arrowShape.toString());
        rotationMatrix.reset();
        rotationMatrix.postRotate(angleInDegrees);
        parser.transform(rotationMatrix);
        return parser;
    }

    /**
     * Copies the outline into transformedPath before rotating, so arrowShape is never modified;
     * the returned Path is the shared field, not a new object.
     */
    public Path rotatedPath(int angleInDegrees)
    {
        rotationMatrix.reset();
        rotationMatrix.postRotate(angleInDegrees);

        transformedPath.set(getPath());
        transformedPath.transform(rotationMatrix);
        return transformedPath;
    }

}
