/*
 * Removes a document's erasable markup nodes and adds them back on unapply. The traverser picks
 * the node set once, at construction, so apply and unapply act on that same collection whatever
 * happens to the document in between.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.traversal.DaltetroEraseMarkupTraverser;

import java.util.Collection;

public class EraseMarkupOperation implements UndoableOperation {

    private Collection<DaltetroDomNode> mNodesToErase;
    private DaltetroDomDocument mDoc;

    public EraseMarkupOperation(DaltetroDomDocument doc) {
        // Snapshot taken at construction. Markup drawn after this point is not erased by apply.
        mNodesToErase = new DaltetroEraseMarkupTraverser().getEraseableNodes(doc);
        mDoc = doc;
    }

    @Override
    public void apply() {
        for (DaltetroDomNode node : mNodesToErase) {
            mDoc.remove(node);
        }
    }

    @Override
    public void unapply() {
        for (DaltetroDomNode node : mNodesToErase) {
            // Nodes are re-added in the collection's iteration order, the same order apply removed
            // them in.
            mDoc.add(node);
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
