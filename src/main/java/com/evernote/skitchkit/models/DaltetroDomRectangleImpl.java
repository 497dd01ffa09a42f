package com.evernote.skitchkit.models;

/**
 * A rectangle: a vector whose four corner vertices are kept besides its path.
 */
public class DaltetroDomRectangleImpl extends DaltetroDomVectorImpl implements DaltetroDomRectangle {

    private DaltetroDomPoint[] vertices;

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
}
