/*
 * Keeps a stamp's label text from before and after an edit, so the new text can be set on apply
 * and the old text put back on unapply. The constructor reads the stamp, the old text and the new
 * text from the editor once, and decides whether anything really changed. That one flag then gates
 * apply, unapply, whether the step joins the backstack, and the analytics label.
 */
package com.evernote.skitchkit.operations;

import android.text.TextUtils;

import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.views.active.StampTextEditor;

public class ChangeStampTextOperation implements UndoableOperation {
    private DaltetroDomStamp mStamp;
    private String mOldText;
    private String mNewText;
    private boolean mShouldApply;

    public ChangeStampTextOperation(StampTextEditor stampTextEditor, DaltetroDomDocument document) {
        mNewText = stampTextEditor.getText();
        mStamp = stampTextEditor.getWrappedNode();
        mOldText = stampTextEditor.getOldText();

        // No change when both texts are empty, with null and "" treated alike (old null, new ""
        // gives false), or when both are equal non-null strings. Any other pair, such as old "A"
        // and new "", counts as a change.
        if ((TextUtils.isEmpty(mNewText) && TextUtils.isEmpty(mOldText)) || (mNewText != null && mNewText.equals(mOldText))) {
            mShouldApply = false;
        } else {
            mShouldApply = true;
        }
    }

    @Override
    public void apply() {
        if (mShouldApply) {
            mStamp.setText(mNewText);
        }
    }

    @Override
    public void unapply() {
        if (mShouldApply) {
            mStamp.setText(mOldText);
        }
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return false;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return false;
    }

    @Override
    public boolean shouldAddToBackstack() {
        return mShouldApply;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return true;
    }

    @Override
    public String getAnalyticsString() {
        return mShouldApply ? "label_changed" : null;
    }
}
