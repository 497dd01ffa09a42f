/*
 * Moves a sign within or between documents. In the outSide case, the constructor removes the sign
 * from the current document at once, and apply does nothing. Otherwise the constructor stores the
 * sign and both documents. When the target differs from the current document, it counts the signs
 * in the target's text layer and removes the sign from the current document unless that count sets
 * the limited flag. apply maps the sign's points through the view-to-model transform and, for a
 * different target that lacks the sign, sets its page and adds it there. unapply is empty, and the
 * step is kept off the backstack.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomNodeImpl;
import com.evernote.skitchkit.signs.DaltetroDomSign;
import com.evernote.skitchkit.signs.TranslateExistingSignView;
import daltetro.transform.FitMatrix;

public class TranslateSignOperation implements UndoableOperation {
    
    /**
     * Fixed at construction. It selects between immediate removal and the deferred move done in
     * apply.
     */
    private final boolean outSide;
    private int mNewPage;
    
    private FitMatrix mViewToModelTransform; 
    private DaltetroDomDocument mCurDocument;
    private DaltetroDomDocument mNewDocument;
    private DaltetroDomSign mDomSign;
    private boolean mLimited;

    public TranslateSignOperation(TranslateExistingSignView nodeToTranslate, FitMatrix viewToModel, 
            DaltetroDomDocument curDocument, DaltetroDomDocument newDocument, int newPage, boolean outSide) {
        this.outSide = outSide;
        if(this.outSide) {
            if(curDocument != null) {
                // In this case the removal happens during construction, not in apply.
                curDocument.remove(nodeToTranslate.mDomSign);
            }
        }
        else {
            mDomSign = nodeToTranslate.mDomSign;
            mCurDocument = curDocument;
            mNewDocument = newDocument;
            mNewPage = newPage;
            mViewToModelTransform = viewToModel;
            mLimited = false;
            
            // Different target document: count the signs already in its text layer. Three or more
            // sets the limited flag, and the sign stays on the current document; otherwise it is
            // taken off it, with or without a text layer there.
            if (!mNewDocument.equals(mCurDocument)) {
                DaltetroDomNodeImpl textLayer = mNewDocument.getTextLayer();

                if (textLayer != null) {
                    int counter = 0;
                    // Only direct children that are signs are counted. For example, two signs give
                    // a count of 2, so the sign leaves the current document; three give 3, which
                    // sets the limited flag.
                    for (int i = 0; i < textLayer.getChildren().size(); i++) {
                        if (textLayer.getChildren().get(i) instanceof DaltetroDomSign) {
                            counter++;
                        }
                    }
                    if (counter >= 3) {
                        mLimited = true;
                    }
                }
                if (!mLimited) {
                    mCurDocument.remove(mDomSign);
                }
            }
        }   
    }

    @Override
    public void apply() {
        if (outSide) {
            return;
        }
        // The point mapping runs for both same-document and cross-document moves.
        mViewToModelTransform.mapPoints(mDomSign.getPdfPoints(), mDomSign.getPoints());
        if (!mNewDocument.equals(mCurDocument)) {
            // The containsNode check stops a second apply from adding the sign to the target
            // document twice.
            if (!mNewDocument.containsNode(mDomSign)) {
                mDomSign.setCurPage(mNewPage);
                mNewDocument.add(mDomSign);
            }
        }
    }
    
    /**
     * Callers can read this after construction to learn whether the three-sign check was
     * triggered.
     */
    public boolean isLimited() {
        return mLimited;
    }

    @Override
    public void unapply() {
        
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
