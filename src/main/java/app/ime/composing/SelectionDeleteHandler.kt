/*
 * Claims batches that place the cursor and then delete text before it, applying the delete itself
 * through deleteSurroundingText2 rather than ending the batch. The four-event form is tried for
 * every keyboard; the five-event form, which also finishes composing, is tried only for Gboard.
 */
package app.ime.composing

import com.evernote.android.ce.input.ImeInputEvent
import com.evernote.android.ce.input.ImeInputEvent.EventType.*
import com.evernote.android.ce.input.InputHandler
import keyboard.ImeKeyboard
import keyboard.SupportedKeyboard
import kotlin.reflect.KClass

internal class SelectionDeleteHandler(
    private val contentHolder: InputHandler
): ImeSequenceHandler {
    /**
     * 匹配先把光标移到某处、再删除其前面字符的序列
     */
    private fun matchesSelectionDeleteEnd(events: List<ImeInputEvent>): Boolean {
        if (events.size != 4) return false
        if (
            events[0].type == BEGIN_BATCH_EDIT
            && events[1].type == SET_SELECTION
            && events[2].type == DELETE_SURROUNDING_TEXT
            && events[3].type == END_BATCH_EDIT
        ) {
            // 选区须为非零位置的光标
            if (events[1].first == 0 || events[1].first != events[1].second) return false
            // The delete event's first must be positive and its second zero or less.
            if (events[2].first <= 0 || events[2].second > 0) return false
            val end = events[1].first
            // Worked example: a cursor at 10 and a delete with first 3 give deleteStart 6, so the
            // holder is asked to delete the range 6 to 10.
            val deleteStart = end - events[2].first - 1
            return contentHolder.deleteSurroundingText2(deleteStart, end)
        }
        return false
    }

    /**
     * Same checks and range as the four-event form, with finish composing between the delete and
     * the batch end.
     */
    private fun matchesSelectionDelete(events: List<ImeInputEvent>): Boolean {
        if (events.size != 5) return false
        if (
            events[0].type == BEGIN_BATCH_EDIT
            && events[1].type == SET_SELECTION
            && events[2].type == DELETE_SURROUNDING_TEXT
            && events[3].type == FINISH_COMPOSING_TEXT
            && events[4].type == END_BATCH_EDIT
        ) {
            if (events[1].first == 0 || events[1].first != events[1].second) return false
            if (events[2].first <= 0 || events[2].second > 0) return false
            val end = events[1].first
            val deleteStart = end - events[2].first - 1
            return contentHolder.deleteSurroundingText2(deleteStart, end)
        }
        return false
    }

    override fun handle(events: List<ImeInputEvent>, keyboard: ImeKeyboard, previousNestedHandler: KClass<out ImeSequenceHandler>?): Boolean {
        if (matchesSelectionDeleteEnd(events)) return true
        return when (keyboard.toSupportedImeKeyboard()) {
            SupportedKeyboard.GBOARD -> matchesSelectionDelete(events)
            else -> false
        }
    }
}
