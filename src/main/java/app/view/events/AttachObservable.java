/*
 * Turns a view's window attach or detach callbacks into an Observable of one shared marker value.
 * Each subscription builds its own listener, hands it to the observer as the Disposable, then
 * registers it on the view. Disposing unregisters it, so the stream never completes or errors on
 * its own and ends only by disposal.
 */
package app.view.events;

import android.view.View;

import io.reactivex.Observable;
import io.reactivex.Observer;

// Emits on attach when attachOnly is set, otherwise on detach
final class AttachObservable extends Observable<Object> {
    private final View view;
    private final boolean attachOnly;

    AttachObservable(View view, boolean attachOnly) {
        this.view = view;
        this.attachOnly = attachOnly;
    }

    @Override protected void subscribeActual(Observer<? super Object> observer) {
        if (!com.jakewharton.rxbinding2.internal.Preconditions.checkMainThread(observer)) {
            return;
        }
        AttachListener listener = new AttachListener(view, attachOnly, observer);
        // Hands over the disposable before registering. If the observer disposes at once, the
        // isDisposed checks in the callbacks still keep events from reaching it.
        observer.onSubscribe(listener);
        view.addOnAttachStateChangeListener(listener);
    }

    static final class AttachListener extends io.reactivex.android.MainThreadDisposable
            implements View.OnAttachStateChangeListener {
        private final View view;
        private final boolean attaching;
        private final Observer<? super Object> observer;

        AttachListener(View view, boolean attaching, Observer<? super Object> observer) {
            this.view = view;
            this.attaching = attaching;
            this.observer = observer;
        }

        @Override protected void onDispose() {
            view.removeOnAttachStateChangeListener(this);
        }

        @Override public void onViewAttachedToWindow(View v) {
            if (attaching && !isDisposed()) {
                observer.onNext(com.jakewharton.rxbinding2.internal.Notification.INSTANCE);
            }
        }

        @Override public void onViewDetachedFromWindow(View v) {
            if (!attaching && !isDisposed()) {
                observer.onNext(com.jakewharton.rxbinding2.internal.Notification.INSTANCE);
            }
        }

    }
}
