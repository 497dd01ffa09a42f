/*
 * Page-number node whose stroke color follows its fill color: setFillColor picks black or white,
 * either from a fixed table of preset colors or else from luminance. Text direction is detected
 * from the text the first time getDirection runs with no direction set, and getAlignment derives
 * left or right from that direction. The copy constructor builds a label for another page-number
 * node and links back to it by guid.
 */
package com.evernote.skitchkit.models;

import android.graphics.Color;

import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;

import java.util.UUID;

import daltetro.style.ColorPreset;

public class DaltetroDomPageNumberImpl extends DaltetroDomNodeImpl implements DaltetroDomPageNumber
{
	protected String text;
	private DaltetroTextDirection direction;
	private DaltetroAlignment alignment;
	private DaltetroTextStyle textStyle;
	private DaltetroPageNumberAlignment pnAlignment;
	private DaltetroDomFont font;
	private DaltetroDomPoint origin;
	private DaltetroDomColor fillColor;
	private DaltetroDomColor strokeColor;
	private float lineWidth;
	private String labelParent;
	
	public DaltetroDomPageNumberImpl()
	{
		type = TYPE;
	}
	
	/**
	 * The new node gets the source's text and the same origin object, records the source guid as
	 * labelParent, and replaces its own random guid with a fresh one; fill and stroke colors, font
	 * and direction stay unset.
	 */
	public DaltetroDomPageNumberImpl(DaltetroDomPageNumber answerBox)
	{
		this();
		setText(answerBox.getText());
		setLabelParent(answerBox.getGuid());
		setGuid(UUID.randomUUID());
		setTextStyle(DaltetroTextStyle.LABEL_TEXT);
		setPageNumberAlignment(DaltetroPageNumberAlignment.BC);
		setOrigin(answerBox.getOrigin());
	}
	
	/**
	 * Runs on every getDirection call. Once detection returns a non-null direction it is stored,
	 * so later text changes are not detected again unless the direction is reset to null or
	 * NO_DIRECTION.
	 */
	private void trySetDirection()
	{
		// if there is no direction set, we'll need to detect the direction
		if(direction == DaltetroTextDirection.NO_DIRECTION || direction == null)
		{
			DaltetroTextDirection detectedDirection = detectDirection();
			if(detectedDirection != null)
			{
				setDirection(detectedDirection);
			}
		}
	}

	/**
	 * fillColor must be set. Preset yellow, green, orange and white get a black stroke; preset
	 * red, blue, pink and black get white; any other color falls through to luminance.
	 */
	private DaltetroDomColor getStrokeColorForFillColor()
	{
		if(
			fillColor.argb() == ColorPreset.RED.argb() || 
			fillColor.argb() == ColorPreset.BLUE.argb() || 
			fillColor.argb() == ColorPreset.PINK.argb() ||
			fillColor.argb() == ColorPreset.BLACK.argb() ||
			fillColor.argb() == ColorPreset.GREEN.argb() ||
			fillColor.argb() == ColorPreset.YELLOW.argb() ||
			fillColor.argb() == ColorPreset.WHITE.argb() || 
			fillColor.argb() == ColorPreset.ORANGE.argb()
		)
		{
			if(
				fillColor.argb() == ColorPreset.YELLOW.argb() ||
				fillColor.argb() == ColorPreset.GREEN.argb() ||
				fillColor.argb() == ColorPreset.ORANGE.argb() || 
				fillColor.argb() == ColorPreset.WHITE.argb()
			)
				return new DaltetroDomColor(ColorPreset.BLACK);
			
			return new DaltetroDomColor(ColorPreset.WHITE);
		}
		else
		{
			// channels are 0..255, scale the luminance to 0..1
			float luminance = ((0.299f * Color.red(fillColor.argb())) + (0.587f * Color.green(fillColor.argb())) + (0.114f * Color.blue(fillColor.argb()))) / 255f;

			// Grey 128,128,128 gives 128/255 ≈ 0.502, which yields a black stroke; 200,0,0 gives
			// 59.8/255 ≈ 0.23, which yields a white stroke.
			if (luminance < 0.5f)
			{
			    return new DaltetroDomColor(ColorPreset.WHITE);
			}
			else
			{
				return new DaltetroDomColor(ColorPreset.BLACK);
			}
		}
	}
	
