package com.obnevio.garrevik

import app.certification.CertificationState

/**
 * Immutable snapshot; every change is made with copy() inside update.
 */
data class CertifyState(
    val showLoading: Boolean = false,
    val skuResponse: Any? = null,
    /**
     * - When certification info is loading, the value will be null
     * - If student has no certification records, will be [CertificationState.NO]
     * - If student has expired certification, will be [CertificationState.EXPIRED]
     * - If student has valid certification, will be [CertificationState.CERTIFIED]
     */
    val certifyStatus: CertificationState? = null
) {
    override fun toString(): String =
        "GarreVikUiState(showLoading=$showLoading, skuResponse=$skuResponse, certifyStatus=$certifyStatus)"
}
