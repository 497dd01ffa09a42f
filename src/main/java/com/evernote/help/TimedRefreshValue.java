package com.evernote.help;

/**
 * Container for a value that can only be refreshed on demand after a certain
 * amount of time has elapsed.
 */
public abstract class TimedRefreshValue<T> extends LazyValue<T> {
    private ElapsedTimer timer;
    private ValueChangeListener<T> listener;

    public TimedRefreshValue(long refreshThresholdMillis) {
        this(refreshThresholdMillis, null);
    }

    @Override
    protected final synchronized boolean isStale() {
        return timer.isExpired();
    }

    /**
     * Adds periodMillis to the timer's stored start time.
     */
    public final synchronized void addElapsed(long periodMillis) {
        timer.add(periodMillis);
    }

    public final synchronized void setListener(ValueChangeListener<T> listener) {
        this.listener = listener;
    }

    /**
     * The timer restarts even when the value is unchanged, so storing the same value still delays
     * the next reload.
     */
    public final synchronized void setValue(T newValue) {
        timer.markNow();
        final T oldValue = value;
        // Reference comparison: an equal but distinct object still counts as a change and notifies
        // the listener.
        if (oldValue != newValue) {
            value = newValue;
            if (listener != null) {
                listener.onValueChanged(oldValue, newValue);
            }
        }
    }

    /**
     * Creates a new auto refreshing value.
     *
     * @param refreshThresholdMillis how long to wait before refreshing
     * @param listener called whenever the value changes
     */
    public TimedRefreshValue(long refreshThresholdMillis, ValueChangeListener<T> listener) {
        timer = new ElapsedTimer(refreshThresholdMillis);
        setListener(listener);
    }

    public interface ValueChangeListener<T> {
        void onValueChanged(T oldValue, T newValue);
    }
}
