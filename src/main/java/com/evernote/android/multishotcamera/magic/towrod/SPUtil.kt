/*
 * Reads and writes preferences from PreferenceStore for the application context through static
 * companion methods. A quota string is kept under one fixed key and reads as "-1" when absent.
 * Long values are kept under tags the caller passes and read as 0 when absent, and delete removes
 * any key, the quota key included.
 */
package com.evernote.android.multishotcamera.magic.towrod

import com.evernote.Evernote
import com.evernote.PreferenceStore

class SPUtil {
    companion object {
        private const val MATERIAL_USED_QUOTA = "MATERIAL_USED_QUOTA"
        fun delete(tag: String) {
            PreferenceStore.getPreferences(Evernote.getAppContext()).edit().remove(tag).apply()
        }

        fun save(usedQuota: String) {
            PreferenceStore.getPreferences(Evernote.getAppContext()).edit().putString(MATERIAL_USED_QUOTA, usedQuota).apply()
        }

        fun load(): String {
            return PreferenceStore.getPreferences(Evernote.getAppContext()).getString(MATERIAL_USED_QUOTA, "-1")!!
        }

        fun save(tag: String, l: Long) {
            PreferenceStore.getPreferences(Evernote.getAppContext()).edit().putLong(tag, l).apply()
        }

        fun load(tag: String): Long {
            return PreferenceStore.getPreferences(Evernote.getAppContext()).getLong(tag, 0L)
        }
    }

}
