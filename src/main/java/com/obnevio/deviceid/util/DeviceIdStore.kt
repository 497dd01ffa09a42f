/*
 * Persists the device identifier in a private SharedPreferences file obtained through
 * DeviceIdManager's context, as a lazily created process-wide singleton. DeviceIdManager reads
 * deviceId before fetching and calls saveDeviceId with every delivered result.
 */
package com.obnevio.deviceid.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

@SuppressLint("StaticFieldLeak")
class DeviceIdStore private constructor() {
    private var cachedPreferences: SharedPreferences? = null

    // Looked up from the application context whenever no instance is held
    private val preferences: SharedPreferences
        get() {
            val current = cachedPreferences
            if (null == current) {
                // This goes through DeviceIdManager, so it throws IllegalStateException until
                // DeviceIdManager.init has run.
                return DeviceIdManager.getAppContext().getSharedPreferences(
                    "scannable_device_id",
                    Context.MODE_PRIVATE
                )
            }
            return current
        }

    val deviceId: String
        get() {
            val deviceId = preferences.getString("device_id", "") ?: ""
            // An all-zero identifier is reported as empty, so DeviceIdManager treats it as missing
            // and fetches again.
            if ("00000000-0000-0000-0000-000000000000" == deviceId) {
                return ""
            }
            return deviceId
        }

    fun saveDeviceId(deviceId: String) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        preferences.edit().putString("device_id", deviceId).apply()
    }

    companion object {
        @Volatile
        private var instance: DeviceIdStore? = null

        val orCreateInstance: DeviceIdStore
            get() {
                var deviceIdCache = instance
                if (deviceIdCache == null) {
                    synchronized(this) {
                        deviceIdCache = instance
                        if (deviceIdCache == null) {
                            deviceIdCache = DeviceIdStore()
                            instance = deviceIdCache
                        }
                    }
                }
                return deviceIdCache!!
            }
    }
}
