/*
 * Single circle drawn as a filled disc on an Android Canvas or in a PDF. The path is built with
 * explicit moveTo and cubicTo calls and shifted by centerMatrix. The PDF fill rebuilds an
 * SvgPathParser from the builder's text for each pass.
 */
package app.annotations;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.pdf.PdfContentByte;

import app.markup.PathData;
import app.pdf2.SvgPathParser;

public class RingShape extends BaseStampShape {
    private PathData pathBuilder = new PathData();

    public RingShape() {
        // Four cubic quarter arcs give a radius-19 circle around (39.171, 50), the same contour as
        // CircleShape's inner ring.
        pathBuilder.moveTo(39.171f, 69f);
        pathBuilder.cubicTo(49.649f, 69f, 58.171f, 60.477f, 58.171f, 50f);
        pathBuilder.cubicTo(58.171f, 39.523f, 49.649f, 31f, 39.171f, 31f);
        pathBuilder.cubicTo(28.694f, 31f, 20.171f, 39.523f, 20.171f, 50f);
        pathBuilder.cubicTo(20.171f, 60.477f, 28.694f, 69f, 39.171f, 69f);
        pathBuilder.closePath();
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
     * The caller's paint colour is replaced with semi-transparent white. The path is painted twice
     * with it, so alpha 0xf2 builds up to higher coverage.
     */
    public void drawFill(Canvas canvas, Paint paint, float scale) {
        paint.setStyle(Paint.Style.FILL);
        paint.clearShadowLayer();
        paint.setColor(BaseStamp.SEMI_TRANSPARENT_WHITE);
        drawPath(canvas, paint, getPath(), scale);
        drawPath(canvas, paint, getPath(), scale);
    }

    /**
     * Two fills in separate saved states: semi-transparent white first, then fillColor over it.
     * Any transparency in fillColor therefore shows white beneath.
     */
    public void fillPdf(PdfContentByte cb, BaseColor fillColor, float scale) {
        cb.saveState();
        drawPdf(cb, getPdfPath(), scale);
        cb.setColorFill(new BaseColor(BaseStamp.SEMI_TRANSPARENT_WHITE));
        cb.setColorStroke(new BaseColor(BaseStamp.SEMI_TRANSPARENT_WHITE));
        cb.fill();
        cb.restoreState();

        cb.saveState();
        drawPdf(cb, getPdfPath(), scale);
        cb.setColorFill(fillColor);
        cb.setColorStroke(fillColor);
        cb.fill();
        cb.restoreState();
    }

    public SvgPathParser getPdfPath() {
        SvgPathParser parser = new SvgPathParser();
        parser.parsePathData(getPathBuilder().toString());
        return parser;
    }
}
