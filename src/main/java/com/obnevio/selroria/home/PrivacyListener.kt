/*
 * Callbacks for the two answers the privacy dialog reports.
 */
package com.obnevio.selroria.home

interface PrivacyListener {
    /***
     * 同意隐私协议
     */
    fun agree()

    /***
     * 不同意隐私协议
     */
    fun refuse()
}
