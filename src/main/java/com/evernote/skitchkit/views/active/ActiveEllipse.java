/*
 * Represents an axis-aligned ellipse drawn inside the bounding rectangle held by BoundingBoxTool.
 * Both path getters add an oval whose origin is the rectangle's left and bottom, whose width is
 * right minus left, and whose height is top minus bottom. The center and the radii are read back
 * from the bounds of that path. Rotation is fixed at zero, and the center, theta and radius
 * setters do nothing, so the shape changes only through the bounding rectangle. The model
 * constructor sets the stroke color and the matrix-adjusted line width.
 */
package com.evernote.skitchkit.views.active;

import android.graphics.Path;
import android.graphics.RectF;

import com.evernote.skitchkit.models.DaltetroDomColor;
import com.evernote.skitchkit.models.DaltetroDomEllipse;
import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.operations.ToolVisitor;
import app.markup.PathData;
import app.canvas.CanvasModel;

public class ActiveEllipse extends BoundingBoxTool implements
        DaltetroDomEllipse {

    /**
     * Reused by getAndroidPath, which resets it first so that repeated calls do not pile up ovals;
     * getEnumerablePath builds its own path instead.
     */
    private PathData mPath = new PathData();

    public ActiveEllipse(CanvasModel model) {
        this();
        this.setStrokeColor(new DaltetroDomColor(model.getCurrentlySelectedColor()));
        this.setLineWidth(model.getMatrixAdjustedLineWidth());
    }

    public ActiveEllipse() {
    }

    public ActiveEllipse(RectF boundingRect) {
        super(boundingRect);
    }

    @Override
    public void acceptProducerVisitor(ToolVisitor visitor) {
        visitor.visitFreehand(this);
    }

    @Override
    public Path getAndroidPath() {
        mPath.reset();
        mPath.addOval(mBoundingRect.left, mBoundingRect.bottom, mBoundingRect.right- mBoundingRect.left,
                mBoundingRect.top - mBoundingRect.bottom);
        return mPath.getPath();
    }

    /**
     * Takes the midpoint of the path bounds. For example, bounds running from 10 to 50
     * horizontally give a center x of 30.
     */
    @Override
    public DaltetroDomPoint getCenter() {
        RectF bounds = getEnumerablePath().getBounds();
        DaltetroDomPoint center = new DaltetroDomPoint();
        center.setX(bounds.left + (bounds.right - bounds.left) / 2);
        center.setY(bounds.top + (bounds.bottom - bounds.top) / 2);
        return center;
    }

    @Override
    public PathData getEnumerablePath() {
        PathData ellipse = new PathData();
        ellipse.addOval(mBoundingRect.left, mBoundingRect.bottom, mBoundingRect.right- mBoundingRect.left,
                mBoundingRect.top - mBoundingRect.bottom);
        return ellipse;
    }

    @Override
    public Float getTheta() {
        // Ellipses are not rotatable in this
        // implementation
        return 0F;
    }

    /**
     * Half the width of the path bounds. Each call rebuilds the path, as getYRadius also does.
     */
    @Override
    public Float getXRadius() {
        RectF bounds = getEnumerablePath().getBounds();
        return (bounds.right - bounds.left) / 2;
    }

    @Override
    public Float getYRadius() {
        RectF bounds = getEnumerablePath().getBounds();
        return (bounds.bottom - bounds.top) / 2;
    }

    @Override
    public void setCenter(DaltetroDomPoint center) {
    }

    @Override
    public void setTheta(float theta) {
    }

    @Override
    public void setXRadius(float radius) {
    }

    @Override
    public void setYRadius(float radius) {
    }
}
