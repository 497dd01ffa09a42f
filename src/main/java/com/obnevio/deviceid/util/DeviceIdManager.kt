/*
 * Holds the application context and certificate given to init as a process-wide singleton, and
 * answers device-identifier queries through a callback. A query tries the in-memory id first, then
 * the id persisted by DeviceIdStore, and asks a supplier chosen by API level only when both are
 * empty. Each delivered result is written back to DeviceIdStore before the callback runs, and a
 * null result is turned into an empty string first. init must run before any query or before
 * reading appContextValue or certificateValue; otherwise ensureInitialized throws.
 */
package com.obnevio.deviceid.util

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Build
import com.obnevio.deviceid.DefaultDeviceIdProvider
import java.util.concurrent.atomic.AtomicBoolean

@SuppressLint("StaticFieldLeak")
class DeviceIdManager private constructor() {
    /**
     * This is fully qualified because it names a different class with the same simple name, and it
     * is used on API 26 and above. Both suppliers are created on first use.
     */
    private val oaidSupplier by lazy { com.obnevio.deviceid.DeviceIdManager() }
    private val emptyIdSupplier by lazy { DefaultDeviceIdProvider() }
    /**
     * This is filled only from DeviceIdStore in loadDeviceId. An id fetched from a supplier
     * reaches it on a later query, through the store.
     */
    private var deviceId: String? = null
    private var certificate: String? = null
    private var appContext: Context? = null

    /**
     * Guards the native library load in init, so later init calls skip the load once it has
     * succeeded.
     */
    @Volatile
    private var libraryLoaded = AtomicBoolean(false)

    /**
     * Throws IllegalStateException until init has stored a context.
     */
    val appContextValue: Context
        get() {
            ensureInitialized()
            return requireNotNull(appContext)
        }

    val certificateValue: String
        get() {
            ensureInitialized()
            DeviceIdLogger.logInfo("【证书】$certificate")
            // Falls back to the bundled certificate when none was passed to init
            return if (certificate.isNullOrEmpty()) {
                """
        -----BEGIN CERTIFICATE-----
        MIIFnTCCA4WgAwIBAgIDAZbYMA0GCSqGSIb3DQEBCwUAMIGAMQswCQYDVQQGEwJD
        TjEQMA4GA1UECAwHQmVpamluZzEMMAoGA1UECgwDTVNBMREwDwYDVQQLDAhPQUlE
        X1NESzEeMBwGA1UEAwwVY29tLmJ1bi5taWl0bWRpZC5zaWduMR4wHAYJKoZIhvcN
        AQkBFg9tc2FAY2FpY3QuYWMuY24wHhcNMjYwNDI5MjIzMjE1WhcNMjcwNDMwMjIz
        MjE1WjCBjjELMAkGA1UEBhMCQ04xEDAOBgNVBAgMB0JlaWppbmcxEDAOBgNVBAcM
        B0JlaWppbmcxETAPBgNVBAoMCHlpbnhpYW5nMR8wHQYDVQQDDBZjb20ueWlueGlh
        bmcuc2Nhbm5hYmxlMScwJQYJKoZIhvcNAQkBFhh6aG91Z2FuZ2h1aUB5aW54aWFu
        Zy5jb20wggIiMA0GCSqGSIb3DQEBAQUAA4ICDwAwggIKAoICAQCyGC9T3GW4BSsv
        nVNqb8+HlnjJAQvTPd7H13m1f945uUsUYYMaaZuICYjb4qefZUyQgyxBUTYfBOTp
        E7ccdcNoZgCp05RTng30zvkc4pjawJIkNeIC2NGlN7RquO4Ka/06LSuq5N+bfL78
        E0MwZAinoxSswf/yNY5R1LJ2b3I7BnW7rVSb7KbB0Q4z5KmuJ04hPVl7BtSdfVnv
        nRVTBDRm/cMgyupEl+CCGW8HUejzPHdHeHRK1rx7fuwQI+5jgMmDYRNXZD4AmJ0v
        ClurQR5avN2xOuxB8HbtB+lQitsNnQCvYY1Xp4s7FtfmT6JzDNQ//vRgXxYrOaVF
        foY/ugrO+SfZtqej+mdKR3KgOaAA75t8zcJfM6WGrbPJl3xHc2bhD4kGwRkTAcHJ
        7WQOIrWz85CPCfIoYh8nZlBlsCNamJJh6Pl2nAtmnfMtDuYZJo/2QK6J/KFtywsY
        IekU6fiRsJaaunBf5sD9IxbvJcRRB+HRCsySKYEg8z7Xlh90fHimfUgT0Gt44/o+
        nzPh7Cq9Ay6dWtMxYFx78Z1epapOJdUNpZWIET8wQHriJmbJ18TlidGRAW85kW2k
        a2cr4u6Ed68JQa+nN+kbS0dDeuvOBGOsiqqCy5aeA0oz88HRWWIga02PLTZbEs4P
        dYrNzHWCISjnk34KpwwxYJUn6Zpy1wIDAQABoxAwDjAMBgNVHRMBAf8EAjAAMA0G
        CSqGSIb3DQEBCwUAA4ICAQCq/UtrPHRdhlB02SvWKL3BVEpYk2woDu/5ZX0WiJMa
        nqqnlQp0j24onX94+c9L4uUS5PNn4Mp3i7Nu4V+bl4VmbjUVG2OqDHFwsmj+BW3L
        ISADNl4HhCFBuYmlpHFSnV719QxsXtC9OON+WF4il8W0n1yhS3Gc76sS+5MF+yMi
        dJ9dch1/btddAfoE4S7sR+gATXq0xdRLDfogcDXM6Pn/5l9/xCNt+TGMUVjSf9s1
        DmZ0sDrVZwXoQGwlByi8cHo4lv30hNWFMkFb6GOrLOVgL3NiIIe8NRGoeC9mZV/2
        +rA6UmEaxWvQsKrPcMhpBfCmUBPmhE3wrPBk/CjnLQJWXypagkt/ggblIPqxgM0B
        +Um1I3VkT5Pwa5IS5UR0JToOC9ZmTRooHJqCmqW27iY9YtRuCWBvTLRwZwLkLaQx
        v5Qz/Yx0wxt0jF/7J//GkhNzuicwtdrVT3LNfcsq7c2S8YxO+yXGZ9hYyXq9Jfn7
        m6ZcHYU5WPMOnCR44WgaVth0bl0w/Nl66UMCuV108kBBQVuauFBI7qgs/IcaeeM9
        3k5TW7QFXaX+paLWJ0D/F/xreAtmk6YXFTq6JoKxqMIejVC+Z2PzP18Ic4+4eZSI
        OzQElq584rF72E4B4/fk/rCYKiINFCsovF1ic5Ua8OB+5aaeOO2TXaZ7sLHBx+A2
        3A==
        -----END CERTIFICATE-----
        """.trimIndent() + "\n"
            } else {
                requireNotNull(certificate)
            }
        }

