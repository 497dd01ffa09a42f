package com.evernote.skitchkit.models.traversal.criteria;

import com.evernote.skitchkit.models.DaltetroDomArrow;
import com.evernote.skitchkit.models.DaltetroDomBitmap;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomPageNumber;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.models.DaltetroDomVector;
import com.evernote.skitchkit.models.DaltetroDomWaterMark;
import com.evernote.skitchkit.models.DaltetroTextStyle;
import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;
import com.evernote.skitchkit.signs.DaltetroDomSign;

/**
 * A predicate type class that determines if there are
 * 4 or more plain text typed lines and that there are no
 * markups on the document other then plain text
 */
public class FourLinesOfPlainTextCriteria implements
        DaltetroDomCriteria, DaltetroDomVisitor {

    /**
     * This is a minimum, so four or more paragraph texts qualify.
     */
    private static final int MINIMUM_NUMBER_OF_TEXT_LINES = 4;
    /**
     * These counters are never reset, so one instance can judge only a single document.
     */
    private int mPlainTextCounter = 0;
    private boolean mOtherAnnotExists = false;

    @Override
    public void checkNodeBasedOnCriteria(DaltetroDomNode node) {
        // Dispatches back into the typed execute overload that matches the node.
        node.acceptVisitor(this);
    }

    @Override
    public boolean isCriteriaMet() {
        // Any other annotation fails the check regardless of count. For example, five paragraph
        // texts plus one arrow do not qualify.
        return !mOtherAnnotExists
                && mPlainTextCounter >= MINIMUM_NUMBER_OF_TEXT_LINES;
    }

    /*----------------------------------------------------------
     * DaltetroDom Visitor defaults :
     *----------------------------------------------------------*/
    @Override
    public void execute(DaltetroDomNode node) {
        // don't care
    }

    /*----------------------------------------------------------
     * DaltetroDomVisitor concrete implementations
     *----------------------------------------------------------*/
    @Override
    public void execute(DaltetroDomVector vector) {
        // if there is any vector then can't be only 4 lines of plain text
        mOtherAnnotExists = true;
    }

    @Override
    public void execute(DaltetroDomArrow arrow) {
        // any other doodles imply that this is no longer 4 text lines only
        mOtherAnnotExists = true;
    }

    @Override
    public void execute(DaltetroDomBitmap bitmap) {
        // don't care
    }

    @Override
    public void execute(DaltetroDomWaterMark watermark) {
        // don't care
    }

    @Override
    public void execute(DaltetroDomPageNumber pageNumber) {
        // don't care
    }

    @Override
    public void execute(DaltetroDomText daltetroDomText) {
        // Compared by identity. Any other text style, including null, counts as another
        // annotation.
        if (daltetroDomText.getTextStyle() == DaltetroTextStyle.PARAGRAPH_TEXT) {
            mPlainTextCounter++;
        } else {
            mOtherAnnotExists = true;
        }
    }

    @Override
    public void execute(DaltetroDomStamp daltetroDomStamp) {
        // stamps imply something else is required
        mOtherAnnotExists = true;
    }

    @Override
    public void execute(DaltetroDomSign daltetroDomSign) {
        // don't care
    }

}
