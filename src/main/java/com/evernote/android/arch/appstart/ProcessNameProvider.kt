/*
 * Each subclass is created as a content provider when its process starts, and it records which
 * AppProcess it is in AppProcess.current. It then finds every non-exported receiver in this
 * package declared for ACTION_PROCESS_STARTED, sorts them by their "order" meta-data, instantiates
 * each one by class name and calls it directly. AppProcess.current must be unset before this runs,
 * because it is written only here. The ContentProvider data methods all throw, so the provider
 * serves only as a startup hook.
 */
package com.evernote.android.arch.appstart

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import androidx.annotation.VisibleForTesting
import app.component.ComponentFinder

abstract class ProcessNameProvider : ContentProvider() {

    abstract val process: AppProcess

    final override fun onCreate(): Boolean {
        // A second provider created in the same process fails this check, because current is set
        // only once.
        check(AppProcess.current == null) { "Process name was already set, this shouldn't happen" }
        AppProcess.current = process

        val context = requireNotNull(this.context)
        // Only the version tracker is taken from the config. The process itself comes from the
        // subclass.
        val config: ProcessConfig = ComponentFinder.findComponent(context, ProcessConfig::class.java)
        dispatchProcessStarted(context, process, config.versionCodeProvider)
        return true
    }

    /**
     * Immediately dispatch process started event.
     */
    @VisibleForTesting
    fun dispatchProcessStarted(context: Context, process: AppProcess, versionCodeProvider: VersionCodeProvider) {
        context
                .packageManager
                .queryBroadcastReceivers(Intent(ACTION_PROCESS_STARTED).setPackage(context.packageName),
                        PackageManager.GET_META_DATA)
                .mapNotNull { it?.activityInfo }
                .filter { !it.exported }
                .sortedWith(OrderComparator())
                .asSequence()
                .map {
                    val name = it.name
                    return@map try {
                        // Creates a new object through the no-arg constructor. Any class that
                        // fails to load or construct becomes null and is dropped by the type
                        // filter below.
                        Class.forName(name).newInstance()
                    } catch (e: Exception) {
                        null
                    }
                }
                .filterIsInstance<ProcessStartedReceiver>()
                .forEach { receiver ->
                    receiver.onProcessStarted(context, process)
                    // Upgrade is checked before first launch. When the saved version equals the
                    // current one, only onProcessStarted is called.
                    when {
                        versionCodeProvider.isUpgrade -> receiver.onUpgrade(context, process, versionCodeProvider)
                        versionCodeProvider.isFirstLaunch -> receiver.onInstall(context, process, versionCodeProvider)
                    }
                }
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        throw UnsupportedOperationException()
    }

    override fun getType(uri: Uri): String? {
        throw UnsupportedOperationException()
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        throw UnsupportedOperationException()
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        throw UnsupportedOperationException()
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        throw UnsupportedOperationException()
    }

    // Orders receivers by their "order" meta-data, highest first
    private class OrderComparator<T> : Comparator<T> {

        /**
         * Missing meta-data or a missing key counts as 0. For example, orders 5 and 2 give
         * compareValues(2, 5) < 0, so the receiver with order 5 sorts first.
         */
        override fun compare(lhs: T, rhs: T): Int {
            val rhsMetadata = (rhs as ActivityInfo).metaData
            val rhsInt = rhsMetadata?.getInt("order") ?: 0
            val lhsMetadata = (lhs as ActivityInfo).metaData
            return compareValues(rhsInt, lhsMetadata?.getInt("order") ?: 0)
        }
    }

    companion object {
        const val ACTION_PROCESS_STARTED = "com.evernote.action.PROCESS_STARTED"
    }
}
