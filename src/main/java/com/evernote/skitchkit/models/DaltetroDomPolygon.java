package com.evernote.skitchkit.models;

/**
 * A closed vector with its corner vertices.
 */
public interface DaltetroDomPolygon extends DaltetroDomVector
{
	public DaltetroDomPoint[] getVertices();

	public void setVertices(DaltetroDomPoint[] vertices);
}
