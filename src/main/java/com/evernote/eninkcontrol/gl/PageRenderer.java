/*
 * Drives each GL frame. Page content and live strokes are drawn into an off-screen PageSurface,
 * that surface is composited to the screen, and then the selection and an overlay are drawn on
 * top. The page is tracked by name: when the target page changes, the new page is rendered into
 * backPage and a timed slide transition runs between the two surfaces, after which they swap
 * roles. onSurfaceCreated builds every GL object and onSurfaceChanged sizes them and builds the
 * matrices, so both must run before onDrawFrame can draw. Page state shared with the controller is
 * read under a lock on its PageStrokes.
 */
package com.evernote.eninkcontrol.gl;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import app.gl.PairsRenderer;
import app.gl.TexturedGrid;
import app.gl.TextureRenderer;
import app.graphics.MatrixUtil;
import app.ink.InkViewHost;

import com.evernote.eninkcontrol.model.Element2;
import com.evernote.eninkcontrol.model.InkElement;
import com.evernote.eninkcontrol.model.LayerSet;
import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.pageview.PageLayout;
import com.evernote.eninkcontrol.pageview.PageStrokes;
import com.evernote.eninkcontrol.pageview.PageUpdater;
import com.evernote.eninkcontrol.pageview.SelectionController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import logging2.TagLogger;

/**
 * Renders the active page: background, page strokes, live strokes, the selection and the
 * page transition animation when the page changes.
 */
class PageRenderer implements GLSurfaceView.Renderer {

    /**
     * One renderer for live strokes, one for page strokes.
     */
    PairsRenderer       liveStrokeRenderer;
    PairsRenderer       strokeRenderer;

    /**
     * Recreated in onSurfaceCreated().
     */
    PageImageRenderer   imageRenderer;

    /**
     * Shared by both page surfaces; recreated in onSurfaceCreated().
     */
    TexturedGrid        backgroundRenderer;

    /**
     * "frontPage" is shown normally, "backPage" receives the new page during a page transition.
     */
    PageSurface  frontPage;
    PageSurface  backPage;

    TexturedQuad shadowQuad;
    SlideRenderer slideRenderer;
    TextureRenderer overlayRenderer;

    private String  lastPageId;
    private int     lastPageNumber;
    /**
     * Scratch list that takeDirtyRect fills with the layers to redraw; drawPage empties it at the
     * end of every call.
     */
    ArrayList<Element2> strokes = new ArrayList<>();

    boolean    landscape       = false;

    /**
     * Set on the frame that detects a page change, and cleared once the elapsed time reaches
     * animationDuration.
     */
    boolean    animating       = false;
    int        animationDuration = 400; // millis
    long	   animationStartTime;

    /**
     * True when the new page index is greater than the previous one; it decides which surface
     * flips.
     */
    boolean    forward = true;
    private int frameCounter;

    /**
     * Zero padding, used when the dirty rectangle is mapped to pixels.
     */
    float []   clipPadding = new float[]{0, 0, 0, 0};
    float []   scratchPoint = new float[]{0, 0};
    Rect       dirtyRect = new Rect();

    /**
     * Selection transform.
     */
    Matrix      touchMatrix = new Matrix();
    float []    touchMatrixValues = new float[9];

    /**
     * Offset of the active page inside the scrolled view.
     */
    Point scrollOffset = new Point();
    private Context             context;
    private InkViewHost         controller;
    private PageGLSurfaceView   surface;
    /**
     * Filled by controller.layoutPages on each frame; when it comes back empty, the scroll offset
     * is reset to zero.
     */
    List<PageUpdater> pendingPages = new ArrayList<>();
    /**
     * Built in onSurfaceChanged: projectionMatrix maps page units, modelMatrix places the page
     * surfaces, and viewMatrix is combined with the selection transform.
     */
    private float[] viewMatrix = new float[16];
    private float[] projectionMatrix = new float[16];
    private float[] modelMatrix = new float[16];

    public PageRenderer(Context context, InkViewHost controller, PageGLSurfaceView view) {
        surface = view;
        this.context = context;
        this.controller = controller;
    }

