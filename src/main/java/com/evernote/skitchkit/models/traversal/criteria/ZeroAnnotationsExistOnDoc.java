/*
 * Reports whether a document has no annotations by watching every node handed to
 * checkNodeBasedOnCriteria. The flag starts true and turns false for good at the first vector,
 * arrow, watermark, page number, text or stamp. Bitmaps, signs and generic nodes leave it alone.
 * Nothing resets it, so an instance reflects every node it has seen since it was made, and a new
 * check needs a new instance.
 */
package com.evernote.skitchkit.models.traversal.criteria;

import com.evernote.skitchkit.models.DaltetroDomArrow;
import com.evernote.skitchkit.models.DaltetroDomBitmap;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomPageNumber;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.models.DaltetroDomVector;
import com.evernote.skitchkit.models.DaltetroDomWaterMark;
import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;
import com.evernote.skitchkit.signs.DaltetroDomSign;

/**
 * A predicate type class that determines that there are
 * no annotations on the document
 */
public class ZeroAnnotationsExistOnDoc implements DaltetroDomCriteria, DaltetroDomVisitor {

    /**
     * Starts true, so a tree with no nodes meets the criterion.
     */
    private boolean mCriteriaMet = true;

    @Override
    public void checkNodeBasedOnCriteria(DaltetroDomNode node) {
        node.acceptVisitor(this);
    }

    @Override
    public boolean isCriteriaMet() {
        return mCriteriaMet;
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
        // any vector is an annotation
        mCriteriaMet = false;
    }

    @Override
    public void execute(DaltetroDomArrow arrow) {
        // any arrow is an annotation
        mCriteriaMet = false;
    }

    @Override
    public void execute(DaltetroDomBitmap bitmap) {
        // don't care
    }

    @Override
    public void execute(DaltetroDomWaterMark watermark) {
        // Watermarks count as annotations here.
        mCriteriaMet = false;
    }

    @Override
    public void execute(DaltetroDomPageNumber pageNumber) {
        // A page number is also an annotation.
        mCriteriaMet = false;
    }

    @Override
    public void execute(DaltetroDomText daltetroDomText) {
        // Text of any style is an annotation.
        mCriteriaMet = false;
    }

    @Override
    public void execute(DaltetroDomStamp daltetroDomStamp) {
        // Stamps are annotations too.
        mCriteriaMet = false;
    }

    @Override
    public void execute(DaltetroDomSign daltetroDomSign) {
        // don't care
    }

}
