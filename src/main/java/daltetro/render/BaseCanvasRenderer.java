/*
 * Walks a document model and draws each node kind onto an Android Canvas with a ScaledPaint,
 * mapping model coordinates to view coordinates through modelToViewMatrix. Callers configure it
 * through setters for the canvas, paint, matrix, style, background and the stamp and sign
 * renderers. The canvas, paint and matrix setters take the write lock of a shared read-write lock,
 * while drawDocument, renderDocument and execute(DaltetroDomNode) hold the read lock for the whole
 * traversal. renderDocument clips to the document, fills the background, installs a filter and
 * then traverses, and traverseNodes resets paint presets before each walk. Nodes the filter
 * rejects are skipped, and stamps and signs are handed to their renderers.
 */
package daltetro.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.evernote.android.multishotcamera.util.ESignatureHelper;
import com.evernote.skitchkit.models.DaltetroDomArrow;
import com.evernote.skitchkit.models.DaltetroDomBitmap;
import com.evernote.skitchkit.models.DaltetroDomColor;
import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomFont;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomPageNumber;
import com.evernote.skitchkit.models.DaltetroDomRect;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.models.DaltetroDomVector;
import com.evernote.skitchkit.models.DaltetroDomWaterMark;
import com.evernote.skitchkit.models.traversal.DaltetroDomTraverser;
import com.evernote.skitchkit.signs.SignRenderer;
import com.evernote.skitchkit.signs.DaltetroDomSign;

import kotlin.Unit;

import java.io.File;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import kotlin.jvm.functions.Function1;

import app.shadow.ShadowDrawer;
import app.shadow.ShadowDrawerProvider;
import app.shadow.ShadowSettings;

import filter.ContextItemWrapper;
import daltetro.transform.FitMatrix;
import daltetro.transform.ScaledPaint;
import text.render.TextRenderer;
import text.render.TextRendererSelector;

import app.stamp.StampRenderer;

public class BaseCanvasRenderer extends DaltetroDomTraverser implements PaintCanvasRenderer {


    /**
     * Null means no background is painted.
     */
    private Integer backgroundColor;

    /**
     * Stamp renderer; drawStamp skips stamps while this is null.
     */
    private StampRenderer renderer;
    private SignRenderer signRenderer;

    protected ScaledPaint paint;
    protected Canvas canvas;
    /**
     * Shadow drawers built for the current canvas in refreshHelpers. strokeHelper draws the
     * shadows of filled vectors and arrows, and fillHelper is handed to the stamp renderer.
     */
    private ShadowDrawer fillHelper;
    private ShadowDrawer strokeHelper;

    // Any additional style which should apply globally
    private ShadowSettings styleOptions;

    /**
     * When true, filled vectors and arrows get a shadow and the text renderers are told to draw
     * one.
     */
    private boolean shadowEnabled;

    /**
     * Maps model coordinates to view coordinates; node origins, frames and paths are passed
     * through it before drawing.
     */
    protected FitMatrix modelToViewMatrix = new FitMatrix();
    /**
     * Consulted only by clipToDocument, and only when the document does not cover the whole view.
     */
    private boolean clipEnabled = true;

    // Optional filter; nodes it rejects are not drawn
    private ContextItemWrapper filter;

    /**
     * View size from setCanvasSize; 0 in either dimension means unknown, and clipToDocument then
     * clips to the document.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * The read lock is held for render passes and the write lock for swapping the canvas, paint or
     * matrix, so these cannot change in the middle of a traversal.
     */
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * Builds the shadow drawers for the current canvas and passes the style and fill drawer on to
     * the stamp renderer; does nothing while the canvas is null.
     */
    private void refreshHelpers() {
        if (canvas != null) {
            ShadowDrawerProvider provider = ShadowDrawerProvider.getInstance();
            strokeHelper = provider.getShadowDrawer(canvas);
            fillHelper = provider.getStrokeDrawer(canvas);
            if (renderer != null) {
                renderer.setShadowStyle(styleOptions);
                renderer.setShadowRenderer(fillHelper);
            }
        }
    }

