package com.evernote.skitchkit.models;

/**
 * An ellipse: a vector whose centre, radii and angle are kept besides its path.
 */
public class DaltetroDomEllipseImpl extends DaltetroDomVectorImpl implements DaltetroDomEllipse {

    private DaltetroDomPoint center;
    private Float theta;
    private Float xRadius;
    private Float yRadius;

    public DaltetroDomEllipseImpl() {
        super();
    }

    /**
     * The stored centre; without one, the centre of the path.
     */
    @Override
    public DaltetroDomPoint getCenter() {
        return center != null ? center : super.getCenter();
    }

    @Override
    public Float getTheta() {
        return theta;
    }

    @Override
    public Float getXRadius() {
        return xRadius;
    }

    @Override
    public Float getYRadius() {
        return yRadius;
    }

    @Override
    public void setCenter(DaltetroDomPoint center) {
        this.center = center;
    }

    @Override
    public void setTheta(float theta) {
        this.theta = theta;
    }

    @Override
    public void setXRadius(float radius) {
        this.xRadius = radius;
    }

    @Override
    public void setYRadius(float radius) {
        this.yRadius = radius;
    }
}
