package com.evernote.skitchkit.views.active;

import com.evernote.skitchkit.models.DaltetroDomNode;

import matrix.TransformMatrix;

/**
 * Generates an Active Node from a Daltetro Dom Node
 */

public interface ActiveNodeFactory {

    /**
     * ActiveGroup calls this with a location of 0, 0.
     */
    ActiveNode createActiveNode(DaltetroDomNode domNode, TransformMatrix modelToViewMatrix, float xLocation, float yLocation);
}
