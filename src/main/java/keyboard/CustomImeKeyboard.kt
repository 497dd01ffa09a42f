/*
 * Holds an unrecognized IME id; conversion yields the matching SupportedKeyboard or UNKNOWN.
 */
package keyboard

class CustomImeKeyboard(val id: String) : ImeKeyboard {
    override fun toSupportedImeKeyboard(): SupportedKeyboard =
        SupportedKeyboard.fromId(id)
}
