/*
 * Replaces an EditText's text and puts the cursor after the last character. A null view is logged
 * and ignored, and null or empty text clears the field with the cursor at 0.
 */
package com.evernote.util;

import android.text.TextUtils;
import android.widget.EditText;

import androidx.annotation.Nullable;
import logging2.TagLogger;

public class EditTextUtils {

    protected static final TagLogger log = TagLogger.forTag(EditTextUtils.class.getSimpleName());

    public static void setTextAndSelectToEnd(@Nullable EditText editText, @Nullable String text) {
        if (editText == null) {
            log.warn("setTextAndSetSelectionToEnd - editText is null; aborting");
            return;
        }
        if(TextUtils.isEmpty(text)) {
            log.debug("setTextAndSetSelectionToEnd - text is empty");
            editText.setText("");
            editText.setSelection(0);
        } else {
            editText.setText(text);
            // The length is read back from the widget after setText, so the cursor lands at the
            // end of the text the view now holds.
            editText.setSelection(editText.getText().length());
        }
    }

}
