/*
 * Builds one ellipse node in document coordinates from an on-screen ellipse, then adds or removes
 * that node for redo and undo. The constructor does all the conversion once: it copies the path
 * and maps it through the FitMatrix, maps the radii and center, and scales the line width. apply
 * and unapply then only add or remove that same prebuilt node. The bounds are taken from the
 * mapped path, so they are in document coordinates.
 */
package com.evernote.skitchkit.operations;

import android.graphics.RectF;

import app.markup.PathData;
import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomEllipse;
import com.evernote.skitchkit.models.DaltetroDomEllipseImpl;
import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.views.active.ActiveEllipse;
import daltetro.transform.FitMatrix;

/**
 * The EllipseOperation allows us to undo/redo the creation of a given ellipse
 * on a dom tree.
 */
public class EllipseOperation implements BoundedOperation
{

    private DaltetroDomEllipse mNode;
    private DaltetroDomDocument mDocument;
    /**
     * Transient, so it is not serialized with the operation; after deserialization getDomBounds
     * returns null.
     */
    private transient RectF bounds;

    public EllipseOperation(final ActiveEllipse ellipse,
                            final FitMatrix transform,
                            final DaltetroDomDocument document)
    {
        // Only transform and document are checked; a null ellipse fails later, at
        // getEnumerablePath.
        if (transform == null || document == null)
        {
            throw new NullPointerException("docuemnt or transform can not be null");
        }

        final PathData enumerable = ellipse.getEnumerablePath();

        // The path is parsed from the string form of the ellipse's path, so the transform changes
        // this new PathData and not the object the ellipse returned.
        final PathData data = new PathData();

        data.parsePathData(enumerable.toString());
        data.transform(transform);
        
        final String dataStr = data.toString();

        // The radii go through mapRadius, but theta is copied as it is: the transform changes size
        // and position, not rotation.
        final float rx = transform.mapRadius(ellipse.getXRadius());

        final float ry = transform.mapRadius(ellipse.getYRadius());

        final float theta = ellipse.getTheta();

        final DaltetroDomPoint center = ellipse.getCenter();

        // mapPoint works in place, and its result is not used; center holds document coordinates
        // from here on.
        transform.mapPoint(center);

        final DaltetroDomEllipse node = new DaltetroDomEllipseImpl();

        node.setPath(dataStr);

        // Stroke width scales with the transform: for example, a width of 4 under a scale of 0.5
        // is stored as 2.
        node.setLineWidth(ellipse.getLineWidth() * transform.getScale());

        node.setStrokeColor(ellipse.getStrokeColor());

        node.setXRadius(rx);

        node.setYRadius(ry);

        node.setTheta(theta);

        node.setCenter(center);
        
        mNode = node;

        mDocument = document;
        
        bounds = data.getBounds();
    }

    @Override
    public void apply()
    {
        // The same node instance built in the constructor is added on every redo, so undo and redo
        // can repeat any number of times.
        if (mDocument != null && mNode != null)
        {
            mDocument.add(mNode);
        }

    }

    @Override
    public void unapply()
    {
        if (mDocument != null && mNode != null)
        {
            mDocument.remove(mNode);
        }
    }

    @Override
    public String getAnalyticsString()
    {
        return "ellipse";
    }

    @Override
    public boolean shouldAddToBackstack()
    {
        return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately()
    {
        return false;
    }

    /**
     * The ellipse view is removed after a delay, not right away.
     */
    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay()
    {
        return true;
    }

    @Override
    public boolean shouldResetToDefaultTool()
    {
        return true;
    }

    @Override
    public RectF getDomBounds()
    {
        return bounds;
    }

}
