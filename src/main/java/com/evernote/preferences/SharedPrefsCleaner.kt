/*
 * Recovers from an OutOfMemoryError by deleting oversized SharedPreferences XML files directly
 * from disk, sparing the default and per-account files.
 */
package com.evernote.preferences

import account2.AccountManager2
import android.content.Context
import com.evernote.PreferenceStore
import com.evernote.client.AppAccountInfo
import java.io.File

class SharedPrefsCleaner(private val context: Context, private val accountManager: AccountManager2) {

    fun clearAfterOutOfMemory(throwable: Throwable) {
        if (throwable !is OutOfMemoryError) return

        // The shared_prefs folder sits beside files/ under the app's data directory.
        val sharedPrefsDir = File(context.filesDir.parentFile, "shared_prefs")

        if (!sharedPrefsDir.exists()) {
            return
        }

        // Names carry the .xml suffix because they are compared with file names on disk.
        val defPrefsName = "${PreferenceStore.getDefaultPreferencesName(context)}.xml"

        // One protected name per account returned by the account manager; with no accounts, only
        // the default file is protected.
        val accPrefsNames = ArrayList<String>().apply {
            accountManager.getAccounts().forEach {
                add("${AppAccountInfo.prefFileName(it.id)}.xml")
            }
        }

        // delete oversized preference files, keeping the default and the account ones
        sharedPrefsDir.listFiles()
            .asSequence()
            .filter { it.isFile }
            .filter { it.length() > 1 * 1_000_000 }
            .filterNot { it.name == defPrefsName || accPrefsNames.contains(it.name) }
            .forEach { it.delete() }
    }
}
