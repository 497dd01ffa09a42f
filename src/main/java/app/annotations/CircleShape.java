/*
 * Circle outline drawn either to an Android Canvas or to a PDF content stream, with separate fill
 * and stroke passes. Both PDF paths rebuild an SvgPathParser from the builder's text, let
 * BaseStampShape.drawPdf emit the segments, and then fill or stroke them inside a saved graphics
 * state.
 */
package app.annotations;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.pdf.PdfContentByte;

import app.markup.PathData;
import app.pdf2.SvgPathParser;

public class CircleShape extends BaseStampShape {
    private PathData pathBuilder = new PathData();

    public CircleShape() {
        // Two contours around (39.171, 50): an inner circle of radius 19 (y 31 to 69) and an outer
        // one of radius 26 (y 24 to 76). After the (-38, -50) shift the centre is at (1.171, 0).
        pathBuilder.parsePathData("M 39.171 31 C 49.649 31 58.171 39.523 58.171 50 C 58.171 60.477 49.649 " +
                "69 39.171 69 C 28.694 69 20.171 60.477 20.171 50 C 20.171 39.523 28.694 31 39.171 31 " +
                "M 39.171 24 C 24.813 24 13.171 35.641 13.171 50 C 13.171 64.359 24.813 76 39.171 76 " +
                "C 53.529 76 65.171 64.359 65.171 50 C 65.171 35.64 53.53 24 39.171 24 L 39.171 24 Z");
        pathBuilder.transform(centerMatrix);
    }

    @Override
    public Path getPath() {
        return pathBuilder.getPath();
    }

    @Override
    public PathData getPathBuilder() {
        return pathBuilder;
    }

    /**
     * Clears any shadow layer first so the fill carries no shadow; the caller's paint is changed
     * in place.
     */
    public void drawFill(Canvas canvas, Paint paint, float scale) {
        paint.clearShadowLayer();
        paint.setStyle(Paint.Style.FILL);
        drawPath(canvas, paint, getPath(), scale);
    }

    /**
     * The save/restore pair keeps the fill colour from leaking into later drawing on cb.
     */
    public void fillPdf(PdfContentByte cb, BaseColor fillColor, float scale) {
        cb.saveState();
        drawPdf(cb, getPdfPath(), scale);
        cb.setColorFill(fillColor);
        cb.setColorStroke(fillColor);
        cb.fill();
        cb.restoreState();
    }

    /**
     * Overwrites the caller's paint width, style and colour; scale 2 gives an 8-unit stroke.
     */
    public void drawStroke(Canvas canvas, Paint paint, float scale) {
        paint.setStrokeWidth(BaseStamp.STROKE_WIDTH * scale);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(BaseStamp.SEMI_TRANSPARENT_WHITE);
        drawPath(canvas, paint, getPath(), scale);
    }

    public void strokePdf(PdfContentByte cb, float scale) {
        cb.saveState();
        drawPdf(cb, getPdfPath(), scale);
        cb.setLineWidth(BaseStamp.STROKE_WIDTH * scale);
        cb.setColorFill(new BaseColor(BaseStamp.SEMI_TRANSPARENT_WHITE));
        cb.setColorStroke(new BaseColor(BaseStamp.SEMI_TRANSPARENT_WHITE));
        cb.stroke();
        cb.restoreState();
    }

    /**
     * A new parser is built on every call from the builder's string form.
     */
    public SvgPathParser getPdfPath() {
        SvgPathParser parser = new SvgPathParser();
        parser.parsePathData(getPathBuilder().toString());
        return parser;
    }
}
