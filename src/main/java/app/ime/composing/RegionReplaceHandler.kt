/*
 * Claims a five-event Google voice batch that finishes composing, sets a one-character composing
 * region and then sets composing text, ending the batch edit on a match. Every other keyboard is
 * declined.
 */
package app.ime.composing

import com.evernote.android.ce.input.ImeInputEvent
import com.evernote.android.ce.input.ImeInputEvent.EventType.*
import com.evernote.android.ce.input.InputHandler
import keyboard.ImeKeyboard
import keyboard.SupportedKeyboard
import kotlin.reflect.KClass

/**
 * 能覆盖语音键盘转文字
 */
internal class RegionReplaceHandler(
    private val contentHolder: InputHandler
): ImeSequenceHandler {
    private fun matchesRegionReplace(events: List<ImeInputEvent>): Boolean {
        if (events.size != 5) return false
        // 匹配位置替换
        if (
            events[0].type == BEGIN_BATCH_EDIT
            && events[1].type == FINISH_COMPOSING_TEXT
            && events[2].type == SET_COMPOSING_REGION
            && events[3].type == SET_COMPOSING_TEXT
            && events[4].type == END_BATCH_EDIT
        ) {
            /* 需确保 SET_COMPOSING_REGION 的入参仅涉及 1 个字符，即：
             * events[2].first + 1 = events[2].second
             */
            if (events[2].first + 1 != events[2].second) return false
            val composingText = events[3].text
            // Here non-empty composing text with first 1 disqualifies the sequence; for example a
            // region of 4 to 5 with null or empty text passes on to endBatchEdit2.
            if (composingText != null && composingText.isNotEmpty() && events[3].first == 1) return false
            return contentHolder.endBatchEdit2()
        }
        return false
    }

    override fun handle(events: List<ImeInputEvent>, keyboard: ImeKeyboard, previousNestedHandler: KClass<out ImeSequenceHandler>?): Boolean {
        return when (keyboard.toSupportedImeKeyboard()) {
            SupportedKeyboard.GOOGLE_VOICE -> matchesRegionReplace(events)
            else -> false
        }
    }
}
