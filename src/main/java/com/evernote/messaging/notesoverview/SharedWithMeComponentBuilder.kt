package com.evernote.messaging.notesoverview

import androidx.lifecycle.ViewModel
import com.evernote.android.arch.mvvm.dagger.ViewModelFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Provider

/**
 * Builds the shared-with-me component for one fragment: a view model for the fragment's account,
 * reading on the io scheduler.
 */
class SharedWithMeComponentBuilder : SharedWithMeComponent.Builder {
    private var fragment: SharedWithMeFragment? = null

    override fun fragment(fragment: SharedWithMeFragment): SharedWithMeComponent.Builder {
        this.fragment = fragment
        return this
    }

    override fun build(): SharedWithMeComponent {
        val fragment = checkNotNull(fragment) { "fragment must be set" }
        return Component(fragment)
    }

    private class Component(private val fragment: SharedWithMeFragment) : SharedWithMeComponent {
        override fun inject(fragment: SharedWithMeFragment) {
            val account = this.fragment.account
            fragment.factory = ViewModelFactory(mutableMapOf<Class<out ViewModel>, Provider<ViewModel>>(
                    SharedWithMeViewModel::class.java to Provider { SharedWithMeViewModel(account, Schedulers.io()) }))
            fragment.mainThreadScheduler = AndroidSchedulers.mainThread()
        }
    }
}
