/*
 * Draws the pages of an ink document into an Android View's canvas, each page cached in its own
 * bitmap. A pool of PageSlot objects pairs each PageUpdater with a PageBitmap. onSurfaceChanged
 * sizes the pool to the page count and resets the bitmaps. drawPages then matches slots to the
 * host's page layout through syncPageSlots, repaints stale bitmaps (renderSlot, then
 * renderPageSurface and drawPageStrokes), and blits each bitmap at an offset that grows by
 * pageStep for every slot. collectStrokePath gathers the live touch tracks into one view-space
 * path for an overlay, and invalidateArea sends repaint requests to a render thread, the overlay
 * or the view.
 */
package com.evernote.eninkcontrol.pageview;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;

import app.ink.InkException;
import com.evernote.eninkcontrol.R;
import com.evernote.eninkcontrol.model.Element2;
import com.evernote.eninkcontrol.model.InkElement;
import com.evernote.eninkcontrol.model.LayerSet;
import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.model.PageRange;
import com.evernote.eninkcontrol.model.Stroke;
import com.evernote.eninkcontrol.mutitouch.TouchTrack;
import com.evernote.eninkcontrol.surface.zerolatency.LiveStrokesOverlayView;
import logging2.TagLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * The synchronized methods (renderPageSurface, drawPages, onSurfaceChanged, destroy) share this
 * instance's monitor, so slot bitmaps are never resized or recycled while one of the others runs.
 */
public class PageCanvasRenderer {
    private PageViewController host;
    private View view;
    private LiveStrokesOverlayView overlay;
    /**
     * Starts true, but isOverlayActive also needs an overlay set through setOverlay.
     */
    private boolean overlayShown = true;

    /**
     * Orientation from the previous layout; it is fed back into updateLayout and replaced with the
     * new landscape flag each time.
     */
    private boolean lastLayoutState = false;
    /**
     * Only drawn below API level O; on newer levels the background is a solid fill.
     */
    BitmapDrawable texture;

    private Matrix pageMatrix = new Matrix();

    private Paint strokePaint = new Paint();
    private Paint fillPaint = new Paint();
    private Paint bitmapPaint = new Paint();

    /**
     * Active slots; their order follows pageList after a sync, which drawPages relies on when
     * stepping offsets.
     */
    List<PageSlot> pageSlots = new ArrayList<>();
    /**
     * Scratch list used while syncPageSlots rebuilds pageSlots; it is emptied again before the
     * sync returns.
     */
    List<PageSlot> spareSlots = new ArrayList<>();
    List<PageUpdater> pageList = new ArrayList<>();
    /**
     * Filled by host.layoutPages and swapped with pageList when it differs, so both lists stay
     * allocated.
     */
    List<PageUpdater> pendingPages = new ArrayList<>();
    /**
     * Scratch list of layers filled by takeDirtyRect and cleared once renderPageSurface has drawn
     * them.
     */
    ArrayList<Element2> pageLayers = new ArrayList<>();

    /**
     * Offsets for the first slot; pageStep is added per slot, so with scrollOffset (0,300) and
     * pageStep (0,1200) the second slot uses 0 and 1500.
     */
    Point scrollOffset = new Point();
    Point pageStep = new Point();
    Point tmpPoint = new Point();
    /**
     * Reused to receive the selection transform from the selection controller.
     */
    Matrix canvasMatrix = new Matrix();

    /**
     * Binds a page to its cached bitmap; dirty forces a render of the whole page on the next
     * renderSlot.
     */
    class PageSlot {
        PageUpdater page;
        PageBitmap tileRenderer;
        boolean dirty;
        boolean needsRedraw = false;

        PageSlot(int pageHeight, int pageWidth) {
            reset(pageHeight, pageWidth);
        }

