/*
 * Requires implementers to expose one read-only ImageView and one read-only ViewGroup for crop
 * code.
 */
package com.evernote.android.multishotcamera.magic.crop

import android.view.ViewGroup
import android.widget.ImageView

interface CropInterface {
    val cropMagnifier: ImageView

    val rotateView: ViewGroup
}
