/*
 * Scan types shown in the UI, each with a description string resource and a position number.
 */
package com.evernote.android.multishotcamera

import androidx.annotation.StringRes

enum class UiScanType(@StringRes val mDescriptionId: Int, val position: Int) {
  /**
   * EMPTY holds 0 as its resource id, which Android never assigns, so it must not be resolved as
   * text; positions 1 and 2 go unused.
   */
  EMPTY(0, 0),
  ERASE_WRITE(R.string.amsc_erase_write, 3),
  TRANSLATE_OCR(R.string.amsc_translate_ocr_type, 4),
  TABLE_OCR(R.string.amsc_table_ocr_type, 5),
  OCR(R.string.amsc_ocr_type, 6),
  FILE(R.string.amsc_file_type, 7),
  CERTIFICATE(R.string.amsc_certificate_type, 8),
  ID_PHOTO(R.string.amsc_id_photo_type, 9),
  PUZZLE(R.string.amsc_puzzle_type, 10),
  PDF(R.string.amsc_pdf_convert_type, 11),
  PDF_AI(R.string.amsc_pdf_ai_type, 12);
}
