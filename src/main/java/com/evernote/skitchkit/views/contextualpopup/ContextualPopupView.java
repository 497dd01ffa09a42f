/*
 * Container view that watches the canvas model and shows a contextual popup for the active node.
 * On each model change it picks the popup from the presenter, measures it, and places it above the
 * node's top anchor if it fits. Otherwise it places it below the bottom anchor. Positioning moves
 * this container itself, so the popup sits at its origin.
 */
package com.evernote.skitchkit.views.contextualpopup;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import app.mirevel.ContextualMireVel;

import app.canvas.CanvasModel;

import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.operations.ToolVisitor;

import java.util.Observable;
import java.util.Observer;

import app.stamp.StampRenderer;
import daltetro.transform.FitMatrix;

public class ContextualPopupView extends FrameLayout implements Observer {

    private ContextualMireVel presenter;
    private AbstractContextualNodePopup popup;
    private Point anchorPoint;
    private CanvasModel viewState;
    private StampRenderer stampRenderer;

    public ContextualPopupView(Context context) {
        super(context);
        initPresenter();
    }

    public ContextualPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPresenter();
    }

    public ContextualPopupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPresenter();
    }

    /**
     * Only pulls the popup left when its right half would pass the screen width. Example: screen
     * 1080, anchor x 1000, popup width 300; 1000+150 > 1080, so x becomes 780.
     */
    private int clampX(int popupLeftX) {
        int x = popupLeftX;
        if (anchorPoint.x + popup.getMeasuredWidth() / 2 > viewState.getScreenWidth()) {
            x = viewState.getScreenWidth() - popup.getMeasuredWidth();
        }
        return x;
    }

    private void initPresenter() {
        presenter = new ContextualMireVel(this);
    }

    /**
     * Above only if the popup's top would stay below y = 0; for example, anchor y 120 with height
     * 150 gives -30, so the popup goes below.
     */
    private boolean isPopupAbove() {
        return anchorPoint.y - popup.getMeasuredHeight() > 0;
    }

    private void updateTransform(FitMatrix transform) {
        presenter.setTransform(transform);
    }

    /**
     * Measures with UNSPECIFIED on both axes, so the measured size is the popup's own preferred
     * size, needed before anchoring.
     */
    private void measurePopup() {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        popup.measure(unspecified, unspecified);
    }

    private void positionPopup(boolean above) {
        int y = above ? anchorPoint.y - popup.getMeasuredHeight() : anchorPoint.y;
        setX(clampX(anchorPoint.x - popup.getMeasuredWidth() / 2));
        setY(y);
    }

    public void removePopup() {
        if (popup != null) {
            removeView(popup);
            popup = null;
        }
    }

    public StampRenderer getStampRenderer() {
        return stampRenderer;
    }

    public void setOperationProducer(ToolVisitor producer) {
        presenter.setOperations(producer);
    }

    public void setStampRenderer(StampRenderer stampRenderer) {
        this.stampRenderer = stampRenderer;
        presenter.setLabelProvider(stampRenderer);
    }

    /**
     * Unregisters from the previous model, so updates come from one model at a time.
     */
    public void setViewState(CanvasModel viewState) {
        if (this.viewState != null) {
            this.viewState.deleteObserver(this);
        }
        this.viewState = viewState;
        this.viewState.addObserver(this);
        if (popup != null) {
            popup.setViewState(this.viewState);
        }
    }

    /**
     * The node's full-screen text editing removes the popup view but keeps the popup reference;
     * any other change with no active node drops it.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (viewState.isEditingTextFullScreen()) {
            removeView(popup);
            return;
        }

        if (observable == viewState && viewState.getActiveNode() != null) {
            DaltetroDomNode daltetroDomNode = viewState.getActiveNode();
            updateTransform(viewState.getModelToViewTransform());
            if (popup != null) {
                removeView(popup);
            }

            popup = presenter.findPopup(daltetroDomNode);
            if (popup == null) { return; }
            measurePopup();
            anchorPoint = presenter.getTopAnchor(daltetroDomNode);
            boolean positionAbove = isPopupAbove();
            // When the popup will not fit above, a popup is obtained again through showPopup and
            // re-measured, and the bottom anchor replaces the top one.
            if (!positionAbove) {
                popup = presenter.showPopup(daltetroDomNode);
                measurePopup();
                anchorPoint = presenter.getBottomAnchor(daltetroDomNode);
            }
            popup.setViewState(viewState);
            positionPopup(positionAbove);
            addView(popup);
        } else {
            removeView(popup);
            popup = null;
        }
    }
}
