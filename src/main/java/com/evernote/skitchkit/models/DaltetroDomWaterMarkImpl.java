/*
 * Models a watermark text node with a rectangle origin, text, font and colors. setFillColor
 * derives a black or white stroke for contrast. getDirection detects a direction from the text's
 * first letter and caches it, and getAlignment follows that direction. A second constructor makes
 * a label-style copy of another watermark that points back to it by GUID.
 */
package com.evernote.skitchkit.models;

import android.graphics.Color;

import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;

import java.util.UUID;

import daltetro.style.ColorPreset;

public class DaltetroDomWaterMarkImpl extends DaltetroDomNodeImpl implements DaltetroDomWaterMark {

    private DaltetroDomRect origin;
    private DaltetroDomColor strokeColor;
    private DaltetroDomColor fillColor;
    private DaltetroDomFont font;
    protected String text;
    private float lineWidth;
    private String labelParent;
    private DaltetroAlignment alignment;
    private DaltetroTextDirection direction;
    private DaltetroTextStyle textStyle;

    public DaltetroDomWaterMarkImpl() {
        super();
        type= DaltetroDomWaterMark.TYPE;
    }

    /**
     * fillColor must be non-null. Listed presets map straight to white or black, and any other
     * color is judged by its luminance.
     */
    private DaltetroDomColor getStrokeColorForFillColor() {
        if (fillColor.argb() == ColorPreset.RED.argb() ||
                fillColor.argb() == ColorPreset.BLUE.argb() ||
                fillColor.argb() == ColorPreset.PINK.argb() ||
                fillColor.argb() == ColorPreset.BLACK.argb()) {
            return new DaltetroDomColor(ColorPreset.WHITE);
        } else if (fillColor.argb() == ColorPreset.GREEN.argb() ||
                fillColor.argb() == ColorPreset.YELLOW.argb() ||
                fillColor.argb() == ColorPreset.WHITE.argb() ||
                fillColor.argb() == ColorPreset.ORANGE.argb()) {
            return new DaltetroDomColor(ColorPreset.BLACK);
        }
        // Luminance is already scaled to 0..1 here. For a fill of red 0, green 0, blue 128 that
        // matches no listed preset, .114 × 128 = 14.592, and 14.592 / 255 ≈ 0.06. That is below
        // .5, so the stroke is white.
        float luminanceFactor = (.299f *Color.red(fillColor.argb()) + .587f * Color.green(fillColor.argb()) + .114f * Color.blue(fillColor.argb())) / 255f;
        if (luminanceFactor < .5f) {
            return new DaltetroDomColor(ColorPreset.WHITE);
        } else {
            return new DaltetroDomColor(ColorPreset.BLACK);
        }
    }

    /**
     * Detects only while no real direction is stored. Once a left-to-right or right-to-left value
     * is set or detected, it stays even if the text changes. Text with no letters leaves
     * NO_DIRECTION, so detection is retried on the next read.
     */
    private void trySetDirection() {
        if (direction == null || direction == DaltetroTextDirection.NO_DIRECTION) {
            // Detect the direction based on a given text and set the enum
            DaltetroTextDirection detectedDirection = detectDirection();
            if (detectedDirection != null) {
                setDirection(detectedDirection);
            }
        }
    }

    @Override
    public void acceptVisitor(DaltetroDomVisitor visitor) {
        visitor.execute(this);
    }

    public DaltetroTextDirection detectDirection() {
        return DaltetroTextDirection.getDirectionFromText(text);
    }

    @Override
    public DaltetroAlignment getAlignment() {
        // Recomputed from the direction on each read, replacing whatever setAlignment stored.
        if (getDirection() == DaltetroTextDirection.RIGHT_TO_LEFT) {
            alignment = DaltetroAlignment.RIGHT;
        } else {
            alignment = DaltetroAlignment.LEFT;
        }
        return alignment;
    }

    @Override
    public ColorPreset getColor() {
        return this.getFillColor().fromDaltetroDomColor();
    }

    @Override
    public DaltetroTextDirection getDirection() {
        trySetDirection();
        // Callers never see NO_DIRECTION; it reads as DEFAULT_DIRECTION.
        if (direction == DaltetroTextDirection.NO_DIRECTION) {
            return DaltetroTextDirection.DEFAULT_DIRECTION;
        } else {
            return direction;
        }
    }

    @Override
    public DaltetroDomColor getFillColor() {
        return fillColor;
    }

    @Override
    public DaltetroDomFont getFont() {
        return font;
    }

    @Override
    public String getLabelParent() {
        return labelParent;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    @Override
    public DaltetroDomRect getOrigin() {
        return origin;
    }

    @Override
    public DaltetroDomColor getStrokeColor() {
        return strokeColor;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public DaltetroTextStyle getTextStyle() {
        return textStyle;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public void setAlignment(DaltetroAlignment alignment) {
        this.alignment = alignment;
    }

    @Override
    public void setDirection(DaltetroTextDirection direction) {
        this.direction = direction;
    }

    @Override
    public void setFillColor(DaltetroDomColor fillColor) {
        this.fillColor = fillColor;
        // Every fill change overwrites the stroke, so a custom stroke has to be set after the
        // fill.
        strokeColor = getStrokeColorForFillColor();
    }

    @Override
    public void setFont(DaltetroDomFont font) {
        this.font = font;
    }

    @Override
    public void setLabelParent(String labelParent) {
        this.labelParent = labelParent;
    }

    @Override
    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    @Override
    public void setOrigin(DaltetroDomRect origin) {
        this.origin = origin;
    }

    @Override
    public void setStrokeColor(DaltetroDomColor strokeColor) {
        this.strokeColor = strokeColor;
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void setTextStyle(DaltetroTextStyle textStyle) {
        this.textStyle = textStyle;
    }

    /**
     * Copies the text from parent and records parent's GUID as labelParent. The copy gets a new
     * random GUID and the label style.
     */
    public DaltetroDomWaterMarkImpl(DaltetroDomWaterMark parent) {
        this();

        setText(parent.getText());
        setLabelParent(parent.getGuid());
        setGuid(UUID.randomUUID());
        setTextStyle(DaltetroTextStyle.LABEL_TEXT);
        // The copy holds the same rect object as the parent rather than a copy of it.
        setOrigin(parent.getOrigin());
    }
}
