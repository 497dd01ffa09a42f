/*
 * Declares a single back-press callback that returns a Boolean to whoever invokes it.
 */
package com.obnevio.ocr.recognize

interface OnBackPressListener {
    fun onBackPressed():Boolean
}
