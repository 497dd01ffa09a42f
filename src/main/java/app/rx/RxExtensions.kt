package app.rx

import io.reactivex.disposables.Disposable
import io.reactivex.disposables.CompositeDisposable

/**
 * Readable name for calling add with a disposable on CompositeDisposable.
 */
fun CompositeDisposable.addDisposable(disposable: Disposable) {
    this.add(disposable)
}
