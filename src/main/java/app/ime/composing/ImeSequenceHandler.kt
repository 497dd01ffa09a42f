/*
 * Functional contract: given one batch of input events and its keyboard, a handler reports whether
 * it claimed them.
 */
package app.ime.composing

import com.evernote.android.ce.input.ImeInputEvent
import keyboard.ImeKeyboard
import kotlin.reflect.KClass

internal fun interface ImeSequenceHandler {
    /**
     * @return 输入序列是否被本层处理
     */
    fun handle(
        events: List<ImeInputEvent>,
        keyboard: ImeKeyboard,
        previousNestedHandler: KClass<out ImeSequenceHandler>?
    ): Boolean
}
