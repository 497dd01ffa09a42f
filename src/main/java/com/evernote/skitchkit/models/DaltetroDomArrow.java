package com.evernote.skitchkit.models;

/**
 * A line drawn as an arrow, whose head size follows the tool's arrow size.
 */
public interface DaltetroDomArrow extends DaltetroDomLine
{
	public Float getToolArrowSize();

	public void setToolArrowSize(Float toolArrowSize);
}
