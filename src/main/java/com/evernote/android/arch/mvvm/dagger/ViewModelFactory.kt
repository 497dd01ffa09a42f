/*
 * Creates ViewModels for ViewModelProvider by looking up a Provider keyed by the requested class
 * in a map supplied by the caller; unknown classes throw IllegalArgumentException.
 */
package com.evernote.android.arch.mvvm.dagger

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Provider

class ViewModelFactory(private val viewModelsMap: MutableMap<Class<out ViewModel>, Provider<ViewModel>>) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Lookup is by exact class, so a subclass or interface not used as a key is not found.
        val creator = viewModelsMap[modelClass]

        if (creator == null) {
            throw IllegalArgumentException("Unknown model class $modelClass, did you forget to add the module?")
        } else {
            // The cast is not checked here; it relies on each provider returning an instance of
            // its key class.
            @Suppress("UNCHECKED_CAST")
            return creator.get() as T
        }
    }
}
