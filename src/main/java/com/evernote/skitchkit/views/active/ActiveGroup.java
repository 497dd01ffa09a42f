package com.evernote.skitchkit.views.active;

import android.view.MotionEvent;

import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.traversal.DaltetroCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.ToolVisitor;

import java.util.ArrayList;
import java.util.Collection;

import app.gesture2.ScaleEvent;
import app.canvas.CanvasModel;

/**
 * Holds the single node built at construction and forwards the last scale event to it whenever the
 * group is visited. Until onScale has been called, the stored scale is null and that null is what
 * gets forwarded.
 */
public class ActiveGroup implements ActiveNode {

    private Collection<ActiveNode> activeNodes = new ArrayList<ActiveNode>(1);

    private ScaleEvent scale;

    /**
     * Wraps the active node of the {@link CanvasModel} through the given factory,
     * using the view state's model to view transform.
     *
     * @param activeFactory factory that creates the wrapped node
     * @param viewState     current view state
     */
    public ActiveGroup(ActiveNodeFactory activeFactory, CanvasModel viewState) {
        // The wrapped node is always created at location 0, 0; it is the only entry ever added to
        // the list.
        activeNodes.add(activeFactory.createActiveNode(viewState.getActiveNode(), viewState.getModelToViewTransform(), 0, 0));
    }

    @Override
    public void acceptProducerVisitor(ToolVisitor toolVisitor) {
        toolVisitor.visitGroupSelection(this);
    }

    public Collection<ActiveNode> getActiveNodes() {
        return activeNodes;
    }

    @Override
    public DaltetroDomNode getWrappedNode() {
        return null;
    }

    @Override
    public boolean isWrappingCurrentNode() {
        return false;
    }

    @Override
    public boolean isDraggableWhileDrawing() {
        return false;
    }

    @Override
    public void onSingleTapUp(MotionEvent event) {
    }

    @Override
    public void onNewPoint(MotionEvent motionEvent, MotionEvent stabilizedEvent, float dx, float dy, Traversable traversable) {
    }

    @Override
    public void onScale(ScaleEvent scale) {
        // Only stored here; it reaches the wrapped node when the group is next visited.
        this.scale = scale;
    }

    @Override
    public boolean isFinishedOnTouchUp() {
        return false;
    }

    @Override
    public boolean isFinishedOnNewScale() {
        return false;
    }

    @Override
    public boolean isFinishedOnScaleEnd() {
        // The group ends when the pinch ends, not on touch up or on a new scale.
        return true;
    }

    @Override
    public void finish() {
    }

    @Override
    public void wipeDelayedDrawingState() {
    }

    @Override
    public void acceptVisitor(DaltetroCurrentDrawingVisitor daltetroDomVisitor) {
        for (ActiveNode node : this.activeNodes) {
            // Hand the latest scale to each wrapped node before it is visited
            node.onScale(this.scale);

            node.acceptVisitor(daltetroDomVisitor);
        }
    }

    @Override
    public void acceptVisitor(DaltetroDomVisitor daltetroDomVisitor) {
        for (ActiveNode node : this.activeNodes) {
            // Hand the latest scale to each wrapped node before it is visited
            node.onScale(this.scale);

            node.acceptVisitor(daltetroDomVisitor);
        }
    }
}
