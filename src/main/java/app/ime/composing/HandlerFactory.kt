/*
 * Declares how the list of sequence handlers is built for one content holder.
 */
package app.ime.composing

import com.evernote.android.ce.input.InputHandler

internal interface HandlerFactory {
    fun createHandlers(contentHolder: InputHandler): List<ImeSequenceHandler>
}