    /**
     * Redraws the layers reported by takeDirtyRect into the bound target. With viewport set, a
     * null rectangle means nothing changed, so it returns false; a non-empty rectangle is scaled
     * to pixels and used as a scissor box, so only that area is cleared and redrawn. Without
     * viewport, the whole target is redrawn even when the rectangle is null. It returns true
     * whenever drawing happened.
     */
    private boolean drawPage(PageUpdater page, PageLayout layout, float[] matrix, boolean clear, boolean viewport, Rect offset) {
        PURectF rect = page.takeDirtyRect(strokes);
        boolean scissor = false;

        if (viewport) {

            if (rect == null) {
                return false;
            }

            float[] t = clipPadding;

            if (!rect.isEmpty() && rect.applyMatrix(layout.scaleMatrix, t)) {
                rect.normalize();
                GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
                rect.roundOut(dirtyRect);
                // The GL scissor origin is bottom-left, so the top edge is flipped against
                // layout.pageWidth. With pageWidth 1000 and a dirty rectangle from y 100 to 300,
                // the box starts at y 700 and is 200 high.
                GLES20.glScissor(
                        dirtyRect.left,
                        layout.pageWidth - dirtyRect.bottom,
                        dirtyRect.width(),
                        dirtyRect.height()
                );
                scissor = true;
            }
        }

        System.nanoTime();

        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // When clear is set, the textured background quad is drawn under the strokes.
        if (clear) {
            shadowQuad.draw(projectionMatrix, landscape);
        }

        for (Element2 l: strokes) {
            drawElements(l.getItems(), matrix, layout.pixelSize, offset, false);
        }

        // Emptied so that the next takeDirtyRect starts from an empty list.
        strokes.clear();

        if (scissor) {
            GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        }

        return true;
    }

    /**
     * Combines viewMatrix with the selection transform and draws every element of each layer with
     * forced set, so the selection is drawn in full regardless of dirty state.
     */
    private boolean drawStrokeList(LayerSet items, PageLayout layout, float[] matrix, float scale, Rect offset) {
        float[] m = new float[16];
        float[] target = m;

        float pixelSize = layout.pixelSize;

        android.opengl.Matrix.multiplyMM(m, 0, viewMatrix, 0, matrix, 0);

        // layers are drawn from last to first
        List<Element2> list = items.getLayers();
        for (int i=list.size()-1; i>=0; i--) {
            Element2 e2 = list.get(i);
            drawElements(e2.getItems(), target, layout.pixelSize, offset, true);
        }

        return true;
    }

    /**
     * Draw current page and neighbor
     */
    private void drawPageTransition(Rect rect, PageSurface current, PageSurface neighbor, float f, boolean forward) {
        // f is the eased progress from 0 to 1. Going forward, the old front surface flips away
        // with amount 1-f over the static back page; going back, the new back page flips in with
        // amount f over the static front page. The slide strip is then moved to slideWidth times
        // pf, and its width scale s - pf is always hs, 0.15. Example: forward with f 0.25 gives pf
        // 0.75, so the strip sits three quarters of the way across.
        float pf = f;
        final float hs = 0.15f;

        GLES20.glViewport(rect.left, rect.top, rect.width(), rect.height());

        if (forward) {
            pf = 1.0f-f;
        }

        float s = pf+hs;

        if (forward) {
            backPage.draw(rect, modelMatrix, landscape);
            frontPage.drawFlip(rect, modelMatrix, landscape, 1.0f-f);
        }
        else {
            frontPage.draw(rect, modelMatrix, landscape);
            backPage.drawFlip(rect, modelMatrix, landscape, f);
        }

        float[] translateMatrix = new float[16];
        android.opengl.Matrix.setIdentityM(translateMatrix, 0);
        android.opengl.Matrix.translateM(translateMatrix, 0, slideRenderer.slideWidth * pf, 0, 0);
        android.opengl.Matrix.scaleM(translateMatrix, 0, s - pf, 1.0f, 1.0f);

        float[] transitionMatrix = new float[16];
        android.opengl.Matrix.multiplyMM(transitionMatrix, 0, modelMatrix, 0, translateMatrix, 0);

        slideRenderer.draw(rect, transitionMatrix, landscape);
    }

    /**
     * Passes the iterator to strokeRenderer, which can consume several elements in one call. The
     * loop ends when the renderer returns null or the iterator runs out; a non-null return makes
     * the loop take the next element from the iterator and call again. A null or empty list draws
     * nothing.
     */
    void drawElements(List<? extends InkElement> items, float[] matrix, float scale, Rect offset, boolean forced) {
        if (items == null || items.isEmpty()) {
            return;
        }

        Iterator<? extends InkElement> it = items.iterator();
        InkElement pair = it.hasNext() ? it.next() : null;

        // the renderer consumes elements from the iterator and returns the next one to draw
        while (pair != null) {
            pair = strokeRenderer.drawStrokes(it, pair, matrix, scale, offset, forced);
            if (pair != null) {
                pair = it.hasNext() ? it.next() : null;
            }
        }
    }

