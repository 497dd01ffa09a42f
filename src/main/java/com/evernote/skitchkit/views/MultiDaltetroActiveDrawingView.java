/*
 * Extends the active drawing view for use with a multi-page DocumentView. When one is attached,
 * starting a sign translation or lifting a node first finds the page under the touch with
 * findHitIndex and fetches that page's FitMatrix with getNodeAt. That matrix is copied into the
 * sketch state's model-to-view transform. Without an attached view, both overridden calls fall
 * through to the parent unchanged.
 */
package com.evernote.skitchkit.views;

import app.markup.DocumentView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.views.active.ActiveNodeFactory;

import daltetro.transform.FitMatrix;

/**
 * DaltetroActiveDrawingView that takes its model-to-view transform from the page hit in a multi-page view.
 *
 */
public class MultiDaltetroActiveDrawingView extends DaltetroActiveDrawingView
{
    /**
     * While this is null the view behaves exactly like DaltetroActiveDrawingView.
     */
    private DocumentView multiPageView;

    public void setmMultiPageView(DocumentView multiPageView)
    {
        this.multiPageView = multiPageView;
    }

    public MultiDaltetroActiveDrawingView(Context context)
    {
        super(context);
    }
    
    public MultiDaltetroActiveDrawingView(Context context, DocumentView multiPageView)
    {
        this(context); 
    	setmMultiPageView(multiPageView);
    }

    public MultiDaltetroActiveDrawingView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MultiDaltetroActiveDrawingView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void beginTranslateSign(DaltetroDomNode nodeToDraw, float xLoc, float yLoc)
    {
        if (multiPageView == null){
            super.beginTranslateSign(nodeToDraw, xLoc, yLoc);
        }else{
            ActiveNodeFactory factory = getTranslateViewProducer();      
            int index = multiPageView.findHitIndex(xLoc, yLoc);
            FitMatrix transform = multiPageView.getNodeAt(index);

            // The shared transform is set before the active node is created, so the sketch state
            // and the new node use the same page mapping.
            getSketchState().getModelToViewTransform().set(transform);
            setCurrentDrawing(factory.createActiveNode(nodeToDraw, transform, xLoc, yLoc));
            setRenderingActiveNode(false);
        }
    }
    
    @Override
    public void onNodeUp(DaltetroDomNode node, MotionEvent event)
    {
        if (multiPageView != null) {
            int index = multiPageView.findHitIndex(event.getX(), event.getY());
            FitMatrix transform = multiPageView.getNodeAt(index);
            // This runs before super.onNodeUp so the parent handles the release with the mapping
            // of the page that was hit.
            getSketchState().getModelToViewTransform().set(transform);
        }

        super.onNodeUp(node, event);
    }
}
