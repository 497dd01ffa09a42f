/*
 * Stamp node holding a name, optional text, a frame, a label guid and an optional tail angle; the
 * tail angle decides which side the text is drawn on.
 */
package com.evernote.skitchkit.models;

import android.text.TextUtils;

import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;

import java.util.HashMap;

import daltetro.style.ColorPreset;

public class DaltetroDomStampImpl extends DaltetroDomNodeImpl implements DaltetroDomStamp
{

	private static final String TAIL_KEY = "tailAngleInDegrees";
	private static final String STAMP_URI_KEY = "stampUri";
	private static final String TYPE_KEY = "type";

	public String stampName;
	private String text;
	private String labelGuid;
	private DaltetroDomRect frame;
	private Integer tailAngleInDegrees;

	{
		type = "Stamp";
		extension = new HashMap<Object, Object>();
	}

	@Override
	public void acceptVisitor(DaltetroDomVisitor visitor)
	{
		visitor.execute(this);
	}	

	@Override
	public ColorPreset getColor()
	{
		return null;
	}

	@Override
	public DaltetroDomRect getFrame()
	{
		return frame;
	}

	@Override
	public String getLabelGuid()
	{
		return labelGuid;
	}

	@Override
	public String getStampName()
	{
		return stampName;
	}

	@Override
	public Integer getTailAngleInDegrees()
	{
		return tailAngleInDegrees;
	}

	@Override
	public String getText()
	{
		return text;
	}

	/**
	 * Always returns "Stamp", whatever the type field holds.
	 */
	@Override
	public String getType()
	{
		return "Stamp";
	}

	@Override
	public boolean isSelectable()
	{
		return true;
	}

	@Override
	public boolean hasTail()
	{
		if( tailAngleInDegrees != null )
			return true;
		else
			return false;
	}

	@Override
	public boolean hasText()
	{
		// Null and "" both count as no text.
		return !TextUtils.isEmpty(text);
	}

	/**
	 * The angle is folded by adding 360 and taking the remainder: -30 becomes 330, at least 315,
	 * so the text goes left; 90 gives right. Below -360 the result stays negative, so -400 gives
	 * -40, which is at most 45, so the text goes left.
	 */
	@Override
	public boolean renderTextOnRight()
	{
		// if we have a tail, then render differently
		if( hasTail() )
		{
			// normalize the angle into the range 0..359
			int tailAngle = (getTailAngleInDegrees() + 360) % 360;
			
			// if the tail is between 315 and 45 degrees, render text on left
			if( !(tailAngle >= 315 || tailAngle <= 45) )
			{
				return true;
			}
			return false;
		}
		else
		{
			// no tail, render text on right
			return true;
		}
	}

	@Override
	public void setFrame(DaltetroDomRect frame)
	{
		this.frame = frame;
	}

	@Override
	public void setLabelGuid(String labelGuid)
	{
		this.labelGuid = labelGuid;
	}

	@Override
	public void setStampName(String name)
	{
		this.stampName = name;
	}

	@Override
	public void setTailAngleInDegrees(Integer tailAngleInDegrees)
	{
		this.tailAngleInDegrees = tailAngleInDegrees;
	}

	@Override
	public void setText(String text)
	{
		this.text = text;
	}

	

}
