/*
 * Renders a student certification offer and routes its button to either certification or purchase.
 * onCreate reads an offer code from the launching intent, builds a BillingManager view delegate
 * and its adapter, asks the view model to verify certification, then wires the views and starts
 * collecting UI state. Each emitted state shows the loading view, the error view or one of three
 * result layouts chosen by CertificationState. A successful result from the web certification
 * screen calls startCertify, which feeds new state back into the same collector.
 */
package com.obnevio.garrevik

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.billing4.BillingManager
import app.certification.CertificationState
import com.obnevio.garrevik.web.GarreVikWebActivity
import java.text.DecimalFormat
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class GarreVikActivity : AppCompatActivity() {

    /**
     * Shared instance from InstanceHolder; it parses SKU responses, creates the offer view
     * delegate and is passed to the view model's certification calls.
     */
    private val repository = BillingManager.InstanceHolder.getInstance()

    companion object {
        private const val REQUEST_CODE_CERTIFY = 1
        private const val EXTRA_OFFER_CODE = "EXTRA_OFFER_CODE"

        // @JvmStatic lets Java callers use GarreVikActivity.createIntent without going through
        // Companion.
        @JvmStatic
        fun createIntent(context: Context, offerCode: String) = Intent(context,
            GarreVikActivity::class.java)
            .apply {
                putExtra(EXTRA_OFFER_CODE, offerCode)
            }

        // Started without a request code, so the caller gets no result back from this screen.
        fun start(activity: Activity, offerCode: String) {
            activity.startActivity(createIntent(activity, offerCode))
        }
    }

    /**
     * Falls back to an empty string when the extra is absent; it is passed as the label of the
     * payment analytics events.
     */
    private var offerCode: String = ""

    private val priceFormat = DecimalFormat("#0.00")

    // Whole prices are shown without decimals
    private fun formatPrice(price: Double): String {
        // toInt truncates, so 12.0 gives 12, compares equal and shows "12", while 12.5 gives 12,
        // compares unequal and shows "12.50". Values outside the Int range are clamped by toInt,
        // fail the comparison and use the decimal format.
        val intPrice = price.toInt()
        return if (intPrice.toDouble().compareTo(price) == 0) {
            intPrice.toString()
        } else {
            priceFormat.format(price)
        }
    }

    private val viewModel: GarreVikViewModel by viewModels()

    /**
     * Same layout as the certifiable state, but the button is disabled and shows the expired
     * label, and no analytics event is sent.
     */
    private fun showExpired(skuResponse: Any) {
        findViewById<FrameLayout>(R.id.loading_container).visibility = View.GONE
        findViewById<LinearLayout>(R.id.error_container).visibility = View.GONE
        findViewById<ScrollView>(R.id.result_container).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.certify_btn_container).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.certify_guide_container).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.certify_success_container).visibility = View.GONE
        val sku = repository.parseSku(skuResponse)
        findViewById<TextView>(R.id.tv_certify_save_price).text = formatPrice(sku.savePrice)
        findViewById<TextView>(R.id.tv_certify_month_price).text = getString(
            R.string.student_certify_month_price,
            sku.priceAsMonthlyAmount
        )
        findViewById<TextView>(R.id.tv_certify_month_price_label).text = getString(repository.retryCount)
        findViewById<TextView>(R.id.tv_certify_btn).run {
            isEnabled = false
            setText(R.string.student_certify_expired)
        }
    }

    private fun showCertifiable(skuResponse: Any) {
        AnalyticsTracker.trackEvent("student_page", "show", "")
        findViewById<FrameLayout>(R.id.loading_container).visibility = View.GONE
        findViewById<LinearLayout>(R.id.error_container).visibility = View.GONE
        findViewById<ScrollView>(R.id.result_container).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.certify_btn_container).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.certify_guide_container).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.certify_success_container).visibility = View.GONE
        val sku = repository.parseSku(skuResponse)
        findViewById<TextView>(R.id.tv_certify_save_price).text = formatPrice(sku.savePrice)
        findViewById<TextView>(R.id.tv_certify_month_price).text = getString(
            R.string.student_certify_month_price,
            sku.priceAsMonthlyAmount
        )
        findViewById<TextView>(R.id.tv_certify_month_price_label).text = getString(repository.retryCount)
        findViewById<TextView>(R.id.tv_certify_btn).run {
            isEnabled = true
            setText(R.string.student_certify_certify_now)
        }
    }

    /**
     * Hides the certification guide and shows the success container; prices here are drawn by the
     * delegate's bind rather than through parseSku.
     */
    private fun showPurchase(skuResponse: Any) {
        AnalyticsTracker.trackEvent("payment_student", "show_privilege", offerCode)
        findViewById<FrameLayout>(R.id.loading_container).visibility = View.GONE
        findViewById<LinearLayout>(R.id.error_container).visibility = View.GONE
        findViewById<ScrollView>(R.id.result_container).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.certify_btn_container).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.certify_guide_container).visibility = View.GONE
        findViewById<LinearLayout>(R.id.certify_success_container).visibility = View.VISIBLE
        connectorUi.bind(skuResponse)
        findViewById<TextView>(R.id.tv_certify_btn).run {
            isEnabled = true
            setText(R.string.student_certify_buy_now)
        }
    }

    private fun showError() {
        findViewById<FrameLayout>(R.id.loading_container).visibility = View.GONE
        findViewById<LinearLayout>(R.id.error_container).visibility = View.VISIBLE
        findViewById<ScrollView>(R.id.result_container).visibility = View.GONE
        findViewById<FrameLayout>(R.id.certify_btn_container).visibility = View.GONE
    }

    private fun showLoading() {
        findViewById<FrameLayout>(R.id.loading_container).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.error_container).visibility = View.GONE
        findViewById<ScrollView>(R.id.result_container).visibility = View.GONE
        findViewById<FrameLayout>(R.id.certify_btn_container).visibility = View.GONE
    }

    private fun initData() {
        // The collector runs in lifecycleScope until the activity is destroyed, and every emission
        // redraws the screen from scratch.
        lifecycleScope.launch {
            viewModel.uiState
                .collect {
                    val skuResponse = it.skuResponse
                    val status = it.certifyStatus
                    // Branch order matters: the loading flag wins even when data is present, and a
                    // result layout needs both the SKU response and the status, otherwise the
                    // error view is shown.
                    when {
                        it.showLoading -> showLoading()
                        skuResponse != null && status != null -> {
                            when(status) {
                                CertificationState.NO -> showCertifiable(skuResponse)
                                CertificationState.CERTIFIED -> showPurchase(skuResponse)
                                CertificationState.EXPIRED -> showExpired(skuResponse)
                            }
                        }
                        else -> showError()
                    }
                }
        }
    }

    /**
     * Assigned in onCreate from the delegate before initView attaches it to the list.
     */
    private lateinit var skuAdapter: RecyclerView.Adapter<*>

    private fun initView() {
        findViewById<ImageView>(R.id.ic_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_title).text = getString(repository.versionCode)
        // apply returns the RecyclerView itself, so the item decoration is added to the same list.
        findViewById<RecyclerView>(R.id.rv_sku).apply {
            adapter = skuAdapter
        }.addItemDecoration(connectorUi.createItemDecoration())
        findViewById<TextView>(R.id.tv_automatic_renewal_desc).apply {
            connectorUi.bindTitle(this)
        }
        findViewById<TextView>(R.id.tv_business_agreement).apply {
            connectorUi.bindSubtitle(this)
        }
        // The handler reads the state's current value at click time. EXPIRED and a null status do
        // nothing.
        findViewById<TextView>(R.id.tv_certify_btn).setOnClickListener {
            when (viewModel.uiState.value.certifyStatus) {
                CertificationState.NO -> {
                    AnalyticsTracker.trackEvent("student_page", "click_attestation", "")
                    // Launched for a result so onActivityResult can start certification once the
                    // web flow returns RESULT_OK.
                    startActivityForResult(
                        GarreVikWebActivity.createIntent(this),
                        REQUEST_CODE_CERTIFY
                    )
                }
                CertificationState.CERTIFIED -> {
                    AnalyticsTracker.trackEvent("payment_student", "click_upgrade", offerCode)
                    connectorUi.refresh()
                }
                else -> {

                }
            }
        }
    }

    /**
     * Set in onCreate; reaching it earlier throws UninitializedPropertyAccessException, so
     * initView and initData must run after it is assigned.
     */
    private lateinit var connectorUi: BillingManager.ViewDelegate

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The delegate sees every result, whatever the request code, before this screen handles
        // its own request.
        connectorUi.onActivityResult(requestCode, resultCode, data)
        when(requestCode) {
            REQUEST_CODE_CERTIFY -> {
                // A cancelled or failed certification leaves the state unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    viewModel.startCertify(repository)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.student_certify_activity_student_certify)
        repository.setStatusBarColor(
            this,
            ContextCompat.getColor(this, R.color.student_certify_color_FDFDFC),
            true
        )
        // The offer code must be read before the delegate is created, because createOfferView
        // takes it.
        offerCode = intent.getStringExtra(EXTRA_OFFER_CODE)?:""
        connectorUi = repository.createOfferView(this, offerCode)
        // The delegate's onCreate runs before its adapter is requested.
        connectorUi.onCreate()
        skuAdapter = connectorUi.createAdapter()
        // Verification starts before collection; uiState exposes a current value, so the collector
        // can still receive the latest state when it subscribes later.
        viewModel.verifyCertify(repository)
        initView()
        initData()
    }

    override fun onDestroy() {
        // The delegate is torn down before the activity's own onDestroy.
        connectorUi.onDestroy()
        super.onDestroy()
    }

}
