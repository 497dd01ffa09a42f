/*
 * Supplies the default sequence handlers for a content holder: five handlers, each built around
 * that same holder, returned in a fixed order that starts with the selection-delete handler.
 */
package app.ime.composing

import com.evernote.android.ce.input.InputHandler

internal object DefaultHandlerFactory: HandlerFactory {
    override fun createHandlers(contentHolder: InputHandler): List<ImeSequenceHandler> {
        return listOf(
            SelectionDeleteHandler(contentHolder),
            DeleteHandler(contentHolder),
            ComposingReplaceHandler(contentHolder),
            CheetahDeleteHandler(contentHolder),
            RegionReplaceHandler(contentHolder),
        )
    }
}
