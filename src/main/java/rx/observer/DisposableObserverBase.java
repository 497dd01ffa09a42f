/*
 * An Observer that is its own Disposable: the first upstream Disposable is stored atomically and
 * triggers the onStart hook, and dispose and isDisposed act on that stored reference.
 */
package rx.observer;

import io.reactivex.internal.util.EndConsumerHelper;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observer;
import io.reactivex.internal.disposables.DisposableHelper;

public abstract class DisposableObserverBase<T> implements Observer<T>, io.reactivex.disposables.Disposable {

    final AtomicReference<io.reactivex.disposables.Disposable> disposable = new AtomicReference<io.reactivex.disposables.Disposable>();

    @Override
    public final void onSubscribe(io.reactivex.disposables.Disposable d) {
        // setOnce rejects a second Disposable by disposing it and reporting a protocol error, so
        // onStart runs at most once.
        if (EndConsumerHelper.setOnce(this.disposable, d, getClass())) {
            onStart();
        }
    }

    @Override
    public final void dispose() {
        DisposableHelper.dispose(disposable);
    }

    @Override
    public final boolean isDisposed() {
        return disposable.get() == DisposableHelper.DISPOSED;
    }

    protected void onStart() {
        // default is no-op
    }
}
