package com.evernote.skitchkit.models;

/**
 * An ellipse vector, with its centre, radii and rotation angle.
 */
public interface DaltetroDomEllipse extends DaltetroDomVector
{
	public DaltetroDomPoint getCenter();

	public Float getTheta();

	public Float getXRadius();

	public Float getYRadius();

	public void setCenter(DaltetroDomPoint center);

	public void setTheta(float theta);

	public void setXRadius(float radius);

	public void setYRadius(float radius);
}