        /**
         * True only while the page holds a pending dirty rect, which renderSlot treats as a reason
         * to re-render.
         */
        public boolean hasPage() { return page != null && page.dirtyRect != null; }
        public boolean isPageReady() { return page != null && tileRenderer != null; }
        /**
         * Drops the bitmap as well as the page; the slot is not ready again until reset creates a
         * new PageBitmap.
         */
        public void recycle() {
            page = null;
            if (tileRenderer != null) {
                tileRenderer.recycleBitmap();
            }
            tileRenderer = null;
        }
        /**
         * Reuses the existing PageBitmap and only resizes it, then marks the slot dirty so its
         * next render repaints everything.
         */
        public void reset(int pageHeight, int pageWidth) {
            if (tileRenderer == null) {
                tileRenderer = new PageBitmap();
            }
            tileRenderer.resize(pageHeight, pageWidth);
            page = null;
            dirty = true;
            needsRedraw = false;
        }
        /**
         * Also marks the slot dirty when np is null, as done for leftover slots in syncPageSlots.
         */
        public void assignPage(PageUpdater np) {
            page = np;
            dirty = true;
            needsRedraw = false;
        }
    }

    /**
     * Set to the host's minimum zoom on each surface change; every stroke width is multiplied by
     * it.
     */
    private float zoomScale = 1.0f;

    Thread renderThread = null;

    /**
     * The defaults are replaced by resource values in initPaints; onSurfaceChanged picks land or
     * port by page shape.
     */
    private int currentTileCount = 32;
    private int portTileCount = 32;
    private int landTileCount = 42;

    /**
     * initPaints reads resources through h.inkView, so h and its inkView must already be set.
     */
    public PageCanvasRenderer(PageViewController h, View v) {
        host = h;
        view = v;
        initPaints();
    }

    float [] tmpCoords = { 0,0,0,0 };
    /**
     * Shared between renderSlot and renderPageSurface: it receives the refreshed page region,
     * which then clips the live-stroke pass.
     */
    private PURectF dirtyRect = new PURectF();

    /**
     * Draw live strokes (on top of the existing bitmap)
     */
    private void drawPageStrokes(PageSlot pageSlot, PageLayout pageState, PURectF clipRect) {
        // Only tracks that are flushed and whose listener is this slot's page join the path; the
        // Path is created lazily, so nothing is allocated when none match.
        TouchTrack[] tracks = host.multiTouchHandler.getActiveStrokes();
        if (tracks == null || tracks.length == 0)
            return;

        Path livePath = null;
        for (TouchTrack track: tracks) {
            if (track.listener != pageSlot.page || !track.flushed)
                continue;

            if (livePath == null)
                livePath = new Path();

            track.draw(livePath, clipRect, null);
        }

        if (livePath == null || livePath.isEmpty()) {
            return;
        }

        Canvas canvas = pageSlot.tileRenderer.createCanvas();
        if (canvas == null)
            return;

        // Page coordinates are mapped to the bitmap by shifting the page matrix by the page rect
        // origin, e.g. pageRect.left 40 moves a point at screen x 40 to bitmap x 0.
        Matrix m = new Matrix(pageState.pageMatrix);
        final Rect pageRect = pageState.pageRect;
        m.postTranslate(-pageRect.left, -pageRect.top);
        canvas.concat(m);

        // Color and width come from the first active track's page range and apply to the whole
        // combined path.
        PageRange r = tracks[0].page;
        strokePaint.setColor(r.offset);
        strokePaint.setStrokeWidth(host.getToolSize(r) * zoomScale);
        canvas.drawPath(livePath, strokePaint);
    }

