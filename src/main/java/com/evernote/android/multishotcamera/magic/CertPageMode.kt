/*
 * Certificate result page modes, merged or split, each holding a string resource for its name.
 */
package com.evernote.android.multishotcamera.magic

import androidx.annotation.StringRes
import com.evernote.android.multishotcamera.R

enum class CertPageMode(@StringRes val modeNameRes: Int) {
    MERGE_PAGE(R.string.amsc_certificate_result_page_one),
    SPLIT_PAGE(R.string.amsc_certificate_result_page_multi)
}
