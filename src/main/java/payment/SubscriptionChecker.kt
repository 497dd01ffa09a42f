/*
 * Treats a SKU as multi-month recurring only when it is recurring, has the monthly term and has
 * productValue above 1.
 */
package payment

import com.obnevio.scanner.model.SkuDetail
import com.obnevio.scanner.model.TERM

object SubscriptionChecker {
     fun isMonthlyRecurring(skuDetail: SkuDetail?): Boolean {
        if (skuDetail == null) return false
        return (skuDetail.recurring && skuDetail.term == TERM.MONTHLY.term && skuDetail.productValue > 1)
    }
}
