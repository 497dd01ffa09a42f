/*
 * Records an edit to a text node's string and origin for undo, and measures the edited node's
 * bounds for the DocumentBoundsOperation base class. The constructor briefly puts the new text and
 * origin on the wrapped node, takes its bounds through a calculator built from the view's
 * model-to-view matrix, then restores the originals. After that, apply and unapply switch the node
 * between the two states. An empty new string also removes the node from the document on apply and
 * re-adds it on unapply.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.views.DaltetroActiveDrawingView;
import com.evernote.skitchkit.views.active.ActiveTextNode;
import daltetro.text.TextBoundsFactory;
import daltetro.text.TextBoundsProvider;

public class EditTextOperation extends DocumentBoundsOperation {

    private DaltetroDomText mWrappedTextView;
    private String mOriginalTextString;
    private String mNewTextString;
    private DaltetroDomPoint mOriginalOrigin;
    private DaltetroDomPoint mNewOrigin;

    public EditTextOperation(ActiveTextNode editedTextNode, DaltetroActiveDrawingView drawingView) {


        mWrappedTextView = editedTextNode.getWrappedNode();


        mOriginalTextString = editedTextNode.getOriginalText();
        mNewTextString = editedTextNode.getText();

        // The original origin comes from the point the active node recorded, while the new origin
        // is read from the wrapped node as it stands now.
        mOriginalOrigin = editedTextNode.getOriginPoint();
        mNewOrigin = editedTextNode.getWrappedNode().getOrigin();




        // Bounds must be measured with the edited text and origin in place, so this has to run
        // before getBounds below.
        applyNewTextAndOrigin();

        TextBoundsProvider boundsCalculator = new TextBoundsFactory(drawingView.getModelToViewMatrix()).createCalculator(editedTextNode.getWrappedNode());

        setDocument(drawingView.getDocument());



        setBoundingRect(boundsCalculator.getBounds(editedTextNode.getWrappedNode()));

        // Puts the node back in its pre-edit state, so constructing the operation leaves the
        // document unchanged until apply runs.
        restoreOriginalTextAndOrigin();


    }

    private void applyNewTextAndOrigin() {
        mWrappedTextView.setText(mNewTextString);
        mWrappedTextView.setOrigin(mNewOrigin);
    }

    private void restoreOriginalTextAndOrigin() {
        mWrappedTextView.setText(mOriginalTextString);
        mWrappedTextView.setOrigin(mOriginalOrigin);
    }

    @Override
    public void apply() {
        super.apply();

        // Empty new text means the edit deletes the node. It is still given the new text and
        // origin below, and unapply re-adds it and restores the original values.
        if (mNewTextString.isEmpty()) {
            DaltetroDomDocument doc = getDocument();
            if (doc != null) {
                doc.remove(mWrappedTextView);
            }
        }

        applyNewTextAndOrigin();
    }

    @Override
    public void unapply() {
        super.unapply();

        // Mirrors apply: a node removed for empty text is added back first, then its original text
        // and origin are restored.
        if (mNewTextString.isEmpty()) {
            DaltetroDomDocument doc = getDocument();
            if (doc != null) {
                doc.add(mWrappedTextView);
            }
        }

        restoreOriginalTextAndOrigin();
    }


    @Override
    public boolean shouldResetToDefaultTool() {
        return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return true;
    }

    @Override
    public boolean shouldAddToBackstack() {
        return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return false;
    }

}
