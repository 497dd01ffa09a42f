package note.merge;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.android.edam.HashUtil;
import com.evernote.client.Account2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A note's row of the notes (or linked_notes) table, column name to value: the base of a
 * three-way merge. Integers are kept as Long, reals as Double and blobs (the content hash) as
 * hex strings; null columns are left out. The note's tag guids come with it. It is written to
 * and read back from a JSON file (draft/n1.json), which gives the numbers back as Integer, Long or
 * Double.
 */
public class NoteSnapshot {
    private static final String KEY_VALUES = "values";
    private static final String KEY_TAG_GUIDS = "tag_guids";

    public final HashMap<String, Object> values = new HashMap<>();
    public final List<String> tagGuids = new ArrayList<>();

    /**
     * The note's current row and tags; an unknown guid leaves both empty.
     */
    public NoteSnapshot(Account2 account, String noteGuid, boolean isLinked) throws IOException {
        SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
        Cursor cursor = db.query(isLinked ? "linked_notes" : "notes", null, "guid=?", new String[]{noteGuid},
                null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            values.put(cursor.getColumnName(i), cursor.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            values.put(cursor.getColumnName(i), cursor.getDouble(i));
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            values.put(cursor.getColumnName(i), cursor.getString(i));
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            values.put(cursor.getColumnName(i), HashUtil.encodeHash(cursor.getBlob(i)));
                            break;
                        default:
                            break;
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        List<String> noteTags = account.getResourceProvider().getTagGuidsForNote(noteGuid, isLinked);
        if (noteTags != null) {
            tagGuids.addAll(noteTags);
        }
    }

    /**
     * A snapshot written earlier by {@link #writeTo(File)}.
     */
    public NoteSnapshot(File file) throws IOException, JSONException {
        byte[] bytes = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } finally {
            in.close();
        }
        JSONObject json = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
        JSONObject row = json.getJSONObject(KEY_VALUES);
        Iterator<String> keys = row.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = row.get(key);
            if (value != JSONObject.NULL) {
                values.put(key, value);
            }
        }
        JSONArray tags = json.optJSONArray(KEY_TAG_GUIDS);
        if (tags != null) {
            for (int i = 0; i < tags.length(); i++) {
                tagGuids.add(tags.getString(i));
            }
        }
    }

    public void writeTo(File file) throws IOException, JSONException {
        JSONObject row = new JSONObject();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            row.put(entry.getKey(), entry.getValue());
        }
        JSONObject json = new JSONObject();
        json.put(KEY_VALUES, row);
        json.put(KEY_TAG_GUIDS, new JSONArray(tagGuids));
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }
}
