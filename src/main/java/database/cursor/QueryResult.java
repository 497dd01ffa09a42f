package database.cursor;

import androidx.annotation.Nullable;

import java.util.NoSuchElementException;

/**
 * The value read from the first row of a query, or nothing when the query had no row.
 */
public final class QueryResult<T> {

    private static final QueryResult<?> EMPTY = new QueryResult<>(null, false);

    @Nullable
    private final T value;
    private final boolean present;

    private QueryResult(@Nullable T value, boolean present) {
        this.value = value;
        this.present = present;
    }

    /**
     * A result holding the value read from a row; the value itself may be null.
     */
    public static <T> QueryResult<T> of(@Nullable T value) {
        return new QueryResult<>(value, true);
    }

    @SuppressWarnings("unchecked")
    public static <T> QueryResult<T> empty() {
        return (QueryResult<T>) EMPTY;
    }

    /**
     * True when the query had a row.
     */
    public boolean isPresent() {
        return present;
    }

    /**
     * The value read; throws NoSuchElementException when the query had no row.
     */
    public T get() {
        if (!present) {
            throw new NoSuchElementException("query returned no row");
        }
        return value;
    }

    /**
     * The value read, or other when the query had no row.
     */
    public T orElse(T other) {
        return present ? value : other;
    }

    @Nullable
    public T orNull() {
        return present ? value : null;
    }
}
