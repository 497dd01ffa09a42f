/*
 * Hosts a subscription upsell screen that lets the user pick a monthly or yearly premium plan. On
 * create it injects dependencies, reads prices and offer code from the launching Intent, builds
 * the picker dialog and attaches a billing fragment. Two subscriptions then drive it: billing
 * price events rebuild the dialog with fresh prices, and view-model states map to UI actions such
 * as showing or cancelling the dialog, finishing, or starting a purchase. User actions go back to
 * the view model as ViewEvents. Subclasses supply the layout, views, price refresh and view model.
 */
package com.evernote.messages

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModelProvider
import account2.ServiceLevel
import app.component.ComponentFinder
import com.evernote.R
import com.evernote.android.arch.mvvm.ObservableViewModel
import com.evernote.billing.BillingFragmentInterface
import com.evernote.billing.BillingUtil
import com.evernote.billing.prices.Price
import com.evernote.ui.BetterFragmentActivity
import com.evernote.ui.tiers.SubscriptionPickerDialog
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

abstract class InterstitialActivity : BetterFragmentActivity() {

    /**
     * Lateinit, so it must be assigned, for example by injection, before getViewModel or anything
     * else reads it.
     */
    lateinit var viewModelFactory: ViewModelProvider.Factory

    protected var monthlyPrice: Price? = null
    protected var yearlyPrice: Price? = null

    /**
     * Read when the billing fragment is fetched in onCreate, so it must already be set by then or
     * the read throws.
     */
    lateinit var offerCode: String

    private var billingFragment: BillingFragmentInterface? = null
    protected lateinit var subscriptionPickerDialog: SubscriptionPickerDialog
    private val disposables = CompositeDisposable()

    override fun isPinLockable(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before any other setup so injected lateinit fields exist before they are used
        // below.
        ComponentFinder.findComponent(
            this,
            ComponentProvider::class.java
        ).builder()
            .setActivity(this)
            .build()
            .inject(this)

        // Either price may be null here; the dialog is then built without it until billing reports
        // both.
        monthlyPrice = intent.getMonthlyPrice()
        yearlyPrice = intent.getYearlyPrice()
        setContentView(getLayoutId())
        initViews()

        // Builds the dialog now so the lateinit field is set before any state or onDestroy touches
        // it; it is displayed only on SHOW_DIALOG.
        showSubscriptionPickerDialog()

        billingFragment = BillingUtil.getBillingFragment(
            this, savedInstanceState, account,
            offerCode
        )
        billingFragment?.let {
            // Both fields are overwritten even with null, but the dialog is rebuilt and
            // updatePrices called only when both keys are present; a map holding only
            // "premium_1mon" sets yearlyPrice to null and skips the refresh.
            disposables.add(it.observePriceEvents()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { premiumPriceMap ->
                    monthlyPrice = premiumPriceMap["premium_1mon"]
                    yearlyPrice = premiumPriceMap["premium_1year"]
                    if (monthlyPrice != null && yearlyPrice != null) {
                        showSubscriptionPickerDialog()
                        updatePrices()
                    }
                })
        }

        // SHOW_INTERSTITIAL and SHOW_INTERSTITIAL_VARIANT need no UI action here and fall through
        // to the else branch.
        disposables.add(getViewModel().states().subscribe { state ->
            when (state.state) {
                InterstitialState.State.CLOSE_DIALOG -> subscriptionPickerDialog.cancel()
                InterstitialState.State.CLOSE_INTERSTITIAL -> finish()
                InterstitialState.State.PURCHASE ->
                    billingFragment?.purchaseItem(state.subscriptionInfo?.sku, this@InterstitialActivity)
                InterstitialState.State.SHOW_DIALOG -> subscriptionPickerDialog.showForActivity(this@InterstitialActivity)
                else -> Unit
            }
        })
    }

    override fun onResume() {
        // Fires on every resume, but the mapper turns only the first one into a state.
        getViewModel().accept(ViewEvent.ResumeEvent)
        super.onResume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards results so the billing fragment can finish a purchase flow it started.
        billingFragment?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Disposing first means the DismissDialog event raised by cancelling below is no longer
        // acted on by this activity.
        disposables.dispose()
        subscriptionPickerDialog.cancel()
        super.onDestroy()
    }

    private fun showSubscriptionPickerDialog() {
        // Creates a new dialog on every call and replaces the stored reference.
        val dialog = SubscriptionPickerDialog(this, ServiceLevel.PREMIUM, monthlyPrice, yearlyPrice)
        dialog.setPickerListener(
            PickerCallback(
                dialog,
                this
            )
        )
        // Cancelling sends DismissDialog, which maps to CLOSE_DIALOG and calls cancel on the
        // current dialog.
        dialog.setOnCancelListener { getViewModel().accept(ViewEvent.DismissDialog) }
        subscriptionPickerDialog = dialog
        subscriptionPickerDialog.setTitleText(getString(R.string.images_are_searchable))
    }

    /**
     * Plan selection dismisses rather than cancels, so the cancel listener does not fire and only
     * a Purchase event is sent.
     */
    class PickerCallback(
        private val dialog: SubscriptionPickerDialog,
        private val activity: InterstitialActivity
    ) : SubscriptionPickerDialog.SubscriptionPickerListener {

        override fun onPlanSelected(selectedPrice: Price, monthly: Boolean) {
            dialog.dismiss()
            activity.sendPurchaseEvent(monthly)
        }

        override fun onCancel() {
            // Cancelling fires the dialog's cancel listener, which reports DismissDialog to the
            // view model.
            dialog.cancel()
        }

    }

    /**
     * trackCtaClick keeps its default of false here.
     */
    protected fun sendPurchaseEvent(monthly: Boolean) = getViewModel().accept(
        ViewEvent.Purchase(
            monthly
        )
    )

    protected fun sendCloseInterstitialEvent() {
        getViewModel().accept(ViewEvent.CloseInterstitial())
    }

    protected fun sendShowDialogEvent() {
        getViewModel().accept(ViewEvent.ShowDialogRequest)
    }

    /**
     * Formats the resource with the text and bolds its first occurrence; for "Save %s" with "50%"
     * the result is "Save 50%" with the span at 5..8.
     */
    protected fun getBoldFormattedString(@StringRes stringIdRef: Int, dynamicTextInSpanRef: String): SpannableString {
        val stringBuilder = SpannableString(getString(stringIdRef, dynamicTextInSpanRef))

        val startIndex = stringBuilder.indexOf(dynamicTextInSpanRef)
        val endIndex = startIndex + dynamicTextInSpanRef.length

        stringBuilder.setSpan(
            StyleSpan(Typeface.BOLD),
            startIndex, endIndex,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )

        return stringBuilder
    }

    protected abstract fun getLayoutId(): Int
    protected abstract fun initViews()
    /**
     * Called only after billing supplies both prices and the dialog has been rebuilt with them.
     */
    protected abstract fun updatePrices()
    protected abstract fun getViewModel(): ObservableViewModel<InterstitialState, ViewEvent>

    companion object {
        // Prices default to null and are written under the same keys that onCreate reads back.
        @JvmStatic
        fun createIntent(
            context: Context,
            cls: Class<*>,
            offerCode: String,
            monthlyPrice: Price? = null,
            yearlyPrice: Price? = null
        ): Intent {
            return Intent(context, cls).apply {
                putOfferCode(offerCode)
                putMonthlyPrice(monthlyPrice)
                putYearlyPrice(yearlyPrice)
            }
        }
    }
}
