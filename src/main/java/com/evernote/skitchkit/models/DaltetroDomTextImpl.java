/*
 * Models a text annotation node whose stroke color is derived from its fill color and whose
 * direction and alignment are worked out lazily from its text. setFillColor picks a contrasting
 * black or white stroke. getDirection detects a direction from the first letter of the text and
 * caches it, and getAlignment is then derived from that direction. A second constructor builds a
 * label node that sits at the center of a stamp's frame and points back to the stamp through its
 * GUID.
 */
package com.evernote.skitchkit.models;

import android.graphics.Color;

import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;

import java.util.UUID;

import daltetro.style.ColorPreset;

public class DaltetroDomTextImpl extends DaltetroDomNodeImpl implements DaltetroDomText {

    private DaltetroDomPoint origin;
    private DaltetroDomColor strokeColor;
    private DaltetroDomColor fillColor;
    private DaltetroDomFont font;
    protected String text;
    private float lineWidth;
    private String labelParent;
    private DaltetroAlignment alignment;
    private DaltetroTextDirection direction;
    private DaltetroTextStyle textStyle;

    public DaltetroDomTextImpl() {
        super();
        type="Text";
    }

    /**
     * Chooses black or white to contrast with fillColor, which must be non-null. Listed presets
     * map directly, and any other color falls back to its weighted luminance. For example, a fill
     * of red 200, green 200, blue 50 that matches no listed preset gives 59.8 + 117.4 + 5.7 =
     * 182.9. Since 182.9 / 255 ≈ 0.72 is at least .5, the stroke is black.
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
        float luminanceFactor = .299f *Color.red(fillColor.argb()) + .587f * Color.green(fillColor.argb()) + .114f * Color.blue(fillColor.argb());
        // Dividing by 255 scales the luminance to 0..1, and fills darker than the midpoint get a
        // white stroke.
        if (luminanceFactor / 255f < .5f) {
            return new DaltetroDomColor(ColorPreset.WHITE);
        } else {
            return new DaltetroDomColor(ColorPreset.BLACK);
        }
    }

    /**
     * Detects only when no real direction is stored. An explicit LEFT_TO_RIGHT or RIGHT_TO_LEFT,
     * or one detected earlier, is kept even if the text later changes. Text with no letters stores
     * NO_DIRECTION, so detection runs again on the next call.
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
        // Alignment always follows the direction and overwrites any value passed to setAlignment.
        // Text with no detectable direction reads as the default direction and aligns left.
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
        // NO_DIRECTION is never returned to callers; it reads as DEFAULT_DIRECTION.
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
    public DaltetroDomPoint getOrigin() {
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
        // The stroke is recomputed on every fill change, so a custom stroke must be set with
        // setStrokeColor after the fill.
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
    public void setOrigin(DaltetroDomPoint origin) {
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
     * Builds a label for a stamp. The text copies the stamp's text, labelParent holds the stamp's
     * GUID, and the label gets a fresh random GUID of its own.
     */
    public DaltetroDomTextImpl(DaltetroDomStamp sourceStamp) {
        this();

        setText(sourceStamp.getText());
        setLabelParent(sourceStamp.getGuid());
        setGuid(UUID.randomUUID());
        setTextStyle(DaltetroTextStyle.LABEL_TEXT);
        DaltetroDomRect rect = sourceStamp.getFrame();
        // Anchors the label at the center of the stamp's frame.
        setOrigin(new DaltetroDomPoint(rect.getCenterX(), rect.getCenterY()));
    }
}