    @Override
    public void onDrawFrame(GL10 unused) {

        // Without a controller there is no page, so the frame is left untouched.
        if (controller == null) {
            return;
        }

        Rect dirty;
        PageLayout layout = controller.getPageState();

        // dirty is the screen rectangle where the front surface is composited; viewport has the
        // same size at the origin and is the area of the off-screen target.
        dirty = new Rect(layout.screenRect);

        Rect viewport = new Rect(0, 0, dirty.width(), dirty.height());

        controller.layoutPages(pendingPages, scrollOffset, null);
        if (pendingPages.isEmpty()) {
            scrollOffset.x = 0;
            scrollOffset.y = 0;
        }

        // y is negated because GL's y axis grows upward.
        dirty.offset(scrollOffset.x, -scrollOffset.y);

        // Draw background color
        GLES20.glClearColor(0.25f - 0f, 0.25f - 0f, 0.25f - 0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        if (animating) {
            long nanosecond = 1000000L;
            // Elapsed nanoseconds are cut to whole milliseconds before dividing by the duration.
            // For example, 200 ms into a 400 ms run gives t 0.5, which t*t eases to 0.25.
            float t = (float) ((System.nanoTime() - animationStartTime) / nanosecond) / animationDuration;
            if (t < 1) {
                // While t is below 1, each frame requests the next one and page content is not
                // updated until the transition ends.
                surface.requestRender();
                drawPageTransition(dirty, frontPage, backPage, t*t, forward);
                frameCounter++;
                overlayRenderer.draw(layout, scrollOffset.x, -scrollOffset.y);
                return;
            } else {

                // The surface that received the new page becomes the front one.
                PageSurface swap = backPage;
                backPage = frontPage;
                frontPage = swap;

                animating = false;
            }

        }

        PageStrokes dirtyPages = controller.getStrokeRenderer();

        System.nanoTime();

        PageSurface page;
        PageStrokes.PageSnapshot snapshot;
        SelectionController selection;

        // Layering pre-render caches
        synchronized (dirtyPages) {
            // The target, snapshot and queue are read and changed under the lock on dirtyPages. A
            // null target means there is no page yet, and nothing more is drawn.
            if (dirtyPages.target == null) {
                return;
            }

            page = frontPage;
            boolean samePage = dirtyPages.target.model.getName().equals(lastPageId);
            boolean dirtyItems = false;

            // lastPageId is null on the first frame after surface setup, so a fresh surface draws
            // straight into frontPage without a transition.
            if (lastPageId != null && !samePage) {
                // Starting page transition animation
                page = backPage;
                forward = dirtyPages.target.model.getPageIndex() > lastPageNumber;
                animating = true;
                animationStartTime = System.nanoTime();
                frameCounter = 0;
            }

            // If the surface cannot be prepared for drawing, the rest of the frame is skipped.
            if (!page.beginDraw()) {
                return;
            }

            if (!samePage) {

                // Resets the image cache for the new page, using the controller's last touch time
                // as the id.
                imageRenderer.setPageKey(controller.getLastTouchTime(), dirtyPages.target.model.getName());

                // remember the page once it is drawn
                if (drawPage(dirtyPages.target, layout, projectionMatrix, true, false, viewport)) {
                    lastPageId = dirtyPages.target.model.getName();
                    lastPageNumber = dirtyPages.target.model.getPageIndex();
                    dirtyPages.trimQueue();
                }

                dirtyItems = true;
            }

            snapshot = dirtyPages.takeSnapshot(null);

            dirtyItems |= snapshot != null;

            selection = controller.getGestureDetector();

            dirtyItems |= selection.isAnimating();

            // drawn current page
            if (!samePage || !dirtyItems) {
                // A new page, or a frame with no live strokes and no selection animation, is drawn
                // again through the scissored path.
                drawPage(dirtyPages.target, layout, projectionMatrix, true, true, viewport);
            }

            PageUpdater.Marker dirtyToken = dirtyPages.target.pendingToken;
        }

        if (snapshot != null) {
            TagLogger.verbose("============= renderLiveStrokes: ");
            // Live strokes go into the same off-screen surface before endDraw, on top of the page
            // content.
            liveStrokeRenderer.drawItems(snapshot, projectionMatrix, layout.pixelSize, viewport);
        }

        page.endDraw();
        // Composites the front surface at the scrolled screen rectangle; on the frame where a
        // transition starts, this still shows the old page.
        frontPage.draw(dirty, modelMatrix, landscape);

        if (animating) {
            // The transition clock restarts here, so timing counts from the first composited frame
            // rather than from detection. Selection drawing is skipped while animating.
            animationStartTime = System.nanoTime();

            overlayRenderer.draw(layout, scrollOffset.x, -scrollOffset.y);

            surface.requestRender();
            return;
        }

        if (selection.isFresh() || selection.isInteracting()) {

            LayerSet items = selection.getSelection();
            Matrix tf = touchMatrix;

            selection.getTransform(tf);

            // The uniform scale of the selection transform; for example, a 2x zoom maps radius 1
            // to 2.
            float scale = tf.mapRadius(1.0f);

            float[] m = MatrixUtil.getMatrixValues(tf, touchMatrixValues);

            drawStrokeList(items, layout, m, scale, dirty);
        }

        overlayRenderer.draw(layout, scrollOffset.x, -scrollOffset.y);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        TagLogger.verbose("==========onSurfaceChanged=======");

        if (controller == null) {
            return;
        }

        PointF size = controller.getPageSize();

        // Without a page size, nothing is resized and the surfaces keep their previous setup.
        if (size == null) {
            return;
        }

        // isAttached only seeds updateLayout; after that, the layout's own landscape value is
        // used.
        landscape = controller.isAttached();
        PageLayout layout = controller.getPageState();
        layout.updateLayout(size.x, size.y, w, h, landscape);

        landscape = layout.landscape;

        // Renderer callbacks run on the GL thread, so relayout is posted to the view's UI thread.
        surface.post(new Runnable() {
            @Override
            public void run() {
                controller.relayout(surface);
            }
        });

        // Sizes are passed height first, then width.
        backgroundRenderer.setSize(layout.pageHeight, layout.pageWidth);
        frontPage.setSize(layout.pageHeight, layout.pageWidth);
        backPage.setSize(layout.pageHeight, layout.pageWidth);
        shadowQuad.updateSize(context, (int) size.x, (int) size.y, layout.textureResId);
        slideRenderer.setup(context, layout.pageHeight, layout.pageWidth);
        overlayRenderer.prepare(context, layout);

        float ph = layout.pageHeight;
        float pw = layout.pageWidth;

        // projectionMatrix maps page units, 0 to size.x by 0 to size.y, to clip space.
        android.opengl.Matrix.orthoM(projectionMatrix, 0, 0, size.x, 0, size.y, -1, 1);

        if (!landscape ) {
            android.opengl.Matrix.orthoM(modelMatrix, 0, 0, ph, 0, pw, -1, 1);
            android.opengl.Matrix.orthoM(viewMatrix, 0, 0, size.x, 0, size.y, -1, 1);
        }
        else {
            // temp rotates 90 degrees about z and then shifts x by pw, which maps page point (x,
            // y) to (pw - y, x), so the origin lands at (pw, 0). The ortho over pw by ph then fits
            // the rotated page. The view matrix is built the same way from the page size.
            float[] temp = new float[16];

            // Page Rotate
            android.opengl.Matrix.setIdentityM(temp, 0);
            android.opengl.Matrix.translateM(temp, 0, pw, 0, 0);
            android.opengl.Matrix.rotateM(temp, 0, 90, 0, 0, 1);

            float[] m = new float[16];
            android.opengl.Matrix.orthoM(m, 0, 0, pw, 0, ph, -1, 1);
            android.opengl.Matrix.multiplyMM(modelMatrix, 0, m, 0, temp, 0);

            // View Rotate
            android.opengl.Matrix.setIdentityM(temp, 0);
            android.opengl.Matrix.translateM(temp, 0, size.y, 0, 0);
            android.opengl.Matrix.rotateM(temp, 0, 90, 0, 0, 1);

            android.opengl.Matrix.orthoM(m, 0, 0, size.y, 0, size.x, -1, 1);
            android.opengl.Matrix.multiplyMM(viewMatrix, 0, m, 0, temp, 0);
        }

        // Makes the next frame draw the page in full as a new page, without a transition.
        lastPageId = null;
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {

        // GL objects belong to the context, which is new at this point, so every one of them is
        // rebuilt here; onSurfaceChanged sizes them afterwards.
        liveStrokeRenderer = new PairsRenderer(context);
        strokeRenderer = new PairsRenderer(context);
        imageRenderer = new PageImageRenderer(context, controller);

        backgroundRenderer = new TexturedGrid(context);

        frontPage = new PageSurface(context, backgroundRenderer);
        backPage = new PageSurface(context, backgroundRenderer);

        shadowQuad = new TexturedQuad();

        slideRenderer = new SlideRenderer();
        overlayRenderer = new TextureRenderer();

        lastPageId = null;
    }

}
