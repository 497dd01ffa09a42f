/*
 * Selects how CollectImagesJob runs; stored by ordinal, so order matters.
 */
package com.evernote.android.collect

enum class ScanType {
    FULL_PIPELINE,
    ONLY_PASSED_URIS,
    IMMEDIATELY
}
