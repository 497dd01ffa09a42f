package start;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.Set;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

/**
 * Android's media provider (authority "media"), which Robolectric leaves out: an app inserts a row into a collection
 * (images, downloads ...), with its file in _data or one the provider picks (relative_path and display name under
 * the external storage) for the app to write through openOutputStream; the provider gives it an id, tells the
 * observers of the new item's Uri (a content-trigger job is one of them), answers queries of a collection or of one
 * item, opens the item's file and updates or deletes its row. A column that it doesn't keep is left out of a row;
 * a query that asks for one gives no cursor, as Robolectric gave before.
 */
public class HostMediaStore extends ContentProvider {

    private static final String[] COLUMNS = {"_data", "_display_name", "mime_type", "title", "description", "_size",
            "width", "height", "orientation", "duration", "date_added", "date_modified", "datetaken", "bucket_id",
            "bucket_display_name", "relative_path", "is_pending", "latitude", "longitude", "media_type"};

    private final Set<String> kept = new HashSet<>();
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, collection TEXT, "
                + TextUtils.join(", ", COLUMNS) + ")");
        kept.add("_id");
        for (String column : COLUMNS) {
            kept.add(column);
        }
        return true;
    }

    private ContentValues keptOf(ContentValues values) {
        ContentValues row = new ContentValues();
        for (String key : values == null ? new HashSet<String>() : values.keySet()) {
            if (kept.contains(key)) {
                row.put(key, values.getAsString(key));
            }
        }
        return row;
    }

    private static boolean isItem(Uri uri) {
        return uri.getLastPathSegment() != null && TextUtils.isDigitsOnly(uri.getLastPathSegment());
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = keptOf(values);
        long now = System.currentTimeMillis() / 1000;
        if (!row.containsKey(MediaStore.MediaColumns.DATE_ADDED)) {
            row.put(MediaStore.MediaColumns.DATE_ADDED, now);
        }
        if (!row.containsKey(MediaStore.MediaColumns.DATE_MODIFIED)) {
            row.put(MediaStore.MediaColumns.DATE_MODIFIED, now);
        }
        row.put("collection", uri.getPath());
        long id = db.insertOrThrow("files", null, row);
        if (!row.containsKey(MediaStore.MediaColumns.DATA)) {
            String dir = row.containsKey("relative_path") ? row.getAsString("relative_path")
                    : uri.getPath().contains("/images/") ? Environment.DIRECTORY_PICTURES
                    : uri.getPath().contains("/downloads") ? Environment.DIRECTORY_DOWNLOADS : Environment.DIRECTORY_DOCUMENTS;
            String name = row.containsKey("_display_name") ? row.getAsString("_display_name") : String.valueOf(id);
            ContentValues path = new ContentValues();
            path.put(MediaStore.MediaColumns.DATA, new File(new File(Environment.getExternalStorageDirectory(), dir), name).getPath());
            db.update("files", path, "_id = ?", new String[] {String.valueOf(id)});
        }
        Uri item = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(item, null);
        return item;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String where = isItem(uri) ? "_id = ?" : "collection = ?";
        String[] args = {isItem(uri) ? uri.getLastPathSegment() : uri.getPath()};
        if (!TextUtils.isEmpty(selection)) {
            where += " AND (" + selection + ")";
            String[] all = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
            all[0] = args[0];
            if (selectionArgs != null) {
                System.arraycopy(selectionArgs, 0, all, 1, selectionArgs.length);
            }
            args = all;
        }
        try {
            return db.query("files", projection, where, args, null, null, sortOrder);
        } catch (SQLiteException e) {
            return null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            File file = new File(cursor.getString(0));
            if (mode.contains("w")) {
                file.getParentFile().mkdirs();
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return isItem(uri) ? db.delete("files", "_id = ?", new String[] {uri.getLastPathSegment()}) : 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = keptOf(values);
        return isItem(uri) && row.size() > 0
                ? db.update("files", row, "_id = ?", new String[] {uri.getLastPathSegment()}) : 0;
    }
}
