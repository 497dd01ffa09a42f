/*
 * Resolves a display name for a content Uri. It queries the ContentResolver and reads the
 * "_display_name" column from the first row. When the query returns no cursor, it falls back to
 * the Uri's last path segment, but only if that segment has a ".pdf" extension. It returns null
 * when neither source gives a name.
 */
package app.pdfname;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.text.DateFormat;

public class DisplayNameResolver {
  private DateFormat dateFormat;

  public DisplayNameResolver() {
    dateFormat = DateFormat.getDateTimeInstance(1, 1);
  }

  private String queryDisplayName(Cursor cursor) {
    String displayName = null;
    try {
      // An empty cursor or a missing column leaves the result null.
      if (cursor.moveToFirst()) {
        int columnIndex = cursor.getColumnIndex("_display_name");
        if (columnIndex >= 0) {
          displayName = cursor.getString(columnIndex);
        }
      }
    } finally {
      cursor.close();
    }
    return displayName;
  }

  // Used when the resolver has no cursor: accepts the last path segment only if it ends in ".pdf".
  private String fileNameFromUri(Uri uri) {
    String fullName = uri.getLastPathSegment();
    // The extension check ignores case: "Report.PDF" yields ".pdf" and is returned unchanged,
    // while any segment shorter than four characters yields null.
    if (fullName.length() >= 4) {
      String extension = fullName.substring(fullName.length() - 4, fullName.length()).toLowerCase();
      if (extension.equals(".pdf")) return fullName;
    }
    return null;
  }

  public String resolveName(Uri data, ContentResolver resolver) {
    String name = null;
    Cursor cursor = resolver.query(data, null, null, null, null);
    if (cursor != null) {
      try {
        name = queryDisplayName(cursor);
      } finally {
        cursor.close();
      }
    } else {
      name = fileNameFromUri(data);
    }
    return name;
  }
}
