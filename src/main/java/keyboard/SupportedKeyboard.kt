/*
 * Enumerates known IME keyboards by component id. Each entry carries a flag for whether flushing
 * commands are required. Ids are resolved through a map built once from all entries.
 */
package keyboard

/**
 * Supported IME keyboards.
 */
enum class SupportedKeyboard(private val id: String, internal val flushingCommandsRequired: Boolean) : ImeKeyboard {
    // Returned for an empty or unrecognized id.
    UNKNOWN("", true),

    SWIFTKEY("com.touchtype.swiftkey/com.touchtype.KeyboardService", false ),
    GBOARD("com.google.android.inputmethod.latin/com.android.inputmethod.latin.LatinIME", false),
    KIKA("com.qisiemoji.inputmethod/com.android.inputmethod.latin.LatinIME", false),
    GO_KEYBOARD("com.jb.emoji.gokeyboard/com.jb.gokeyboard.GoKeyboard", false),
    /**
     * Some ids use the shortened package/.Class form, and lookups compare strings exactly, so the
     * same component written out in full would map to UNKNOWN.
     */
    SAMSUNG("com.sec.android.inputmethod/.SamsungKeypad", false),

    LG("com.lge.ime/.LgeImeImpl", true),

    CHEETAH("panda.keyboard.emoji.theme/com.android.inputmethod.latin.LatinIME", flushingCommandsRequired = true),

    GOOGLE_VOICE("com.google.android.googlequicksearchbox/com.google.android.voicesearch.ime.VoiceInputMethodService", false);

    override fun toSupportedImeKeyboard(): SupportedKeyboard = this

    fun getId(): String = id

    companion object {
        private val keyboardsById: Map<String, SupportedKeyboard> = values().associateBy { it.id }

        fun fromId(id: String): SupportedKeyboard {
            return keyboardsById[id] ?: UNKNOWN
        }
    }
}
