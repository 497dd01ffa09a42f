/*
 * Copies the current row of a Cursor into plain Java objects, indexed by column, so the row can be
 * kept after the cursor moves on. MAPPER lets generic cursor-mapping code build one CursorRow per
 * row through fromCursor. Floats are kept as Double, integers as Long, text and NULL as String
 * (null for NULL), and blobs in a separate array.
 */
package com.evernote.ui.helper;

import static android.database.Cursor.FIELD_TYPE_BLOB;
import static android.database.Cursor.FIELD_TYPE_FLOAT;
import static android.database.Cursor.FIELD_TYPE_INTEGER;
import static android.database.Cursor.FIELD_TYPE_NULL;
import static android.database.Cursor.FIELD_TYPE_STRING;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import database.cursor.CursorMapper;

public class CursorRow {

	@NonNull
	public static final CursorMapper<CursorRow> MAPPER = new CursorMapper<CursorRow>() {
		@Nullable
		@Override
		public CursorRow convert(@NonNull final Cursor cursor) {
			return CursorRow.fromCursor(cursor);
		}
	};

	private CursorRow() {
	}

	/**
	 * Indexed by column. A blob column leaves its slot null here and stores its bytes in blobs
	 * instead.
	 */
	private Object[] values;
	/**
	 * Created lazily, at full column width, only when the first blob column is found, so rows
	 * without blobs keep it null.
	 */
	@Nullable
	private byte[][] blobs;

	/**
	 * Reads whichever row the cursor is on, so the caller must have positioned it. Example: a row
	 * (id INTEGER 7, title TEXT "a", score REAL 1.5) gives values {7L, "a", 1.5}.
	 */
	protected static CursorRow fromCursor(final Cursor cursor) {
		final int columnCount = cursor.getColumnCount();
		final CursorRow newCursor = new CursorRow();
		newCursor.values = new Object[columnCount];
		for (int i = 0; i < columnCount; i++) {
			switch (cursor.getType(i)) {
				case FIELD_TYPE_FLOAT:
					newCursor.values[i] = cursor.getDouble(i);
					break;
				case FIELD_TYPE_INTEGER:
					newCursor.values[i] = cursor.getLong(i);
					break;
				case FIELD_TYPE_BLOB:
					if (newCursor.blobs == null) {
						newCursor.blobs = new byte[columnCount][];
					}
					newCursor.blobs[i] = cursor.getBlob(i);
					break;
				case FIELD_TYPE_STRING:
				case FIELD_TYPE_NULL:
				default:
					newCursor.values[i] = cursor.getString(i);
					break;
			}
		}
		return newCursor;
	}

	/**
	 * Valid only for columns read as text or NULL. An integer or float column holds a Long or
	 * Double, so the cast throws ClassCastException. A blob column returns null.
	 */
	public String getString(final int index) {
		return (String)values[index];
	}
}
