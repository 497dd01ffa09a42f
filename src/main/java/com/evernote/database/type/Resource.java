/*
 * Holds the metadata of one note attachment and converts it between four forms: a database row, a
 * JSON object, a Parcel and a copy of another instance. The cursor constructor, reached through
 * CURSOR_CONVERTER, fills it from query results. The JSON constructor and toJson form a pair in
 * which default-valued numeric fields are left out and restored on read. The Parcel constructor
 * and writeToParcel form a pair that must read exactly what the other writes, in the same order,
 * with the ink signature carried as nested JSON text.
 */
package com.evernote.database.type;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.edam.HashUtil;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import app.graphics.PageSignature;

import org.json.JSONException;
import org.json.JSONObject;

import database.cursor.CursorMapper;

public class Resource implements Parcelable {

    public String guid;
    public String noteGuid;
    public String resourceFile;
    public String recoDataFile;
    public String mime;
    /**
     * Width, height and usn default to 0, which toJson treats as unset and does not write.
     */
    public int width = 0;
    public int height = 0;
    public int usn = 0;
    /**
     * Raw hash bytes; JSON stores them as an ISO-8859-1 string and getHashHex renders them as hex.
     */
    public byte[] hash = null;
    /**
     * -1 marks an unknown length; toJson writes no length key while it holds -1.
     */
    public long length = -1L;
    public boolean cached = false;
    public boolean dirty = false;
    public String altText;
    public String fileName = null;
    public String sourceUrl;
    public boolean flagged;
    public boolean isLinked;
    /**
     * String-valued extras; stays null when a JSON app_data object has no keys.
     */
    public Bundle appData = null;
    /**
     * In the cursor and Parcel forms this is parsed from JSON text and left null when that text
     * fails to parse.
     */
    public PageSignature inkSignature;


    public static final CursorMapper<Resource> CURSOR_CONVERTER = new CursorMapper<Resource>() {
        @Nullable
        @Override
        public Resource convert(@NonNull Cursor cursor) {
            // getColumnIndex returns -1 for an absent column, so the mere presence of
            // linked_notebook_guid in the projection marks the row as linked; one mapper serves
            // result sets with or without that column.
            boolean isLinked = cursor.getColumnIndex("linked_notebook_guid") != -1 ;

            return new Resource(cursor, isLinked);
        }
    };

    public Resource() {
    }

    public Resource(byte[] hash, String mime) {
        this.hash = hash;
        this.mime = mime;
    }

