/*
 * Runs a single sign-on request to the notes app and gets its result back through a broadcast.
 * Callers check that the app is installed and supports the request, then register the receiver so
 * results reach callBack. They start the request with getYxCode and unregister afterwards. The
 * receiver reference and callBack live in this object, so every caller shares them.
 */
package com.obnevio.ssologin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

object YxSsoLoginUtil {
    /**
     * Held so that unregisterReceiver passes the same instance that registerReceiver registered;
     * null when none is registered.
     */
    private var receiver: YxSsoLoginReceiver? = null

    /**
     * The receiver calls this with the result data and code; registration failure calls it with
     * empty data and code 2.
     */
    var callBack: YxSsoCallback? = null

    /**
     * 判断是否安装笔记应用
     * @param context 上下文
     * @return 是否安装笔记应用
     */
    fun isYxbjAppInstalled(context: Context): Boolean {
        // getPackageInfo throws when the package is absent, so reaching true means it is
        // installed.
        return try {
            val info: PackageInfo =
                context.packageManager.getPackageInfo("com.obnevio", 0)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 笔记应用是否支持单点登录
     * @param context 上下文
     * @return 是否支持单点登录
     */
    fun isYxbjAppSupport(context: Context): Boolean {
        return try {
            if (isYxbjAppInstalled(context)) {
                // Reads the other app's resources through a package context; any failure goes to
                // the catch and yields false.
                val yxbjContext = context.createPackageContext("com.obnevio", Context.CONTEXT_IGNORE_SECURITY)
                // getIdentifier returns 0 when no such resource exists, so a positive id means the
                // app declares it.
                val resourceId = yxbjContext.resources.getIdentifier("support_sso_login", "bool", yxbjContext.packageName)
                resourceId > 0
            } else {
                false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 显示升级笔记应用的提示对话框
     */
    fun showUpgradeDialog(
        context: Context, @StringRes positiveButtonStringId: Int , @StringRes titleStringId: Int,
        @StringRes messageStringId: Int) {
        // Builds a message dialog whose only button dismisses it.
        AlertDialog.Builder(context)
                .setMessage(messageStringId)
                .setPositiveButton(positiveButtonStringId) { dialog, _ -> dialog.dismiss()}.create().show()
    }

    /**
     * 向笔记应用发起sso登录，结果通过广播返回
     * @param context 上下文
     * @param appName 应用名称
     * @param appDesc 应用描述
     * @param consumerKey 应用Key
     * @param authIcon 应用图标
     * @return 是否成功发起登录
     */
    fun getYxCode(context: Activity, consumerKey: String, appName: String, appDesc: String, authIcon: Int): Boolean {
        // runCatching turns any exception, such as no activity handling the action, into false;
        // true means only that the activity was started, not that login succeeded.
        return kotlin.runCatching {
            val yxbjIntent = Intent("com.obnevio.action.SSO_LOGIN", Uri.parse("obnevio://ssologin"))
            yxbjIntent.putExtra("appName", appName)
            yxbjIntent.putExtra("appDesc", appDesc)
            yxbjIntent.putExtra("consumerKey", consumerKey)
            yxbjIntent.putExtra("appIntent", context.intent)
            // decodeResource returns null for a resource it cannot decode, and then the request is
            // sent without an icon.
            BitmapFactory.decodeResource(context.resources, authIcon)?.let { bitmap ->
                val bundle = Bundle()
                // The bitmap goes out as a binder that the other app calls to fetch it, not as a
                // parcelled extra.
                bundle.putBinder("appIcon", object : ITransportBitmap.Stub() {
                    override fun getBitmap(): Bitmap {
                        return bitmap
                    }
                })
                yxbjIntent.putExtras(bundle)
            }
            context.startActivity(yxbjIntent)
        }.isSuccess
    }

    private fun launchWebToDownloadApp(context: Context, packageName: String?) {
        // Returns early on a null or empty package name; failures to launch are ignored.
        if (TextUtils.isEmpty(packageName)) return
        try {
            val url = "https://a.app.qq.com/o/simple.jsp?pkgname=$packageName"
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(url)
            // A chooser lets the user pick which app opens the page.
            context.startActivity(Intent.createChooser(intent, "请选择浏览器"))
        } catch (e: Exception) {

        }
    }

    fun registerReceiver(context: Context) {
        kotlin.runCatching {
            val filter = IntentFilter()
            filter.addAction(
                "com.obnevio.broadcast_action.sso_login_result"
            )
            receiver = YxSsoLoginReceiver()
            context.registerReceiver(receiver, filter)
        }.onFailure {
            // Reports the registration failure to callBack.
            callBack?.callback("", 2)
        }
    }
    fun unregisterReceiver(context: Context) {
        kotlin.runCatching {
            // The null check allows a call when nothing is registered; if unregistering throws,
            // runCatching swallows it and receiver keeps its value.
            if (null != receiver) {
                context.unregisterReceiver(receiver)
            }
            receiver = null
        }
    }
}
