/*
 * Adds a text node to the document as an undoable step. The constructor copies the given text into
 * a new node with its own origin point and font objects. It then measures that copy's bounds
 * through the renderer's model-to-view matrix. Apply and unapply add or remove the copy, and text
 * with no characters is never added or removed.
 */
package com.evernote.skitchkit.operations;

import android.graphics.RectF;
import android.text.TextUtils;

import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomFont;
import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.models.DaltetroDomRect;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.models.DaltetroDomTextImpl;

import daltetro.render.PaintCanvasRenderer;
import daltetro.text.TextBoundsFactory;
import daltetro.text.TextBoundsProvider;

public class AddTextOperation implements BoundedOperation {

    private DaltetroDomTextImpl mDomText;

    private DaltetroDomRect mDomBounds;
    private DaltetroDomDocument mDocument;

    public AddTextOperation(DaltetroDomText domText, DaltetroDomDocument document, PaintCanvasRenderer renderer) {

        if (document == null) {
            // The document is required up front, so shouldApply can only fail on empty text.
            throw new NullPointerException("document cannot be null");
        }
        mDocument = document;

        mDomText = new DaltetroDomTextImpl();
        mDomText.setOrigin(new DaltetroDomPoint(domText.getOrigin()));
        mDomText.setFont(new DaltetroDomFont(domText.getFont()));
        mDomText.setFillColor(domText.getFillColor());
        mDomText.setStrokeColor(domText.getStrokeColor());
        mDomText.setText(domText.getText());
        mDomText.setTextStyle(domText.getTextStyle());

        TextBoundsFactory factory = new TextBoundsFactory(renderer.getModelToViewMatrix());
        // The calculator is picked from the original text but measures the copy.
        TextBoundsProvider provider = factory.createCalculator(domText);

        RectF bounds = provider.getBounds(mDomText);

        mDomBounds = new DaltetroDomRect(bounds);
    }

    @Override
    public void apply() {
        if (shouldApply()) {
            mDocument.add(mDomText);
        }
    }

    @Override
    public RectF getDomBounds() {
        return mDomBounds.getRectF();
    }

    public boolean shouldApply() {
        // Empty or null text makes apply and unapply do nothing. An empty edit therefore leaves
        // the document untouched while getDomBounds still returns the measured bounds.
        return (mDocument != null && mDomText != null
                && !TextUtils.isEmpty(mDomText.getText()));
    }

    @Override
    public void unapply() {
        if (shouldApply()) {
            mDocument.remove(mDomText);
        }
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return false;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return true;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return true;
    }

    @Override
    public String getAnalyticsString() {
        return "text";
    }

    @Override
    public boolean shouldAddToBackstack() {
        return true;
    }
}
