/*
 * Result of checkDiscount when a prompt is allowed: discount offered or not.
 */
package retain

enum class RetainDiscountType {
    /**
     * 没有优惠
     */
    DEFAULT,

    /**
     * 有优惠
     */
    DISCOUNT
}
