/*
 * Tip modes for the camera preview, each carrying the string resource id of its description text.
 */
package com.evernote.android.multishotcamera

import androidx.annotation.StringRes

/**
 * mDescriptionId is a string resource id, so it must be resolved through Android resources before
 * it is shown.
 */
enum class PreviewTipMode(@StringRes val mDescriptionId: Int) {
  RECENT(R.string.amsc_tip_recent_description),
  CERTIFICATE(R.string.amsc_certificate_mode_tip),
  ID_SCAN(R.string.amsc_idscan_mode_tip),
  CONTRAST(R.string.amsc_fle_contrast_description),
  OUT_OF_SELFIE(R.string.amsc_fle_out_of_selfie_description),
  PHOTO(R.string.amsc_fle_photo_description),
  SCAN_EVERYTHING(R.string.amsc_fle_scan_everything_description),
  TILT(R.string.amsc_fle_tilt_description),
  ;
}
