/*
 * Declares the billing contract that the app reaches through one lazily cached instance. The
 * application object has to implement Provider: InstanceHolder casts it on first use and keeps the
 * result, so later calls return the same manager. Callers load products through Callback, turn a
 * response into a Sku with parseSku, and drive an offer screen through the ViewDelegate that
 * createOfferView returns.
 */
package app.billing4

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView
import app.AppContext

interface BillingManager {

    val productId: String

    val versionCode: Int

    val retryCount: Int

    val maxRetries: Int

    val isEnabled: Boolean

    val privacyUrl: String

    val termsUrl: String

    val supportEmail: String

    val currency: String

    fun loadProducts(callback: Callback)

    fun parseSku(response: Any): Sku

    fun createOfferView(activity: Activity, offerCode: String): ViewDelegate

    fun setStatusBarColor(activity: Activity, @ColorInt color: Int, isDarkMode: Boolean)

    fun trackEvent(eventCategory: String, eventAction: String, eventName: String)

    interface Provider {
        val billingManager: BillingManager
    }

    data class Sku(val savePrice: Double, val priceAsMonthlyAmount: String)

    interface Callback {
        fun onSuccess(response: Any)

        fun onFailure()
    }

    interface ViewDelegate {
        fun onCreate()

        fun onDestroy()

        fun createAdapter(): RecyclerView.Adapter<*>

        fun createItemDecoration(): RecyclerView.ItemDecoration

        fun bindTitle(view: TextView)

        fun bindSubtitle(view: TextView)

        fun bind(view: Any)

        fun refresh()

        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    }

    class InstanceHolder {

        companion object {

            /**
             * Once set, this is never cleared here, so the first manager obtained is kept for the
             * process.
             */
            private var instance: BillingManager? = null

            fun getInstance(): BillingManager {
                if (instance == null) {
                    // The cast throws ClassCastException if the application class does not
                    // implement Provider.
                    instance = (AppContext.getApplication() as Provider).billingManager
                }
                return instance!!
            }

        }

    }

}
