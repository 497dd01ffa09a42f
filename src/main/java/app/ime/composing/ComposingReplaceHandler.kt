/*
 * Claims a three-event batch that sets composing text with first 1 when the text before the cursor
 * is exactly one character followed by that composing text. On a match it ends the batch edit and
 * reports true whatever that call returns, for every keyboard.
 */
package app.ime.composing

import com.evernote.android.ce.input.ImeInputEvent
import com.evernote.android.ce.input.ImeInputEvent.EventType.*
import com.evernote.android.ce.input.InputHandler
import keyboard.ImeKeyboard
import kotlin.reflect.KClass

internal class ComposingReplaceHandler(
    private val contentHolder: InputHandler
): ImeSequenceHandler {
    private fun matchesComposingReplace(events: List<ImeInputEvent>): Boolean {
        if (events.size != 3) return false
        if (
            events[0].type == BEGIN_BATCH_EDIT
            && events[1].type == SET_COMPOSING_TEXT
            && events[2].type == END_BATCH_EDIT
        ) {
            val composingText = events[1].text
            // Passes only for non-null, non-empty text with first == 1.
            if (events[1].first != 1 || composingText == null || composingText.isEmpty()) return false

            // 光标前的文本须比组合文本多一个字符，且以组合文本结尾
            val queryLength = composingText.length + 1
            // For composing text "ab" the query length is 3, so "xab" matches, while "ab" (too
            // short) or "yxb" (wrong ending) does not.
            val candidates0 = contentHolder.getTextBeforeCursor2(queryLength)
            // The text before the cursor must be the replaced character followed by the composing text.
            if (queryLength != candidates0.length || !candidates0.endsWith(composingText)) {
                return false
            }

            contentHolder.endBatchEdit2()
            return true
        }
        return false
    }

    override fun handle(events: List<ImeInputEvent>, keyboard: ImeKeyboard, previousNestedHandler: KClass<out ImeSequenceHandler>?): Boolean {
        return matchesComposingReplace(events)
    }
}
