/*
 * Contract for watermark text nodes, with the same text attributes as a text node but with an
 * origin that is a rectangle rather than a point.
 */
package com.evernote.skitchkit.models;

public interface DaltetroDomWaterMark extends DaltetroTextLayerNode {
    /**
     * Node type string, which DaltetroDomWaterMarkImpl assigns to type in its constructor.
     */
    String TYPE = "WaterMark";

    DaltetroAlignment getAlignment();

    DaltetroTextDirection getDirection();

    DaltetroDomColor getFillColor();

    DaltetroDomFont getFont();

    String getLabelParent();

    float getLineWidth();

    DaltetroDomRect getOrigin();

    DaltetroDomColor getStrokeColor();

    DaltetroTextStyle getTextStyle();

    void setAlignment(DaltetroAlignment alignment);

    void setDirection(DaltetroTextDirection direction);

    void setFillColor(DaltetroDomColor fillColor);

    void setFont(DaltetroDomFont font);

    void setLabelParent(String parent);

    void setLineWidth(float lineWidth);

    void setOrigin(DaltetroDomRect origin);

    void setStrokeColor(DaltetroDomColor strokeColor);

    void setTextStyle(DaltetroTextStyle textStyle);
}
