/*
 * Shared no-op transition and factory. transition never touches the callback and returns false,
 * and the factory returns the same singleton for every data source. The unchecked casts let one
 * instance serve every resource type, because neither object uses R.
 */
package image.transition;

import com.bumptech.glide.load.DataSource;

public class NoTransition<R> implements Transition<R> {

    static final NoTransition<?> transitionInstance = new NoTransition<>();

    private static final TransitionFactory<?> transitionFactoryInstance = new NoTransitionFactory<>();

    @SuppressWarnings("unchecked")
    public static <R> Transition<R> getTransition() {
        return (Transition<R>) transitionInstance;
    }

    @SuppressWarnings("unchecked")
    public static <R> TransitionFactory<R> getTransitionFactory() {
        return (TransitionFactory<R>) transitionFactoryInstance;
    }

    @Override
    public boolean transition(R current, Callback adapterView) {
        return false;
    }

    public static class NoTransitionFactory<R> implements TransitionFactory<R> {
        @SuppressWarnings("unchecked")
        @Override
        public Transition<R> build(DataSource dataSource, boolean isFirstResource) {
            // Returns the transition singleton instead of creating a new one for each build.
            return (Transition<R>) transitionInstance;
        }
    }
}
