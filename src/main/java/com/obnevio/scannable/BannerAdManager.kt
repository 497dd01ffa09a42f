package com.obnevio.scannable

import android.util.Log
import com.evernote.PreferenceStore
import com.evernote.ad.model.Banner
import com.evernote.ad.type.AdType
import com.evernote.client.Account2
import com.evernote.client.AccountUtils
import app.logging.LogForest
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Consumer

/**
 * Banner ads of the "Me" screen. No ad source is configured in this build, so a fetch completes
 * without a banner and the ad area stays hidden. A banner the user tapped or closed is remembered
 * per account and placement id, and is not shown again.
 */
object BannerAdManager {

    /**
     * Fetches the banner for [locationType]: with no ad source it completes at once.
     */
    class BannerSource(private val account: Account2, private val locationType: AdType) : ObservableOnSubscribe<Banner> {
        override fun subscribe(emitter: ObservableEmitter<Banner>) {
            emitter.onComplete()
        }
    }

    /**
     * Hands a fetched banner to [callback], unless the user already closed it.
     */
    class BannerConsumer(private val locationType: AdType, private val account: Account2, private val callback: MeBannerCallback) : Consumer<Banner> {
        override fun accept(banner: Banner) {
            if (getBannerState("key_me_", getAccountKey(account), banner.pid)) {
                callback.onBanner(banner)
            }
        }
    }

    object ErrorHandler : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "fetchAd failed: $t")
            }
        }
    }

    @JvmStatic
    fun getAccountKey(account: Account2): String = AccountUtils.getAccountKey(account).toString()

    /**
     * Stores whether the banner [pid] may still be shown; false once it was tapped or closed.
     */
    @JvmStatic
    fun saveBannerState(prefix: String, accountKey: String, pid: Long, show: Boolean) {
        PreferenceStore.getDefaultPreferences().edit().putBoolean(prefix + accountKey + "_" + pid, show).apply()
    }

    @JvmStatic
    fun getBannerState(prefix: String, accountKey: String, pid: Long): Boolean =
        PreferenceStore.getDefaultPreferences().getBoolean(prefix + accountKey + "_" + pid, true)
}
