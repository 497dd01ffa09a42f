package bitmaputil;

import java.io.Serializable;

/**
 * A pair of values that can be kept in serialized state, such as an undo operation.
 */
public class SerializablePair<F, S> implements Serializable {
    public final F first;
    public final S second;

    public SerializablePair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
