/*
 * Turns the row at a cursor's current position into one value. The shared constants read column 0
 * as a string, long, int or boolean. Moving the cursor is left to the caller, such as
 * CursorReader.
 */
package database.cursor;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface CursorMapper<OutputT> {
    CursorMapper<String> STRING_MAPPER = new CursorMapper<String>() {
        @Override
        public String convert(@NonNull Cursor c) {
            return c.getString(0);
        }
    };
    CursorMapper<Long> LONG_MAPPER = new CursorMapper<Long>() {
        @Override
        public Long convert(@NonNull Cursor c) {
            return c.getLong(0);
        }
    };
    CursorMapper<Integer> INTEGER_MAPPER = new CursorMapper<Integer>() {
        @Override
        public Integer convert(@NonNull Cursor c) {
            return c.getInt(0);
        }
    };
    CursorMapper<Boolean> BOOLEAN_MAPPER = new CursorMapper<Boolean>() {
        @Override
        public Boolean convert(@NonNull Cursor c) {
            // Any positive int maps to true; zero and negative values map to false.
            return c.getInt(0) > 0;
        }
    };

    /** Converts a row pointed to by {@code c.getPosition()} into the output type. */
    @Nullable
    OutputT convert(@NonNull Cursor c);
}
