/*
 * Base visitor that rotates all of a document's geometry in place by a fixed angle, using one
 * FitMatrix set up in the constructor. Each element type maps its own stored geometry. Vector
 * paths are parsed, transformed and written back; arrows also map their start and end points.
 * Texts and page numbers map their origin point, watermarks their origin rect, and stamps their
 * frame and tail angle. The document maps its frame after its children are visited. Subclasses
 * supply the bitmap step.
 */
package com.evernote.skitchkit.models.traversal;

import com.evernote.skitchkit.models.DaltetroDomArrow;
import com.evernote.skitchkit.models.DaltetroDomBitmap;
import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomPageNumber;
import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.models.DaltetroDomRect;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.models.DaltetroDomVector;
import com.evernote.skitchkit.models.DaltetroDomVectorImpl;
import com.evernote.skitchkit.models.DaltetroDomWaterMark;

import app.markup.PathData;
import daltetro.transform.FitMatrix;

public abstract class RotateAllElementsTraverser extends DaltetroDomTraverser
{

    /**
     * Rotation as given to the constructor; used for stamp tail angles and by subclasses for the
     * bitmap redraw.
     */
    protected int mDegrees;
    /**
     * Shared by every callback; set once to a pure rotation and not changed afterwards here.
     */
    protected FitMatrix mMatrix;

    /**
     * Public constructor.
     * @param degrees The rotation. Use 90 for right. Use -90 for left.
     */
    public RotateAllElementsTraverser(int degrees) {
        super();
        mDegrees = degrees;
        mMatrix = new FitMatrix();
        mMatrix.setRotate(degrees);
    }

    /**
     * Children are walked first and the document frame is mapped last.
     */
    public void execute(DaltetroDomDocument element) {
        super.traverseNodes(element);
        DaltetroDomRect rect = element.getFrame();
        mMatrix.mapRect2(rect);
    }
    
    @Override
    public void execute(DaltetroDomVector element) {

        // The path string is round-tripped through PathData, so the stored format becomes whatever
        // PathData.toString writes.
        PathData data = new PathData();
        data.parsePathData(element.getPath());
        data.transform(mMatrix);
        element.setPath(data.toString());
    }

    @Override
    public void execute(DaltetroDomArrow element) {
        // The cast changes the static type, so overload resolution no longer picks this arrow
        // method and cannot recurse; the path is rotated before the end points.
        execute((DaltetroDomVectorImpl) element);

        // now map the start and end points if they exist
        DaltetroDomPoint controlPoint = element.getStartPoint();
        if (controlPoint != null) {
            mMatrix.mapPoint(controlPoint);
        }
        controlPoint = element.getEndPoint();
        if (controlPoint != null) {
            mMatrix.mapPoint(controlPoint);
        }
    }

    @Override
    public void execute(DaltetroDomWaterMark element) {
        DaltetroDomRect rect = element.getOrigin();
        mMatrix.mapRect2(rect);
    }

    @Override
    public void execute(DaltetroDomPageNumber element) {
        DaltetroDomPoint position = element.getOrigin();
        mMatrix.mapPoint(position);
    }

    @Override
    public void execute(DaltetroDomText element) {
        DaltetroDomPoint position = element.getOrigin();
        mMatrix.mapPoint(position);
    }

    @Override
    public void execute(DaltetroDomStamp element) {
        DaltetroDomRect stampEnclosure = element.getFrame();
        mMatrix.mapRect2(stampEnclosure);
        // Adding 360 before the modulo keeps results within 0 to 359; a tail at 30 degrees rotated
        // left becomes (30 - 90 + 360) % 360 = 300.
        if (element.hasTail()) {
			element.setTailAngleInDegrees(
					(element.getTailAngleInDegrees() + mDegrees + 360) % 360);
        }
    }

    /**
     * Nodes without a more specific overload are left unchanged.
     */
    @Override
    public void execute(DaltetroDomNode element) {}

    /**
     * Redeclared abstract so each direction must supply its own pixel rotation.
     */
    @Override
    public abstract void execute(DaltetroDomBitmap element);
}
