package app.view.events;

import android.view.View;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import io.reactivex.Observable;

/**
 * Static factory methods for creating observables for {@link View} events.
 */
public final class ViewEvents {
    /**
     * Create an observable of click events on {@code view}.
     *
     * <em>Warning:</em> The created observable keeps a strong reference to {@code view}. Unsubscribe
     * to free this reference.
     */
    @CheckResult @NonNull
    public static Observable<Object> clicks(@NonNull View view) {
        // Installs through setOnClickListener, so it replaces any click listener already on the
        // view.
        java.util.Objects.requireNonNull(view, "view == null");
        return new ClickObservable(view);
    }

    /**
     * Create an observable of {@code detach} events on {@code view}.
     *
     * @see View#addOnAttachStateChangeListener
     */
    @CheckResult @NonNull
    public static Observable<Object> detaches(@NonNull View view) {
        // Passes false, so the observable emits on detach rather than attach.
        java.util.Objects.requireNonNull(view, "view == null");
        return new AttachObservable(view, false);
    }
}
