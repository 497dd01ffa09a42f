/*
 * Turns a finished freehand marker stroke into a vector node in image space and adds it to or
 * removes it from the document as an undoable step. The constructor fits bezier curves to each
 * sub-path of the stroke, maps the result through the view-to-image transform and records its
 * bounds. After that, apply and unapply only add or remove that one node. The node is built once,
 * so repeated apply and unapply calls reuse the same instance.
 */
package com.evernote.skitchkit.operations;

import android.graphics.RectF;

import app.markup.PathData;
import bezier.BezierCurveFitter;
import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomVector;
import com.evernote.skitchkit.models.DaltetroDomVectorImpl;
import com.evernote.skitchkit.views.active.ActiveNodeBase;
import daltetro.transform.FitMatrix;

public class AddMarkerOperation implements BoundedOperation {
    private DaltetroDomVector mNode;

    private DaltetroDomDocument mDocument;

    /**
     * Bounds of the transformed path in image coordinates; transient, so it is left out of Java
     * serialization.
     */
    private transient RectF domBounds;

    public AddMarkerOperation(ActiveNodeBase node, FitMatrix viewToImage, DaltetroDomDocument document) {

        if (viewToImage == null || document == null)
            throw new NullPointerException("document or transform  can not be null");

        // Fitting runs on the view-coordinate points, before any transform is applied.
        PathData path = buildPathString(node.getEnumerablePath());

        PathData oldPathData = path;
        // The transform is applied to a fresh PathData parsed from the string form of the fitted
        // path.
        PathData newPathData = new PathData();
        newPathData.parsePathData(oldPathData.toString());
        newPathData.transform(viewToImage);

        String newPath = newPathData.toString();

        // package up the vector into a dom node
        mNode = new DaltetroDomVectorImpl();
        mNode.setPath(newPath);
        // The width is scaled by the same transform as the path, so a 4-pixel stroke under a scale
        // of 0.5 is stored as 2.
        mNode.setLineWidth(node.getLineWidth() * viewToImage.getScale());
        mNode.setStrokeColor(node.getStrokeColor());

        domBounds = newPathData.getBounds();

        this.mDocument = document;
    }

    /**
     * Splits the path at every 'M' verb, fits a bezier curve to the points of
     * each part and joins the results into a new PathData.
     *
     * @return PathData holding the fitted curves
     */
    private PathData buildPathString(PathData lineData) {

        // raw point array of the line
        float[] rawPoints = lineData.getRawPoints();
        float[] bazierRawPoints;

        int offset = 0;
        int i = 0;
        char[] cmds = lineData.getVerbs();
        int numPoints = lineData.getPointsUsed() / 2;
        StringBuilder buffer = new StringBuilder();
        // Raw points are x,y pairs, so point i has its verb at cmds[i]. Each 'M' after the first
        // point closes the segment running from offset up to i. For verbs M L L M L, i=3 fits
        // points 0–2 (6 floats) and moves offset to 3.
        for (i = 1; i < numPoints; ++i) {
            if (cmds[i] == 'M') {
                int pointsAvailable = (i - offset) * 2;
                bazierRawPoints = new float[pointsAvailable];

                System.arraycopy(rawPoints, offset * 2, bazierRawPoints, 0, pointsAvailable);

                BezierCurveFitter fitter = new BezierCurveFitter(bazierRawPoints, 0, bazierRawPoints.length / 2, 15);
                PathData localPath = fitter.toPath();
                buffer.append(localPath.toString());
                buffer.append(" ");
                offset = i;
            }
        }

        // The last segment, from offset to the end (points 3–4 in the example), is fitted after
        // the loop; when there is no inner 'M', this is the whole stroke.
        int pointsAvailable = (numPoints - offset) * 2;
        bazierRawPoints = new float[pointsAvailable];

        System.arraycopy(rawPoints, offset * 2, bazierRawPoints, 0, pointsAvailable);

        BezierCurveFitter fitter = new BezierCurveFitter(bazierRawPoints, 0, bazierRawPoints.length / 2, 15);
        PathData localPath = fitter.toPath();
        buffer.append(localPath.toString());

        PathData pathData = new PathData();
        // The fitted segments, joined by spaces, are parsed back into a single PathData.
        pathData.parsePathData(buffer.toString());

        return pathData;
    }

    @Override
    public void apply() {
        if (mDocument != null) {
            if (mNode != null) {
                mDocument.add(mNode);
            }
        }
    }

    @Override
    public RectF getDomBounds() {
        return domBounds;
    }

    @Override
    public boolean shouldAddToBackstack() {
        return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return false;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return true;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return true;
    }

    @Override
    public void unapply() {
        if (mDocument != null) {
            if (mNode != null) {
                mDocument.remove(mNode);
            }
        }
    }

    @Override
    public String getAnalyticsString() {
        return "marker";
    }
}
