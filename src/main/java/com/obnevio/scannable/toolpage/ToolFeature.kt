package com.obnevio.scannable.toolpage

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.evernote.android.multishotcamera.R

/**
 * Each feature pairs an icon with a display-name string resource. Entries given as literal numbers
 * are only correct while they equal the resource ids generated for the build, and nothing checks
 * this at compile time.
 */
enum class ToolFeature(
    @DrawableRes val drawableRes: Int,
    @StringRes val featureNameRes: Int) {
    FEATURE_SCAN(2131231423,
        2131886511),
    FEATURE_CERTIFICATE(2131231411,
        2131886346),
    FEATURE_OCR(2131231419,
        2131886641),
    FEATURE_ANNOTATION(2131231410,
        R.string.amsc_tool_annotation),
    FEATURE_SIGNATURE(2131231424,
        R.string.amsc_tool_signature),
    FEATURE_ID_PHOTO(2131231418,
        2131886546),
    FEATURE_CONVERT_TO_PDF(2131231413,
        R.string.amsc_tool_convert_to_pdf),
    FEATURE_PDF_CONVERT_WORD(2131231414,
        R.string.amsc_tool_convert_to_word),
    FEATURE_PDF_CONVERT_EXCEL(2131231412,
        R.string.amsc_tool_convert_to_excel),
    FEATURE_PUZZLE(2131231422,
        2131886792
    ),
    FEATURE_FORM(2131231417,
        R.string.amsc_tool_form_to_excel),
    FEATURE_TRANSLATE(2131231426,
        2131887021),
    FEATURE_SCAN_TRANSLATE(2131231425,
        R.string.amsc_translate_scan_type),
    FEATURE_PRIVACY_LOCK(2131231421,
        R.string.amsc_tool_privacy_lock),
    FEATURE_PDF_AI(2131231420,
        R.string.amsc_tool_pdf_ai),
    FEATURE_ERASE_FILE(2131231415,
        R.string.amsc_tool_erase_file),
    FEATURE_ERASE_PAPER(2131231416,
        R.string.amsc_tool_erase_paper)
}
