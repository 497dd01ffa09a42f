package com.evernote.skitchkit.models;

/**
 * A rectangle: a vector whose four corner vertices are kept besides its path.
 */
public class DaltetroDomRectangleImpl extends DaltetroDomVectorImpl implements DaltetroDomRectangle {

    private DaltetroDomPoint[] vertices;
    private float cornerRadius;

    public DaltetroDomRectangleImpl() {
        super();
    }

    @Override
    public DaltetroDomPoint[] getVertices() {
        return vertices;
    }

    @Override
    public void setVertices(DaltetroDomPoint[] vertices) {
        this.vertices = vertices;
    }

    @Override
    public float getCornerRadius() {
        return cornerRadius;
    }

    @Override
    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }
}
