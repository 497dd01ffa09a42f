/*
 * PDF page thumbnail that paints markup from a document over the page. Each view keeps its own
 * CanvasModel, which holds the document and derives the model-to-view transform from the measured
 * size. onMeasure passes that transform and the size to the renderer. onDraw renders the document
 * on top after the parent has drawn the page.
 */
package com.evernote.skitchkit.views.pdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import app.canvas.CanvasModel;
import daltetro.render.BaseCanvasRenderer;
import daltetro.render.PaintCanvasRenderer;
import daltetro.transform.ScaledPaint;

import com.evernote.pdf.views.PDFThumbnailView;
import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.signs.VectorSignPackLoader;

import app.stamp.StampPackLoader;
import app.annotations.StampProvider;

public class SkitchedPDFThumbnailView extends PDFThumbnailView {
    protected ScaledPaint paint;
    private PaintCanvasRenderer renderer;
    private CanvasModel editorState;

    public SkitchedPDFThumbnailView(Context context) {
        super(context);
        initRenderer(context);
    }

    public SkitchedPDFThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRenderer(context);
    }

    public SkitchedPDFThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initRenderer(context);
    }

    /**
     * Builds a renderer with an antialiased paint and a transparent background, so the page drawn
     * underneath stays visible. The stamp overlay and sign renderers are loaded from the context's
     * resources.
     */
    private void initRenderer(Context context) {
        editorState = new CanvasModel();

        paint = new ScaledPaint();
        paint.setAntiAlias(true);
        renderer = new BaseCanvasRenderer();
        renderer.setPaint(paint);
        renderer.setBackgroundColor(Color.TRANSPARENT);
        StampPackLoader stampProvider = new StampProvider(context.getResources());
        renderer.setRenderOverlay(stampProvider.getRenderer());
        VectorSignPackLoader vectorSignPackLoader = new VectorSignPackLoader(context.getResources());
        renderer.setSignRenderer(vectorSignPackLoader.createSignRenderer());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing extra is drawn until setDocument supplies a document. The renderer is pointed at
        // the canvas passed to each draw before it renders.
        if (editorState.getDocument() != null) {
            renderer.setCanvas(canvas);
            renderer.renderDocument(editorState.getDocument(), null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

   		/* Use updated width, height to fill canvas properly */
        editorState.setScreenWidthAndHeight(getMeasuredWidth(), getMeasuredHeight());
        // The transform is read after the new width and height are stored in the model.
        renderer.setModelToViewMatrix(editorState.getModelToViewTransform());
        renderer.setCanvasSize(getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * Triggers a redraw only. The transform is not recomputed here, so drawing uses the one set by
     * the latest onMeasure.
     */
    public void setDocument(DaltetroDomDocument document) {
        editorState.setDocument(document);
        invalidate();
    }
}
