/*
 * Paints a document and the outline of its frame from a CanvasModel it observes. Whenever that
 * model changes, updateRenderer copies the transform, the screen size and the selected node into
 * the renderer and into an overlay state, attaches stamp and sign renderers once, and a redraw is
 * posted. onDraw strokes the frame and then has the renderer draw the document with that overlay.
 * setDocument creates a model on first use, so the view works without setViewState.
 */
package com.evernote.skitchkit.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evernote.skitchkit.models.DaltetroDomDocument;

import app.canvas.CanvasModel;

import daltetro.render.BaseCanvasRenderer;
import daltetro.render.CanvasRenderer;
import daltetro.render.PaintCanvasRenderer;

import app.shadow.ShadowSettings;

import app.stamp.StampPackLoader;
import app.stamp.StampRenderer;

import state.DocumentState;

import daltetro.style.ResourceSizes;

import daltetro.transform.ScaledPaint;

import java.util.Observable;
import java.util.Observer;

/**
 * Renders a document and its frame, following the attached view state.
 */
public class DaltetroDocumentView extends View implements Observer {

    private PaintCanvasRenderer renderer;
    protected CanvasModel sketchState;
    protected ScaledPaint strokePaint;
    private boolean backgroundTransparent;
    /**
     * Holds a copy of the selected node, refreshed from the model in updateRenderer and passed to
     * renderDocument.
     */
    private DocumentState overlay;
    private int borderColor;


    public DaltetroDocumentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public DaltetroDocumentView(Context context) {
        super(context);
        initialize();
    }

    public DaltetroDocumentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }


    /**
     * The frame rect is mapped into view space and truncated to ints; a (0,0,100,50) frame under a
     * 2x scale becomes (0,0,200,100). The mapped values are written into the Rect returned by
     * getRect.
     */
    private void drawFrame(Canvas canvas) {
        if (sketchState.getDocument() != null && sketchState.getDocument().getFrame() != null) {
            Rect rect = sketchState.getDocument().getFrame().getRect();
            Matrix matrix = sketchState.getModelToViewTransform();
            if (matrix != null) {
                RectF rectF = new RectF(rect);
                matrix.mapRect(rectF);
                rect.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            }
            strokePaint.setStrokeWidth(1);
            strokePaint.setColor(borderColor);
            strokePaint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(rect, strokePaint);
        }
    }

    private void initialize() {
        overlay = new DocumentState(null);
        strokePaint = new ScaledPaint();
        strokePaint.setAntiAlias(true);
        renderer = new BaseCanvasRenderer();
        renderer.setPaint(strokePaint);
        // The field still has its default value false here, so the background starts white;
        // setBackgroundTransparent changes it later.
        if (!backgroundTransparent) {
            renderer.setBackgroundColor(Color.WHITE);
        } else {
            renderer.setBackgroundColor(Color.TRANSPARENT);
        }
        renderer.setShadowEnabled(true);
        ResourceSizes settings = new ResourceSizes(getContext());
        ShadowSettings style = settings.shadowStyle();
        renderer.setStyleOptions(style);
        borderColor = getResources().getColor(android.R.color.darker_gray);
    }

    /**
     * Stamp and sign renderers are attached only while the renderer has none, so later loaders on
     * the model are not picked up.
     */
    private void updateRenderer() {
        renderer.setModelToViewMatrix(sketchState.getModelToViewTransform());
        renderer.setCanvasSize(sketchState.getScreenWidth(), sketchState.getScreenHeight());
        overlay.setActiveNode(sketchState.getActiveNode());
        if (renderer.getRenderer() == null) {
            StampPackLoader loader = sketchState.getStampPackLoader();
            if (sketchState.getStampPackLoader() != null) {
                StampRenderer renderer = loader.getRenderer();
                this.renderer.setRenderOverlay(renderer);
            }
        }
        if (renderer.getSignRenderer() == null) {
            if (sketchState.getSignPackLoader() != null) {
                renderer.setSignRenderer(sketchState.getSignPackLoader().createSignRenderer());
            }
        }
    }

    public DaltetroDomDocument getDocument() {
        return sketchState.getDocument();
    }

    public CanvasRenderer getRenderer() {
        return renderer;
    }

    public CanvasModel getSketchState() {
        return sketchState;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (sketchState != null) {
            sketchState.deleteObserver(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until a model is set.
        if (sketchState != null) {
            drawFrame(canvas);
            renderer.setCanvas(canvas);
            renderer.renderDocument(sketchState.getDocument(), overlay);
        }
    }


    public void setBackgroundTransparent(boolean backgroundTransparent) {
        this.backgroundTransparent = backgroundTransparent;
        if (!backgroundTransparent) {
            renderer.setBackgroundColor(Color.WHITE);
        } else {
            renderer.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Creates and attaches a model on first use; later calls only swap the document in the
     * existing model.
     */
    public void setDocument(DaltetroDomDocument doc) {
        if (sketchState == null) {
            sketchState = new CanvasModel();
            setViewState(sketchState);
        }
        sketchState.setDocument(doc);
        invalidate();
    }

    /**
     * A null model detaches this view from the old one and stops drawing.
     */
    public void setViewState(CanvasModel sketchState) {
        if (this.sketchState != null) {
            this.sketchState.deleteObserver(this);
        }
        this.sketchState = sketchState;
        if (sketchState == null) {
            return;
        }
        sketchState.addObserver(this);
        updateRenderer();
    }

    @Override
    public void update(Observable observable, Object o) {
        if (observable == sketchState) {
            updateRenderer();
            postInvalidate();
        }
    }
}
