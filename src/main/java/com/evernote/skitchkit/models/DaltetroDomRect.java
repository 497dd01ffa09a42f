package com.evernote.skitchkit.models;

import android.graphics.Rect;
import android.graphics.RectF;

import java.io.Serializable;

/**
 * DOM object that defines a rectangle by its top-left corner and its size, in document
 * coordinates.
 */
public class DaltetroDomRect implements Serializable {
    private float x;
    private float y;
    private float width;
    private float height;

    public DaltetroDomRect() {}

    public DaltetroDomRect(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public DaltetroDomRect(DaltetroDomRect rect) {
        this(rect.x, rect.y, rect.width, rect.height);
    }

    public DaltetroDomRect(RectF rect) {
        this(rect.left, rect.top, rect.width(), rect.height());
    }

    public DaltetroDomRect(Rect rect) {
        this(rect.left, rect.top, rect.width(), rect.height());
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getRight() {
        return x + width;
    }

    public float getBottom() {
        return y + height;
    }

    public float getCenterX() {
        return x + width / 2f;
    }

    public float getCenterY() {
        return y + height / 2f;
    }

    /**
     * The rectangle rounded to whole coordinates.
     */
    public Rect getRect() {
        return new Rect(Math.round(x), Math.round(y), Math.round(x + width), Math.round(y + height));
    }

    public RectF getRectF() {
        return new RectF(x, y, x + width, y + height);
    }

    /**
     * True when both rectangles round to the same whole coordinates.
     */
    public boolean roundedEquals(RectF rect) {
        return getRect().equals(new Rect(Math.round(rect.left), Math.round(rect.top),
                Math.round(rect.right), Math.round(rect.bottom)));
    }

    @Override
    public String toString() {
        return "{{" + x + ", " + y + "}, {" + width + ", " + height + "}}";
    }
}