    /**
     * stackMatrix is pre-concatenated, so the selection transform acts in page coordinates before
     * the page matrix and the slot offsets. Layers are walked last to first, and the method always
     * returns true.
     */
    private boolean drawLayerHighlights(Canvas canvas, PageSlot pageSlot, PageLayout pageState, LayerSet selectedLayers, Matrix stackMatrix, int yOffset, int pageHeight) {
        Matrix m = new Matrix(pageState.pageMatrix);
        m.preConcat(stackMatrix);

        m.postTranslate(yOffset, pageHeight);

        canvas.save();
        canvas.concat(m);

        List<Element2> drawLayers = selectedLayers.getLayers();

        for (int l = drawLayers.size()-1; l >= 0; l--) {
            Element2 e2 = drawLayers.get(l);
            for (InkElement e : e2.getItems()) {
                if (e.isStroke()) {
                    Stroke s = (Stroke) e;
                    final Path path = s.getPath();
                    if (path == null || path.isEmpty())
                        continue;

                    // draw fill path if the stroke has any background
                    int fill = s.getFlags();
                    // A nonzero getFlags value is used as the fill color; zero skips the fill.
                    if (fill != 0) {
                        fillPaint.setColor(fill);
                        canvas.drawPath(path, fillPaint);
                    }

                    // draw the stroke itself
                    int color = s.getSegmentCount();
                    if (color != 0) {
                        // highlight stuff
                        strokePaint.setColor(color ^ 0xffffff);
                        strokePaint.setStrokeWidth(s.getWidth() * zoomScale * 2);
                        canvas.drawPath(path, strokePaint);
                        strokePaint.setColor(color);
                        strokePaint.setStrokeWidth(s.getWidth() * zoomScale);
                        canvas.drawPath(path, strokePaint);
                    }
                }
            }
        }

        // Balances the save before the concat, so the caller's clip and matrix come back.
        canvas.restore();

        return true;
    }

    /**
     * Render page surface to a cached page bitmap
     */
    private synchronized boolean renderPageSurface(
            PageSlot pageSlot,
            PageLayout pageState,
            boolean forceFullRedraw,
            PURectF refreshRect) {
        // Needs both a page and a bitmap, otherwise there is nothing to draw into.
        if (!pageSlot.isPageReady())
            return false;

        PURectF dirtyRect = pageSlot.page.takeDirtyRect(pageLayers);
        // renderSlot passes true for slots that are not dirty; then a null dirty rect means
        // nothing changed, and the method returns false without drawing.
        if (forceFullRedraw) {
            if (null == dirtyRect)
                return false;
        }

        // An empty dirty rect is treated like none: no extra clip is applied and refreshRect is
        // emptied.
        if (dirtyRect != null && dirtyRect.isEmpty()) {
            dirtyRect = null;
        }

        Canvas canvas = pageSlot.tileRenderer.createCanvas();
        if (canvas == null) {
            return false;
        }

        System.nanoTime();

        // Taken before any dirty clip, so it still covers the whole bitmap for the background
        // scale and the intersection.
        Rect clipRect = canvas.getClipBounds();

        Matrix m = new Matrix(pageState.pageMatrix);
        final Rect pageRect = pageState.pageRect;
        m.postTranslate(-pageRect.left, -pageRect.top);

        if (dirtyRect != null) {
            // refreshRect keeps the page-space region; the rect is then mapped through m, rounded
            // out to pixels and limited to the bitmap, so only that area is repainted.
            refreshRect.set(dirtyRect);

            Rect roughRefreshRect = new Rect();
            dirtyRect.transform(m, tmpCoords);
            dirtyRect.round(roughRefreshRect);
            roughRefreshRect.intersect(clipRect);
            canvas.clipRect(roughRefreshRect);
        }
        else {
            refreshRect.setEmpty();
        }

        System.nanoTime();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            canvas.drawColor(0xfff3ece2);
        }
        else {
            int textureWidth = this.texture.getIntrinsicWidth();
            // draw background texture
            Matrix matrix = new Matrix();
            // Scales the texture so currentTileCount copies span the clip width, e.g. width 1200,
            // 32 tiles and a 50px texture give s = 0.75 (37.5px per tile). The bounds are the clip
            // divided by s, padded by 1px so edges are covered.
            float s = (float) clipRect.width() / (float) currentTileCount / (float) textureWidth;
            matrix.setScale(s, s);
            texture.setBounds(
                    (int) ((float) clipRect.left / s) - 1,
                    (int) ((float) clipRect.top / s) - 1,
                    (int) ((float) clipRect.right / s) + 1,
                    (int) ((float) clipRect.bottom / s) + 1);
            canvas.save();
            canvas.concat(matrix);
            texture.draw(canvas);
            canvas.restore();
        }

