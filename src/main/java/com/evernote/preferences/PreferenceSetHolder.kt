/*
 * Static accessor that always resolves the preference set to AppPreferences.
 */
package com.evernote.preferences

abstract class PreferenceSetHolder {

    companion object {
        @JvmStatic
        val preferences: PreferenceSet get() = AppPreferences
    }
}
