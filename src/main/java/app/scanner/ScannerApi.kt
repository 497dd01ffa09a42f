/*
 * Declares the scanning SDK operations the app calls: session setup and login, opening the
 * scanner, document, editor and settings screens, uploads, event reporting and release. Callers
 * reach the implementation through ScannerRegistry.getScanner(). The first call takes the
 * implementation from the application component via Provider, and later calls reuse it.
 */
package app.scanner

import android.app.Activity
import com.obnevio.library.ocr.bean.OcrImage
import com.obnevio.library.ocr.bean.ScannerUser
import app.AppContext

/**
 * 扫描SDK接口
 */
interface ScannerApi {

    fun getStatus(): Int

    //判断SDK是否准备好
    fun isReady(): Boolean

    //启动扫描相关页面
    fun launchScanner(activity: Activity)

    fun startSession(token: String, dsKey: String, userIdentify: String?)

    //获取当前用户信息
    fun getCurrentUser(): ScannerUser

    //打开文档详情页面
    fun openDocument(activity: Activity, docId: String?)

    //打开图片编辑页面
    fun openEditor(activity: Activity, docId: String?)

    // 打开设置页面
    fun openSettings(activity: Activity)

    //取消扫描
    fun cancelScan()

    //判断是否已经登录
    fun isLoggedIn(): Boolean

    //显示登录界面
    fun showLoginScreen(activity: Activity)

    //清除会话
    fun clearSession()

    // 释放资源
    fun release()

    // The stored restore document has been cleared; nothing to do unless a scanner keeps its own copy.
    fun onRestoreCleared() {}

    fun reportEvent(
            eventCategory: String,
            eventAction: String,
            eventLabel: String?,
            params: Map<String, String>
    )

    fun uploadImages(activity: Activity, images: List<OcrImage>, useOcr: Boolean)

    interface Provider {
        fun getScanner(): ScannerApi
    }

    class ScannerRegistry {
        companion object {
            /**
             * Keeps the scanner for the rest of the process once it has been fetched.
             */
            private var scanner: ScannerApi? = null

            // 首次使用时从应用组件获取并缓存
            private fun obtainScanner(): ScannerApi {
                if (scanner == null) {
                    // The cast fails unless the application component implements Provider.
                    scanner = (AppContext.getComponent() as ScannerApi.Provider).getScanner()
                }
                return scanner!!
            }

            /**
             * Lets Java callers write ScannerRegistry.getScanner() without going through
             * Companion.
             */
            @JvmStatic
            fun getScanner(): ScannerApi = obtainScanner()
        }
    }
}
