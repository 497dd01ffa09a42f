package keyboard

/**
 * Represents an IME keyboard. An IME keyboard is determined by its component name/id.
 * The id is a combination of package name and class name.
 */
interface ImeKeyboard {
    fun toSupportedImeKeyboard(): SupportedKeyboard

    /**
     * Creates a [SupportedKeyboard] or a [CustomImeKeyboard] from certain component name/id.
     */
    companion object KeyboardFactory {
        /**
         * Null or empty ids give UNKNOWN. Any other unmatched id is kept as a CustomImeKeyboard,
         * so the raw id is not lost.
         */
        fun fromId(id: String?): ImeKeyboard =
        when {
                id.isNullOrEmpty() -> SupportedKeyboard.UNKNOWN
                else -> SupportedKeyboard.fromId(id).let { if (it == SupportedKeyboard.UNKNOWN) CustomImeKeyboard(id) else it }
        }
    }
}
