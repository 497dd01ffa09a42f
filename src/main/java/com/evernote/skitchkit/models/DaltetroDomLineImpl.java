package com.evernote.skitchkit.models;

/**
 * A straight line: a vector whose start and end points are kept besides its path.
 */
public class DaltetroDomLineImpl extends DaltetroDomVectorImpl implements DaltetroDomLine {

    private DaltetroDomPoint startPoint;
    private DaltetroDomPoint endPoint;

    public DaltetroDomLineImpl() {
        super();
    }

    @Override
    public DaltetroDomPoint getEndPoint() {
        return endPoint;
    }

    @Override
    public DaltetroDomPoint getStartPoint() {
        return startPoint;
    }

    @Override
    public void setEndPoint(DaltetroDomPoint endPoint) {
        this.endPoint = endPoint;
    }

    @Override
    public void setStartPoint(DaltetroDomPoint startPoint) {
        this.startPoint = startPoint;
    }
}
