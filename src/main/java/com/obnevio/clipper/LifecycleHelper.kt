package com.obnevio.clipper

import android.view.View
import io.reactivex.disposables.Disposable
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Hands the page's source code on to the fetcher, on the view's UI thread. A page that gives no
 * source code is fetched in speed mode. Once disposed, later source codes are ignored.
 */
class LifecycleHelper(private val view: View, private val fetcher: ClipFetcher) : Disposable {

    private val disposed = AtomicBoolean(false)

    /**
     * Called from the page's script bridge, off the UI thread.
     */
    fun onSourceCode(html: String?) {
        if (disposed.get()) {
            return
        }
        val speedMode = html.isNullOrBlank()
        view.post {
            if (!disposed.get()) {
                fetcher.fetchSource(speedMode)
            }
        }
    }

    override fun dispose() {
        disposed.set(true)
    }

    override fun isDisposed(): Boolean = disposed.get()
}
