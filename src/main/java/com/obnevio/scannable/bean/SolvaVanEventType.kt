package com.obnevio.scannable.bean

import androidx.annotation.Keep

@Keep
enum class SolvaVanEventType {
    /**
     * Default value held by a new SolvaVanEvent.
     */
    UNKNOWN,
    LOGIN_SUCCESS,
    REGISTRY_SUCCESS,
    LOGIN_FAILED,
    REGISTRY_FAILED
}
