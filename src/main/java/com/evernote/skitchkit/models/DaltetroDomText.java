/*
 * Declares the text node contract; DaltetroDomDocumentImpl.add routes nodes of this type into the
 * text layer and builds that layer on top if it is missing.
 */
package com.evernote.skitchkit.models;

/**
 * A text node. It has the same accessors as DaltetroDomPageNumber, without the page-number
 * alignment.
 */
public interface DaltetroDomText extends DaltetroTextLayerNode
{
	/**
	 * Type string for text nodes; DaltetroDomLayer.findNode compares such strings ignoring case.
	 */
	public final static String TYPE = "Text";

	public DaltetroAlignment getAlignment();

	public DaltetroTextDirection getDirection();

	public DaltetroDomColor getFillColor();
	
	public DaltetroDomFont getFont();

	public String getLabelParent();
	
	public float getLineWidth();

	public DaltetroDomPoint getOrigin();
	
	public DaltetroDomColor getStrokeColor();
	
	public DaltetroTextStyle getTextStyle();
	
    public void setAlignment(DaltetroAlignment align);

	public void setDirection(DaltetroTextDirection direction);
	
	public void setFillColor(DaltetroDomColor color);
	
	public void setFont(DaltetroDomFont font);
	
	public void setLabelParent(String guid);

	public void setLineWidth(float lineWidth);
	
	public void setOrigin(DaltetroDomPoint origin);
	
	public void setStrokeColor(DaltetroDomColor color);
	
	public void setTextStyle(DaltetroTextStyle style);
}
