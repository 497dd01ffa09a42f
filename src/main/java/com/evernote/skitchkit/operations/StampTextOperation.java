/*
 * Replaces a stamp's text and sets back the text read at construction on undo, reporting whether a
 * label was added, removed or changed.
 */
package com.evernote.skitchkit.operations;

import android.text.TextUtils;

import com.evernote.skitchkit.models.DaltetroDomStamp;

public class StampTextOperation implements UndoableOperation {

    private final DaltetroDomStamp mStamp;
    private String mOldText;
    private String mNewText;

    public StampTextOperation(DaltetroDomStamp stamp, String newText) {
        mStamp = stamp;
        mOldText = stamp.getText();
        mNewText = newText;
    }

    @Override
    public void apply() {
        mStamp.setText(mNewText);
    }

    @Override
    public boolean shouldAddToBackstack() {
        return true;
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

    @Override
    public void unapply() {
        mStamp.setText(mOldText);
    }

    @Override
    public String getAnalyticsString() {
        // Equal texts report nothing. TextUtils.isEmpty also counts null as empty, so "" to "Hi"
        // gives label_added, "Hi" to "" gives label_removed, and "Hi" to "Yo" gives label_changed.
        if (mOldText.equals(mNewText))
            return null;

        if (TextUtils.isEmpty(mOldText) && !TextUtils.isEmpty(mNewText)) {
            return "label_added";
        } else if (!TextUtils.isEmpty(mOldText) && TextUtils.isEmpty(mNewText)) {
            return "label_removed";
        } else {
            return "label_changed";
        }
    }
};
