/*
 * Accepts titles of 1 to 100 characters with no control characters and no spacing at either end,
 * and descriptions of at most 300 characters.
 */
package validation

object InputValidator {
    /**
     * Inner characters may be spaces, but not line or paragraph separators.
     */
    private val TITLE_PATTERN = Regex("""^[^\p{Cc}\p{Z}]([^\p{Cc}\p{Zl}\p{Zp}]{0,98}[^\p{Cc}\p{Z}])?$""")

    fun isValidTitle(title: CharSequence): Boolean {
        if (1 <= title.length && title.length <= 100) {
            return title.matches(TITLE_PATTERN)
        }
        return false
    }

    fun isValidDescription(description: CharSequence): Boolean {
        return description.length <= 300
    }
}
