/*
 * Removes a single node from a document on apply and adds it back on unapply. It is a backstack
 * step that resets to the default tool.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomNode;

/**
 * 
 * This operation will remove an abstract DaltetroDomNode from a document.
 *
 */
public class RemoveNodeOperation implements UndoableOperation {

    private DaltetroDomNode mNode;
    private DaltetroDomDocument mDoc;

    public RemoveNodeOperation(DaltetroDomDocument doc, DaltetroDomNode node) {
        mDoc = doc;
        mNode = node;
    }

    @Override
    public void apply() {
        // A null document or a null node makes both apply and unapply do nothing.
        if(mDoc != null && mNode != null) {
            mDoc.remove(mNode);
        }
    }

    @Override
    public void unapply() {
        if(mDoc != null && mNode != null) {
            mDoc.add(mNode);
        }
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return false;
    }

    @Override
    public boolean shouldAddToBackstack() {
        return true;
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
