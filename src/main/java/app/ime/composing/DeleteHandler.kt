/*
 * Claims single-character delete sequences and, on a match, ends the open batch edit through the
 * content holder and returns that result. handle tries the three-event delete for every keyboard
 * first, then only the Gboard commit and selection variants, or the five-event compose variant for
 * GO and Kika keyboards; each matcher rejects any other length or event order.
 */
package app.ime.composing

import com.evernote.android.ce.input.ImeInputEvent
import com.evernote.android.ce.input.ImeInputEvent.EventType.*
import com.evernote.android.ce.input.InputHandler
import keyboard.ImeKeyboard
import keyboard.SupportedKeyboard
import kotlin.reflect.KClass

/**
 * 匹配删除单个字符的输入序列（含 Gboard、GO 键盘与 Kika 键盘）
 */
internal class DeleteHandler(
    private val contentHolder: InputHandler
): ImeSequenceHandler {
    /**
     * Besides the event order, the delete must have first 1 and second 0 for the batch to be
     * claimed.
     */
    private fun matchesDeleteCommit(events: List<ImeInputEvent>): Boolean {
        if (events.size != 4) return false
        // 匹配删除提交
        if (
            events[0].type == BEGIN_BATCH_EDIT
            && events[1].type == FINISH_COMPOSING_TEXT
            && events[2].type == DELETE_SURROUNDING_TEXT
            && events[3].type == END_BATCH_EDIT
        ) {
            if (events[2].first != 1 || events[2].second != 0) return false
            return contentHolder.endBatchEdit2()
        }
        return false
    }

    private fun matchesDeleteSelection(events: List<ImeInputEvent>): Boolean {
        if (events.size != 5) return false
        // 匹配删除选区
        if (
            events[0].type == BEGIN_BATCH_EDIT
            && events[1].type == FINISH_COMPOSING_TEXT
            && events[2].type == DELETE_SURROUNDING_TEXT
            && events[3].type == SET_SELECTION
            && events[4].type == END_BATCH_EDIT
        ) {
            if (events[2].first != 1 || events[2].second != 0) return false
            // first and second of the selection event must be equal, so the selection is a bare
            // cursor rather than a range.
            if (events[3].first != events[3].second) return false
            return contentHolder.endBatchEdit2()
        }
        return false
    }

    private fun matchesDeleteOnly(events: List<ImeInputEvent>): Boolean {
        if (events.size != 3) return false
        // 匹配删除事件
        if (
            events[0].type == BEGIN_BATCH_EDIT
            && events[1].type == DELETE_SURROUNDING_TEXT
            && events[2].type == END_BATCH_EDIT
        ) {
            if (events[1].first != 1 || events[1].second != 0) return false
            return contentHolder.endBatchEdit2()
        }
        return false
    }

    private fun matchesDeleteCompose(events: List<ImeInputEvent>): Boolean {
        if (events.size != 5) return false
        // 匹配删除事件
        if (
            events[0].type == BEGIN_BATCH_EDIT
            && events[1].type == DELETE_SURROUNDING_TEXT
            && events[2].type == DELETE_SURROUNDING_TEXT
            && events[3].type == SET_COMPOSING_TEXT
            && events[4].type == END_BATCH_EDIT
        ) {
            if (events[1].first != 1 || events[1].second != 0) return false
            // Only the first delete's values are checked; the second delete and the composing text
            // are accepted as they are, and the holder is flushed before the batch edit ends.
            contentHolder.flush()
            return contentHolder.endBatchEdit2()
        }
        return false
    }

    override fun handle(events: List<ImeInputEvent>, keyboard: ImeKeyboard, previousNestedHandler: KClass<out ImeSequenceHandler>?): Boolean {
        if (matchesDeleteOnly(events)) return true
        when (keyboard.toSupportedImeKeyboard()) {
            SupportedKeyboard.GBOARD -> {
                if (matchesDeleteCommit(events) || matchesDeleteSelection(events)) return true
            }
            // GO and Kika return the compose result directly, whereas Gboard falls through to
            // false when neither of its two matchers succeeds.
            SupportedKeyboard.GO_KEYBOARD, SupportedKeyboard.KIKA -> return matchesDeleteCompose(events)
            else -> {}
        }
        return false
    }
}
