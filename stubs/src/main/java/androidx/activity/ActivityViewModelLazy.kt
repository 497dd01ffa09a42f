// Stands for activity-ktx's androidx.activity.viewModels (activity-ktx is not served): the lazy
// ViewModel of a ComponentActivity, from lifecycle-viewmodel-ktx's ViewModelLazy.
@file:JvmName("ActivityViewModelLazyKt")

package androidx.activity

import androidx.annotation.MainThread
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider

@MainThread
inline fun <reified VM : ViewModel> ComponentActivity.viewModels(
    noinline factoryProducer: (() -> ViewModelProvider.Factory)? = null
): Lazy<VM> {
    val factoryPromise = factoryProducer ?: { defaultViewModelProviderFactory }
    return ViewModelLazy(VM::class, { viewModelStore }, factoryPromise)
}
