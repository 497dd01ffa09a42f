/*
 * Reads the current scanner user through ScannerRegistry, falling back to one local save day or
 * non-advanced status when the scanner is not ready or has no user.
 */
package com.evernote.android.multishotcamera.util

import app.scanner.ScannerApi.ScannerRegistry
import com.obnevio.library.ocr.bean.ScannerUserLevel

object ScannerUserUtil {
    /**
     * 获取本地保存天数
     * */
    @JvmStatic
    fun getLocalSaveDays(): Int {
        if (!ScannerRegistry.getScanner().isReady()) {
            return 1;
        }
        val user = ScannerRegistry.getScanner().getCurrentUser() ?: return 1
        // A stored value of zero or less becomes 1.
        val localSaveDays = user.localSaveDays.takeIf { it > 0 } ?: 1
        return localSaveDays
    }

    /**
     * 获取用户 ID
     * */
    @JvmStatic
    fun getUserId(): Int {
        // getStatus() is returned without the readiness check the other methods make.
        return ScannerRegistry.getScanner().getStatus();
    }

    /**
     * 判断是否为高级扫描用户
     * */
    @JvmStatic
    fun isAdvancedScanner(): Boolean {
        if (!ScannerRegistry.getScanner().isReady()) {
            return false;
        }
        var user = ScannerRegistry.getScanner().getCurrentUser();
        if (user == null) {
            return false;
        }
        return user.level == ScannerUserLevel.ADVANCED.level
    }
}
