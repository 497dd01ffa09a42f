/*
 * Holds a test name and the two promo codes ScannerPromoHelper offers in order.
 */
package promo

enum class PromoVariant(val testName: String, val firstPromoCode: String, val secondPromoCode: String) {

    TEST_B(
           "B",
           "115e9263b713055ccc980bf39c915d3f",
           "755e9263b713055ccc980bf39c915d3f"
    );
}
