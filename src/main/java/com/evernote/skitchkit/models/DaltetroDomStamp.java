package com.evernote.skitchkit.models;

/**
 * A stamp placed in a frame, with an optional text and an optional tail.
 */
public interface DaltetroDomStamp extends DaltetroTextLayerNode
{
	/**
	 * The type string for stamp nodes.
	 */
	public final static String TYPE = "Stamp";

	public DaltetroDomRect getFrame();

	public String getLabelGuid();

	public String getStampName();

	public Integer getTailAngleInDegrees();

	public boolean hasTail();

	public boolean hasText();

	public boolean renderTextOnRight();

	public void setFrame(DaltetroDomRect frame);

	public void setLabelGuid(String labelGuid);

	public void setStampName(String name);

	public void setTailAngleInDegrees(Integer tailAngleInDegrees);
}
