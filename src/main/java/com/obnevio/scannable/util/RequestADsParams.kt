/*
 * Holds the fields of an ad request. The device ID and bundle string are fixed when an instance is
 * built; the other fields start empty or null for the caller to fill.
 */
package com.obnevio.scannable.util

import androidx.annotation.Keep

import com.evernote.Evernote
import com.evernote.ui.helper.AppHelper

import channel.ChannelReader

@Keep
class RequestADsParams {
    val deviceid: String = AppHelper.getAndroidId()
    /**
     * Appends what ChannelReader.readChannel returns for the app instance and "No_Channel", or
     * "android" when that result is null.
     */
    val bundleid = "com.obnevio.scannable:${ChannelReader.readChannel(Evernote.getInstance(), "No_Channel") ?: "android"}"
    var iad = ""
    var env = ""
    var enter_ag_time : String? = null
    var install_finish_time : String? = null
    var start_download_time : String? = null



    override fun toString(): String {
        return "RequestADsParams(deviceid='$deviceid', bundleid='$bundleid', iad='$iad', env='$env', enter_ag_time=$enter_ag_time, install_finish_time=$install_finish_time, start_download_time=$start_download_time)"
    }
}
