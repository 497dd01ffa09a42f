package com.evernote.skitchkit.models;

import android.graphics.Path;

/**
 * A vector node: a path string with a stroke, a fill and a line width.
 */
public interface DaltetroDomVector extends DaltetroDomNode
{
	public Path getAndroidPath();

	public DaltetroDomPoint getCenter();

	public DaltetroDomColor getFillColor();

	public float getLineWidth();

	public String getPath();

	public DaltetroDomColor getStrokeColor();

	public void setFillColor(DaltetroDomColor color);

	public void setLineWidth(float lineWidth);

	public void setPath(String path);

	public void setStrokeColor(DaltetroDomColor color);
}
