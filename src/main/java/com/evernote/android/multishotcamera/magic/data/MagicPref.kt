/*
 * Central access to the private "magic_camera_settings" preferences, opened once and cached. On
 * that first open, get compares the stored SDK level with the device's and clears
 * measurement-related keys after an OS upgrade. The typed helpers tolerate a null context:
 * getBoolean returns false, getString returns "", getStringSet returns null, the other getters
 * return their default, and setters do nothing. Writes use apply, except the *UseCommit variants,
 * onLogout and clearCachedPreviewInfo, which commit synchronously.
 */
package com.evernote.android.multishotcamera.magic.data

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Build

import com.evernote.android.camera.CameraController
import com.evernote.android.camera.CameraController.CameraFacing

/**
 * Lint's ApplySharedPref warning is suppressed because several methods call commit.
 */
@SuppressLint("ApplySharedPref")
object MagicPref {

    /**
     * Key holding Build.VERSION.SDK_INT as of the last check.
     */
    private const val OS_VERSION = "OS_VERSION"

    private const val PREFERENCES_FILE_NAME = "magic_camera_settings"

    /**
     * Set on the first get call. The context passed later is ignored once this is cached.
     */
    private var cameraPreferences: SharedPreferences? = null

    const val PDF_PAGE_SIZE = "PDF_PAGE_SIZE"
    const val PDF_ALIGNMENT = "PDF_ALIGNMENT"
    const val WAS_MAGIC_MODE = "WAS_MAGIC_MODE"
    const val FIRST_LAUNCH = "FIRST_LAUNCH"
    const val LAST_CAMERA_TYPE = "LAST_CAMERA_TYPE"
    const val LAST_FLASH_MODE = "LAST_FLASH_MODE"
    const val SAVE_TO_YXBJ = "SAVE_TO_YXBJ"
    const val WATER_MARK_SWITCH = "WATER_MARK_SWITCH"
    const val RECENT_SWITCH_STATE = "RECENT_SWITCH_STATE"
    const val EXPIRED_DIALOG_SHOW_COUNT = "EXPIRED_DIALOG_SHOW_COUNT"
    const val CAMERA_PARAMETERS_TRACKED = "CAMERA_PARAMETERS_TRACKED"
    const val AUTO_CAPTURE_CAPABLE_TRACKED = "AUTO_CAPTURE_CAPABLE_TRACKED"
    const val PUZZLE_PAGE_SIZE = "PUZZLE_PAGE_SIZE"
    const val PUZZLE_PAGE_TEMPLATE = "PUZZLE_PAGE_TEMPLATE"
    const val WATER_MARK_CONTENT = "WATER_MARK_CONTENT"
    const val PDF_DIRECTION = "PDF_DIRECTION"
    const val ADD_SCANNABLE_TAG = "ADD_SCANNABLE_TAG"
    const val CLOUD_LAST_SYNC_TIME = "CLOUD_LAST_SYNC_TIME"
    const val RECOMMEND = "RECOMMEND"
    const val PROCESSING_DURATION = "PROCESSING_DURATION"
    const val SLOW_JPEG_SIZES = "SLOW_JPEG_SIZES"
    const val TRANSLATE_TARGET_LANGUAGE = "TRANSLATE_TARGET_LANGUAGE"
    const val TRANSLATE_SOURCE_LANGUAGE = "TRANSLATE_SOURCE_LANGUAGE"
    const val TRACKING_EVENTS = "TRACKING_EVENTS"

    const val CURRENT_DOCUMENT_GUID = "CURRENT_DOCUMENT_GUID"
    const val RESTORE_DOCUMENT_GUID = "RESTORE_DOCUMENT_GUID"

    const val CURRENT_DOCUMENT_NAME = "CURRENT_DOC_NAME"
    const val CURRENT_CERTIFICATE_NAME = "CURRENT_CERTIFICATE_NAME"
    const val CURRENT_OCR_EXTRACT_NAME = "CURRENT_OCR_EXTRACT_NAME"
    const val CURRENT_TABLE_OCR_NAME = "CURRENT_TABLE_OCR_NAME"
    const val CURRENT_TRANSLATE_OCR_NAME = "CURRENT_TRANSLATE_OCR_NAME"
    const val CURRENT_PUZZLE_IMAGE_NAME = "CURRENT_PUZZLE_IMAGE_NAME"
    const val CURRENT_ERASE_WRITE_NAME = "CURRENT_ERASE_WRITE_NAME"

    const val CURRENT_FILE_TYPE = "CURRENT_FILE_TYPE"

    const val PREVIEW_IMAGE_LIST = "PREVIEW_IMAGE_LIST"

    const val ASK_FOR_LOCATION_PERMISSION = "ASK_FOR_LOCATION_PERMISSION"

    @JvmStatic
    fun get(context: Context): SharedPreferences {
        if (cameraPreferences == null) {
            cameraPreferences = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE)

            // On first use only the version is recorded; nothing is cleared.
            if (!cameraPreferences!!.contains(OS_VERSION)) {
                saveOsVersion()
            } else {
                val currentVersion = Build.VERSION.SDK_INT
                // The default equals the current level, so a missing value cannot trigger an
                // upgrade.
                val savedVersion = cameraPreferences!!.getInt(OS_VERSION, currentVersion)
                // Example: stored 30, device 33 clears the keys and stores 33. If the stored level
                // is higher, nothing happens and the old value stays.
                if (savedVersion < currentVersion) {
                    onOsUpgrade()
                    saveOsVersion()
                }
            }
        }

