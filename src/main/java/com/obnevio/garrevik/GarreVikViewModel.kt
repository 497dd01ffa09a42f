/*
 * Keeps certification UI state in a StateFlow and fills it from a last-verify lookup keyed by the
 * connector's support email. startCertify clears the status and queries at once; verifyCertify
 * first loads products, stores that response, then runs the same query. Every path turns
 * showLoading on first and off when it ends, on success or failure.
 */
package com.obnevio.garrevik

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.RetrofitHolder
import app.billing4.BillingManager
import app.certification.CertificationState
import app.logging.LogForest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Student certification, provide latest student data and certification state
 *
 */
class GarreVikViewModel : ViewModel() {

    /**
     * Only this class writes the state; uiState exposes it read-only.
     */
    private val mState = MutableStateFlow(CertifyState())

    val uiState: StateFlow<CertifyState> = mState.asStateFlow()

    fun startCertify(connector: BillingManager) {
        mState.update {
            // A null status marks loading until requestCertifyData writes a result.
            it.copy(showLoading = true, certifyStatus = null)
        }
        requestCertifyData(connector)
    }

    /**
     * Launched in viewModelScope, so the request is cancelled when the ViewModel is cleared.
     */
    private fun requestCertifyData(connector: BillingManager) = viewModelScope.launch {
        try {
            val email: String = connector.supportEmail
            val service = RetrofitHolder.getService()
            // A null service leaves the response null, which gives a null status.
            val certifyResponse = service?.getLastVerify(email)
            if (LogForest.isLoggable(4, null)) {
                LogForest.log(4, null, null, "requestCertifyData response:$certifyResponse")
            }
            // Order matters: a 404 code wins, then expire beats verified, so data with both flags
            // true gives EXPIRED and data with both false gives NO.
            val notCertified = certifyResponse?.status?.code == 404
            val certifyStatus = when {
                notCertified -> CertificationState.NO
                certifyResponse?.data?.expire == true -> CertificationState.EXPIRED
                certifyResponse?.data?.verified == true -> CertificationState.CERTIFIED
                certifyResponse?.data != null -> CertificationState.NO
                else -> null
            }
            mState.update {
                it.copy(showLoading = false, certifyStatus = certifyStatus)
            }
        } catch (e: Throwable) {
            if (LogForest.isLoggable(6, null)) {
                LogForest.log(6, null, null, "requestCertifyData error $e")
            }
            // Keeps the previous certifyStatus and only ends loading.
            mState.update {
                it.copy(showLoading = false)
            }
        }
    }

    /**
     * Loads the products first; on success the response is stored
     * and the certification data is requested.
     */
    private fun fetchCertifyStatus(billingManager: BillingManager) {
        mState.update {
            it.copy(showLoading = true)
        }
        billingManager.loadProducts(object : BillingManager.Callback {
            override fun onSuccess(response: Any) {
                // get skuResponse and start request certify data
                mState.update {
                    it.copy(skuResponse = response)
                }
                // Certification is queried only after products load successfully.
                requestCertifyData(billingManager)
            }

            override fun onFailure() {
                mState.update {
                    it.copy(showLoading = false)
                }
            }
        })
    }

    fun verifyCertify(connector: BillingManager) {
        fetchCertifyStatus(connector)
    }
}
