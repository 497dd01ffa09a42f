package com.evernote.skitchkit.models;

/**
 * A straight line vector, with its start and end points.
 */
public interface DaltetroDomLine extends DaltetroDomVector
{
	public DaltetroDomPoint getEndPoint();

	public DaltetroDomPoint getStartPoint();

	public void setEndPoint(DaltetroDomPoint endPoint);

	public void setStartPoint(DaltetroDomPoint startPoint);
}
