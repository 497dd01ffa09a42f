package com.evernote.skitchkit.models;

import com.evernote.skitchkit.models.traversal.Traversable;

import java.io.Serializable;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import daltetro.style.ColorPreset;

/**
 * Nodes must be Serializable, so any field added to an implementation must be serializable too.
 */
public interface DaltetroDomNode extends Serializable, Traversable
{

    /**
     * Key names for the children, guid and type entries of a node.
     */
    public static final String CHILDREN_KEY = "children";
    
    public static final String GUID_KEY = "guid";
    public static final String TYPE_KEY = "type";

    /**
     * If your Node has a color, return the color here
     * 
     * @return color of this node
     */
    public ColorPreset getColor();

    /**
     * 
     * @return true if this node can be selected, false otherwise
     */
    public boolean isSelectable();
    
    /**
     * A copy-on-write list: iterating works on a snapshot, and adding or removing during iteration
     * does not throw ConcurrentModificationException.
     */
    public CopyOnWriteArrayList<DaltetroDomNode> getChildren();

    public Map<Object, Object> getExtension();

    public String getGuid();

    public DaltetroAffineTransform getTransform();

    public String getType();

    public boolean hasChildren();

    public void setChildren(CopyOnWriteArrayList<DaltetroDomNode> children);

    public void setExtension(Map<Object, Object> extension);

    public void setGuid(String guid);

    public void setTransform(DaltetroAffineTransform transform);

    /**
     * Stores the string form of the UUID. Null clears the guid.
     */
    public void setGuid(UUID uuid);
    
    
}
