/*
 * Base for every node. It gives each node a random UUID string as guid when it is created, a
 * copy-on-write child list, and optional extension and transform fields; subclasses supply the
 * type tag, color and selectability. Equality and hashing rest on the guid alone, and that is what
 * the document's containsNode and remove depend on.
 */
package com.evernote.skitchkit.models;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import daltetro.style.ColorPreset;

public abstract class DaltetroDomNodeImpl implements DaltetroDomNode
{
    /**
     * A copy-on-write list lets iteration run while nodes are added or removed: each change copies
     * the array, and each iterator sees a snapshot.
     */
    protected CopyOnWriteArrayList<DaltetroDomNode> children = new CopyOnWriteArrayList<DaltetroDomNode>();
    protected Map<Object, Object> extension;
    protected String guid = UUID.randomUUID().toString();
    protected DaltetroAffineTransform transform;
    protected String type;

    /**
     * Any DaltetroDomNode with the same guid string is equal, whatever its class or content. A
     * node whose guid is null equals nothing, not even itself.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == null || guid == null || !(obj instanceof DaltetroDomNode))
        {
            return false;
        }

        DaltetroDomNode node = (DaltetroDomNode) obj;
        
        if(guid == null && node.getGuid() == null)
        {
            return true;
        }
        
        return guid.equals(node.getGuid());
    }

    /**
     * Get a list of children for the element
     */
    @Override
    public CopyOnWriteArrayList<DaltetroDomNode> getChildren()
    {
        return children;
    }

    /**
     * Defines how this node extends the spec
     */
    @Override
    public Map<Object, Object> getExtension()
    {
        return extension;
    }

    /**
     * Get the globally unique identifier for this element
     */
    @Override
    public String getGuid()
    {
        return guid;
    }

    @Override
    public DaltetroAffineTransform getTransform()
    {
        return transform;
    }
    
    @Override
    public String getType()
    {
        return type;
    }


    @Override
    public boolean hasChildren()
    {
        return children != null && children.size() > 0;
    }
    
    /**
     * Matches equals: the same guid gives the same hash, and a null guid gives 0.
     */
    @Override
    public int hashCode()
    {
        if(guid != null)
        {
            return guid.hashCode();
        }
        else
        {
            return 0;
        }
    }

    /**
     * Accepts null; hasChildren then reports false and the document's layer lookups return null.
     */
    @Override
    public void setChildren(CopyOnWriteArrayList<DaltetroDomNode> children)
    {
        this.children = children;
    }
    /**
     * Defines how this node extends the spec
     */
    @Override
    public void setExtension(Map<Object, Object> extension)
    {
        this.extension = extension;
    }
    /**
     * Set the globally unique identifier for this element
     */
    @Override
    public void setGuid(String guid)
    {
        this.guid = guid;
    }

    @Override
    public void setTransform(DaltetroAffineTransform transform)
    {
        this.transform = transform;
    }

    
    /**
     * A null UUID clears the guid, after which equals treats this node as equal to nothing.
     */
    @Override
    public void setGuid(UUID guid)
    {
        if(guid == null)
        {
            this.guid = null;
        }
        else
        {
            this.guid = guid.toString();
        }
    }

    @Override
    public abstract ColorPreset getColor();

    @Override
    public abstract boolean isSelectable();
}
