/*
 * Wraps a view's click callback as an Observable that emits one shared marker object per click and
 * never completes. Subscribing on the main thread installs a fresh listener as the view's click
 * listener, and disposing sets that listener to null.
 */
package app.view.events;

import android.view.View;

import io.reactivex.Observable;
import io.reactivex.Observer;

final class ClickObservable extends Observable<Object> {
    private final View view;

    ClickObservable(View view) {
        this.view = view;
    }

    @Override protected void subscribeActual(Observer<? super Object> observer) {
        if (!com.jakewharton.rxbinding2.internal.Preconditions.checkMainThread(observer)) {
            return;
        }
        ClickListener listener = new ClickListener(view, observer);
        observer.onSubscribe(listener);
        // setOnClickListener replaces any listener already on the view, so a later subscription
        // takes over clicks from an earlier one.
        view.setOnClickListener(listener);
    }

    static final class ClickListener extends io.reactivex.android.MainThreadDisposable implements View.OnClickListener {
        private final View view;
        private final Observer<? super Object> observer;

        ClickListener(View view, Observer<? super Object> observer) {
            this.view = view;
            this.observer = observer;
        }

        @Override protected void onDispose() {
            view.setOnClickListener(null);
        }

        @Override public void onClick(View v) {
            if (!isDisposed()) {
                observer.onNext(com.jakewharton.rxbinding2.internal.Notification.INSTANCE);
            }
        }
    }
}
