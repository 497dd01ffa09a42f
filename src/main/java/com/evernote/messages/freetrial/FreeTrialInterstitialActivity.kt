/*
 * Shows a free-trial offer screen with a list of premium features, a price line and buttons to
 * start the trial, close, or continue with the basic plan. Clicks become ViewEvents accepted by
 * FreeTrialInterstitialViewModel, which does the tracking. Which price text appears and whether a
 * start click opens the subscription picker dialog depend on BillingPresentationExperiment. The
 * continue-with-basic link appears only when FreeTrialPlacementWithBasicExperiment allows it.
 */
package com.evernote.messages.freetrial

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.evernote.PreferenceStore
import com.evernote.android.arch.mvvm.ObservableViewModel
import com.evernote.android.arch.mvvm.ObservableViewModelInstructor
import com.evernote.billing.prices.Price
import com.evernote.client.gtm.tests.BillingPresentationExperiment
import com.evernote.client.gtm.tests.FreeTrialPlacementWithBasicExperiment
import com.evernote.messages.InterstitialActivity
import com.evernote.messages.InterstitialState
import com.evernote.messages.ViewEvent
import com.evernote.util.ScreenUtil
import com.obnevio.scannable.R
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import account2.ServiceLevel

class FreeTrialInterstitialActivity : InterstitialActivity() {

    // Creates the view model on first access and binds it to the activity lifecycle
    private val viewModel by object : ReadOnlyProperty<FragmentActivity, FreeTrialInterstitialViewModel> {
        // Caching skips the provider lookup on later reads, so the lifecycle observer is added
        // only once for each activity instance.
        private var cached: FreeTrialInterstitialViewModel? = null

        override fun getValue(thisRef: FragmentActivity, property: KProperty<*>): FreeTrialInterstitialViewModel {
            if (cached == null) {
                // ViewModelProviders keeps the view model for the activity's scope, so a recreated
                // activity gets the same instance, built the first time by viewModelFactory.
                cached = ViewModelProviders.of(thisRef, viewModelFactory)
                        .get(FreeTrialInterstitialViewModel::class.java)
                        .also { thisRef.lifecycle.addObserver(ObservableViewModelInstructor(it)) }
            }
            // Never null at this point, because the branch above fills it whenever it was empty.
            return cached!!
        }
    }

    override fun getViewModel(): ObservableViewModel<InterstitialState, ViewEvent> = viewModel

    override fun getLayoutId() = R.layout.activity_free_trial_interstitial

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Phones are held in portrait with sensor flipping, while tablets keep whatever
        // orientation the system picks.
        if (!ScreenUtil.isTablet()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
    }

    override fun initViews() {
        val freeTrialDays = getString(R.string.free_7_days)
        val featureSync = getString(R.string.sync_devices)
        val featureUpload = getString(R.string.upload_limit, PreferenceStore.AccountLimitsCache.getUploadLimitText(ServiceLevel.PREMIUM))
        val featureOffline = getString(R.string.access_notebooks_offline)

        // Features appear in this order, and only the last one gets bold formatting, with the
        // free-trial days inserted into it.
        val features = listOf<CharSequence>(featureSync, featureUpload, featureOffline, getBoldFormattedString(R.string.premium_feature_calendar, freeTrialDays))

        val featureContainer = findViewById<LinearLayout>(R.id.features_container)
        val inflater = LayoutInflater.from(this)

        for (feature in features) {
            // Each feature becomes its own TextView row in the container.
            featureContainer.addView(createFeatureView(feature, featureContainer, inflater))
        }

        findViewById<Button>(R.id.start_free_trial_button).setOnClickListener { onStartTrialClicked() }

        findViewById<ImageView>(R.id.close).setOnClickListener {
            // The close icon goes through the base class helper, while the continue-with-basic
            // link sends its own close event with click tracking turned on.
            sendCloseInterstitialEvent()
        }

        if (FreeTrialPlacementWithBasicExperiment.showContinueWithBasic()) {
            // trackCloseButtonClick = true makes the view model log continue_with_basic as well as
            // the usual dismissal event.
            findViewById<TextView>(R.id.continue_with_basic).setOnClickListener { getViewModel().accept(ViewEvent.CloseInterstitial(trackCloseButtonClick = true)) }
            findViewById<TextView>(R.id.continue_with_basic).visibility = View.VISIBLE
        }
    }

    /**
     * There are three cases: with monthly pricing the monthly price is shown; when neither monthly
     * nor annual-and-monthly applies, the yearly price is shown per month; with
     * annual-and-monthly, price_info is left as it is.
     */
    override fun updatePrices() {
        when {
            BillingPresentationExperiment.showMonthly() -> {
                findViewById<TextView>(R.id.price_info).visibility = View.VISIBLE
                findViewById<TextView>(R.id.price_info).text = getString(R.string.price_per_month, monthlyPrice?.priceString)
            }
            !BillingPresentationExperiment.showAnnualAndMonthly() -> {
                //show a default copy of per month price.
                findViewById<TextView>(R.id.price_info).visibility = View.VISIBLE
                findViewById<TextView>(R.id.price_info).text = getString(R.string.per_month_yearly_price, Price.getPerMonthPriceOfYearlyPrice(yearlyPrice))
            }
        }
    }

    /**
     * With annual-and-monthly the user first picks a plan in the dialog. Otherwise purchase starts
     * right away, monthly when showMonthly is true and yearly when it is not.
     */
    fun onStartTrialClicked() {
        when {
            BillingPresentationExperiment.showAnnualAndMonthly() -> {
                subscriptionPickerDialog.setTitleResource(R.string.free_trial_confirm_cancel_anytime)
                sendShowDialogEvent()
            }
            else -> getViewModel().accept(ViewEvent.Purchase(isMonthlySubscription = BillingPresentationExperiment.showMonthly(), trackCtaClick = true))
        }
    }

    private fun createFeatureView(feature: CharSequence, featureContainer: LinearLayout, inflater: LayoutInflater): View {
        // Inflating with attachToRoot false gives the container's layout params without attaching
        // the view, and the caller adds it. The cast needs the layout's root to be a TextView.
        val view = (inflater.inflate(R.layout.view_free_trial_feature, featureContainer, false) as TextView)
        view.text = feature
        return view
    }

}
