package com.obnevio.main.presenter

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Builds the MainPresenter for ViewModelProviders.
 */
class MainPresenterFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return MainPresenter() as T
    }
}
