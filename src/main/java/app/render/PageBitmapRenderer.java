package app.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.evernote.eninkcontrol.model.DocumentModel;
import com.evernote.eninkcontrol.model.Element2;
import com.evernote.eninkcontrol.model.InkElement;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.model.Stroke;
import com.evernote.eninkcontrol.pageview.PageUpdater;

import java.util.List;

/**
 * Draws a whole page into a bitmap off screen, for snapshot and thumbnail files. setSize gives
 * the page size in page units and the bitmap size in pixels; the page is stretched to fill the
 * bitmap. Strokes are drawn as PageCanvasRenderer draws them: the fill colour from getFlags,
 * then the stroke colour from getSegmentCount at the stroke's width.
 */
public abstract class PageBitmapRenderer {

    protected final PUSizeF pageSize = new PUSizeF();
    protected int width;
    protected int height;

    private final Paint strokePaint = new Paint();
    private final Paint fillPaint = new Paint();

    protected PageBitmapRenderer() {
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    public void setSize(PUSizeF size, int width, int height) {
        pageSize.set(size.x, size.y);
        this.width = width;
        this.height = height;
    }

    /**
     * Renders the page model into a new bitmap of the set size, or returns null when no size is
     * set or the bitmap cannot be made. highQuality turns on anti-aliasing (the stored page
     * image); without it the strokes are drawn faster, for thumbnails.
     */
    public abstract Bitmap renderPage(long pageId, DocumentModel model, boolean highQuality);

    /**
     * Renders the page an updater holds; the caller holds its read lock.
     */
    public Bitmap renderView(PageUpdater page, boolean highQuality) {
        return renderPage(page.pageId, page.model, highQuality);
    }

    protected boolean hasSize() {
        return width > 0 && height > 0 && pageSize.x > 0 && pageSize.y > 0;
    }

    /**
     * Paints the page background white, then every layer from first to last.
     */
    protected void drawPage(Canvas canvas, DocumentModel model, boolean highQuality) {
        canvas.drawColor(Color.WHITE);
        if (model == null) {
            return;
        }
        strokePaint.setAntiAlias(highQuality);
        strokePaint.setDither(highQuality);
        fillPaint.setAntiAlias(highQuality);
        fillPaint.setDither(highQuality);

        float sx = width / pageSize.x;
        float sy = height / pageSize.y;
        float zoomScale = Math.min(sx, sy);
        Matrix m = new Matrix();
        m.setScale(sx, sy);
        canvas.save();
        canvas.concat(m);

        List<Element2> layers = model.getItems();
        if (layers != null) {
            for (Element2 l : layers) {
                for (InkElement item : l.getItems()) {
                    if (item == null || !item.isStroke()) {
                        continue;
                    }
                    Stroke stroke = (Stroke) item;
                    Path path = stroke.getPath();
                    if (path == null || path.isEmpty()) {
                        continue;
                    }
                    int fill = stroke.getFlags();
                    if (fill != 0) {
                        fillPaint.setColor(fill);
                        canvas.drawPath(path, fillPaint);
                    }
                    int color = stroke.getSegmentCount();
                    if (color != 0) {
                        strokePaint.setColor(color);
                        // the canvas matrix scales the width as well, so it stays in page units
                        strokePaint.setStrokeWidth(stroke.getWidth());
                        canvas.drawPath(path, strokePaint);
                    }
                }
            }
        }
        canvas.restore();
    }
}
