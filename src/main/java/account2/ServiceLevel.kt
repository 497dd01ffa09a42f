package account2

/**
 * Declaration order sets the ordinals that next() cycles through.
 */
enum class ServiceLevel {
    BASIC,
    PLUS,
    PREMIUM,
    BUSINESS,
    PRO
}
