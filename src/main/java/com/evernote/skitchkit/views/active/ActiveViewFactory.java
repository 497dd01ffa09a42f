/*
 * Turns an existing DOM node into the matching editable active node, chosen by runtime type, and
 * hands each one the model-to-view matrix. The type checks run in a fixed order and the first
 * match wins. A node that matches more than one interface therefore gets the class of the earliest
 * branch. A null node, or one that matches no branch, yields null.
 */
package com.evernote.skitchkit.views.active;

import com.evernote.skitchkit.models.DaltetroDomArrow;
import com.evernote.skitchkit.models.DaltetroDomEllipse;
import com.evernote.skitchkit.models.DaltetroDomLine;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomPolygon;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.models.DaltetroDomVector;
import com.evernote.skitchkit.signs.DaltetroDomSign;
import com.evernote.skitchkit.signs.TranslateExistingSignView;
import daltetro.transform.FitMatrix;

public class ActiveViewFactory implements ActiveNodeFactory {

    @Override
    public ActiveNode createActiveNode(DaltetroDomNode domNode, FitMatrix modelToViewMatrix, float scale, float startScale) {
        ActiveNode node = null;
        // A null node short-circuits before any type checks.
        if (domNode == null) {
            return null;
        }

        // The arrow check comes before the others, so a node that is both an arrow and another
        // listed type becomes an ActiveWrappedArrow.
        if (domNode instanceof DaltetroDomArrow) {
            node = new ActiveWrappedArrow((DaltetroDomArrow) domNode, modelToViewMatrix);
            return node;
        } else if (domNode instanceof DaltetroDomPolygon) {
            node = new ActivePolygon((DaltetroDomPolygon) domNode, modelToViewMatrix);
            return node;
        } else if (domNode instanceof DaltetroDomEllipse) {
            node = new ActiveWrappedEllipse((DaltetroDomEllipse) domNode, modelToViewMatrix);
            return node;
        } else if (domNode instanceof DaltetroDomLine) {
            node = new ActiveLine((DaltetroDomLine) domNode, modelToViewMatrix);
            return node;
        } else if (domNode instanceof DaltetroDomVector) {
            node = new ActiveVector((DaltetroDomVector) domNode, modelToViewMatrix);
            return node;
        } else if (domNode instanceof DaltetroDomStamp) {
            node = new ActiveStamp((DaltetroDomStamp) domNode, modelToViewMatrix);
            return node;
        }else if (domNode instanceof DaltetroDomText) {
            node = new ActiveWrappedText((DaltetroDomText) domNode, modelToViewMatrix);
        }else if (domNode instanceof DaltetroDomSign) {
            node = new TranslateExistingSignView((DaltetroDomSign) domNode, modelToViewMatrix);
        }

        // Still null here if the node matched none of the listed types.
        return node;
    }
}
