package com.evernote.eninkcontrol.gl;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import app.gl.PairsRenderer;
import app.graphics.MatrixUtil;

import com.evernote.eninkcontrol.model.Element2;
import com.evernote.eninkcontrol.model.InkElement;
import com.evernote.eninkcontrol.pageview.PageLayout;
import com.evernote.eninkcontrol.pageview.PageStrokes;
import com.evernote.eninkcontrol.pageview.PageUpdater;
import com.evernote.eninkcontrol.pageview.PageViewController;
import com.evernote.eninkcontrol.pageview.SelectionController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import logging2.TagLogger;

/**
 * Renders the scroll layout: every visible page, one page step apart, straight to the screen with
 * its background, strokes, live strokes and, on the current page, the selection. Unlike
 * PageRenderer it keeps no offscreen pages and has no page transition; each frame redraws the
 * visible pages.
 */
class GpuPageRenderer implements GLSurfaceView.Renderer {

    private final Context               context;
    private final PageViewController    controller;
    private final PageGLSurfaceView     surface;

    PairsRenderer   strokeRenderer;
    PairsRenderer   liveStrokeRenderer;
    TexturedQuad    backgroundQuad;

    List<PageUpdater> visiblePages = new ArrayList<>();
    ArrayList<Element2> strokes = new ArrayList<>();
    Point scrollOffset = new Point();
    Point pageStep = new Point();

    Matrix      touchMatrix = new Matrix();
    float []    touchMatrixValues = new float[9];

    private int surfaceHeight;
    private final float[] projectionMatrix = new float[16];
    private final float[] selectionMatrix = new float[16];

    GpuPageRenderer(Context context, PageViewController controller, PageGLSurfaceView view) {
        this.context = context;
        this.controller = controller;
        this.surface = view;
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        // Every GL object belongs to the context, so all are rebuilt with it.
        strokeRenderer = new PairsRenderer(context);
        liveStrokeRenderer = new PairsRenderer(context);
        backgroundQuad = new TexturedQuad();
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int w, int h) {
        TagLogger.verbose("==========onSurfaceChanged=======");

        PointF size = controller.getPageSize();
        if (size == null) {
            return;
        }

        surfaceHeight = h;

        PageLayout layout = controller.getPageState();
        layout.updateLayout(size.x, size.y, w, h, controller.isAttached());

        // This runs on the GL thread; posting moves the layout call onto the UI thread.
        surface.post(new Runnable() {
            @Override
            public void run() {
                controller.relayout(surface);
            }
        });

        backgroundQuad.updateSize(context, (int) size.x, (int) size.y, layout.textureResId);

        // Maps page units into clip space, as PageRenderer does.
        android.opengl.Matrix.orthoM(projectionMatrix, 0, 0, size.x, 0, size.y, -1, 1);
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        GLES20.glClearColor(0.25f, 0.25f, 0.25f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        if (surfaceHeight == 0 || !controller.isEditing()) {
            return;
        }

        PageLayout layout = controller.getPageState();
        controller.layoutPages(visiblePages, scrollOffset, pageStep);

        PageStrokes liveStrokes = controller.getStrokeRenderer();
        SelectionController selection = controller.getGestureDetector();
        PageUpdater current = controller.getCurrentPage();

        int dx = scrollOffset.x;
        int dy = scrollOffset.y;

        for (PageUpdater page : visiblePages) {
            // Placed as PageCanvasRenderer.drawPages places its page slots.
            Rect rect = new Rect(layout.screenRect);
            rect.offset(dx, -dy);

            // GL counts viewport y up from the bottom of the surface.
            GLES20.glViewport(rect.left, surfaceHeight - rect.bottom, rect.width(), rect.height());

            backgroundQuad.draw(projectionMatrix, layout.landscape);

            page.takeDirtyRect(strokes);
            for (Element2 l : strokes) {
                drawElements(l.getItems(), projectionMatrix, layout.pixelSize, rect, false);
            }
            strokes.clear();

            PageStrokes.PageSnapshot snapshot = null;
            synchronized (liveStrokes) {
                if (liveStrokes.target == page) {
                    snapshot = liveStrokes.takeSnapshot(null);
                }
            }
            if (snapshot != null) {
                liveStrokeRenderer.drawItems(snapshot, projectionMatrix, layout.pixelSize, rect);
            }

            // The selection is drawn on the current page only, while it is fresh or in use.
            if (page == current && selection != null && selection.hasSelection()
                    && (selection.isFresh() || selection.isInteracting())) {
                selection.getTransform(touchMatrix);
                float[] m = MatrixUtil.getMatrixValues(touchMatrix, touchMatrixValues);
                android.opengl.Matrix.multiplyMM(selectionMatrix, 0, projectionMatrix, 0, m, 0);

                List<Element2> layers = selection.getSelection().getLayers();
                // layers are drawn from last to first
                for (int i = layers.size() - 1; i >= 0; i--) {
                    drawElements(layers.get(i).getItems(), selectionMatrix, layout.pixelSize, rect, true);
                }
            }

            // Each following page is shifted by one page step.
            dx += pageStep.x;
            dy += pageStep.y;
        }

        // The selection animates by requesting frames until it settles.
        if (selection != null && selection.isAnimating()) {
            surface.requestRender();
        }
    }

    private void drawElements(List<? extends InkElement> items, float[] matrix, float scale, Rect offset, boolean forced) {
        if (items == null) {
            return;
        }
        Iterator<? extends InkElement> it = items.iterator();
        InkElement item = it.hasNext() ? it.next() : null;
        while (item != null) {
            item = strokeRenderer.drawStrokes(it, item, matrix, scale, offset, forced);
            if (item != null) {
                item = it.hasNext() ? it.next() : null;
            }
        }
    }
}
