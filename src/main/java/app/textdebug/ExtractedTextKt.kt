/*
 * Formats a possibly null ExtractedText as one debug line listing its text, selection, offsets and
 * flags, or returns "null".
 */
package app.textdebug

import android.view.inputmethod.ExtractedText

internal fun ExtractedText?.toDebugString(): String {
  return if(this!=null) {
    "ExtractedTextRequest{text=$text, selectionStart=$selectionStart, selectionEnd=$selectionEnd, " +
      "partialStartOffset=$partialStartOffset, partialEndOffset=$partialEndOffset, " +
      "startOffset=$startOffset, flags=$flags}"
  } else {
    "null"
  }
}
