/*
 * Reports the current default input method by reading its id from secure settings and classifying
 * it through ImeKeyboard.fromId.
 */
package keyboard

import android.content.Context
import android.provider.Settings

class DefaultKeyboardProvider(private val context: Context) : ImeProvider {

    override fun getCurrentKeyboard(): ImeKeyboard {
        val id = Settings.Secure.getString(context.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD)
        return ImeKeyboard.fromId(id)
    }
}
