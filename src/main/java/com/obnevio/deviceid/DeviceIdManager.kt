/*
 * Obtains the OAID through the MSA SDK (MdidSdkHelper) and delivers it to queued callbacks. Each
 * addDeviceIdCallback call sets up the certificate once, queues the callback and starts the SDK
 * with this object as listener. A failing result code flushes the queue with an empty id, while a
 * later onSupport flushes it with the supplier's oaid. Callbacks are one-shot: dispatch removes
 * each one before invoking it.
 */
package com.obnevio.deviceid

import android.content.Context
import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier
import com.obnevio.deviceid.util.DeviceIdLogger
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 获取设备id：oaid
 * 使用msa获取设备id，oaid通过回调返回
 */
class DeviceIdManager : IIdentifierListener {

    companion object

    private val onGetCallbacks by lazy {
        Collections.synchronizedList(mutableListOf<(String) -> Unit>())
    }

    private val certInitialized = AtomicBoolean(false)

    /**
     * Only a successful InitCert sets the flag, so a failed or throwing attempt is retried on the
     * next addDeviceIdCallback.
     */
    private fun initCert() {
        if (certInitialized.get()) {
            return
        }
        runCatching {
            certInitialized.set(
                    MdidSdkHelper.InitCert(
                            getContext(),
                            com.obnevio.deviceid.util.DeviceIdManager.getOrCreateInstance().certificateValue
                    )
            )
        }.onFailure {
            DeviceIdLogger.logWarning("证书初始化异常", it)
        }
        if (!certInitialized.get()) {
            DeviceIdLogger.logInfo("证书初始化失败")
        }
    }

    private fun getContext(): Context = com.obnevio.deviceid.util.DeviceIdManager.getAppContext()

    private fun isDebugEnabled(): Boolean {
        return false
    }

    private fun isOaidEnabled(): Boolean {
        return true
    }

    private fun isCertCheckEnabled(): Boolean {
        return false
    }

    /**
     * 添加获取设备id的回调
     *
     * @param onGetDeviceId 设备id回调
     */
    fun addDeviceIdCallback(onGetDeviceId: (String) -> Unit) {
        initCert()
        onGetCallbacks.add(onGetDeviceId)
        // The SDK is initialised again for every added callback. A failing result code empties the
        // whole queue at once with an empty id, including the callback just added.
        handleInitResult(initSdk())
    }

    /**
     * Codes 1008610 and 1008614 only log. Any other code, including the fallback 1 that initSdk
     * returns when InitSdk throws, dispatches an empty id.
     */
    private fun handleInitResult(result: Int) {
        when (result) {
            1008610 -> logInitSuccess("获取接口是同步的")
            1008611 -> logInitFailure("不支持的设备厂商")
            1008612 -> logInitFailure("不支持的设备")
            1008613 -> logInitFailure("加载配置文件出错")
            1008614 -> logInitSuccess("获取接口是同步的")
            1008615 -> logInitFailure("sdk调用出错")
            1008616 -> logInitFailure("证书未初始化或证书无效")
            else -> logInitFailure("未知的结果码:$result")
        }
    }

    private fun initSdk(): Int {
        // OAID is enabled and certificate checking and debug are disabled through the three flag
        // helpers; passing this makes the SDK report back through onSupport.
        return runCatching {
            MdidSdkHelper.InitSdk(
                    getContext(),
                    false,
                    isOaidEnabled(),
                    isCertCheckEnabled(),
                    isDebugEnabled(),
                    this
            )
        }.onFailure {
            DeviceIdLogger.logWarning("初始化sdk异常", it)
        }.getOrNull() ?: 1
    }

    @Synchronized
    private fun dispatchDeviceId(deviceId: String?) {
        val result = deviceId ?: ""
        // Callbacks are removed before invocation so each fires once. If the list empties between
        // the check and the removal, the null result just loops back to the check.
        while (onGetCallbacks.isNotEmpty()) {
            val function: (String) -> Unit = onGetCallbacks.removeFirstOrNull() ?: continue
            function.invoke(result)
        }
    }

    private fun logInitSuccess(msg: String) {
        DeviceIdLogger.logInfo("【初始化sdk成功】$msg")
    }

    private fun logInitFailure(msg: String) {
        DeviceIdLogger.logInfo("【初始化sdk失败】$msg")
        dispatchDeviceId("")
    }

    /**
     * 设备id回调时执行
     */
    override fun onSupport(supplier: IdSupplier?) {
        if (supplier == null) {
            logInitFailure("supplier为null")
        } else {
            // A null oaid reaches the callbacks as an empty string through dispatchDeviceId.
            dispatchDeviceId(supplier.oaid)
            DeviceIdLogger.logInfo("【初始化sdk成功】oaid:${supplier.oaid}")
        }
    }
}
