/*
 * A FileProvider whose query results carry every column the base provider returns plus a `_data`
 * column when that column is missing. `query` lets the base class build its cursor, widens the
 * column list with `ensureDataColumn`, copies every row into an in-memory `MatrixCursor` and
 * closes the original cursor before returning the copy.
 */
package com.evernote.util;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.util.Arrays;

/**
 * A {@link androidx.core.content.FileProvider} whose query results always contain a _data column.
 */
public class ENFileProvider extends FileProvider {

  // Adjust the query string array to include the _data column
  private static String[] ensureDataColumn(String[] projection) {
    // Returns the same array when `_data` is already present, so the column never appears twice.
    for (String str : projection) {
      if (MediaStore.MediaColumns.DATA.equals(str)) {
        return projection;
      }
    }

    // For example, base columns `_display_name` and `_size` become a three-entry array whose last
    // entry is `_data`.
    final String[] projectionWithData = Arrays.copyOf(projection, projection.length + 1);
    projectionWithData[projection.length] = MediaStore.MediaColumns.DATA;
    return projectionWithData;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    Cursor wrapperCursor = null;
    try {
      wrapperCursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
      String[] columnNames = wrapperCursor.getColumnNames();
      // The widened list is built from the columns the base cursor actually returned, not from the
      // caller's projection.
      String[] projectionWithData = ensureDataColumn(columnNames);
      MatrixCursor cursor = new MatrixCursor(projectionWithData, wrapperCursor.getCount());

      wrapperCursor.moveToPosition(-1);
      while (wrapperCursor.moveToNext()) {
        MatrixCursor.RowBuilder rowBuilder = cursor.newRow();
        // Only the original columns are filled, so the appended `_data` column receives no value;
        // every value is read with `getString`, so numbers come back as text.
        for (int i = 0; i < columnNames.length; i++) {
          rowBuilder.add(wrapperCursor.getString(i));
        }
      }

      return cursor;
    } finally {
      // Closing the source is fine because the returned `MatrixCursor` already holds its own
      // copies of the rows.
      if (wrapperCursor != null) {
        wrapperCursor.close();
      }
    }
  }
}
