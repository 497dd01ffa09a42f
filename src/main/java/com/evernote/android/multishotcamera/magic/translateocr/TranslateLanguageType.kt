/*
 * Chooses which language list and saved choice the popup uses.
 */
package com.evernote.android.multishotcamera.magic.translateocr

enum class TranslateLanguageType {
    SOURCE_LANGUAGE,
    TARGET_LANGUAGE
}
