/*
 * Recolors the canvas's active node with the currently selected color and adds an OperationList
 * for that same node, so both run as one composite step.
 */
package com.evernote.skitchkit.operations;

import app.canvas.CanvasModel;
import daltetro.style.ColorPreset;
import daltetro.style.Size2;

/**
 * Operation that changes the color of the active node to the currently selected color
 */
public class ColorChangeOperation extends CompositeOperation {

    /**
     * Both parts read the state at construction. CompositeOperation applies in insertion order, so
     * the color change runs before the OperationList on apply and on unapply.
     */
    public ColorChangeOperation(CanvasModel state, ColorPreset oldColor, Size2 oldSize) {
        addOperation(new NodeColorOperation(state.getActiveNode(), state.getCurrentlySelectedColor()));
        addOperation(new OperationList(state.getActiveNode(), state));
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return true;
    }

    @Override
    public boolean shouldAddToBackstack() {
        return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return false;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return false;
    }

    @Override
    public String getAnalyticsString() {
        return null;
    }
}
