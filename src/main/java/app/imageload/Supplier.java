package app.imageload;

public interface Supplier<T> {
    /**
     * Each call may throw the reflective exceptions that a class-based supplier raises.
     */
    T get() throws IllegalAccessException, InstantiationException;
}
