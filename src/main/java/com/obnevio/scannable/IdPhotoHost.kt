/*
 * Supplies the identity-photo module, through PhotoConfig, with host values and actions: account,
 * device and config data, tracking, and the activities it launches. Lookups read the account
 * manager, config manager and endpoint URLs on each call, so results follow the current account
 * and remote config rather than being cached. Config-backed lists are parsed from JSON strings
 * with Gson and fall back to empty lists. Launch methods only start activities, and picker results
 * come back to the calling activity under request code 850.
 */
package com.obnevio.scannable

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.fragment.app.Fragment
import com.bun.miitmdid.R
import com.evernote.Evernote
import com.evernote.android.multishotcamera.magic.MagicCameraActivity
import com.evernote.client.tracker.Tracker
import com.evernote.constants.ServiceUrls
import com.evernote.ui.helper.AppHelper
import com.evernote.util.ServiceLocator
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.gallery.ui.GalleryMainActivity
import com.obnevio.selroria.bean.IdPhotoSpec
import com.obnevio.selroria.web.SourceType
import com.obnevio.privacy.PrivacyActivity
import config.ConfigManager
import app.logging.LogForest
import app.net.endpoints.EndpointUrls
import app.net.http.UserAgentInterceptor
import scanner.user.ScannerUserManager
import scannable.access.ScannerActions
import identity.photo.config.PhotoConfig

class IdPhotoHost : PhotoConfig {

    override fun getRequestCode(): Int {
        return SourceType.SCANNER.sourceId
    }

    /**
     * Uses the scanner user's level as the default spec index, or null when there is no scanner
     * user.
     */
    override fun getDefaultSpecIndex(): Int? {
        return ScannerUserManager.getInstance().getScannerUser()?.level
    }

    override fun getAppKey(): String {
        return Evernote.getInstance().getString(R.string.app_name)
    }

    override fun getChannel(): String {
        val baseUrl = EndpointUrls.getBaseUrl()
        var webUriUrl =""
        if (baseUrl.isNotEmpty()){
            webUriUrl = "https://static."+ Uri.parse(baseUrl).host
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - webUriUrl:$webUriUrl")
            }
        }
        return webUriUrl
    }

    /**
     * Version of the privacy terms, read from remote config with 1 as the default value.
     */
    override fun getVersion(): Int {
        return ConfigManager.getInstance()
            .getValue(
                "latest_identity_photo_privacy_changed_version_code",
                1
            )
    }

    override fun getAppVersion(): String {
        return UserAgentInterceptor.getDefaultUserAgent()
    }

    override fun getDeviceId(): String {
        return AppHelper.getAndroidId()
    }

    /**
     * Returns the active or default account's service URL, not an id, with a fixed URL when that
     * is null.
     */
    override fun getUserId(): String {
        return ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getServiceUrl()
            ?: "https://app.example"
    }

    override fun getToken(): String {
        return ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getAuthToken() ?: ""
    }

    override fun isDebug(): Boolean {
        return ServiceLocator.features().isDebugEnabled()
    }

    /**
     * A null entity becomes an empty string here, while trackEventWithParams sends a single space
     * instead.
     */
    override fun trackEvent(category: String, action: String, entity: String?) {
        Tracker.trackEvent(category, action, entity ?: "")
    }

    override fun trackEventWithParams(
        category: String,
        action: String,
        entity: String?,
        extra: Map<String, String>
    ) {
        Tracker.trackEventWithExtras(category, action, entity ?: " ", null, extra)
    }

    override fun openUrl(activity: Activity?, link: String?) {
        ScannerActions.openPaymentWithOffer(activity, link)
    }

    /**
     * A null activity does nothing. Otherwise the gallery opens limited to one pick, and its
     * result returns to the activity under request code 850.
     */
    override fun openPicker(activity: Activity?) {
        activity?.let {
            val intent = Intent(activity, GalleryMainActivity::class.java)
            intent.putExtra("EXTRA_MAX_COUNT", 1)
            activity.startActivityForResult(intent, 850)
        }
    }

    /**
     * Starts the camera screen directly on the scanfile tab.
     */
    override fun preload(context: Context) {

        val intent = Intent(context, MagicCameraActivity::class.java)
        intent.putExtra("extra_tab_type", "scanfile")
        context.startActivity(intent)
    }

    override fun startLaser(context: Context) {
        val intent = Intent(context, MagicCameraActivity::class.java)
        // CLEAR_TOP finishes any activities above an existing camera instance in the task instead
        // of stacking another one on top.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtra("extra_tab_type", "identity_photo")
        context.startActivity(intent)
    }

    override fun share(activity: Activity?, trackLabel: String) {
        AppHelper.launchLoginOrToast(activity, trackLabel)
    }

    override fun createShareFragment(shareUrl: String?, needAutoSave: Boolean): Fragment {
        return IdentityShareFragment.newInstance(shareUrl, needAutoSave)
    }

    override fun isLoggedIn(): Boolean {
        return ServiceLocator.accountManager().hasActiveAccount()
    }

    /**
     * With no network, a user who is signed out or whose account has privacy pending is sent to
     * the privacy screen, and nothing else happens. Every other case opens the scannable terms
     * URL, built from the marketing link, with ACTION_VIEW.
     */
    override fun init(context: Context) {
        if(AppHelper.isNetworkUnreachable(Evernote.getAppContext())){
            if(!ServiceLocator.accountManager().hasActiveAccount()){
                PrivacyActivity.start(context, 0)
                return
            }else if(ServiceLocator.accountManager().hasActiveAccount() && ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().isPrivacyPending()){
                PrivacyActivity.start(context, 0)
                return
            }

        }
        val link = ScannerActions.marketingUrl2
        val url = ServiceUrls.scannableTermsUrl(link)
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "magic - $url")
        }
        val uri = Uri.parse(url)
        context.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    /**
     * Reads the normal-size spec array from config. An empty string or a parse failure leaves the
     * empty list, and failures are logged rather than thrown.
     */
    override fun getSpecs(): List<IdPhotoSpec>? {
        var setSpec: ArrayList<IdPhotoSpec> = ArrayList()
        kotlin.runCatching {
            val json= ConfigManager.getInstance().getValue("scanner_id_photo_normal_size", "")
            if (json.isNotEmpty()) {
                setSpec = Gson()
                    .fromJson(json, object : TypeToken<ArrayList<IdPhotoSpec>>() {}.type)

            }
        }.onFailure {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "getNormalSizeData exception:$it")
            }
        }
        return setSpec

    }

    /**
     * Same pattern as getSpecs, applied to the hot-search string list, so missing or malformed
     * config gives an empty list.
     */
    override fun getSupportedFormats(): List<String>? {
        var searchList: ArrayList<String> = ArrayList()
        kotlin.runCatching {
            val json = ConfigManager.getInstance()
                .getValue("scanner_id_photo_hot_search", "")
            if (json.isNotEmpty()) {
                searchList = Gson().fromJson(
                    json, object : TypeToken<ArrayList<String>>() {}.type
                )
            }
        }.onFailure {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "getHotSearchList exception:$it")
            }
        }

        return searchList
    }
}
