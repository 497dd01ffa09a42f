/*
 * Turns SharedPreferences change callbacks into an RxJava Observable of key-change events. Each
 * subscription registers its own listener, which stays attached until that subscription is
 * disposed.
 */
package com.evernote.preferences

import android.content.SharedPreferences
import io.reactivex.disposables.Disposables
import io.reactivex.Observable

class SharedPreferencesObservable private constructor(private val preferences: SharedPreferences) {

    companion object {
        @JvmStatic
        fun create(preferences: SharedPreferences) = SharedPreferencesObservable(preferences)
    }

    data class ChangeEvent(val preferences: SharedPreferences, val key: String)

    fun observeChanges(): Observable<ChangeEvent> {
        return Observable.create { emitter ->
            val listener = SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
                if (key != null) {
                    emitter.onNext(ChangeEvent(sharedPreferences, key))
                }
            }

            preferences.registerOnSharedPreferenceChangeListener(listener)

            // Disposal unregisters the listener; without it each subscription would leave a
            // listener attached.
            emitter.setDisposable(Disposables.fromRunnable {
                preferences.unregisterOnSharedPreferenceChangeListener(listener)
            })
        }
    }
}
