/*
 * Lists the tools on the tool page, pairing each with a drawable resource for its icon and a
 * string resource for its display name. ToolFeaturesAdapter reads both values when binding an item
 * and passes the tapped constant to its listener. ToolImportDialog switches on the constant to
 * choose its title and tracking label.
 */
package com.obnevio.scannable.toolpage

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.evernote.android.multishotcamera.R

enum class ToolFeature(
    @DrawableRes val drawableRes: Int,
    @StringRes val featureNameRes: Int) {
    FEATURE_SCAN(R.drawable.amsc_tool_icon_scan,
        R.string.amsc_file_type),
    FEATURE_CERTIFICATE(R.drawable.amsc_tool_icon_certificate,
        R.string.amsc_certificate_type),
    FEATURE_OCR(R.drawable.amsc_tool_icon_ocr,
        R.string.amsc_ocr_type),
    FEATURE_ANNOTATION(R.drawable.amsc_tool_icon_annotation,
        R.string.amsc_tool_annotation),
    FEATURE_SIGNATURE(R.drawable.amsc_tool_icon_signature,
        R.string.amsc_tool_signature),
    FEATURE_ID_PHOTO(R.drawable.amsc_tool_icon_id_photo,
        R.string.amsc_id_photo_type),
    FEATURE_CONVERT_TO_PDF(R.drawable.amsc_tool_icon_convert_to_pdf,
        R.string.amsc_tool_convert_to_pdf),
    FEATURE_PDF_CONVERT_WORD(R.drawable.amsc_tool_icon_convert_word,
        R.string.amsc_tool_convert_to_word),
    FEATURE_PDF_CONVERT_EXCEL(R.drawable.amsc_tool_icon_convert_excel,
        R.string.amsc_tool_convert_to_excel),
    FEATURE_PUZZLE(R.drawable.amsc_tool_icon_puzzle,
        R.string.amsc_puzzle_type
    ),
    FEATURE_FORM(R.drawable.amsc_tool_icon_form,
        R.string.amsc_tool_form_to_excel),
    /**
     * FEATURE_TRANSLATE uses the camera variant of the translate icon, and FEATURE_SCAN_TRANSLATE
     * uses the plain one.
     */
    FEATURE_TRANSLATE(R.drawable.amsc_tool_icon_translate_camera,
        R.string.amsc_translate_ocr_type),
    FEATURE_SCAN_TRANSLATE(R.drawable.amsc_tool_icon_translate,
        R.string.amsc_translate_scan_type),
    FEATURE_PRIVACY_LOCK(R.drawable.amsc_tool_icon_privacy_lock,
        R.string.amsc_tool_privacy_lock),
    FEATURE_PDF_AI(R.drawable.amsc_tool_icon_pdf_ai,
        R.string.amsc_tool_pdf_ai),
    /**
     * FEATURE_ERASE_FILE and FEATURE_ERASE_PAPER are the only constants the adapter marks with its
     * new label, and it matches them by identity in a when branch rather than by any field here.
     */
    FEATURE_ERASE_FILE(R.drawable.amsc_tool_icon_erase_file,
        R.string.amsc_tool_erase_file),
    FEATURE_ERASE_PAPER(R.drawable.amsc_tool_icon_erase_paper,
        R.string.amsc_tool_erase_paper)
}
