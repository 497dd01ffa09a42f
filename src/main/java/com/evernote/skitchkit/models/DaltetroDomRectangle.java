package com.evernote.skitchkit.models;

/**
 * A rectangle: a polygon of four vertices, top-left, top-right, bottom-right, bottom-left.
 */
public interface DaltetroDomRectangle extends DaltetroDomPolygon
{
    public float getCornerRadius();

    public void setCornerRadius(float cornerRadius);
}
