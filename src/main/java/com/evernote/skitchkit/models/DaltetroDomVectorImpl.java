/*
 * Holds a vector shape as a path string plus a line width and fill and stroke colors. The Android
 * Path and the center are rebuilt by parsing that string through PathData on every call. The
 * preset color the shape reports is taken from its stroke.
 */
package com.evernote.skitchkit.models;

import android.graphics.Path;
import android.graphics.Point;

import app.markup.PathData;

import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;

import daltetro.style.ColorPreset;

public class DaltetroDomVectorImpl extends DaltetroDomNodeImpl implements DaltetroDomVector {

    private String path;
    private float lineWidth;
    private DaltetroDomColor fillColor;
    private DaltetroDomColor strokeColor;

    public DaltetroDomVectorImpl() {
        super();
        type="Vector";
    }

    @Override
    public void acceptVisitor(DaltetroDomVisitor visitor) {
        visitor.execute(this);
    }

    @Override
    public Path getAndroidPath() {
        // A node without path data has no drawable shape, so both path-derived getters return
        // null.
        if (path == null) {
            return null;
        }
        // The string is parsed anew on each call, so a changed path is reflected at once.
        PathData pathData = new PathData();
        pathData.parsePathData(path);
        return pathData.getPath();
    }

    @Override
    public DaltetroDomPoint getCenter() {
        if (path == null) {
            return null;
        }
        PathData pathData = new PathData();
        pathData.parsePathData(path);
        Point point = pathData.getCenter();

        // Copies the integer center from PathData into the model's point type.
        DaltetroDomPoint center = new DaltetroDomPoint();
        center.setX(point.x);
        center.setY(point.y);
        return center;
    }

    @Override
    public ColorPreset getColor() {
        // The stroke, not the fill, decides the color; with no stroke the color is null.
        return getStrokeColor() != null ? getStrokeColor().fromDaltetroDomColor() : null;
    }

    @Override
    public DaltetroDomColor getFillColor() {
        return fillColor;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public DaltetroDomColor getStrokeColor() {
        return strokeColor;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public void setFillColor(DaltetroDomColor color) {
        // Unlike the text nodes, setting the fill here leaves the stroke untouched.
        fillColor = color;
    }

    @Override
    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public void setStrokeColor(DaltetroDomColor color) {
        strokeColor = color;
    }
}