    private fun ensureInitialized() {
        if (null == appContext) {
            throw IllegalStateException("please initialize first")
        }
    }

    /**
     * Every source ends here: a null id becomes an empty string, is saved, and is then passed on.
     * Saving an empty string leaves the store empty, so the next query fetches again.
     */
    private fun deliverDeviceId(id: String?, onGetDeviceId: (String) -> Unit) {
        DeviceIdLogger.logInfo("查询唯一标识结果=$id")
        DeviceIdStore.orCreateInstance.saveDeviceId(id ?: "")
        onGetDeviceId(id ?: "")
    }

    private fun fetchFromOaid(onGetDeviceId: (String) -> Unit) {
        DeviceIdLogger.logInfo("OAIDSupplier读取唯一标识")
        oaidSupplier.addDeviceIdCallback { oaid -> deliverDeviceId(oaid, onGetDeviceId) }
    }

    private fun fetchFromEmptyIdSupplier(onGetDeviceId: (String) -> Unit) {
        DeviceIdLogger.logInfo("EmptyIdSupplier读取唯一标识")
        emptyIdSupplier.requestDeviceId { id -> deliverDeviceId(id, onGetDeviceId) }
    }

    private fun fetchDeviceId(onGetDeviceId: (String) -> Unit) {
        // Below API 26 (Build.VERSION_CODES.O) the DefaultDeviceIdProvider answers; from 26 on,
        // the OAID supplier does.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            fetchFromEmptyIdSupplier(onGetDeviceId)
        } else {
            fetchFromOaid(onGetDeviceId)
        }
    }

    private fun loadDeviceId(onGetDeviceId: (String) -> Unit) {
        if (!deviceId.isNullOrEmpty()) {
            DeviceIdLogger.logInfo("内存deviceId中读取唯一标识")
            deliverDeviceId(deviceId, onGetDeviceId)
            return
        }

        // Overwrites the field with the stored value. That value is empty when nothing was saved
        // or when an all-zero id was saved.
        deviceId = DeviceIdStore.orCreateInstance.deviceId
        if (!deviceId.isNullOrEmpty()) {
            DeviceIdLogger.logInfo("本地持久化中读取唯一标识")
            deliverDeviceId(deviceId, onGetDeviceId)
        } else {
            fetchDeviceId(onGetDeviceId)
        }
    }

    @Synchronized
    fun init(app: Application, cert: String) {
        // The context and certificate are stored before the library load, so a failed load still
        // leaves the manager initialized. Any Throwable, such as a link error, is logged and
        // swallowed.
        runCatching {
            appContext = app
            certificate = cert
            if (!libraryLoaded.get()) {
                System.loadLibrary("msaoaidsec")
                // This is set only after loadLibrary returns, so a failed load is retried on the
                // next init.
                libraryLoaded.set(true)
            }
        }.exceptionOrNull()?.let { throwable ->
            DeviceIdLogger.logWarning("【初始化异常】", throwable)
        }
    }

    @Synchronized
    fun queryDeviceId(onGetDeviceId: (String) -> Unit) {
        // Failures, including a missing init, are logged here, and the callback is never invoked.
        runCatching {
            ensureInitialized()
            loadDeviceId(onGetDeviceId)
        }.exceptionOrNull()?.let { throwable ->
            DeviceIdLogger.logWarning("【查询设备唯一标识异常】", throwable)
        }
    }

    companion object {
        @Volatile
        private var instance: DeviceIdManager? = null

        fun getAppContext(): Context {
            return getOrCreateInstance().appContextValue
        }

        @JvmStatic
        fun getOrCreateInstance(): DeviceIdManager {
            // Double-checked locking on the volatile instance: the lock is taken only while no
            // instance exists.
            var deviceIdManager = instance
            if (deviceIdManager == null) {
                synchronized(this) {
                    deviceIdManager = instance
                    if (deviceIdManager == null) {
                        deviceIdManager = DeviceIdManager()
                        instance = deviceIdManager
                    }
                }
            }
            // A var captured by the synchronized lambda cannot be smart-cast, so the assertion is
            // needed; it is assigned on both paths.
            return deviceIdManager!!
        }
    }

}
