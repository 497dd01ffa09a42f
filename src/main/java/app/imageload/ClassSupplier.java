package app.imageload;

import androidx.annotation.NonNull;

/**
 * Creates a new T on each get() through the class's no-argument constructor.
 */
public class ClassSupplier<T> implements Supplier<T> {
    private Class<? extends T> newInstance;

    public ClassSupplier(@NonNull Class<? extends T> clazz) {
        newInstance = clazz;
    }

    @Override
    public T get() throws IllegalAccessException, InstantiationException {
        // Needs an accessible no-argument constructor, otherwise the reflective call throws.
        return newInstance.newInstance();
    }
}