    /**
     * Throws for a null document, then maps the document frame to view coordinates. With an
     * unknown view size, that rect becomes the clip. If it covers the whole view, for example a
     * view of 1080x1920 and a document mapped to (0, -200, 1080, 2400), the clip is the view. If
     * it does not, for example (100, 100, 980, 1500), the clip is the document rect when clipping
     * is enabled, and there is no clip otherwise.
     */
    private void clipToDocument(DaltetroDomDocument daltetroDomDocument) {

        if (daltetroDomDocument == null) {
            throw new IllegalArgumentException("Can't clip a max rect of a null doc");
        }

        RectF documentBounds = daltetroDomDocument.getFrame().getRectF();

        if (modelToViewMatrix != null) {
            RectF modelRect = new RectF(documentBounds);
            modelToViewMatrix.mapRect(modelRect);
            if (viewWidth == 0 || viewHeight == 0) {
                canvas.clipRect(modelRect);
            } else {
                RectF view = new RectF(0, 0, viewWidth, viewHeight);
                if (modelRect.contains(view)) {
                    canvas.clipRect(view);
                } else if (clipEnabled) {
                    canvas.clipRect(modelRect);
                }
            }
        }
    }

    /**
     * Fill the path interior.
     */
    public void fillPath(Path path, int color) {


        // FILL_AND_STROKE with a 1-px round-joined stroke also covers the path edge, so the shape
        // extends half a pixel past its outline.
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setPathEffect(null);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setStrokeWidth(1f);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(color);
        canvas.drawPath(path, paint);


    }

    /**
     * Returns false when no file exists at the sign path. Otherwise it decodes the file and passes
     * it, with the node's sample color and similarity, to ESignatureHelper.transparentBitmap,
     * whose callback stores the resulting bitmap as the sign bitmap. True is returned once that
     * call returns.
     */
    private Boolean loadSignBitmap(DaltetroDomSign daltetroDomSign) {
        if (!new File(daltetroDomSign.getSignPath()).exists()) {
            return false;
        }
        daltetroDomSign.setOriginBitmap(BitmapFactory.decodeFile(daltetroDomSign.getSignPath()));
        ESignatureHelper.transparentBitmap(daltetroDomSign.getOriginBitmap(), daltetroDomSign.getSampleColor(), daltetroDomSign.getSimilarity(), new Function1<Bitmap, Unit>() {
            @Override
            public Unit invoke(Bitmap bitmap) {
                daltetroDomSign.setSignBitmap(bitmap);
                return null;
            }
        });
        return true;
    }

    /**
     * Draw a bitmap.
     */
    protected void drawBitmapNode(DaltetroDomBitmap bitmap) {

        if (bitmap.getBitmap() == null) {
            return;
        }

        // The frame is copied into a float rect, mapped to view coordinates, then rounded back
        // into the integer bounds that drawBitmap uses.
        Rect bounds = bitmap.getFrame().getRect();
        RectF boundsF = new RectF(bounds);

        // Save and restore keep the crop clip limited to this bitmap.
        canvas.save();
        // apply cropping if present
        if (bitmap.getCropRect() != null) {
            RectF crop = bitmap.getCropRect().getRectF();
            modelToViewMatrix.mapRect(crop);
            canvas.clipRect(crop);
        }
        modelToViewMatrix.mapRect(boundsF);
        boundsF.round(bounds);

        try {
            // A null source rect draws the whole bitmap into bounds; on a NullPointerException it
            // retries with an explicit full-bitmap source rect.
            canvas.drawBitmap(bitmap.getBitmap(), null, bounds, paint);
        } catch (NullPointerException e) {
            canvas.drawBitmap(bitmap.getBitmap(), new Rect(0, 0, bitmap.getBitmap().getWidth(), bitmap.getBitmap().getHeight()), bounds, paint);
        }
        canvas.restore();
    }

    /**
     * Draws the whole document without clipping: it fills the background if one is set, clears any
     * filter so every node is drawn, and traverses under the read lock.
     */
    public void drawDocument(DaltetroDomDocument doc) {

        final Lock signatureLock;
        signatureLock = this.lock.readLock();

        signatureLock.lock();
        try {

            if (backgroundColor != null) {
                canvas.drawColor(backgroundColor);
            }
            filter = null;
            traverseNodes(doc);

        } finally {
            signatureLock.unlock();
        }


    }

    /**
     * Stroke the path with the node's stroke color and scaled line width.
     */
    public void strokePath(Path path, DaltetroDomVector node) {

        // Needs a non-null stroke color; execute(DaltetroDomVector) calls this only when
        // hasNoStroke is false.
        DaltetroDomColor strokeColor = node.getStrokeColor();
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);

