/*
 * Declares the editing calls an input handler must implement: reading text, deleting text, ending
 * a batch edit and flushing.
 */
package com.evernote.android.ce.input

internal interface InputHandler {

    fun getTextBeforeCursor2(charCount: Int): CharSequence

    fun deleteSurroundingText2(
        start: Int,
        end: Int
    ): Boolean

    fun endBatchEdit2(): Boolean

    fun flush()
}
