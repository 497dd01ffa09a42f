/*
 * Sends the user to an offer detail page inside a companion app identified by a fixed package, or
 * to that app's store page when it can't. launchOffer first checks that the package is installed
 * and that its version code is above a fixed threshold, then builds a deep link. Every failing
 * branch, and any exception while building or starting the link, falls back to
 * AppStoreLauncher.openAppStoreDetail for the same package.
 */
package app.launcher

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import app.logging.LogForest
import scanner.api.ScannerApi

object NotesAppLauncher {


    /**
     * 获取应用的版本号
     */
    private fun getVersionCode(activity: Activity, pkgName: String): Long {
        // getPackageInfo throws NameNotFoundException for a missing package, so launchOffer checks
        // installation before calling this. On API P and later the long version code is read;
        // otherwise the int code is widened.
        val packageInfo = activity.packageManager.getPackageInfo(pkgName, 0)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo.longVersionCode
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo.longVersionCode
        } else {
            packageInfo.versionCode.toLong()
        }
    }

    /**
     * 打开商品详情页
     */
    private fun openOfferDetail(activity: Activity, offerCode: String) {
        try {
            val scannable = ScannerApi.ScannerApiHolder.get()
            // The !! throws when no account is available, and the catch below then falls back to
            // the store page.
            val user = scannable.getAccount()!!.id
            val username = scannable.resolveName(user.toString())
            // Both query values are URI-encoded, so characters such as & or spaces cannot split
            // the parameters.
            val urlString = "notesapp://openWithScannable/detail" +
                    "?userId=" + Uri.encode(username) +
                    "&offerCode=" + Uri.encode(offerCode)

            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(urlString)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            AppStoreLauncher.openAppStoreDetail(activity, "com.obnevio")
        }
    }

    /**
     * 拉起商品详情页
     */
    fun launchOffer(activity: Activity, offerCode: String) {
        //判断是否已安装该应用
        if (isPackageInstalled(activity, "com.obnevio")) {
            val versionCode = getVersionCode(activity, "com.obnevio")
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "launchNotesApp versionCode=$versionCode")
            }

            //判断是否高于2021610 支持跳转商品详情页
            if (versionCode > 2021610) {
                openOfferDetail(activity, offerCode)
            } else {
                AppStoreLauncher.openAppStoreDetail(activity, "com.obnevio")
            }

        } else {
            AppStoreLauncher.openAppStoreDetail(activity, "com.obnevio")
        }
    }

    /**
     * 判断是否安装某个包名的应用
     */
    @SuppressWarnings("all")
    fun isPackageInstalled(activity: Activity, pkgName: String): Boolean {
        var installed: Boolean
        // Any exception from the lookup, such as NameNotFoundException for an unknown package,
        // yields false.
        installed = try {
            val packageInfo = activity.packageManager.getPackageInfo(pkgName, 0)
            true
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            false
        }
        return installed
    }
}
