/*
 * Marks a document child with a layer id string; DaltetroDomDocumentImpl tells its background,
 * annotation and text layers apart only through the id checks here.
 */
package com.evernote.skitchkit.models;

import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;

import daltetro.style.ColorPreset;

public class DaltetroDomLayer extends DaltetroDomNodeImpl
{
    public static final String ANNOTATION_LAYER_ID = "__annotation__";
    public static final String BACKGROUND_LAYER_ID = "__background__";

    public static final String LAYER_ID_KEY = "layerId";
    public static final String TEXT_LAYER_ID = "__text__";

    private String layerId;

    public DaltetroDomLayer()
    {
        type = "Layer";
    }

    /**
     * Returns the first direct child whose type matches ignoring case, so "stamp" finds a "Stamp"
     * node; it does not search deeper and returns null when nothing matches.
     */
    public DaltetroDomNode findNode(String type)
    {
        if (children != null)
        {
            for (DaltetroDomNode child : children)
            {
                if (child.getType().equalsIgnoreCase(type))
                {
                    return child;
                }
            }
        }

        return null;
    }

    public String getLayerId()
    {
        return layerId;
    }

    /**
     * The constant is compared first, so a layer whose id is null counts as none of the three
     * kinds.
     */
    public boolean isAnnotationLayer()
    {
        return ANNOTATION_LAYER_ID.equals(layerId);
    }

    public boolean isBackgroundLayer()
    {
        return BACKGROUND_LAYER_ID.equals(layerId);
    }

    public boolean isTextLayer()
    {
        return TEXT_LAYER_ID.equals(layerId);
    }

    public void setLayerId(String layerId)
    {
        this.layerId = layerId;
    }

	@Override
	public ColorPreset getColor() {
		return null;
	}

	@Override
	public boolean isSelectable() {
		return false;
	}

	/**
	 * Visiting a layer calls nothing on the visitor and does not descend into its children.
	 */
	@Override
	public void acceptVisitor(DaltetroDomVisitor visitor)
	{

	}
}
