package image.transition;

public interface TransitionFactory<R> {
    /**
     * May return a shared instance, not a new one per call.
     */
    Transition<R> build(q0.a dataSource, boolean isFirstResource);
}
