package mvp;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import presenter.FitParams;

/**
 * A presenter that outlives its view: created once, attached to and detached from views until it
 * is destroyed. Its fields marked with @State are kept by the state store of the configuration
 * (see {@link #configure(FitParams)}).
 */
public abstract class Presenter<V extends PresenterView> {

    private static FitParams config = new FitParams.Builder().build();

    /**
     * Sets the configuration every presenter uses; called once at start-up.
     */
    public static void configure(@NonNull FitParams params) {
        config = params;
    }

    @NonNull
    public static FitParams getConfig() {
        return config;
    }

    private boolean created;
    private boolean destroyed;
    @Nullable
    private V view;

    public final void create() {
        if (created) {
            return;
        }
        created = true;
        onCreate();
    }

    /**
     * Attaches the view, creating the presenter first if needed. A view already attached is
     * detached first.
     */
    public final void attach(@NonNull V view) {
        if (destroyed) {
            throw new IllegalStateException("presenter is destroyed");
        }
        create();
        if (this.view != null) {
            detach();
        }
        this.view = view;
        onAttach(view);
    }

    public final void detach() {
        if (view == null) {
            return;
        }
        onDetach();
        view = null;
    }

    public final void destroy() {
        if (destroyed) {
            return;
        }
        detach();
        destroyed = true;
        onDestroy();
    }

    @Nullable
    public V getView() {
        return view;
    }

    public boolean isAttached() {
        return view != null;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    protected void onCreate() {
    }

    protected void onAttach(@NonNull V view) {
    }

    protected void onDetach() {
    }

    protected void onDestroy() {
    }
}
