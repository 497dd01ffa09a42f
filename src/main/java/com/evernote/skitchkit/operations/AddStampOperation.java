/*
 * Builds the steps for placing or editing a stamp: first the tail and text change, then, when a
 * document is given, a document bounds update sized for the stamp. To measure the frame, the
 * constructor sets the new text and tail angle on the stamp and then puts the old text back. The
 * tail angle is left at the new value.
 */
package com.evernote.skitchkit.operations;

import android.graphics.RectF;

import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomStamp;

public class AddStampOperation extends CompositeOperation {

    public AddStampOperation(DaltetroDomStamp stamp, String textContent,
                             Integer tailAngleInDegrees, DaltetroDomDocument document) {
        addOperation(new StampTailOperation(stamp, textContent, tailAngleInDegrees));
        if (document != null) {
            // Make sure the document bounds gets updated with the new stamp
            String oldText = stamp.getText();
            stamp.setText(textContent);
            stamp.setTailAngleInDegrees(tailAngleInDegrees);
            RectF documentBounds = stamp.getFrame().getRectF();
            stamp.setText(oldText);

            // Where the frame read after the old text is restored reaches further right or left,
            // the measured rect is widened to it.
            if (stamp.getFrame().getRight() > documentBounds.right) {
                documentBounds.right = stamp.getFrame().getRight();
            }
            if (stamp.getFrame().getX() < documentBounds.left) {
                documentBounds.left = stamp.getFrame().getX();
            }
            addOperation(new DocumentBoundsOperation(document, documentBounds));
        }
    }

    @Override
    public String getAnalyticsString() {
        return null;
    }

    @Override
    public boolean shouldAddToBackstack() {
        return false;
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
    public boolean shouldResetToDefaultTool() {
        return false;
    }
}
