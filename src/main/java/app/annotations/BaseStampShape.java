package app.annotations;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.PdfContentByte;

import java.io.ByteArrayOutputStream;
import java.util.List;

import app.markup.PathData;
import app.pdf2.PathSegment;
import app.pdf2.PdfStyle;
import app.pdf2.StyleFactory;
import app.pdf2.SvgPathParser;
import app.shadow.ShadowCreator;
import app.shadow.ShadowCreatorFactory;
import app.shadow.ShadowResult;

/**
 * Base class for stamp shapes. Renders the shape either to an Android Canvas or to a PDF document.
 * Derived classes supply the drawing path of the shape.
 */
public abstract class BaseStampShape {
    /**
     * Built in the constructor below, which runs before any subclass constructor body, so
     * subclasses can use it while building their paths.
     */
    protected Matrix centerMatrix;
    protected Matrix scaleMatrix;
    /**
     * Shared by every scalePath call. Each call overwrites the Path returned by the previous one.
     */
    private Path scaledPath;
    private ShadowCreator shadowHelper;
    private PdfStyle opacityEffect; // opacity applied when drawing the shadow bitmap into a PDF


    public abstract Path getPath();

    public abstract PathData getPathBuilder();

    public BaseStampShape() {
        // matrix that translates the shape paths by (-38, -50)
        centerMatrix = new Matrix();
        // A point at (39.171, 50), the centre of the shape paths, maps to (1.171, 0).
        centerMatrix.postTranslate(-38, -50);

        scaleMatrix = new Matrix();
        scaledPath = new Path();
        shadowHelper = new ShadowCreatorFactory().createShadowCreator();
        opacityEffect = new StyleFactory().createStyle();
    }

    /**
     * Resets first so scales never accumulate. For example, two calls with 2 leave a 2x matrix,
     * not 4x.
     */
    private void updateScale(float scale){
        scaleMatrix.reset();
        scaleMatrix.postScale(scale, scale);
    }

    /**
     * The parser is scaled before parsing. A null cb is checked only after parsing, and then
     * nothing is drawn.
     */
    public void drawPdf(PdfContentByte cb, SvgPathParser pathParser, float scale) {
        updateScale(scale);
        pathParser.transform(scaleMatrix);

        List<PathSegment> segments = pathParser.parse();

        if (cb == null || segments == null) {
            return;
        }

        for (int i = 0; i < segments.size(); ++i) {
            PathSegment seg = segments.get(i);
            seg.draw(cb);
        }
    }

    protected void drawPath(Canvas canvas, Paint paint, Path path, float scale) {
        // draw a scaled copy of the path rather than the path itself
        scaledPath = scalePath(path, scale);
        canvas.drawPath(scaledPath, paint);
    }

    /**
     * Changes the caller's path in place: it is flipped and scaled before the shadow is made.
     */
    protected void drawShadowPdf(PdfContentByte cb, Path path, float scale) {
        // The copy is stored back into the helper, so later shadows keep this stroke style.
        Paint shadowPaint = new Paint(shadowHelper.getPaint());
        shadowPaint.setColor(BaseStamp.SHADOW_COLOR);
        shadowPaint.setStrokeWidth(2f);
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowHelper.setPaint(shadowPaint);

        // invert the y-coordinate of the path
        Matrix matrix = new Matrix();
        RectF r = new RectF();
        path.computeBounds(r, false);
        // Together these map y to -(y + height). For example, in bounds 10 high, y = 3 ends at
        // -13.
        matrix.postTranslate(0, r.height());
        matrix.postScale(1, -1);
        path.transform(matrix);

        // scale the shape
        updateScale(scale);
        path.transform(scaleMatrix);

        // also scale the bounds, they are used for positioning the shadow
        scaleMatrix.mapRect(r);

        // Both early returns happen before saveState, so no restore is needed on these paths.
        ShadowResult shadowResult = shadowHelper.createShadow(path, 2, 0, -2);
        if (shadowResult == null) return;
        Bitmap shadowBitmap = shadowResult.getBitmap();
        if (shadowBitmap == null) return;

        // PNG is lossless, so the quality value 100 has no effect.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        shadowBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

        // Save and restore bracket the opacity change so it stays out of later content on cb. The
        // restore still runs if the image fails to load.
        cb.saveState();

        try {
            Image img = Image.getInstance(stream.toByteArray());
            img.setAbsolutePosition(r.left - shadowResult.getOffsetX(),
                    r.top - shadowResult.getOffsetY());

            // apply slight opacity to the shadow
            opacityEffect.applyOpacity(cb, 0.40f);

            cb.addImage(img);
        } catch (Exception e) {
            e.printStackTrace();
        }

        cb.restoreState();
    }

    /**
     * Returns the shared scaledPath, not a new Path, and leaves the input path untouched.
     */
    protected Path scalePath(Path path, float scale) {
        scaledPath.set(path);
        updateScale(scale);
        scaledPath.transform(scaleMatrix);
        return scaledPath;
    }

}
