/*
 * Represents a rectangle being drawn inside the BoundingBoxTool bounds, with its corners cut by
 * addChamferRect. The requested corner radius comes from the model and is clamped each time the
 * path is built, so it never exceeds half of the rectangle's shorter side.
 */
package com.evernote.skitchkit.views.active;

import com.evernote.skitchkit.models.DaltetroDomColor;
import com.evernote.skitchkit.operations.ToolVisitor;
import app.markup.PathData;
import app.canvas.CanvasModel;

public class ActiveRoundedRect extends BoundingBoxTool {

    /**
     * The requested radius, stored unclamped; getCornerRadius applies the limit against the
     * current bounds.
     */
    private float mRadius;

    public ActiveRoundedRect(CanvasModel model) {

        // Delegates to the radius constructor first, because a this(...) call must come before any
        // other statement.
        this(model.getCornerRadius());
        this.setStrokeColor(new DaltetroDomColor(model.getCurrentlySelectedColor()));
        this.setLineWidth(model.getMatrixAdjustedLineWidth());
    }

    @Override
    public void acceptProducerVisitor(ToolVisitor visitor) {
        visitor.visitRectangleDraw(this);
    }

    /**
     * For example, with a radius of 30 and a rectangle 40 wide and 100 high, the shorter side is
     * 40, so the limit is 20 and the method returns 20. With a radius of 5, it returns 5.
     */
    public float getCornerRadius() {
        float shortestSide = Math.min(getBoundingRect().height(), getBoundingRect().width());
        return Math.min(mRadius, shortestSide/2f);
    }

    @Override
    public PathData getEnumerablePath() {
        PathData ep = new PathData();
        ep.addChamferRect(mBoundingRect, getCornerRadius());
        return ep;
    }

    public ActiveRoundedRect(float radius) {
        this.mRadius = radius;
    }
}
