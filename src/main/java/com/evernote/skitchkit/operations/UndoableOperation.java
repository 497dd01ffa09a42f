/*
 * Contract for an edit that can be applied and reversed, plus flags telling the caller how to
 * treat the backstack, the drawing view and the current tool afterwards. It extends Serializable,
 * so implementations keep their fields serializable or mark them transient.
 */
package com.evernote.skitchkit.operations;

import java.io.Serializable;

public interface UndoableOperation extends Serializable
{
    public void apply();

    public void unapply();

    public String getAnalyticsString();

    public boolean shouldAddToBackstack();

    public boolean shouldRemoveCurrentDrawingViewImmediately();

    public boolean shouldRemoveCurrentDrawingViewWithDelay();

    public boolean shouldResetToDefaultTool();
}
