/*
 * Recognises delete sequences from two keyboards, with handle picking the matcher from the
 * keyboard type, and claims a sequence only when no text sits before the cursor. A match ends the
 * batch edit through the content holder and returns that call's result; any other keyboard or
 * sequence returns false.
 */
package app.ime.composing

import com.evernote.android.ce.input.ImeInputEvent
import com.evernote.android.ce.input.ImeInputEvent.EventType.*
import com.evernote.android.ce.input.InputHandler
import keyboard.ImeKeyboard
import keyboard.SupportedKeyboard
import kotlin.reflect.KClass

/**
 * 仅在光标前没有文本时匹配猎豹键盘与语音键盘的删除序列
 */
internal class CheetahDeleteHandler(
    private val contentHolder: InputHandler
): ImeSequenceHandler {
    /**
     * Exactly two events are expected: a batch start, then a delete with first 1 and second 0; no
     * end-batch event is part of this pattern.
     */
    private fun matchesCheetahDelete(events: List<ImeInputEvent>): Boolean {
        if (events.size != 2) return false
        if (events[0].type == BEGIN_BATCH_EDIT) {
            if (events[1].type == DELETE_SURROUNDING_TEXT && events[1].first == 1 && events[1].second == 0) {
                // Up to ten characters are read only to test for emptiness, so any text before the
                // cursor leaves the sequence unclaimed.
                if (contentHolder.getTextBeforeCursor2(10).isNotEmpty()) return false
                return contentHolder.endBatchEdit2()
            }
        }
        return false
    }

    private fun matchesFinishDelete(events: List<ImeInputEvent>): Boolean {
        if (events.size != 3) return false
        if (events[0].type == BEGIN_BATCH_EDIT) {
            if (events[1].type == FINISH_COMPOSING_TEXT && events[2].type == END_BATCH_EDIT) {
                if (contentHolder.getTextBeforeCursor2(10).isNotEmpty()) return false
                return contentHolder.endBatchEdit2()
            }
        }
        return false
    }

    override fun handle(events: List<ImeInputEvent>, keyboard: ImeKeyboard, previousNestedHandler: KClass<out ImeSequenceHandler>?): Boolean {
        return when (keyboard.toSupportedImeKeyboard()) {
            SupportedKeyboard.CHEETAH -> matchesCheetahDelete(events)
            SupportedKeyboard.GOOGLE_VOICE -> matchesFinishDelete(events)
            else -> false
        }
    }
}
