/*
 * Lets onNext, onError and onComplete arrive from several threads while the wrapped observer sees
 * them one at a time. A caller that finds no one emitting claims the emitting flag and delivers
 * directly; callers that find it taken append their signal to a queue under the object lock, and
 * the emitting onNext drains that queue. After a terminal signal, done makes later calls return,
 * with extra errors sent to RxJavaPlugins. Disposal goes straight to the upstream.
 */
package rx.observer;

import io.reactivex.internal.util.NotificationLite;

import io.reactivex.Observer;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.plugins.RxJavaPlugins;

public final class SerializingObserver<T> implements Observer<T>, io.reactivex.disposables.Disposable {

    /** The actual dowstream observer. */
    final Observer<? super T> downstream;
    /** Indicate an error occurred so no further events should happen. */
    volatile boolean done;
    /** Indicates that onNext was called and we are in drain mode. */
    boolean emitting;
    /** If not null, it holds events that couldn't be emitted just yet. */
    io.reactivex.internal.util.AppendOnlyLinkedArrayList<Object> queue;

    final boolean delayError;
    io.reactivex.disposables.Disposable upstream;

    /**
     * Takes the whole queue under the lock and replays it outside; emitting is cleared only once
     * the queue is found empty, so items added during a replay are caught on the next pass. accept
     * returns true after a terminal signal, ending the loop with emitting still set so nothing
     * more is delivered.
     */
    void drainQueue() {
        io.reactivex.internal.util.AppendOnlyLinkedArrayList<Object> localQueue;
        while (true) {
            synchronized (this) {
                localQueue = queue;
                if (localQueue == null) {
                    emitting = false;
                    return;
                }
                queue = null;
            }

            if (localQueue.accept(downstream)) {
                break;
            }
        }
    }

    /**
     * Construct a SerializingObserver by wrapping the given actual Observer.
     *
     * @param actual the actual Observer
     */
    public SerializingObserver(Observer<? super T> actual) {
        this(actual, false);
    }

    /**
     * Construct a SerializingObserver by wrapping the given actual Observer and optionally
     * delaying an onError
     * event through the queue.
     *
     * @param actual      the actual Observer
     * @param delayError  if true, an onError event is not skipping the queue
     */
    public SerializingObserver(Observer<? super T> actual, boolean delayError) {
        this.downstream = actual;
        this.delayError = delayError;
    }

    @Override
    public void onSubscribe(io.reactivex.disposables.Disposable d) {
        // validate refuses a second Disposable, disposing it, so downstream.onSubscribe runs at
        // most once.
        if (DisposableHelper.validate(upstream, d)) {
            this.upstream = d;

            downstream.onSubscribe(this);
        }
    }

    @Override
    public void dispose() {
        // upstream is null until onSubscribe has run.
        upstream.dispose();
    }

    @Override
    public boolean isDisposed() {
        return upstream.isDisposed();
    }

    @Override
    public void onNext(T t) {
        if (done) {
            return;
        }
        // A null value disposes the upstream and becomes an error instead.
        if (t == null) {
            upstream.dispose();
            onError(new NullPointerException("onNext called with null. Null values are generally not allowed in 2.x operators and sources."));
            return;
        }
        synchronized (this) {
            if (done) {
                return;
            }
            if (emitting) {
                io.reactivex.internal.util.AppendOnlyLinkedArrayList<Object> q = queue;
                if (q == null) {
                    // The queue is made lazily, four slots per linked chunk.
                    q = new io.reactivex.internal.util.AppendOnlyLinkedArrayList<Object>(4);
                    queue = q;
                }
                q.add(NotificationLite.next(t));
                return;
            }
            emitting = true;
        }

        // Delivered outside the lock, so other threads queue rather than wait while the downstream
        // runs.
        downstream.onNext(t);

        drainQueue();
    }

    @Override
    public void onError(Throwable t) {
        if (done) {
            RxJavaPlugins.onError(t);
            return;
        }
        boolean reportError;
        synchronized (this) {
            if (done) {
                reportError = true;
            } else {
                if (emitting) {
                    done = true;
                    io.reactivex.internal.util.AppendOnlyLinkedArrayList<Object> q = queue;
                    if (q == null) {
                        q = new io.reactivex.internal.util.AppendOnlyLinkedArrayList<Object>(4);
                        queue = q;
                    }
                    Object err = NotificationLite.error(t);
                    // Without delayError the error goes to the front and the drain stops there, so
                    // queued items are not delivered; with it the error follows them.
                    if (delayError) {
                        q.add(err);
                    } else {
                        q.setFirst(err);
                    }
                    return;
                }
                done = true;
                // emitting stays set for good, so nothing can follow the terminal signal.
                emitting = true;
                reportError = false;
            }
        }
        // True when another thread finished between the unlocked check and the lock.
        if (reportError) {
            RxJavaPlugins.onError(t);
            return;
        }

        downstream.onError(t);
    }

    @Override
    public void onComplete() {
        if (done) {
            return;
        }
        synchronized (this) {
            if (done) {
                return;
            }
            if (emitting) {
                io.reactivex.internal.util.AppendOnlyLinkedArrayList<Object> q = queue;
                if (q == null) {
                    q = new io.reactivex.internal.util.AppendOnlyLinkedArrayList<Object>(4);
                    queue = q;
                }
                // done stays false here; the drain stops at this completion, so anything queued
                // after it is dropped.
                q.add(NotificationLite.complete());
                return;
            }
            done = true;
            emitting = true;
        }
        downstream.onComplete();
    }
}
