/*
 * Builds one composite step that erases the markup on each page of a multipage document, with one
 * EraseMarkupOperation per page in page order. It stays off the backstack and resets to the
 * default tool.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.DaltetroMultipageDomDocument;

public class EraseAllPagesOperation extends CompositeOperation {

    public EraseAllPagesOperation(DaltetroMultipageDomDocument doc) {
        // The page count is read once, here, so pages added after construction are not covered.
        for (int i = 0; i < doc.getNumberOfPages(); i++) {
            addOperation(new EraseMarkupOperation(doc.getPage(i)));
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