	@Override
	public void acceptVisitor(DaltetroDomVisitor visitor)
	{
		visitor.execute(this);
	}
	
	public DaltetroTextDirection detectDirection()
	{
		DaltetroTextDirection direction = DaltetroTextDirection.getDirectionFromText(text);
		return direction;
	}
	
	/**
	 * Overwrites the stored alignment on every call, replacing any value passed to setAlignment:
	 * right for right-to-left text, left otherwise.
	 */
	@Override
	public DaltetroAlignment getAlignment()
	{
		if (getDirection() == DaltetroTextDirection.RIGHT_TO_LEFT) alignment = DaltetroAlignment.RIGHT;
		else alignment = DaltetroAlignment.LEFT;
		return alignment;
	}

	@Override
	public ColorPreset getColor()
	{
		// Needs a fill color to be set first.
		return getFillColor().fromDaltetroDomColor();
	}


	@Override
	public DaltetroTextDirection getDirection()
	{
		trySetDirection();

		// NO_DIRECTION left over after detection maps to DEFAULT_DIRECTION; a null direction is
		// returned as null.
		return direction != DaltetroTextDirection.NO_DIRECTION ? direction
				: DaltetroTextDirection.DEFAULT_DIRECTION;
	}
	
	@Override
	public DaltetroDomColor getFillColor()
	{
		return fillColor;
	}

	@Override
	public DaltetroDomFont getFont()
	{
		return font;
	}

    @Override
    public String getLabelParent()
    {
        return labelParent;
    }
    
	@Override
	public float getLineWidth()
	{
		return lineWidth;
	}

	@Override
	public DaltetroDomPoint getOrigin()
	{
		return origin;
	}	
	
	@Override
	public DaltetroPageNumberAlignment getPageNumberAlignment()
	{
		return pnAlignment;
	}

	@Override
	public DaltetroDomColor getStrokeColor()
	{
		return strokeColor;
	}

	@Override
	public String getText()
	{
		return text;
	}	

	@Override
	public DaltetroTextStyle getTextStyle()
	{
	    return textStyle;
	}
	
	@Override
	public boolean isSelectable()
	{
		return true;
	}
	
	@Override
	public void setAlignment(DaltetroAlignment align)
	{
	    alignment = align;
	}
	
	@Override
	public void setDirection(DaltetroTextDirection direction)
	{
		this.direction = direction;
	}

	@Override
	public void setFillColor(DaltetroDomColor color)
	{
		this.fillColor = color;
		// The stroke is recomputed on every fill change and replaces any earlier setStrokeColor,
		// so a custom stroke has to be set after the fill.
		this.strokeColor = getStrokeColorForFillColor();
	}

	@Override
	public void setFont(DaltetroDomFont font)
	{
		this.font = font;
	}

    @Override
    public void setLabelParent(String guid)
    {
        labelParent = guid;
    }
    
	@Override
	public void setLineWidth(float lineWidth)
	{
		this.lineWidth = lineWidth;
	}

	@Override
	public void setOrigin(DaltetroDomPoint origin)
	{
		this.origin = origin;
	}	
	
	@Override
	public void setPageNumberAlignment(DaltetroPageNumberAlignment align)
	{
		pnAlignment = align;
	}

	@Override
	public void setStrokeColor(DaltetroDomColor color)
	{
		this.strokeColor = color;
	}
	
	@Override
	public void setText(String text)
	{
		// Changing the text does not reset a direction that was already detected.
		this.text = text;
	}

	@Override
	public void setTextStyle(DaltetroTextStyle style)
	{
		this.textStyle = style;
	}
}
