/*
 * Functional interface that hands a list of Image records to one callback, so a lambda can
 * implement it.
 */
package com.evernote.android.multishotcamera

import com.evernote.android.multishotcamera.database.Image

fun interface PreviewCallback {
  fun onResponse(images: List<Image>)
}