    /**
     * Both branches read the same columns by name, and the only difference is that the linked
     * branch sets isLinked. Every listed column must be in the cursor's projection, since a
     * missing one yields index -1.
     */
    public Resource(Cursor cursor, boolean isLinked) {
        if (isLinked) {
            this.isLinked = true;
            this.guid = cursor.getString(cursor.getColumnIndex("guid"));

            this.noteGuid = cursor.getString(cursor.getColumnIndex("note_guid"));

            this.resourceFile = cursor.getString(cursor.getColumnIndex("resource_file"));

            this.mime = cursor.getString(cursor.getColumnIndex("mime"));

            this.width = cursor.getInt(cursor.getColumnIndex("width"));

            this.height = cursor.getInt(cursor.getColumnIndex("height"));

            this.usn = cursor.getInt(cursor.getColumnIndex("usn"));

            this.hash = cursor.getBlob(cursor.getColumnIndex("hash"));

            this.length = cursor.getLong(cursor.getColumnIndex("length"));

            // Flags are stored as integers, and any positive value counts as true.
            this.cached = cursor.getInt(cursor.getColumnIndex("cached")) > 0;

            this.dirty = cursor.getInt(cursor.getColumnIndex("dirty")) > 0;

            this.fileName = cursor.getString(cursor.getColumnIndex("filename"));

            // A null or empty signature is skipped, and a malformed one is printed and skipped, so
            // a bad signature does not stop the rest of the row from loading.
            try {
                String signature = cursor.getString(cursor.getColumnIndex("ink_signature"));
                if (!TextUtils.isEmpty(signature)) {
                    this.inkSignature = new PageSignature(new JSONObject(signature));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            this.guid = cursor.getString(cursor.getColumnIndex("guid"));

            this.noteGuid = cursor.getString(cursor.getColumnIndex("note_guid"));

            this.resourceFile = cursor.getString(cursor.getColumnIndex("resource_file"));

            this.mime = cursor.getString(cursor.getColumnIndex("mime"));

            this.width = cursor.getInt(cursor.getColumnIndex("width"));

            this.height = cursor.getInt(cursor.getColumnIndex("height"));

            this.usn = cursor.getInt(cursor.getColumnIndex("usn"));

            this.hash = cursor.getBlob(cursor.getColumnIndex("hash"));

            this.length = cursor.getLong(cursor.getColumnIndex("length"));

            this.cached = cursor.getInt(cursor.getColumnIndex("cached")) > 0;

            this.dirty = cursor.getInt(cursor.getColumnIndex("dirty")) > 0;

            this.fileName = cursor.getString(cursor.getColumnIndex("filename"));

            try {
                String signature = cursor.getString(cursor.getColumnIndex("ink_signature"));
                if (!TextUtils.isEmpty(signature)) {
                    this.inkSignature = new PageSignature(new JSONObject(signature));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies field by field; hash, inkSignature and appData are shared references, so changing the
     * hash array or the Bundle through one instance is visible through the other.
     */
    public Resource(Resource resource) {
        guid = resource.guid;
        noteGuid = resource.noteGuid;
        resourceFile = resource.resourceFile;
        recoDataFile = resource.recoDataFile;
        mime = resource.mime;
        width = resource.width;
        height = resource.height;
        usn = resource.usn;
        hash = resource.hash;
        length = resource.length;
        cached = resource.cached;
        dirty = resource.dirty;
        fileName = resource.fileName;
        this.isLinked = resource.isLinked;
        this.inkSignature = resource.inkSignature;
        this.appData = resource.appData;
    }

    /**
     * Reads only keys that are present, so an absent key keeps the field default: 0 for width,
     * height and usn, -1 for length, and null for the objects. A present key of the wrong type
     * makes its getter throw JSONException and aborts construction.
     */
    public Resource(JSONObject json) throws JSONException {
        if (json.has("guid")) {
            this.guid = json.getString("guid");
        }

        if (json.has("note_guid")) {
            this.noteGuid = json.getString("note_guid");
        }

        if (json.has("resource_file")) {
            this.resourceFile = json.getString("resource_file");
        }

        if (json.has("reco_data_file")) {
            this.recoDataFile = json.getString("reco_data_file");
        }

        if (json.has("mime")) {
            this.mime = json.getString("mime");
        }

        if (json.has("width")) {
            this.width = json.getInt("width");
        }
        if (json.has("height")) {
            this.height = json.getInt("height");
        }

        if (json.has("usn")) {
            this.usn = json.getInt("usn");
        }

        if (json.has("resource_hash")) {
            // ISO-8859-1 maps each char from 0 to 255 to one byte, reversing toJson. For example,
            // bytes 0x00 and 0xFF are stored as chars U+0000 and U+00FF and decode back to the
            // same two bytes.
            this.hash = json.getString("resource_hash").getBytes(StandardCharsets.ISO_8859_1);
        }

        if (json.has("length")) {
            this.length = json.getInt("length");
        }

        if (json.has("cached")) {
            this.cached = json.getBoolean("cached");
        }
        if (json.has("dirty")) {
            this.dirty = json.getBoolean("dirty");
        }
        if (json.has("file_name")) {
            this.fileName = json.getString("file_name");
        }

        if (json.has("is_linked")) {
            this.isLinked = json.getBoolean("is_linked");
        }

        if (json.has("ink_signature")) {
            this.inkSignature = new PageSignature(json.getJSONObject("ink_signature"));
        }

        // A present but empty app_data object leaves appData null rather than an empty Bundle.
        // This matches toJson, which writes app_data only when the Bundle has entries.
        if (json.has("app_data")) {
            JSONObject o = json.getJSONObject("app_data");
            Iterator<String> keys = o.keys();
            if (keys.hasNext()) {
                appData = new Bundle();
                String key;
                while (keys.hasNext()) {
                    key = keys.next();
                    appData.putString(key, o.getString(key));
                }
            }
        }
    }

    public String getHashHex() {
        return HashUtil.bytesToHex(hash);
    }

    /**
     * String and boolean fields are always passed to put, and JSONObject.put removes a key whose
     * value is null, so a null string simply has no entry. Numeric fields are written only when
     * they differ from their defaults, so a real width of 0 is written as absent and read back as
     * 0.
     */
    public JSONObject toJson() throws JSONException {

        JSONObject object = new JSONObject();

        object.put("guid", guid)
                .put("note_guid", noteGuid)
                .put("resource_file", resourceFile)
                .put("reco_data_file", recoDataFile)
                .put("mime", mime)
                .put("cached", cached)
                .put("dirty", dirty)
                .put("file_name", fileName)
                .put("is_linked", isLinked);

        if (width != 0) {
            object.put("width", width);
        }

        if (height != 0) {
            object.put("height", height);
        }

        if (usn != 0) {
            object.put("usn", usn);
        }

        if (hash != null) {
            // Each byte becomes one char from 0 to 255, the inverse of the decoding in the JSON
            // constructor.
            object.put("resource_hash", new String(hash, StandardCharsets.ISO_8859_1));
        }

        if (length != -1L) {
            object.put("length", length);
        }

        if (inkSignature != null) {
            object.put("ink_signature", inkSignature.toJson());
        }

        // Values are read back with Bundle.getString, so an entry holding a non-String value reads
        // as null and adds no key.
        if (appData != null && !appData.isEmpty()) {
            JSONObject o = new JSONObject();
            for (String key : appData.keySet()) {
                o.put(key, appData.getString(key));
            }
            object.put("app_data", o);
        }

        return object;
    }

    /**
     * Must read in exactly the order writeToParcel writes: six nullable strings, each behind a 1/0
     * presence flag; the ink signature JSON behind its own flag; width, height, usn and length;
     * the flagged hash; the three boolean ints; and finally the Bundle.
     */
    protected Resource(Parcel in) {

        if (in.readInt() == 1) {
            this.guid = in.readString();
        }

        if (in.readInt() == 1) {
            this.noteGuid = in.readString();
        }

        if (in.readInt() == 1) {
            this.resourceFile = in.readString();
        }

        if (in.readInt() == 1) {
            this.recoDataFile = in.readString();
        }

        if (in.readInt() == 1) {
            this.mime = in.readString();
        }

        if (in.readInt() == 1) {
            this.fileName = in.readString();
        }

        if (in.readInt() == 1) {
            String json = in.readString();
            try {
                this.inkSignature = new PageSignature(new JSONObject(json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        this.width = in.readInt();
        this.height = in.readInt();
        this.usn = in.readInt();
        this.length = in.readLong();

        // Reads into a 16-byte buffer, so only a hash written with exactly 16 bytes is accepted
        // here, because readByteArray requires the lengths to match.
        if (in.readInt() == 1) {
            this.hash = new byte[16];
            in.readByteArray(this.hash);
        }

        this.cached = in.readInt() > 0;
        this.dirty = in.readInt() > 0;

        this.isLinked = in.readInt() > 0;

        this.appData = in.readBundle();
    }

    /**
     * A presence flag comes before each nullable value so the reader knows whether a string
     * follows. For example, a null guid writes only 0, while guid "a" writes 1 and then "a".
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (guid != null) {
            dest.writeInt(1);
            dest.writeString(guid);
        } else {
            dest.writeInt(0);
        }

        if (noteGuid != null) {
            dest.writeInt(1);
            dest.writeString(noteGuid);
        } else {
            dest.writeInt(0);
        }

        if (resourceFile != null) {
            dest.writeInt(1);
            dest.writeString(resourceFile);
        } else {
            dest.writeInt(0);
        }

        if (recoDataFile != null) {
            dest.writeInt(1);
            dest.writeString(recoDataFile);
        } else {
            dest.writeInt(0);
        }

        if (mime != null) {
            dest.writeInt(1);
            dest.writeString(mime);
        } else {
            dest.writeInt(0);
        }

        if (fileName != null) {
            dest.writeInt(1);
            dest.writeString(fileName);
        } else {
            dest.writeInt(0);
        }

        if (inkSignature != null) {
            try {
                String json = inkSignature.toJson().toString();
                dest.writeInt(1);
                dest.writeString(json);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            dest.writeInt(0);
        }

        // The numeric fields have no null state, so they are written without a flag.
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.usn);
        dest.writeLong(this.length);
        if (this.hash != null) {
            dest.writeInt(1);
            dest.writeByteArray(this.hash);
        } else {
            dest.writeInt(0);
        }

        dest.writeInt(cached ? 1 : 0);
        dest.writeInt(dirty ? 1 : 0);
        dest.writeInt(isLinked ? 1 : 0);

        // writeBundle accepts null, and readBundle then returns null, so an absent appData is
        // preserved.
        dest.writeBundle(appData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Resource> CREATOR = new Parcelable.Creator<Resource>() {
        @Override
        public Resource createFromParcel(Parcel source) {
            return new Resource(source);
        }

        @Override
        public Resource[] newArray(int size) {
            return new Resource[size];
        }
    };
}
