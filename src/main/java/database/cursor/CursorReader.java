package database.cursor;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import io.reactivex.Emitter;

/**
 * Specifies how to read a {@link Cursor}. The cursor is always closed when you read from it.
 *
 * <p>You can couple a cursor reader with a {@link CursorMapper}. This decouples process of getting
 * the {@link Cursor} - which may be from SQL queries, content provider, or many other places - from
 * converting it into an object.
 *
 */
public class CursorReader {
    /**
     * A shared reader with no cursor. Reads on it return empty results, and closing it does
     * nothing.
     */
    private static final CursorReader EMPTY = new CursorReader(null);

    private final Cursor cursor;
    private boolean skipNulls = false;

    public CursorReader(Cursor cursor) {
        this.cursor = cursor;
    }

    private void closeCursor() {
        if (cursor != null) {
            cursor.close();
        }
    }


    private static boolean isEmpty(Cursor cursor) {
        return cursor == null || cursor.getCount() == 0;
    }

    /** Creates a reader for the provided {@link Cursor}. */
    public static CursorReader of(Cursor cursor) {
        // An empty cursor is closed at once and swapped for EMPTY, so no later read touches it.
        if (isEmpty(cursor)) {
            if (cursor != null) {
                cursor.close();
            }
            return EMPTY;
        }
        return new CursorReader(cursor);
    }

    /**
     * Appends all rows to the collection, converting them with the cursor mapper. This advances the
     * cursor to its very last row.
     */
    private <ResultT, CollT extends Collection<ResultT>> CollT appendRows(
            CursorMapper<ResultT> cursorMapper, CollT list) {
        // moveToNext continues from the current position, so a cursor that was already advanced
        // yields only its remaining rows.
        while (cursor.moveToNext()) {
            ResultT result = cursorMapper.convert(cursor);
            // Null rows are kept unless ignoreNulls() was called.
            if (result == null && skipNulls) {
                continue;
            }
            list.add(result);
        }
        return list;
    }

    /**
     * Returns the number of rows. Please note that this operation closes the cursor, so don't call it
     * before trying to map its results.
     */
    public int count() {
        try {
            return cursor == null ? 0 : cursor.getCount();
        } finally {
            closeCursor();
        }
    }

    /** Once enabled, a reader will skip over NULL rows (converted by mapper). */
    public CursorReader ignoreNulls() {
        this.skipNulls = true;
        return this;
    }

    /**
     * Emits all non-null cursor rows to an observer, then closes the cursor and completes the
     * {@link Emitter}'s stream.
     */
    <ResultT> void emitRows(
            CursorMapper<ResultT> cursorMapper, Emitter<? super ResultT> observer) {
        RuntimeException error = null;
        try {
            if (isEmpty(cursor)) {
                return;
            }

            // Null rows are always dropped here, whether or not ignoreNulls() was called.
            while (cursor.moveToNext()) {
                ResultT result = cursorMapper.convert(cursor);
                if (result != null) {
                    observer.onNext(result);
                }
            }
        } catch (RuntimeException e) {
            error = e;
        } finally {
            // The observer completes even when the cursor is empty. If the mapper throws, the
            // exception is delivered to the observer through onError instead.
            closeCursor();
            if (error != null) {
                observer.onError(error);
            } else {
                observer.onComplete();
            }
        }
    }

    /**
     * Fills a supplied collection with all the cursor rows, then closes the cursor.
     */
    public <ResultT, CollT extends Collection<ResultT>> CollT collectInto(
            CursorMapper<ResultT> cursorMapper, CollT collection) {
        try {
            // With an empty cursor, the supplied collection is returned untouched.
            return isEmpty(cursor) ? collection : appendRows(cursorMapper, collection);
        } finally {
            closeCursor();
        }
    }

    /**
     * Translates all rows of this cursor into a list, then closes the cursor.
     */
    public <ResultT> List<ResultT> toList(CursorMapper<ResultT> mapper) {
        try {
            // Empty results share an immutable list, so callers cannot add to it.
            return isEmpty(cursor)
                    ? Collections.<ResultT>emptyList()
                    : appendRows(mapper, new ArrayList<ResultT>(cursor.getCount()));
        } finally {
            closeCursor();
        }
    }

    /** Returns the first row in this cursor, if it's not empty. */
    public <ResultT> QueryResult<ResultT> first(CursorMapper<ResultT> mapper) {
        try {
            // Only the first row is read. A null mapped value is passed to QueryResult.of
            // unchanged.
            return (cursor == null || !cursor.moveToFirst())
                    ? QueryResult.<ResultT>empty()
                    : QueryResult.of(mapper.convert(cursor));
        } finally {
            closeCursor();
        }
    }
}
