package account2

/**
 * Declaration order sets the ordinals that next() cycles through.
 * The wire (and the extras and arguments that store a level) carries the int value.
 */
enum class ServiceLevel(val value: Int) {
    BASIC(1),
    PLUS(2),
    PREMIUM(3),
    BUSINESS(4),
    PRO(5);

    companion object {
        /**
         * A value with no level here yields null, so callers must handle it.
         */
        @JvmStatic
        fun findByValue(value: Int): ServiceLevel? = values().firstOrNull { it.value == value }
    }
}