        // Applied after the background so only the ink is drawn in page coordinates.
        canvas.concat(m);

        System.nanoTime();

        // draw all layers from first to last
        for (Element2 l: pageLayers) {
            for (InkElement item : l.getItems()) {
                if (item == null) {
                    TagLogger.verbose(String.format("=========== renderPageSurface: item==null"));
                    continue;
                }

                if (item.isStroke()) {
                    final Stroke stroke = (Stroke) item;
                    final Path path = stroke.getPath();
                    if (path == null || path.isEmpty())
                        continue;

                    // draw fill path if the stroke has any background
                    int fill = stroke.getFlags();
                    if (fill != 0) {
                        fillPaint.setColor(fill);
                        canvas.drawPath(path, fillPaint);
                    }

                    // draw the stroke itself
                    int color = stroke.getSegmentCount();
                    if (color != 0) {
                        strokePaint.setColor(color);
                        strokePaint.setStrokeWidth(stroke.getWidth() * zoomScale);
                        canvas.drawPath(path, strokePaint);
                    }
                }
            }
        }

        System.nanoTime();

        // Cleared so the next takeDirtyRect starts from an empty list.
        pageLayers.clear();

        return true;
    }


    /**
     * Acts only when the host's new layout differs from the last applied one. An empty layout
     * leaves the slots untouched.
     */
    private void syncPageSlots() {
        host.layoutPages(pendingPages, scrollOffset, pageStep);
        if (!pendingPages.equals(pageList)) {

            List<PageUpdater> tmpPages = pageList;
            pageList = pendingPages;
            pendingPages = tmpPages;

            if (!pageList.isEmpty()) {
                // Pages beyond the number of slots are dropped, since each visible page needs its
                // own bitmap.
                while (pageList.size() > pageSlots.size()) {
                    pageList.remove(pageList.size()-1);
                }

                spareSlots.clear();
                for (PageUpdater np: pageList) {
                    PageSlot kickOut = null;
                    // A slot already showing this page is kept as it is, so its bitmap is reused
                    // without a forced redraw.
                    for (PageSlot os: pageSlots) {
                        if (np == os.page) {
                            kickOut = os;
                            break;
                        }
                    }

                    if (kickOut != null) {
                        pageSlots.remove(kickOut);
                        spareSlots.add(kickOut);
                    }
                    else {
                        // no valid (active) slot found, pick anything and use it
                        kickOut = pageSlots.remove(pageSlots.size()-1);
                        kickOut.assignPage(np);
                        spareSlots.add(kickOut);
                    }
                }

                // put all remaining slots back to the spares
                for (PageSlot kickOut: pageSlots) {
                    // Slots with no page in the new layout are emptied but kept in the pool.
                    kickOut.assignPage(null);
                    spareSlots.add(kickOut);
                }

                // swap active and spare slots lists
                List<PageSlot> tmp = pageSlots;
                pageSlots = spareSlots;
                spareSlots = tmp;
                spareSlots.clear();
            }
        }
    }

    private boolean isOverlayActive() {
        return overlayShown && overlay != null;
    }

    /**
     * Does nothing without an overlay or when the state does not change. The layout is refreshed
     * at once, but the flag only flips after 1000 ms on the overlay's handler, followed by another
     * invalidation.
     */
    public void setOverlayShown(boolean shown) {
        if (overlay != null && overlayShown != shown) {
            host.refreshLayout();
            invalidateArea(null);

            // show or hide overlay with a delay
            overlay.postDelayed(new Runnable() {
                public void run() {
                    overlayShown = shown;
                    invalidateArea(null);
                }
            }, 1000);
        }
    }

    /**
     * The field is cleared inside the thread's monitor before the interrupt, so code reading
     * renderThread afterwards sees null.
     */
    void stopRenderThread() {
        Thread t = renderThread;
        if (t != null) {
            synchronized (t) {
                // detach from renderer thread reference variable
                final Thread notifyThread = renderThread;
                renderThread = null;

                notifyThread.interrupt();
            }
        }
    }


    protected synchronized void drawPages(Canvas canvas) {
        // With smoothing on, the view matrix is applied first, so the background, bitmaps and
        // highlights all share it.
        if (host.config.smoothing)
            canvas.concat(host.viewMatrix);

        canvas.drawARGB(0xff,0xc0,0xc0,0xc0);

        if (host == null || !host.isEditing()) {
            return;
        }

        syncPageSlots();

        SelectionController selCtl;
        LayerSet selection = null;
        Point _offset = scrollOffset;
        int yOffset = _offset.x;
        int pageHeight = _offset.y;

        // In draft mode renderSlot skips the live-stroke-only redraw of clean slots, since the
        // overlay or an active drawing shows those strokes.
        boolean drawToThread = host.isDrawing() || isOverlayActive();

        for (PageSlot pageSlot: pageSlots) {
            if (!pageSlot.isPageReady())
                continue;

            // Slots are rendered inline only when no render thread is doing it.
            if (renderThread == null)
                renderSlot(pageSlot, drawToThread);

            final PageLayout pageState = host.getPageState();
            Rect dr = new Rect(pageState.screenRect);
            // Each bitmap goes to the page's screen rect shifted by the running offsets, x added
            // and y subtracted.
            dr.offset(yOffset, -pageHeight);
            pageSlot.tileRenderer.drawTo(canvas, dr, pageState, bitmapPaint);

            // Selection highlights are drawn only over the current page, clipped to its page rect
            // shifted by the same pageHeight that drawLayerHighlights uses.
            if (host.getCurrentPage() == pageSlot.page) {
                selCtl = host.getGestureDetector();
                if (selCtl != null && selCtl.hasSelection()) {
                    selection = selCtl.getSelection();
                    selCtl.getTransform(canvasMatrix);

                    canvas.save();
                    dr.height();
                    Rect cr = new Rect(pageState.pageRect);
                    cr.offset(0, pageHeight);
                    canvas.clipRect(cr);

                    drawLayerHighlights(canvas, pageSlot, pageState, selection, canvasMatrix, yOffset, pageHeight);
                    canvas.restore();
                }
            }

            // Advances the offsets for the next slot, matching collectStrokePath.
            yOffset += pageStep.x;
            pageHeight += pageStep.y;
        }
    }


    /**
     * Result of collectStrokePath: the combined live path in view coordinates, the last track time
     * and the latest stroke segment.
     */
    public static class RenderedPath {
        public Path path;
        public long timestamp;
        public StrokeBuilder.StrokeSegment strokeInfo;

        public  RenderedPath(Path p, long t, StrokeBuilder.StrokeSegment si) {
            path = p;
            timestamp = t;
            strokeInfo = si;
        }
    }

    /**
     * Collect all presently rendered strokes
     */
    public RenderedPath collectStrokePath(RectF boundArea, Paint paint) {
        final Point tileOffset = scrollOffset;
        int yOffset = tileOffset.x;
        int pageHeight = tileOffset.y;
        Path globalBuffer = new Path();
        Path tmpBuffer = new Path();
        RectF unionTrackBounds = new PURectF();
        PURectF trackBounds = new PURectF();
        PageRange range;
        TouchTrack[] tracks;
        long lastTime = 0;

        host.isDrawing();
        StrokeBuilder.StrokeSegment latestSegment = new StrokeBuilder.StrokeSegment();

        final PageLayout pageState = host.getPageState();

        for (PageSlot pageSlot: pageSlots) {
            if (!pageSlot.isPageReady())
                continue;

            tracks = host.multiTouchHandler.getActiveStrokes();
            if (tracks == null || tracks.length == 0) {
                continue;
            }

            tmpBuffer.reset();
            trackBounds.setEmpty();

            // draw this page strokes and find the bounds for tracked regions
            for (TouchTrack track : tracks) {
                if (track.listener != pageSlot.page || !track.flushed)
                    continue;

                lastTime = track.lastTime;
                track.drawTo(tmpBuffer, null, trackBounds, latestSegment.isEmpty() ? latestSegment : null);
            }

            if (!tmpBuffer.isEmpty()) {
                // map the page path to view coordinates
                Matrix m = new Matrix(pageState.pageMatrix);
                m.postTranslate(yOffset, pageHeight);
                if (host.config.smoothing)
                    m.postConcat(host.viewMatrix);
                tmpBuffer.transform(m);

                // Bounds are clipped to the document size in page space before mapping; no overlap
                // leaves them empty.
                if (!trackBounds.intersect(0, 0, pageState.docSize.getWidth(), pageState.docSize.getHeight())) {
                    trackBounds.setEmpty();
                }
                else {
                    m.mapRect(trackBounds);
                }

                if (!latestSegment.isEmpty())
                    m.mapPoints(latestSegment.points);

                // init paint color and style and add to the global buffer
                range = tracks[0].page;
                strokePaint.setColor(range.offset);
                strokePaint.setStrokeWidth(m.mapRadius(host.getToolSize(range) * zoomScale));
                paint.set(strokePaint);

                globalBuffer.addPath(tmpBuffer);
                // The union starts from the first page's bounds rather than from the initial empty
                // rect.
                if (unionTrackBounds.isEmpty()) {
                    unionTrackBounds.set(trackBounds);
                }
                else {
                    unionTrackBounds.union(trackBounds);
                }
            }

            yOffset += pageStep.x;
            pageHeight += pageStep.y;
        }

        // Left empty when no slot had a matching track.
        boundArea.set(unionTrackBounds);
        return new RenderedPath(globalBuffer, lastTime, latestSegment);
    }

    /**
     * True only when a host exists and its eraser is active.
     */
    public boolean isReady() {
        return  this.host != null &&
                this.host.multiTouchHandler.isEraserActive();
    }

    void initPaints() {
        // Round caps and joins are used for both paints; bitmapPaint filtering smooths the scaled
        // page bitmaps.
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStrokeWidth(2.0f);
        strokePaint.setColor(0xffff0000);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setStrokeWidth(1.0f);
        fillPaint.setColor(0xffff0000);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setStrokeJoin(Paint.Join.ROUND);

        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setDither(true);
        bitmapPaint.setFilterBitmap(true);


        Resources res = host.inkView.getContext().getResources();

        // Tile counts per row come from resources, one for each orientation, and the texture
        // repeats in both axes.
        landTileCount = res.getInteger(R.integer.paper_tile_count_in_raw_land);
        portTileCount = res.getInteger(R.integer.paper_tile_count_in_raw_port);

        texture = (BitmapDrawable) res.getDrawable(R.drawable.graph_texture);
        texture.setAntiAlias(true);
        texture.setDither(true);
        texture.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    /**
     * Rebuilds the slot pool for a new surface size; any failure is passed to the ink view as an
     * InkException rather than thrown.
     */
    public synchronized void onSurfaceChanged(int width, int height) {
        if (host == null)
            return;

        try {
            // When the paper size changes, all slots and lists are dropped so they are rebuilt
            // from scratch below.
            if (host.documentStore.resizePaper(width, height)) {
                pageSlots.clear();
                pendingPages.clear();
                spareSlots.clear();
                pageLayers.clear();
            }

            PointF docSize = host.getPageSize();
            if (docSize == null) {
                return;
            }

            // Pages wider than tall use the landscape tile count.
            if (docSize.x > docSize.y) {
                currentTileCount = landTileCount;
            }
            else {
                currentTileCount = portTileCount;
            }

            host.scrollBy(width, height);

            // layout pages
            PageLayout pageState = host.getPageState();
            pageState.updateLayout(docSize.x, docSize.y, width, height, lastLayoutState);
            lastLayoutState = pageState.landscape;

            // Posted so the host relayout runs on the view's thread after this method returns.
            view.post(new Runnable() {
                @Override
                public void run() {
                    host.relayout(view);
                }
            });

            zoomScale = host.getMinZoom();

            int totalCount = host.getPageCount();

            // At least one slot is kept even for an empty document.
            if (totalCount <= 0)
                totalCount = 1;

            // Clearing the applied layout makes the next syncPageSlots see a change and reassign
            // pages to the new slots.
            pageList.clear();

            // The pool grows by appending new slots or shrinks by recycling from the front; either
            // way every slot is sized to the new page dimensions.
            if (totalCount >= pageSlots.size()) {
                for (PageSlot pageSlot: pageSlots) {
                    pageSlot.reset(pageState.pageHeight, pageState.pageWidth);
                }

                for (int i = pageSlots.size(); i < totalCount; i++)
                    pageSlots.add(new PageSlot(pageState.pageHeight, pageState.pageWidth));
            }
            else {
                while (pageSlots.size() > totalCount)
                    pageSlots.remove(0).recycle();

                for (PageSlot pageSlot: pageSlots) {
                    pageSlot.reset(pageState.pageHeight, pageState.pageWidth);
                }
            }
        }
        catch (Throwable t) {
            host.inkView.reportError(new InkException("PageCanvasRenderer:onSurfaceChanged failed", true, t));
        }
    }

    /**
     * Frees every slot bitmap and empties all lists before stopping any render thread.
     */
    public synchronized void destroy() {
        for (PageSlot pageSlot: pageSlots) {
            pageSlot.recycle();
        }
        pageSlots.clear();
        pageList.clear();
        pendingPages.clear();
        spareSlots.clear();
        pageLayers.clear();

        stopRenderThread();

        Thread t = renderThread;
        if (t != null) {
            synchronized (t) {
                // detach from renderer thread reference variable
                final Thread notifyThread = renderThread;
                renderThread = null;

                notifyThread.interrupt();
            }
        }
    }


    /**
     * Perform a complete page refresh by redrawing a page bitmap, and live strokes
     */
    public boolean renderSlot(PageSlot pageSlot, boolean draft) {
        if (!pageSlot.isPageReady())
            return false;

        final PageLayout pageState = host.getPageState();

        if (pageSlot.dirty || pageSlot.hasPage()) {
            if (!pageSlot.tileRenderer.hasBitmap())
                return false;

            if (renderPageSurface(
                    pageSlot,
                    pageState,
                    !pageSlot.dirty,
                    dirtyRect)) {
                // dirty is cleared only when the surface was actually drawn, so a failed render is
                // retried on the next call.
                pageSlot.dirty = false;
            }

            pageSlot.needsRedraw = false;
            drawPageStrokes(pageSlot, pageState, dirtyRect);
            pageSlot.tileRenderer.reset();
        }
        else if (!draft) {
            if (!pageSlot.tileRenderer.hasBitmap())
                return false;

            drawPageStrokes(pageSlot, pageState, null);
            pageSlot.tileRenderer.reset();
        }

        return true;
    }

    public void onHostDetached() {

    }

    /**
     * A running render thread is only woken and the area is ignored. Otherwise the overlay or the
     * view is invalidated; a null area on the overlay path also repaints the whole view.
     */
    void invalidateArea(RectF area) {
        Thread t = renderThread;
        if (t != null) {
            // performing view invalidation on active rendering control
            synchronized (t) {
                t.notify();
            }
        }
        else if (isOverlayActive()) {
            // performing view invalidation on the overlay view
            if (area == null) {
                overlay.invalidateArea(area);
                view.postInvalidate();
            }
            else
                overlay.invalidateArea(area);
        }
        else {
            // performing view invalidation on the canvas view
            if (area == null)
                view.postInvalidate();
            else {
                // Each edge is shifted by half a pixel and truncated, e.g. left 10.2 gives 9 and
                // right 20.2 gives 20.
                view.postInvalidate(
                        (int) (area.left - 0.5f), (int) (area.top - 0.5f),
                        (int) (area.right + 0.5f), (int) (area.bottom + 0.5f));
            }
        }
    }

    public void setOverlay(LiveStrokesOverlayView overlay) {
        this.overlay = overlay;
    }

    /**
     * Returns the requested state, although overlayShown itself only changes after
     * setOverlayShown's delay.
     */
    public boolean toggleOverlay() {
        boolean nextState = !overlayShown;
        setOverlayShown(nextState);
        return nextState;
    }
}
