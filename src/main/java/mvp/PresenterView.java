package mvp;

/**
 * The view side of a {@link Presenter}: whatever the presenter shows its data on.
 */
public interface PresenterView {
}
