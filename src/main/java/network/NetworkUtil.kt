/*
 * Two stateless checks: whether the device has a usable network, and whether a phone string
 * matches a fixed pattern.
 */
package network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.text.TextUtils

object NetworkUtil {

    fun isNetworkAvailable(context: Context): Boolean {
        // Any exception, including a failed cast of the system service, yields false through
        // getOrDefault.
        return runCatching {
            val cm =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                val netInfo = cm.activeNetworkInfo
                return@runCatching !(netInfo == null || !netInfo.isAvailable)
            } else {
                val network = cm.activeNetwork ?: return@runCatching false
                val networkCapabilities = cm.getNetworkCapabilities(network) ?: return@runCatching false
                // On API 23 and up, a network counts only once the system has marked it validated,
                // so a network that is connected but has no working internet returns false.
                return@runCatching networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            }
        }
            .getOrDefault(false)
    }

    fun isValidMobile(mobile: String?): Boolean {
        // Null or empty input counts as valid. Otherwise the whole string must be 170 or 171
        // followed by eight digits, so "17012345678" passes and "1701234567" fails.
        return if (TextUtils.isEmpty(mobile)) {
            true
        } else mobile?.matches(Regex("^(17[01])\\d{8}$")) == true
    }
}
