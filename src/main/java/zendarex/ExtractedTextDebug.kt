/*
 * Formats an ExtractedText, or the word null, as a one-line debug string listing its text,
 * selection and offset fields and its flags.
 */
package zendarex

import android.view.inputmethod.ExtractedText

fun ExtractedText?.toDebugString(): String {
    // The output starts with the same ExtractedTextRequest{ prefix as the request formatter, so
    // log lines differ only in the fields listed.
    return if (this != null) {
        "ExtractedTextRequest{" +
                "text=" + text +
                ", selectionStart=" + selectionStart +
                ", selectionEnd=" + selectionEnd +
                ", partialStartOffset=" + partialStartOffset +
                ", partialEndOffset=" + partialEndOffset +
                ", startOffset=" + startOffset +
                ", flags=" + flags +
                '}'
    } else {
        "null"
    }
}
