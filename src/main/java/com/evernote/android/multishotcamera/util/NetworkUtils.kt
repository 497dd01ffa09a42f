/*
 * Reports whether the device lacks a connected active network, treating any failure to query
 * connectivity the same as having no network.
 */
package com.evernote.android.multishotcamera.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

object NetworkUtils {
    fun isNetworkUnreachable(context: Context): Boolean {
        var activeNetworkInfo: NetworkInfo? = null
        try {
            activeNetworkInfo = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return activeNetworkInfo == null || !activeNetworkInfo.isConnected
    }
}
