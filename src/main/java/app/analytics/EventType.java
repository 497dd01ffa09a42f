package app.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * The type code of a message {@link Event}. Events reach the app only from the wire (the engine's
 * syncMessages call) and are passed on unchanged, so every code is kept as it came: findByValue
 * never returns null and getValue writes the same code back. Instances are shared per code, so
 * equal codes give the same object.
 */
public final class EventType implements Comparable<EventType> {

    private static final Map<Integer, EventType> BY_VALUE = new HashMap<>();

    private final int value;

    private EventType(int value) {
        this.value = value;
    }

    /**
     * Finds the EventType with the given integer value.
     */
    public static EventType findByValue(int value) {
        synchronized (BY_VALUE) {
            EventType type = BY_VALUE.get(value);
            if (type == null) {
                type = new EventType(value);
                BY_VALUE.put(value, type);
            }
            return type;
        }
    }

    public int getValue() {
        return value;
    }

    @Override
    public int compareTo(EventType other) {
        return Integer.compare(value, other.value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EventType && ((EventType) o).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
