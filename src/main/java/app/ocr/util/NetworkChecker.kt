/*
 * Gives a single yes-or-no answer about connectivity, taken from the system's active network info.
 */
package app.ocr.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.util.Log
import app.AppContext
import app.logging.LogForest

/**
 * 用于检测当前的网络状况，这里并不做网络嗅探，只是确定是否拿得到网络
 */
object NetworkChecker {
    /**
     * 检查当前网络环境
     * @return 是否不可达：拿不到当前的网络信息或网络未连接时为 true
     */
    fun isNetworkUnavailable(): Boolean {
        var info : NetworkInfo? = null
        try {
            val manager = AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            info = manager.activeNetworkInfo
        } catch (e: Exception) {
            e.printStackTrace()
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "isNetworkUnreachable $e")
            }
        }
        // A failed lookup leaves info null, so errors count as unavailable. A network that exists
        // but is not connected also returns true.
        return info == null || !info.isConnected
    }
}
