/*
 * Declares how presenters are attached under a string id, how a bind is reported, and how text
 * messages are received.
 */
package app.presenter;

import androidx.annotation.NonNull;

import mvp.Presenter;
import mvp.PresenterView;

public interface PresenterBinder {

    @NonNull <V extends PresenterView, P extends Presenter<V>> P attachPresenter(@NonNull final P presenter, @NonNull String id);

    void onBind(@NonNull final Presenter presenter, @NonNull String id);

    void onMessage(@NonNull String message);

}
