package com.evernote.help;

/**
 * Container for a value that can only be loaded/refreshed on demand.
 */
public abstract class LazyValue<T> {

    protected T value = null;

    /**
     * Returns the current value, refreshing it if necessary.
     */
    public final synchronized T get() {
        // The check and the load run under this object's lock, so two callers never load at the
        // same time and get() waits for an ongoing load.
        if (isStale()) {
            load();
        }
        return value;
    }

    /**
     * Called whenever the value needs to be refreshed.
     * This operation MUST be thread-safe!
     */
    protected abstract void load();

    /**
     * Returns true if the value needs to be refreshed.
     * This operation MUST be thread-safe!
     */
    protected abstract boolean isStale();

}
