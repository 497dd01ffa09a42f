package app.rx

import io.reactivex.disposables.Disposable
import io.reactivex.disposables.b_2

/**
 * Readable name for calling c with a disposable on b_2.
 */
fun b_2.addDisposable(disposable: Disposable) {
    this.c(disposable)
}
