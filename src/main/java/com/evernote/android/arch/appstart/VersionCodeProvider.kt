package com.evernote.android.arch.appstart

import android.content.Context
import android.os.Build
import kotlin.math.min

/**
 * Construction reads the saved version and immediately overwrites it, so a later instance for the
 * same process sees no upgrade.
 */
class VersionCodeProvider(context: Context, process: AppProcess) {

    companion object {
        /**
         * Version code which was saved before the current one was
         */
        @Suppress("DEPRECATED")
        private const val PREF_VERSION_CODE = "PREF_VERSION_CODE"
        private const val PREF_VERSION_CODE_LONG = "PREF_VERSION_CODE_LONG"
        private const val PREF_VERSION_NAME = "PREF_VERSION_NAME"
    }

    private val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)

    private val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode else packageInfo.versionCode.toLong()

    /**
     * Version code which was saved before the current one was
     */
    val savedVersionCode: Long

    private val versionName = packageInfo.versionName ?: versionCode.toString()

    /**
     * Version name which was saved before the current one was.
     */
    private val savedVersionName: String?

    init {
        val prefFile = "app_version_code_${process.id}"
        val prefs = context.getSharedPreferences(prefFile, Context.MODE_PRIVATE)

        savedVersionName = prefs.getString(PREF_VERSION_NAME, null)

        // A value of -1 means unset. The code falls back to the old int key, then to version_code
        // in the default preferences.
        var versionCodeLong = prefs.getLong(PREF_VERSION_CODE_LONG, -1L)
        if (versionCodeLong == -1L) {
            val versionCode = prefs.getInt(PREF_VERSION_CODE, -1)
            if (versionCode == -1) {
                versionCodeLong = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
                        .getInt("version_code", -1)
                        .toLong()
            } else {
                versionCodeLong = versionCode.toLong()
            }
        }

        // Version code can be greater than the current one e.g. if the user downgrades the app
        savedVersionCode = min(versionCodeLong, versionCode)
        // After a downgrade, e.g. saved 120 and current 100, savedVersionCode becomes 100, so this
        // is neither an upgrade nor a first launch. Only the long key is written, so the fallbacks
        // are not needed on later launches.
        prefs
                .edit()
                .putLong(PREF_VERSION_CODE_LONG, versionCode)
                .putString(PREF_VERSION_NAME, versionName)
                .apply()
    }

    /**
     * -1 means no version was saved anywhere, which counts as a first launch rather than an
     * upgrade.
     */
    val isUpgrade: Boolean
        get() = savedVersionCode > -1 && savedVersionCode < versionCode

    val isFirstLaunch: Boolean
        get() = savedVersionCode == -1L
}
