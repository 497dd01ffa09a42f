/*
 * Formats a possibly null ExtractedTextRequest's flags, hints and token as one debug line, or
 * returns "null".
 */
package app.textdebug

import android.view.inputmethod.ExtractedTextRequest

internal fun ExtractedTextRequest?.toDebugString(): String {
  return if(this!=null) {
    "ExtractedTextRequest{flags=$flags, hintMaxChars=$hintMaxChars, hintMaxLines=$hintMaxLines, " +
      "token=$token}"
  } else {
    "null"
  }
}
