package pricing

/**
 * type is an integer code paired with a price; ALL and STUDENT_CERTIFY carry 0.00.
 */
enum class PriceTier(val type: Int, val price: Double) {
    /**
     * Normal price
     */
    NORMAL_PRICE(7, 98.00),
    /**
     * Raise Price
     */
    RAISE_PRICE(16, 128.00),
    /**
     * All
     */
    ALL(15, 0.00),
    /**
     * Student certify
     */
    STUDENT_CERTIFY(32, 0.00)
}
