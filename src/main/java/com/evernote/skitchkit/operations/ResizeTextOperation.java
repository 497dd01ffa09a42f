/*
 * Records a text node's font and origin before and after a resize, plus the resized node's bounds
 * for DocumentBoundsOperation. The constructor saves the old font and origin from the model node,
 * builds a new font that carries only the active node's size, and takes the active node's origin.
 * It then applies these, measures bounds with the renderer's model-to-view matrix, and restores
 * the old values. apply and unapply run the base-class step first, then set the new or old font
 * and origin.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomFont;
import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.views.active.ActiveWrappedText;
import daltetro.render.PaintCanvasRenderer;
import daltetro.text.TextBoundsFactory;
import daltetro.text.TextBoundsProvider;

import java.util.Objects;

public class ResizeTextOperation extends DocumentBoundsOperation {

    private DaltetroDomText mText;
    private DaltetroDomPoint mOldPoint;
    private DaltetroDomFont mOldFont;

    private DaltetroDomFont mNewFont;
    private DaltetroDomPoint mNewPoint;

    public ResizeTextOperation(ActiveWrappedText activeTextNode, DaltetroDomDocument doc, PaintCanvasRenderer renderer) {
        // The renderer must be non-null. Otherwise a NullPointerException with this message is
        // thrown before any node state is read.
        Objects.requireNonNull(renderer, "the transform,  or renderer cannot be null");


        mText = activeTextNode.getWrappedNode();

        mOldPoint = mText.getOrigin();
        mOldFont = mText.getFont();

        // A fresh font that carries only the new size. Every other attribute is whatever
        // DaltetroDomFont starts with.
        mNewFont = new DaltetroDomFont();
        mNewFont.setSize(activeTextNode.getFont().getSize());

        mNewPoint = activeTextNode.getOrigin();

        // The calculator is created from the active node, but the bounds below are measured on the
        // wrapped model node.
        TextBoundsProvider boundsCalculator = new TextBoundsFactory(renderer.getModelToViewMatrix()).createCalculator(activeTextNode);

        setDocument(doc);

        // The new font and origin must be on the node while it is measured. The restore afterwards
        // leaves the document unchanged until apply.
        applyNewFontAndOrigin();
        setBoundingRect(boundsCalculator.getBounds(activeTextNode.getWrappedNode()));
        restoreOldFontAndOrigin();

    }

    private void applyNewFontAndOrigin() {
        mText.setFont(mNewFont);
        mText.setOrigin(mNewPoint);
    }

    private void restoreOldFontAndOrigin() {
        mText.setFont(mOldFont);
        mText.setOrigin(mOldPoint);

    }

    @Override
    public void apply() {
        // The base-class step runs before the text's own font and origin are set.
        super.apply();
        applyNewFontAndOrigin();
    }

    @Override
    public void unapply() {
        super.unapply();
        // Same effect as restoreOldFontAndOrigin.
        mText.setFont(mOldFont);
        mText.setOrigin(mOldPoint);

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

    @Override
    public String getAnalyticsString() {
        return null;
    }

}
