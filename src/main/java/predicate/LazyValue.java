package predicate;

/**
 * A value computed on the first get() and kept after that.
 */
public abstract class LazyValue<T> {

    private volatile boolean computed;
    private T value;

    public final T get() {
        if (!computed) {
            synchronized (this) {
                if (!computed) {
                    value = compute();
                    computed = true;
                }
            }
        }
        return value;
    }

    protected abstract T compute();
}
