/*
 * Each discount constant carries two drawable resource ids, zhIcon and enIcon, for callers to
 * choose between.
 */
package promo

import androidx.annotation.DrawableRes

enum class DiscountIcon(@DrawableRes val zhIcon: Int, @DrawableRes val enIcon: Int) {
    DISCOUNT_68(R.drawable.ic_discount_68_zh, R.drawable.ic_discount_68_en),
    DISCOUNT_57(R.drawable.ic_discount_57_zh, R.drawable.ic_discount_57_en),
    DISCOUNT_53(R.drawable.ic_discount_53_zh, R.drawable.ic_discount_53_en),
}
