package com.evernote.skitchkit.views.active;

import com.evernote.skitchkit.models.DaltetroDomNode;

import daltetro.transform.FitMatrix;

/**
 * Generates an Active Node from a Daltetro Dom Node
 */

public interface ActiveNodeFactory {

    /**
     * ActiveGroup calls this with a location of 0, 0.
     */
    ActiveNode createActiveNode(DaltetroDomNode domNode, FitMatrix modelToViewMatrix, float xLocation, float yLocation);
}
