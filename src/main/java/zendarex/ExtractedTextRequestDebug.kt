/*
 * Formats an ExtractedTextRequest's flags, hint limits and token as a one-line debug string, and a
 * null receiver gives the word null.
 */
package zendarex

import android.view.inputmethod.ExtractedTextRequest

fun ExtractedTextRequest?.toDebugString(): String {
    return if (this != null) {
        "ExtractedTextRequest{" +
                "flags=" + flags +
                ", hintMaxChars=" + hintMaxChars +
                ", hintMaxLines=" + hintMaxLines +
                ", token=" + token +
                '}'
    } else {
        "null"
    }
}
