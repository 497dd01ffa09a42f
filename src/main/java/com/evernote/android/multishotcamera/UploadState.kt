/*
 * Upload state of an item, with numeric ids 0 for local and 1 for uploaded.
 */
package com.evernote.android.multishotcamera

enum class UploadState(val id: Int) {
  LOCAL(0),
  UPLOADED(1),
  ;
}
