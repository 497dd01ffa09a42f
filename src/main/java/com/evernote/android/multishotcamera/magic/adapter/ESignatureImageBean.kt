/*
 * Holds a signature image's path together with an optional transparent bitmap.
 */
package com.evernote.android.multishotcamera.magic.adapter

import android.graphics.Bitmap

class ESignatureImageBean(val path: String, val transparentBitmap: Bitmap?)
