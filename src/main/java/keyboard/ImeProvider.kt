package keyboard

/**
 * Tells which IME keyboard is the current input method.
 */
interface ImeProvider {
    fun getCurrentKeyboard(): ImeKeyboard
}
