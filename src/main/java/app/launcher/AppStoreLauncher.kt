package app.launcher

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import app.logging.LogForest
import com.evernote.util.ToastUtils
import com.obnevio.library.ocr.R

object AppStoreLauncher {

    /**
     * Returns a two-slot array of store package and activity name for the first installed store in
     * the order below, so earlier entries win when several stores are present. It returns null
     * when nothing matched, because slot 0 then stays null and TextUtils.isEmpty treats null as
     * empty.
     */
    private fun findAppStoreInfo(context: Context): Array<String?>? {
        val packageAndActivity = arrayOfNulls<String>(2)
        if (isAppStoreInstalled(context, "com.xiaomi.market")) {
            packageAndActivity[0] = "com.xiaomi.market"
            packageAndActivity[1] = "com.xiaomi.market.ui.AppDetailActivity"
        } else if (isAppStoreInstalled(context, "com.bbk.appstore")) {
            packageAndActivity[0] = "com.bbk.appstore"
            packageAndActivity[1] = "com.bbk.appstore.ui.AppStoreTabActivity"
        } else if (isAppStoreInstalled(context, "com.oppo.market")) {
            packageAndActivity[0] = "com.oppo.market"
            packageAndActivity[1] = "a.a.a.aoz"
        } else if (isAppStoreInstalled(context, "com.huawei.appmarket")) {
            packageAndActivity[0] = "com.huawei.appmarket"
            packageAndActivity[1] =
                "com.huawei.appmarket.service.externalapi.view.ThirdApiActivity"
        } else if (isAppStoreInstalled(context, "zte.com.market")) {
            packageAndActivity[0] = "zte.com.market"
            packageAndActivity[1] = "zte.com.market.view.zte.drain.ZtDrainTrafficActivity"
        } else if (isAppStoreInstalled(context, "com.coolapk.market")) {
            packageAndActivity[0] = "com.coolapk.market"
            packageAndActivity[1] = "com.coolapk.market.activity.AppViewActivity"
        } else if (isAppStoreInstalled(context, "com.qihoo.appstore")) {
            packageAndActivity[0] = "com.qihoo.appstore"
            packageAndActivity[1] =
                "com.qihoo.appstore.distribute.SearchDistributionActivity"
        } else if (isAppStoreInstalled(context, "com.meizu.mstore")) {
            packageAndActivity[0] = "com.meizu.mstore"
            packageAndActivity[1] =
                "com.meizu.flyme.appcenter.activitys.AppMainActivity"
        } else if (isAppStoreInstalled(context, "com.tencent.android.qqdownloader")) {
            packageAndActivity[0] = "com.tencent.android.qqdownloader"
            packageAndActivity[1] = "com.tencent.pangu.link.LinkProxyActivity"
        } else if (isAppStoreInstalled(context, "com.pp.assistant")) {
            packageAndActivity[0] = "com.pp.assistant"
            packageAndActivity[1] = "com.pp.assistant.activity.MainActivity"
        } else if (isAppStoreInstalled(context, "com.wandoujia.phoenix2")) {
            packageAndActivity[0] = "com.wandoujia.phoenix2"
            packageAndActivity[1] = "com.pp.assistant.activity.PPMainActivity"
        } else if (isAppStoreInstalled(context, "com.UCMobile")) {
            packageAndActivity[0] = "com.UCMobile"
            packageAndActivity[1] = "com.pp.assistant.activity.PPMainActivity"
        } else if (isAppStoreInstalled(context, "com.sec.android.app.samsungapps")) {
            packageAndActivity[0] = "com.sec.android.app.samsungapps"
            packageAndActivity[1] = "com.sec.android.app.samsungapps.Main"
        }
        return if (TextUtils.isEmpty(packageAndActivity[0])) null else packageAndActivity
    }

    private fun openSamsungApps(context: Context) {
        // The URI is built from context.packageName, so it shows the listing of the app that owns
        // the context.
        val uri = Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId=" + context.packageName)
        val intent = Intent()
        // NEW_TASK lets the activity start from a non-Activity context such as an application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.setClassName(
            "com.sec.android.app.samsungapps",
            "com.sec.android.app.samsungapps.Main"
        )
        intent.data = uri
        // If the store component is missing, startActivity throws; the exception is printed and
        // the method returns quietly.
        try {
            context.startActivity(intent)
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }

    @SuppressLint("WrongConstant")
    private fun canResolveIntent(context: Context, intent: Intent): Boolean {
        // True when at least one activity matches the intent, including its package restriction if
        // one is set. openAppStoreDetail uses this to choose between starting the intent and
        // showing a toast.
        val list = context.packageManager.queryIntentActivities(intent, 1)
        return list.isNotEmpty()
    }

    private fun isAppStoreInstalled(context: Context, str: String): Boolean {
        val packageManager = context.packageManager
        val intent = Intent().setPackage(str)
        // The package counts as installed when a query with an intent restricted to that package
        // returns at least one activity.
        return packageManager.queryIntentActivities(intent, 32).isNotEmpty()
    }


    /**
     * 获取设备品牌型号
     */
    fun getPhoneBrand(): String? {
        // 手机型号
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "手机型号：" + Build.BRAND)
        }
        return Build.BRAND
    }

    /**
     * Example: when no listed store is installed, the intent stays unpinned, so any activity
     * handling market URIs may take it; if none does, the toast is shown.
     */
    fun openAppStoreDetail(context: Context, pkgName: String) {
        try {
            val uri = Uri.parse("market://details?id=$pkgName")
            val goToMarket = Intent(Intent.ACTION_VIEW)
            goToMarket.data = uri
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            findAppStoreInfo(context)?.let {
                goToMarket.setPackage(it[0])
            }
            if (canResolveIntent(context, goToMarket)) {
                // The brand test runs only after the pinned market intent resolves. A matching
                // brand then opens the vendor page for the app's own package rather than for
                // pkgName.
                if ("SAMSUNG".equals(getPhoneBrand(), ignoreCase = true)) {
                    openSamsungApps(context)
                } else {
                    context.startActivity(goToMarket)
                }
            } else {
                ToastUtils.showLong(R.string.ocr_toast_no_app_store)
            }
        } catch (e: Exception) {
            // Any exception, including ActivityNotFoundException from startActivity, ends here
            // with only a printed stack trace.
            e.printStackTrace()
        }
    }
}