        return cameraPreferences!!
    }

    @JvmStatic
    fun getBoolean(context: Context?, key: String, defaultValue: Boolean): Boolean {
        if (context == null) {
            // Returns false even when defaultValue is true.
            return false
        }

        return get(context).getBoolean(key, defaultValue)
    }

    @JvmStatic
    fun setBoolean(context: Context?, key: String, value: Boolean) {
        if (context != null) {
            get(context).edit().putBoolean(key, value).apply()
        }
    }

    @JvmStatic
    fun setBooleanUseCommit(context: Context?, key: String, value: Boolean) {
        // commit blocks until the write is done. Its boolean result is discarded.
        context?.let { get(it).edit().putBoolean(key, value).commit() }
    }

    @JvmStatic
    fun getLong(context: Context?, key: String, defaultValue: Long): Long {
        return if (context == null) {
            defaultValue
        } else get(context).getLong(key, defaultValue)
    }

    @JvmStatic
    fun setLong(context: Context?, key: String, value: Long) {
        if (context != null) {
            get(context).edit().putLong(key, value).apply()
        }
    }

    @JvmStatic
    fun getInt(context: Context?, key: String, defaultValue: Int): Int {
        return if (context == null) {
            defaultValue
        } else get(context).getInt(key, defaultValue)
    }

    @JvmStatic
    fun setInt(context: Context?, key: String, value: Int) {
        if (context != null) {
            get(context).edit().putInt(key, value).apply()
        }
    }

    @JvmStatic
    fun getString(context: Context?, key: String, defaultValue: String?): String {
        // A null context, or a stored or default null, both give "" instead of null.
        return if (context == null) {
            ""
        } else get(context).getString(key, defaultValue) ?: ""
    }

    @JvmStatic
    fun setString(context: Context?, key: String, value: String?) {
        // Android's editor treats a null value as removing the key.
        if (context != null) {
            get(context).edit().putString(key, value).apply()
        }
    }

    @JvmStatic
    fun setStringUseCommit(context: Context?, key: String, value: String?) {
        context?.let { get(it).edit().putString(key, value).commit() }
    }

    @JvmStatic
    fun getStringSet(context: Context?, key: String, defaultValue: Set<String>?): Set<String?>? {
        // With a context, the stored set is returned as Android's preferences hand it out.
        return if (context == null) {
            null
        } else get(context).getStringSet(key, defaultValue)
    }

    @JvmStatic
    fun setStringSet(context: Context?, key: String, value: Set<String?>?) {
        if (context != null) {
            get(context).edit().putStringSet(key, value).apply()
        }
    }

    @JvmStatic
    fun remove(context: Context?, key: String) {
        if (context == null) return
        get(context).edit().remove(key).apply()
    }

    @JvmStatic
    fun createKeyForCameraType(key: String): String {
        // Builds key + "_" + the current controller facing, so each camera keeps its own value.
        return createKeyForCameraType(key, CameraController.getInstance().cameraFacing)
    }

    /**
     * Both facings' flash keys are removed because either may have been written. This method calls
     * get directly, so a null context is not accepted here.
     */
    @JvmStatic
    fun onLogout(context: Context) {
        get(context).edit()
            .remove(LAST_CAMERA_TYPE)
            .remove(SAVE_TO_YXBJ)
            .remove(WATER_MARK_SWITCH)
            .remove(createKeyForCameraType(LAST_FLASH_MODE, CameraFacing.BACK))
            .remove(createKeyForCameraType(LAST_FLASH_MODE, CameraFacing.FRONT))
            .remove(EXPIRED_DIALOG_SHOW_COUNT)
            .remove(CLOUD_LAST_SYNC_TIME)
            .commit()
    }

    private fun createKeyForCameraType(key: String, cameraType: CameraFacing): String {
        return key + "_" + cameraType
    }

    private fun saveOsVersion() {
        // Called only from get after the field is assigned, so the safe calls do not skip the
        // write there.
        cameraPreferences?.edit()?.putInt(OS_VERSION, Build.VERSION.SDK_INT)?.apply()
    }

    private fun onOsUpgrade() {
        // After these removals, later reads of these keys see them as unset.
        cameraPreferences?.edit()
            ?.remove(CAMERA_PARAMETERS_TRACKED)
            ?.remove(AUTO_CAPTURE_CAPABLE_TRACKED)
            ?.remove(PROCESSING_DURATION)
            ?.remove(SLOW_JPEG_SIZES)
            ?.apply()
    }

    /**
     * Clears the current and restore document guids and the per-feature names. CURRENT_FILE_TYPE
     * and PREVIEW_IMAGE_LIST are kept.
     */
    fun clearCachedPreviewInfo(context: Context?) {
        if (context == null) return
        get(context).edit()
            .remove(CURRENT_DOCUMENT_GUID)
            .remove(RESTORE_DOCUMENT_GUID)
            .remove(CURRENT_DOCUMENT_NAME)
            .remove(CURRENT_CERTIFICATE_NAME)
            .remove(CURRENT_OCR_EXTRACT_NAME)
            .remove(CURRENT_TABLE_OCR_NAME)
            .remove(CURRENT_TRANSLATE_OCR_NAME)
            .remove(CURRENT_PUZZLE_IMAGE_NAME)
            .remove(CURRENT_ERASE_WRITE_NAME)
            .commit()
    }
}
