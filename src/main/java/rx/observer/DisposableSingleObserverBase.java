/*
 * The same once-only Disposable handling as the Observer base, for a SingleObserver: the first
 * upstream is stored atomically, onStart runs on it, and dispose and isDisposed use it.
 */
package rx.observer;

import io.reactivex.internal.util.EndConsumerHelper;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.SingleObserver;
import io.reactivex.internal.disposables.DisposableHelper;

public abstract class DisposableSingleObserverBase<T> implements SingleObserver<T>, io.reactivex.disposables.Disposable {

    final AtomicReference<io.reactivex.disposables.Disposable> disposable = new AtomicReference<io.reactivex.disposables.Disposable>();

    @Override
    public final void onSubscribe(io.reactivex.disposables.Disposable d) {
        if (EndConsumerHelper.setOnce(this.disposable, d, getClass())) {
            onStart();
        }
    }

    @Override
    public final void dispose() {
        // Disposing before onSubscribe leaves the DISPOSED marker in place, so a later onSubscribe
        // disposes the incoming Disposable and skips onStart.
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
