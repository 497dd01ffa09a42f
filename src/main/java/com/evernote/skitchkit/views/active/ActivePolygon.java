/*
 * Wraps a polygon model node so its vertices can be read in view coordinates while it is moved,
 * scaled or rotated. The vertex setter throws.
 */
package com.evernote.skitchkit.views.active;

import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.models.DaltetroDomPolygon;
import com.evernote.skitchkit.operations.ToolVisitor;

import daltetro.transform.FitMatrix;

public class ActivePolygon extends ActiveVector implements DaltetroDomPolygon {
	private DaltetroDomPolygon mPolygon;
public ActivePolygon(DaltetroDomPolygon polygon, FitMatrix modelToViewMatrix) {
	super(polygon, modelToViewMatrix);
	mPolygon = polygon;
}
@Override
public void setVertices(DaltetroDomPoint[] vertices) {
	throw new UnsupportedOperationException();
}
@Override
public DaltetroDomPoint[] getVertices() {
	DaltetroDomPoint[] vertices = mPolygon.getVertices();
	DaltetroDomPoint[] returnVertices = new DaltetroDomPoint[vertices.length];
	
	// Each vertex goes through model-to-view first and then the accumulated gesture transform,
	// into a new array of the same length. A polygon with no vertices yields an empty array.
	for (int i = 0; i < vertices.length; i++) {
		DaltetroDomPoint p = vertices[i];
		DaltetroDomPoint transformed = new DaltetroDomPoint(p);
		getModelToViewMatrix().mapPoint(transformed);
		getTransformMatrix().mapPoint(transformed);
		returnVertices[i] = transformed;
	}
	
	
	return returnVertices;
}
@Override
public DaltetroDomPolygon getWrappedNode() {
	return mPolygon;
}
@Override
public void acceptProducerVisitor(ToolVisitor v) {
	// Polygons go to the group visit, while lines and ellipses have their own edit visits.
	v.visitGroup(this);
}
}
