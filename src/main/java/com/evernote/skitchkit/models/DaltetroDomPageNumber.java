/*
 * Declares the page-number node contract that DaltetroDomPageNumberImpl implements and that its
 * copy constructor reads text, guid and origin from.
 */
package com.evernote.skitchkit.models;

/**
 * A page-number label. It has the same accessors as DaltetroDomText, plus a page-number alignment.
 */
public interface DaltetroDomPageNumber  extends DaltetroTextLayerNode
{

	/**
	 * Type tag that DaltetroDomPageNumberImpl stores in its type field; DaltetroDomLayer.findNode
	 * matches it ignoring case.
	 */
	public final static String TYPE = "PagerNumber";
	
	public DaltetroAlignment getAlignment();

	public DaltetroTextDirection getDirection();

	public DaltetroDomColor getFillColor();
	
	public DaltetroDomFont getFont();

	public String getLabelParent();
	
	public float getLineWidth();

	public DaltetroDomPoint getOrigin();
	
    /**
     * A separate placement setting, kept apart from the left or right text alignment.
     */
    public DaltetroPageNumberAlignment getPageNumberAlignment();

	public DaltetroDomColor getStrokeColor();
	
	public DaltetroTextStyle getTextStyle();
	
    public void setAlignment(DaltetroAlignment align);

	public void setDirection(DaltetroTextDirection direction);
	
	public void setFillColor(DaltetroDomColor color);
	
	public void setFont(DaltetroDomFont font);
	
	public void setLabelParent(String guid);

	public void setLineWidth(float lineWidth);
	
	public void setOrigin(DaltetroDomPoint origin);
	
    public void setPageNumberAlignment(DaltetroPageNumberAlignment align);

	public void setStrokeColor(DaltetroDomColor color);
	
	public void setTextStyle(DaltetroTextStyle style);
}
