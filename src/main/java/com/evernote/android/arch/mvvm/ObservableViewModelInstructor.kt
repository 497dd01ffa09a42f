/*
 * Forwards a LifecycleOwner's create, start and stop events to an ObservableViewModel once
 * registered as that owner's observer; the ViewModel's destroy runs from its own onCleared.
 */
package com.evernote.android.arch.mvvm

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

class ObservableViewModelInstructor(private val viewModel: ObservableViewModel<*, *>) : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    internal fun onCreate() {
        viewModel.create()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    internal fun onStart() {
        viewModel.start()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    internal fun onStop() {
        viewModel.stop()
    }
}