        paint.setColor(strokeColor.argb());
        paint.setScaledStrokeWidth(node.getLineWidth());
        canvas.drawPath(path, paint);
    }

    /**
     * Filtered-out signs draw nothing, and so does any call made while there is no sign renderer;
     * otherwise the node receives the current matrix before rendering.
     */
    public void drawSign(DaltetroDomSign node, boolean isNotActive) {

        if (filter != null && !filter.accept(node)) {
            return;
        }

        if (signRenderer == null) {
            return;
        }

        node.setModelToViewMatrix(modelToViewMatrix);
        signRenderer.render(canvas, paint, node, isNotActive, true);
    }

    /**
     * Runs the same checks as drawSign, but passes the matrix to renderHit instead of storing it
     * on the node.
     */
    public void drawSignHit(DaltetroDomSign node) {

        if (filter != null && !filter.accept(node)) {
            return;
        }

        if (signRenderer == null) {
            return;
        }

        signRenderer.renderHit(canvas, paint, node, modelToViewMatrix);

    }

    /**
     * Maps the stamp frame to view coordinates in tempRect, under that rect's lock, then draws
     * with skipMatTransform false.
     */
    public void drawStamp(DaltetroDomStamp node, boolean isNotActive) {

        if (filter != null && !filter.accept(node)) {
            return;
        }

        if (renderer == null) {
            return;
        }


        DaltetroDomRect nodeBounds = node.getFrame();

        synchronized (tempRect) {
            tempRect.set(nodeBounds.getX(),
                    nodeBounds.getY(),
                    nodeBounds.getRight(),
                    nodeBounds.getBottom());

            modelToViewMatrix.mapRect(tempRect);
            drawStampRect(node, tempRect, false, isNotActive);
        }
    }

    /**
     * Needs a non-null renderer; drawStamp checks this before calling.
     */
    protected void drawStampRect(DaltetroDomStamp node, RectF bounds, boolean skipMatTransform, boolean isNotActive) {
        renderer.drawStamp(canvas, paint, node, bounds, skipMatTransform, isNotActive);
    }

    public Canvas getCanvas() {
        return canvas;
    }

    public ShadowSettings getStyleOptions() {
        return styleOptions;
    }

    /**
     * A vector with no stroke color is filled; any stroke color, even a transparent one, makes it
     * stroked.
     */
    protected boolean hasNoStroke(DaltetroDomVector path) {
        return path.getStrokeColor() == null;
    }

    protected void drawPageNumber(DaltetroDomPageNumber pageNumber, float[] location) {
        // Picks a text renderer for the node and gives it the style options and shadow flag before
        // drawing; drawText below does the same.
        TextRenderer drawer = textDrawers.selectRenderer(pageNumber);
        drawer.setDrawingContext(getStyleOptions(), shadowEnabled);
        drawer.drawPageNumber(pageNumber, location, paint, canvas);
    }


    protected void drawText(DaltetroDomText textNode, float[] textRenderOrigin) {
        TextRenderer drawer = textDrawers.selectRenderer(textNode);
        drawer.setDrawingContext(getStyleOptions(), shadowEnabled);
        drawer.drawText(textNode, textRenderOrigin, paint, canvas);
    }

    /**
     * Chooses the text renderer for each node; setStyleOptions initializes it.
     */
    protected TextRendererSelector textDrawers = new TextRendererSelector();


    /**
     * Transform the vector's path to view space, then fill or stroke it.
     */
    @Override
    public void execute(final DaltetroDomVector vector) {

        if (filter != null && !filter.accept(vector)) {
            return;
        }

        if (vector.getAndroidPath() != null) {
            Path path = vector.getAndroidPath();
            if (modelToViewMatrix!=null) {
                // Path.transform with a single matrix rewrites the Path object that the node
                // returned.
                path.transform(modelToViewMatrix);
            }
            if (hasNoStroke(vector)) {            // stroke has higher precedence over fill.
                // The shadow is drawn before the fill so the fill lies on top; stroked vectors get
                // no shadow here.
                if (shadowEnabled) {
                    strokeHelper.draw(styleOptions, canvas, paint, 0f, path);
                }
                fillPath(path, vector.getFillColor().argb());
            } else {
                strokePath(path, vector);
            }
        }
    }


    /**
     * Transform the arrow's path to view space and fill it, with a shadow if enabled.
     */
    @Override
    public void execute(final DaltetroDomArrow node) {

        if (filter != null && !filter.accept(node)) {
            return;
        }

        DaltetroDomColor fillColor = node.getFillColor();
        Path path = node.getAndroidPath();
        if (modelToViewMatrix!=null) {
            path.transform(modelToViewMatrix);
        }
        if (shadowEnabled) {
            strokeHelper.draw(styleOptions, canvas, paint, 0f, path);
        }
        fillPath(path, fillColor.argb());
    }

    @Override
    public void execute(final DaltetroDomBitmap bitmapNode) {
        if (filter != null && !filter.accept(bitmapNode)) {
            return;
        }
        drawBitmapNode(bitmapNode);
    }

    /**
     * Tiles the watermark text across the area given by its origin rect, rotated -30 degrees about
     * that rect's center. Coordinates and text size are used without the model-to-view matrix.
     */
    @Override
    public void execute(DaltetroDomWaterMark node) {

        if (filter != null && !filter.accept(node)) {
            return;
        }

        final String text = node.getText();
        if (TextUtils.isEmpty(text)) {
            return;
        }

        // watermark theta.
        int theta = -30;


        // Width and height are taken as right and bottom, so the area is measured from 0,0.
        final Rect documentBounds = node.getOrigin().getRect();
        final int width = documentBounds.right;
        final int height = documentBounds.bottom;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(node.getFillColor().argb());
        paint.setAntiAlias(true);

        final DaltetroDomFont font = node.getFont();
        paint.setTextSize(font.getSize());

        canvas.save();
        // Rotates about (width/2, height/2); for a 1000x800 rect that is (500, 400).
        canvas.rotate(theta, (float) width / 2f, (float) height / 2f);

        float textWidth = paint.measureText(text);
        int verticalPadding = 80;
        float textHeight = 0;

        Rect textBounds = new Rect();

        paint.getTextBounds(text, 0, text.length(), textBounds);

        textHeight = textBounds.height();

        // Computes sqrt(2w² + 2h²), the diagonal times sqrt(2): for 1000x1000 that is 2000, so
        // rows run from y -2000 to 3000, well beyond the area on both sides, which fills its
        // corners after rotation.
        int hypotenuse = (int) Math.sqrt((2 * width) * width + (2 * height * height));
        float textOffset = 0;
        int row = 0;
        // Rows step down by the text height plus 80 px of padding.
        for (int y = (int) -hypotenuse; y <= (height + hypotenuse); y += textHeight + verticalPadding) {
            // every other row is shifted by one text width
            textOffset = (row % 2) * textWidth;
            row++;

            // Copies sit two text widths apart, leaving a one-width gap. With textWidth 200 and
            // width 1000, row 0 draws at x -1000, -600, … and row 1 at -800, -400, …, up to x <
            // 2000, giving a staggered pattern.
            for (float x = -width + textOffset; x < 2 * width; x += 2 * textWidth) {
                canvas.drawText(text, x, y, paint);
            }
        }

        canvas.restore();
    }

    @Override
    public void execute(final DaltetroDomPageNumber node) {
        if (filter != null && !filter.accept(node)) {
            return;
        }

        // Both coordinates at Integer.MAX_VALUE mark a page number with no position, which is
        // skipped.
        if (node.getOrigin().getX() == Integer.MAX_VALUE &&
                node.getOrigin().getY() == Integer.MAX_VALUE) {
            return;
        }

        float[] origin = new float[2];
        origin[0] = node.getOrigin().getX();
        origin[1] = node.getOrigin().getY();
        modelToViewMatrix.mapPoints(origin);

        final DaltetroDomFont styledFont = node.getFont();
        // Text size goes through the scaled setter here, unlike in the watermark.
        paint.setScaledTextSize(styledFont.getSize());

        drawPageNumber(node, origin);
    }

    @Override
    public void execute(final DaltetroDomText node) {

        if (filter != null && !filter.accept(node)) {
            return;
        }

        float[] origin = new float[2];
        origin[0] = node.getOrigin().getX();
        origin[1] = node.getOrigin().getY();
        modelToViewMatrix.mapPoints(origin);


        final DaltetroDomFont styledFont = node.getFont();
        paint.setScaledTextSize(styledFont.getSize());

        drawText(node, origin);

    }


    @Override
    public void execute(final DaltetroDomStamp node) {
        // Document stamps use isNotActive false; the active renderer passes true.
        drawStamp(node, false);
    }

    @Override
    public void execute(final DaltetroDomSign node) {
        // Without a sign bitmap, loading starts through ESignatureHelper.ioOperate and nothing is
        // drawn this time; a later traversal draws the sign once its bitmap is set.
        if (node.getSignBitmap() == null) {
            ESignatureHelper.ioOperate(() -> loadSignBitmap(node)).subscribe(BaseCanvasRenderer::handleSignResult);
        } else {
            drawSign(node, false);
        }
    }

    /**
     * Discards the load result.
     */
    private static void handleSignResult(Boolean result) throws Exception {
    }

    /**
     * Apply some android paint presets
     */
    @Override
    protected void traverseNodes(DaltetroDomNode doc) {

        // Resets shared paint state before each walk, so settings left by an earlier node or pass
        // (path effects, shadows, typeface) do not carry over.
        if (paint != null) {
            paint.setPathEffect(null);
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.clearShadowLayer();
        }

        super.traverseNodes(doc);
    }

    /**
     * Actually render the doc
     */
    @Override
    public void execute(final DaltetroDomNode doc) {
        // Traverses any node under the read lock, without clipping, background or a filter change,
        // so the filter from the last renderDocument still applies.
        final Lock signatureLock;
        signatureLock = this.lock.readLock();
        signatureLock.lock();
        try {
            traverseNodes(doc);
        } finally {
            signatureLock.unlock();
        }
    }

    /**
     * Passes the current style options and fill shadow drawer to the new renderer, so it matches
     * the canvas already set.
     */
    @Override
    public void setRenderOverlay(StampRenderer overlay) {
        this.renderer = overlay;
        if (styleOptions != null) {
            renderer.setShadowStyle(styleOptions);
        }

        if (fillHelper != null) {
            this.renderer.setShadowRenderer(fillHelper);
        }
    }

    @Override
    public void setSignRenderer(SignRenderer signRenderer) {
        this.signRenderer = signRenderer;
    }



    @Override
    public void setStyleOptions(ShadowSettings lastStyleOptions) {
        // Also initializes the text renderers with these options.
        this.styleOptions = lastStyleOptions;
        textDrawers.initialize(lastStyleOptions);
    }


    @Override
    public void setBackgroundColor(int argb) {
        this.backgroundColor = argb;
    }


    @Override
    public SignRenderer getSignRenderer() {
        return signRenderer;
    }

    /**
     * The paint is swapped under the write lock, so a render pass never sees it change mid-walk.
     */
    @Override
    public void setPaint(ScaledPaint paint) {
        final Lock signatureLock = this.lock.writeLock();
        signatureLock.lock();
        this.paint = paint;
        signatureLock.unlock();
    }

    @Override
    public StampRenderer getRenderer() {
        return renderer;
    }

    @Override
    public FitMatrix getModelToViewMatrix() {
        return modelToViewMatrix;
    }

    @Override
    public ScaledPaint getPaint() {
        return paint;
    }

    /**
     * Does nothing if the document or matrix is null. It clips first so the background fill stays
     * inside the clip, then sets the filter that every execute method checks, and traverses.
     */
    @Override
    public void renderDocument(DaltetroDomDocument daltetroDomDocument, ContextItemWrapper filter) {

        final Lock signatureLock = this.lock.readLock();
        signatureLock.lock();
        try {
            if (daltetroDomDocument != null && modelToViewMatrix != null) {
                clipToDocument(daltetroDomDocument);
                if (backgroundColor != null) {
                    canvas.drawColor(backgroundColor);
                }
                this.filter = filter;
                traverseNodes(daltetroDomDocument);
            }
        } finally {
            signatureLock.unlock();
        }

    }

    /**
     * Rebuilds the shadow helpers for the new canvas while holding the write lock.
     */
    @Override
    public void setCanvas(Canvas canvas) {
        final Lock signatureLock = this.lock.writeLock();
        signatureLock.lock();
        this.canvas = canvas;
        refreshHelpers();
        signatureLock.unlock();
    }

    @Override
    public void setShadowEnabled(boolean shadowEnabledNew) {
        this.shadowEnabled = shadowEnabledNew;
    }

    /**
     * The paint is given the same transform, keeping it in step with the renderer's matrix.
     */
    @Override
    public void setModelToViewMatrix(FitMatrix modelToViewMatrix) {
        final Lock signatureLock = this.lock.writeLock();
        signatureLock.lock();
        try {
            this.modelToViewMatrix = modelToViewMatrix;
            if (paint !=null){
                paint.setTransform(modelToViewMatrix);
            }
        } finally {
            signatureLock.unlock();
        }
    }

    @Override
    public void setClipEnabled(boolean enabled) {
        this.clipEnabled = enabled;
    }

    /**
     * Stores width and height as given; clipToDocument treats 0 as unknown.
     */
    @Override
    public void setCanvasSize(int width, int height) {
        this.viewHeight = height;
        this.viewWidth = width;
    }

    /**
     * Buffer for drawStamp, locked while in use.
     */
    private final RectF tempRect = new RectF();

}
