/*
 * Shows one PDF page. A cached page bitmap is scaled to fill the view's width (or its height in
 * horizontal layout), centred, and drawn before the parent draws its Daltetro document on top.
 * updateScale recomputes the scale whenever a bitmap arrives or the view is measured. It waits
 * until both a bitmap and a non-zero measured size exist, so the order of those two events does
 * not matter. setPageDirection resizes both the layout params and the document frame to the page's
 * aspect ratio.
 */
package com.evernote.skitchkit.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.canvas.CanvasModel;

import app.pdfview.PdfBitmapHost;

import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomRect;
import com.evernote.skitchkit.models.DaltetroPageDirection;
import com.evernote.skitchkit.models.DaltetroPageSize;

import pdfcache.CacheEntry;

/**
 * Page view that draws a cached PDF page bitmap, scaled and centred, under the Daltetro document
 * drawn by the parent class.
 */
public class PDFPageView extends DaltetroDocumentView implements PdfBitmapHost {
    
    private CacheEntry pdfBitmap;

    protected boolean horizontalLayout;

    /**
     * Fit factor from updateScale, which onDraw also uses for centring; it keeps its last value
     * until both inputs are present.
     */
    protected float scale;

    protected boolean renderOff;

    /**
     * Holds only the uniform scale; the centring offset is applied to the canvas in onDraw.
     */
    private Matrix scaleMatrix;
    
    public PDFPageView(Context context) {
        super(context);
        initialize();
    }
    
    public PDFPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public PDFPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }
    
    private void initialize(){
        scaleMatrix = new Matrix();
        setBackgroundColor(Color.WHITE);
        CanvasModel m = new CanvasModel(getContext());
        m.setUpscaleAllowed(true);
        setBackgroundTransparent(true);
        setViewState(m);
    }
    
    private void updateScale(){
        if(pdfBitmap == null || pdfBitmap.getBitmap() == null || getMeasuredHeight() == 0 || getMeasuredWidth() == 0) return;
        
        scaleMatrix.reset();

        // fit the page bitmap to the view's height in horizontal layout, else to its width
        if(horizontalLayout){
             scale = ((float)getMeasuredHeight() / (float)pdfBitmap.getBitmap().getHeight());
        }else{   
             // For example, a 1080-pixel-wide view over a 540-pixel-wide page bitmap gives a scale
             // of 2.0.
             scale = ((float)getMeasuredWidth() / (float)pdfBitmap.getBitmap().getWidth());
        }
        scaleMatrix.setScale(scale, scale);
    }

    /**
     * @return the pdfBitmap
     */
    @Override
    public CacheEntry getPDFBitmap()
    {
        return pdfBitmap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        /* Tell the sketch state how large the view has been measured. */
        sketchState.setScreenWidthAndHeight(getMeasuredWidth(), getMeasuredHeight());
        updateScale();
    }    

    @Override
    protected void onDraw(Canvas canvas) {
        
        // Recycled bitmaps are skipped because Canvas refuses to draw them;
        // ScrollableDaltetroPDFView.release recycles these bitmaps.
        if (pdfBitmap != null && pdfBitmap.getBitmap() != null && !pdfBitmap.getBitmap().isRecycled()) {
            canvas.save();
            
            strokePaint.setAlpha(255);
            
            strokePaint.setFilterBitmap(true);
            // Centres the scaled bitmap. With the 2.0 scale above, a 1600-pixel-tall view over a
            // 700-pixel-tall bitmap gives offsets of (1080 - 1080) / 2 = 0 and (1600 - 1400) / 2 =
            // 100.
            canvas.translate((getMeasuredWidth() - pdfBitmap.getBitmap().getWidth() * scale) / 2, (getMeasuredHeight() - pdfBitmap.getBitmap().getHeight() * scale) / 2);
            
            canvas.drawBitmap(pdfBitmap.getBitmap(), scaleMatrix, strokePaint);
            // Restoring before super.onDraw keeps the translation from shifting the document drawn
            // on top.
            canvas.restore();            
        }
        super.onDraw(canvas);
    }
    
    
    @Override
    public void setPDFBitmap(CacheEntry pdfBitmap)
    {
        this.pdfBitmap = pdfBitmap;
        updateScale();
        invalidate();
    }

    public void redraw(){
        invalidate();
    }

    @Override
    public View getView() {
        return this;
    }
    
    public void setRenderOff(boolean b){
        renderOff = b;
    }
    
    public void setPageDirection(DaltetroPageDirection direction, DaltetroPageSize singlePageSize) {
        if(direction == DaltetroPageDirection.HORIZONTAL) {
            horizontalLayout = true;
            ViewGroup.LayoutParams params = getLayoutParams();
            // Horizontal layout uses the inverse ratio. For a 600 x 800 page and a 900-pixel
            // width, the height becomes 900 * 600 / 800 = 675, against 1200 in the vertical
            // branch. Both branches need layout params holding an explicit pixel width, as
            // createPageView sets.
            params.height = params.width * singlePageSize.getWidth() / singlePageSize.getHeight();
            DaltetroDomDocument doc = sketchState.getDocument();
            DaltetroDomRect frame = doc.getFrame();
            // The document frame height follows the same ratio so the model matches the resized
            // view, and the document is then set back into the sketch state.
            frame.setHeight((int)(frame.getWidth() * singlePageSize.getWidth() / singlePageSize.getHeight()));
            doc.setFrame(frame);
            sketchState.setDocument(doc);
            setLayoutParams(params);
        } else {
            horizontalLayout = false;
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = params.width * singlePageSize.getHeight() / singlePageSize.getWidth();
            DaltetroDomDocument doc = sketchState.getDocument();
            DaltetroDomRect frame = doc.getFrame();
            frame.setHeight((int)(frame.getWidth() * singlePageSize.getHeight() / singlePageSize.getWidth()));
            doc.setFrame(frame);
            sketchState.setDocument(doc);
            setLayoutParams(params);
        }
    }

}
