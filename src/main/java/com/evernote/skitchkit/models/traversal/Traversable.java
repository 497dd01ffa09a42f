package com.evernote.skitchkit.models.traversal;

/**
 * Anything a DaltetroDomVisitor can visit: the node calls the visitor's overload for its own type.
 */
public interface Traversable {
    public void acceptVisitor(DaltetroDomVisitor visitor);
}
